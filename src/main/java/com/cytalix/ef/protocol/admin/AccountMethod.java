/*
 * Handles the administrator's account operations: creating, editing and removing users; duty
 * lists; partner companies and their guest users; installation mode; forced logout pushes; file
 * locks; and licence keys. Nearly every public method reads its inputs from HttpServletRequest
 * parameters and most read the signed-in admin from the "EF_ADMIN_LOGIN" session attribute. They
 * then delegate to the store, factory and creator classes and answer with a ResponseVO holding a
 * success flag, a code string ("000" on success) and an optional data map. When
 * OUTSIDE_PARTNER_USE is "1", the partner methods change the local database first and then repeat
 * the change on the server at WEBLINK_CREATE_SERVER_URL. The only state kept across calls is the
 * shared logger; everything else lives in the database, in system config or in the HTTP session.
 */
package com.cytalix.ef.protocol.admin;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.corp.PartnerFactory;
import com.cytalix.ef.duty.Duty;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.perm.OrgPermissionFactory;
import com.cytalix.ef.perm.SystemPermissionFactory;
import com.cytalix.ef.protocol.DefaultMethod;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.session.SessionManager;
import com.cytalix.ef.store.dbstore.approval.ApprovalStore;
import com.cytalix.ef.store.dbstore.cifs.CIFSStore;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.corp.CorpStore;
import com.cytalix.ef.store.dbstore.duty.DutyCreator;
import com.cytalix.ef.store.dbstore.legacy.LegacyUserStore;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.user.UserChecker;
import com.cytalix.ef.store.dbstore.user.UserCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.user.GuestFactory;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserFactory;
import com.cytalix.ef.user.UserPasswdHelper;
import com.cytalix.ef.util.HttpConnection;
import com.cytalix.ef.util.HttpParameter;
import com.cytalix.ef.util.PushCommon;
import com.cytalix.ef.util.SHA256Util;
import com.cytalix.ef.util.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-request fields, so the same instance can serve any request. Parameter parsing
 * relies on the checkNullParameter, getIntegerFromParameter, getLongFromParameter and
 * getBooleanFromParameter helpers inherited from DefaultMethod.
 */
public class AccountMethod extends DefaultMethod {
	private static Logger logger = Logger.getLogger(AccountMethod.class);

	/**
	 * Creates a regular user from the admin form and gives it a share folder. Any exception,
	 * including one from parsing the disk size or the login type, is printed and becomes code 500.
	 * A taken userid becomes code 301.
	 */
	public ResponseVO addUser(HttpServletRequest request, HttpServletResponse response) {

		try {
			LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
			String corpId = checkNullParameter(request.getParameter("corpid"));
			String orgId = request.getParameter("orgid");
			String dutyId = checkNullParameter(request.getParameter("dutyid"));
			String userid = checkNullParameter(request.getParameter("userid"));
			String email = checkNullParameter(request.getParameter("email"));
			String addr1 = checkNullParameter(request.getParameter("addr1"));
			String addr2 = checkNullParameter(request.getParameter("addr2"));
			String phone = checkNullParameter(request.getParameter("phone"));
			String cellular = checkNullParameter(request.getParameter("cellular"));
			// Thousands separators are stripped before the later Long parse, so a form value of
			// "10,240" becomes "10240".
			String diskSize = checkNullParameter(request.getParameter("userdisk")).replaceAll(",", "");
			String dueDate = request.getParameter("duedate") == null ? "" : request.getParameter("duedate");
			String appId = checkNullParameter(request.getParameter("appid"));
			String userName = checkNullParameter(request.getParameter("name"));
			// The numeric rank from the form is mapped to a level bit pattern by getLevel. For
			// example, rank 4 gives level 5 and any unknown rank gives 1.
			int rank = getIntegerFromParameter(request.getParameter("rank"));
			int level = -1;
			level = getLevel(rank);
			boolean stop = getBooleanFromParameter(request.getParameter("stop"));
			String type = checkNullParameter(request.getParameter("type")); // 1:사외사용자

			// For type "1" only the presence checks on passwd, passwd_ex and salt run; their
			// values are never stored here, and the user is saved with an empty password.
			if (type.equals("1")) { // 사외사용자 (비밀번호 약관)
				checkNullParameter(request.getParameter("passwd"));
				checkNullParameter(request.getParameter("passwd_ex"));
				checkNullParameter(request.getParameter("salt"));
			}

			String useSyncPolicy = request.getParameter("usesyncpolicy");
			String useSync = request.getParameter("usesync");
			String synctype = request.getParameter("synctype");
			String custom = request.getParameter("custom");

			int area_p = getIntegerFromParameter(request.getParameter("area_p"));
			int area_o = getIntegerFromParameter(request.getParameter("area_o"));
			int area_s = getIntegerFromParameter(request.getParameter("area_s"));

			// Rejects the request before anything is written when the userid already exists, so a
			// duplicate never reaches UserFactory.addUser.
			User user = UserStore.getUser(userid);
			if (user != null)
				return new ResponseVO(false, "301", "same user id exist");

			user = new User();
			user.setCorpid(corpId);
			user.setOrgid(orgId);
			user.setDutyid(dutyId);
			user.setUserid(userid);
			user.setAncid(userid);
			user.setLevel(level);
			user.setName(userName);
			user.setPasswd("");
			user.setEmail(email);
			user.setAddr1(addr1);
			user.setAddr2(addr2);
			user.setPhone(phone);
			user.setCellular(cellular);
			// The userid doubles as ancid and nickname for a newly created account.
			user.setNickname(userid);

			// The stop checkbox decides the initial status: "I" when it is set, "A" otherwise.
			if (stop)
				user.setStatus("I");
			else
				user.setStatus("A");

			// The per-user sync fields are copied only for policy "A"; otherwise the user keeps
			// the User defaults. The area is the plain sum of the three area inputs, for example 2
			// + 0 + 4 = 6.
			if (useSyncPolicy.equals("A")) {
				user.setUseSyncPolicy(useSyncPolicy);
				user.setUseSync(useSync);
				user.setSyncType(synctype);
				user.setSyncCustom(custom);
				user.setSyncArea(area_p + area_o + area_s);
			}

			// An empty due date leaves the User's own default in place instead of storing an empty
			// string.
			if (!dueDate.equals(""))
				user.setDuedate(dueDate);

			user.setApprovalRoute(appId);
			ShareFolder folder = new ShareFolder();
			// The form value is multiplied by 1024 before storage, so userdisk "1024" is stored as
			// 1048576. That is the same figure insShieldUser uses as its default without
			// multiplying.
			folder.setDisksize(new Long(diskSize) * 1024);
			UserFactory.addUser(user, folder);

			// The audit entry is written only when PermissionChecker.isType(4, level) holds. Its
			// description is filled in only when isType(16, level) also holds.
			if (PermissionChecker.isType(4, user.getLevel())) {
				Log log = new Log();
				log.setType("AC");
				log.setCorpid(user.getCorpid());
				log.setUserid(login.getUserid());
				log.setIp(request.getRemoteAddr());
				if (PermissionChecker.isType(16, user.getLevel()))
					log.setDesc(user.getName() + " : " + (1 | level));
				LogWriter.log(log);
			}
			// The login type is stored after the user exists because UserCreator.setLoginType
			// works on the saved userid. A non-numeric value throws and becomes code 500 even
			// though the user was already created.
			String logintype = request.getParameter("logintype");
			if (logintype != null && !"".equals(logintype))
				UserCreator.setLoginType(Integer.parseInt(logintype), userid);
		} catch (Exception e) {
			e.printStackTrace();
			return new ResponseVO(false, "500", "Server Exception");
		}

		return new ResponseVO(true, "000", "success");
	}

