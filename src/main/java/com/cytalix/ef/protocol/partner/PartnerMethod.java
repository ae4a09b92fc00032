/*
 * HTTP handlers that create, update and delete partner organisations and the users inside them,
 * each returning a ResponseVO with a success flag, a code and a message. Every handler reads
 * request parameters, rejects missing required ones with code "103", looks up existing records
 * through the stores, then delegates the change to the org or user factories. Failures are mapped
 * to fixed codes: "000" success, "203" or "303" for missing or blocking records, "301" or "302"
 * for conflicts, "506" for the user limit and "500" for any other exception. The handlers share no
 * state beyond the static logger.
 */
package com.cytalix.ef.protocol.partner;

import com.cytalix.ef.cert.UserLimitException;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.org.OrgFactory;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.protocol.DefaultMethod;
import com.cytalix.ef.protocol.admin.ResponseVO;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.org.RootOrgStore;
import com.cytalix.ef.store.dbstore.user.UserCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserFactory;
import com.cytalix.ef.util.PushCommon;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class PartnerMethod extends DefaultMethod {
	private static Logger logger = Logger.getLogger(PartnerMethod.class);

	//partner and user
	public static final String URL_ADD_PARTNER = "/boxAPI/partner/addPartner";
	public static final String URL_MOD_PARTNER = "/boxAPI/partner/modPartner";
	public static final String URL_DEL_PARTNER = "/boxAPI/partner/delPartner";
	
	public static final String URL_ADD_PARTNER_USER = "/boxAPI/partner/addUser";
	public static final String URL_MOD_PARTNER_USER = "/boxAPI/partner/modUser";
	public static final String URL_DEL_PARTNER_USER = "/boxAPI/partner/delUser";
	
	/**
	 * Creates an active user with fixed level 3; userid, name, orgid and passwd are required,
	 * while phone and email are stored as given and may be null.
	 */
	public ResponseVO insUser(HttpServletRequest request,
			HttpServletResponse response) {
		
		//session login
		
		//parameter
		String userid = request.getParameter("userid");
		String name = request.getParameter("name");
		String orgid = request.getParameter("orgid");
		String passwd = request.getParameter("passwd");
		String phone = request.getParameter("phone");
		String email = request.getParameter("email");
		int level = 3;//user
		String status = "A";//active
		
		//parameter check
		if (userid == null || userid.isEmpty())
		{
			return new ResponseVO(false, "103", "parameter are require");
		}
		if (name == null || name.isEmpty())
		{
			return new ResponseVO(false, "103", "parameter are require");
		}
		if (orgid == null || orgid.isEmpty())
		{
			return new ResponseVO(false, "103", "parameter are require");
		}
		if (passwd == null || passwd.isEmpty())
		{
			return new ResponseVO(false, "103", "parameter are require");
		}
		
		//check, exist user id 
		User userInfo = UserStore.getUser(userid);
		if (userInfo != null)
		{
			return new ResponseVO(false, "301", "userid exists");
		}

		//new user info create
		userInfo = new User();
		userInfo.setCorpid(Conf.getDefaultDomain());
		userInfo.setOrgid(orgid);
		userInfo.setUserid(userid);
		// Ancid and nickname both start out equal to the userid.
		userInfo.setAncid(userid);
		userInfo.setPasswd(passwd);
		userInfo.setName(name);
		userInfo.setType("0");
		userInfo.setLevel(level);
		userInfo.setStatus(status);
		userInfo.setNickname(userid);
		userInfo.setInsaSync("T");
		userInfo.setDutyid("");	//disignator name,job name
		userInfo.setEmail(email);
		userInfo.setAddr1("");
		userInfo.setAddr2("");
		userInfo.setPhone(phone);
		userInfo.setCellular("");
		userInfo.setApprovalRoute("");
		// The locale comes from the session's EF_LOCALE attribute, falling back to the language of
		// the request's own locale when the session has none.
		String locale =  (String) request.getSession().getAttribute("EF_LOCALE");
		if (locale == null)
			locale = request.getLocale().getLanguage();
		userInfo.setLocale(locale);
		
		//add user
		try {
			ShareFolder folder =  new ShareFolder();
			// INIT_USERDISK sets the initial disk size; when it is absent or empty the folder gets
			// 1048576. A non-numeric value makes new Long throw NumberFormatException, which the
			// generic catch turns into "500".
			String diskSize = SysConfManager.getSystem().getString("INIT_USERDISK");
			if (diskSize == null || diskSize.isEmpty())
			{
				folder.setDisksize(1048576L);//default
			}
			else
			{
				folder.setDisksize(new Long(diskSize));
			}
			UserFactory.addUser(userInfo, folder);
		} catch (UserLimitException ue) {
			return new ResponseVO(false, "506", "User limit exception");
		} catch (Exception e) {
			e.printStackTrace();
			return new ResponseVO(false, "500", "Server Exception");
		}

		return new ResponseVO(true, "000", "success");
	}
	
	/**
	 * Updates only the fields supplied: userid is required and must exist ("203" otherwise), and a
	 * password change is applied separately after the profile update.
	 */
	public ResponseVO updUser(HttpServletRequest request,
			HttpServletResponse response) {

		//parameter
		String userid = request.getParameter("userid");
		String name = request.getParameter("name");
		String newPasswd = request.getParameter("passwd");
		String phone = request.getParameter("phone");
		String email = request.getParameter("email");
		String stop = request.getParameter("stop");
		String duedate = request.getParameter("duedate");
		
		//parameter check
		if (userid == null || userid.isEmpty())
		{
			return new ResponseVO(false, "103", "userid is empty");
		}
		
		User userInfo = UserStore.getUser(userid);
		if (userInfo == null)
		{
			return new ResponseVO(false, "203", "user infomation not exists");
		}
		
		//modify userinfo
		User userParam  = new User();
		userParam.setUserid(userid);
		userParam.setPhone(phone);
		userParam.setEmail(email);
		userParam.setDuedate(duedate);
		
		// stop "A" reactivates the user, any other non-null value including "" sets status "I",
		// and a missing stop leaves the status untouched.
		if ("A".equals(stop))
			userParam.setStatus("A");
		else if (stop != null)
			userParam.setStatus("I");
		
		if (name != null && !name.isEmpty())
			userParam.setName(name);
		
		// The profile update runs before the password change, so if the password step then fails,
		// the profile changes are already saved while the response reports failure.
		UserCreator.updUserInfoInShield(userParam);
		
		
		//modify password
		if (newPasswd != null && !newPasswd.isEmpty())
		{
			try {

				HashMap<String, Object> resultObj = UserFactory.modifyUserpasswordNotCheck(userid, newPasswd, false);
				// Unboxing the "result" entry throws NullPointerException if the map lacks it; the
				// catch below then answers "500".
				boolean result = (Boolean)resultObj.get("result");
				if(result == false)
				{
					return new ResponseVO(false, "203", "old passwd exception");
				}
			} catch (Exception e) {
				com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
				return new ResponseVO(false, "500", "Server Exception");
			}
		}
		
		return new ResponseVO(true, "000", "success");
	}

	/**
	 * Removes an existing user, then pushes a delete-account notice (cmd 27, empty body) to that
	 * user. A push failure still yields "500" even though the removal has already happened.
	 */
	public ResponseVO delUser(HttpServletRequest request,	HttpServletResponse response) 
	{
		//parameter
		String userid = request.getParameter("userid");
		
		//parameter check
		if (userid == null || userid.isEmpty())
		{
			return new ResponseVO(false, "103", "userid is empty");
		}
		
		User userInfo = UserStore.getUser(userid);
		if (userInfo == null)
		{
			return new ResponseVO(false, "203", "user infomation not exists");
		}
		
		try {
			UserFactory.removeUser(userInfo);

			//push for delete account
			JSONObject headerObj = new JSONObject();
			JSONObject bodyObj = new JSONObject();
			headerObj.put("cmd", 27);
			headerObj.put("domain", Conf.getPushDomain());
			headerObj.put("description", "PUSH_DELETE_ACCOUNT");
			
			String message = PushCommon.makeMessage(headerObj, bodyObj);
			PushCommon.sendPush(Conf.getPushDomain(), userInfo.getUserid(), message, true);
		} catch (Exception e) {
			com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}
		
		return new ResponseVO(true, "000", "success");
	}

	public ResponseVO addPartner(HttpServletRequest request,HttpServletResponse response)
	{
		//admin useinfo get
		User adminInfo = SysConfManager.getSuperAdmin();
		Org rootOrg = RootOrgStore.getRootOrg(adminInfo.getCorpid());
		String orgpid = rootOrg.getOrgid();
		
		//parameter
		String partnerid = request.getParameter("partnerid");
		String partnerName = request.getParameter("partner_name");
		
		//parameter check
		if (partnerid == null || partnerid.isEmpty()
				|| partnerName == null ||partnerName.isEmpty())
		{
			return new ResponseVO(false, "103", "parameter are require");
		}
		
		// The partner becomes a child of the admin corp's root org, and partnerid is used directly
		// as the new org id.
		Org org = new Org();
		org.setUserid(adminInfo.getUserid());
		org.setCorpid(adminInfo.getCorpid());
		org.setOrgpid(orgpid);
		org.setName(partnerName);
		org.setOrgid(partnerid);

		try {
			
			OrgFactory.addOrg(org);

		} catch (com.cytalix.ef.protocol.ConflictException ce) {

			return new ResponseVO(false, "302", "Already same id's folder exist");
			
		} catch (Exception e) {

			return new ResponseVO(false, "500", "Server Exception");
			
		}
		return new ResponseVO(true, "000", "success");
	}

	/**
	 * Renames an existing org and attaches a MultiLang for the resolved locale. A partnerid with
	 * no stored org makes setName throw, which is answered with "500", as is a false result from
	 * modifyOrg.
	 */
	public ResponseVO updPartner(HttpServletRequest request,HttpServletResponse response)
	{
		Org org1 = null;
		String locale = "";
		try {

			locale = request.getSession().getAttribute("locale") != null ? request.getSession().getAttribute("locale").toString() : "";

			// A non-empty session "locale" is reduced to two values: anything containing "en"
			// becomes "en" (e.g. "en_US"), everything else becomes "ko" (e.g. "ja"). Without it,
			// the request's language is used unchanged.
			if (locale != null && !locale.isEmpty())
			{
				if (locale.indexOf("en") > -1)
					locale = "en";
				else
					locale = "ko";
			}
			else
				locale = request.getLocale().getLanguage();

			MultiLang lang = new MultiLang(locale);
			
			String partnerName = checkNullParameter(request.getParameter("partner_name"));
			String partnerid = checkNullParameter(request.getParameter("partnerid"));
			
			org1 = OrgStore.getOrg(partnerid);
			org1.setName(partnerName);
			org1.setLang(lang);
			if (!OrgFactory.modifyOrg(org1)) return new ResponseVO(false, "500", "Server Exception");

		} catch (com.cytalix.ef.protocol.ConflictException ce) {

			return new ResponseVO(false, "302", "Already same id's folder exist");
			
		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
			
		}
		return new ResponseVO(true, "000", "success");
	}

	public ResponseVO delPartner(HttpServletRequest request,HttpServletResponse response) 
	{
		try {
			String partnerid = checkNullParameter(request.getParameter("partnerid"));
			
			int orgUserCnt = 0;
			// An org that still has users is not removed and gets "303", so removal only happens
			// when the count is zero.
			orgUserCnt = UserStore.getOrgUserCount(partnerid);
			if (orgUserCnt > 0) {
				return new ResponseVO(false, "303","해당 조직에 아직 사용자 존재");
			}
			OrgFactory.removeOrg(partnerid);

		} catch (CreateFailureException cfe) {
			logger.error(cfe, cfe.fillInStackTrace());
		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}
		return new ResponseVO(true, "000", "success");
	}

}
