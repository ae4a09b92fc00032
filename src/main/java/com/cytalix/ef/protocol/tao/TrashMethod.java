/*
 * Moves a file or folder named by the request into the trash folder of its share folder, then
 * records a restore entry and a user log. The constructor calls init, which resolves the share
 * folder, the relative target path and the trash folder id. For a link directory, init swaps in
 * the real parent and prefixes the target. execute runs check, trash, makeResotrePoint and log in
 * that order, because trash fills size, isFolder, tmppath and tmpdpath and may rename destination,
 * and the later steps read those values. When no trash folder exists, the request is handed to
 * DeleteMethod instead.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.linkdir.LinkDir;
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
import com.cytalix.ef.store.dbstore.linkdir.LinkDirCreator;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirStore;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.resource.TrashCreator;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 휴지통  이동 메소드
 * 
 *
 */
public class TrashMethod extends HttpMethod
{
	private static Logger logger = Logger.getLogger(TrashMethod.class);
	private String domain;
	private String userid;
	private String parent;
	private String target;
	private String dparent;
	private String destination;
	/**
	 * Quota of the target read in trash; stored as-is in the restore record and multiplied by 1024
	 * in the user log.
	 */
	private long size;
	private ShareFolder folder;
	/**
	 * 0 for a file, set to 1 in trash only when the source path is a directory.
	 */
	private int isFolder = 0;
	/**
	 * Full source and trash paths saved by trash for makeResotrePoint; they stay empty until trash
	 * reaches the move.
	 */
	private String tmppath = "";
	private String tmpdpath = "";
	
	public TrashMethod(HttpServletRequest request, HttpServletResponse response)
		throws UnAuthorizedException
	{
		super(request, response);
		init();
	}
	
	/**
	 * Method Default Variables Initialize
	 */
	public void init()
	{
		domain = this.login.getCorpid();
		userid = this.login.getUserid();
		parent = request.getParameter("Parent");
		folder = ShareFolderFactory.getOrginFolder(null,parent, login);
		// Bit test on the folder type; any other type bits set alongside LINKDIR still take this
		// branch.
		if ((folder.getType() & Resource.LINKDIR) == Resource.LINKDIR)
		{
			// The link path is split on ':'. Part 0 becomes the real parent id and part 1 a
			// sub-path prefix, so a link path "P:sub" with Target "a.txt" gives parent P and
			// target "/sub/" followed by the getRealPath result for "a.txt".
			String[] orgininfo = LinkDirStore.getLinkDir(parent).getPath()
					.split(":");
			parent = orgininfo[0];
			folder = ShareFolderFactory.getOrginFolder(null, parent, this.login);
			target = new StringBuilder("").append("/").append(orgininfo[1]).append("/").append(StringUtil.getRealPath(URLDecoder.decode(request.getParameter("Target")))).toString();
		}
		else
		{
			target = StringUtil.getRealPath(URLDecoder.decode(request.getParameter("Target")));
		}
		
		// May be null when the folder has no trash folder; check turns that into
		// NotFoundException.
		dparent = ShareFolderStore.getTrashFoler(folder.getId());
		destination = StringUtil.getPrincipal(target);
	}
		
	/**
	 * 논리적 데이터 처리 과적합 확인 
	 * 
	 * @throws UnAuthorizedException
	 * @throws OverFlowException
	 * @throws NotFoundException
	 * @throws ForbiddenException
	 */
	public void check() throws UnAuthorizedException, OverFlowException,
		NotFoundException, ForbiddenException
	{
		//접근 권한  확인
		if(!PermissionChecker.canDo(8, folder.getPermission()))
		{
			// Permission code 8 is tested before the trash lookup, so a caller without it gets
			// Forbidden even when no trash folder exists, and that exception is not caught in
			// execute.
			throw new ForbiddenException();
		}
		if (this.dparent == null)
		{
			throw new NotFoundException();
		}
	}
	
	@Override
	public void execute() throws UnAuthorizedException, CreateFailureException, OverFlowException, InternalServerException, NumberFormatException, NotFoundException, ConflictException, LengthRequiredException, LengthTooLongException, com.cytalix.ef.protocol.SecurityException, NotAvailableException, IOException, ServletException, ForbiddenException
	{
		try{
			// Only NotFoundException is caught here; every other failure from check propagates to
			// the caller.
			check();
		}
		catch(NotFoundException e){
			// Without a trash folder the item is deleted outright, and the return skips the trash,
			// restore and log steps.
			new DeleteMethod(request, response).execute();
			return;
		}
		trash();
		try{
			makeResotrePoint();
		}
		catch (CreateFailureException e){
			throw e;
		}
		log();
	}
	
