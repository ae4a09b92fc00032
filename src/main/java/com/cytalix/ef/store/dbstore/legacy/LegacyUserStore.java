/*
 * Reads users from the legacy user tables through the shared SqlMapClient and turns the rows into
 * User objects ready for creation or update. Most list getters pass their rows through makeUsers,
 * which stamps sync fields, a fresh random password and a default status on each user. The two
 * single-user lookups return the mapped object untouched. Query errors are logged and yield null
 * rather than an exception. The level, corpid and search values that the list queries need are
 * passed in a HashMap keyed by name.
 */
package com.cytalix.ef.store.dbstore.legacy;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.SecurityUtil;

import java.util.HashMap;
import java.util.List;

public class LegacyUserStore {
    
    private static SqlMapClient sqlMap = SqlMapConfig
            .getSqlMap(Conf.getEFSqlMapConfig());
    
     /* User타입의 사용자 레거시 테이블에서 사용자 정보를 가져옴
     * User의 각 필드에 맞게 레거시 테이블에서 데이터 매칭을 시켜 객체생성
     * 생성할 사용자를 불러올때필요함*/
    public static User[] getLegacyUserInfo(){
        
        User[] users=null;
        List list=null;
        
        try{
            list=sqlMap.queryForList("Legacy.getLegacyUserList");
            users=makeUsers(list);
        }catch(Exception e){
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }
    
    /**
     * Returns the mapped row as is, without makeUsers, so its password is whatever the statement
     * selected; null when the row is absent or the query fails.
     */
    public static User getLegacyUserInfo(String userid){
        User user = null;
        try {
            user = (User) sqlMap.queryForObject("Legacy.getLegacyUserInfo", userid); 
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return user;
    }
    /**
     * Same as getLegacyUserInfo(String) but through the Legacy.getLegacyUserInfo2 statement.
     */
    public static User getLegacyUserInfo2(String userid){
        User user = null;
        try {
            user = (User) sqlMap.queryForObject("Legacy.getLegacyUserInfo2", userid);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return user;
    }
    
    /**
     * Changes the mapped objects in place: ancid copies userid, insaSync becomes "T", passwd is
     * replaced by a new value from SecurityUtil.getRandomPasswd, and a null status becomes "A".
     * Calling it twice on the same list gives each user a second, different password. Each element
     * must be a User; a null list throws, which every caller catches.
     */
    public static User[] makeUsers(List list){
        User[] users = new User[list.size()];
        User user=null;
        for(int i=0;i<list.size();i++){
            user=(User)list.get(i);
            user.setAncid(user.getUserid());
            user.setInsaSync("T");
            user.setPasswd(SecurityUtil.getRandomPasswd());
            if(user.getStatus() == null)user.setStatus("A");
            users[i]=user;
        }
        return users;
    }
    
    public static User[] getAddLegacyUserInfo(){
        User[] users=null;
        List list=null;
        
        try{
            list=sqlMap.queryForList("Legacy.getAddLegacyUserList");
            users=makeUsers(list);
        }catch(Exception e){
            Logger.error(e, e.fillInStackTrace());
        }
        
        return users;
    }
    
    public static User[] getUpLegacyUserInfo(String corpid){
        User[] users=null;
        List list=null;
        
        try{
            HashMap map=new HashMap();
            // User-list queries pass level 1 and guest queries pass level 2, each together with
            // the company id.
            map.put("level", new Integer(1)); 
            map.put("corpid", corpid);
            list=sqlMap.queryForList("Legacy.getUpLegacyUserList",map);
            users=makeUsers(list);
        }catch(Exception e){
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }
    
    
    public static User[] getDelUserListByCorpid(String corpid, String search){
    	User[] users=null;
		List list=null;
		
		try{
		    HashMap map = new HashMap();
		    // The PRIVATE parameter is the bitwise OR of three Resource flags, so the statement
		    // receives one combined mask.
		    map.put("PRIVATE", new Integer(Resource.PRIVATE | Resource.FOLDER | Resource.SYSTEM));
		    map.put("level", new Integer(1));
		    map.put("corpid", corpid);
		    // The search text is passed unchanged as the name parameter, null included.
		    map.put("name", search);
		    list=sqlMap.queryForList("Legacy.getDelUserListByCorpid",map);
		    users=makeUsers(list);
		}catch(Exception e){
		    Logger.error(e, e.fillInStackTrace());
		}
		return users;
    }
    
    /**
     * Has the same shape as getUpLegacyGuestInfo but runs the delete-list statement; both use
     * level 2.
     */
    public static User[] getDelLegacyGuestInfo(String corpid){
        User[] users=null;
        List list=null;
        
        try{
            HashMap map=new HashMap();
            map.put("level", new Integer(2));
            map.put("corpid", corpid);
            list=sqlMap.queryForList("Legacy.getDelLegacyGuestInfo",map);
            users=makeUsers(list);
        }catch(Exception e){
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }
    
    public static User[] getUpLegacyGuestInfo(String corpid){
        User[] users=null;
        List list=null;
        
        try{
            HashMap map=new HashMap();
            map.put("level", new Integer(2)); 
            map.put("corpid", corpid);
            list=sqlMap.queryForList("Legacy.getUpLegacyGuestInfo",map);
            users=makeUsers(list);
        }catch(Exception e){
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }
}
