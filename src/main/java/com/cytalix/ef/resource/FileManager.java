/*
 * Carries out filesystem operations on paths and reports each result as an HTTP status code. When
 * `useMetadata` is on, it keeps each directory's `.metadata` file in step: `MetadataManager`
 * records which uid owns each entry name, and move carries that owner to the new name. The listing
 * methods turn directory contents, or trash records from `TrashStore`, into `Resource` objects.
 * They run inside a transaction on the shared static `sqlMap`, swap uids for user names, and fold
 * in link-directory data. The `userid` given at construction is written as the owner of new
 * entries and is used for link-directory permission checks.
 */
package com.cytalix.ef.resource;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.linkdir.LinkDir;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.protocol.json.MetadataManager;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirStore;
import com.cytalix.ef.store.dbstore.perm.PermissionStore;
import com.cytalix.ef.store.dbstore.resource.TrashStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.DateTime;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Class for manipulate file at logical level.
 */

@SuppressWarnings("unchecked")
public class FileManager {
	/**
	 * One client shared by all instances; it serves the user lookup in `getFile` and the
	 * transactions around the listings.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	private String userid;
	private int targetIndex;
	/**
	 * Decides whether mkdir, copy, move, delete and deleteWithBackup also update `.metadata`
	 * files.
	 */
	private boolean useMetadata;
	
	/**
	 * `useMetadata` is cleared after `init`, because `init` sets it to true; only this constructor
	 * turns metadata off.
	 */
	public FileManager(){
		init();
		useMetadata = false;
	}
	
	public FileManager(String userid){
		init();
		this.userid = userid;
	}
	
	public FileManager(String userid, int targetIndex){
		init();
		this.userid = userid;
		this.targetIndex = targetIndex;
	}
	
	/**
	 * Calling this on an existing instance also clears `userid` and turns metadata back on.
	 */
	public void init(){
		userid = "";
		targetIndex = 0;
		useMetadata = true;
	}
	
	public String getUid(){
		return this.userid;
	}
	
	/**
	 * make directory
	 * @param path path of directory
	 * @return HTTP Status code (CREATED)
	 */
	public int mkdir(String path){
		File f = new File(path);
		if(f.exists()){
			return HttpServletResponse.SC_CONFLICT;
		}
		
		String dirname = "";
		File dir = null;
		// Separators are returned as tokens, so `dirname` grows one level at a time. For "/a/b"
		// the prefixes are "/", "/a", "/a/" and "/a/b", and each missing one is created in turn.
		StringTokenizer st = new StringTokenizer(path, File.separator, true);
		while(st.hasMoreTokens()){
			
			dirname += st.nextToken(); 
			dir = new File(dirname);
			if(!dir.exists()){
				
				dir.mkdir();
				// Metadata is written only when the `WEB_HOSTING_SERVER_USE` setting is 0. The new
				// directory is recorded in its parent's `.metadata`, and a `.metadata` file of its
				// own is made.
				if(useMetadata && SysConfManager.getSystem().getInt("WEB_HOSTING_SERVER_USE") == 0){
					JSONObject obj = new JSONObject();
					obj.put("id", dir.getName());
					obj.put("uid", this.userid);
					MetadataManager.add(dir.getParentFile().getAbsolutePath()+File.separator+".metadata", obj);
					MetadataManager.make(dir.getAbsolutePath()+File.separator+".metadata");	
				}
			}
			
		}
		return HttpServletResponse.SC_CREATED;
	}

