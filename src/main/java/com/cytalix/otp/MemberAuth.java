/*
 * Adapts the member-authentication interface to MemberData calls, each of which returns text that
 * is parsed into a JSONObject. The methods cover ID and mobile OTP checks, password checks, an
 * auto-check by session, and issuing or resetting a service OTP, each with one or two MemberData
 * calls. When a reply can't be parsed the method returns null, except checkPasswordByID, which may
 * return the first reply it parsed.
 */
package com.cytalix.otp;

import com.estorm.intergrated.login.otp.MembersInterface;
import com.estorm.sync.url.MemberData;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberAuth implements MembersInterface {
	
	public JSONObject checkIdOtp(String id, String otp,
			HttpServletRequest request) {
		System.out.println("=====> MemberAUTH checkIdOtp() <======");
		JSONObject result = null;
		try {
			// Login mode 1 carries the id and OTP. request.getSession() creates an HTTP session if
			// none exists, and that session is passed to the login call.
			result = new JSONObject(MemberData.login(1, id, null, null, otp, "ko", 0, request.getSession()));
			System.out.println("MemberData.login result : " + result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public JSONObject checkMobileOtp(String mobile, String otp) {
		System.out.println("=====> MemberAUTH checkMobileOtp() <======");
		JSONObject result = null;
		// An 11-digit number is hyphenated 3-4-4 before use, so "01012345678" becomes
		// "010-1234-5678"; any other length is passed as given.
		if (mobile.length() == 11 ) mobile = mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + mobile.substring(7, 11);
		try {
			result = new JSONObject(MemberData.login(2, null, null, mobile, otp, "ko", 0, null));
			System.out.println("====> MemberData.login mobile OTP " + result.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public JSONObject checkPasswordByID(String id, String password) {
		System.out.println("=====> MemberAUTH checkPasswordByID() <======");
		JSONObject obj = null;
		try {
			obj = new JSONObject(MemberData.getSimpleLPolicy(id));
			System.out.println("====> MemberData.getSimpleLPolicy  " + obj.toString());
			// The password is checked only when the policy reply has USER equal to 0; otherwise
			// the policy object itself is returned. If USER is missing, getInt throws and the
			// already-parsed policy object is returned.
			if (obj.getInt("USER") == 0) {
				obj = new JSONObject(MemberData.checkPassword(id, password));
				System.out.println("====> MemberData.checkPassword  " + obj.toString());
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}

	public JSONObject checkAutoOtp(String sessionId) {
		System.out.println("=====> MemberAUTH checkAutoOtp() <======");
		JSONObject result = null;
		try {
			result = new JSONObject(MemberData.getAutoCheck(sessionId));
			System.out.println("MemberData.getAutoCheck(sessionId) : " + result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public JSONObject checkOtpByID(String private_id, int type, String auth_token,
			boolean session) {
		System.out.println("=====> MemberAUTH checkOtpByID() <======");
		JSONObject  result = null;
		try {
			// Uses the same login mode as checkIdOtp, with auth_token as the OTP, but passes no
			// session.
			result = new JSONObject(MemberData.login(1, private_id, null, null, auth_token, "ko", 0, null));
			System.out.println("MemberData.login result : " + result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public JSONObject getServiceOtp(String id, String sessionId, String clientIP, int type) {
		System.out.println("=====> MemberAUTH getServiceOtp() <======");
		JSONObject result = null;
		try {
			result  = new JSONObject(MemberData.getROTP(5, id, null, null, "BOX", 0, 120000, clientIP,  "",  sessionId));
			System.out.println("MemberData.getROTP result : "  + result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public JSONObject stopOtp(String id, String sessionId){
		System.out.println("=====> MemberAUTH getServiceOtp() <======");
		JSONObject result = null;
		try {
			// Resets the OTP state for this session and id through MemberData.OTPInit and returns
			// the parsed reply.
			result = new JSONObject(MemberData.OTPInit(sessionId, id, 0));
			System.out.println("MemberData.OTPInit result : "  + result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
