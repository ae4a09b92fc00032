/*
 * Answers user checks for login and account handling by querying the shared iBATIS map: whether a
 * user row matches an ID, email, active status, expiry or rotation, plus login authentication and
 * a temporary-password check. Most lookups pass the OR of three Resource flags as PRIVATE, and
 * most failures are only logged, so a failed query reads as false, null or an empty string. check
 * verifies the salted SHA-256 hash, refreshes the stored passwd_ex on success, and otherwise may
 * try configured LDAP servers.
 */
package com.cytalix.ef.store.dbstore.user;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.DBConnectionUtils;
import com.cytalix.ef.util.LDAPUtils;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.SHA256Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserChecker {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	
	/**
	 * 전체에서 사용자 ID 중복 검사
	 * @param userid
	 * @return boolean
	 */
	public static boolean isIDAvailable(String corpid, String userid){
		User user = null;
		try{
			HashMap map = new HashMap();
			map.put("PRIVATE", new Integer(Resource.PRIVATE|Resource.FOLDER|Resource.SYSTEM));
			map.put("corpid", corpid);
			map.put("userid", userid);
			// Returns true when a user row matches corpid and userid.
			user = (User)sqlMap.queryForObject("User.getUser", map);
		}catch(SQLException sqle){
			Logger.error(sqle, sqle.fillInStackTrace());
		}
		if(user != null) return true;
		return false;
	}	
	
	/**
	 * 이메일 중복 검사
	 * @param String corpid, String email
	 * @return boolean
	 */
	public static boolean isEmailAvailable(String corpid, String email){
		User user = null;
		try{
			HashMap map = new HashMap();
			map.put("PRIVATE", new Integer(Resource.PRIVATE|Resource.FOLDER|Resource.SYSTEM));
			map.put("corpid", corpid);
			map.put("email", email);
			// Same lookup keyed by email instead of userid; true when a matching user exists.
			user = (User)sqlMap.queryForObject("User.getUser", map);
		}catch(SQLException sqle){
			Logger.error(sqle, sqle.fillInStackTrace());
		}
		if(user != null) return true;
		return false;
	}
	
	/**
	 * 로그인 인증
	 * @param userid, passwd
	 * @return boolean 
	 */
	public static boolean check(String userid, String passwd) {
		boolean authenticated = false;
		User user = null;
		try{
			// Empty userid or passwd returns false with no query; a NullPointerException from a
			// null argument is not caught here.
			if(userid.equals("") || passwd.equals("")) return false;
			user = (User)sqlMap.queryForObject("User.getPasswd", userid);
		
		try {
			if(user != null) {
	            // A null user skips the hash check and leaves authenticated false.
	            authenticated = SHA256Util.authenticate(passwd, user.getPasswd(), user.getSalt());
	        }
			
			if(authenticated) {
				// After a local match, passwd_ex is rewritten whenever the stored value is missing
				// or differs; a failure there is printed and the login still succeeds.
				String passwd_ex = SHA256Util.createGrpIOPasswd(passwd);
				if(user.getPasswd_ex() == null || user.getPasswd_ex().isEmpty() || !passwd_ex.equals(user.getPasswd_ex())) {
					HashMap<String, String> hmUser = new HashMap<>();
					hmUser.put("userid", userid);
					hmUser.put("passwd_ex", passwd_ex);
					try {
						if(!passwd_ex.equals(user.getPasswd_ex())) {
							UserCreator.modifyPasswdEx(hmUser);
							Logger.info(String.format("[%s] updated passwd_ex.", userid));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// Only if the local check failed and legacy LDAP is on, each configured server is
			// tried in list order, closing each connection and stopping at the first success.
			if(!authenticated && (Conf.getUseLdaplegacy())) {
				List<HashMap<String, Object>> ldapList = SysConfManager.getLdapList();
				LDAPUtils ldap = new LDAPUtils();

				for (HashMap<String, Object> ldapInfo : ldapList) {
					authenticated = ldap.connection(ldapInfo.get("ip").toString(), ldapInfo.get("domain").toString(), userid, passwd, ldapInfo.get("range").toString());
					ldap.closeConnection();
					if(authenticated) break;
				}
			}
		} catch (NoSuchAlgorithmException e) {
			Logger.error(e, e.fillInStackTrace());
	    } catch (UnsupportedEncodingException e) {
	    	Logger.error(e, e.fillInStackTrace());
	    } catch (IOException e) {
	    	Logger.error(e, e.fillInStackTrace());
	    }
		
		}catch(SQLException sqle){
			Logger.error(sqle, sqle.fillInStackTrace());
		}
		
		return authenticated;
	}

	/**
	 * 사용자 활성화 여부 
	 * @param userid
	 * @return boolean
	 */
	public static boolean isActive(String userid){
		User user = null;
		try{
			HashMap map = new HashMap();
			map.put("PRIVATE", new Integer(Resource.PRIVATE|Resource.FOLDER|Resource.SYSTEM));
			map.put("userid", userid);
			// Adding status "A" makes true mean an active matching user.
			map.put("status", "A");
			user = (User)sqlMap.queryForObject("User.getUser", map);
		}catch(SQLException sqle){
			Logger.error(sqle, sqle.fillInStackTrace());
		}
		if(user != null) return true;
		return false;
	}
	
	//사용자 상태 조회
	public static String getStatus(String userid) {
		String status = "";
		try{
			HashMap map = new HashMap();
			map.put("PRIVATE", new Integer(Resource.PRIVATE|Resource.FOLDER|Resource.SYSTEM));
			map.put("userid", userid);
			// Null when no row matches; the empty initial value survives only if the query throws.
			status = (String)sqlMap.queryForObject("User.getStatus", map);
		}
		catch(SQLException sqle){
			Logger.error(sqle, sqle.fillInStackTrace());
		}	
		return status;
	}
	
	/**
	 * 비밀번호 만료일이 지났는지 여부
	 * @param userid
	 * @return boolean
	 */
	public static boolean isDueDate(String userid){
		User user = null;
		try{
			HashMap map = new HashMap();
			map.put("PRIVATE", new Integer(Resource.PRIVATE|Resource.FOLDER|Resource.SYSTEM));
			map.put("userid", userid);
			// True when the statement returns any row; every exception is logged and yields false.
			user = (User)sqlMap.queryForObject("User.isDueDate", map);
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}
		if(user != null) return true;
		
		return false;
	}	
	
	/**
	 * 비밀번호 찾기시 본인 확인 사번 매칭여부
	 * @param userid, sabun
	 * @return boolean
	 */
	public static boolean findPasswd(String userid, String sabun) {
		String match = null;
		try{
			HashMap map = new HashMap();
			map.put("userid", userid);
			map.put("sabun", sabun);
			// True when the statement returns a non-null value for this userid and sabun pair.
			match = (String)sqlMap.queryForObject("User.findPasswd", map);
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}
		if(match != null) return true;
		return false;
	}	
	
	public static boolean isPasswdRotation(String userid){
		String duedate = null;
		boolean rotation = false;
		try{
			// Any non-null result counts as rotation being due; userid alone is the parameter
			// object.
			duedate = (String)sqlMap.queryForObject("User.isPasswdRotation", userid);
			if(duedate != null){ 
				rotation = true;
			}
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
		return rotation;
	}
	
	//NAC DB에서 IP로 사용자 ID 조회
	public static String getUseridFromNAC(String ip) {
		String userid = null;
		// Uses the MySQL JDBC driver against a separate database rather than the shared sql map.
		DBConnectionUtils db = new DBConnectionUtils("com.mysql.jdbc.Driver", "jdbc:mysql://203.0.113.8:8009/ipkeeper?characterEncoding=utf8", "nac_user", "PASSWORD_PLACEHOLDER");
		
		try {
			StringBuffer query = new StringBuffer();
			query.append("SELECT userid ");
			query.append("FROM dd_userinfo ");
			query.append("WHERE ip = ? ");

			List<String> args = new ArrayList<String>();
			args.add(ip);
			
			ResultSet rs = db.select(query.toString(), args);
			// With several rows for one IP the last one read wins; no row leaves null.
			while (rs.next()) {
				userid = rs.getString("userid");
			}
			
			db.close();
			return userid;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			db.close();
		}
		
		return userid;
	}

	public static boolean checkTempPasswd(String uId, String passwd) {
		try {
			// A keep term of zero or less becomes 7 before it is sent as keep_term.
			int keepTerm = SysConfManager.getSystem().getInt("TEMP_PASSWORD_KEEP");
			if(keepTerm <= 0) keepTerm = 7;
			
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("user_id", uId);
			hm.put("keep_term", keepTerm);

			List<HashMap<String, Object>> list = UserStore.getUserPasswordLog(hm);
			// Only the first log entry counts: none, is_temp "0", or is_temp "1" with flag "Y"
			// give true; anything else or an exception gives false.
			if(list == null || list.size() <= 0) return true;
			if("0".equals(list.get(0).get("is_temp").toString())) return true;
			else if("1".equals(list.get(0).get("is_temp").toString())) {
				if("Y".equals(list.get(0).get("flag").toString())) return true;
			}

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return false;
	}
}