	/**
	 * Copy resource.
	 * @param target target resource.
	 * @param dest destination
	 * @return HTTP status code.
	 */
	public int copy(String target, String dest){

		File targetFile = new File(target);
		File destFile = new File(dest);
		
		if(!targetFile.exists()){
			
			return HttpServletResponse.SC_NOT_FOUND;
		}
		
		try {

			// A directory is copied recursively, while a single file is copied as one file.
			if(targetFile.isDirectory()){
				FileUtils.copyDirectory(targetFile, destFile);
			}else{
				FileUtils.copyFile(targetFile, destFile);
			}
			
			// The copy is recorded under the current user in the destination parent's `.metadata`.
			// The source's metadata is left as it is.
			if(useMetadata){
				JSONObject obj = new JSONObject();
				obj.put("uid", this.userid);
				obj.put("id", destFile.getName());
				MetadataManager.add(destFile.getParentFile().getAbsolutePath()+File.separator+".metadata", obj);
			}
			
			return HttpServletResponse.SC_OK;
		} catch (IOException e) {
			return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		}
	}

	/**
	 * Move resource
	 * @param target target resource
	 * @param dest destination
	 * @return HTTP status code
	 */
	public int move(String target, String dest){
		
		
		File targetFile = new File(target);
		File destFile = new File(dest);
		JSONObject obj;
		String path;
		
		if(!targetFile.exists()){
			return HttpServletResponse.SC_NOT_FOUND;
		}
		
		// A failed rename returns 500 before any metadata is touched.
		if(!targetFile.renameTo(destFile)){
			return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		}
		
		try {
			if(useMetadata){
				obj = new JSONObject();
				// The owner is read from the source parent's `.metadata` before its entry is
				// removed, so the destination keeps the original uid rather than the current user.
				// If this fails, the result is 500, but the file stays at its new location.
				path = targetFile.getParentFile().getAbsolutePath()+File.separator+".metadata";
				obj.put("id", destFile.getName());
				obj.put("uid", MetadataManager.getValue(path, targetFile.getName(), "uid"));
				MetadataManager.add(destFile.getParentFile().getAbsolutePath()+File.separator+".metadata", obj);
				MetadataManager.remove(targetFile.getParentFile().getAbsolutePath()+File.separator+".metadata", targetFile.getName());
			}
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		}
		return HttpServletResponse.SC_OK;
	}
	/**
	 * Move resource to trash
	 * @param target target resource
	 * @param dest destination
	 * @return HTTP status code
	 */
	public int trash(String target, String dest){
		File targetFile = new File(target);
		File destFile = new File(dest);
		
		if(!targetFile.exists()){
			return HttpServletResponse.SC_NOT_FOUND;
		}
		
		try {
			// A failure to create the trash directory is only printed. The status then comes from
			// `move`, which returns 500 if the rename cannot happen.
			FileUtils.forceMkdir(destFile.getParentFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return move(target, dest);
		
	}
	
	
	/**
	 * Delete resource
	 * @param path resource path
	 * @return HTTP status code
	 */
	public int delete(String path){
		File f = new File(path);
		if(!f.exists()){
			return HttpServletResponse.SC_NOT_FOUND;
		}
		
		try {
			
			long fileSize =(f.isDirectory())?(FileUtils.sizeOfDirectory(f)):(f.length());
			if(f.isDirectory()){
				FileUtils.sizeOfDirectory(f);
			}
			
			// Deletes directories recursively, and removes the metadata entry only after the
			// delete succeeds.
			FileUtils.forceDelete(f);
			if(useMetadata){
				MetadataManager.remove(f.getParentFile().getAbsolutePath()+File.separator+".metadata", f.getName());
			}

			return HttpServletResponse.SC_OK;
		} catch (IOException e) {
			return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		}
	}
	
	/**
	 * Get resource status.
	 * @param path resource path
	 * @return HTTP status code
	 */
	public int getStatus(String path){
		// The status is the reverse of existence: 409 means the path is already taken and 200
		// means it is free.
		File f = new File(path);
		if(f.exists()){
			return HttpServletResponse.SC_CONFLICT;
		}else{
			return HttpServletResponse.SC_OK;
		}
	}
	
	
	/**
	 * get Resource object of a file
	 * @param path file path
	 * @return resource
	 */
	public Resource getFile(String path) {
		File f= new File(path);
		File p = f.getParentFile();
		// Reads the parent directory's metadata to find the entry's owner.
		JSONArray arr = MetadataManager.getJsonArray(p.getAbsolutePath()+File.separator+".metadata");

		Resource r = null;
		User user = null;
		HashMap map = new HashMap();
		try {
			r = new Resource();
			r.setSize(f.length());					
			
			// Both dates come from the last-modified time, because the file system shows no
			// creation time here.
			r.setRegdate(DateTime.getDateString(f.lastModified())+ " " + DateTime.getTimeString(f.lastModified()));
			r.setModdate(DateTime.getDateString(f.lastModified()) + " " + DateTime.getTimeString(f.lastModified()));	
			
			try{
				// The uid from metadata is replaced with the user's name from the `User.getUser`
				// query. If either step fails, the owner becomes an empty string while the size
				// and dates are kept.
				r.setUid(MetadataManager.getValue(arr, f.getName(), "uid"));
				//사용자 이름 기록
				map.clear();
				map.put("PRIVATE", new Integer(Resource.PRIVATE));
				map.put("userid", r.getUid());
				user = (User) sqlMap.queryForObject("User.getUser",map);
				r.setUid(user.getName());
						
			}catch(Exception e){
				r.setUid("");
			}


		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		
		return r;
	}
	
	
	
	
	/**
	 * list files
	 * @param path path to list files
	 * @param isRecursive is recursive behavior
	 * @return
	 */
	public Resource[] listFiles(ShareFolder p, String path, String target, int perm, boolean isRecursive) {
		File f;
		Collection files = null;
		// Hides names that start with a dot, such as `.metadata`.
		IOFileFilter fileFilter = FileFilterUtils.notFileFilter(FileFilterUtils.prefixFileFilter("."));
		IOFileFilter dirFilter = null;
		// The walker descends only when `dirFilter` is non-null, so non-recursive listings leave
		// it null.
		if (isRecursive) {
			dirFilter = TrueFileFilter.INSTANCE;
		}

		f= new File(path);
		files = new LinkedList();
		try {
			sqlMap.startTransaction();
			innerListFiles(files, f, target, fileFilter, dirFilter, p, perm);
			sqlMap.commitTransaction();
		}catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {}
		}

		return (Resource[]) files.toArray(new Resource[0]);
	}
	
	public Resource[] listTrashFiles(ShareFolder rscInfo, String path, String target, int perm, boolean isRecursive) {
		File f;
		ArrayList files;
		IOFileFilter fileFilter = FileFilterUtils.notFileFilter(FileFilterUtils.prefixFileFilter("."));
		IOFileFilter dirFilter = null;
		if (isRecursive) {
			dirFilter = TrueFileFilter.INSTANCE;
		}

		f= new File(path);
		files = new ArrayList();
		try {
			sqlMap.startTransaction();
			innerTrashListFiles(files, f, target, fileFilter, dirFilter, rscInfo, perm);
			sqlMap.commitTransaction();
		}catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {}
		}

		return (Resource[]) files.toArray(new Resource[0]);
	}
	
	/**
	 * Adds to the caller's collection and returns all of its contents, including entries that were
	 * there before the call. The search is a case-insensitive substring match: "rep" matches
	 * "Report.doc".
	 */
	public Resource[] listFiles(Collection files, ShareFolder parent, String pPath, String path, String search, int perm, boolean isRecursive) {
		File f;
		IOFileFilter nameFilter = new WildcardFileFilter("*"+search+"*", IOCase.INSENSITIVE);
		IOFileFilter prefixFilter = FileFilterUtils.notFileFilter(FileFilterUtils.prefixFileFilter("."));
		IOFileFilter fileFilter = FileFilterUtils.andFileFilter(nameFilter, prefixFilter);
		
		IOFileFilter dirFilter = null;
		if (isRecursive) {
			dirFilter = TrueFileFilter.INSTANCE;
		}
		
		f= new File(pPath);
		try {
			sqlMap.startTransaction();
			innerListFiles(files, f, path, fileFilter, dirFilter, parent, perm);

			sqlMap.commitTransaction();
		}catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {}
		}

		return (Resource[]) files.toArray(new Resource[0]);
	}

	
	
