/*
 * Manages shared folders as static operations that keep the database records (through the Store
 * and Creator classes) in step with the folder tree on disk (through RepositoryHelper and
 * FileManager). Create, update and remove steps write or read the database record and then mirror
 * the change on disk, and also update CIFS mount rows, trash logs, link folders and search tags
 * where they apply. Listing methods build Resource arrays either from stored folder lists or from
 * a raw directory listing. They mark "SECRET_" entries as password folders with a per-user Y/N
 * flag and sort by display name. Every create, update and remove method except updateIdxs and
 * modifyFolderOwner is static synchronized, so those calls run one at a time on the class lock.
 */
package com.cytalix.ef.resource;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.corp.InvalidCorpException;
import com.cytalix.ef.linkdir.LinkDir;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.search.AgentSearchMethod;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.cifs.CIFSStore;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirCreator;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirStore;
import com.cytalix.ef.store.dbstore.org.OrgCreator;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.perm.PermissionStore;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.QuotaManager;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderCreator;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.resource.TrashStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.DateTime;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

public class ShareFolderFactory {
	
	/**
	 * Climbs the folder tree one parent per call. It returns the first ancestor on which the user
	 * has LIST permission, stops at a parent whose group_type is 1 (returning it even without
	 * permission), and returns null when there is no parent. The recursive call reacquires the
	 * class lock it already holds, which Java allows.
	 */
	public static synchronized ShareFolder getParent(String folderid, String userid){

		ShareFolder f = null;

		Logger.debug("folderid : " + folderid + " / " +userid);

		f = ShareFolderStore.getParentFolder(folderid);
		
		if(f == null){
			return null;
		}
		
		boolean isPerm = PermissionChecker.canDo(f.getId(), Permission.LIST, userid);

		if(isPerm) {
			return f;
		}

		if(f.getGroup_type() != 1) {
			f = getParent(f.getId(), userid);
		}

		return f;
	}	
	
	
	/**
	 * Chooses the keep term before the record is inserted. Sub-domain folders get 0, org folders
	 * get BOX_SERVICE_ORGKEEPTERM, private folders get BOX_SERVICE_PRIVATEKEEPTERM, and anything
	 * else gets 0.
	 */
	public static synchronized ShareFolder addFolder(ShareFolder f)throws CreateFailureException{
		
		// SET KEEPTERM
		try{
			if(!f.isSubDomainFolder()){
				if(f.isOrgFolder()){
					f.setKeepterm(SysConfManager.getSystem().getInt("BOX_SERVICE_ORGKEEPTERM"));
				}
				else if(f.isPrivateFolder()){
					f.setKeepterm(SysConfManager.getSystem().getInt("BOX_SERVICE_PRIVATEKEEPTERM"));
				}else{
					f.setKeepterm(0);
				}					
			}else{
				f.setKeepterm(0);
			}				
		}catch(Exception e){
			// Any failure while reading the system config, such as a missing key, falls back to a
			// keep term of 0 instead of aborting the create.
			f.setKeepterm(0);
		}
		
		// The object returned by the creator replaces f, so the corpid, path and userid used for
		// the directory below come from what the insert returned.
		f = ShareFolderCreator.addFolder(f);

		String realFolderPath ="";
		// The stored path is relative to the corporation's domain root, so the two are
		// concatenated to get the directory to create.
		realFolderPath=RepositoryHelper.getDomainRoot(f.getCorpid())+f.getPath();
		
		FileManager fm = new FileManager(f.getUserid());
		fm.mkdir(realFolderPath);
		
		return f;
	}
	
	/**
	 * Saves the record and, when its disk path changes, moves the directory and rewrites the
	 * matching CIFS rows.
	 */
	public static synchronized void updateFolder(ShareFolder f)throws CreateFailureException{
		
		// The old path must be read by id before the update, because afterwards getPath(f) already
		// reflects the new name.
		String oldPath = RepositoryHelper.getPath(f.getId());
		ShareFolderCreator.updateFolder(f);
		String newPath = RepositoryHelper.getPath(f);

		if(!oldPath.equals(newPath)){
			//경로명 변경
			FileManager fm = new FileManager(f.getUserid());
			fm.move(oldPath, newPath);	
			String domainPath = Conf.getDataHome()+File.separator+RepositoryHelper.getDomainRepository(f.getCorpid());
			
			HashMap<String, String> params = new HashMap<String , String>();
			// CIFS rows hold paths relative to the domain repository under the data home. For
			// example, with domainPath "/data/D", "/data/D/.a/.x" becomes "/.a/.x".
			params.put("old_path", oldPath.replace(domainPath, ""));
			params.put("new_path", newPath.replace(domainPath, ""));
			
			//CIFS 매칭되는 항목 이름이 바뀌어야 함.
			String label = newPath.substring(newPath.lastIndexOf("/.") + 2);
			params.put("label", label);
			CIFSStore.changeFolderPath(params);
		}
	}

