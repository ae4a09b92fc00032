/*
 * Reads folder records from the database through one shared iBATIS SqlMapClient and hands them
 * back as ShareFolder objects, Resource arrays, maps or plain values. Every getFolder overload
 * runs the same "Resource.getFolder" statement and differs only in which keys it puts in the
 * parameter map, so the mapped SQL picks its filter from the keys present. Stored rows describe a
 * folder's kind with five columns (is_folder, is_trash, share_type, group_type, is_sub_domain),
 * while callers work with a Resource bit mask; changeOldTypetoNewType and changeNewTypetoOldType
 * translate between the two. Most listing methods pass the caller's corp, org and user ids plus
 * fixed constants, and collect rows through ResourceRowHandler. Database errors are logged or
 * printed rather than thrown, so callers get null, an empty string, zero, false or a partly filled
 * array instead.
 */
package com.cytalix.ef.store.dbstore.resource;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.protocol.json.MetadataManager;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;

public class ShareFolderStore{

	/**
	 * Built once when the class loads and shared by every static method; all queries and the one
	 * transaction in this class go through it.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * Looks up one folder by id and replaces its type with the bit mask form from
	 * changeNewTypetoOldType; returns null when no row matches or the query fails.
	 */
	public static ShareFolder getFolder(String folderid){
		HashMap map = new HashMap();
		map.put("folderid",folderid);
		ShareFolder folder = null;
		try{
			folder = (ShareFolder)sqlMap.queryForObject("Resource.getFolder",map);
			//새로운 type 체계의 값을 기존 type으로 변환
			if(folder != null)
				folder.setType(changeNewTypetoOldType(folder));
		}catch(SQLException e){
			e.printStackTrace();
		}
		return folder;
	}
	
	/**
	 * Same lookup keyed by corp id and path instead of folder id, with the same type conversion,
	 * and null on no match or SQL error.
	 */
	public static ShareFolder getFolder(String corpid,String path){
		HashMap map = new HashMap();
		map.put("corpid",corpid);
		map.put("path",path);
		ShareFolder folder = null;
		try{
			folder = (ShareFolder)sqlMap.queryForObject("Resource.getFolder",map);
			//새로운 type 체계의 값을 기존 type으로 변환
			if(folder != null)
			folder.setType(changeNewTypetoOldType(folder));
		}catch(SQLException e){
			e.printStackTrace();
		}
		return folder;
	}
	
	/**
	 * Matches a folder within one corp on the five stored type columns, in the layout
	 * changeOldTypetoNewType produces. It catches every exception, not only SQLException, so any
	 * failure yields null.
	 */
	public static ShareFolder getFolder(String corpid, int is_folder, int is_trash, int share_type, int group_type, int is_sub_domain){
		HashMap map = new HashMap();
		map.put("corpid",corpid);
		map.put("is_folder",is_folder);
		map.put("is_trash",is_trash);
		map.put("share_type",share_type);
		map.put("group_type",group_type);
		map.put("is_sub_domain",is_sub_domain);
		ShareFolder folder = null;
		try{
			folder = (ShareFolder)sqlMap.queryForObject("Resource.getFolder",map);
			//새로운 type 체계의 값을 기존 type으로 변환
			if(folder != null)
				folder.setType(changeNewTypetoOldType(folder));
		}catch(Exception e){
			e.printStackTrace();
		}
		return folder;
	}
	