	/**
	 * Adds a `Resource` for each entry of `directory` that passes `filter`. `target` is the path
	 * relative to the share folder, with an empty string at its root. `listFiles` returns null
	 * when the directory cannot be read, and then nothing is added.
	 */
	private void innerListFiles(Collection files, File directory, String target,
			IOFileFilter filter, IOFileFilter dirFilter, ShareFolder parent, int perm) {
		File[] found = directory.listFiles();
		IOFileFilter prefixFilter = FileFilterUtils.notFileFilter(FileFilterUtils.prefixFileFilter("."));
	 	
		if (found != null) {
			JSONArray arr = MetadataManager.getJsonArray(directory.getAbsolutePath()+File.separator+".metadata");
			Resource r = null;
			String userid = "";
			String username = "";
			try{
				long time = System.currentTimeMillis();
				for (int i = 0; i < found.length; i++) {
					// Subdirectories are walked before their parent is added, so descendants come
					// before the directory itself. The search filter is applied only after this,
					// so a folder whose name does not match is still searched. Folders whose names
					// start with a dot are never entered.
					if (found[i].isDirectory() && prefixFilter.accept(found[i])&& dirFilter != null) {
						
						String t = (target.equals(""))?(found[i].getName()):(target + "/" + found[i].getName());
						innerListFiles(files, found[i], t, filter, dirFilter, parent, perm);
					}

					if (!filter.accept(found[i])){
						continue;	// 목록에 포함하지 않으려는 파일에 대한 설정
					}

					r = new Resource();
					
					r.setPid(parent.getId());
					r.setParentDisplay(parent.getDisplay());
					r.setParentType(parent.getType());

					
					r.setId(found[i].getName());
					r.setOrgid(parent.getOrgid());
					// Builds the id in steps. For a parent with id "P" and display "Docs", target
					// "a" and file "x.txt", the relative id is "a/x.txt", the path is
					// "/Docs/a/x.txt", and the final id is "P:a/x.txt".
					r.setId(target.equals("")?(found[i].getName()):(target + "/" + found[i].getName()));
					r.setPath("/"+parent.getDisplay()+"/"+r.getId() );
					r.setId(parent.getId() + ":" + r.getId());
					r.setDisplay(found[i].getName());
					r.setSize(found[i].length());
					r.setFlag(parent.getFlag());
					r.setRealPath(parent.getRealPath()+"/"+StringUtil.getRealPath(r.getId()));
					
					// Checked outside the inner try, so a failure here goes to the outer catch and
					// stops the listing of the rest of this directory.
					boolean isLinkDir = LinkDirStore.getLinkDirCntByPath(r.getId())!=0;
					boolean isLinkPerm = false;

					try{
						r.setUid(MetadataManager.getValue(arr, found[i].getName(), "uid"));						
						if(isLinkDir){
							LinkDir linkDir = LinkDirStore.getLinkDirs(r.getId()).get(0);
							PermissionStore ps = new PermissionStore();
							// When the user holds `perm` on the linked folder, the entry takes the
							// link's owner, organisation and folder id. Otherwise only the
							// parent's organisation name is used.
							isLinkPerm = ps.getPermission(linkDir.getFi_folderid(), perm, this.userid);							
							if(isLinkPerm){
								r.setUid(linkDir.getUi_userid());
								r.setOrgid(linkDir.getOi_orgid());			
								r.setId(linkDir.getFi_folderid());	
								r.setOrgname(linkDir.getOi_name());			
							}else{
								r.setOrgname(parent.getOrgname());
							}
							r.setSharedate(linkDir.getShared_at());	
						}else{
							r.setOrgname(parent.getOrgname());
						}
						
						// 사용자 이름 기록
						if(!userid.equals(r.getUid())){
							HashMap<String, Object> userObj = SysConfManager.getUserInfo(r.getUid());
							r.setUid(userObj.get("name").toString());	
							
							userid = userObj.get("userid").toString();
							username = userObj.get("name").toString();
						}else{
							r.setUid(username);
						}
					}catch(Exception e){
						r.setUid("");
					}

					r.setRegdate(DateTime.getDateString(found[i].lastModified())+ " " + DateTime.getTimeString(found[i].lastModified()));
					r.setModdate(DateTime.getDateString(found[i].lastModified()) + " " + DateTime.getTimeString(found[i].lastModified()));
					
					r.setPermission(perm);
					 if(found[i].isFile())
					 	r.setType(Resource.FILE);
					 else{
					 	// A folder is marked as a link directory only when the link exists and the
					 	// user also has permission on its target.
					 	if(isLinkDir && isLinkPerm){
						 	r.setType(Resource.LINKDIR | Resource.FOLDER);
						}else{
							r.setType(Resource.FOLDER);
						}
						 r.setLinkdired(isLinkDir);
					 }
					 files.add(r);
				}
				Logger.debug("listFiles : " +(System.currentTimeMillis()-time));
			}catch(Exception e){
				Logger.error(e, e.fillInStackTrace());
			}
		}
	}
	
