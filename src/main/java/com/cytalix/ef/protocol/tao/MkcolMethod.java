/*
 * Creates a new directory under a share folder. init reads Parent and a decoded, normalized Target
 * from the request. execute then runs check, mkdir and log in that order: the origin folder
 * permission is verified, the new path is kept inside the parent directory, and the directory is
 * created with its status mapped to an exception. A log record is written only when mkdir did not
 * throw.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.log.Log;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.protocol.ForbiddenException;
import com.cytalix.ef.protocol.InternalServerException;
import com.cytalix.ef.protocol.LengthRequiredException;
import com.cytalix.ef.protocol.LengthTooLongException;
import com.cytalix.ef.protocol.NotAvailableException;
import com.cytalix.ef.protocol.NotFoundException;
import com.cytalix.ef.protocol.OverFlowException;
import com.cytalix.ef.protocol.UnAuthorizedException;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MkcolMethod extends HttpMethod {
	
	private String domain;
	private String userid;
	private String uid;
	private String parent;
	private String target;

	public MkcolMethod(HttpServletRequest request, HttpServletResponse response)  throws UnAuthorizedException{
		super(request, response);
		init();
	}
	
	public void init() {
		this.domain = login.getCorpid();
		this.userid = login.getUserid();
		this.uid = login.getUid();
		this.parent = request.getParameter("Parent");
		this.target = StringUtil.getRealPath(URLDecoder.decode(request.getParameter("Target")));
	}
	
	/**
	 * Permission is taken from the origin folder resolved for Parent and must pass canDo with 4.
	 */
	public void check() throws UnAuthorizedException, ConflictException, ForbiddenException {
		ShareFolder originFolder = ShareFolderFactory.getOrginFolder(null, this.parent, login);
		if(! PermissionChecker.canDo(4, originFolder.getPermission())) {
			throw new ForbiddenException();
		}
	}
	
	public void execute() throws UnAuthorizedException, CreateFailureException, InternalServerException, NumberFormatException, NotFoundException, ConflictException, LengthRequiredException, OverFlowException, LengthTooLongException, com.cytalix.ef.protocol.SecurityException, NotAvailableException, ForbiddenException {
		check();
		mkdir();
		log();
	}
	
	public void mkdir() throws InternalServerException, NumberFormatException, UnAuthorizedException, NotFoundException, ConflictException, LengthRequiredException, OverFlowException, LengthTooLongException, com.cytalix.ef.protocol.SecurityException, NotAvailableException, ForbiddenException {
		String base = RepositoryHelper.getPath( parent );
		String path = base + File.separator + target;
		try {
			// Canonical paths resolve ".." and links; the added trailing separator stops a sibling
			// like "/data/ab" from passing a base of "/data/a".
			String canonBase = new File(base).getCanonicalPath();
			if(!canonBase.endsWith(File.separator)) canonBase = canonBase + File.separator;
			if(!new File(path).getCanonicalPath().startsWith(canonBase)) throw new ForbiddenException();
		} catch (IOException e) {
			throw new ForbiddenException();
		}
        // An existing file or directory at the path is reported as a conflict before FileManager
        // is called.
        if(new File(path).exists() ) throw new ConflictException(); 
        
        FileManager fm = new FileManager(userid);
        int status = fm.mkdir(path);
        // The FileManager status becomes the response status; makeException throws for 400 and
        // above, so log runs only for lower statuses.
        response.setStatus(status);
        makeException(status);
	}
		
	public void log() throws CreateFailureException {
		// The entry records the folder id and the relative target instead of the full path, plus
		// the client address.
		Log userLog = new Log();
		userLog.setType("MD");
		userLog.setCorpid(domain);
		userLog.setUserid(userid);
		userLog.setFolderid( parent );
		userLog.setPath(target);
		userLog.setIp(request.getRemoteAddr());
		LogWriter.log(userLog);
	}
}