	/**
	 * Updates an existing user from the admin form, then brings the admin roles, org mount info
	 * and audit log into line with the new level. Only steps up to UserFactory.modifyUser run when
	 * that call returns false. Any exception becomes code 500 without being logged.
	 */
	public ResponseVO modifyUser(HttpServletRequest request, HttpServletResponse response) {
		try {
			LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");

			request.getParameter("sysid");
			request.getParameter("corpid");
			String orgid = request.getParameter("orgid");
			String orgoldid = request.getParameter("orgoldid");
			String dutyid = request.getParameter("dutyid");
			String userid = request.getParameter("userid");
			String userNm = request.getParameter("name");
			String email = request.getParameter("email");
			String addr1 = request.getParameter("addr1");
			String addr2 = request.getParameter("addr2");
			String member_no = request.getParameter("idnumber");
			String phone = request.getParameter("phone");
			String cellular = request.getParameter("cellular");
			String dueDate = request.getParameter("duedate");
			String appid = request.getParameter("appid");
			String useSyncPolicy = request.getParameter("usesyncpolicy");
			String useSync = request.getParameter("usesync");
			String synctype = request.getParameter("synctype");
			String custom = request.getParameter("custom");

			int area_p = getIntegerFromParameter(request.getParameter("area_p"));
			int area_o = getIntegerFromParameter(request.getParameter("area_o"));
			int area_s = getIntegerFromParameter(request.getParameter("area_s"));

			// userdisk is read as a long with no comma stripping here, unlike addUser.
			long disksize = getLongFromParameter(request.getParameter("userdisk"));
			boolean stop = getBooleanFromParameter(request.getParameter("stop"));
			int rank = getIntegerFromParameter(request.getParameter("rank"));

			int level = -1;

			level = getLevel(rank);

			// The stored level is captured before setLevel overwrites it, because the audit step
			// below compares old and new.
			User user = UserStore.getUser(userid);
			int oldLevel = user.getLevel();

			user.setOrgid(orgid);

			user.setDutyid(dutyid);
			user.setUserid(userid);
			user.setAncid(userid);
			user.setName(userNm);
			user.setEmail(email);
			user.setAddr1(addr1);
			user.setAddr2(addr2);
			user.setPhone(phone);
			user.setCellular(cellular);
			user.setNickname(member_no);
			user.setLevel(level);
			// Stopping an account sends push command 21 to the user right away, before the change
			// is saved. The push goes out even if modifyUser later fails.
			if (stop) {
				user.setStatus("I");

				JSONObject headerObj = new JSONObject();
				JSONObject bodyObj = new JSONObject();

				headerObj.put("cmd", 21);
				headerObj.put("domain", Conf.getPushDomain());
				headerObj.put("description", "PUSH_STOP_ACCOUNT");

				String message = PushCommon.makeMessage(headerObj, bodyObj);

				PushCommon.sendPush(Conf.getPushDomain(), userid, message, true);
			} else
				user.setStatus("A");
			// For policy "A" all sync fields are replaced. For any other policy only the policy
			// value is overwritten and the earlier sync settings stay on the record.
			if (useSyncPolicy.equals("A")) {
				user.setUseSyncPolicy(useSyncPolicy);
				user.setUseSync(useSync);
				user.setSyncType(synctype);
				user.setSyncCustom(custom);
				user.setSyncArea(area_p + area_o + area_s);
			} else {
				user.setUseSyncPolicy(useSyncPolicy);
			}

			// Unlike addUser, the due date is always overwritten, even with an empty or missing
			// value.
			user.setDuedate(dueDate);
			user.setApprovalRoute(appid);

			// A disk size of 0 (blank input) leaves the current drive quota unchanged. Other
			// values are multiplied by 1024, as in addUser.
			if (disksize != 0)
				user.getDrive().setDisksize(disksize * 1024);

			if (UserFactory.modifyUser(user)) {
				// The system admin role is removed and recreated so that it reflects the current
				// user data. For other levels the removal is attempted and any exception is
				// ignored, because the user may never have held the role.
				if (PermissionChecker.isType(16, user.getLevel())) {
					SystemPermissionFactory.removeSystemAdmin(user);
					SystemPermissionFactory.createSystemAdmin(user);
				} else {
					try {
						SystemPermissionFactory.removeSystemAdmin(user);
					} catch (Exception e) {
					}
				}

				if (Conf.useOrg() || Conf.useCooperate()) {
					// The manager role is removed under the old org id and recreated under the new
					// one. The org id is swapped on the User temporarily, so it must be restored
					// before createOrgManager, or the role would land on the old org.
					if (PermissionChecker.isType(4, user.getLevel())) {
						try {
							user.setOrgid(orgoldid);
							OrgPermissionFactory.removeOrgManager(user);
						} catch (CreateFailureException e) {

						}
						user.setOrgid(orgid);
						OrgPermissionFactory.createOrgManager(user);
					} else {
						// Here removal uses the new org id, and a CreateFailureException is
						// ignored.
						try {
							OrgPermissionFactory.removeOrgManager(user);
						} catch (CreateFailureException e) {
						}
					}
				}

				// 사용자 변경 및 분류변경 시 변경상태 반영
				CIFSStore.deleteChangedOrgMountInfo(userid);
				// After the changed org mount info is cleared, a level change is logged as
				// "name,old,new". For example, a user at level 1 moved to rank 4 logs "name,1,5".
				// A failure to write the log is logged but does not fail the request.
				if (oldLevel != (1 | level)) {
					Log log = new Log();
					log.setType("AC");
					log.setCorpid(user.getCorpid());
					log.setUserid(login.getUserid());
					log.setIp(request.getRemoteAddr());
					log.setDesc(user.getName() + "," + oldLevel + "," + (1 | level));
					try {
						LogWriter.log(log);
					} catch (CreateFailureException e) {
						logger.error(e, e.fillInStackTrace());
					}
				}
				String logintype = request.getParameter("logintype");
				if (logintype != null && !"".equals(logintype))
					UserCreator.setLoginType(Integer.parseInt(logintype), userid);
			}
		} catch (Exception e) {
			return new ResponseVO(false, "500", "Server Exception");
		}

		return new ResponseVO(true, "000", "success");
	}

	/**
	 * Removes every user whose id is listed in the "rows" parameters. The loop stops at the first
	 * exception and answers 500, but users removed before that point stay removed.
	 */
	public ResponseVO delUser(HttpServletRequest request, HttpServletResponse response) {
		String[] rows = request.getParameterValues("rows");

		try {
			User user = null;

			for (int i = 0; i < rows.length; i++) {
				user = UserStore.getUser(rows[i]);
				UserFactory.removeUser(user);
			}
		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}

		return new ResponseVO(true, "000", "success");
	}