	/**
	 * Builds entries from the trash records for `target`, not from the file system. The filters
	 * and the recursion flag are not consulted.
	 */
	private void innerTrashListFiles(ArrayList files, File directory, String target,	
			IOFileFilter filter, IOFileFilter dirFilter, ShareFolder parent, int perm) {

		JSONArray arr = MetadataManager.getJsonArray(directory.getAbsolutePath()+File.separator+".metadata");
		Resource r = null;
		String userid = "";
		String username = "";
		Log[] list = null;
		try{
			list = TrashStore.getTrashList(target);
	 		
			if (list != null && list.length > 0) {
				for (int i = 0; i < list.length; i++) {

					r = new Resource();
					
					r.setPid(parent.getId());
					r.setParentDisplay(parent.getDisplay());
					r.setParentType(parent.getType());
					// The id starts as the record's path, and the share folder's id is then added
					// in front, for example "P:" plus the path.
					r.setId(list[i].getPath());
					r.setPath("/"+list[i].getPath()+"/"+r.getId() );
					r.setId(parent.getId() + ":" + r.getId());
					r.setDisplay(list[i].getPath());
					r.setSize(list[i].getSize());
					r.setFlag(parent.getFlag());
					r.setOrder(list[i].getFullpath());
					r.setRealPath(parent.getRealPath()+"/"+StringUtil.getRealPath(r.getId()));
					r.setRestorePath(list[i].getDestpath());
					
					try{
						// The record's user id is used as the key into this directory's
						// `.metadata`, and the owner name is then found through the same one-entry
						// cache as in the normal listing.
						r.setUid(MetadataManager.getValue(arr, list[i].getUserid(), "uid"));		
						
						// 사용자 이름 기록
						if(!userid.equals(r.getUid())){
							HashMap<String, Object> userObj = SysConfManager.getUserInfo(r.getUid());
							r.setUid(userObj.get("name").toString());	
							
							userid = userObj.get("userid").toString();
							username = userObj.get("name").toString();
						}else{
							r.setUid(username);
						}
					}catch(Exception e){
						r.setUid("");
					}

					r.setRegdate(list[i].getRegdate());
					r.setModdate(list[i].getRegdate());
					
					r.setPermission(perm);
					 // An `isfolder` of 0 means a file, and any other value means a folder.
					 if(list[i].getIsfolder() == 0)
					 	r.setType(Resource.FILE);
					 else{
						 r.setType(Resource.FOLDER);
					 }
					 files.add(r);
				}
			}
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}
		return;
	}


