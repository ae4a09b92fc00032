/*
 * Keeps process-wide static caches of system settings, users, organisations, share-folder
 * resources, LDAP settings, device auth tokens and licence data, loaded from the database through
 * one iBATIS SqlMapClient and from the store classes. The first getSystem call runs the private
 * constructor, which fills sys from key/value rows and then loads share folders, creates per-user
 * collect folders and checks the licence; those steps read sys, so it is assigned first. Other
 * caches are built on first use, and later calls patch single entries after the database or stores
 * change. Methods marked synchronized share the class lock, and the getGlobalProps family expects
 * getSystem to have run already, since it uses sys directly.
 */
package com.cytalix.ef.store.dbstore.config;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.resource.PhysicalFolderChecker;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.policy.PolicyStore;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserFactory;
import com.cytalix.ef.util.HttpConnection;
import com.cytalix.ef.util.HttpParameter;
import com.cytalix.ef.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설정값 관리. <br>
 * <li>{@link #getSystem()} : 시스템 설정값
 * 
 * <p>
 * User : {@link #getUserInfo(String)} -> 최초접근시 모든사용자 로딩됨
 */
public class SysConfManager {
	/**
	 * Built once at class load from the configured SQL map file; every query, update and
	 * transaction in this class goes through it.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	/**
	 * 시스템 설정 값
	 */
	private static SysConf sys;

	/**
	 * orgid - path
	 */
	private static HashMap<String, String> orgPathInfo;

	/**
	 * userid 별 정보 (모든사용자)
	 */
	private static HashMap<String, HashMap<String, Object>> userInfo;
	
	/**
	 * LDAP 설정 목록
	 */
	private static List<HashMap<String, Object>> ldap_list;
	
	/**
	 * Machine name to new name, filled by setMachineInfo and handed out live by getMachineInfo.
	 */
	private static HashMap<String, Object> machineInfo;
	
	/**
	 * MAC to auth token; read by both isGrpIOAuth and isIOAuth and written by setGrpIOAuthVal.
	 */
	private static HashMap<String, String> grpIOPushAuthInfo;

	/**
	 * orgid to a map of org fields; loaded whole by setAllOrgInfo, then patched or extended one
	 * orgid at a time.
	 */
	private static HashMap<String, HashMap<String, Object>> orgInfo;
	
	/**
	 * Set only while null, so later store changes to the super admin are not picked up by this
	 * cache.
	 */
	private static User superAdmin;
	
	private static ShareFolder rootLinkdirFolder;
	
	/**
	 * Resource 저장
	 * 	- key : folderid
	 * 	- value : Resource object
	 */
	private static HashMap<String, Resource> shareFolderObj;
	/**
	 * MAC to a map holding that MAC and its userid.
	 */
	private static HashMap<String, HashMap<String, Object>> boxsMacList;
	/**
	 * Created empty by getLicenceInfo before verifyLicence runs, because setLicenceInfo writes
	 * into it without creating it.
	 */
	private static HashMap<String, Object> LicenceInfo;
	
	/**
	 * folderid to true while a physical check is running and false after it finishes; unknown
	 * folders count as not checking.
	 */
	private static HashMap<String, Boolean> checkingFolder;
	private static ExecutorService executorService;
	/**
	 * Creates the pool on first call with five threads; it runs the PhysicalFolderChecker tasks
	 * queued by getShareFolderObj and resetShareFolderObj.
	 */
	public static ExecutorService getExecutor(){
		if(executorService == null ){
			executorService = Executors.newFixedThreadPool(5);		
		}
		return executorService;
	}
	/**
	 * The constructor assigns sys before loading, so a failed load still leaves sys non-null and
	 * later calls do not retry the load.
	 */
	public synchronized static SysConf getSystem() {
		if (sys == null) {
			new SysConfManager();
		}
		return sys;
	}

	/**
	 * DB 의 시스템 설정값을 sys 에 적재하고 공유폴더, 수집폴더, 라이선스 정보를 초기화
	 */
	private SysConfManager() {
		// Assigned before the loads below because getLicenceInfo reads LICENSE2_KEY from sys.
		sys = new SysConf();
		SysConf sysconf = null;
		List<?> list = null;
		try {
			list = sqlMap.queryForList("SysConf.getSystem");
			Iterator<?> iterator = null;

			String tempKey = "";
			String key = "";
			String val = "";

			// Each row is a SysConf map whose GC_KEY and GC_VALUE columns are matched
			// case-insensitively; a row {GC_KEY: "A", GC_VALUE: "1"} puts A=1. key and val live
			// outside the loop, so a row lacking one column reuses the previous row's value.
			for (int i = 0; i < list.size(); i++) {
				sysconf = (SysConf) list.get(i);
				iterator = sysconf.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
					tempKey = (String) entry.getKey();
					if (tempKey.equalsIgnoreCase("GC_KEY")) {
						key = sysconf.getString(tempKey);
					}
					if (tempKey.equalsIgnoreCase("GC_VALUE")) {
						val = sysconf.getString(tempKey);
					}
				}
				sys.put(key, val);
			}

			// Runs share folders, then collect folders, then licence; an exception in any step
			// skips the later ones and is only logged.
			setAllShareFolderObj();
			
			checkUserCollectsFolder();
			
			getLicenceInfo();
			
			
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}

	/**
	 * save or update
	 */
	public synchronized static void setValue(String key, String value) {
		// Update first; if no row matched or the update threw, insert with a single-space
		// description.
		if (!updateValue(key, value)) {
			addValue(key, value, " ");
		}
	}

	/**
	 * Returns true only when the insert did not throw, since conf is set after both the insert and
	 * the cache write. Null or empty values are stored as a single space.
	 */
	public synchronized static boolean addValue(String key, String value, String desc) {
		SysConf conf = null;

		if (value == null || "".equals(value)) {
			value = " ";
		}

		try {
			HashMap<Object, Object> map = new HashMap<Object, Object>();

			map.put("key", key);
			map.put("value", value);
			map.put("desc", desc);

			sqlMap.insert("SysConf.addValue", map);
			sys.put(key, value);
			conf = sys;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		if (conf != null) {
			return true;
		}
		return false;
	}

	/**
	 * update value key 값 필수
	 */
	public synchronized static boolean updateValue(String key, String value) {
		// Returns true when at least one row changed, and only then is the cached value replaced;
		// a missing key leaves both unchanged.
		int rows = 0;

		if (value == null || "".equals(value)) {
			value = " ";
		}

		try {
			HashMap<Object, Object> map = new HashMap<Object, Object>();

			map.put("key", key);
			map.put("value", (value == null) ? "" : value);
			map.put("desc", " ");

			rows = sqlMap.update("SysConf.updateValue", map);

			if (rows > 0) {
				sys.put(key, value);
			}
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		if (rows > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * orgid 로 조직 폴더를 찾아 path 저장
	 * @param orgid
	 * @return 
	 */
	public synchronized static String getOrgPath(String orgid){
		// Path is "/" + domain index + folder path, so index "3" and folder path "/sales" give
		// "/3/sales". A missing folder returns "" and is not cached, so the next call queries
		// again.
		if(orgPathInfo==null){
			orgPathInfo = new HashMap<String, String>();
		}
		
		if(orgid==null || orgid.isEmpty()){
			return ""; 
		}
		if(orgPathInfo.containsKey(orgid)){
			return orgPathInfo.get(orgid);
		}else{
			ShareFolder orgFolder = ShareFolderStore.getOrgFolder(orgid); 
			String orgPath = "";
			if(orgFolder!=null ){
				orgPath = "/"+RepositoryHelper.getDomainIndex(orgFolder.getCorpid())+orgFolder.getPath();
				setOrgPathInfo(orgid, orgPath);
			}else{
				Logger.error("$$$ SysConfManager.getOrgPath  || orgFolder is null...... pid : " +orgid);
			}
			return orgPath;
		}
	}
	
	private synchronized static boolean setOrgPathInfo(String orgid, String orgPath){
		if(orgPathInfo==null){
			orgPathInfo = new HashMap<String, String>();
		}
		try{ 
			orgPathInfo.put(orgid, orgPath);	
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	} 
	
	
	
/**
 * 
 * @param userid
 * @return user info -> corpid, userid, name, orgid, orgname, duty, dutyid, email, nickname, folderid, level
 */
	public synchronized static HashMap<String, Object> getUserInfo(String userid) {
		// The first call loads every user of the default domain. The super admin is rebuilt from
		// getSuperAdmin into a new map on each call; any other unknown userid returns null.
		if(userInfo==null){
			userInfo= setAllUserInfo(); 
		}
		
		if((userid!=null) && (userid.equals(getSuperAdmin().getUserid())) ){
			HashMap<String, Object> userMap = new HashMap<String, Object>();
			userMap.put("corpid", getSuperAdmin().getCorpid());
			userMap.put("userid", getSuperAdmin().getUserid());
			userMap.put("name", getSuperAdmin().getName());					
			userMap.put("orgid", getSuperAdmin().getOrgid());	
			userMap.put("orgname", getSuperAdmin().getOrgname());
			userMap.put("duty", getSuperAdmin().getDutyname());		
			userMap.put("dutyid", getSuperAdmin().getDutyid());
			userMap.put("email", getSuperAdmin().getEmail());
			userMap.put("nickname", getSuperAdmin().getNickname());
			userMap.put("folderid", getSuperAdmin().getDrive().getId());
			userMap.put("level", getSuperAdmin().getLevel());
			
			return userMap;
		}
		return userInfo.get(userid);
	}
	
/**
 * 	modify user info, when edit user info
 * @param userid
 */
	public synchronized static void updUserInfo(String userid) {		
		// With no cache yet, loads all users, this one included; otherwise re-reads just this user
		// and replaces its entry under the userid the store returns.
		if(userInfo==null){
			userInfo= setAllUserInfo();
		}else{
			User user =  UserStore.getUser(userid);			
			
			HashMap<String, Object> userMap = new HashMap<String, Object>();
			userMap.put("corpid", user.getCorpid());
			userMap.put("userid", user.getUserid());
			userMap.put("name", user.getName());					
			userMap.put("orgid", user.getOrgid());	
			userMap.put("orgname", user.getOrgname());
			userMap.put("duty", user.getDutyname());		
			userMap.put("dutyid", user.getDutyid());
			userMap.put("email", user.getEmail());
			userMap.put("nickname", user.getNickname());
			userMap.put("folderid", user.getDrive().getId());
			userMap.put("level", user.getLevel());
			
			userInfo.put(user.getUserid(), userMap);
			
		}
		
	}
	
	/**
	 * Does nothing before the cache exists; the next getUserInfo then loads all users anyway.
	 */
	public synchronized static void removeUserInfo(String userid){
		if(userInfo!=null){
			userInfo.remove(userid);
		}
	}
	
/**
 * 
 * @return userid 별 사용자 정보 (모든사용자)
 */
	private synchronized static HashMap<String, HashMap<String, Object>> setAllUserInfo() {
		// Returns an empty map when the store has no users. The keys written here must match those
		// in getUserInfo and updUserInfo, since callers read all three shapes alike.
		HashMap<String, HashMap<String, Object>> returnMap = new HashMap<String, HashMap<String, Object>>();
		User[] userArray =  UserStore.getUserList(Conf.getDefaultDomain(), "");
		
		if ((userArray != null) && (userArray.length>0)) {
			for(User user : userArray){
				HashMap<String, Object> userMap = new HashMap<String, Object>();
				userMap.put("corpid", user.getCorpid());
				userMap.put("userid", user.getUserid());
				userMap.put("name", user.getName());					
				userMap.put("orgid", user.getOrgid());	
				userMap.put("orgname", user.getOrgname());
				userMap.put("duty", user.getDutyname());		
				userMap.put("dutyid", user.getDutyid());
				userMap.put("email", user.getEmail());
				userMap.put("nickname", user.getNickname());
				userMap.put("folderid", user.getDrive().getId());
				userMap.put("level", user.getLevel());
				
				returnMap.put(user.getUserid(), userMap);	
			}
			
			return returnMap;
		} else {
			return returnMap;
		}
	}
	
	
 /**
 * 
 * @return orgid 별 조직 정보 (모든조직)
 */
	public synchronized static HashMap<String, HashMap<String, Object>> setAllOrgInfo() {
		HashMap<String, HashMap<String, Object>> returnMap = new HashMap<String, HashMap<String, Object>>();
		// A null argument asks OrgStore for all organisations; null leader, agentid and ta_orgid
		// become "" so readers need not null-check them.
		List<Org> orgList = OrgStore.getOrgInfo(null);
		
		if ((orgList != null) && (orgList.size()>0)) {
			for(Org o : orgList){
				HashMap<String, Object> obj = new HashMap<String, Object>();
				obj.put("orgid",  o.getOrgid());
				obj.put("name",  o.getName());
				obj.put("path",  o.getPath());
				obj.put("parent_path",  o.getParent_path());
				obj.put("depth",  o.getDepth());
				obj.put("leader", ((o.getLeader()!=null) ? o.getLeader() : "" ));
				obj.put("agentid", ((o.getAgentid()!=null) ? o.getAgentid() : "" ));
				obj.put("parentid", o.getParentid());
				obj.put("folderid", o.getFolderid());
				obj.put("ta_orgid", ((o.getTa_orgid()!=null) ? o.getTa_orgid() : "" ));
				
				returnMap.put(o.getOrgid(), obj);
			}
			
			return returnMap;
		} else {
			return returnMap;
		}
	}
	
	public synchronized static HashMap<String, HashMap<String, Object>> getAllOrgInfo() {
		if(orgInfo==null){
			orgInfo = setAllOrgInfo();
		}
		return orgInfo;
	}
	
	/**
	 * Finds the org through getOrgInfo, then its parentid, and fetches and caches the parent on a
	 * miss; an unknown orgid returns null. A parent entry built here has no ta_orgid key.
	 */
	public synchronized static HashMap<String, Object> getParentOrgInfo(String orgid) {
		if(orgInfo==null){
			orgInfo = setAllOrgInfo();
		}
		HashMap<String, Object> curOrgInfo = getOrgInfo(orgid);
		if(curOrgInfo==null){
			return null;
		}
		String parentid= curOrgInfo.get("parentid").toString();
		if(!orgInfo.containsKey(parentid)){
			List<Org> orgs = OrgStore.getOrgInfo(parentid);
			if((orgs!=null) && (orgs.size()>0)){
				HashMap<String, Object> obj = new HashMap<String, Object>();
				obj.put("orgid",  parentid);
				obj.put("name",  orgs.get(0).getName());
				obj.put("path",  orgs.get(0).getPath());
				obj.put("parent_path",  orgs.get(0).getParent_path());
				obj.put("depth",  orgs.get(0).getDepth());
				obj.put("leader", ((orgs.get(0).getLeader()!=null) ? orgs.get(0).getLeader() : "" ));
				obj.put("agentid", ((orgs.get(0).getAgentid()!=null) ? orgs.get(0).getAgentid() : "" ));
				obj.put("parentid", orgs.get(0).getParentid());
				obj.put("folderid", orgs.get(0).getFolderid());
						
				orgInfo.put(parentid, obj);
			}
		}
		return orgInfo.get(parentid);
	}
	
	/**
	 * On a cache miss queries the single org and caches the first row; if none is found, returns
	 * null and caches nothing, so the next call queries again.
	 */
	public synchronized static HashMap<String, Object> getOrgInfo(String orgid) {
		if(orgInfo==null){
			orgInfo = setAllOrgInfo();
		}
		if(!orgInfo.containsKey(orgid)){
			List<Org> orgs = OrgStore.getOrgInfo(orgid);
			if((orgs!=null) && (orgs.size()>0)){
				HashMap<String, Object> obj = new HashMap<String, Object>();
				obj.put("orgid",  orgid);
				obj.put("name",  orgs.get(0).getName());
				obj.put("path",  orgs.get(0).getPath());
				obj.put("parent_path",  orgs.get(0).getParent_path());
				obj.put("depth",  orgs.get(0).getDepth());
				obj.put("leader", ((orgs.get(0).getLeader()!=null) ? orgs.get(0).getLeader() : "" ));
				obj.put("agentid", ((orgs.get(0).getAgentid()!=null) ? orgs.get(0).getAgentid() : "" ));
				obj.put("parentid", orgs.get(0).getParentid());
				obj.put("folderid", orgs.get(0).getFolderid());
				obj.put("ta_orgid", ((orgs.get(0).getTa_orgid()!=null) ? orgs.get(0).getTa_orgid() : "" ));
						
				orgInfo.put(orgid, obj);
			}
		}
		return orgInfo.get(orgid);
	}
	
	/**
	 * If the org is no longer found, its old entry stays; removeOrgInfo drops deleted orgs.
	 */
	public synchronized static void updOrgInfo(String orgid){
		if(orgInfo==null){
			orgInfo = setAllOrgInfo();
		}else{
			List<Org> orgs = OrgStore.getOrgInfo(orgid);
			if((orgs!=null) && (orgs.size()>0)){
				HashMap<String, Object> obj = new HashMap<String, Object>();
				obj.put("orgid",  orgid);
				obj.put("name",  orgs.get(0).getName());
				obj.put("path",  orgs.get(0).getPath());
				obj.put("parent_path",  orgs.get(0).getParent_path());
				obj.put("depth",  orgs.get(0).getDepth());
				obj.put("leader", ((orgs.get(0).getLeader()!=null) ? orgs.get(0).getLeader() : "" ));
				obj.put("agentid", ((orgs.get(0).getAgentid()!=null) ? orgs.get(0).getAgentid() : "" ));
				obj.put("parentid", orgs.get(0).getParentid());
				obj.put("folderid", orgs.get(0).getFolderid());
				obj.put("ta_orgid", ((orgs.get(0).getTa_orgid()!=null) ? orgs.get(0).getTa_orgid() : "" ));
				
				orgInfo.put(orgid, obj);
			}
		}
	}
	
	/**
	 * Replaces the whole cache, discarding entries that were added one at a time.
	 */
	public synchronized static void initOrgInfo(){
			orgInfo = setAllOrgInfo();
	}
	
	public synchronized static void removeOrgInfo(String orgid){
		if(orgInfo!=null){
			orgInfo.remove(orgid);
		}
	}
	
/**
 * @return superAdmin info	
 */
	public synchronized static User getSuperAdmin() {
		if(superAdmin == null){
			superAdmin = UserStore.getSuperAdmin();
		}
		return superAdmin;
	}
	
/**
 * If the query throws, the list stays null and the next call queries again.
 */
public synchronized static List<HashMap<String,Object>> getLdapList(){
	if(ldap_list==null){
		try{
		ldap_list = sqlMap.queryForList("SynConf.getLdapInfo");}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	return ldap_list;
}

/**
 * Clears the old list before reloading, so a caller still holding the previous reference sees it
 * empty.
 */
private synchronized static void resetLdapList(){
	try{
		if (ldap_list!=null) ldap_list.clear();
		ldap_list = sqlMap.queryForList("SynConf.getLdapInfo");}
		catch(Exception e){
			e.printStackTrace();
		}
}

	/**
	 * Rows with an idx other than "0" are updated, and rows without idx or with "0" are inserted;
	 * the delArrays ids are then deleted and the cache reloaded. Statements run one by one with no
	 * transaction, so an exception stops the rest and skips the reload.
	 */
	public synchronized static void updLdapList(List<HashMap<String,String>> ldapList,String[] delArrays){
		try{
			if (ldapList!=null && ldapList.size()>0){
				for(HashMap<String,String> ldapParam : ldapList){
					if(ldapParam.containsKey("idx") && !"0".equals(ldapParam.get("idx"))){
						sqlMap.update("SynConf.updLdapInfo",ldapParam);
					} else {
						sqlMap.insert("SynConf.insLdapInfo",ldapParam);
					}
					
				}
			}
			if(delArrays!=null && delArrays.length>0){
				for(String idx : delArrays){
					sqlMap.delete("SynConf.delLdapInfo",idx);
				}
			}
			resetLdapList();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Cache first; on a miss, a null or empty database value becomes "false" and is cached, so an
	 * unknown name yields "false" from then on.
	 */
	public static String getGlobalProps(String name){
		String returnVal = null;
		try{
			if(!sys.containsKey(name)){
			returnVal = (String) sqlMap.queryForObject("getGlobalProps",name);
			if(returnVal==null||returnVal.isEmpty())
				returnVal="false";
			sys.put(name, returnVal);}
			else {
				returnVal = sys.getString(name);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return returnVal;
	}
	
	/**
	 * Returns true only when the update matched a row.
	 */
	public static boolean updGlobalProps(String name,String value){
		boolean isUpd = false;
		try{
			HashMap<String,String> params = new HashMap<String, String>();
			params.put("name", name);
			params.put("value", value);
			sqlMap.startTransaction();
			// The cache changes only when a row matched. It is written after commit, and
			// endTransaction in finally closes the transaction on every path.
			int cnt = sqlMap.update("updGlobalProps",params);
			sqlMap.commitTransaction();
			if(cnt>0) {
				isUpd = true;
				sys.put(name, value);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{sqlMap.endTransaction();}catch(Exception e){}
		}
		return isUpd;
	}
	
	/**
	 * Errors are only printed, so callers cannot tell whether the insert happened; the cache is
	 * untouched on failure.
	 */
	public static void insGlobalProps(String name,String value){
		try{
			HashMap<String,String> params = new HashMap<String, String>();
			sqlMap.startTransaction();
			params.put("name", name);
			params.put("value", value);
			sqlMap.insert("insGlobalProps",params);
			// sys is written after commit.
			sqlMap.commitTransaction();
			sys.put(name, value);
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{sqlMap.endTransaction();}catch(Exception e){}
		}
		
	}

/**
 * Returns the live map, so callers' changes affect the shared cache.
 */
public static HashMap<String, Object> getMachineInfo() {
	if(machineInfo==null){
		machineInfo = new HashMap<String, Object>();
	}
	return machineInfo;
}

public static synchronized void setMachineInfo(String machineName, String newName) {
	if(machineInfo==null){
		machineInfo = new HashMap<String, Object>();
	}
	Logger.info("#####\tput machine info  || "+machineName);
	machineInfo.put(machineName, newName);
}

public static synchronized void removeMachineInfo(String machineName) {
	if(machineInfo!=null){
		Logger.info("#####\tremove machine info  || "+machineName);
		machineInfo.remove(machineName);
	}
}


/**
 * Runs killall -9 grpserver and logs each line of its standard output; the streams are closed and
 * the process awaited even if reading fails. Errors are logged, not thrown.
 */
public static synchronized void killGrpserver(){
	try
	{
		String command = "killall -9 grpserver";
		Process p = Runtime.getRuntime().exec(command);
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		try {
			String line = "";
			String outLine = "";
			while ((line = br.readLine()) != null){
				outLine = line;
				Logger.info(outLine);
			}
		} finally {
			br.close();
			p.getErrorStream().close();
			p.getOutputStream().close();
			p.waitFor();
		}
	}
	catch (Exception e){
		Logger.error(e, e.fillInStackTrace());
	}
}

/**
 * Uses the value of the first whitelist entry as the collect target for every user; an empty or
 * null whitelist creates nothing.
 */
public static synchronized void checkUserCollectsFolder(){
	Logger.info("######\tCheck User Collects Folder Start");
	List<Map<String, Object>> whiteList = PolicyStore.getCollectTargetWhiteList("1");
	if(whiteList!=null && whiteList.size()>0){
		List<User> userAllList = UserStore.getAllUserList();
		for(User user : userAllList){
			UserFactory.createCollectsFolder(user.getUserid(), whiteList.get(0).get("value").toString());
		}
	}else{
		Logger.info("!!!! log target folder");
	}
	Logger.info("######\tCheck User Collects Folder End");
}

/**
 * The first call creates an empty map and returns false; afterwards it returns true only when the
 * stored token for mac equals auth.
 */
public static synchronized boolean isGrpIOAuth(String mac, String auth) {
	if(grpIOPushAuthInfo == null){
		grpIOPushAuthInfo  = new HashMap<String, String>();
		return false;
	}else{
		if(grpIOPushAuthInfo.containsKey(mac)){
			if(auth.equals(grpIOPushAuthInfo.get(mac))){
				return true;
			}
		}
		return false;
	}
}

/**
 * Replaces any earlier token for the same MAC.
 */
public static synchronized void setGrpIOAuthVal(String mac, String auth) {
	if (grpIOPushAuthInfo == null) {
		grpIOPushAuthInfo = new HashMap<String, String>();
	}
	grpIOPushAuthInfo.put(mac, auth);
}

/**
 * Loaded once for the default domain and then served from the cache.
 */
public static synchronized ShareFolder getRootLinkdirFolder() {
	if(rootLinkdirFolder==null){
		rootLinkdirFolder = RootFolderStore.getRootLinkDirFolder(Conf.getDefaultDomain());
	}
	return rootLinkdirFolder;
}

public static synchronized void startCheckingFolder(String folderid) {
	if(checkingFolder==null)
		checkingFolder = new HashMap<String, Boolean>();
	checkingFolder.put(folderid,true);
	
}
/**
 * Expects startCheckingFolder to have created the map first.
 */
public static synchronized void finishCheckingFolder(String folderid) {
	checkingFolder.put(folderid,false);
}

/**
 * false when nothing was ever started or this folderid was never registered.
 */
public static synchronized boolean getCheckingFolder(String folderid) {
	if(checkingFolder==null)
		return false;
	else if(!checkingFolder.containsKey(folderid))
		return false;
	return checkingFolder.get(folderid);
}

/**
 * Keyed by the resource id, so a second resource with the same id replaces the first.
 */
public synchronized static void setShareFolderObj(Resource folder) {
	if (shareFolderObj == null) {
		shareFolderObj = new HashMap<String, Resource>();
	}
	shareFolderObj.put(folder.getId(), folder);
}

/**
 * Before the map exists, rebuilds the folder through ShareFolderFactory and queues a physical
 * check on the pool; once it exists, this is only a cache lookup that returns null on a miss.
 */
public synchronized static Resource getShareFolderObj(String folderid) {
	if (shareFolderObj == null) {
		Resource res = ShareFolderFactory.resetShareFolderObj(folderid);
		if(res!=null){
			ExecutorService executorServce = SysConfManager.getExecutor();
			executorServce.execute(new PhysicalFolderChecker(res));
		}
		return res;
	} else {
		if (shareFolderObj.containsKey(folderid)){
			return shareFolderObj.get(folderid);
		}else
			return null;
	}
}

/**
 * Delegates loading to ShareFolderFactory.
 */
public synchronized static void setAllShareFolderObj() {
	ShareFolderFactory.getAllShareFolderList();
	Logger.info("start setting up all sharefolder");
	Logger.info("finish setting up all sharefolder");
}


/**
 * The physical check runs on the pool thread, so this returns before that check completes.
 */
public synchronized static void resetShareFolderObj(String folderid) {
	Resource res = ShareFolderFactory.resetShareFolderObj(folderid);
	if(res!=null){
		ExecutorService executorServce = SysConfManager.getExecutor();
		executorServce.execute(new PhysicalFolderChecker(res));
	}
}


/**
 * Unlike isGrpIOAuth, does not create the map; an unknown MAC returns false.
 */
public static synchronized boolean isIOAuth(String mac, String auth) {
	if(grpIOPushAuthInfo == null){
		return false;
	}else{
		if(grpIOPushAuthInfo.containsKey(mac)){
			return grpIOPushAuthInfo.get(mac).equals(auth);
		}
		return false;
	}
}

/**
 * Ignored unless both mac and userid are non-empty; a MAC registered again overwrites its entry.
 */
public static synchronized void setBoxsMacList(String mac, String userid, String auth) {
	if(mac!=null && !mac.isEmpty()){
		if(userid!=null && !userid.isEmpty()){
			if (boxsMacList == null) {
				boxsMacList = new HashMap<String, HashMap<String, Object>>();
			}
			HashMap<String, Object> macInfo = new HashMap<String, Object>();
			macInfo.put("userid", userid);
			macInfo.put("mac", mac);
			boxsMacList.put(mac, macInfo);
		}
	}
}


/**
 * Returns the live map, created empty if needed.
 */
public static synchronized HashMap<String, HashMap<String, Object>> getBoxsMacList() {
	if (boxsMacList == null) {
		boxsMacList = new HashMap<String, HashMap<String, Object>>();
	} 
	return boxsMacList;
}

/**
 * Sends a GET with no parameters to the licence endpoint and parses the body as JSON; HTTP or
 * parse errors are thrown to the caller. getLicenceInfo must have created LicenceInfo first, since
 * setLicenceInfo writes into it.
 */
public static JSONObject verifyLicence() throws Exception {
	Logger.info("######\tCheck LicenseInfo Start");
	JSONObject resultObj = null;
	HttpParameter params = new HttpParameter();
	String url = GrpFileController.GRP_SERVER_URL + "/verifyLicenseKey";
	HttpConnection http = new HttpConnection();
	String result = http.sendGet(url, params);
	Logger.debug(result);
	resultObj = new JSONObject(result);
	Logger.info("######\tCheck LicenseInfo End");
	setLicenceInfo(resultObj);
	return resultObj;
}

/**
 * The first call creates the map and verifies the licence; later calls only log the cached fields
 * and return them.
 */
public static synchronized HashMap<String, Object> getLicenceInfo() {
	if (LicenceInfo == null) {
		LicenceInfo = new HashMap<String, Object>();
		String licenceKey = sys.getString("LICENSE2_KEY").trim();
		if(licenceKey!=null||!"".equals(licenceKey)){
			try{
				verifyLicence();
			}catch(Exception e){
				e.printStackTrace();
			}	
		}
	}
	else {
		Logger.info("##################	LicenceInfo");
		Logger.info("#####\tvalidate_product_key   || "+LicenceInfo.get("validate_product_key"));
		Logger.info("#####\tuser_licenses   || "+LicenceInfo.get("user_licenses"));
		Logger.info("#####\texpire_at   || "+LicenceInfo.get("expire_at"));
		Logger.info("#####\tstatus_license   || "+LicenceInfo.get("status_license"));
	}
	return LicenceInfo;
}
	
/**
 * On result true copies four fields; on result false copies them only when validate_product_key is
 * false and status_license is "INVALID", otherwise clears. So {result:false,
 * validate_product_key:false, status_license:"INVALID"} is stored, while status "EXPIRED" clears.
 * A missing key throws JSONException and leaves whatever was already written.
 */
public static synchronized HashMap<String, Object> setLicenceInfo(JSONObject json) {
	try {		
		if(json.getBoolean("result")) {
			LicenceInfo.put("validate_product_key", json.getBoolean("validate_product_key"));
			LicenceInfo.put("user_licenses", json.getInt("user_licenses"));
			LicenceInfo.put("expire_at", json.getInt("expire_at"));
			LicenceInfo.put("status_license", json.getString("status_license"));
		} else {
		    if(!json.getBoolean("validate_product_key")&& "INVALID".equals(json.getString("status_license")))  {
		        LicenceInfo.put("validate_product_key", json.getBoolean("validate_product_key"));
		        LicenceInfo.put("user_licenses", json.getInt("user_licenses"));
		        LicenceInfo.put("expire_at", json.getInt("expire_at"));
		        LicenceInfo.put("status_license", json.getString("status_license"));
		    } else {
		        LicenceInfo.clear();
		    }
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	return LicenceInfo;
}

}
