package com.cytalix.ef.legacy.user;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.LDAPUtils;
import com.cytalix.ef.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 	Legacy 서버에접속하여 데이터를 가져오기위한 클래스
 * 	<p>Legacy DB 또는 LDAP 을 사용하여 사용자 정보를 가져온다.</p>
 */
public class LegacyUserHandler{
	private static SqlMapClient sqlMap;

	static {
		sqlMap = SqlMapConfig.getLegacySqlMap(Conf.getLegacySqlMapConfig());
	}

	public LegacyUserHandler() {
	}
			
	/**
	 * 	Legacy 시스템에서 Email 계정을 모두 가져온다.  
	 * 	@return		사용자정보 배열   
	 */
	public User[] getLegacyUser() {
		User[] legacy = null;
		List list = null;
		try {
			list = sqlMap.queryForList("EFLegacy.getLegacyUser");
            legacy = makeUsers(list);
		} catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
		
		return legacy;		
	}
	
	/**
	 * 	Ldap Server 에 등록 되여있는 사용자 정보를 User 배열형태로 가져온다.  
	 * 	@return	User[]		사용자정보 배열   
	 */
	public User[] getLegacyUserFromLDAP(){
		User[] legacyUser = null;

		List<HashMap<String, Object>> ldapList = SysConfManager.getLdapList();
		SysConfManager.getSystem();
		LDAPUtils ldap = new LDAPUtils();
		
		if(ldapList != null && ldapList.size() > 0){
			List<User> userList = new ArrayList<User>();
			for (HashMap<String, Object> ldapInfo : ldapList) {			
    			ldap.connection(ldapInfo.get("ip").toString(), ldapInfo.get("domain").toString(), ldapInfo.get("username").toString(), ldapInfo.get("password").toString(), ldapInfo.get("range").toString());
    	    	String[] returnAttr = new String[]{
    					"sAMAccountName",		//계정 아이디 정보 LOGIN
    					"name",					//사용자 이름 정보	USER_NAME
    					"distinguishedName",	//ou 정보를 포함 하고 있는 distinguishedName  USER_ORG
    					"mail"};
    	    	List<HashMap<String, String>> resultList = ldap.searchInfo(ldapInfo.get("range").toString(), LDAPUtils.USER_FILTER, returnAttr);
    	    	ldap.closeConnection();
    	    	
    	    	if( resultList != null && resultList.size() > 0){
    	    		for (HashMap<String, String> map : resultList) {
    	    			User userInfo = new User();
    	    			userInfo.setCorpid(SysConfManager.getSystem().getString("DEFAULT_DOMAIN"));
    	    			userInfo.setAncid("system");
    	    			userInfo.setDutyid("1");
    	    			userInfo.setDutyname("미정");
    	    			userInfo.setLevel(User.USER);
    	    			userInfo.setCellular("");
    	    			userInfo.setPhone("");
    	    			userInfo.setStatus("A");
    	    			userInfo.setUserid(map.get("sAMAccountName"));
    	    			userInfo.setPasswd(map.get("sAMAccountName"));
    	    			userInfo.setNickname(map.get("name"));
    	    			userInfo.setName(map.get("name"));
    	    			userInfo.setEmail(map.get("mail"));
    	    			userInfo.setOrgid("");
    	    			userInfo.setOrgname("");
    	    			userList.add(userInfo);
					}	
    	    	}
			}
			legacyUser = userList.toArray(new User[userList.size()]);
		}
		
		return legacyUser;
	}
	
	/**
	 * Legacy서버에서 사용자 정보가 바껴있는지를 파악할때 사용자 정보를 List 형태에서 배열형태로 변환하는 매소드 
	 * @param list 리스트형태의 사용자 정보 
	 * @return User[] 사용자  배열 
	 */
	public static User[] makeUsers(List list) {
		User[] users = new User[list.size()];//User배열
		User user = null;
		
		SysConf sysConf = SysConfManager.getSystem();
	    String corpid = sysConf.getString("DEFAULT_DOMAIN");
		
		for (int i = 0; i < list.size(); i++) {
            user = (User) list.get(i);

            user.setAncid("system");
            user.setCorpid(corpid);
            if (user.getStatus() == null) {
                user.setStatus("A");
            }
            users[i] = user;
        }
        return users;
	}
}
