/*
 * Tracks logged-in sessions in one process-wide table and performs login. addUser checks the
 * license, registers a key of the form attribute:userid#sessionId, settles the user's password and
 * binds a LoginSessionListener into the session. When that listener is unbound, it calls
 * removeUser with the same key. check and checkId ask whether a session or user is still
 * registered, and the getLoginList methods turn keys back into User objects. All state is static
 * and is reached through getInstance.
 */
package com.cytalix.ef.session;

import com.cytalix.commons.crypto.exceptions.CryptoException;
import com.cytalix.ef.cert.EFCertificate;
import com.cytalix.ef.cert.ExpireLimitException;
import com.cytalix.ef.cert.ServerkeyValidateException;
import com.cytalix.ef.cert.UserLimitException;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.InvalidLicenseException;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.user.UserCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.RoleChecker;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserException;
import com.cytalix.ef.user.UserPasswdHelper;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.SHA256Util;
import com.cytalix.ef.util.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class SessionManager {

	private static SessionManager manager;	
	// Keys are "EF_LOGIN:" or "EF_ADMIN_LOGIN:" plus userid, "#" and the session id, e.g.
	// "EF_LOGIN:kim#A1B2"; each value is that session id. One user holds one key per session, so
	// the size counts sessions, not distinct users.
	private static Hashtable sessionTable;
	// Maps a userid to the password last kept or generated for it in addUser, read back when a
	// later login brings an empty password.
	private static Hashtable<String, String> userTable;
	private static EFCertificate cert;

	private SessionManager(){
		sessionTable = new Hashtable();
		userTable = new Hashtable<String, String>();
	}

	// Synchronized so concurrent first calls create a single instance, whose constructor assigns
	// both static tables.
	public static synchronized SessionManager getInstance(){
		if(manager==null){
			manager = new SessionManager();
		}
		return manager;
	}
	
	/**
	 * session에 사용자 정보 입력
	 * @param user which logs in
	 * @param request 
	 */
	public void addUser(User user, HttpServletRequest request)
		throws InvalidLicenseException, ServerkeyValidateException,
			CryptoException, UserLimitException, ExpireLimitException{

		// With no argument, getSession creates a session when the request has none, so a key can
		// always be built from its id.
		HttpSession session = request.getSession();

		String [] uri = request.getRequestURI().split("/");
		String [] reffer = null;

		if(request.getHeader("REFERER")!=null) reffer = request.getHeader("REFERER").split("/");

		// referer 가 있으면 referer 경로로, 없으면 요청 URI 로 admin 여부 판단
		if ( ( reffer==null && "admin".equals( uri[1] ) ) || ( reffer!=null && reffer.length > 3 && "admin".equals( reffer[3] ) ) ) {

			// Setting the attribute to null removes it, which fires valueUnbound on the old
			// listener and drops its key; when the same user is already logged in, nothing below
			// runs and the call changes nothing.
			if (session.getAttribute("EF_ADMIN_LOGIN") != null) {
				LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
				if (!login.getUserid().equals(user.getUserid())) {
					// 다른 사용자로 admin 로그인 시 이전 로그인 로그아웃 처리
					login.setTmp("EF_ADMIN_LOGIN:");
					session.setAttribute("EF_ADMIN_LOGIN", null);
				}
			}

			if (session.getAttribute("EF_ADMIN_LOGIN") == null) {

				// The policy value is taken as minutes: "30" gives 1800 seconds, and a non-numeric
				// value throws NumberFormatException out of addUser.
				session.setMaxInactiveInterval(60 * Integer.parseInt( Conf.getLoginPolicy() ));
				// 사용자 라이센스 Over-Limit 확인
				if (isUserLicenseLimited()) {
					// Thrown before the key is added, so a refused login leaves sessionTable
					// unchanged.
					throw new UserLimitException("The number of users is over-limit");
				} else {
					String userid = user.getUserid();
					// Must match the key LoginSessionListener.valueUnbound builds from attribute
					// name, userid and session id, or logout would leave the entry behind.
					sessionTable.put("EF_ADMIN_LOGIN:" + userid + "#" + session.getId(), session.getId());

					// A non-empty password is compared with stored passwd_ex through its derived
					// value; on a mismatch the user gets insaSync "T", the third element of the
					// generated set is saved as passwd_ex and the password is cached. A failed
					// save is only printed.
					if(user.getPasswd()!=null&&!user.getPasswd().isEmpty()){

						String tmpEx = SHA256Util.createGrpIOPasswd(user.getPasswd());
						if(!tmpEx.equals(user.getPasswd_ex())){
							user.setInsaSync("T");
							String[] passwdObj = UserPasswdHelper.generatePassword(user,false,false);
							HashMap<String,String> passwdExParams = new HashMap<String, String>();
							passwdExParams.put("userid",user.getUserid());
							passwdExParams.put("passwd_ex",passwdObj[2]);

							try {
								UserCreator.modifyPasswdEx(passwdExParams);
								userTable.put(user.getUserid(),user.getPasswd());
								Logger.info(String.format("The password for [%s] has been changed to the password you entered" ,user.getUserid()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else{
						// With no password given, a cached password whose derived value matches
						// passwd_ex is reused; otherwise a random password replaces it and is
						// saved and cached as above.
						Logger.info("'"+user.getUserid()+"' passwd is empty!");
						if (userTable == null) userTable = new Hashtable<String, String>();
						if (userTable.containsKey(user.getUserid())) {
							String tmpEx = SHA256Util.createGrpIOPasswd(userTable.get(user.getUserid()));
							if(user.getPasswd_ex().equals(tmpEx)){
								user.setPasswd(userTable.get(user.getUserid()));
							}else{
								user.setInsaSync("T");

								user.setPasswd(SecurityUtil.getRandomPasswd());

								String[] passwdObj = UserPasswdHelper.generatePassword(user,false,false);
								HashMap<String,String> passwdExParams = new HashMap<String, String>();
								passwdExParams.put("userid",user.getUserid());
								passwdExParams.put("passwd_ex",passwdObj[2]);
								try {
									UserCreator.modifyPasswdEx(passwdExParams);
									userTable.put(user.getUserid(),user.getPasswd());
									Logger.info(String.format("Re-registering password_ex for session [%s]" ,user.getUserid() ));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							user.setInsaSync("T");
							user.setPasswd(SecurityUtil.getRandomPasswd());
							String[] passwdObj = UserPasswdHelper.generatePassword(user,false,false);
							HashMap<String,String> passwdExParams = new HashMap<String, String>();
							passwdExParams.put("userid",user.getUserid());
							passwdExParams.put("passwd_ex",passwdObj[2]);

							try {
								UserCreator.modifyPasswdEx(passwdExParams);
								userTable.put(user.getUserid(),user.getPasswd());
								Logger.info(String.format("registering password_ex for session [%s]" ,user.getUserid()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						};

					}

					// The password must be settled first, since the listener's constructor builds
					// its authorization value from userid and password; binding also fires
					// valueBound.
					session.setAttribute("EF_ADMIN_LOGIN", new LoginSessionListener(user));
					// A null value removes the attribute, so a login without a locale parameter
					// clears any earlier EF_LOCALE.
					session.setAttribute("EF_LOCALE", request.getParameter("locale"));
					try {
						// A failed last-login update or log write is logged and does not stop the
						// login.
						UserCreator.modifyLastLogin(userid);
					} catch (UserException ue) {
						Logger.error(ue, ue.fillInStackTrace());
					}
					// 로그 쓰기
					Log userLog = new Log();
					// Records an "IN" entry with the client address, storing the client version in
					// the path field.
					userLog.setType("IN");
					userLog.setCorpid(user.getCorpid());
					userLog.setUserid(user.getUserid());
					userLog.setIp(request.getRemoteAddr());
					userLog.setPath(user.getClientVersion());
					try {
						LogWriter.log(userLog);
					} catch (CreateFailureException cfe) {
						Logger.error(cfe, cfe.fillInStackTrace());
					}
				}

			}

		} else {

			// Same steps as the admin branch, under the EF_LOGIN attribute and key prefix, for
			// every request not classed as admin.
			if (session.getAttribute("EF_LOGIN") != null) {
				LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");
				if (!login.getUserid().equals(user.getUserid())) {
					// 다른 사용자로 로그인 시 이전 로그인 로그아웃 처리
					login.setTmp("EF_LOGIN:");
					session.setAttribute("EF_LOGIN", null);
				}
			}

			if (session.getAttribute("EF_LOGIN") == null) {

				session.setMaxInactiveInterval(60 * Integer.parseInt( Conf.getLoginPolicy() ));
				// 사용자 라이센스 Over-Limit 확인
				if (isUserLicenseLimited()) {
					throw new UserLimitException("The number of users is over-limit");
				} else {
					String userid = user.getUserid();
					sessionTable.put("EF_LOGIN:" + userid + "#" + session.getId(), session.getId());

					if(user.getPasswd()!=null&&!user.getPasswd().isEmpty()){

						String tmpEx = SHA256Util.createGrpIOPasswd(user.getPasswd());
						if(!tmpEx.equals(user.getPasswd_ex())){
							user.setInsaSync("T");
							String[] passwdObj = UserPasswdHelper.generatePassword(user,false,false);
							HashMap<String,String> passwdExParams = new HashMap<String, String>();
							passwdExParams.put("userid",user.getUserid());
							passwdExParams.put("passwd_ex",passwdObj[2]);

							try {
								UserCreator.modifyPasswdEx(passwdExParams);
								userTable.put(user.getUserid(),user.getPasswd());
								Logger.info(String.format("The password for [%s] has been changed to the password you entered" ,user.getUserid()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else{
						Logger.info("'"+user.getUserid()+"' passwd is empty!");
						if (userTable == null) userTable = new Hashtable<String, String>();
						if (userTable.containsKey(user.getUserid())) {
							String tmpEx = SHA256Util.createGrpIOPasswd(userTable.get(user.getUserid()));
							if(user.getPasswd_ex().equals(tmpEx)){
								user.setPasswd(userTable.get(user.getUserid()));
							}else{
								user.setInsaSync("T");

								user.setPasswd(SecurityUtil.getRandomPasswd());

								String[] passwdObj = UserPasswdHelper.generatePassword(user,false,false);
								HashMap<String,String> passwdExParams = new HashMap<String, String>();
								passwdExParams.put("userid",user.getUserid());
								passwdExParams.put("passwd_ex",passwdObj[2]);
								try {
									UserCreator.modifyPasswdEx(passwdExParams);
									userTable.put(user.getUserid(),user.getPasswd());
									Logger.info(String.format("Re-registering password_ex for session [%s]" ,user.getUserid() ));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							user.setInsaSync("T");
							user.setPasswd(SecurityUtil.getRandomPasswd());
							String[] passwdObj = UserPasswdHelper.generatePassword(user,false,false);
							HashMap<String,String> passwdExParams = new HashMap<String, String>();
							passwdExParams.put("userid",user.getUserid());
							passwdExParams.put("passwd_ex",passwdObj[2]);

							try {
								UserCreator.modifyPasswdEx(passwdExParams);
								userTable.put(user.getUserid(),user.getPasswd());
								Logger.info(String.format("registering password_ex for session [%s]" ,user.getUserid()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						};

					}

					session.setAttribute("EF_LOGIN", new LoginSessionListener(user));
					session.setAttribute("EF_LOCALE", request.getParameter("locale"));
					try {
						UserCreator.modifyLastLogin(userid);
					} catch (UserException ue) {
						Logger.error(ue, ue.fillInStackTrace());
					}
					// 로그 쓰기
					Log userLog = new Log();
					userLog.setType("IN");
					userLog.setCorpid(user.getCorpid());
					userLog.setUserid(user.getUserid());
					userLog.setIp(request.getRemoteAddr());
					userLog.setPath(user.getClientVersion());
					try {
						LogWriter.log(userLog);
					} catch (CreateFailureException cfe) {
						Logger.error(cfe, cfe.fillInStackTrace());
					}
				}

			}

		}

	}
	
	/**
	 * 사용자 session 정보 삭제
	 * @param id session 키
	 */
	public void removeUser(String id){
		// Expects the full attribute:userid#sessionId key; a bare userid matches nothing.
		sessionTable.remove(id);
	}

	public void removeUserTable(String userid){
		if (userTable == null) userTable = new Hashtable<String, String>();
		userTable.remove(userid);
	}
	/**
	 * session에 Logon Attribute가 있는지 체크
	 * 중복사용자 체크시 사용
	 * @param session
	 * @return
	 */
	public boolean check(HttpSession session){
		boolean isValid = false;
		// EF_LOGIN wins when both attributes are set, so a session holding both is judged by its
		// user login only.
		String name = session.getAttribute("EF_LOGIN") != null ? "EF_LOGIN" : "EF_ADMIN_LOGIN";
		LoginSessionListener login = (LoginSessionListener)session.getAttribute(name);
		// A session with no login attribute, or whose key is gone from the table, is invalidated,
		// so callers lose the session as well as getting false.
		if(login != null && sessionTable.containsKey(name+":"+login.getUserid()+"#"+session.getId())){
			System.out.println("세션에 저장된 로그인 아이디 : "+login.getUserid());
				isValid = true;
			System.out.println(login.getUserid()+"#"+session.getId());
		}else{
			isValid = false;
			session.invalidate();
		}
		return isValid;
	}
	
	
	
	
	public boolean check(String sessionid){
		// containsValue scans every entry, because the session id is stored as the value, not as a
		// whole key.
		return sessionTable.containsValue(sessionid);
	}
	
	public boolean checkId(String userid){
		// An exact key is accepted first; otherwise the prefix test, "#" included, matches
		// "EF_LOGIN:kim#A1B2" for "kim" but not "EF_LOGIN:kimlee#A1B2".
		if (sessionTable.containsKey(userid)) return true;
		// Iterating a Hashtable key set needs the table's own lock, which also holds off puts and
		// removes from other threads during the scan.
		synchronized (sessionTable) {
			for (Object key : sessionTable.keySet()) {
				String k = key.toString();
				if (k.startsWith("EF_LOGIN:" + userid + "#") || k.startsWith("EF_ADMIN_LOGIN:" + userid + "#")) return true;
			}
		}
		return false;
	}
	
	/**
	 * 로그인 중인 사용자 목록 (시스템/도메인 관리자 제외)
	 * 
	 * @param request
	 * @return
	 */
	public Hashtable getLoginList(HttpServletRequest request){
		// Called only for its effect: it creates a session when the request has none.
		request.getSession();
		Hashtable ht = new Hashtable();
		User user = null;
		String userid = null;

		if(sessionTable.size()>0){
			// Loops over a copy of the keys, so removals from other threads during the per-user
			// lookups do not disturb the iteration.
			Iterator iter = new ArrayList(sessionTable.keySet()).iterator();
			while(iter.hasNext()){
				userid = iter.next().toString();
				if(userid.indexOf("#")!=-1){
					// For "EF_ADMIN_LOGIN:kim#A1B2" this takes the text between the first colon
					// and the hash, "kim"; a key without "#" is used whole.
					userid = userid.substring(userid.indexOf(":") + 1, userid.indexOf("#"));
				}
				// A user already in the result is not looked up again, so several sessions give
				// one entry; system and domain administrators and ids UserStore cannot find are
				// left out.
				if(!ht.containsKey(userid)){
					user = UserStore.getUser(userid);
					if(user!=null){
						if(!RoleChecker.isSystemAdmin(user)&&!RoleChecker.isDomainAdmin(user)){
							ht.put(userid, user);
						}
					}
				}
			}
			return ht;
		}else
			return ht;
	}
	
	private boolean isUserLicenseLimited() throws ServerkeyValidateException, CryptoException,
		ExpireLimitException {

		// A limit applies only when licensing is on and the user-limit mode is 2: with a user
		// count of 10 and 10 registered sessions, 10 + 1 > 10 refuses the new login.
		if (Conf.useLicense()) {
			cert = EFCertificate.getInstance();
			boolean limit = false;
			if (cert.getUserLimit() == 2) {
				if (sessionTable.size() + 1 > cert.getUserCount()) {
					limit = true;
				}
			}
			return limit;
		} else {
			return false;
		}
	}

	/**
	 * 로그인 중인 사용자 목록 (시스템/도메인 관리자 제외)
	 *
	 * @return
	 */
	public Hashtable getLoginList(){
		// Same result as the request variant, without touching any session.
		Hashtable ht = new Hashtable();
		User user = null;
		String userid = null;

		if(sessionTable.size()>0){
			Iterator iter = new ArrayList(sessionTable.keySet()).iterator();
			while(iter.hasNext()){
				userid = iter.next().toString();
				if(userid.indexOf("#")!=-1){
					userid = userid.substring(userid.indexOf(":") + 1, userid.indexOf("#"));
				}
				if(!ht.containsKey(userid)){
					user = UserStore.getUser(userid);
					if(user!=null){
						if(!RoleChecker.isSystemAdmin(user)&&!RoleChecker.isDomainAdmin(user)){
							ht.put(userid, user);
						}
					}
				}
			}
			return ht;
		}else
			return ht;
	}
}