	/**
	 * 휴지통에 받은 데이터  삽입을 수행 합니다. 
	 * 
	 * @throws InternalServerException
	 * @throws NumberFormatException
	 * @throws UnAuthorizedException
	 * @throws NotFoundException
	 * @throws ConflictException
	 * @throws LengthRequiredException
	 * @throws OverFlowException
	 * @throws LengthTooLongException
	 * @throws com.cytalix.ef.protocol.SecurityException
	 * @throws NotAvailableException
	 * @throws ForbiddenException
	 */
	public void trash()
		throws InternalServerException, NumberFormatException,
		UnAuthorizedException, NotFoundException, ConflictException,
		LengthRequiredException, OverFlowException, LengthTooLongException,
		com.cytalix.ef.protocol.SecurityException, NotAvailableException, ForbiddenException
	{
		String targetPath = RepositoryHelper.getPath(parent);
		String destPath = RepositoryHelper.getPath(dparent);
		String path = new StringBuilder(String.valueOf(targetPath)).append(File.separator)
				.append(target).toString();
		String dpath = new StringBuilder(String.valueOf(destPath)).append(File.separator)
				.append(destination).toString();
		// On a name clash in the trash, renamePolicy picks a new name under destPath, and
		// destination is updated so the restore record and log use the stored name.
		if (new File(dpath).exists())
		{
			destination = StringUtil.renamePolicy(destPath, destination);			
			dpath = new StringBuilder(String.valueOf(destPath)).append(File.separator)
					.append(destination).toString();
		}
		// Runs after any rename, on the final paths. A target containing ".." that resolves
		// outside the parent root is refused before anything on disk is touched.
		if (!isWithin(targetPath, path) || !isWithin(destPath, dpath))
		{
			throw new ForbiddenException();
		}
		// For a directory, each link directory whose full path matches it is removed first. A
		// failure on one entry is swallowed so the remaining entries are still processed.
		if (new File(path).isDirectory())
		{
			isFolder = 1;
			LinkDir vo = new LinkDir();
			vo.setFullpath(path);
			List<LinkDir> list = LinkDirStore.getLinkDirs(vo);
			if (list != null)
			{
				for (LinkDir tmp : list)
				{
					try
					{
						ShareFolderFactory.removeFolder(ShareFolderStore
								.getFolder(tmp.getFi_folderid()));
						LinkDirCreator.removeLinkDir(new LinkDir(tmp
								.getFi_folderid()));
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		FileManager fm = new FileManager(userid);
		// Size is read before fm.trash runs, while the source is still at path.
		size = fm.getQuota(path);
		// The FileManager status becomes the HTTP status and is then passed to makeException.
		int status = fm.trash(path, dpath);		
		tmppath = path;
		tmpdpath = dpath;
		response.setStatus(status);
		this.makeException(status);
	}
	
	/**
	 * Both paths are made absolute and normalized before comparing. For example, base "/data/a"
	 * and path "/data/a/../b/x" gives "/data/b/x", which returns false. Path.startsWith compares
	 * whole name elements, so "/data/ab" is not within "/data/a". A string the platform cannot
	 * parse as a path also returns false.
	 */
	private static boolean isWithin(String base, String path)
	{
		try
		{
			Path basePath = Paths.get(String.valueOf(base)).toAbsolutePath().normalize();
			Path childPath = Paths.get(path).toAbsolutePath().normalize();
			return childPath.startsWith(basePath);
		}
		catch (InvalidPathException e)
		{
			return false;
		}
	}

	/**
	 * 데이터 삭제에 대한 Store 데이터 처리를 수행 합니다.
	 * 
	 * @throws CreateFailureException
	 */
	public void makeResotrePoint()
		throws CreateFailureException
	{
		// Restore record: folderid is the trash folder, path is the name inside the trash, and
		// destid is the original share folder.
		Log log = new Log();
		log.setUserid(userid);
		log.setFolderid(dparent);
		log.setPath(destination);
		log.setDestid(folder.getId());
		log.setDestpath(target);
		log.setSize(size);
		log.setIsfolder(isFolder);
		// Backslashes become slashes, then each non-overlapping "//" becomes "/". So "\repo\x"
		// gives "/repo/x", "/root//a" gives "/root/a", and "///" still leaves "//".
		log.setDestpath(tmppath.replace("\\", "/").replace("//", "/"));
		log.setTrashpath(tmpdpath.replace("\\", "/").replace("//", "/"));
		TrashCreator.create(log);
	}

	@Override
	public void log() throws CreateFailureException
	{
		Log userLog = new Log();
		// The "TR" log runs from the original folder and target to the trash folder and final
		// trash name.
		userLog.setType("TR");
		userLog.setCorpid(domain);
		userLog.setUserid(userid);
		userLog.setFolderid(parent);
		userLog.setPath(target);
		userLog.setDestid(dparent);
		userLog.setDestpath(destination);
		// Quota value scaled by 1024, so a size of 5 is logged as 5120.
		userLog.setSize(size * 1024L);
		userLog.setIp(request.getRemoteAddr());
		LogWriter.log(userLog);
	}
}
