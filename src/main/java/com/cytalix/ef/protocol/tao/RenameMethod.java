/*
 * Renames or moves a file or folder for the logged-in user, from a path under one shared folder to
 * a path under another. The constructor captures the folder ids and the decoded relative paths.
 * execute then runs check, move and log in that order, so the log entry is written only when the
 * permission check and the move both return without throwing. Both paths are resolved against
 * their folders' repository roots and rejected when they leave them.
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
import com.cytalix.ef.store.dbstore.linkdir.LinkDirCreator;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RenameMethod extends HttpMethod {

	private static Logger	logger	= Logger.getLogger(RenameMethod.class);

	private String			domain;
	private String			userid;

	private String			parent;
	private String			target;
	private String			dparent;
	private String			destination;

	public RenameMethod(HttpServletRequest request, HttpServletResponse response) throws UnAuthorizedException {
		super(request, response);
		init();
	}

	public void init() {
		domain = login.getCorpid();
		userid = login.getUserid();
		parent = request.getParameter("Parent");
		// Target and Destination are URL-decoded with the platform default charset and then passed
		// through StringUtil.getRealPath. Target is relative to the Parent folder and Destination
		// to the DestParent folder.
		target = StringUtil.getRealPath(URLDecoder.decode(request.getParameter("Target")));
		dparent = request.getParameter("DestParent");
		destination = StringUtil.getRealPath(URLDecoder.decode(request.getParameter("Destination")));
	}

	/**
	 * Requires permission 4 on both the destination folder and the source folder; failing either
	 * throws ForbiddenException.
	 */
	public void check() throws UnAuthorizedException, ForbiddenException {
		ShareFolder originFolder = ShareFolderFactory.getOrginFolder(null, dparent, login);
		ShareFolder sourceFolder = ShareFolderFactory.getOrginFolder(null, parent, login);
		if (!PermissionChecker.canDo(4, originFolder.getPermission())
				|| !PermissionChecker.canDo(4, sourceFolder.getPermission())) {
			throw new ForbiddenException();
		}
	}

	@Override
	public void execute() throws UnAuthorizedException, CreateFailureException, InternalServerException,
			NumberFormatException, NotFoundException, ConflictException,
			LengthRequiredException, OverFlowException, LengthTooLongException,
			com.cytalix.ef.protocol.SecurityException, NotAvailableException, ForbiddenException {
		check();
		move();
		log();
	}

	public void move() throws InternalServerException, NumberFormatException,
			UnAuthorizedException, NotFoundException, ConflictException,
			LengthRequiredException, OverFlowException, LengthTooLongException,
			com.cytalix.ef.protocol.SecurityException, NotAvailableException, ForbiddenException {

		ShareFolderStore.getFolder(parent);
		String basePath = RepositoryHelper.getPath(parent);
		String destBasePath = RepositoryHelper.getPath(dparent);
		String path = basePath + File.separator + target;
		String dpath = destBasePath + File.separator + destination;
		// Rejects relative paths such as ../x that would resolve outside either folder root.
		if (!isWithin(basePath, path) || !isWithin(destBasePath, dpath)) {
			throw new ForbiddenException();
		}

		// This runs before the move because, once moved, path no longer exists and isDirectory
		// would return false.
		if (new File(path).isDirectory()) { // 폴더 이동 전 링크 폴더 정보를 삭제
			LinkDirCreator.deleteLinkedFolder(path);
		}

		FileManager fm = new FileManager(userid);
		// The status returned by FileManager.move is copied to the response and then handed to
		// makeException.
		int status = fm.move(path, dpath);

		response.setStatus(status);

		makeException(status);
	}

	/**
	 * Compares canonical forms, so .. segments and symbolic links are resolved first. A separator
	 * is appended to the base, so base /data/a accepts /data/a/x but not /data/ab. An IOException
	 * during resolution counts as outside.
	 */
	private static boolean isWithin(String base, String path) {
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			return p.equals(b) || p.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void log() throws CreateFailureException {
		Log userLog = new Log();
		userLog.setType("RN");
		userLog.setCorpid(domain);
		userLog.setUserid(userid);
		userLog.setFolderid(parent);
		userLog.setPath(target);
		userLog.setDestid(dparent);
		userLog.setDestpath(destination);
		userLog.setIp(request.getRemoteAddr());
		LogWriter.log(userLog);
	}

}