	/**
	 * Rebuilds the duty list for the current corp. It reads the "EF_LOGIN" session attribute
	 * rather than "EF_ADMIN_LOGIN". The dutyId and dutyName arrays are paired by index, so both
	 * must have the same length.
	 */
	public ResponseVO modifyDutyInfo(HttpServletRequest request, HttpServletResponse response) {
		try {
			LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");
			String[] dutyId = request.getParameterValues("dutyId");
			String[] dutyName = request.getParameterValues("dutyName");
			String idx = request.getParameter("idx");
			// idx is a comma-separated list passed through to DutyCreator; for example "3,7"
			// becomes ["3", "7"].
			String[] rows = idx.split(",");

			Duty[] duties = null;
			if (dutyId != null) {
				duties = new Duty[dutyId.length];

				for (int i = 0; i < dutyId.length; i++) {
					duties[i] = new Duty();
					// Id "0" sets mode 1 and any other id sets mode 2. DutyCreator.modifyDutyInfo
					// decides what each mode does.
					if (dutyId[i].equals("0")) {
						duties[i].setMode(1);
					} else {
						duties[i].setMode(2);
					}
					duties[i].setCorpid(login.getCorpid());
					duties[i].setDutyid(dutyId[i]);
					duties[i].setName(dutyName[i]);
					// The order comes from the position in the submitted list, starting at 1, so
					// the first row gets order 1.
					duties[i].setOrder(i + 1);
				}
			}

			// When no dutyId values were sent, duties stays null and is passed on as null together
			// with the rows.
			DutyCreator.modifyDutyInfo(duties, rows);
		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}

		return new ResponseVO(true, "000", "success");
	}

	/**
	 * Generates a random password and returns only derived values: the SHA-256 result, its salt
	 * and an MD5 string. The plaintext never leaves this method.
	 */
	public ResponseVO getMachinePasswd() {
		HashMap<String, Object> passwdInfo = new HashMap<String, Object>();

		try {
			String randPw = SecurityUtil.getRandomPasswd();
			String[] result = SHA256Util.getEncryptionBySHA256(randPw);

			passwdInfo.put("passwd", result[0]);
			passwdInfo.put("salt", result[1]);
			// The MD5 is computed over the SHA-256 output in result[0], not over the plaintext.
			passwdInfo.put("md5", SecurityUtil.getMD5HashString(result[0]));
		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}

		return new ResponseVO(true, "000", "success", passwdInfo);

	}

