package com.cytalix.ef.store.dbstore.perm;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;
import java.util.List;

/**
 * Static lookups over one shared SqlMapClient. Query failures are logged and never rethrown;
 * callers get null, false, 0 or -1 instead.
 */
public class PermissionStore {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	/**
	 * 해당 Rsc에 해당하는 Permission개체 전체를 가져온다.
	 * @param targetid 검색할 RSC의 id
	 * @return success Permission 개체 Array 리턴, 해당 Rsc에 해당하는 Permission개체 전체를 가져온다.,fail null 리턴
	 */ 
	public static Permission[] getAllPermissions(String targetid) {
		Permission[] perms = null;
		Permission perm = null;
		HashMap map = new HashMap();
		map.put("CORP", new Integer(Resource.CORP));
		map.put("ORG", new Integer(Resource.ORG));
		map.put("PRIVATE", new Integer(Resource.PRIVATE));
		map.put("folderid", targetid);
		try {
			List list = sqlMap.queryForList("Permission.getAllPermissions", map);
			// An empty result gives a zero-length array. If the query throws, null is returned, so
			// callers can tell failure from having no permissions.
			perms = new Permission[list.size()];

			for(int i = 0; i < list.size(); i++) {
				perm = (Permission)list.get(i);
				// Only ORG-type targets have their target name replaced by the org path; other
				// rows keep what the query returned.
				if(PermissionChecker.isType(Resource.ORG, perm.getTarget())) {
					perm.setTargetname(OrgStore.getOrgPath(perm.getOrgid()));
				}

				perms[i] = perm;
			}
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return perms;
	}
	/**
	 * 해당 Rsc에 해당하는 Permission개체 중 삭제 가능한(removable) 것만 가져온다.
	 * @param targetid 검색할 RSC의 id
	 * @return success Permission 개체 Array 리턴, fail null 리턴
	 */ 
	public static Permission[] getPermissions(String targetid) {
		Permission[] perms = null;
		Permission perm = null;
		HashMap map = new HashMap();
		map.put("CORP", new Integer(Resource.CORP));
		map.put("ORG", new Integer(Resource.ORG));
		map.put("PRIVATE", new Integer(Resource.PRIVATE));
		map.put("folderid", targetid);
		// This uses the same statement as getAllPermissions; the extra "removable" key is the only
		// difference and narrows the result to removable entries.
		map.put("removable", "1");
		try {
			List list = sqlMap.queryForList("Permission.getAllPermissions", map);
			perms = new Permission[list.size()];

			for(int i = 0; i < list.size(); i++) {
				perm = (Permission)list.get(i);
				if(PermissionChecker.isType(Resource.ORG, perm.getTarget())) {
					perm.setTargetname(OrgStore.getOrgPath(perm.getOrgid()));
				}

				perms[i] = perm;
			}
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return perms;
	}
	/**
	 * 들어온 파라미터에 일치하는 대상의 권한을 리턴
	 * @return success Permission 권한 리턴, fail null 리턴
	 */ 
	public synchronized static Permission getPermission(String folderid, int perm, String targetid, int target) {
		Permission permission = null;

		HashMap map = new HashMap();
		map.put("perm", new Integer(perm));
		map.put("target", target);
		map.put("folderid", folderid);
		map.put("targetid", targetid);

		try {
			List list = sqlMap.queryForList("Permission.checkPermission", map);

			// If several rows match, only the first is used; null means no match or a failed
			// query.
			if(list.size() > 0)
				permission = (Permission)list.get(0);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return permission;
	}

	/**
	 * 탐색기폴더의 목록 보기 여부 판단
	 * @return 사용자가 해당 폴더에 perm 권한을 가지면 true
	 */
	public synchronized static boolean getPermission(String folderid, int perm, String userid) {
		boolean isAuth = false;

		HashMap map = new HashMap();
		map.put("perm", new Integer(perm));
		map.put("PRIVATE", new Integer(Resource.PRIVATE));
		map.put("ORG", new Integer(Resource.ORG));
		map.put("CORP", new Integer(Resource.CORP));
		map.put("folderid", folderid);
		map.put("userid", userid);

		try {
			List list = sqlMap.queryForList("Permission.checkUserPermission", map);

			for(int i = 0; i < list.size(); i++) {
				// One row whose perm passes the check is enough to grant access, so the loop stops
				// at the first match.
				if(PermissionChecker.isType(perm, ((Permission)list.get(i)).getPerm())) {
					isAuth = true;
					break;
				}
			}
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return isAuth;
	}

	/**
	 * 해당 사용자의 권한부여 개수를 리턴 
	 * @param userid 사용자 아이디
	 * @return success 부여개수, fail 0
	 */ 
	public static int getPermCount(String userid) {
		int cnt = 0;
		try {
			// A failed count also returns 0, which looks the same as a user with no grants.
			cnt = ((Integer)sqlMap.queryForObject("Permission.countPermission", userid)).intValue();	
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return cnt;
	}

	/**
	 * 권한 삭제 대상 목록 조회 (removable 값이 없으면 1로 설정)
	 *  
	 * @param map
	 * @return 삭제 대상 목록, 실패 시 null
	 */
	public static List<Permission> getPermDeleteList(HashMap map) {
		try {
			// This changes the caller's map: "removable" is added when absent, and an existing
			// value is kept as given.
			if(!map.containsKey("removable"))
				map.put("removable", 1);

			List<Permission> list = (List<Permission>)sqlMap.queryForList("Permission.deleteList", map);
			return list;
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return null;
	}	

	/**
	 * 중복된 권한이 있는지 확인
	 * @param perm
	 * @return 조회 결과, 실패 시 null
	 */
	public synchronized static HashMap<String, Object> existPermCnt(Permission perm) {
		HashMap<String, Object> resultMap = null;
		try {
			resultMap = (HashMap<String, Object>)sqlMap.queryForObject("Permission.existPermCnt", perm);
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return resultMap;
	}	

	/**
	 * 이미 부여된 중요문서함 권한이 있는지 체크한다.
	 * @param params
	 * @return 조회된 개수, 실패 시 -1
	 */
	public synchronized static int existScretFolderPrivilege(HashMap<String, String> params) {
		// -1 marks a failed query, so it stays distinct from a real count of 0.
		int existCnt = -1;
		try {
			existCnt = ((Integer)sqlMap.queryForObject("existScretFolderPrivilege", params)).intValue();	
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return existCnt;
	}

	/**
	 *  사용자가 보유하고 있는 권한대상 목록조회
	 *  
	 * @param targetid 조회요청자 아이디
	 * @return 사용자가 보유한 권한대상 목록
	 */
	public static List<Permission> getUserPermission(String targetid) {
		List<Permission> list = null;
		HashMap<String, String> params = new HashMap<String, String>();
		// A null or empty targetid is passed to the query as an empty string, so the statement
		// never receives null for this key.
		if (targetid==null || targetid.isEmpty()==true) {
			params.put("targetid", "");
		} else {
			params.put("targetid", targetid);
		}
		try {
			list = (List<Permission>)sqlMap.queryForList("Permission.getUserPermission", params);	
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			list = null;
		}
		return list;
	}
	
	/**
	 * 탐색기 해당 사용자가 사용할 수 있는 폴더 리스트 구한다.
	 * @param userid
	 * @param orgid
	 * @return 폴더 리스트, 실패 시 null
	 */
	public static List<HashMap<String, Object>> getUserPermFolderList(String userid, String orgid) {
		List<HashMap<String, Object>> returnList = null;
		HashMap<String, String> params = new HashMap<String, String>(); 
		
		params.put("userid" , userid);
		params.put("orgid"  , orgid);
		
		try {
			returnList = (List<HashMap<String, Object>>) sqlMap.queryForList("getUserPermFolderList", params);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		
		return returnList;
	}
}