	/**
	 * 사용 용량 조회
	 *
	 * @param path file path
	 * @return used quota
	 */
	public long getQuota(String path){
		// A missing path returns the constant 404 instead of a size.
		long size = 0;
		File f = new File(path);
		if(!f.exists()){
			return 404;
		}

		if(f.isDirectory()){
			size = FileUtils.sizeOfDirectory(f);
		}else{
			size = f.length();
		}

		// Whole megabytes, rounded down: 5,767,168 bytes gives 5.
		return (size/1024/1024);
	}
	
	/**
	 * 사용 용량 조회
	 *
	 * @param f file object
	 * @return used quota (KB)
	 */
	public long getQuota(File f){
		long size = 0;
		if(!f.exists()){
			return 404;
		}

		if(f.isDirectory()){
			size = FileUtils.sizeOfDirectory(f);
		}else{
			size = f.length();
		}

		// Whole kilobytes, rounded down: 1,536 bytes gives 1.
		return (size/1024);
	}
	
	/**
	 * Counts the size of a directory recursively (sum of the length of all files).
	 *
	 * @param directory directory to inspect, must not be null
	 * @return size of directory in bytes, 0 if directory is security restricted
	 * @throws NullPointerException if the directory is null
	 */
	public static long sizeOfDirectory(File directory) {
		if (!directory.exists()) {
			String message = directory + " does not exist";
			throw new IllegalArgumentException(message);
		}

		if (!directory.isDirectory()) {
			String message = directory + " is not a directory";
			throw new IllegalArgumentException(message);
		}

		long size = 0;

		File[] files = directory.listFiles();
		IOFileFilter prefixFilter = FileFilterUtils.notFileFilter(FileFilterUtils.prefixFileFilter("."));
		if (files == null) {  // security restricted
			return 0L;
		}
		for (int i = 0; i < files.length; i++) {
			File file= files[i];
			// Directories whose names start with a dot are not walked. Their own `length()` is
			// added instead, as for a file. The `getQuota` and `delete` methods call
			// `FileUtils.sizeOfDirectory`, not this method.
			if (file.isDirectory() && prefixFilter.accept(files[i])) {
				size += sizeOfDirectory(file);
			} else {
				size += file.length();
			}
		}
		return size;
	}