	/**
	 * Rebuilds the pre-rename trash path and hands it, together with the folder, to the creator.
	 */
	public static synchronized void updateProjectFolder(ShareFolder f, String oldName, String newName) throws CreateFailureException{
		
	    // getPath by id here already yields the renamed path, so replacing newName with oldName
	    // (every occurrence) recovers the old one. For example, ".../.proj2" with old "proj1" and
	    // new "proj2" becomes ".../.proj1/.trash".
	    String oldTrash = RepositoryHelper.getPath(f.getId());
	    
	    //프로젝트 이름 바뀌면서 휴지통 업데이트
	    oldTrash = oldTrash.replace(newName, oldName);
	    oldTrash = oldTrash + File.separator + ".trash";
	    
	    Logger.debug("===========================");
	    Logger.debug("이름수정한 기존패스 : " + oldTrash);
	    Logger.debug("===========================");
	    
	    String domainPath = RepositoryHelper.getDomainRoot(f.getCorpid());
		// Mutates the caller's folder so that its path becomes absolute under the domain root
		// before the creator call.
		f.setPath(domainPath + f.getPath());
		ShareFolderCreator.updateProjectFolder(f,oldTrash);
	}

	/**
	 * Returns a map from user id to a comma-joined list of unlocked file base names. For example,
	 * user u1 holding "/a/x.doc" and "/a/y.doc" gets "x.doc,y.doc". Users who have permission on
	 * the folder but had no locks are added with an empty string.
	 */
	public static synchronized HashMap<Object, String> removeLockFile(ShareFolder f, String oldName, HttpServletRequest request) throws CreateFailureException{
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("old_name", oldName);

		List<HashMap<String, Object>> unLockFileList = UserStore.getUnLockFileList(params);
		HashMap<Object, String> userFileList = new HashMap<Object, String>();
		// The controller is bound to the request's session, so the unlocks below run in the
		// requesting user's session context.
		GrpFileController gfc = new GrpFileController(request.getSession());
		String fileName = "", addFileName = "", filePath = "";

		for(int i=0; i < unLockFileList.size(); i++){

			String fileNames = "";

			if(!userFileList.containsKey(unLockFileList.get(i).get("user_id"))){
				fileName = unLockFileList.get(i).get("file").toString();
				// Only the part after the last separator is kept for the name list, while the full
				// path is used for the unlock.
				fileName = fileName.substring(fileName.lastIndexOf(File.separator)+1);
				userFileList.put(unLockFileList.get(i).get("user_id"), fileName);
			}else{
				fileNames = userFileList.get(unLockFileList.get(i).get("user_id"));

				addFileName = unLockFileList.get(i).get("file").toString();
				addFileName = addFileName.substring(addFileName.lastIndexOf(File.separator)+1);

				fileNames += "," + addFileName;
				userFileList.put(unLockFileList.get(i).get("user_id"), fileNames);
			}

			filePath = unLockFileList.get(i).get("file").toString();

			if(filePath == null || filePath.isEmpty()) {
				continue;
			}

			gfc.unlockFile(filePath);
		}

		Logger.debug("==============================================");
		Logger.debug("폴더 아이디 : " + f.getId());
		Logger.debug("==============================================");

		// ORG permissions expand to every member of that org, and PRIVATE permissions add the
		// target id directly. Other permission targets add nobody.
		Permission[] permList = PermissionStore.getAllPermissions(f.getId());

		for(Permission permission : permList) {

			if(Resource.ORG == permission.getTarget()){
				User[] userArray = UserStore.getorgUserList(permission.getTargetid());

				for(User user : userArray){
					if(!userFileList.containsKey(user.getUserid())){
						userFileList.put(user.getUserid(), "");
					}
				}
			}else if(Resource.PRIVATE == permission.getTarget()){

				if(!userFileList.containsKey(permission.getTargetid())){
					userFileList.put(permission.getTargetid(), "");
				}
			}
		}

		return userFileList;
	}
	
