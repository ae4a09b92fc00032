/*
 * Scheduled job that enforces each folder's keep term. For every non-trash folder from
 * getUseTermFolderList, it walks the folder's disk path and moves files, and directories left
 * empty, whose last change is older than the term into that folder's trash folder. Each move is
 * followed by a restore record through TrashCreator and a "TR" log entry through LogWriter. The
 * daemon log reads "N" only when a FileNotFoundException reached execute; other failures are
 * logged per item and do not change it.
 */
package com.cytalix.ef.daemon;

import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.linkdir.LinkDir;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirCreator;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirStore;
import com.cytalix.ef.store.dbstore.log.DeamonLog;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.resource.TrashCreator;
import com.cytalix.ef.util.DateTime;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class FileRemoverDaemon implements Job {

	/**
	 * 휴지통 이용 기간 관리
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		// Licence 정보 취득
		HashMap<String, Object> LicenceInfo = SysConfManager.getLicenceInfo();
		Boolean verify = (Boolean)LicenceInfo.get("validate_product_key");
		if(!verify) {
			Logger.error("Licence verify fail!!!!");
			return;
		}
		Logger.info("StartBatch - FileRemover");
		
		boolean result = true;
		ShareFolder[] rows = ShareFolderStore.getUseTermFolderList();
		String path = "";
		for(int i = 0; i < rows.length; i++) {
			try {
				// Folders flagged is_trash 1 are skipped, so trash contents are not moved into
				// trash again.
				if(rows[i].getIs_trash() != 1) {
					path = RepositoryHelper.getPath(rows[i]);
					getFileListing(new File(path), rows[i]);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result = false;
			}
		}
		DeamonLog.writeDemonLog("FileRemoverDaemon", result? "Y":"N");
		Logger.info("EndBatch - FileRemover");
	}

	/**
	 * 파일추출
	 * @param curDir
	 * @param folder
	 * @throws FileNotFoundException
	 */
	public void getFileListing(File curDir, ShareFolder folder) throws FileNotFoundException {
		// listFiles returns null for a path that is missing or not a directory, which ends this
		// branch quietly.
		File[] subDir = curDir.listFiles();
		if(subDir == null) return;
		
		List list = Arrays.asList(subDir);
		File file = null;
		for (int i = 0; i < list.size(); i++) {
			file = (File) list.get(i);

			// 유효기간을 체크한다 
			// 디렉토리에서 숨김폴더 skip
			if(file.isDirectory() && ! file.isHidden() && !file.getName().substring(0, 1).equals(".")) {
				getFileListing(file, folder);
				if(isRemovable(file, folder.getKeepterm())){
					File[] tmplist = file.listFiles();
					if(tmplist.length == 0 ||
					   (tmplist.length == 1 && tmplist[0].getName().equals(".metadata"))){
						removeDir(file, folder);
					}
				}
			} else if(file.isFile()) {
				// Files whose names start with "." are rejected inside isRemovable, so they stay
				// in place.
				if(isRemovable(file, folder.getKeepterm())) {
					removeFile(file, folder);
				}
			}
		}
	}
	

	/**
	 * 휴지통으로 이동,, 이동기록 작성
	 * @param file
	 * @param folder
	 */
	public void removeDir(File file, ShareFolder folder){
		// removeDir and removeFile have nearly the same body. The trash folder is looked up from the
		// source folder's id.
		String trashfolderid = ShareFolderStore.getTrashFoler(folder.getId());
		String targetPath = file.getAbsolutePath();
		
		String destPath = RepositoryHelper.getPath(trashfolderid);
		
		// 논리적 경로 생성 - renamePolicy : 디스크에 파일 있는 경우를 위해 
		String dPath = destPath + File.separator + file.getName();
		int isFolder = 0;
		// A name clash in the trash folder is resolved by StringUtil.renamePolicy, which returns a
		// different name under destPath for the move target.
		if(new File(dPath).exists()){
			String fileName = StringUtil.renamePolicy(destPath, file.getName());
			dPath = destPath + File.separator + fileName;
		}
		
		// 삭제대상 물리 경로가 폴더인경우  - 폴더주소 조사,폴더공유 해제 
		if(file.isDirectory()){
			isFolder =1;
			LinkDir vo = new LinkDir();
			vo.setFullpath(targetPath);
			// Finds link entries registered at exactly this directory path, so shared folders
			// rooted here are removed, along with their link records, before the directory moves.
			List<LinkDir> list = LinkDirStore.getLinkDirs(vo);
			if(list != null){
				for(LinkDir tmp: list){
					try{
						ShareFolderFactory.removeFolder(ShareFolderStore.getFolder(tmp.getFi_folderid()));
						LinkDirCreator.removeLinkDir(new LinkDir(tmp.getFi_folderid()));
					}catch(Exception e){
						Logger.error(e, e.fillInStackTrace());
						// A failure here abandons the whole move: the directory stays in place,
						// and no restore point or log is written.
						return;
					}
				}
			}		
		}
		
		// 폴더/파일 이동
		try {
			long size = file.length();
			FileManager fm = new FileManager("system");
			// The restore point and log are written only after trash returns. An exception from
			// trash skips both.
			fm.trash(targetPath, dPath);
			
			// restore(vo) : 나중에 복구를 위한 이동했던 원래의 위치 
			makeResotrePoint(trashfolderid, dPath, folder.getId() , targetPath,size,isFolder);
			
			String domainPath = RepositoryHelper.getDomainRoot(SysConfManager.getSystem().getString("DEFAULT_DOMAIN"));	
			// Both paths have the default domain's root stripped, so the log holds domain-relative
			// paths.
			log(folder.getId(), targetPath.replace(domainPath, ""), trashfolderid, dPath.replace(domainPath, ""), size);
			Thread.sleep(10);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
	
	
	/**
	 * 휴지통으로 이동,, 이동기록 작성
	 * @param file
	 * @param folder
	 */
	public void removeFile(File file, ShareFolder folder){
		// Same steps as removeDir, except that a failure while removing a nested shared folder is
		// ignored and the move goes on. From getFileListing, only regular files reach this method,
		// so its directory branch does not run from that caller.
		String trashfolderid = ShareFolderStore.getTrashFoler(folder.getId());
		String targetPath = file.getAbsolutePath();
		
		String destPath = RepositoryHelper.getPath(trashfolderid);
		
		// 논리적 경로 생성 - renamePolicy : 디스크에 파일 있는 경우를 위해 
		String dPath = destPath + File.separator + file.getName();
		int isFolder = 0;
		if(new File(dPath).exists()){
			String fileName = StringUtil.renamePolicy(destPath, file.getName());
			dPath = destPath + File.separator + fileName;
		}
		
		// 삭제대상 물리 경로가 폴더인경우  - 폴더주소 조사,폴더공유 해제 
		if(file.isDirectory()){
			isFolder =1;
			LinkDir vo = new LinkDir();
			vo.setFullpath(targetPath);
			List<LinkDir> list = LinkDirStore.getLinkDirs(vo);
			if(list != null){
				for(LinkDir tmp: list){
					try{
						ShareFolderFactory.removeFolder(ShareFolderStore.getFolder(tmp.getFi_folderid()));
						LinkDirCreator.removeLinkDir(new LinkDir(tmp.getFi_folderid()));
					}catch(Exception e){}
				}
			}		
		}
		
		// 폴더/파일 이동
		try {
			long size = file.length();
			FileManager fm = new FileManager("system");
			fm.trash(targetPath, dPath);
			
			// restore(vo) : 나중에 복구를 위한 이동했던 원래의 위치 
			makeResotrePoint(trashfolderid, dPath, folder.getId() , targetPath,size,isFolder);
			
			String domainPath = RepositoryHelper.getDomainRoot(SysConfManager.getSystem().getString("DEFAULT_DOMAIN"));	
			log(folder.getId(), targetPath.replace(domainPath, ""), trashfolderid, dPath.replace(domainPath, ""), size);
			Thread.sleep(10);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
	
	
	/**
	 * 보관기간 경과 여부 확인
	 * @param file
	 * @param term
	 * @return
	 */
	public boolean isRemovable(File file, int term){
		boolean isRemove = false;
		long limited = 0;
		try {
			// .으로 시작하는 파일은 skip.
			IOFileFilter filter = FileFilterUtils.prefixFileFilter(".");
			if( ! filter.accept(file)) {
				// The cutoff is a yyyyMMdd day string that DateTime.diffDays builds from today's
				// date and term, then parsed back to milliseconds. A file last modified before the
				// cutoff is removable. Any exception yields false, so the file is kept.
				String termDate = DateTime.diffDays(DateTime.getShortDateString(), term, "yyyyMMdd");
				limited = DateTime.check(termDate, "yyyyMMdd").getTime();
				
				if(file.lastModified() < limited){
					isRemove = true;
				}
			}
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} 
		return isRemove;
	}
	
	
	/**
	 * 휴지통 복구 정보 작성
	 * @param trashFolderid
	 * @param trashPath
	 * @param restoreFolderid
	 * @param restorePath
	 * @param size
	 * @param isFolder
	 * @throws CreateFailureException 
	 */
	public void makeResotrePoint(String trashFolderid, String trashPath, String restoreFolderid, String restorePath, long size, int isFolder) throws CreateFailureException{
		// 윈도우 구분자 \ 를 / 로 바꿔준다.
		trashPath = trashPath.replace("\\", "/");
		
		Log log = new Log();
		log.setUserid("system");
		log.setFolderid(trashFolderid);
		// trashPath is stored twice: whole in trashpath, and through StringUtil.getPrincipal in
		// path. destid and destpath keep the original folder id and absolute path for a later
		// restore.
		log.setPath(StringUtil.getPrincipal(trashPath));
		log.setDestid(restoreFolderid);
		log.setDestpath(restorePath);
		log.setSize(size);
		log.setIsfolder(isFolder);
		log.setTrashpath(trashPath);
		TrashCreator.create(log);	
	}
	

	/**
	 * 로그저장
	 * @param parent
	 * @param target
	 * @param dparent
	 * @param destination
	 * @param size
	 * @throws CreateFailureException 
	 */
	public void log(String parent, String target, String dparent, String destination, long size) throws CreateFailureException{
		Log userLog = new Log();
		userLog.setType("TR");
		
		SysConf sysConf = SysConfManager.getSystem();
		userLog.setCorpid(sysConf.getString("DEFAULT_DOMAIN"));
		userLog.setUserid("system");
		
		userLog.setFolderid(parent);
		userLog.setPath(target);
		userLog.setDestid(dparent);
		userLog.setDestpath(destination);
		userLog.setSize(size * 1024);
		userLog.setIp("127.0.0.1");
		
		LogWriter.log(userLog);
		
		Logger.info(String.format("File move to trash folder. file path[%s]. trash path[%s]", target, destination));
	}
}