	/**
	 * Maps a rank code to a level bit pattern: 16 gives 541, 4 gives 5, and every other rank,
	 * including 0 from a missing parameter, gives 1.
	 */
	private int getLevel(int rank) {
		int level = 1;
		if (rank == 16)
			level = 541;
		else if (rank == 4)
			level = 5;

		return level;
	}

	
	/**
	 * Registers a user pushed from the personnel-sync side with fixed type 2, level 1 and status
	 * "A". It returns the created User in the data map under "user_info".
	 */
	public ResponseVO insShieldUser(HttpServletRequest request, HttpServletResponse response) {
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
		String userid = request.getParameter("userid");
		String name = request.getParameter("name");
		String orgid = request.getParameter("orgid");
		String passwd = request.getParameter("passwd"); // 인사동기화 서버 값 - 사용자 비밀번호
		int type = 2; //1:일반사용자 2:인사동기화 사용자
		int level = 1;
		String status = "A";
		
		//param check
		if((userid == null || userid.isEmpty())
				||(name == null || name.isEmpty())
				||(orgid == null || orgid.isEmpty())
				||(passwd == null || passwd.isEmpty())) {
			// All four fields must be non-empty, otherwise code 103 is returned before any lookup.
			return new ResponseVO(false, "103", "parameter are require");
		}
		
		//기존 사용자 정보와 비교 : userId
		User userInfo = UserStore.getUser(userid);
		// An existing userid gives code 301 and nothing is written.
		if(userInfo != null) {
			return new ResponseVO(false, "301", "userid exists");
		}

		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		
		// user table
		userInfo = new User();
		// The corp comes from the signed-in admin, not from a request parameter.
		userInfo.setCorpid(login.getCorpid());
		userInfo.setOrgid(orgid);
		userInfo.setUserid(userid);
		userInfo.setAncid(userid);
		// The sync server's password value is stored as given; insaSync is set to "T".
		userInfo.setPasswd(passwd);
		userInfo.setName(name);
		userInfo.setType(String.valueOf(type));
		userInfo.setLevel(level);
		userInfo.setStatus(status);
		userInfo.setNickname(userid);
		userInfo.setInsaSync("T");
		userInfo.setDutyid("");
		userInfo.setEmail("");
		userInfo.setAddr1("");
		userInfo.setAddr2("");
		userInfo.setPhone("");
		userInfo.setCellular("");
		userInfo.setApprovalRoute("");
		
		// 사용자 계정 등록
		String locale = (String) request.getSession().getAttribute("EF_LOCALE");
		// The locale comes from the session first and falls back to the language of the request's
		// Accept-Language locale.
		if (locale == null) {
			locale = request.getLocale().getLanguage();
		}
		userInfo.setLocale(locale);
		
		try {
			ShareFolder folder = new ShareFolder();
			String diskSize =  SysConfManager.getSystem().getString("INIT_USERDISK");
			// A missing or empty INIT_USERDISK setting falls back to 1048576. A configured value
			// is used without the ×1024 that addUser applies.
			if(diskSize == null || diskSize.isEmpty()) {
				folder.setDisksize(1048576);
			} else {
				folder.setDisksize(new Long(diskSize));
			}
			
			// A false result from UserFactory.addUser is reported as 503; an exception is reported
			// as 500.
			if(!UserFactory.addUser(userInfo, folder))
				return new ResponseVO(false, "503", "Error occurred for user registration");
			
		}catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false, "500", "Server Exception");
		}
		
		dataMap.put("user_info", userInfo);
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	
	/**
	 * Looks up one user by org id through the map form of UserStore.getUser.
	 */
	public ResponseVO getOrgUserInfo(HttpServletRequest request, HttpServletResponse response) {
		String orgid = request.getParameter("orgid");
		HashMap<String, Object> data = new HashMap<String, Object>();
		
		if(orgid == null || orgid.isEmpty()) {
			return new ResponseVO(false, "103", "orgid is empty");
		}
		
		
		try {
			HashMap params = new HashMap<String, Object>();
			params.put("orgid", orgid);
			
			User userInfo = UserStore.getUser(params);
			// No match is still a successful response (true) with code 203 and no data, so callers
			// must check the code as well as the flag.
			if(userInfo == null) {
				return new ResponseVO(true, "203", "user infomation not exists");
			}else {
				data.put("user_info", userInfo);
			}
		
		}catch(Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}
		
		return new ResponseVO(true, "000", "success", data);
	}
	
	/**
	 * Sets a new password for an existing user. A blank userid gives 103 and an unknown one gives
	 * 203.
	 */
	public ResponseVO updUser(HttpServletRequest request, HttpServletResponse response) {
		String userid = request.getParameter("userid");
		String newPasswd = request.getParameter("passwd");
		
		if(userid == null || userid.isEmpty()) {
			return new ResponseVO(false, "103", "userid is empty");
		}
					
		
		User userInfo = UserStore.getUser(userid);
		if(userInfo == null) {
			return new ResponseVO(false, "203", "user infomation not exists");
		}
		
		try {	
			// The result map's "result" entry is false when UserFactory refuses the password; the
			// message reports this as a match with one of the three previous passwords, which is
			// code 305.
			HashMap<String, Object> resultObj = UserFactory.modifyUserpassword(userid, newPasswd, false);
			boolean result = (boolean) resultObj.get("result");
			if(result == false) {	// 기존 3회 비밀번호와 일치
				return new ResponseVO(false, "305", "기존 3회 비밀번호 일치.");					
			}
		}catch(Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}
		
		return new ResponseVO(true, "000", "success");
	}
	
	/**
	 * Lists registered machine MAC addresses with their user, org and whether each one is in
	 * installation mode. Optional filtering is applied by user name or userid.
	 */
	public ResponseVO getInstallationList(HttpServletRequest request, HttpServletResponse response) {
		String searchType = request.getParameter("type");
		String searchVal = request.getParameter("search");
		HashMap<String, Object> data = new HashMap<String, Object>();
		List<HashMap<String, Object>> sessionList = new ArrayList<HashMap<String, Object>>();
		
		try {
			HashMap<String, HashMap<String, Object>> boxsMacObj = SysConfManager.getBoxsMacList();
			// When no MAC list exists, the data map has no "session_list" key at all rather than
			// an empty list.
			if(boxsMacObj != null) {
				HashMap<String, HashMap<String, String>> installationMap = UserStore.getInstallationList();
				boolean isSearch = ( searchVal != null && ! searchVal.isEmpty() ) ;
				Set<String> setMac = boxsMacObj.keySet();
				Iterator<String> itMac = setMac.iterator();
				while(itMac.hasNext()) {
					String mac = itMac.next();
					// MACs whose userid has no user info are skipped.
					HashMap<String, Object> userInfo = SysConfManager.getUserInfo(boxsMacObj.get(mac).get("userid").toString());
					if(userInfo == null) {
						continue;
					}
					
					// Filtering is a case-sensitive substring match. With a search value but a
					// type other than "username" or "userid", nothing is filtered out.
					if ( isSearch ) {
						if ( "username".equals( searchType ) ) {
							if ( userInfo.get("name").toString().indexOf( searchVal ) < 0 ) {
								continue;
							}
						} else if ("userid".equals( searchType ) ) {
							if ( boxsMacObj.get(mac).get("userid").toString().indexOf( searchVal ) < 0 ) {
								continue;
							}
						}
					}
					
					HashMap<String, Object> sessionMap = new HashMap<String, Object>();
					sessionMap.put("mac_address", mac);
					sessionMap.put("user_id", boxsMacObj.get(mac).get("userid").toString());
					sessionMap.put("user_name", userInfo.get("name"));
					sessionMap.put("org_name", userInfo.get("orgname"));
					sessionMap.put("is_installation", false);
					// is_installation defaults to false and becomes true only when the MAC appears
					// in UserStore's installation list.
					if(installationMap.containsKey(mac)) {
						sessionMap.put("is_installation", true);
					}
					
					sessionList.add(sessionMap);
				}
				
				data.put("session_list", sessionList);
			}
		}catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false, "500", "Server Exception");
		}
		
		return new ResponseVO(true, "000", "success", data);
	}
	
	/**
	 * Turns installation mode on (type "1") or off (type "2") for a MAC. The push to the device is
	 * sent first and the database row changes only after the push succeeds. The data map in the
	 * answer is always empty.
	 */
	public ResponseVO changeInstallationMode(HttpServletRequest request, HttpServletResponse response) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		
		String mac = request.getParameter("mac_address");
		String userid = request.getParameter("userid");
		String type = request.getParameter("type");
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mac", mac);
		params.put("userid", userid);
		// The session id is the literal "empty" and is part of the key used for the lookups,
		// insert and delete.
		params.put("sessionid", "empty");
		
		try {
			JSONObject headerObj = new JSONObject();
			JSONObject bodyObj = new JSONObject();

			headerObj.put("cmd", 1000);
			headerObj.put("domain", "IO");
			headerObj.put("description", "Changed Install mode");
			
			if("1".equals(type)) {	//등록일 경우
				// Registering twice gives 305 and removing a missing entry gives 202, so each call
				// changes state at most once.
				if(UserStore.existsInstallationMode(params)) {
					return new ResponseVO(false, "305", "installation mode information already exists.");
				}
				
				bodyObj.put("installation_mode", true);
				String message = PushCommon.makeMessage(headerObj, bodyObj);
				// The push is addressed to the MAC in domain "IO". A failed send returns 507 and
				// leaves the stored mode unchanged.
				if(!PushCommon.sendPush("IO", params.get("mac"), message, true)) {
					return new ResponseVO(false, "507", "failed to send the push message");
				}
				UserCreator.insInstallationMode(params);
				
			}else if("2".equals(type)) {	//삭제일 경우
				if(!UserStore.existsInstallationMode(params)) {
					return new ResponseVO(false, "202", "installation mode information is missing.");
				}
				
				bodyObj.put("installation_mode", false);
				String message = PushCommon.makeMessage(headerObj, bodyObj);
				
				if(!PushCommon.sendPush("IO", params.get("mac"), message, true)) 
					return new ResponseVO(false, "507", "failed to send the push message");
				
				UserCreator.delInstallationMode(params);
			}else {
				// Any other type, including a missing one, gives code 103.
				return new ResponseVO(false, "103", "type is not supported.");
			}
		}catch(Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "server error");
		}
		
		return new ResponseVO(true, "000", "success", data);
	}
	
	/**
	 * Searches active users in the admin's corp. It always succeeds; missing criteria give an
	 * empty list.
	 */
	public ResponseVO searchUserInfo(HttpServletRequest request, HttpServletResponse response) {
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
		
		String searchType = request.getParameter("search_type");
		String searchVal = request.getParameter("search_value");
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		
		if((searchType == null || searchType.isEmpty()) || (searchVal == null || searchVal.isEmpty())) {
			dataMap.put("user_list", new ArrayList<String>());
		}else {
			// Uses the same argument order as getUserList below, so this returns page 1 with up to
			// 100 rows and no sort order.
			User[] searchUser = UserStore.getUserList(searchType, searchVal, "", login.getCorpid(), 1, 100, "A");
			dataMap.put("user_list", searchUser);
		}
		
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	/**
	 * Changes a password after verifying the old one, then drops the user's login sessions so the
	 * new password must be used.
	 */
	public ResponseVO changePasswd(HttpServletRequest request, HttpServletResponse response) {
		String userid = request.getParameter("userid");
		String passwdOld = request.getParameter("old_passwd");
		String passwdNew = request.getParameter("new_passwd");
		String passwdNewOk = request.getParameter("new_passwd_ok");
		
		// The alias "superadmin" is replaced by the real super-admin userid from system config
		// before the old password is checked.
		if("superadmin".equals(userid)) {
			User adminInfo = SysConfManager.getSuperAdmin();
			userid = adminInfo.getUserid();
		}
					
		if(UserChecker.check(userid, passwdOld)) {
			// The two new entries must match (205), then the password must pass
			// SecurityUtil.validationPassword (504, with its message).
			if(!passwdNew.equals(passwdNewOk)) {
				return new ResponseVO(false, "205", "new password mismatch");
			}
			
			Map<String, Object> validationResult = SecurityUtil.validationPassword(passwdNew);
			try {
				if(!(boolean)validationResult.get("result")) {
					return new ResponseVO(false, "504", validationResult.get("msg").toString());
				}
				
				User user = UserStore.getUser(userid);
				// The plaintext goes into the User first because UserPasswdHelper.generatePassword
				// reads it from there. Its result array holds the hash, the salt and passwd_ex, in
				// that order.
				user.setStatus("A");
				user.setPasswd(passwdNew);
				
				user.setInsaSync("T");
				String[] passwdObj = UserPasswdHelper.generatePassword(user, false, false);
				
				String passwd = passwdObj[0];
				String salt = passwdObj[1];
				String passwd_ex = passwdObj[2];
				
				user.setPasswd(passwd);
				user.setSalt(salt);
				user.setPasswd_ex(passwd_ex);
				// The status is reset to "A", insaSync to "T" and useSync to "" along with the new
				// hash. The password log row is written from the hashed values.
				user.setUseSync("");

				// 사용자 암호정보 수정
				UserCreator.modifyUserPasswd(user);
				// 유저 암호 로그 삽입
				UserCreator.insUserPasswordLog(user.getUserid(), user.getPasswd(), user.getSalt(), "0");

				// 사용자 LoginSession 정보 삭제
				SessionManager.getInstance().removeUserTable(userid);
				
			} catch (Exception e) {
				logger.error(e, e.fillInStackTrace());
				return new ResponseVO(false, "500", "server error");
			}
		}else {
			return new ResponseVO(false, "203", "failed to user checker");
		}
		
		return new ResponseVO(true, "000", "success");
	}
	
	/**
	 * Returns one page of locked files with the total count, filtered by search_type: "0" filters
	 * by user id, "1" by user name and "2" by org id.
	 */
	public ResponseVO getLockFileList(HttpServletRequest request, HttpServletResponse response) {
		String searchType = request.getParameter("search_type");
		String searchVal = request.getParameter("search_value");
		String pageLength = request.getParameter("page_length");
		String pageNum = request.getParameter("page_num");
		
		int offset = 25;
		int start = 0;
		
		// A page_length of 25 with page_num 3 gives start (3-1)*25 = 50. If page_num fails to
		// parse after page_length succeeded, offset keeps the parsed length and start stays 0.
		try {
			offset = Integer.parseInt(pageLength);
			start = (Integer.parseInt(pageNum)-1)*offset;
		}catch(Exception e) {
			logger.error(e, e.fillInStackTrace());
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		// Any other search_type sends no filter key, so the query runs unfiltered.
		if("0".equals(searchType)) {
			params.put("user_id", searchVal);
		}else if("1".equals(searchType)) {
			params.put("user_name", searchVal);
		}else if("2".equals(searchType)) {
			params.put("org_id", searchVal);
		}
		
		params.put("start", start);
		params.put("offset", offset);
		
		List<HashMap<String, Object>> resultList = UserStore.getUserLockFileList(params);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("file_list", resultList);
		// The count uses the same params map, including start and offset.
		dataMap.put("total_cnt", UserStore.getUserLockFileListCnt(params));
		
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	/**
	 * Releases a lock on the given file path through GrpFileController for the current session. A
	 * missing path gives code 102.
	 */
	public ResponseVO releaseLockFile(HttpServletRequest request, HttpServletResponse response) {
		String filePath = request.getParameter("file");
		
		//param check
		if(filePath == null || filePath.isEmpty()) {
			return new ResponseVO(false, "102", "success");
		}
		
		GrpFileController gfc = new GrpFileController(request.getSession());
		gfc.unlockFile(filePath);
		
		return new ResponseVO(true, "000", "success");
	}
	
	/**
	 * Returns one page of active users in the admin's corp. The search field defaults to
	 * "username".
	 */
	public ResponseVO getUserList(HttpServletRequest request, HttpServletResponse response) {
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
		
		RequestWrapper req = new RequestWrapper(request);
		
		String field = req.getString("search_field", "username") ;
		String value = req.getString("search_value") ;
		String order = req.getString("order") ;
		int page = req.getInt("page");
		// A missing or non-positive page becomes 1 and pagelen becomes 25.
		page = page <= 0 ? 1 : page;
		
		int offset = req.getInt("pagelen");
		offset = offset <= 0 ? 25 : offset;
		
		User[] users = UserStore.getUserList(field, value, order, login.getCorpid(), page, offset, "A");
		int total = 0;
		
		if(users != null && users.length > 0) {
			// The total count comes from the first row's getTotal; an empty or null result reports
			// 0.
			total = users[0].getTotal();
		}
		
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("user_list", users);
		dataMap.put("total", total);
		
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	/**
	 * Sends push command 35 (forced termination) either to a chosen list of users or to every user
	 * with an active session.
	 */
	public ResponseVO sendPush(HttpServletRequest request, HttpServletResponse response) {
		String requestType = request.getParameter("req_type");	//0:connection list, 1:custom
		String[] selectedUsers = request.getParameterValues("users");
		
		JSONObject headerObj = new JSONObject();
		JSONObject bodyObj = new JSONObject();
		
		try {
			headerObj.put("cmd", 35);
			headerObj.put("domain", Conf.getPushDomain());
			headerObj.put("description", "PUSH_FORCED_TERMINATION");
			
			
			String message = PushCommon.makeMessage(headerObj, bodyObj);
			
			// Only req_type "0" uses the active-session list. Any other value, including a missing
			// one, walks the "users" parameters.
			if(!"0".equals(requestType)) {	//custom
				for(String userid : selectedUsers) {
					// Each send is followed by a 10 ms pause, so 100 users take at least one
					// second.
					PushCommon.sendPush(Conf.getPushDomain(), userid, message, true);
					Thread.sleep(10);
				}
			}else {	//connection list
				GrpFileController gfc = new GrpFileController(request.getSession());
				JSONObject sessionObj = gfc.getActiveSession();
				if(sessionObj.has("active_sessions")) {
					JSONArray sessionList = sessionObj.getJSONArray("active_sessions");
					// Users with several sessions are pushed once, because the set remembers who
					// has been sent to.
					Set<String> sentUserSet = new HashSet<String>();	//동일 사용자에게 두번이상 push 보내지 않도록
					if(sessionList != null) {
						JSONObject obj = null;
						for(int i=0; i<sessionList.length(); i++) {
							obj = sessionList.getJSONObject(i);
							if(obj.has("user_id")) {
								if(sentUserSet.contains(obj.getString("user_id"))) {
									continue;
								}
								
								// Sessions with an empty machine_name are skipped and the user is
								// not added to the set, so a later session of that user with a
								// machine name still gets the push.
								if(obj.getString("machine_name").isEmpty()) {  // 로그인 후 MachineName 이 없는 경우
									continue;
								}
								
								PushCommon.sendPush(Conf.getPushDomain(), obj.getString("user_id"), message, true);
								sentUserSet.add(obj.getString("user_id"));
								Thread.sleep(10);
							}
						}
					}
				}
			}
		}catch(Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "server error");
		}
		
		
		return new ResponseVO(true, "000", "success");
	}
	
	/**
	 * Creates a partner company of type "P" whose corp id and registration number are both the
	 * partnerid. When the outside link is on, the partner is mirrored there.
	 */
	public ResponseVO addPartner(HttpServletRequest request, HttpServletResponse respnose) {
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
		String partnerName = request.getParameter("partner_name");
		String partnerid = request.getParameter("partnerid");

		try {
			Corp partner = new Corp();
			partner.setAdmin(login.getUserid());
			partner.setCorpid(partnerid);
			partner.setRegnumber(partnerid);
			partner.setName(partnerName);
			partner.setCeo("");
			partner.setEmail("");
			partner.setPhone("");
			partner.setFax("");
			partner.setType("P");

			// The audit log records false when the local insert fails. With the outside link off,
			// a successful insert writes no audit entry.
			if (PartnerFactory.addPartner(partner)) {
				// 외부망 연결 사용중일 경우
				if (SysConfManager.getSystem().getString("OUTSIDE_PARTNER_USE").equals("1")) {
					String outsideIP = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");
					HttpParameter params = new HttpParameter();
					HttpConnection con = new HttpConnection();

					params.add("partnerid", partnerid).add("partner_name", partnerName);

					try {
						String postUrl = outsideIP + "/boxAPI/partner/addPartner";
						// A remote answer with result false, or any exception during the post,
						// removes the local partner again so both sides stay in step, and writes a
						// failed audit entry.
						JSONObject resultObj = new JSONObject(con.sendPost(postUrl, params));
						if (resultObj.getBoolean("result") == false) {
							com.cytalix.ef.util.Logger.error("outside server error. msg[" + resultObj.getString("msg") + "]");
							PartnerFactory.removeCorp(partnerid);
							LogWriter.auditLog(login.getUserid(), "createPartner", "created to partner [" + partnerName + "]", false);
						} else {
							LogWriter.auditLog(login.getUserid(), "createPartner", "created to partner [" + partnerName + "]", true);
						}
					} catch (Exception e) {
						com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
						PartnerFactory.removeCorp(partnerid);
						LogWriter.auditLog(login.getUserid(), "createPartner", "created to partner [" + partnerName + "]", false);
					}
				}
			} else {
				LogWriter.auditLog(login.getUserid(), "createPartner", "created to partner [" + partnerName + "]", false);
			}
		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "server error");
		}
		return new ResponseVO(true, "000", "success");
	}

	/**
	 * Creates a guest user inside a partner company with a random password. It mirrors the guest
	 * to the outside server when the link is on, and removes the local guest again if that fails.
	 */
	public ResponseVO addPartnerUser(HttpServletRequest request, HttpServletResponse response) {
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
		String corpid = request.getParameter("partnerid");
		String userid = request.getParameter("userid");
		String name = request.getParameter("name");
		String phone = request.getParameter("phone");
		String email = request.getParameter("email");
		
		try {
			// 외부 사용자 인증 정보 setting
			User guest = UserStore.getUser(userid);
			// An existing userid gives 301 before the password is generated or anything is
			// written.
			if (guest != null) {
				return new ResponseVO(false, "301", "already have a userid");
			}

			guest = new User();
			String passwd = SecurityUtil.getRandomPasswd();
			guest.setCorpid(corpid);
			// ancid is the creating admin's userid here, not the guest's own id as in addUser.
			guest.setAncid(login.getUserid());
			guest.setUserid(userid);
			guest.setPasswd(passwd);
			guest.setInsaSync("T");
			guest.setName(name);
			guest.setDutyname("");
			guest.setDutyid("");
			// Guests get org id "0", level User.GUEST and no due date.
			guest.setOrgid("0");
			guest.setPhone(phone);
			guest.setEmail(email);
			guest.setCellular("");
			guest.setNickname("");
			guest.setLevel(User.GUEST);
			guest.setStatus("A");
			guest.setDuedate("");

			if (GuestFactory.addGuest(guest)) { // 게스트 사용자 생성 성공시
				// 외부망 연결 사용중일 경우
				if (SysConfManager.getSystem().getString("OUTSIDE_PARTNER_USE").equals("1")) {
					String outsideIP = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");

					HttpConnection con = new HttpConnection();
					HttpParameter params = new HttpParameter();
					// The same random plaintext password goes to the outside server, so both
					// copies of the guest start with one password. The partner id is sent as the
					// remote orgid.
					params.add("userid", userid).add("name", name).add("orgid", corpid).add("passwd", passwd);

					if (phone != null && !phone.isEmpty())
						params.add("phone", phone);

					if (email != null && !email.isEmpty())
						params.add("email", email);

					try {
						String postUrl = outsideIP + "/boxAPI/partner/addUser";
						JSONObject resultObj = new JSONObject(con.sendPost(postUrl, params));

						if (resultObj.getBoolean("result") == false) {
							com.cytalix.ef.util.Logger.error("outside server error. msg[" + resultObj.getString("msg") + "]");
							// A remote failure or exception removes the local guest and logs a
							// failed audit entry, but the response still reports success.
							GuestFactory.removeGuest(guest);
							LogWriter.auditLog(login.getUserid(), "createPartnerUser", "created to partner user [" + name + "(" + userid + ")" + "]", false);
						} else {
							LogWriter.auditLog(login.getUserid(), "createPartnerUser", "created to partner user [" + name + "(" + userid + ")" + "]", true);
						}

					} catch (Exception e) { // 외부망 사용자 추가 중 에러
						GuestFactory.removeGuest(guest);
						LogWriter.auditLog(login.getUserid(), "createPartnerUser", "created to partner user [" + name + "(" + userid + ")" + "]", false);
					}
				}
			} else {
				LogWriter.auditLog(login.getUserid(), "createPartnerUser", "created to partner user [" + name + "(" + userid + ")" + "]", false);
				// A failed local insert is audited as false and answered with 500.
				return new ResponseVO(false, "500", "server error");
			}

		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "server error");
		}

		return new ResponseVO(true, "000", "success");
	}
	
	/**
	 * Renames a partner locally, then on the outside server when the link is on. A remote failure
	 * is only logged and does not undo the local rename.
	 */
	public ResponseVO modifyPartner(HttpServletRequest request, HttpServletResponse response) {
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
		String partnerid = request.getParameter("partnerid");
		String partnerName = request.getParameter("partner_name");

		try {
			// The partner must already exist; a missing one throws and is answered with 500.
			Corp partner = CorpStore.getPartner(partnerid);
			partner.setName(partnerName);

			if (PartnerFactory.modifyPartner(partner)) { // 외부 업체 수정 성공시
				// 외부망 연결 사용중일 경우
				if (SysConfManager.getSystem().getString("OUTSIDE_PARTNER_USE").equals("1")) {
					String outsideIP = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");

					HttpConnection con = new HttpConnection();
					HttpParameter params = new HttpParameter();
					params.add("partnerid", partnerid).add("partner_name", partnerName);

					try {
						String postUrl = outsideIP + "/boxAPI/partner/modPartner";
						JSONObject resultObj = new JSONObject(con.sendPost(postUrl, params));

						if (resultObj.getBoolean("result") == false) {
							com.cytalix.ef.util.Logger.error("outside server error. msg[" + resultObj.getString("msg") + "]");
						} else {
							// A success audit entry is written only after the remote call
							// succeeds. With the link off, a successful local rename is not
							// audited.
							LogWriter.auditLog(login.getUserid(), "modifyPartner", "modified to partner [" + partnerName + "(" + partnerid + ")" + "]", true);
						}
					} catch (Exception e) {
						com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
					}
				}
			} else {
				LogWriter.auditLog(login.getUserid(), "modifyPartner", "modified to partner [" + partnerName + "(" + partnerid + ")" + "]", false);
			}
		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "server error");
		}
		return new ResponseVO(true, "000", "success");
	}

	/**
	 * Updates a guest's details, status and due date, and optionally its password. Each change is
	 * mirrored to the outside server when the link is on.
	 */
	public ResponseVO modifyPartnerUser(HttpServletRequest request, HttpServletResponse response) {
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
		String userid = request.getParameter("userid");
		String name = request.getParameter("name");
		String phone = request.getParameter("phone");
		String email = request.getParameter("email");
		String stop = request.getParameter("stop");
		String passwd = request.getParameter("passwd");
		String duedate = request.getParameter("duedate");

		try {
			// Only "A" keeps the account active; any other value, including a missing one, sets
			// status "I".
			if ("A".equals(stop)) {
				stop = "A";
			} else {
				stop = "I";
			}

			User guest = UserStore.getUser(userid);
			guest.setName(name);
			guest.setPhone(phone);
			guest.setEmail(email);
			guest.setStatus(stop);
			guest.setDuedate(duedate);

			// A password change is written and the guest's sessions are dropped before modifyGuest
			// runs. That change stays even if modifyGuest then returns false.
			if ((passwd != null) && !passwd.isEmpty()) { // 변경할 비밀번호를 입력한 경우
				guest.setInsaSync("T");
				guest.setPasswd(passwd); // 사용자 비밀번호 평문 설정. 밑에서 암호화 해줌.

				// generatePassword reads the plaintext set just above. The array returns the hash,
				// the salt and passwd_ex, in that order.
				String[] passwdObj = UserPasswdHelper.generatePassword(guest, false, false);

				String new_passwd = passwdObj[0];
				String salt = passwdObj[1];
				String new_passwd_ex = passwdObj[2];

				guest.setPasswd(new_passwd);
				guest.setSalt(salt);
				guest.setPasswd_ex(new_passwd_ex);
				guest.setUseSync("");

				// 사용자 암호정보 수정
				UserCreator.modifyUserPasswd(guest);
				// 유저 암호 로그 삽입
				UserCreator.insUserPasswordLog(guest.getUserid(), guest.getPasswd(), guest.getSalt(), "0");

				// 사용자 LoginSession 정보 삭제
				SessionManager.getInstance().removeUserTable(userid);
			}

			if (GuestFactory.modifyGuest(guest)) { // 게스트 사용자 수정 성공시
				// 외부망 연결 사용중일 경우
				if (SysConfManager.getSystem().getString("OUTSIDE_PARTNER_USE").equals("1")) {
					String outsideIP = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");

					HttpConnection con = new HttpConnection();
					HttpParameter params = new HttpParameter();
					params.add("userid", userid).add("name", name);

					if (phone != null && !phone.isEmpty())
						params.add("phone", phone);

					if (email != null && !email.isEmpty())
						params.add("email", email);

					// Optional fields are sent only when non-empty. stop always holds "A" or "I"
					// at this point, so it is always sent, and the password is sent as the
					// plaintext from the request.
					if (stop != null && !stop.isEmpty())
						params.add("stop", stop);

					if (passwd != null && !passwd.isEmpty())
						params.add("passwd", passwd);

					if (duedate != null && !duedate.isEmpty())
						params.add("duedate", duedate);

					try {
						String postUrl = outsideIP + "/boxAPI/partner/modUser";
						JSONObject resultObj = new JSONObject(con.sendPost(postUrl, params));

						if (resultObj.getBoolean("result") == false) {
							com.cytalix.ef.util.Logger.error("outside server error. msg[" + resultObj.getString("msg") + "]");
						} else {
							LogWriter.auditLog(login.getUserid(), "modifyPartnerUser", "modifid to partner user [" + name + "(" + userid + ")" + "]", true);
						}

					} catch (Exception e) { // 외부망 사용자 수정 중 에러
						com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
					}
				}
			} else {
				LogWriter.auditLog(login.getUserid(), "modifyPartnerUser", "modifid to partner user [" + name + "(" + userid + ")" + "]", false);
			}

		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "server error");
		}

		return new ResponseVO(true, "000", "success");
	}
	
	/**
	 * Deletes a partner company, and on the outside server too when the link is on. Exceptions are
	 * logged only, and the method answers success in every case.
	 */
	public ResponseVO deletePartner(HttpServletRequest request, HttpServletResponse response) {
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
		String partnerid = request.getParameter("partner_id");

		try {
			// 외부망 연결 사용중일 경우
			if (SysConfManager.getSystem().getString("OUTSIDE_PARTNER_USE").equals("1")) {
				String outsideIP = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");

				HttpConnection con = new HttpConnection();
				HttpParameter params = new HttpParameter();
				// The remote delete is attempted only after the local delete succeeds, so a failed
				// local delete never reaches the outside server.
				if (PartnerFactory.removeCorp(partnerid)) { // 로컬 삭제 성공시
					params.add("partnerid", partnerid);

					try {
						String postUrl = outsideIP + "/boxAPI/partner/delPartner";
						JSONObject resultObj = new JSONObject(con.sendPost(postUrl, params));

						if (resultObj.getBoolean("result") == false) {
							com.cytalix.ef.util.Logger.error("outside server error. msg[" + resultObj.getString("msg") + "]");
						} else {
							LogWriter.auditLog(login.getUserid(), "deletePartner", "deleted to partner [" + partnerid + "]", true);
						}
					} catch (Exception e) {
						com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
					}
				} else { // 로컬 삭제 실패시
					LogWriter.auditLog(login.getUserid(), "deletePartner", "deleted to partner [" + partnerid + "]", false);
				}
			} else if (PartnerFactory.removeCorp(partnerid)) {
				LogWriter.auditLog(login.getUserid(), "deletePartner", "deleted to partner [" + partnerid + "]", true);
			} else {
				LogWriter.auditLog(login.getUserid(), "deletePartner", "deleted to partner [" + partnerid + "]", false);
			}
		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
		}

		return new ResponseVO(true, "000", "Success");
	}
	
	/**
	 * Deletes each guest listed in "users", locally first and then on the outside server when the
	 * link is on. A failed remote delete is logged but not retried.
	 */
	public ResponseVO deletePartnerUser(HttpServletRequest request, HttpServletResponse response) {
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
		String[] rows = request.getParameterValues("users");

		try {
			// The server URL and connection are read once and reused for every user in the loop.
			String outsideIP = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");
			HttpConnection con = new HttpConnection();
			HttpParameter params = new HttpParameter();

			User guest = null;
			for (int i = 0; i < rows.length; i++) {
				guest = UserStore.getUser(rows[i]);
				GuestFactory.removeGuest(guest);
				// 외부망 연결 사용중일 경우
				if (SysConfManager.getSystem().getString("OUTSIDE_PARTNER_USE").equals("1")) {

					// The reused parameter list is cleared each round so that only the current
					// userid is posted.
					params.clearParams();
					params.add("userid", rows[i]);
					try {
						String postUrl = outsideIP + "/boxAPI/partner/delUser";
						JSONObject resultObj = new JSONObject(con.sendPost(postUrl, params));

						if (resultObj.getBoolean("result") == false) {
							com.cytalix.ef.util.Logger.error("outside server error. msg[" + resultObj.getString("msg") + "]");
						} else {
							LogWriter.auditLog(login.getUserid(), "deletePartnerUser", "deleted to partner user [" + rows[i] + "]", true);
						}
					} catch (Exception e) {
						com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
					}
				}
			}
		} catch (Exception e) {
			// Any exception outside the per-user remote call stops the loop. Guests already
			// removed stay removed, and one failed audit entry with an empty name is written.
			logger.error(e, e.fillInStackTrace());
			LogWriter.auditLog(login.getUserid(), "deletePartner", "deleted to partner user []", false);
			return new ResponseVO(false, "500", "server error");
		}

		return new ResponseVO(true, "000", "success");
	}
	
	/**
	 * Returns partners matching the search text, one page at a time.
	 */
	public ResponseVO getPartnerList(HttpServletRequest request, HttpServletResponse response) {
		String sPage = request.getParameter("page");
		String sOffset = request.getParameter("offset");
		String search = request.getParameter("search");

		int page = 1;
		int offset = 10000;
		// If either value fails to parse, both are reset, so a valid page with a bad offset still
		// gives page 1 with offset 10000.
		try {
			page = Integer.parseInt(sPage);
			offset = Integer.parseInt(sOffset);
		} catch (Exception e) {
			page = 1;
			offset = 10000;
		}

		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		Corp[] partners = CorpStore.getPartnerList(search, page, offset);
		// The total comes from the first row. An empty result reports 0 and passes the array
		// (possibly null) through unchanged.
		if (partners != null && partners.length > 0) {
			dataMap.put("total", partners[0].getTotal());
			dataMap.put("partner_list", partners);
		} else {
			dataMap.put("total", 0);
			dataMap.put("partner_list", partners);
		}

		return new ResponseVO(true, "000", "success", dataMap);
	}

	/**
	 * Lists the guests of one partner corp as a fixed first page of up to 100 rows with no search
	 * text or ordering.
	 */
	public ResponseVO getPartnerUserList(HttpServletRequest request, HttpServletResponse response) {
		String corpid = request.getParameter("corpid");

		int page = 1;
		int offset = 100;

		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		User[] guests = UserStore.getGuestList(corpid, "", "", page, offset);
		if (guests != null && guests.length > 0) {
			dataMap.put("total", guests[0].getTotal());
			dataMap.put("guest_list", guests);
		} else {
			dataMap.put("total", 0);
			dataMap.put("guest_list", guests);
		}

		return new ResponseVO(true, "000", "success", dataMap);
	}

	/**
	 * Returns the takeout agent state list from ApprovalStore as it is, with no parameters.
	 */
	public ResponseVO getTakeoutAgentStateList(HttpServletRequest request, HttpServletResponse response) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();

		List<Map<String, String>> resultList = ApprovalStore.getTakeoutAgentStateList();

		dataMap.put("agent_list", resultList);

		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	/**
	 * Makes sure a user exists. An unknown userid is created in the default domain with org "1",
	 * level User.USER and a random password; a known one is left untouched. The name parameter is
	 * used only on creation.
	 */
	public ResponseVO checkUser(HttpServletRequest request, HttpServletResponse response){
		String userid = request.getParameter("userid");
		String name = request.getParameter("name");
		
		try {
			HashMap<String, Object> userInfo = SysConfManager.getUserInfo(userid);
			if(userInfo == null) {
				ShareFolder defaultUserFolder = new ShareFolder();
				// The INIT_USERDISK value is used as the disk size directly, with no ×1024
				// scaling.
				defaultUserFolder.setDisksize(SysConfManager.getSystem().getLong("INIT_USERDISK"));

				User user = new User();
				user.setCorpid(Conf.getDefaultDomain());
				user.setOrgid("1");
				user.setUserid(userid);
				user.setAncid(userid);
				user.setName(name);
				user.setNickname(userid);
				user.setPasswd(SecurityUtil.getRandomPasswd());
				user.setType(String.valueOf(0));
				user.setLevel(User.USER);
				user.setStatus("A");

				user.setInsaSync("T");
				user.setDutyid("");
				user.setEmail("");
				user.setAddr1("");
				user.setAddr2("");
				user.setPhone("");
				user.setCellular("");
				user.setApprovalRoute("");
				
				UserFactory.addUser(user, defaultUserFolder);
			}
		}catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "server error");
		}
		
		return new ResponseVO(true, "000", "success");
	}

	/**
	 * Registers a licence key through GrpFileController, stores the key settings in system config
	 * and reports whether the licence server accepted the key.
	 */
	public ResponseVO addLicenceKey(HttpServletRequest request, HttpServletResponse response){
		String licenseKey	= request.getParameter("lic_key");
		String lic_flag		= request.getParameter("lic_flag");
		String lic_mail		= request.getParameter("lic_mail");
		String lic_day		= request.getParameter("lic_day");

		String url			= "";
		// lic_flag "true" takes the URL from LICENSE2_CLOUD_URL; any other value takes it from the
		// lic_url parameter.
		if("true".equals(lic_flag)){
			url = SysConfManager.getSystem().getString("LICENSE2_CLOUD_URL");
		}else{
			url	= request.getParameter("lic_url");
		}

		if (url.indexOf("http://") != -1)
			url = url.replace("http://","https://");
		else if(url.indexOf("https://") == -1)
			url = "https://"+url;
		
		JSONObject json = null;
		try{
			GrpFileController gfc = new GrpFileController(request.getSession());
			json = gfc.registerLicenseKey(licenseKey, url, lic_flag);

				// Each setting is updated first and inserted only when the update reports false,
				// so repeated registrations overwrite rather than duplicate.
				if(!SysConfManager.updateValue("LICENSE2_KEY", licenseKey))
					SysConfManager.addValue("LICENSE2_KEY", licenseKey, "");
				if(!SysConfManager.updateValue("LICENSE2_FLAG", lic_flag))
					SysConfManager.addValue("LICENSE2_FLAG", lic_flag, "");
				// The local URL is stored only for lic_flag "false".
				if("false".equals(lic_flag)) {
					if(!SysConfManager.updateValue("LICENSE2_LOCAL_URL", url))
						SysConfManager.addValue("LICENSE2_LOCAL_URL", url, "");
				}
				if(!SysConfManager.updateValue("LICENSE2_MAIL", lic_mail))
					SysConfManager.addValue("LICENSE2_MAIL", lic_mail, "");
				if(!SysConfManager.updateValue("LICENSE2_TERM", lic_day))
					SysConfManager.addValue("LICENSE2_TERM", lic_day, "");

			// The settings and licence info are stored before the result is inspected, so a
			// rejected key is still recorded.
			SysConfManager.setLicenceInfo(json);

			// Both a false "result" and a false "validate_product_key" give code 506 with the
			// server's JSON in the data map.
			if(json.getBoolean("result") == false) {
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("license", json);
				return new ResponseVO(false, "506", "Licence FAIL!!!!", dataMap);
			}

			boolean validateKey = json.getBoolean("validate_product_key");
			
			if(validateKey == false){
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("license", json);
				return new ResponseVO(false, "506", "Licence FAIL!!!!", dataMap);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("license", json);
		return new ResponseVO(true, "000", "success", dataMap);
	}

	/**
	 * Asks GrpFileController to verify the stored licence key and returns the server's JSON under
	 * "license". Exceptions are printed.
	 */
	public ResponseVO verifyLicenseKey(HttpServletRequest request, HttpServletResponse response) {
		JSONObject json = null;

		try {
			GrpFileController gfc = new GrpFileController(request.getSession());
			json = gfc.verifyLicenseKey();
			json.getBoolean("result");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("license", json);
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	/**
	 * Registers a legacy user as a full user with the default disk size and, after a successful
	 * add, grants the roles its level bits call for.
	 */
	public ResponseVO useUserLicence(HttpServletRequest request, HttpServletResponse response) {
		String userid = request.getParameter("userid");
		
		try {
			ShareFolder defaultUserFolder = new ShareFolder();
			defaultUserFolder.setDisksize(SysConfManager.getSystem().getLong("INIT_USERDISK"));
			
			// An unknown legacy userid gives 203 before anything is written.
			User user = LegacyUserStore.getLegacyUserInfo2(userid);
			if(user == null) return new ResponseVO(false, "203", "user infomation not exists");

			user.setAncid(user.getUserid());
			// The account's own userid becomes its ancid, and its creator is marked "legacy".
			user.setCreator("legacy");

			if(UserFactory.addUser(user, defaultUserFolder)) {
				// Each role is granted only when all bits of its constant are present in the
				// level, so a level can give the org manager role, the system admin role, both or
				// neither.
				if(User.MANAGER == (user.getLevel() & User.MANAGER)) OrgPermissionFactory.createOrgManager(user);

				if(User.DOMAIN == (user.getLevel() & User.DOMAIN)) SystemPermissionFactory.createSystemAdmin(user);
			}
			com.cytalix.ef.util.Logger.info("\n 계정 정보등록 : "+user.getUserid());
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return new ResponseVO(true, "000", "success");
	}

}