	/**
	 * Returns all folders of a corp with the given type, in the given order, as the raw list with
	 * no type conversion; null on SQL error. A nottype of 0 is put in the map as null rather than
	 * as 0, and any other value is sent as a type to exclude.
	 */
	public static List<ShareFolder> getFolderWithType(String corpid, int type, int nottype, String order){
		HashMap map = new HashMap();
		map.put("corpid",corpid);
		map.put("type",type);
		
		//not type 설정하기
		if(nottype != 0)
			map.put("nottype",nottype);
		else
			map.put("nottype",null);
		
		map.put("order",order);
		List<ShareFolder> list = null;
		try{
			list = sqlMap.queryForList("Resource.getFolder",map);
		}catch(SQLException e){
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Looks up by corp, folder name and type. Unlike the other single-folder lookups, the type
	 * read back is left as stored, without changeNewTypetoOldType.
	 */
	public static ShareFolder getFolder(String corpid,String foldername,int type){
		HashMap map = new HashMap();
		map.put("corpid",corpid);
		map.put("foldername",foldername);
		map.put("type",new Integer(type));
		ShareFolder folder = null;
		try{
			folder = (ShareFolder)sqlMap.queryForObject("Resource.getFolder",map);
		}catch(SQLException e){
			e.printStackTrace();
		}
		return folder;
	}
	
	/**
	 * Finds the folder bound to an org id, with its type converted to bit mask form; null when
	 * none exists or on SQL error.
	 */
	public static ShareFolder getOrgFolder(String orgid){
		HashMap map = new HashMap();
		map.put("orgid",orgid);
		ShareFolder folder = null;
		try{
			folder = (ShareFolder)sqlMap.queryForObject("Resource.getFolder",map);
			if(folder != null)
				folder.setType(changeNewTypetoOldType(folder));
		}catch(SQLException e){
			e.printStackTrace();
		}
		return folder;
	}
	
	/**
	 * Finds the folder that a link with the given target points to for one user; on SQL error the
	 * exception is both printed and logged, and null is returned.
	 */
	public static ShareFolder getFolderByLink(String target,String userid){
		HashMap map = new HashMap();
		map.put("target",target);
		map.put("userid",userid);
		ShareFolder folder = null;
		try{
			folder = (ShareFolder)sqlMap.queryForObject("Resource.getFolder",map);
			if(folder != null)
				folder.setType(changeNewTypetoOldType(folder));
		}catch(SQLException e){
			e.printStackTrace();
			Logger.error(e,e.fillInStackTrace());
		}
		return folder;
	}
	
	/**
	 * Loads the folder by id and, only when its disk size is above 0, asks FileManager for the
	 * space used under its repository path and stores that as diskused; with a disk size of 0 the
	 * diskused value read from the row is kept.
	 */
	public static ShareFolder getFolderWithQuota(String folderid){
		FileManager fm = new FileManager();
		ShareFolder folder = null;
		folder = getFolder(folderid);
		if(folder.getDisksize()>0){
			long size = fm.getQuota(RepositoryHelper.getPath(folder));
			folder.setDiskused(size);
		}
		return folder;
	}
	
	/**
	 * Builds a folder's properties as seen by the login's corp, org and user. folderid and root
	 * are parsed as integers before the try block, so a non-numeric value throws
	 * NumberFormatException to the caller instead of being logged.
	 */
	public static ShareFolder getFolderPropery(String root, String folderid, LoginSessionListener login){
		ShareFolder folder = new ShareFolder();
		StringBuffer path = new StringBuffer();
		HashMap map = new HashMap();
		map.put("CORP",new Integer(Resource.CORP));
		map.put("corpid",login.getCorpid());
		map.put("ORG",new Integer(Resource.ORG));
		map.put("orgid",login.getOrgid());
		map.put("PRIVATE",new Integer(Resource.PRIVATE));
		map.put("userid",login.getUserid());
		map.put("folderid",new Integer(folderid));
		map.put("root",new Integer(root));
		try{
			List list = sqlMap.queryForList("Resource.getFolderProperty",map);
			JSONArray arr = null;
			String realPath = "";
			String oldPid ="";
			int perm = 0;
			
			// 다중 경로일 경우 경로를 이어 붙이고 각 경로의 permission을 합산
			if(list.size()>1){
				// With several rows, rows are walked in order: a pid differing from the previous
				// row's is appended to the path, each row gets the path built so far, and rows
				// with descent 1 or whose pid equals their own id add their permission bits by OR.
				// Example: pids 1, 1, 7 give paths /1, /1, /1/7. The last row becomes the result,
				// carrying the combined permission.
				for(int i = 0;i < list.size();i++){
					folder = (ShareFolder)list.get(i);
					
					if(!oldPid.equals(folder.getPid())){
						path.append("/"+folder.getPid());
					}
					folder.setPath(path.toString());
					if(folder.getDescent() == 1 || folder.getPid().equals(folder.getId())){
						perm|=folder.getPermission();
					}
					
					oldPid = folder.getPid();
				}
				
				folder.setPermission(perm);
			} else{
				// A single row is used as is. An empty result makes get(0) throw; the outer catch
				// logs it, and the blank ShareFolder created at the start is returned.
				folder = (ShareFolder)list.get(0);
			}

			// The real path is resolved only after the row is chosen, because RepositoryHelper
			// works from that row's fields.
			realPath = RepositoryHelper.getPath(folder);
			folder.setRealPath(realPath);
			try{
				// The uid comes from the .metadata JSON file in the parent directory of the real
				// path, looked up under the folder's name. Any failure here is ignored and leaves
				// uid unset, so the rest of the result is still returned.
				arr = MetadataManager.getJsonArray(new File(folder.getRealPath()).getParent()+File.separator+".metadata");
				folder.setUid(MetadataManager.getValue(arr,folder.getName(),"uid"));
			}catch(Exception e){
				//silent 처리
			}

		}
		catch(Exception e){
			e.printStackTrace();
			Logger.error(e,e.fillInStackTrace());
		}
		return folder;
	}
	
	/**
	 * Returns the parent id of a folder, or an empty string when the query yields null or fails.
	 */
	public static String getParent(String folderid){
		String pid = "";
		try{
			pid  = (String)sqlMap.queryForObject("Resource.getParent",folderid);
		}catch(SQLException e){
			Logger.error(e,e.fillInStackTrace());
		}
		return (pid==null)?"":pid;
	}

	/**
	 * Returns the parent folder, loaded through getFolder so its type is converted; null when the
	 * folder has no parent or when anything fails.
	 */
	public static ShareFolder getParentFolder(String folderid){
		String pid = "";
		ShareFolder f = null;
		try{
			pid = (String)sqlMap.queryForObject("Resource.getParent",folderid);
			if(pid == null) return null;
			
			f = getFolder(pid);
		}catch(SQLException e){
			Logger.error(e,e.fillInStackTrace());
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return f;
	}
	
	/**
	 * Returns the stored path of a folder. A linked folder that is not a sub-domain folder gives
	 * null. A missing folder leaves getFolder's result null; the resulting exception is logged and
	 * an empty string comes back.
	 */
	public static String getPath(String folderid){
		String path = "";
		try {
			ShareFolder folder = getFolder(folderid);
			if(folder.isLinkedFolder() && !folder.isSubDomainFolder()) return null;
			path = folder.getPath();
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());			
		}
		
		return path;
	}

	/**
	 * Joins the names the query returns into a path, each prefixed by a slash, as visible to the
	 * login. For a LINK type folder its target id is queried instead of its own id. Names "a" and
	 * "b" give "/a/b"; no rows or a SQL error give "". GRANT, LIST and perm are fixed values
	 * handed to the mapped SQL.
	 */
	public static String getRelativePath(ShareFolder folder, LoginSessionListener login){
		String folderid = folder.getId();
		String corpid = folder.getCorpid();
		if(PermissionChecker.isType(Resource.LINK,folder.getType())) folderid = new Integer(folder.getTarget()).toString();
		StringBuffer path = new StringBuffer();
		LinkedHashMap map = new LinkedHashMap();
		map.put("CORP",new Integer(Resource.CORP));
		map.put("corpid",login.getCorpid());
		map.put("ORG",new Integer(Resource.ORG));
		map.put("orgid",login.getOrgid());
		map.put("PRIVATE",new Integer(Resource.PRIVATE));
		map.put("userid",login.getUserid());
		map.put("GRANT",new Integer(32));
		map.put("LIST",new Integer(1));
		map.put("folderid",folderid);
		map.put("perm",new Integer(1));
		try{
			List list = sqlMap.queryForList("Resource.getRelativePath",map);
			for(int i=0;i<list.size();i++){
				path.append("/"+(String)list.get(i));
			}
		}
		catch(SQLException e){
			Logger.error(e,e.fillInStackTrace());
		}
		return path.toString();
	}
	
	/**
	 * Finds the id of a child of folderid whose display name equals name; the ShareFolder here
	 * serves only as the parameter object, with type set to 0. The first row's id is returned, or
	 * "" when none match or the query fails.
	 */
	public static String getChildFolder(String folderid, String name){
		String childid = "";
		ShareFolder folder = new ShareFolder();
		folder.setId(folderid);
		folder.setType(0);
		folder.setDisplay(name);
		
		try{
			List list = sqlMap.queryForList("Resource.getChildFolder",folder);
			if(list.size()>0) childid = (String)list.get(0);
		}catch(SQLException e){
			Logger.error(e,e.fillInStackTrace());
		}
		return childid;
	}
	
	/**
	 * Lists the folders the use-term query returns as an array; a SQL error gives an empty array
	 * rather than null.
	 */
	public static ShareFolder[] getUseTermFolderList(){
		List list = null;
		try{
			list = sqlMap.queryForList("Resource.getUseTermFolderList");
		}catch(SQLException e){
			Logger.error(e,e.fillInStackTrace());
			list = new ArrayList();
		}
		return makeShareFolderList(list);
	}
	
	/**
	 * Lists direct subfolders. An org folder that is not a share folder is listed through
	 * getOrgSubFolderList with a null login, which runs under the super admin's ids; every other
	 * folder uses the plain subfolder query. A SQL error gives an empty array.
	 */
	public static ShareFolder[] getSubFolderList(String folderid){
		List list = null;
		try {
			ShareFolder folder = getFolder(folderid);
			if(folder.isOrgFolder() && !folder.isShareFolder()){
				list = new ArrayList();
				Resource[] res = getOrgSubFolderList(folderid, null);
				for(Resource r : res){
					list.add((ShareFolder)r);
				}
			}else{
				list = sqlMap.queryForList("Resource.getSubFolderList",folderid);
			}
		}catch(SQLException e){
			Logger.error(e,e.fillInStackTrace());
			list = new ArrayList();
		}
		return makeShareFolderList(list);
	}
	
	/**
	 * Picks the listing query by the login's inherited permission on the folder. When
	 * PermissionChecker.canDo(1, p) holds, subfolders are fetched one level below the folder's own
	 * depth, so a folder at depth 3 asks for depth 4; otherwise the permission-filtered query runs
	 * with perm 1.
	 */
	public static Resource[] getSubFolderList(String folderid, int start, int limit, int depth, LoginSessionListener login){
		int p = PermissionChecker.getInheritPermission(folderid,login);
		if(PermissionChecker.canDo(1,p)){
			int d = getFolder(folderid).getDepth();
			return getInheritSubFolderList(folderid,d + 1,start,limit,depth,login);
		}else
			return getNotInheritSubFolderList(folderid, start, limit, depth, login,1);
	}
	
	/**
	 * Same choice as the paged getSubFolderList, but the non-inherited case goes to the
	 * six-argument getAllLinkFolderList, whose query also receives level 16.
	 */
	public static Resource[] getAllLinkFolderList(String folderid, int start, int limit, int depth, LoginSessionListener login){
		int p = PermissionChecker.getInheritPermission(folderid,login);
		if(PermissionChecker.canDo(1,p)){
			int d = getFolder(folderid).getDepth();
			return getInheritSubFolderList(folderid,d + 1,start,limit,depth,login);
		}else
			return getAllLinkFolderList(folderid, start, limit, depth, login,1);
	}
	
	/**
	 * A depth of 0 uses the permission-filtered listing with perm 1 under the login; any other
	 * depth goes to the admin query for that depth.
	 */
	public static Resource[] getSubFolderListForAdmin(String folderid, int start, int limit, int depth, LoginSessionListener login){
		if(depth == 0)
			return getNotInheritSubFolderList(folderid, start, limit, depth, login,1);
		else
			return getSubFolderListForAdmin(folderid,depth,login);
	}
	
	/**
	 * Lists subfolders of an org folder. A null login swaps in the corp, org and user ids of the
	 * super admin from SysConfManager. Errors are logged, and the rows the handler gathered before
	 * the failure are still returned.
	 */
	public static Resource[] getOrgSubFolderList(String folderid, LoginSessionListener login){
		LinkedHashMap map = new LinkedHashMap();
		
		map.put("CORP",new Integer(Resource.CORP));
		map.put("ORG",new Integer(Resource.ORG));
		map.put("PRIVATE",new Integer(Resource.PRIVATE));
		map.put("GRANT",new Integer(32));
		map.put("LIST",new Integer(1));
		map.put("folderid",folderid);
		
		if(login == null){
			User supserUser = SysConfManager.getSuperAdmin();
			map.put("corpid",supserUser.getCorpid());
			map.put("orgid",supserUser.getOrgid());
			map.put("userid",supserUser.getUserid());
		}else{
			map.put("corpid",login.getCorpid());
			map.put("orgid",login.getOrgid());
			map.put("userid",login.getUserid());
		}

		ResourceRowHandler rowHandler = new ResourceRowHandler();
		try{
			sqlMap.queryWithRowHandler("getOrgSubFolderList",map,rowHandler);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return rowHandler.getReturnList();
	}
	
	/**
	 * reqDepth is the absolute tree depth to return; getSubFolderList and getAllLinkFolderList
	 * pass the folder's own depth plus one. Keys are added to a LinkedHashMap, so they keep
	 * insertion order.
	 */
	public static Resource[] getInheritSubFolderList(String folderid,int reqDepth,int start,int limit,int depth,LoginSessionListener login){
		LinkedHashMap map = new LinkedHashMap();

		map.put("CORP",new Integer(Resource.CORP));
		map.put("corpid",login.getCorpid());
		map.put("ORG",new Integer(Resource.ORG));
		map.put("orgid",login.getOrgid());
		map.put("PRIVATE",new Integer(Resource.PRIVATE));
		map.put("LINKDIR",new Integer(Resource.LINKDIR));
		
		map.put("userid",login.getUserid());
		map.put("GRANT",new Integer(32));
		map.put("LIST",new Integer(1));
		map.put("folderid",folderid);
		map.put("depth",new Integer(reqDepth));

		ResourceRowHandler rowHandler = new ResourceRowHandler();
		try{
			sqlMap.queryWithRowHandler("Resource.getInheritSubFolderList",map,rowHandler);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return rowHandler.getReturnList();
	}
	
	/**
	 * Lists subfolders at the given depth that the login's corp, org and user hold permission perm
	 * on; callers in this class pass 1.
	 */
	public static Resource[] getNotInheritSubFolderList(String folderid,int start,int limit,int depth,LoginSessionListener login,int perm){
		LinkedHashMap map = new LinkedHashMap();
		map.put("CORP",new Integer(Resource.CORP));
		map.put("corpid",login.getCorpid());
		map.put("ORG",new Integer(Resource.ORG));
		map.put("orgid",login.getOrgid());
		map.put("PRIVATE",new Integer(Resource.PRIVATE));
		map.put("userid",login.getUserid());
		map.put("GRANT",new Integer(32));
		map.put("LIST",new Integer(1));
		map.put("folderid",folderid);
		map.put("depth",new Integer(depth));
		map.put("perm",new Integer(perm));
		map.put("LINKDIR",new Integer(Resource.LINKDIR));

		ResourceRowHandler rowHandler = new ResourceRowHandler();
		try{
			sqlMap.queryWithRowHandler("Resource.getSubFolderListForPerm",map,rowHandler);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return rowHandler.getReturnList();
	}
	
	/**
	 * Same keys as getNotInheritSubFolderList, plus a fixed level of 16, sent to the link folder
	 * query.
	 */
	public static Resource[] getAllLinkFolderList(String folderid,int start,int limit,int depth,LoginSessionListener login,int perm){
		LinkedHashMap map = new LinkedHashMap();
		map.put("CORP",new Integer(Resource.CORP));
		map.put("corpid",login.getCorpid());
		map.put("ORG",new Integer(Resource.ORG));
		map.put("orgid",login.getOrgid());
		map.put("PRIVATE",new Integer(Resource.PRIVATE));
		map.put("userid",login.getUserid());
		map.put("GRANT",new Integer(32));
		map.put("LIST",new Integer(1));
		map.put("folderid",folderid);
		map.put("depth",new Integer(depth));
		map.put("perm",new Integer(perm));
		
		map.put("LINKDIR",new Integer(Resource.LINKDIR));
		map.put("level",16);

		ResourceRowHandler rowHandler = new ResourceRowHandler();
		try{
			sqlMap.queryWithRowHandler("Resource.getAllLinkFolderList",map,rowHandler);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return rowHandler.getReturnList();
	}
	
	/**
	 * Admin listing keyed by folder, depth and the login's user id only; no corp or org ids are
	 * sent.
	 */
	public static Resource[] getSubFolderListForAdmin(String folderid,int depth,LoginSessionListener login){
		LinkedHashMap map = new LinkedHashMap();
		map.put("folderid",folderid);
		map.put("depth",new Integer(depth));
		map.put("PRIVATE",new Integer(Resource.PRIVATE));
		
		map.put("LINKDIR",new Integer(Resource.LINKDIR));
		
		map.put("userid",login.getUserid());
		map.put("LIST",new Integer(1));

		ResourceRowHandler rowHandler = new ResourceRowHandler();
		try{
			sqlMap.queryWithRowHandler("Resource.getSubFolderListForAdmin",map,rowHandler);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return rowHandler.getReturnList();
	}
	
	/**
	 * Copies each element into an array of the same length, casting it to ShareFolder; an element
	 * of any other class throws ClassCastException.
	 */
	public static ShareFolder[] makeShareFolderList(List list){
		ShareFolder[] rows = new ShareFolder[list.size()];
		long size = 0L;	
		for(int i = 0; i < list.size(); i++){
			rows[i] = (ShareFolder)list.get(i);
		}
		return rows;
	}
	
	/**
	 * Lists children of folderid, filtered by type when type is 0 or more: the bit mask is split
	 * by changeOldTypetoNewType into the five stored columns. A negative type, such as -1, leaves
	 * all type keys out so children of every type come back. Returns null on SQL error.
	 */
	public static List<ShareFolder> getChildFolderbyType(String folderid, int type){
		HashMap map = new HashMap();
		map.put("folderid",folderid);
		if(type > -1){
			int[] types = changeOldTypetoNewType(type);
			map.put("is_folder", types[0]);
			map.put("is_trash", types[1]);
			map.put("share_type", types[2]);
			map.put("group_type", types[3]);
			map.put("is_sub_domain", types[4]);
		}
		List<ShareFolder> folderList = null;
		try{
			folderList = sqlMap.queryForList("Resource.getChildFolderbyType",map);
		}catch(SQLException e){
			e.printStackTrace();
		}
		return folderList;
	}
	
	// delete backup folder
	public static void deleteBackupFolder(String dest){
		// Runs the delete in its own transaction. If update or commit throws, endTransaction in
		// the finally block ends the transaction without a commit, so the change is rolled back;
		// an error from endTransaction itself is swallowed.
		int rows = 0;
		try{
			sqlMap.startTransaction();
			rows = sqlMap.update("Resource.deleteBackupFolder",dest);
			sqlMap.commitTransaction();
		}catch(SQLException e){
			Logger.error(e,e.fillInStackTrace());
		}finally{
			try{
				sqlMap.endTransaction();
			}catch(SQLException e){
			}
		}
	}
	
	/**
	 * Returns the strings from the backup-overtime query, or null on SQL error.
	 */
	public static List<String> getBackupFolderOvertime(){
		List<String> list = null;
		try{
			list = sqlMap.queryForList("Resource.getBackupFolderOvertime");
		}catch(SQLException e){
			Logger.error(e,e.fillInStackTrace());
		}
		return list;
	}
	
	// E.F 개별 생성폴더  List 가져오기	
	public static List<Map> getShareFoldersByManagerOrgid(int fi_type, int fi_nottype, String orgid, String search, int page, int pageLen){	
		List<Map> list = null;		 
		try {
			HashMap map = new HashMap();
			// Pages are numbered from 1: page 3 with pageLen 20 gives start 40 and num 20,
			// skipping the first 40 rows. fi_type and fi_nottype are sent unchanged, 0 included.
			map.put("start", (page-1) * pageLen);
			map.put("num", pageLen);
			
			map.put("orgid", orgid);
			map.put("fi_type", fi_type);
			map.put("fi_nottype", fi_nottype);
			map.put("search", search);
			
			list = sqlMap.queryForList("Resource.getShareFoldersByManagerOrgid",map); 
		}catch (SQLException e) {
			Logger.error(e,e.fillInStackTrace());
		}
		return list;		 
	}
	
	// E.F 개별 생성폴더  List >> 총 개수
	public static int getShareFoldersCntByManagerOrgid(int fi_type, int fi_nottype, String orgid, String search){	
		int result = 0;		 
		try {
			HashMap map = new HashMap();
			map.put("orgid", orgid); 
			// A type or excluded type of 0 is sent as null rather than 0.
			map.put("fi_type", (fi_type == 0 ? null : fi_type));
			map.put("fi_nottype", (fi_nottype == 0 ? null :fi_nottype));
			map.put("search", search); 
			
			result = (Integer)sqlMap.queryForObject("Resource.getShareFoldersCntByManagerOrgid",map); 
		}catch (SQLException e) {
			Logger.error(e,e.fillInStackTrace());
		}
		return result;		 
	}		
	// E.F 개별 생성폴더  folderid 통해 manager_orgid 읽어오기
	public static String getFoldermanagerOrgid(String folderid){	
		String result = "";		 
		try {
			// Appending "" turns the returned object into text, so an absent value comes back as
			// the string "null"; on SQL error the result stays "".
			result = sqlMap.queryForObject("Resource.getFoldermanagerOrgid",folderid)+"";
		}catch (SQLException e) {
			Logger.error(e,e.fillInStackTrace());
		}
		return result;		 
	}		

	/** 폴더 보안등급 그룹 리스트 반환 */
	@SuppressWarnings("unchecked")
	public static List<HashMap<String, Object>> getSecretFolderList(HashMap<String, Object> params) {
		// Any exception is logged and null is returned.
		List<HashMap<String, Object>> returnList = null;
		try{						
			returnList = sqlMap.queryForList("getSecretFolderList",params);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return returnList;
	}

	/** 해당 보안등급그룹에 유저 리스트 반환 */
	@SuppressWarnings("unchecked")
	public static List<HashMap<String, Object>> getSecretUserList(HashMap<String, Object> params) {
		// Any exception is logged and null is returned.
		List<HashMap<String, Object>> returnList = null;
		try{						
			returnList = sqlMap.queryForList("getSecretUserList",params);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return returnList;
	}

	/** 해당 보안등급그룹에 해당 유저가 이미 존재하는지 체크 */
	public static boolean existSecretUser(HashMap<String, Object> params) {
		boolean isExist = false;
		try{
			// The count is unboxed to int; a null count throws, and the catch turns that into
			// false just as it does a query error.
			int cnt = (Integer)sqlMap.queryForObject("existSecretUser", params);
			if(cnt > 0) {
				isExist = true;
			}
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return isExist;
	}
	
	/** 해당 보안등급그룹에 해당 폴더가 이미 존재하는지 체크 */
	public static boolean existSecretFolder(HashMap<String, Object> params) {
		boolean isExist = false;
		try{
			// Same count check as existSecretUser: above 0 is true, and a zero count or any
			// failure gives false.
			int cnt = (Integer)sqlMap.queryForObject("existSecretFolder", params);
			if(cnt > 0) {
				isExist = true;
			}
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return isExist;
	}
	
	/** 해당 보안등급그룹에 해당 유저가 IberPerm에 이미 존재하는지 체크 */
	public static boolean existSecretFolderPermWithPath(HashMap<String, Object> params) {
		boolean isExist = false;
		try{
			// Same count check against the permission query with path; any failure gives false.
			int cnt = (Integer)sqlMap.queryForObject("existSecretFolderPermWithPath", params);
			if(cnt > 0) {
				isExist = true;
			}
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return isExist;
	}
	
	/** 해당 보안등급그룹에서 지워야하는 유저리스트, 즉 빠져나가야하는 유저리스트 반환 */
	@SuppressWarnings("unchecked")
	public static List<HashMap<String, Object>> getSecretUserListTobeDelete(HashMap<String, Object> params) {
		// Any exception is logged and null is returned.
		List<HashMap<String, Object>> returnList = null;
		try{						
			returnList = sqlMap.queryForList("getSecretUserListTobeDelete",params);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return returnList;
	}

	/** 폴더 상태 */
	public static List<ShareFolder> getFolderStateList(HashMap<String, Object> params) {
		// Returns the raw rows with no type conversion; null on any error.
		List<ShareFolder> folderList = null;
		try{						
			folderList = sqlMap.queryForList("getFolderStateList",params);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return folderList;
	}
	
	/** 폴더 상태 총개수 */
	public static int getFolderStateListCnt(HashMap<String, Object> params) {
		int returnCnt = 0;
		try{						
			// The count is unboxed; a null count or any other failure is logged and 0 is returned.
			returnCnt = (Integer)sqlMap.queryForObject("getFolderStateListCnt",params);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return returnCnt;
	}
	
	/** 상태 정보 */
	public static List<HashMap<String, Object>> getFolderOverSize(int type, int limitPer) {
		// Both arguments go to the query under the keys type and limit_per; the list is null on
		// any error.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("limit_per", limitPer);
		List<HashMap<String, Object>> returnList = null;
		try{						
			returnList = sqlMap.queryForList("getFolderOverSize",params);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return returnList;
	}

	/** folderid 를 이용하여 trash 조회 */
	public static String getTrashFoler(String folderid){
		// For a LINKDIR folder, the trash search uses the text of its link dir path before the
		// first ':' as the folder id, not the folder's own id.
		String trash = null;
		ShareFolder f= getFolder(folderid);
		if((f.getType() & Resource.LINKDIR) == Resource.LINKDIR) 
			folderid = LinkDirStore.getLinkDir(folderid).getPath().split(":")[0];
		
		// Checks children typed TRASH|FOLDER. For a link dir the first such child is taken;
		// otherwise a trash folder counts only when its parent_path equals the original folder's
		// path. Returns null when none qualifies or the child list is null.
		List<ShareFolder> childList = getChildFolderbyType(folderid, (Resource.TRASH|Resource.FOLDER));
		if(childList != null && childList.size()>0){
			Iterator iterator = childList.iterator();
			while(iterator.hasNext()){
				ShareFolder trashFolder = (ShareFolder) iterator.next();
				if((f.getType() & Resource.LINKDIR) == Resource.LINKDIR){
					trash = trashFolder.getId();
					break;
				}else if(f.getPath().equals(trashFolder.getParent_path())) {
					trash = trashFolder.getId();
					break;
				}
			}
		}
		
		return trash;
	}


	/**
	 * Splits a bit mask into five flags. share_type is 2 when PermissionChecker.isType holds for
	 * SHARE|PERMISSION, otherwise 1 for SHARE, else 0. group_type follows the first match in the
	 * order CORP 1, PROJECT 4, ORG 2, PRIVATE 3; only when none of those match is LINKDIR tested.
	 * COLLECT sets is_sub_domain.
	 */
	public static int[] changeOldTypetoNewType(int type){
		int is_folder = 0 ;
		int is_trash = 0;
		int share_type = 0;
		int group_type = 0;
		int is_sub_domain = 0;
		
		//TYPE의 FOLDER 여부
		if(PermissionChecker.isType(Resource.FOLDER, type))
			is_folder = 1;
		
		//TYPE의 TRASH 여부
		if(PermissionChecker.isType(Resource.TRASH, type))
			is_trash= 1;
		
		//TYPE의 share 여부
		if(PermissionChecker.isType(Resource.SHARE|Resource.PERMISSION,type))
			share_type = 2;
		else if(PermissionChecker.isType(Resource.SHARE,type))
			share_type = 1;
		else 
			share_type = 0;
		
		//TYPE의 group type 여부
		if(PermissionChecker.isType(Resource.CORP,type))
			group_type = 1;
		else if(PermissionChecker.isType(Resource.PROJECT,type))
			group_type = 4;		//DB integer 값으로 집어 넣기
		else if(PermissionChecker.isType(Resource.ORG,type))
			group_type = 2;
		else if(PermissionChecker.isType(Resource.PRIVATE,type))
			group_type = 3;
		else if(PermissionChecker.isType(Resource.LINKDIR,type)){ //link dir type change
			// LINKDIR is stored as group 2 with share 1, overriding the share value found earlier;
			// changeNewTypetoOldType reads that pair back as LINKDIR|FOLDER.
			group_type = 2;
			share_type = 1;
		}else 
			group_type = 0;
		
		//TYPE의 SUB-DOMAIN 여부
		if(PermissionChecker.isType(Resource.COLLECT,type))
			is_sub_domain = 1;
		else 
			is_sub_domain = 0;
		
		// The order here is fixed: getChildFolderbyType reads index 0 to 4 as is_folder, is_trash,
		// share_type, group_type, is_sub_domain.
		int[] returnVal = {is_folder, is_trash, share_type, group_type, is_sub_domain};
		
		return returnVal;
	}
	
	
	//새로운 type 체계의 값을 기존에 사용하던 type으로 변경
	public static int changeNewTypetoOldType(ShareFolder folder){
		// Rebuilds the bit mask from stored columns; a null folder gives 0. Group 2 with share 1
		// becomes LINKDIR|FOLDER; groups 2, 3, 4 and 1 become fixed ORG, PRIVATE, ORG|SHARE and
		// CORP masks with SYSTEM and FOLDER; any other group keeps the folder's current type. So a
		// PROJECT type stored as group 4 comes back as ORG|SHARE|SYSTEM|FOLDER, not PROJECT.
		if(folder == null)
			return 0;
		int type = folder.getType();
		
		if(folder.getGroup_type() == 2 && folder.getShare_type() == 1) //link dir
			type = Resource.LINKDIR|Resource.FOLDER;
		else if(folder.getGroup_type() == 2) //org
			type = Resource.ORG|Resource.SYSTEM|Resource.FOLDER;
		else if(folder.getGroup_type() == 3) //private
			type = Resource.PRIVATE|Resource.SYSTEM|Resource.FOLDER;
		else if(folder.getGroup_type() == 4) //project
			type = Resource.ORG|Resource.SHARE|Resource.SYSTEM|Resource.FOLDER;
		else if(folder.getGroup_type() == 1) //corp
			type = Resource.CORP|Resource.SYSTEM|Resource.FOLDER;
		
		//collect 여부 parse, link dir의 collection이면 SYSTEM도 추가 처리.
		if(folder.getIs_sub_domain() == 1){
			// A sub-domain row adds COLLECT to whatever mask was chosen, and a link dir one also
			// gets SYSTEM.
			type |= Resource.COLLECT;
			if(folder.getGroup_type() == 2 && folder.getShare_type() == 1)
				type |= Resource.SYSTEM;
		}
		
		//trash 처리
		if(folder.getIs_trash() == 1)
			type = Resource.TRASH | Resource.SYSTEM | Resource.FOLDER;
		
		// For a trash row, type has been replaced outright by TRASH|SYSTEM|FOLDER, dropping every
		// bit set above, including COLLECT.
		return type;
	}
	// 기간 만료 공개폴더 조회
	public static List<ShareFolder> getExpirationShareFolder(){
		// Returns expired share folders as raw rows, or null on any error.
		List<ShareFolder> returnList = null;
		try{						
			returnList = sqlMap.queryForList("getExpirationShareFolder");
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return returnList;
	}
	
	/**<pre>
	 * [설명]
	 * 특정 folderid 기준 상위에 있는 link 폴더 목록 return 
	 * </pre>
	 */	
	@SuppressWarnings("unchecked")
	public static Resource[] getLinkParentFolderList(String folderid,int reqDepth,int start,int limit,int depth,LoginSessionListener login){
		// Sends the same keys as getInheritSubFolderList, with reqDepth as depth, to the
		// link-parent query; on error the rows gathered so far are returned.
		LinkedHashMap map = new LinkedHashMap();

		map.put("CORP",new Integer(Resource.CORP));
		map.put("corpid",login.getCorpid());
		map.put("ORG",new Integer(Resource.ORG));
		map.put("orgid",login.getOrgid());
		map.put("PRIVATE",new Integer(Resource.PRIVATE));
		map.put("LINKDIR",new Integer(Resource.LINKDIR));
		
		map.put("userid",login.getUserid());
		map.put("GRANT",new Integer(32));
		map.put("LIST",new Integer(1));
		map.put("folderid",folderid);
		map.put("depth",new Integer(reqDepth));

		ResourceRowHandler rowHandler = new ResourceRowHandler();
		try{
			sqlMap.queryWithRowHandler("Resource.getLinkParentFolderList",map,rowHandler);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		
		return rowHandler.getReturnList();
	}
	
	/**<pre>
	 * [설명]
	 * 특정 linkdir의 subfolder list get
	 * </pre>
	 */
	@SuppressWarnings("unchecked")
	public static Resource[] getLinkSubFolderList(String folderid, LoginSessionListener login){
		// The query is rooted at the root link dir folder from SysConfManager, one level below
		// that folder's depth, and narrowed to the children of folderid through parentid.
		LinkedHashMap map = new LinkedHashMap();
		map.put("CORP",new Integer(Resource.CORP));
		map.put("corpid",login.getCorpid());
		map.put("ORG",new Integer(Resource.ORG));
		map.put("orgid",login.getOrgid());
		map.put("PRIVATE",new Integer(Resource.PRIVATE));
		map.put("LINKDIR",new Integer(Resource.LINKDIR));	
		map.put("userid",login.getUserid());
		map.put("GRANT",new Integer(32));			//solution 고정 값
		map.put("LIST",new Integer(1)); 			//solution 고정 값
		map.put("folderid",SysConfManager.getRootLinkdirFolder().getId());			//solution 고정 값
		map.put("depth",SysConfManager.getRootLinkdirFolder().getDepth()+1);
		map.put("parentid", folderid);
		
		ResourceRowHandler rowHandler = new ResourceRowHandler();
		try{
			sqlMap.queryWithRowHandler("Resource.getLinkSubFolderList",map,rowHandler);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return rowHandler.getReturnList();
	}
	
	@SuppressWarnings("unchecked")
	public static Resource[] getGeneralFolderList(String folderid) {
		// A null or empty folderid leaves folder_id out of the map, so the query runs without that
		// key.
		LinkedHashMap map = new LinkedHashMap();
		ResourceRowHandler rowHandler = new ResourceRowHandler();
		if (folderid != null && !folderid.isEmpty())
			map.put("folder_id", folderid);
		try {
			sqlMap.queryWithRowHandler("getGeneralFolderList", map, rowHandler);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return rowHandler.getReturnList();
	}
	
	@SuppressWarnings("unchecked")
	public static Resource[] getAuthFolderList(String userid, int folderType) {
		LinkedHashMap map = new LinkedHashMap();
		ResourceRowHandler rowHandler = new ResourceRowHandler();

		// The super admin's ids come straight from SysConfManager; any other user's ids are read
		// from the user info map returned for that id.
		if (SysConfManager.getSuperAdmin().getUserid().contentEquals(userid)) {
			map.put("user_id", SysConfManager.getSuperAdmin().getUserid());
			map.put("org_id", SysConfManager.getSuperAdmin().getOrgid());
			map.put("corp_id", SysConfManager.getSuperAdmin().getCorpid());
		} else {
			HashMap<String, Object> userInfo = SysConfManager
					.getUserInfo(userid);
			map.put("user_id", userInfo.get("userid"));
			map.put("org_id", userInfo.get("orgid"));
			map.put("corp_id", userInfo.get("corpid"));
		}

		// folderType 1 to 4 becomes private, org, project or linkdir; any other value leaves
		// folder_type out of the map.
		switch (folderType) {
		case 1:
			map.put("folder_type", "private");
			break;
		case 2:
			map.put("folder_type", "org");
			break;
		case 3:
			map.put("folder_type", "project");
			break;
		case 4:
			map.put("folder_type", "linkdir");
			break;
		}

		try {
			sqlMap.queryWithRowHandler("getAuthFolderList", map, rowHandler);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		// Logged after the query whether or not it succeeded.
		Logger.info("get auth folder list [" + folderType + "]");
		return rowHandler.getReturnList();
	}

	@SuppressWarnings("unchecked")
	public static Resource[] getAllOrgFolderList(LoginSessionListener login){
		// Lists org folders for the login's user, org and corp ids; a SQL error leaves the
		// handler's partial result.
		ResourceRowHandler rowHandler = new ResourceRowHandler();
		try{
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("userid", login.getUserid());
			map.put("orgid", login.getOrgid());
			map.put("corpid", login.getCorpid());
			
			sqlMap.queryWithRowHandler("Resource.getAllOrgFolderList",map, rowHandler);
		}catch(SQLException e){
			Logger.error(e,e.fillInStackTrace());
		}
		return rowHandler.getReturnList();
	}
	
	@SuppressWarnings("unchecked")
	public static Resource[] getAllFolderList(LoginSessionListener login){
		// Same query as the User overload, with the ids taken from the login session.
		ResourceRowHandler rowHandler = new ResourceRowHandler();
		try{
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("userid", login.getUserid());
			map.put("orgid", login.getOrgid());
			map.put("corpid", login.getCorpid());
			
			sqlMap.queryWithRowHandler("Resource.getAllFolderList",map, rowHandler);
		}catch(SQLException e){
			Logger.error(e,e.fillInStackTrace());
		}
		return rowHandler.getReturnList();
	}
	
	@SuppressWarnings("unchecked")
	public static Resource[] getAllFolderList(User user){
		// Same query as the session overload, with the ids taken from the User object.
		ResourceRowHandler rowHandler = new ResourceRowHandler();
		try{
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("userid", user.getUserid());
			map.put("orgid", user.getOrgid());
			map.put("corpid", user.getCorpid());
			
			sqlMap.queryWithRowHandler("Resource.getAllFolderList",map, rowHandler);
		}catch(SQLException e){
			Logger.error(e,e.fillInStackTrace());
		}
		return rowHandler.getReturnList();
	}
}
