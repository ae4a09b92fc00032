/*
 * Restores an entry from a shared folder's trash to the place it was deleted from. init looks up
 * the trash record by Parent and Target when FullPath is 0, and by the FullPath id otherwise. It
 * copies the record's destination folder, destination path, full-path flag, trash path and size
 * into fields. execute checks write rights, moves the file, deletes the trash record and writes an
 * RS log entry, in that order. The same FullPath value chooses between the single and group
 * variants both when reading and when removing the trash record.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.log.Log;
import com.cytalix.ef.perm.Permission;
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
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.TrashCreator;
import com.cytalix.ef.store.dbstore.resource.TrashStore;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RestoreMethod extends HttpMethod {

	private static Logger	logger		= Logger.getLogger(RestoreMethod.class);

	private String			domain;
	private String			userid;

	private String			parent;			// 샤드폴더 id
	private String			target;
	private String			dparent;
	private String			destination;
	private long			size;
	private int				fullpath;
	private String			trashpath;
	private String			fullPathId;

	public RestoreMethod(HttpServletRequest request, HttpServletResponse response) throws UnAuthorizedException {
		super(request, response);
		init();
	}

	public void init() {
		domain = login.getCorpid();
		userid = login.getUserid();
		parent = request.getParameter("Parent");
		fullPathId = request.getParameter("FullPath");

		// Decodes with an explicit UTF-8 charset. Any failure here, including a missing Target
		// parameter, surfaces from the constructor as IllegalArgumentException.
		try {
			this.target = StringUtil.getRealPath(URLDecoder.decode(request.getParameter("Target"), "UTF-8"));
		} catch (Exception e) {
			throw new IllegalArgumentException("Target", e);
		}

		Log trash = null;
		// 예전 폴더의 복원일 경우
		if ("0".equals(fullPathId)) {
			trash = TrashStore.getTrashLog(parent, target);
		} else {
			trash = TrashStore.getTrashGrpLog(fullPathId);
		}

		// From here on the request no longer names the destination; it comes only from the stored
		// trash record.
		dparent = trash.getDestid();
		destination = trash.getDestpath();
		fullpath = trash.getFullpath();
		trashpath = trash.getTrashpath();
		size = trash.getSize();

	}

	public void check() throws UnAuthorizedException, OverFlowException, ForbiddenException {
		// the entry leaves the trash folder and goes back into its folder: both take the write right
		if (!PermissionChecker.canDo(Permission.WRITE, ShareFolderFactory.getOrginFolder(null, parent, login).getPermission())
				|| !PermissionChecker.canDo(Permission.WRITE, ShareFolderFactory.getOrginFolder(null, dparent, login).getPermission())) {
			throw new ForbiddenException();
		}
	}

	@Override
	public void execute() throws UnAuthorizedException, CreateFailureException,
			OverFlowException, InternalServerException, NumberFormatException,
			NotFoundException, ConflictException, LengthRequiredException,
			LengthTooLongException, com.cytalix.ef.protocol.SecurityException, NotAvailableException,
			ForbiddenException {
		check();
		restore(); // 해당 로직에서 전송에 대한 log가 남겨집니다.

		try {
			// A failure to delete the trash record is swallowed, so the restore still counts as
			// done and the RS log is still written.
			removeResotrePoint();
		} catch (CreateFailureException e) {
		}

		log();
	}

	public void restore() throws InternalServerException, NumberFormatException,
			UnAuthorizedException, NotFoundException, ConflictException,
			LengthRequiredException, OverFlowException, LengthTooLongException,
			com.cytalix.ef.protocol.SecurityException, NotAvailableException, ForbiddenException {

		// destination 이 정확한지 체크 필요.
		String targetPath = RepositoryHelper.getPath(parent);
		String destPath = RepositoryHelper.getPath(dparent);
		String path = "";
		String dpath = "";

		path = targetPath + File.separator + target;
		if (!isWithin(targetPath, path)) {
			throw new ForbiddenException();
		}

		// With fullpath 0 the stored destination is relative to the destination folder root.
		// Otherwise it is used as an already complete path.
		if (fullpath == 0) {
			dpath = destPath + File.separator + destination;
		} else {
			dpath = destination;
		}

		File targetFile = new File(path);
		if(!targetFile.exists()){
			logger.info("targer file is exists : "+path );
		}
		
		// 상위폴더가 생성되어 있는지 체크.
		File destFile = new File(dpath);
		// Creates any missing parent directories so the move has a place to land.
		if(!destFile.getParentFile().exists()){
			destFile.getParentFile().mkdirs();
		}
		
		// When something already exists at the destination, a new name is chosen instead of
		// overwriting it.
		if (new File(dpath).exists()) {
			// 이름 정책 처리
			String targetFileName = destination;
			
			// Backslashes become forward slashes so the folder root can be found inside a stored
			// full destination and stripped. For example, root C:\r and destination C:/r/doc.txt
			// leave doc.txt.
			destPath = destPath.replaceAll("\\\\", "/"); 
			if( destination.indexOf(destPath) > -1 ){
				targetFileName = destination.replace(destPath+"/", "");
			}else{
				targetFileName = destination;
			}
			
			// The name returned by StringUtil.renamePolicy replaces destination, so the log
			// written afterwards records the name actually used.
			destination = StringUtil.renamePolicy(destPath + File.separator ,targetFileName);
			// 리네임된 명으로 전체 경로를 변경한다...
			if (fullpath == 0) {
				dpath = destPath + File.separator + destination;
			} else {
				dpath = destPath + File.separator + destination;
			}
		}

		// For full-path records, the file is taken from the stored trash path rather than from
		// Parent plus Target.
		if (fullpath != 0) {
			path = trashpath;
		}

		// 복원시에는 Move파라미터를 false 로 세팅하여 복원을 진행함.
		GrpFileController gfc = new GrpFileController(request.getSession());
		int status = 0;
		// The true or false result of moveFile maps to status 200 or 500. That status is then set
		// on the response and passed to makeException.
		if (gfc.moveFile(path, dpath, false)) {
			// 정상적으로 동기화 처리됨.
			com.cytalix.ef.util.Logger.info(String.format("restored the file in trash from '%s' to '%s'.", path, dpath));
			status = 200;
		} else {
			status = 500;
		}

		response.setStatus((status == 201 && status == 404) ? 204 : status);

		makeException((status == 201 && status == 404) ? 204 : status);
	}

	/**
	 * Compares canonical paths with a separator appended to the base, so sibling names that share
	 * a prefix do not count as inside. An IOException counts as outside.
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

	/**
	 * Deletes the trash record that matches Parent, Target and FullPath. Integer.parseInt means a
	 * non-numeric FullPath throws NumberFormatException, which execute does not catch.
	 */
	public void removeResotrePoint() throws CreateFailureException {
		Log log = new Log();
		log.setFolderid(parent);
		log.setPath(target);
		log.setFullpath(Integer.parseInt(fullPathId));
		// 구형버전에 대한 처리
		if ("0".equals(fullPathId)) {
			TrashCreator.remove(log);
		} else {
			TrashCreator.removeGrp(log);
		}
	}

	@Override
	public void log() throws CreateFailureException {
		Log userLog = new Log();
		userLog.setType("RS");
		userLog.setCorpid(domain);
		userLog.setUserid(userid);
		userLog.setFolderid(parent);
		userLog.setPath(target);
		userLog.setDestid(dparent);
		userLog.setDestpath(destination);
		// The size from the trash record is multiplied by 1024 before logging, so 5 becomes 5120.
		userLog.setSize(size * 1024);
		userLog.setIp(request.getRemoteAddr());
		LogWriter.log(userLog);
	}

}