	/**
	 * @param target target resource.
	 * @param dest destination
	 * @return HTTP status code.
	 */
	public int deleteWithBackup(String target, String dest){

		File targetFile = new File(target);
		File destFile = new File(dest);

		// A missing target is first created as a directory, so there is something to rename.
		if(!targetFile.exists()){
			targetFile.mkdirs();
		}

		try{
			new File(destFile.getParent()).mkdirs();
		}catch(Exception e){}

		long fileSize =(targetFile.isDirectory())?(FileUtils.sizeOfDirectory(targetFile)):(targetFile.length());

		// The rename result is ignored, so the method always returns 200. The metadata entry is
		// removed in any case.
		targetFile.renameTo(destFile);

		if(useMetadata){
			MetadataManager.remove(targetFile.getParentFile().getAbsolutePath()+File.separator+".metadata", targetFile.getName());
		}

		return HttpServletResponse.SC_OK;
	}

	/**
	 * @param target target resource.
	 * @param dest destination
	 * @return HTTP status code.
	 */
	public int deleteWithSecret(String target, String dest){

		File targetFile = new File(target);
		File destFile = new File(dest);

		if(!targetFile.exists()){
			targetFile.mkdirs();
		}

		try{
			new File(destFile.getParent()).mkdirs();
		}catch(Exception e){}


		// Like `deleteWithBackup` but leaves `.metadata` untouched; the rename result is likewise
		// ignored.
		targetFile.renameTo(destFile);

		return HttpServletResponse.SC_OK;
	}
}