	/**
	 * Returns the backup directory path when a backup was made, otherwise "". A null folder or an
	 * empty id returns "" without touching anything.
	 */
	public static synchronized String removeFolder(ShareFolder f)throws CreateFailureException{
		
		if(f == null || f.getId().equals("")){
			return "";
		}else{
		
			try {
				// Removing system permissions is best effort: a CreateFailureException is
				// swallowed so that the rest of the removal still runs.
				PermissionCreator.removeSystemPermission(f.getId());
			} catch (CreateFailureException e) {}
			
			String dest = "";
			FileManager fm = new FileManager("");
			// The disk target is resolved from the folder as passed in, before any reload below.
			String target = RepositoryHelper.getPath(f);
			
			// Linked folders have no directory of their own, so only non-linked folders are
			// deleted on disk.
			if(!f.isLinkedFolder()){
				
				// 백업컨피그가 있는 경우만
				if(Conf.useBackup()) {					
					// A null display marks a partially filled object, so the full record is loaded
					// to get the path used for the backup name.
					if(f.getDisplay() == null) f = ShareFolderStore.getFolder(f.getId());
					String backup = f.getPath();
							
					// Flattens the path into a single name. For example, "/.a/.b" becomes "_a_b",
					// and a yyyyMMddHHmmss timestamp is appended after "_backup_".
					backup = backup.replace("/", "_").replace("\\", "_").replace(".", "");
					dest = Conf.getBackupPath() + File.separator + backup + "_backup_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) ;
					ShareFolderCreator.insertBackupFolder(dest);
					fm.deleteWithBackup(target, dest);
				}else{
					fm.delete(target);
				}	
			}		
			
			//휴지통인 경우에는 삭제하지 않음.			
			if(!f.isLinkedFolder() && f.getIs_trash() == 0){
				//그룹이면서 폴더인 경우 삭제한다.
				if(f.getGroup_type() >= 2) {
					ShareFolder trashFolder = ShareFolderStore.getFolder(ShareFolderStore.getTrashFoler(f.getId()));
					if(trashFolder != null && trashFolder.getIs_trash() == 1){
						ShareFolderCreator.removeTrashLogWhenDeleteFolder(trashFolder.getId());
					}
				}
			}
			
			// Database cleanup runs after the disk step: the record itself, then the records under
			// its path, then the calc entries, then the CIFS mounts and search tags.
			ShareFolderCreator.removeFolder(f.getId());
			ShareFolderCreator.removeSubFolder(f.getPath());
			ShareFolderCreator.removeCalcFolder(f);
			
			//마운트 정보 폴더 삭제 시 삭제하고
			CIFSStore.delMountInfoWithFolderid(f.getId());
						
			// 폴더삭제시 tag삭제
			AgentSearchMethod search = new AgentSearchMethod();
			search.delTag(f);
			
			return dest;		
		}
	}
	
	/**
	 * Removes an org's folder, then every link folder row pointing at the org together with its
	 * folder. It throws when the org has no folder, and returns the backup path from the org
	 * folder's removal.
	 */
	public static synchronized String removeOrg(String orgid)throws CreateFailureException{
		
		ShareFolder f = ShareFolderStore.getOrgFolder(orgid);
		String dest = "";
		
		if(f != null){
			dest = removeFolder(f);		
		}else{
			throw new CreateFailureException("Remove folder is null");
		}		

		// 조직폴더 연결된 링크폴더 삭제
		LinkDir linkParam = new LinkDir();
		linkParam.setOi_orgid(orgid);
		List<LinkDir> orgLinkDirList = LinkDirStore.getLinkDirs(linkParam);
		
		for(LinkDir delLink : orgLinkDirList) {
			LinkDirCreator.removeLinkDir(delLink);
			// If the linked folder record is gone, getFolder yields null and removeFolder simply
			// returns "" for it.
			removeFolder(ShareFolderStore.getFolder(delLink.getFi_folderid()));
		}

		return dest;
	}
	
	/**
	 * Deletes a corporation's root folder. An empty corpid is rejected. The steps run in order:
	 * corp system permissions, the disk tree, the root record, and then every record under the
	 * root path. No backup is taken.
	 */
	public static synchronized void removeCorpFolder(String corpid)throws InvalidCorpException, CreateFailureException{
		
		if(corpid.length() <= 0){
			throw new InvalidCorpException("invalid corporation id");
		}
		
		ShareFolder rootFolder = RootFolderStore.getRootFolder( corpid );
		String rootFolderId = rootFolder.getId();
		
		PermissionCreator.removeSystemPermission(corpid,Resource.CORP);
		FileManager fm = new FileManager();
		fm.delete(RepositoryHelper.getPath(rootFolderId));
		ShareFolderCreator.removeFolder(rootFolderId);
		ShareFolderCreator.removeSubFolder(rootFolder.getPath());
	}
		
