/*
 * Carries out a move request for a file or folder, possibly into another share folder. init copies
 * the request parameters into fields, and execute runs three steps in a fixed order. First check
 * tests permissions, compliance and quota, then move makes the filesystem change, then log writes
 * an audit record. move sets the size field and log reads it, so log must run after move. isWithin
 * resolves every built path to its canonical form and requires it to stay under its folder's
 * repository base.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.config.Conf;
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
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirCreator;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.QuotaChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class MoveMethod extends HttpMethod {
	private static Logger logger=Logger.getLogger(MoveMethod.class);

	private String domain;
	private String userid;

	private String parent;
	private String target;
	private String dparent;
	private String destination;
	private String approval;

	private String state;
	private int link;
	private int type; 
	/**
	 * Quota measure of the source, set in move just before the move and multiplied by 1024 in log;
	 * it stays 0 if move fails before reaching that point.
	 */
	private long size;

	public MoveMethod(HttpServletRequest request, HttpServletResponse response) throws UnAuthorizedException {
		super(request, response);
		init();
	}

	/**
	 * Target and Destination are URL-decoded and then passed through StringUtil.getRealPath;
	 * Parent and DestParent are kept as folder ids.
	 */
	public void init() {
		RequestWrapper req = new RequestWrapper(request);

		domain = login.getCorpid();
		userid = login.getUserid();

		parent = req.getString("Parent");
		target = StringUtil.getRealPath(URLDecoder.decode(req.getString("Target")));
		dparent = req.getString("DestParent");
		destination = StringUtil.getRealPath(URLDecoder.decode(req.getString("Destination")));
		approval = req.getString("Approval");
		link = req.getInt("Link");
		type = req.getInt("Type");
	}

	/**
	 * Both the source and destination folders must pass PermissionChecker.canDo with 4, or
	 * ForbiddenException is thrown before anything is touched.
	 */
	public void check() throws UnAuthorizedException, OverFlowException, com.cytalix.ef.protocol.SecurityException, ConflictException, ForbiddenException {
		ShareFolder originFolder = ShareFolderFactory.getOrginFolder(null, parent, login);
		ShareFolder doriginFolder = ShareFolderFactory.getOrginFolder(null, dparent, login);

		if (!PermissionChecker.canDo(4, originFolder.getPermission())) {
			throw new ForbiddenException();
		}

		if (!PermissionChecker.canDo(4, doriginFolder.getPermission())) {
			throw new ForbiddenException();
		}

		if (Conf.useCompliance()) {
			// With compliance on, a source folder of SECURE type can only move items within
			// itself; a different destination folder id raises SecurityException.
			if (PermissionChecker.isType(Resource.SECURE, originFolder.getType()) && !originFolder.getId().equals(doriginFolder.getId())) {
				throw new com.cytalix.ef.protocol.SecurityException();
			}
		}

		// Moves inside one folder skip the quota test. A cross-folder move checks the source's
		// quota measure against the destination folder's quota for this user.
		if (!originFolder.getId().equals(doriginFolder.getId())) {
			String base = RepositoryHelper.getPath(originFolder.getId());
			String path = base + File.separator + target;
			// Rejects targets such as "../x" that would resolve outside the source folder's
			// repository directory.
			if (!isWithin(base, path)) {
				throw new ForbiddenException();
			}
			FileManager fm = new FileManager();
			if (!QuotaChecker.check(doriginFolder.getId(), fm.getQuota(path), userid)) {
				throw new OverFlowException();
			}
		}

	}

	/**
	 * A failed log write is only reported through the logger, so a completed move keeps its
	 * response status and is not reported as an error.
	 */
	public void execute() throws UnAuthorizedException, CreateFailureException, OverFlowException, InternalServerException, com.cytalix.ef.protocol.SecurityException, NumberFormatException, NotFoundException, ConflictException, LengthRequiredException, LengthTooLongException, NotAvailableException, ForbiddenException {
		check();

		move();
		try {
			log();
		} catch (CreateFailureException e) {
			logger.error("Failed to write move log", e);
		}
	}

	/**
	 * Paths are rebuilt from the raw Parent and DestParent ids. Both must stay under their bases,
	 * and an existing destination raises ConflictException, so a move never overwrites.
	 * FileManager's status becomes the response status, and makeException then turns it into an
	 * exception where it calls for one.
	 */
	public void move() throws InternalServerException, NumberFormatException, UnAuthorizedException, NotFoundException, ConflictException, LengthRequiredException, OverFlowException, LengthTooLongException, com.cytalix.ef.protocol.SecurityException, NotAvailableException, ForbiddenException {
		ShareFolder originFolder = ShareFolderStore.getFolder(parent);
		String base = RepositoryHelper.getPath(parent);
		String dbase = RepositoryHelper.getPath(dparent);
		String path = base + File.separator + target;
		String dpath = dbase + File.separator + destination;
		if (!isWithin(base, path) || !isWithin(dbase, dpath)) {
			throw new ForbiddenException();
		}

		if (new File(dpath).exists()) {
		    throw new ConflictException();
        }

        // Linked folders are removed from a source directory before it is moved.
        if (new File(path).isDirectory()) {
            LinkDirCreator.deleteLinkedFolder(path);
        }
		

		FileManager fm = new FileManager(userid);
		// Measured before fm.move, because afterwards the source path no longer exists.
		size = fm.getQuota(path);
		int status = fm.move(path, dpath);
		response.setStatus(status);
		makeException(status);
	}

	/**
	 * For example, with base /data/f1, the path /data/f1/../f2/x becomes /data/f2/x, which does
	 * not match the prefix /data/f1/, so the result is false. The trailing separator also keeps
	 * /data/f10 from matching. Any IOException during canonicalisation also counts as false.
	 */
	private static boolean isWithin(String base, String path) {
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			String prefix = b.endsWith(File.separator) ? b : b + File.separator;
			return p.equals(b) || p.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	// 읽기, 만들기, 쓰기, 삭제, 이동, 복사 
	public void log() throws CreateFailureException {
		Log userLog = new Log();

		userLog.setType("RN");

		userLog.setCorpid(domain);
		userLog.setUserid(userid);
		userLog.setFolderid(parent);
		userLog.setPath(target);

		userLog.setDestid(dparent);
		userLog.setDestpath(destination);

		// The quota measure is scaled by 1024 before it is stored, e.g. 5 becomes 5120.
		userLog.setSize(size * 1024L);
		userLog.setIp(request.getRemoteAddr());

		LogWriter.log(userLog);
	}

}
