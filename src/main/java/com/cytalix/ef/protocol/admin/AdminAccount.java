/*
 * Serves a system administrator's JSON requests for organization trees, user accounts, duties,
 * departments and collection settings, choosing the work by the "target" request parameter in one
 * long if/else chain. Each request first passes a permission check on the admin login kept in the
 * session, except on paths ending in /index.jsp, and then resolves a language code. Each branch
 * reads its parameters and calls the static store, factory and creator classes to read or change
 * data. It writes audit entries through LogWriter, and most branches print one JSON object to the
 * response writer. GET requests are handled exactly like POST.
 */
package com.cytalix.ef.protocol.admin;

import com.estorm.sync.url.MemberData;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.cert.UserLimitException;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.duty.Duty;
import com.cytalix.ef.duty.InvalidDutyException;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.org.OrgFactory;
import com.cytalix.ef.perm.OrgPermissionFactory;
import com.cytalix.ef.perm.SystemPermissionFactory;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.cifs.CIFSStore;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.duty.DutyCreator;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.org.RootOrgStore;
import com.cytalix.ef.store.dbstore.policy.PolicyCreator;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.InvalidUserException;
import com.cytalix.ef.user.RoleChecker;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserException;
import com.cytalix.ef.user.UserFactory;
import com.cytalix.ef.user.UserPasswdHelper;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.SecurityUtil;
import com.cytalix.ef.util.PushCommon;
import com.cytalix.ef.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-request values live in local variables of doPost. The session carries the admin login, the
 * locale and the tree request time from one call to the next.
 */
public class AdminAccount extends HttpServlet {

	private static AccountMethod accountMethod = new AccountMethod();
	
	public AdminAccount() {
		super();
	}

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Sets the content type, checks the login and role, and resolves the locale before running the
	 * matching branch. A target that matches no branch sends an empty body with the status left as
	 * it is.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		// The charset must be set before getWriter is called so that the writer encodes the JSON
		// as UTF-8.
		response.setContentType("application/json; charset=UTF-8");
		PrintWriter out = response.getWriter();
		

		  
		// These are message codes for the msg field in addUserInfo. "2" is a general failure, and
		// "0" is sent both on success and when the user id already exists.
		String MSG_FAIL     = "2";
		String MSG_USEREXIST     = "0";

		String target = request.getParameter("target");
		
		// This is null when the session holds no admin login.
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
	
		/****************************************************************
		 * check permission
		 ****************************************************************/
		String servletPath = request.getServletPath();
		// Paths ending in /index.jsp skip this check. Every other path needs a login, or the reply
		// is 401. RoleChecker must also accept the login's level as system admin, or the reply is
		// 403. The return ends the request with only the status set.
		if(servletPath == null || !servletPath.endsWith("/index.jsp")) {
			if(login == null) {
				login = new LoginSessionListener();
				try {
					response.setStatus(401);
					return;
				} catch( Exception e ){
					e.printStackTrace();
				}	
			}	
			if(!RoleChecker.isSystemAdmin(login.getLevel())) {
				try {
					response.setStatus(403);
					return;
				} catch( Exception e ){
					e.printStackTrace();
				}	
			}
		}


		/****************************************************************
		 * check language
		 ****************************************************************/
		String locale = request.getSession().getAttribute("locale")==null?"":request.getSession().getAttribute("locale").toString();
		// A session locale containing "en" anywhere maps to "en", and any other non-empty value
		// maps to "ko", so "en_US" becomes "en" and "ja" becomes "ko". With no session value, the
		// language code of the request's locale is used unchanged.
		if(locale != null && !locale.isEmpty()) {
			if(locale.indexOf("en")>-1) {
				locale = "en";
			} else {
				locale = "ko";
			}
		} else { 
			locale = request.getLocale().getLanguage();
		}
		// lang is only passed on in modifyOrgName. The resolved locale string itself is also used
		// by changeLang and for new users.
		MultiLang lang = new MultiLang(locale);
	