	/**
	 * Always returns null; only the side effect of the creator call matters to callers.
	 */
	public static ShareFolder updateIdxs() {
		ShareFolderCreator.updateIdxs();
		return null;
	}

	
	/**
	 * idx and time are required and produce false with a log entry when null or empty. type is
	 * sent only when non-empty, and any exception also yields false.
	 */
	public static synchronized boolean updOrgProps(String idx, String time, String type, long size) {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>(); 
			
			if(idx == null || idx.isEmpty()) {
				Logger.error("[OrgMethod][updOrgProps] - idx is Empty or NULL" );
				return false;
			}

			if(time == null || time.isEmpty()) {
				Logger.error("[OrgMethod][updOrgProps] - time is Empty or NULL"); 
				return false;
			}
			
			if(type != null && !type.isEmpty()) {
				params.put("type", type);
			}
			
			params.put("idx", idx);
			params.put("time", time);
			params.put("size", size);
			return OrgCreator.updOrgProps(params);
			
		} catch(Exception e) {
			return false;
		}
	}	
	
	/**
	 * Renames a folder's display and moves its directory through updateFolder. A folder whose
	 * display is ".cooperate" keeps that name and display, while others get name "." + newDisplay.
	 * Any failure, including an unknown id, returns false.
	 */
	public static synchronized boolean updFolderDisplay(String newDisplay, String sFid) {
		try {
			
			if(newDisplay == null || newDisplay.isEmpty()) {
				Logger.error("[OrgMethod][updFolderDisplay] - display is Empty or NULL");
				return false;
			}
			
			if(sFid == null || sFid.isEmpty()) {
				Logger.error("[OrgMethod][updFolderDisplay] - fid is Empty or NULL");
				return false;
			}
			
			ShareFolder selFolder = ShareFolderStore.getFolder(sFid);			
			String oldDisplay = selFolder.getDisplay();
			
			//.cooperate 폴더가 이름 변경을 했을 경우
			if(".cooperate".equals(oldDisplay)){
				selFolder.setName(oldDisplay);
			}else{
				selFolder.setName("." + newDisplay);
				selFolder.setDisplay(newDisplay);
			}
			
			updateFolder(selFolder);
			return true;
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
			return false;
		}
	}
	
	public static synchronized boolean updFolderDiskSize(String sSize, String sFid) {
		try {
			
			if(sSize == null || sSize.isEmpty()) {
				Logger.error("[OrgMethod][updFolderDiskSize] - size is Empty or NULL");
				return false;
			}
			
			if(sFid == null || sFid.isEmpty()) {
				Logger.error("[OrgMethod][updFolderDiskSize] - fid is Empty or NULL");
				return false;
			}
			
			// Thousands separators are stripped before parsing. For example, "1,024" becomes 1024,
			// and 1024 × 1024 = 1048576 is stored. A non-numeric value throws, is caught, and
			// returns false.
			sSize = sSize.replaceAll(",", "");
			long coworkDisk = (Long.parseLong(sSize) * 1024);
			QuotaManager.updateDisksize(sFid, coworkDisk);
			return true;				
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
			return false;
		}		
	}
	
	/**
	 * Org folders that are not share folders list their org sub-folders, and every other folder
	 * uses the general sub-folder listing.
	 */
	public static Resource[] getVirtualResource(String parentid, LoginSessionListener login)throws NotAvailableResourceException{
		
		Resource[] res = null;
		ShareFolder parentFolder = ShareFolderStore.getFolder(parentid);
		
		if(parentFolder.isOrgFolder() && !parentFolder.isShareFolder()){
			res = ShareFolderStore.getOrgSubFolderList(parentid, login);											
		}else{
			res = ShareFolderStore.getSubFolderList(parentid, 0,0,1, login);
		}
		
		return res;
	}
	
	public static Resource[] getVirtualOrgResource(LoginSessionListener login)throws NotAvailableResourceException{
		Resource[] res = ShareFolderStore.getAllOrgFolderList(login);
		return res;
	}		
	
	
	/**
	 * Java's && binds tighter than ||, so the second branch covers either an org folder that isn't
	 * a share folder, or a private folder when BOX_SERVICE_LINKDIR_PRIVATE is enabled.
	 */
	public static Resource[] getLinkdirVirtualResource(String parentid, LoginSessionListener login)throws NotAvailableResourceException{
		
		Resource[] res = null;

		ShareFolder parentFolder = ShareFolderStore.getFolder(parentid);
		
		//BOX_SERVICE_LINKDIR_PRIVATE 설정에 따라 개인 LinkFolder 노출
		
		if(parentFolder.isLinkedFolder() && parentFolder.isSubDomainFolder()){
			//기업 소속의 조직폴더의 goto 링크
			// 1. 즐겨찾기
			// 2. 개인함 
			// 3. 조직함
			res = ShareFolderStore.getAllLinkFolderList(parentid, 0,0,1, login);
			
		} else if(parentFolder.isOrgFolder() && !parentFolder.isShareFolder()
				|| Boolean.valueOf(SysConfManager.getSystem().getBoolean("BOX_SERVICE_LINKDIR_PRIVATE") && parentFolder.isPrivateFolder())) {
			// 4. 소속조직/개인 내에 하위 폴더들
			res = ShareFolderStore.getLinkSubFolderList(parentid, login);
		} else {
			res = ShareFolderStore.getSubFolderList(parentid, 0,0,1, login);
		}
		
		return res;
	}
	
	
	/**
	 * Annotates the given array in place and returns the same array. Linked folders outside
	 * sub-domains get their source folder's org id, and "SECRET_" folders get password type plus a
	 * Y/N flag for this user.
	 */
	public static Resource[] doFilter(Resource[] res, LoginSessionListener login)
	{
		
		HashMap<String, Object> secretParam = new HashMap<String, Object>();
		secretParam.put("userid", login.getUserid());
		
		for(Resource r : res) {
			//gotolink_folder && 조직폴더
			
			if(r.isLinkedFolder() && !r.isSubDomainFolder()) {
				LinkDir tmp = LinkDirStore.getLinkDir(r.getId()); 
				// The source folder id is the LinkDir path up to the first ":". For example,
				// "F12:docs/a" gives "F12". Without a LinkDir row, the resource's own id is used.
				String pid = (tmp==null?r.getId():tmp.getPath().substring(0,tmp.getPath().indexOf(":")));
				ShareFolder pFolder = ShareFolderStore.getFolder(pid);
				
				if(pFolder != null){
					r.setOrgid(pFolder.getOrgid());
					r.setLinkdired(true);
				}
			}

			/*보안폴더인지 여부 설정*/
			if(r.getDisplay().indexOf("SECRET_") == 0){
				
				try{
					
					//보안폴더 설정
					r.setType(Resource.PASSWD|Resource.FOLDER);
					
					String fullPath;
					
					fullPath = RepositoryHelper.getPath(ShareFolderStore.getFolder(r.getPid())) + File.separator + StringUtil.getRealPath(r.getId());							
					// Backslashes become forward slashes so that the path matches the form used by
					// the secret-permission lookup.
					fullPath = fullPath.replaceAll("\\\\", "/");
					
					secretParam.put("path", fullPath);
					
					//보안폴더 비밀번호 입력여부 설정
					if(ShareFolderStore.existSecretFolderPermWithPath(secretParam)){
						r.setFlag("Y");
					}else{
						r.setFlag("N");
					}
					Logger.info("[" + r.getFlag() + "]" );
				}catch(Exception e){
					Logger.error(e, e.fillInStackTrace());
					// Any failure while resolving the path or checking the permission leaves the
					// folder marked as not yet unlocked ("N").
					r.setFlag("N");
				}				
				
				r.setLinkdired(true);
			}
		}
		
		return res;
	}
	
	/**
	 * Returns f unchanged unless it is null, in which case the folder is loaded by id under the
	 * login's root.
	 */
	public static ShareFolder getOrginFolder(ShareFolder f, String id, LoginSessionListener login){
		
		if(f == null){
			f = ShareFolderStore.getFolderPropery(login.getRoot(), id, login);
		}
		
		return f;
	}
	
	/**
	 * For link types, the listing path is the link target, and null is returned when the folder
	 * isn't linked. For plain folder types (FOLDER or FOLDER+PASSWD), target is appended to the
	 * parent path and must stay inside it, otherwise an empty array is returned. Depth "-1" asks
	 * FileManager for a recursive listing.
	 */
	public static Resource[] getResource(ShareFolder folder, String parent , final String userid, String target, int type, int permission, String depth){
		
		String path;
	
		//Link folder일 경우
		//Link의 파일목록을 뽑아낸다.
		if(PermissionChecker.isType(Resource.LINKDIR, type)){
			if(folder.isLinkedFolder()){
				path = RepositoryHelper.getPath(target);	
			}else{
				return null;
			}
		}else{
			path = RepositoryHelper.getPath(parent);
			
			//하위 디렉터리 전체 탐색이 아닌경우
			if(type == Resource.FOLDER || type == Resource.FOLDER+Resource.PASSWD){			
				String basePath = path;
				path += File.separator + target;
				// Rejects targets such as "../other" that normalize to somewhere outside the
				// parent directory.
				if(!isInsideBase(basePath, path)){
					return new Resource[0];
				}
			}
		}

		FileManager fm = new FileManager(userid);
		// target is passed to the listing only for the two plain folder types; every other type
		// passes "".
		Resource[] fileArray = fm.listFiles( folder, path, (type==Resource.FOLDER||type==Resource.FOLDER+Resource.PASSWD ? target :"") , permission, depth.equals("-1")?true:false);		
	
		/*
		SECRET_으로 시작하는 보안폴더 : 
			-1.보안폴더 타입 설정
			-2.비밀번호 입력여부
		*/
		if(SysConfManager.getSystem().getBoolean("SECRET_FOLDER_USE")){
			HashMap<String, Object> secretParam = new HashMap<String, Object>();
			secretParam.put("userid", userid);
			
			//보안폴더 표기용 로직..
			for (int i = 0; i < fileArray.length; i++) {
		
				if(fileArray[i].getDisplay().indexOf("SECRET_") == 0){
					
					try{
						
						//보안폴더 설정
						fileArray[i].setType(Resource.PASSWD|Resource.FOLDER);
						
						String fullPath;
						
						fullPath = RepositoryHelper.getPath(fileArray[i].getPid()) + File.separator + StringUtil.getRealPath(fileArray[i].getId());							
						fullPath = fullPath.replaceAll("\\\\", "/");
						
						secretParam.put("path", fullPath);
						
						//보안폴더 비밀번호 입력여부 설정
						if(ShareFolderStore.existSecretFolderPermWithPath(secretParam)){
							fileArray[i].setFlag("Y");
						}else{
							fileArray[i].setFlag("N");
						}
						
						fileArray[i].setLinkdired(true);
						
					}catch(Exception e){
						Logger.error(e, e.fillInStackTrace());
						fileArray[i].setFlag("N");
					}	
				}
			}
		}
		
		List<Resource> resList = new ArrayList<Resource>(Arrays.asList(fileArray));
		// Collections.sort is stable, so entries whose display names differ only in case keep
		// their listing order.
		Collections.sort(resList, new Comparator<Resource>() {
			// Sort by display name.		    
			public int compare(Resource obj1, Resource obj2) {
				return obj1.getDisplay().compareToIgnoreCase(obj2.getDisplay());
			}
		});

		return resList.toArray(new Resource[resList.size()]);
	}
	
	/**
	 * Reports its outcome through error_code: "1" for a missing argument, "2" for an unknown user,
	 * "3" for an unknown folder, and "0" after the owner is changed.
	 */
	public static Map<String,Object> modifyFolderOwner(String folderid, String userid){
		
		Map<String,Object> returnMap = new HashMap<String,Object>();
		
		if(folderid == null || folderid.isEmpty() || userid == null || userid.isEmpty()){
			returnMap.put("result", false);
			returnMap.put("error_code", "1");
			return returnMap;
		}
		
		HashMap<String, Object> newOwner = SysConfManager.getUserInfo(userid);
		
		//userid가 존재하지 않을 경우
		if(newOwner == null){
			Logger.info("userid does not exist. ["+userid+"]");
			returnMap.put("result", false);
			returnMap.put("error_code", "2");
			return returnMap;
		}
		
		ShareFolder targetFolder = ShareFolderStore.getFolder(folderid);
		
		//folderid가 존재하지 않을 경우
		if(targetFolder == null){
			Logger.info("folderid does not exist. ["+folderid+"]");
			returnMap.put("result", false);
			returnMap.put("error_code", "3");
			return returnMap;
		}
		
		ShareFolderCreator.modFolderOwner(folderid, userid);

		returnMap.put("result", true);
		returnMap.put("error_code", "0");
		return returnMap;
	}
	
	
	
	/**
	 * Turns each trash log entry into a Resource that carries the permissions, flag and parent
	 * data of the nearest ancestor the user may list, found through getParent.
	 */
	public static Resource[] getTrashResource(String trashFolderid, String userid){
		
		Log[] trashLogs = TrashStore.getTrashList(trashFolderid);
		
		ShareFolder parentFolder = getParent(trashFolderid, userid);
		Resource[] trashResources = new Resource[trashLogs == null ? 0 : trashLogs.length];
		
		if(trashLogs != null && parentFolder != null){
			int i=0;		
			for (Log trashLog : trashLogs) {
				trashResources[i] = new Resource();
				trashResources[i].setPid(parentFolder.getId());
				trashResources[i].setParentDisplay(parentFolder.getDisplay());
				trashResources[i].setParentType(parentFolder.getType());
								
				// The order matters: the id is first the bare log path so that setPath can reuse
				// it, and only then is it prefixed. For example, parent "P1" and log "a.txt" give
				// path "/a.txt/a.txt" and id "P1:a.txt".
				trashResources[i].setId(trashLog.getPath());
				
				//restore 이름 처리
				trashResources[i].setPath("/" + trashLog.getPath() + "/" + trashResources[i].getId());
				trashResources[i].setId(parentFolder.getId() + ":" + trashResources[i].getId());
				
				trashResources[i].setDisplay(trashLog.getPath());
				trashResources[i].setSize(trashLog.getSize());
				
				trashResources[i].setFlag(parentFolder.getFlag());
				trashResources[i].setOrder(trashLog.getFullpath());
				trashResources[i].setRealPath(parentFolder.getRealPath() +"/"+StringUtil.getRealPath(trashResources[i].getId()));
				
				trashResources[i].setRestorePath(trashLog.getDestpath());

				// Shows the deleting user's name when the user lookup succeeds, otherwise the raw
				// user id.
				HashMap<String, Object> userInfo = SysConfManager.getUserInfo(trashLog.getUserid());
				
				if(userInfo != null){
					trashResources[i].setUid(userInfo.get("name").toString());
				}else{
					trashResources[i].setUid(trashLog.getUserid());
				}
				
				trashResources[i].setRegdate(trashLog.getRegdate());
				trashResources[i].setModdate(trashLog.getRegdate());				
				trashResources[i].setPermission(parentFolder.getPermission());
				
				// isfolder 0 means a file; any other value is treated as a folder.
				if(trashLog.getIsfolder() == 0){
					trashResources[i].setType(Resource.FILE);
				}else{
					trashResources[i].setType(Resource.FOLDER);
				}
				i++;
			}
		}
						
		return trashResources;
	}

	/**
	 * Lists the directory straight from disk, skipping names that start with ".". Each entry
	 * becomes a Resource carrying the parent's data, owner info, link-folder status and
	 * secret-folder state for the requester.
	 */
	public static Resource[] getFolderResource(String parentid, String target, int type, final String requesterUserid){
		
		ShareFolder parentFolder = ShareFolderStore.getFolder(parentid);
		
		String path;				
		
		//Link folder일 경우 Link의 경로를 사용한다.
		if(PermissionChecker.isType(Resource.LINKDIR, type)){
			path = RepositoryHelper.getPath(target);
		}else{
			//하위 폴더 일때는 target 함
			path = RepositoryHelper.getPath(parentid);	
			if ( type == Resource.FOLDER || type == Resource.FOLDER+Resource.PASSWD) {			
				String basePath = path;
				path += File.separator + target;
				if(!isInsideBase(basePath, path)){
					return new Resource[0];
				}
			}
		}
		
		// The prefix filter excludes hidden and internal entries such as ".trash" and dotted
		// sub-folders from the result.
		IOFileFilter fileFilter = FileFilterUtils.notFileFilter(FileFilterUtils.prefixFileFilter("."));
		
		File targetFile = new File(path);
		File[] foundFiles = targetFile.listFiles();
		
		List<Resource> fileList = new ArrayList<Resource>();
		if(foundFiles != null && foundFiles.length > 0){
			Resource r=null;
			
			// 보안폴더 비밀번호 입력여부 조회용 파라미터
			HashMap<String, Object> secretParam = new HashMap<String, Object>();
			
			secretParam.put("userid", requesterUserid);
			
			try{
					for(File f:foundFiles){
						if (fileFilter.accept(f)) {
						
						r = new Resource();
						
						r.setPid(parentFolder.getId());
						r.setParentDisplay(parentFolder.getDisplay());
						r.setParentType(parentFolder.getType());
						r.setOrgid(parentFolder.getOrgid());
	
						r.setId(f.getName());
						
						if(target.equals("")){
							r.setId(f.getName());
						}else{
							// Builds ids relative to the parent. For example, target "docs", file
							// "a.txt", parent id "P1" and display "Team" give path
							// "/Team/docs/a.txt" and id "P1:docs/a.txt".
							r.setId(target+"/"+f.getName());
						}
						r.setPath("/" + parentFolder.getDisplay() + "/" + r.getId());
						r.setId(parentFolder.getId() + ":" + r.getId());
						
						r.setDisplay(f.getName());
						r.setSize(f.length());
						
						r.setFlag(parentFolder.getFlag());
						
												
						r.setRealPath(parentFolder.getRealPath()+"/"+StringUtil.getRealPath(r.getId()));
						
						// An entry counts as a link folder when a LinkDir row exists for its id.
						// Its owner, org and id are swapped for the link's only if the requester
						// has permission 2 on the linked folder.
						boolean isLinkDir = LinkDirStore.getLinkDirCntByPath(r.getId()) != 0;
						boolean isLinkPerm = false;
						
						try{							
							r.setUid(f.getName());
							
							if(isLinkDir){
								LinkDir linkDir = LinkDirStore.getLinkDirs(r.getId()).get(0);
								
								PermissionStore perm = new PermissionStore();
								isLinkPerm = perm.getPermission(linkDir.getFi_folderid(), 2, requesterUserid);
								
								if(isLinkPerm){
									r.setUid(linkDir.getUi_userid());
									r.setOrgid(linkDir.getOi_orgid());
									r.setId(linkDir.getFi_folderid());	
									r.setOrgname(linkDir.getOi_name());
								}else{
									r.setOrgname(parentFolder.getOrgname());
								}
								
								r.setSharedate(linkDir.getShared_at());
							}else{
								r.setOrgname(parentFolder.getOrgname());
							}
												
							// uid starts as the file name and becomes the link owner for permitted
							// links. Any uid other than the requester's is replaced by that user's
							// name, and a failed lookup lands in the catch and leaves it empty.
							if(!requesterUserid.equals(r.getUid())){
								HashMap<String, Object> userObj = SysConfManager.getUserInfo(r.getUid());
								r.setUid(userObj.get("name").toString());
							}else{
								r.setUid("");
							}							
							
						}catch(Exception e){
							r.setUid("");
						}
						
						// Both registration and modification dates come from the file's
						// last-modified time.
						r.setRegdate(DateTime.getDateString(f.lastModified())+" "+DateTime.getTimeString(f.lastModified()));
						r.setModdate(DateTime.getDateString(f.lastModified())+" "+DateTime.getTimeString(f.lastModified()));
						r.setPermission(2);
						
						if(f.isFile()){
							r.setType(Resource.FILE);
							
						}else{
							if(isLinkDir && isLinkPerm){
								r.setType(Resource.LINKDIR|Resource.FOLDER);
							}else{
								r.setType(Resource.FOLDER);
							}
							// setLinkdired is applied only to directories; files keep their
							// default.
							r.setLinkdired(isLinkDir);
						}
						
						/*
						SECRET_으로 시작하는 보안폴더 : 
							-1.보안폴더 타입 설정
							-2.비밀번호 입력여부
						*/
						if(f.getName().indexOf("SECRET_") == 0){
							
							//보안폴더 설정
							r.setType(Resource.PASSWD|Resource.FOLDER);
							
							String fullPath;
							
							fullPath = RepositoryHelper.getPath(r.getPid()) + File.separator + StringUtil.getRealPath(r.getId());							
							fullPath = fullPath.replaceAll("\\\\", "/");							
							secretParam.put("path", fullPath);
							
							//보안폴더 비밀번호 입력여부 설정
							if(ShareFolderStore.existSecretFolderPermWithPath(secretParam)){
								r.setFlag("Y");
							}else{
								r.setFlag("N");
							}
							r.setLinkdired(true);
						}
						
						fileList.add(r);
					}
				}
			}catch(Exception e){
				Logger.error(e, e.fillInStackTrace());
			}			
		}
		
		Collections.sort(fileList,new Comparator<Resource>(){
			// 이름순 정렬
			public int compare(Resource obj1, Resource obj2) {
				return obj1.getDisplay().compareToIgnoreCase(obj2.getDisplay());
			}
		});
		
		return fileList.toArray(new Resource[fileList.size()]);
		
	}

	/**
	 * Both paths are made absolute and normalized, so ".." segments are resolved before the check.
	 * Path.startsWith compares whole name elements, so "/r/ab" is not inside "/r/a" and
	 * "/r/P/../Q" is not inside "/r/P". A path the platform cannot parse returns false.
	 */
	private static boolean isInsideBase(String base, String path) {
		try {
			Path basePath = new File(base).getAbsoluteFile().toPath().normalize();
			Path fullPath = new File(path).getAbsoluteFile().toPath().normalize();
			return fullPath.startsWith(basePath);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	public static Resource[] getAllShareFolderList( ) {
		// Passing null asks the store for the general folder list without restricting it to one
		// folder id.
		return ShareFolderStore.getGeneralFolderList(null);
	}

	/**
	 * Returns the first general-list entry for the given folder id, or null when the store returns
	 * null or an empty array.
	 */
	public static Resource resetShareFolderObj(String folderid) {
		Resource[] folders = ShareFolderStore.getGeneralFolderList(folderid);
		if(folders != null && folders.length > 0) {
			return folders[0];
		} else {
			return null;
		}
	}
	
	public static void main(String args[]) {

		Resource r = new Resource();
		r.setPath("/.DOMAIN.EXAMPLE/.private/.testuser");

		System.out.println("11111111111111");
	}
}
