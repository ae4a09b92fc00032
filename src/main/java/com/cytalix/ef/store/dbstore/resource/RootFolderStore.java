/*
 * Finds the top-level folders of a company through the Resource root queries or ShareFolderStore
 * lookups with fixed arguments. The no-argument getRootFolder never returns null and falls back to
 * an empty ShareFolder. The other lookups pass on whatever the query or ShareFolderStore returns.
 * The login variant merges the permissions of the rows for the first folder id it reads.
 */
package com.cytalix.ef.store.dbstore.resource;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.NotAvailableResourceException;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class RootFolderStore {
	
private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	
	public static ShareFolder getRootFolder() {
		ShareFolder root = new ShareFolder();
		try {
			// No row or a failed query leaves the empty ShareFolder created above.
			ShareFolder folder = (ShareFolder) sqlMap.queryForObject("Resource.getRootFolder");
			if (folder != null) {
				root = folder;
			}
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return root;
	}
	
	/**
	 * Returns null when the company has no root row or the query fails.
	 */
	public static ShareFolder getRootFolder(String corpid) {
		ShareFolder rootFolder = null;
		try {
			rootFolder = (ShareFolder) sqlMap.queryForObject("Resource.getRootFolderForCorpid", corpid);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return rootFolder;
	}
	
	// 부서묶음문서함
	public static ShareFolder getRootOrgFolder(String corpid) {
		return ShareFolderStore.getFolder(corpid, 1,0,0,2,1);
	}	
	
	/**
	 * Rows are read in order, each row's type is converted by ShareFolderStore, and permissions
	 * are OR-ed into a running value. At the first row with a new id, the previous row is
	 * returned: for A (perm 1), A (perm 4), B it returns the second A with perm 5. No rows give
	 * null, and a single id gives its last row.
	 */
	public static ShareFolder getRootFolder(LoginSessionListener login) throws NotAvailableResourceException {
		ShareFolder folder = null;
		HashMap map = new HashMap();
		map.put("CORP", new Integer(Resource.CORP));
		map.put("corpid", login.getCorpid());
		map.put("ORG", new Integer(Resource.ORG));
		map.put("orgid", login.getOrgid());
		map.put("PRIVATE", new Integer(Resource.PRIVATE));
		map.put("userid", login.getUserid());
		try {
			List list = sqlMap.queryForList("Resource.getRootFolderForPerm", map);
			String oldid ="";
			int perm = 0;
			for (int i =0; i<list.size(); i++) {
				folder = (ShareFolder)list.get(i);
				folder.setType(ShareFolderStore.changeNewTypetoOldType(folder));
				if(!oldid.equals("") && !oldid.equals(folder.getId())) return (ShareFolder)list.get(i-1);	//임시로 중복제거
				perm = perm | folder.getPermission();
				folder.setPermission(perm);
				oldid = folder.getId();
			}
			
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return folder;
	}
	
	public static ShareFolder getRootPrivateFolder(String corpid) {
		//개인폴더
		return ShareFolderStore.getFolder(corpid, 1,0,0,3,1);
	}
	
	public static ShareFolder getRootCooperateFolder(String corpid){
		//협업폴더
		return ShareFolderStore.getFolder(corpid,1,0,1,0,1);
	}
	
	public static ShareFolder getRootBoardFolder(String corpid){
		//게시판첨부파일
		return ShareFolderStore.getFolder(corpid,".board");
	}
	
	public static ShareFolder getRootSyncFolder(String corpid){
		//동기화폴더
		return ShareFolderStore.getFolder(corpid,".sync");
	}
	
	public static ShareFolder getRootProjectFolder(String corpid){
		//프로젝트
		return ShareFolderStore.getFolder(corpid, 1,0,1,4,1);
	}
	
	public static ShareFolder getPrivateFolder(String corpid,String userid) {
		// The user id gets a leading dot; getSyncFolder uses the same name and differs only by
		// passing Resource.SYNC.
		return ShareFolderStore.getFolder(corpid, "." + userid, Resource.PRIVATE);
	}
	
	public static ShareFolder getSyncFolder(String corpid, String userid) {
		return ShareFolderStore.getFolder(corpid, "." + userid, Resource.SYNC);
	}

	public static ShareFolder getCommonPartnerFolder(String corpid) {
		return ShareFolderStore.getFolder(corpid, ".commonpartner");
	}
	
	//모아보기에서 링크폴더만 추출 링크폴더 종류 : group_type=2 and share_type=1
	public static ShareFolder getRootLinkDirFolder(String corpid){
		return ShareFolderStore.getFolder(corpid, 1,0,1,2,1);
	}
}