		/****************************************************************
		 * judging branch
		 ****************************************************************/
		if ("getTree".equals(target)) {
			// Builds the whole tree of the admin's corporation as one flat array: the root org
			// first, then every sub-org from getAllSubList in the order returned, each as its own
			// JSON object.
			Org rorg = RootOrgStore.getRootOrg(login.getCorpid());
			String rootOrgid = rorg.getOrgid();
			
			List<Org> subOrgList = OrgStore.getAllSubList(rootOrgid);
				
			JSONArray jsonArr = new JSONArray();
					
			// The root is added only when its orgid is non-empty.
			if ( rorg != null && !rorg.getOrgid().isEmpty()) {
				jsonArr.put(rorg.toJSON());
			}
			if ( subOrgList != null) {
				for( int i = 0 ; i < subOrgList.size(); i++ ){
					jsonArr.put(subOrgList.get(i).toJSON());
				}
			}
			JSONObject jsonObj = new JSONObject();
			
			try {
				jsonObj.put("result", true);
				jsonObj.put("treeList", jsonArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Records when the tree was last sent, in milliseconds since the epoch.
			request.getSession().setAttribute("orgtree_request_time", Calendar.getInstance().getTimeInMillis());
			
			out.println(jsonObj);	
		}  else if ("getSubTree".equals(target)) {

			// Returns the children of one orgid under treeList. When the store returns null, the
			// reply is an empty object {} with no result field.
			String orgId = request.getParameter("orgid");

			List<Org> subOrgList = OrgStore.getSubOrgList(orgId);
			JSONObject jsonObj = new JSONObject();
			if ( subOrgList != null) {
				JSONArray jsonArr = new JSONArray();
				
				for( int i = 0 ; i < subOrgList.size(); i++ ){
					jsonArr.put(subOrgList.get(i).toJSON());
				}
				
				
				try {
					jsonObj.put("treeList", jsonArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			out.println(jsonObj);	
		} else if ("resetPassword".equals(target)) {
			JSONObject jsonObj = new JSONObject();
			// With the members service on, the reset goes through MemberData.initPassword, and
			// only a reply with result true clears the password error count. Otherwise the
			// password is changed locally using the PASS_RESET_TYPE setting, and the user is sent
			// a push with cmd 23.
			String userId = request.getParameter("userid");
						
			try {
				if (Conf.useMembers()) {
					User user = UserStore.getUser(userId);
					try {
						JSONObject json = new JSONObject(MemberData.initPassword(userId, user.getEmail()));
						// A false result sets msg to false, and the has check below keeps that
						// value instead of overwriting it with true.
						if (json.getBoolean("result")) {
							UserStore.resetPasswdErrorCount(userId);
						} else {
							jsonObj.put("msg", false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Rethrowing hands the failure to the outer catch, which writes a failed
						// audit entry and leaves msg unset.
						throw e;
					}
				} else {
					UserPasswdHelper.changePassword(userId, SysConfManager.getSystem().getString("PASS_RESET_TYPE"));
					JSONObject headerObj = new JSONObject();
					JSONObject bodyObj = new JSONObject();
					headerObj.put("cmd", 23);
					headerObj.put("domain", Conf.getPushDomain());
					headerObj.put("description", "PUSH_CHANGE_PASSWORD");
					String message = PushCommon.makeMessage(headerObj, bodyObj);
					PushCommon.sendPush(Conf.getPushDomain(), userId, message, true);	
				}
				// Reached only when nothing above threw, so the success entry always follows a
				// completed reset or member call.
				LogWriter.auditLog(login.getUserid(), "resetUserPassword", userId, true);
				
				if (!jsonObj.has("msg")) jsonObj.put("msg", true);
			} catch (Exception e) {
				e.printStackTrace();
				LogWriter.auditLog(login.getUserid(), "resetUserPassword", userId, false);
			}
			
			// After an exception the reply is {} with no msg field.
			out.println(jsonObj);
		} else if ("getUserInfo".equals(target)) {
			String userId = request.getParameter("userid");
			// Extends the user's own JSON with fixed false flags, a stop flag derived from status,
			// configuration switches and the role bit values 4, 16 and 32.
			User user = UserStore.getUser(userId);
			
			JSONObject jsonObj = user.toJSON();
		  	try {
		  		jsonObj.put("outsideLogin",  false);
		  		jsonObj.put("folderView",  false);
		  		// Any status other than "A" is reported as stopped. updateUserInfo writes "I" for
		  		// stopped and "A" otherwise.
		  		jsonObj.put("stop", !user.getStatus().equals("A"));
		  		jsonObj.put("createGuest",  false);
		  		jsonObj.put("confUserMemeber",  Conf.useMembers());
		  		jsonObj.put("confUserPrivate",  Conf.usePrivate());
		  		
				// logintype stays 0 unless direct OTP is enabled and the system login type is
				// nonzero. Only then is the per-user value read.
				int logintype = 0;
				if (Conf.useDirectOTP()) {
					if (Conf.getSystemLoginType() != 0) {
						logintype = UserStore.getLogintype(user.getUserid());
					}
				}
				jsonObj.put("logintype",  logintype);
				
		  		jsonObj.put("User_MANAGER",  4);
		  		jsonObj.put("User_DOMAIN",  16);
		  		jsonObj.put("User_APPROVER",  32);

		  		// The passwd value goes through SecurityUtil.getMD5HashString before it is put in
		  		// the reply.
		  		jsonObj.put("md5",  SecurityUtil.getMD5HashString(user.getPasswd()));
				
				/****************************************************************
				 * 전자결재
				 ****************************************************************/
				String approver = "";
				String autoApproval = "";
				String autoApproveComment = "";
				String enablePrint = "";
				// The approver, auto approval and enable_print values are read only when
				// BOX_USE_FILING_CARE is on. Otherwise the three approver fields are sent as empty
				// strings and enable_print is left out.
				if(SysConfManager.getSystem().getBoolean("BOX_USE_FILING_CARE")) {
					User app = UserStore.getApprover(user.getUserid());
					if (app != null) {
						approver = app.getUserid();
						autoApproval = app.getAuto_approval();
						autoApproveComment = app.getAuto_approve_comment();
					}
					
					enablePrint = UserStore.getEnablePrint(user.getUserid());
					
					jsonObj.put("enable_print", enablePrint);
				}
				jsonObj.put("approver", approver);
				jsonObj.put("autoApproval", autoApproval);
				jsonObj.put("autoApproveComment", autoApproveComment);
			} catch (Exception e) {
				// A failure while adding fields is logged, and the partly built object is still
				// printed.
				Logger.error(e,e.fillInStackTrace());
			}
		  	
			out.println(jsonObj);
		} else if ("updateUserInfo".equals(target)) {
			
			JSONObject jsonObj = new JSONObject();
			RequestWrapper req  = new RequestWrapper(request);
			
			req.getString("sysid");
			req.getString("corpid");
			// orgid defaults to null when absent. orgoldid is the user's previous org and is used
			// below to drop the manager right there.
			String orgId = req.getString("orgid",null);
			String orgOldId = req.getString("orgoldid");
			String dutyId = req.getString("dutyid");
			String userId = req.getString("userid");
			String userNm = req.getString("name");
			String email = req.getString("email");
			String addr1 = req.getString("addr1");
			String addr2 = req.getString("addr2");
			String member_no = req.getString("idnumber");
			String phone = req.getString("phone");
			String cellular = req.getString("cellular");
			String dueDate = req.getString("duedate");
			String appid = req.getString("appid");
			
			String useSyncPolicy = req.getString("usesyncpolicy");
			String useSync = req.getString("usesync");
			String synctype = req.getString("synctype");
			String custom = req.getString("custom");
			int area_p = req.getInt("area_p");
			int area_o = req.getInt("area_o");
			int area_s = req.getInt("area_s");
			
			// Reduces the userdisk text to digits by removing commas, cutting everything from the
			// first dot and dropping non-digits. For example "1,024.5 MB" becomes "1024". An empty
			// result means 0, which leaves the drive size unchanged below.
			String diskSize = req.getString("userdisk");
			diskSize = diskSize.replaceAll(",", "");
			if(diskSize.indexOf(".") >= 0){
				diskSize = diskSize.substring(0, diskSize.indexOf("."));
			}
			diskSize = diskSize.replaceAll("[^0-9]", "");
			long disksize = diskSize.isEmpty() ? 0 : Long.parseLong(diskSize);
		
			boolean manager = req.getBoolean("manager");
			boolean system = req.getBoolean("system");
			req.getBoolean("outsidelogin");
			req.getBoolean("folderview");
			boolean stop = req.getBoolean("stop");
			boolean createguest = req.getBoolean("createguest");
			boolean admin = req.getBoolean("admin");
			boolean emailadmin = req.getBoolean("emailadmin");
			boolean cctvadmin = req.getBoolean("cctvadmin");
			boolean submanager = req.getBoolean("submanager");
			boolean notcare = req.getBoolean("notcare");
			int rank = req.getInt("rank_mod");
			int approver = req.getInt("approver");

			
			int level = 0;
			String enablePrint = req.getString("enable_print");
			boolean isAutoApproval = req.getBoolean("auto_approval");
			String autoComment = req.getString("auto_comment");
			
			// 권한 레벨 비트 계산
			if(rank == 16) {
				// Rank 16 sets bits 0x10, 4, 0x200 and 8, giving 0x21C. It forces manager and
				// admin on and system off, and it ignores the createguest and submanager flags.
				// Here only rank_mod 16 selects this branch, although an admin flag of true still
				// grants system admin below.
				level |= 0x10|4|0x200;
				level |= 8;
				manager = true;
				system = false;
				admin = true;
			} else {
				// Rank 4 sets bit 4 and manager, plus 0x20 when approver is 32. A manager checkbox
				// alone adds no bit here but still makes the user an org manager below.
				if (rank == 4) {
					level |= 4;
					
					manager = true;
					
					if (approver == 32)
						level |= 0x20;
				}
				
				if (system)
					level |= 8;
			
				if (createguest)
					level |= 0x200;
				
				if (submanager)
					level |= 0x1000;
			}
	
		
	
			// These three flags apply on every rank. For example, rank 4 with approver 32 and
			// emailadmin gives 4|0x20|0x400 = 0x424.
			if(emailadmin)	level |= 0x400;
			if(cctvadmin)	level |= 0x800;
			
			if (notcare)
				level |= 0x10000;
		
			
			// Loads the existing record and overwrites it field by field. The previous level is
			// kept for the change log below.
			User user = UserStore.getUser(userId);

			int oldLevel = user.getLevel();
			
			user.setOrgid(orgId);
			user.setDutyid(dutyId);
			user.setUserid(userId);
			user.setAncid(userId);
			user.setName(userNm);
			user.setEmail(email);
			user.setAddr1(addr1);		
			user.setAddr2(addr2);		
			user.setPhone(phone);
			user.setCellular(cellular);
			
			// The idnumber field is stored as the nickname.
			user.setNickname(member_no);
	
			user.setLevel(User.USER | level);

			// Stopping sets status "I" and sends a push with cmd 21 at once, before the record is
			// saved. Reactivating sets "A" and clears the password error count.
			if (stop) {
				user.setStatus("I");
				
				JSONObject headerObj = new JSONObject();
				JSONObject bodyObj = new JSONObject();
				try {
					headerObj.put("cmd", 21);
					headerObj.put("domain", Conf.getPushDomain());
					headerObj.put("description", "PUSH_STOP_ACCOUNT");		
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String message = PushCommon.makeMessage(headerObj, bodyObj);
				PushCommon.sendPush(Conf.getPushDomain(), userId, message, true);
			} else {
				user.setStatus("A");
				user.setPasswderrcount(0);
			}
			
			// Only policy "A" copies the per-user sync settings, with the sync area stored as the
			// sum area_p+area_o+area_s, for example 1+2+4 = 7. Any other policy stores just the
			// policy value.
			if(useSyncPolicy.equals("A")) {
				user.setUseSyncPolicy(useSyncPolicy);
				user.setUseSync(useSync);
				user.setSyncType(synctype);
				user.setSyncCustom(custom);
				user.setSyncArea(area_p+area_o+area_s);
			}else {
				user.setUseSyncPolicy(useSyncPolicy);
			}
			
			
			user.setDuedate(dueDate);
			user.setApprovalRoute(appid);
			
			// The parsed size is multiplied by 1024 before it is stored, so 1024 becomes 1048576.
			// A value of 0 keeps the current size.
			if( disksize != 0 )
				user.getDrive().setDisksize(disksize*1024);

			try {
			    /*
			     * 회원의 소속이 변경되는 경우, 
			     * 1. 회원에 설정된 마운트 정보를 삭제한다.
			     * 2. 머신 관리자 정보를 변경한다.
			     */
			    HashMap<String, Object> oldInfo = SysConfManager.getUserInfo(user.getUserid());
			    // oldInfo comes from the database before this save, so it still holds the previous
			    // orgid. When the org differs, mount info is removed, the machine manager is moved
			    // and the org manager right is dropped, all before modifyUser.
			    if (!user.getOrgid().equals(oldInfo.get("orgid").toString())) {
			        CIFSStore.deleteChangedOrgMountInfo(user.getUserid());
			        PolicyCreator.changeMachineManager(user.getUserid(), oldInfo.get("orgid").toString());
			    
			        // 소속 부서가 변경되면, 부서관리자 권한 삭제
			        OrgPermissionFactory.removeOrgManager(user);
			    }
			    
				// Permission, log and approval steps run only when modifyUser reports success. A
				// false return writes a failed audit entry and leaves msg unset.
				if (UserFactory.modifyUser(user)) {	
					LogWriter.auditLog(login.getUserid(), "modifyUser", user.getUserid(), true);
				
					if (admin) {										
						try {
						    // Removing and then creating the admin right rebuilds the grant. A
						    // CreateFailureException here is printed and processing goes on.
						    SystemPermissionFactory.removeSystemAdmin(user);
						    SystemPermissionFactory.createSystemAdmin(user);
						} catch (CreateFailureException e) {
						    e.printStackTrace();
						}			
					} else {
						// For non-admins any error from the removal is ignored.
						try {
							SystemPermissionFactory.removeSystemAdmin(user);
						} catch( Exception e ){}
						
					}
	
					// Org manager rights are only touched when org or cooperate mode is on.
					if ( Conf.useOrg()|| Conf.useCooperate() ) {
						if ( manager || submanager ) {
							try {
								// orgid is set to orgoldid for a moment so that removeOrgManager
								// drops the right on the previous org. It is then restored before
								// createOrgManager grants the right on the new org.
								user.setOrgid(orgOldId);
								OrgPermissionFactory.removeOrgManager(user);	
							} catch ( CreateFailureException e ) {}
							user.setOrgid(orgId);
		
							try {
								OrgPermissionFactory.createOrgManager(user);	
							} catch ( CreateFailureException e ) {
								e.printStackTrace();
							}
				            
				            
						} else {
							try {
								OrgPermissionFactory.removeOrgManager(user);	
							} catch ( CreateFailureException e ) {}
						}
					}
					
					// A level change writes an "AC" log whose description is the name, the old
					// level and the new level joined by commas. For example, old level 5 with new
					// bits 12 gives the tail ",5,13".
					if (oldLevel != (1| level)) {
						Log log = new Log();
						log.setType("AC");
						log.setCorpid(user.getCorpid());
						log.setUserid(login.getUserid());
						log.setIp(request.getRemoteAddr());			
						log.setDesc(user.getName()+","+oldLevel+","+(1|level));
						try {
							LogWriter.log(log);
						} catch (CreateFailureException e) {
							Logger.error(e,e.fillInStackTrace());
						}
					}
		  	        // logintype is read from the raw request and applied only when present and
		  	        // non-empty. Integer.parseInt runs after the save, so a non-numeric value
		  	        // lands in the NumberFormatException catch with msg unset.
		  	        String logintype = request.getParameter("logintype");
					if(logintype != null && !"".equals(logintype)){
						
						UserCreator.setLoginType(Integer.parseInt(logintype),userId);
					}
					
					try {
						jsonObj.put("msg", true);
					} catch (JSONException e) {
					
						e.printStackTrace();
					}
					
					/****************************************************************
					 * 전자결재
					 ****************************************************************/
					if(SysConfManager.getSystem().getBoolean("BOX_USE_FILING_CARE")) {
						// Auto approval is stored as "1" or "0", and the comment is cleared when
						// it is off.
						if (isAutoApproval) {
							user.setAuto_approval("1");
							user.setAuto_approve_comment(autoComment);
		            	} else {
							user.setAuto_approval("0");
							user.setAuto_approve_comment("");
		            	}
		            	UserCreator.updUserAutoApprover(user);
		            	
		            	// enable_print is written, and a push with cmd 37 and permission "print"
		            	// is sent, only when the new value differs from the stored one.
		            	String isPrint = UserStore.getEnablePrint(user.getUserid());
		            	if (!isPrint.equals(enablePrint)) {
		            		try {
		            			UserCreator.updEnablePrint(user.getUserid(), enablePrint);
		            			
		            			JSONObject headerObj = new JSONObject();
		            			JSONObject bodyObj = new JSONObject();
		            			headerObj.put("cmd", 37);
		            			headerObj.put("domain", Conf.getPushDomain());
		        				headerObj.put("description", "PUSH_BOXS_CHANGE_PERMISSION");		
		        				bodyObj.put("permission", "print");
		            			String message = PushCommon.makeMessage(headerObj, bodyObj);
		            			PushCommon.sendPush(Conf.getPushDomain(), user.getUserid(), message, true);
		            		} catch (Exception e) {
		            			Logger.error(e,e.fillInStackTrace());
		            		}
		            	}
					}
				} else {
					LogWriter.auditLog(login.getUserid(), "modifyUser", user.getUserid(), false);
				}
			} catch (NumberFormatException | UserException | InvalidUserException | CreateFailureException e) {
				e.printStackTrace();
			}
			
			out.println(jsonObj);
		} else if ("addUserInfo".equals(target)) {
			JSONObject jsonObj = new JSONObject();
			
					
			// A new user is created only when getUser returns null for the userid. An existing id
			// falls through to a reply with result false and msg "0".
			RequestWrapper req  = new RequestWrapper(request);
				
			req.getString("sysid");
			String corpId  = req.getString("corpid");
			String orgId   = req.getString("orgid");
			String dutyId   = req.getString("dutyid");
			String userid = req.getString("userid");
			String email = req.getString("email");
			String addr1 = req.getString("addr1");
			String addr2 = req.getString("addr2");
			req.getString("idnumber");
			String phone = req.getString("phone");
			String cellular = req.getString("cellular");
			
			
			// Non-digits are stripped only when the text contains a dot, so "1,024.5" becomes
			// "1024". Text without a dot keeps everything but commas, and new Long below throws
			// for any non-digit or empty text. The general catch turns that into msg "2".
			String diskSize = req.getString("userdisk");
			diskSize = diskSize.replaceAll(",", "");
			if(diskSize.indexOf(".") >= 0){
				diskSize = diskSize.substring(0, diskSize.indexOf("."));
				diskSize = diskSize.replaceAll("[^0-9]", "");
			}
			String dueDate = req.getString("duedate");
			String appId = req.getString("appid");
			String userName = req.getString("username");
			
			String useSyncPolicy = req.getString("usesyncpolicy");
			String useSync = req.getString("usesync");
			String synctype = req.getString("synctype");
			String custom = req.getString("custom");
			int area_p = req.getInt("area_p");
			int area_o = req.getInt("area_o");
			int area_s = req.getInt("area_s");
			
			boolean manager =  req.getBoolean("manager");
			boolean system =  req.getBoolean("system");
			req.getBoolean("outsidelogin");
			req.getBoolean("folderview");
			boolean stop =				req.getBoolean("stop");
			boolean createGuest = req.getBoolean("createguest");
				
			boolean admin	=		req.getBoolean("admin");
			boolean emailadmin =		req.getBoolean("emailadmin");
			boolean cctvadmin =		req.getBoolean("cctvadmin");
			boolean submanager = req.getBoolean("submanager");
			boolean notcare = req.getBoolean("notcare");
			
			int rank = req.getInt("rank_add");
			int approver = req.getInt("approver");

			int level = 0;
			
			String type = req.getString("type");
			
			String enablePrint = req.getString("enable_print");
			boolean isAutoApproval = req.getBoolean("auto_approval");
			String autoComment = req.getString("auto_comment");
			
			// 권한 레벨 비트 계산
			if( admin || rank == 16 ) {
				level |= 0x10|4|0x200;
				level |= 8;
				manager = true;
				system = false;
				admin = true;
			} else {
				if (rank == 4) {
					level |= 4;
					
					manager = true;
					
					if (approver == 32)
						level |= 0x20;
				}
				
				if (manager)
					level |= 4;
							
				if (system)
					level |= 8;
				
				if (createGuest)
					level |= 0x200;
				
				if (submanager)
					level |= 0x1000;
			}
			
			if (emailadmin)
				level |= 0x400;
		
			if (cctvadmin)
				level |= 0x800;
			
			if (notcare)
				level |= 0x10000;
					
			try {
				User user = null;
				user = UserStore.getUser(userid);
				if(user == null){
					user = new User();
					
					user.setCorpid(corpId);
					user.setOrgid(orgId);		
					user.setDutyid(dutyId);
					user.setUserid(userid);
					user.setAncid(userid);
					user.setLevel(User.USER | level);
					user.setName(userName);
					// 기본 비밀번호는 빈값으로 설정
					user.setPasswd("");
					user.setEmail(email);
					user.setAddr1(addr1);
					user.setAddr2(addr2);		
					user.setPhone(phone);
					user.setCellular(cellular);
					// The nickname is the userid itself, not idnumber as in updateUserInfo.
					user.setNickname(userid);
					user.setCreator("admin");
					if (stop) {
						user.setStatus("I");
					} else {
						user.setStatus("A");
					}
					
					// Policies other than "A" leave the sync fields at whatever a new User holds,
					// and the due date is set only when it is non-empty.
					if(useSyncPolicy.equals("A")) {
						user.setUseSyncPolicy(useSyncPolicy);
						user.setUseSync(useSync);
						user.setSyncType(synctype);
						user.setSyncCustom(custom);
						user.setSyncArea(area_p+area_o+area_s);
					}
					
					if(!dueDate.equals("")) {
						user.setDuedate(dueDate);
					}
					user.setApprovalRoute(appId);
					
					// The share folder handed to addUser carries only the disk size, the parsed
					// value times 1024.
					ShareFolder folder = new ShareFolder();
					folder.setDisksize(new Long(diskSize)*1024);
					
					user.setInsaSync("police");
					user.setType(type);
		            if (locale == null) {
		            	locale = request.getLocale().getLanguage();
		            }
		            // The new user gets the locale resolved at the top of the request.
		            user.setLocale(locale);
					// create user
					if (UserFactory.addUser(user, folder)) {
						LogWriter.auditLog(login.getUserid(), "createUser", user.getUserid(), true);
						if(admin){										//System admin
							SystemPermissionFactory.createSystemAdmin(user);
						}
						
						if(manager || submanager){						//Org admin
							OrgPermissionFactory.createOrgManager(user);
						}
						
						
						/****************************************************************
						 * 전자결재
						 ****************************************************************/
						if(SysConfManager.getSystem().getBoolean("BOX_USE_FILING_CARE")) {
							if (isAutoApproval) {
								user.setAuto_approval("1");
								user.setAuto_approve_comment(autoComment);
			            	} else {
								user.setAuto_approval("0");
								user.setAuto_approve_comment("");
			            	}
							UserCreator.updUserAutoApprover(user);
							UserCreator.updEnablePrint(user.getUserid(), enablePrint);
						}
					
						jsonObj.put("result", true);
						jsonObj.put("msg", MSG_USEREXIST);
					} else {
						LogWriter.auditLog(login.getUserid(), "createUser", user.getUserid(), false);
						jsonObj.put("result", false);
						jsonObj.put("msg", "AA_000116");
					}
						
					// An "AC" log is written whenever any privilege flag is set, even when addUser
					// failed. Only admins get a description, the name followed by " : 541", since
					// 1|0x21C is 541.
					if ( manager || system || admin || submanager ) {
						Log log = new Log();
						log.setType("AC");
						log.setCorpid(user.getCorpid());
						log.setUserid(login.getUserid());
						log.setIp(request.getRemoteAddr());		
						if(admin){
							log.setDesc(user.getName()+" : "+(1|level));
						}
						try {
							LogWriter.log(log);
						}catch (CreateFailureException e){
							Logger.error(e,e.fillInStackTrace());
						}
					}
					
				}
			    // An unset result means the userid already existed. Otherwise a non-empty
			    // logintype is applied whether the add succeeded or failed.
			    String logintype = req.getString("logintype");
				if(!jsonObj.has("result")) {
					jsonObj.put("result", false);
					jsonObj.put("msg", MSG_USEREXIST);
				} else if(!"".equals(logintype)) {
					UserCreator.setLoginType(Integer.parseInt(logintype),userid);
				}

			} catch (UserLimitException e) {
				try {
					jsonObj.put("result", false);
					jsonObj.put("msg", "1");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}catch (Exception e){
				try {
					jsonObj.put("result", false);
					jsonObj.put("msg", MSG_FAIL);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Logger.error(e,e.fillInStackTrace());
			}
			out.println(jsonObj);
		} else if ("insertDuty".equals(target)) {
			
			RequestWrapper req  = new RequestWrapper(request);
				
			// Adds one duty in mode 1 with its name passed through StringUtil.XSSFilter. leng
			// becomes the sort order, so a non-numeric leng throws before any reply is written.
			String dutyId    = req.getString("dutyId");
			String dutyName   = req.getString("dutyName");
			String leng   = req.getString("leng");
				
			Duty duty = new Duty();
			duty.setMode(1);
			duty.setCorpid(login.getCorpid());
			duty.setDutyid(dutyId);
			duty.setName(StringUtil.XSSFilter(dutyName));
			duty.setOrder(Integer.parseInt(leng));
				
			JSONObject jsonObj = new JSONObject();
			
			try {
				// result true is written only after addDuty returns.
				DutyCreator.addDuty(duty);
				jsonObj.put("result", true);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			out.println(jsonObj);
		} else if ("modifyDuty".equals(target)) {
			
			RequestWrapper req  = new RequestWrapper(request);
				
			// dutyId and dutyName are parallel arrays from the form. Each entry's sort order is
			// its position plus one, so the third row gets order 3.
			String dutyId[]    = req.getParameterValues("dutyId");
			String dutyName[]   = req.getParameterValues("dutyName");
			String idx = request.getParameter("idx");
			// idx is a comma-separated list passed unchanged to modifyDutyInfo as rows. duty stays
			// null when no dutyId values were sent.
			String[] rows = idx.split(",");
			
			
			Duty duty[] = null;
			if ( dutyId != null) {
				duty = new Duty[dutyId.length];
				for( int i = 0 ; i < dutyId.length; i++ ){
					duty[i] = new Duty();
					// "0"은 새로 추가되는 직책
					if(dutyId[i].equals("0")) duty[i].setMode(1);
					else duty[i].setMode(2);
					
					duty[i].setCorpid(login.getCorpid());
					duty[i].setDutyid(dutyId[i]);
					duty[i].setName(StringUtil.XSSFilter(dutyName[i]));
					duty[i].setOrder(i+1);
				}
			}
			
			JSONObject jsonObj = new JSONObject();
			
			try {
				DutyCreator.modifyDutyInfo(duty, rows);
				jsonObj.put("result", true);
			} catch (InvalidDutyException | CreateFailureException | JSONException e) {
				e.printStackTrace();
			} 
			
			out.println(jsonObj);
		} else if ("deleteDuty".equals(target)) {
			RequestWrapper req  = new RequestWrapper(request);
			String dutyId[]    = req.getParameterValues("userChk");
			
			JSONObject jsonObj = new JSONObject();
			
			// Each checked id is passed to the Duty.modifyDutyInfo statement inside one
			// transaction. endTransaction in the finally block rolls back anything not committed.
			SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
			try{
				sqlMap.startTransaction();	
				for ( int i = 0 ; i < dutyId.length; i++ ) {
					sqlMap.delete("Duty.modifyDutyInfo", dutyId[i]);
				}
				sqlMap.commitTransaction();
				jsonObj.put("result", true);
			}catch (SQLException	e){
				e.printStackTrace();
				
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				try {
					sqlMap.endTransaction();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			out.println(jsonObj);
		} else if ("insertOrg".equals(target)) {
			// Creation is delegated to OrgMethod.addOrg. The audit text joins the new name with
			// the parent orgid, and the reply is the ResponseVO's JSON.
			OrgMethod orgMethod = new OrgMethod();
			ResponseVO responseVO = orgMethod.addOrg(request, response);

			String tmp = request.getParameter("orgname") + "[parent folder id: " + request.getParameter("orgid") + "]";
	        if ( responseVO.isResult() ) {
	            LogWriter.auditLog(login.getUserid(), "createDept", tmp, true);
			} else {
	            LogWriter.auditLog(login.getUserid(), "createDept", tmp, false);
			}
	        out.println(responseVO.toJSON());
		} else if( "modifyOrgName".equals(target) ){
			JSONObject jsonObj = new JSONObject();

			RequestWrapper req = new RequestWrapper(request);

			String orgid = req.getString("orgid");
			String newName = req.getString("newname");
			String orgpid = req.getString("orgpid");
					
			// The new name is set on the org first so that the duplicate check and modifyOrg both
			// see it.
			Org org = OrgStore.getOrg(orgid);
			String oldName = org.getName();
			org.setName(newName);

	        String tmp = oldName+"[folder id: "+orgid+"] => " +newName+"[folder id: "+orgid+"]";
	        try {
				boolean isSameOrg = false;
				
				Org parent = OrgStore.getOrg(orgpid);
	        	// The duplicate check is skipped when there is no parent org, or when the new name
	        	// equals the literal compared here. A match makes the reply result false with msg
	        	// "same org" and skips the save.
	        	if(parent!=null && !"대표이사".equals(org.getName())){
	        		Logger.debug("compare exist : "+parent.getFolderid()+" : "+org.getName());
					// Any return value other than an empty string counts as an existing sibling
					// folder with that name.
					if (!ShareFolderStore.getChildFolder(parent.getFolderid(), org.getName()).equals("")) {
						jsonObj.put("result", false);
						jsonObj.put("msg", "same org");
						isSameOrg = true;
					}	
				}
				
	        	// 호스팅 서버 공간 정책 조회
	        	List<HashMap<String, Object>> orgPropList = null;
	        	// Space policy rows are read only when WEB_HOSTING_SERVER_USE is above 0.
	        	if(SysConfManager.getSystem().getInt("WEB_HOSTING_SERVER_USE")>0) {
	        		orgPropList = OrgStore.getOrgPropsList(orgid);
	        	}
	        	
				if (!isSameOrg) {
					org.setLang(lang);
					// A false return from modifyOrg leaves result unset, so the reply has no
					// result field.
					if( OrgFactory.modifyOrg(org)){	
						LogWriter.auditLog(login.getUserid(), "modifyDept", tmp, true);
						jsonObj.put("result", true);
					} else {
						LogWriter.auditLog(login.getUserid(), "modifyDept", tmp, false);
					}	
				} else {
					LogWriter.auditLog(login.getUserid(), "modifyDept", tmp, false);
				}
				
				// 이름 변경시 공간 정책 폴더 이름 수정
				String folderName = "";
				// Each policy folder's display is set to the new name, an underscore and its
				// display value, but only when the stored name differs from a dot plus that text.
				// For example, Sales with display 10G gives Sales_10G, which is compared against
				// .Sales_10G. This also runs when the rename was refused as a duplicate.
				if(orgPropList!=null && orgPropList.size()>0) {
					for (HashMap<String, Object> orgProp : orgPropList) {
						folderName = newName+"_"+orgProp.get("display").toString();
						if(!("."+folderName).equals(orgProp.get("name").toString())) {
							ShareFolderFactory.updFolderDisplay(folderName, orgProp.get("folderid").toString());
						}
					}
				}
			} catch (Exception e){
				// Any error writes a failed audit entry and sets result to false.
				Logger.error(e,e.fillInStackTrace());
				try {
					LogWriter.auditLog(login.getUserid(), "modifyDept", tmp, false);
					jsonObj.put("result", false);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			out.println(jsonObj);
		} else if( "deleteOrg".equals(target) ){
			JSONObject jsonObj = new JSONObject();
			
			RequestWrapper req = new RequestWrapper(request);
			// All checked orgs share one reply object. A later failure message overwrites an
			// earlier one, and "success" is written only while no msg is set. So the reply shows
			// the last failure, or success when every org was removed.
			String[] orgidList = req.getParameterValues("userChk");
			String orgid = "";

			for( int i = 0 ; i < orgidList.length ; i++){
				orgid = orgidList[i];
			
				int orgUserCnt = 0;
				int lowOrgCnt = 0;
				
				orgUserCnt = UserStore.getOrgUserCount(orgid);
				lowOrgCnt = OrgStore.getSubOrgCount(orgid);
				
				Org delOrg = OrgStore.getOrg(orgid);
				String tmp = delOrg.getName()+"["+delOrg.getOrgid()+"]";

                try {
					// Without hosting, an org that has users or sub-orgs is refused, and only an
					// empty org is removed. With hosting on, every user of the org is removed
					// first, then the org itself regardless of sub-orgs, with no audit entry on
					// that path.
					if(SysConfManager.getSystem().getInt("WEB_HOSTING_SERVER_USE")==0) {
						if( orgUserCnt > 0 ){
							LogWriter.auditLog(login.getUserid(), "removeDept", tmp, false);
							jsonObj.put("msg", "user_exist");
						} else if( lowOrgCnt > 0 ){
							LogWriter.auditLog(login.getUserid(), "removeDept", tmp, false);
							jsonObj.put("msg", "child_org_exist");
						} else if( OrgFactory.removeOrg(orgid) ){	
							LogWriter.auditLog(login.getUserid(), "removeDept", tmp, true);
							if (!jsonObj.has("msg")) jsonObj.put("msg", "success");
						} else {
							LogWriter.auditLog(login.getUserid(), "removeDept", tmp, false);
							jsonObj.put("msg", "failure");
						}
                    }
					else {
						if( orgUserCnt > 0 ){
							User[] users = UserStore.getUserList(orgid, "", -1, null, null);
							for(User user : users){
								UserFactory.removeUser(user);
								Logger.info("###\tDelete a user who belongs to a hosting server. (userid :: "+user.getUserid()+")");
							}
						}

						if( OrgFactory.removeOrg(orgid) ){
							Logger.info("### Delete hosting server. (Hosting server id :: "+orgid+")");
							if (!jsonObj.has("msg")) jsonObj.put("msg", "success");
						} else {
							jsonObj.put("msg", "failure");
						}
                    }	
                } catch (Exception e1){
                	// An exception on one org records a failure, and the loop goes on to the next
                	// org.
                	try {
						LogWriter.auditLog(login.getUserid(), "removeDept", tmp, false);
						jsonObj.put("msg", "failure");
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
                
			}
			out.println(jsonObj);
		}else if( "changeLang".equals(target) ){
			JSONObject jsonObj = new JSONObject();
			
			new RequestWrapper(request);
			
            // Stores the locale resolved at the top of the request, not a request parameter, under
            // EF_LOCALE, and always replies result true.
            request.getSession().setAttribute("EF_LOCALE", locale);

			try {
				jsonObj.put("result", true);
			} catch(JSONException e) {
					e.printStackTrace();
			}
			
			out.println(jsonObj);
		} else if ("delete".equals(target)) {
			
			RequestWrapper req  = new RequestWrapper(request);
				
			// Removes the collection info of each checked user in one transaction. The success
			// audit entries are written as each delete runs, so they come before the commit.
			String collectUserId[]    = req.getParameterValues("collectUserChk");
		
			
			JSONObject jsonObj = new JSONObject();
			
			SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
			try{
				sqlMap.startTransaction();	
				for ( int i = 0 ; i < collectUserId.length; i++ ) {
					sqlMap.delete("deleteCollectInfo", collectUserId[i]);
					LogWriter.auditLog(login.getUserid(), "resetCollectionUser", collectUserId[i], true);
				}
				sqlMap.commitTransaction();
				jsonObj.put("result", true);
			}catch (SQLException	e){
				// A failure adds one failed entry with target "none", and endTransaction then ends
				// the uncommitted transaction.
				LogWriter.auditLog(login.getUserid(), "resetCollectionUser", "none", false);
				e.printStackTrace();
				
			} catch (JSONException e) {
				LogWriter.auditLog(login.getUserid(), "resetCollectionUser", "none", false);
				e.printStackTrace();
			} finally {
				try {
					sqlMap.endTransaction();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			out.println(jsonObj);
			
			
			
		} else if ("insert".equals(target)) {
			
			RequestWrapper req  = new RequestWrapper(request);
				
			// Works like delete but runs insertCollectInfo through update, and writes each audit
			// entry before its statement.
			String collectUserId[]    = req.getParameterValues("UncollectUserChk");
		
			
			JSONObject jsonObj = new JSONObject();
			
			SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
			try{
				sqlMap.startTransaction();	
				for ( int i = 0 ; i < collectUserId.length; i++ ) {
					LogWriter.auditLog(login.getUserid(), "setCollectionUser", collectUserId[i], true);
					sqlMap.update("insertCollectInfo", collectUserId[i]);
				}
				sqlMap.commitTransaction();
				jsonObj.put("result", true);
			}catch (SQLException	e){
				LogWriter.auditLog(login.getUserid(), "setCollectionUser", "none", false);
				e.printStackTrace();
				
			} catch (JSONException e) {
				LogWriter.auditLog(login.getUserid(), "setCollectionUser", "none", false);
				e.printStackTrace();
			} finally {
				try {
					sqlMap.endTransaction();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			out.println(jsonObj);
			
		} else if ("CollectUserPolicy".equals(target)) {
			// Saves gcvalue as the collection policy through a map keyed "gcvalue". Errors are
			// only printed, and nothing is written to the response.
			String gcvalue = request.getParameter("gcvalue");
			
			
			try {
				HashMap<String, Object> Map = new HashMap<String, Object>();
				Map.put("gcvalue",gcvalue);
				PolicyCreator.updCollectUserPolicy(Map);
			} catch (Exception e) {
				e.printStackTrace();
			};
			
		}
		
	}

	/**
	 * GET goes through doPost, so every target and the permission check behave the same for both
	 * methods.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
		doPost(req, resp);
	}

}
