/*
 * Implements the OTP module's Authentication callbacks using this application's configuration and
 * user store. init copies relay-server and service settings from Conf into the module's static
 * OtpConstants and sets SESSION_TERM to 60, so those constants hold these values only after init
 * has run. Password checks go to MemberData when members are enabled and to UserChecker otherwise.
 */
package com.cytalix.otp;

import com.estorm.intergrated.login.otp.Authentication;
import com.estorm.intergrated.login.otp.OtpConstants;
import com.estorm.sync.url.MemberData;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.store.dbstore.user.UserChecker;
import com.cytalix.ef.store.dbstore.user.UserStore;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpAuth implements Authentication {
	
	public void init() {
		OtpConstants.OTP_SUB_CUSTOM_CODE = Conf.getOtpSubcustomCode();

		//안심 OTP 서비스 정보 입력
		OtpConstants.SERVICE_NAME = 	Conf.getServiceName();
		OtpConstants.RELAY_SERVER_PORT = Conf.getOtpRelayServerPort();
		OtpConstants.RELAY_SERVER_IP    = Conf.getOtpRelayServerIp();

		//서비스 OTP 설정 정보
		OtpConstants.SESSION_TERM       = 60;

	}
	
	public boolean hasId(String id) {
		
		// Returns true only when the stored user has a non-empty userid.
		if(UserStore.getUser(id).getUserid() != null && UserStore.getUser(id).getUserid().length() > 0) {
			return true;
		} else 	
			return false;

	}

	public boolean hasMobile(String mobile) {
		return false;
	}
	

	public boolean checkPasswordByID(String id, String password) {
		System.out.println("checkPasswordByID() inputid : " + id);
		
		boolean result = false;

		if(Conf.useMembers()) {
			try {
				System.out.println("Members : " + MemberData.checkPassword(id, password).toString());
				// The reply's "result" field decides; an unparsable reply or a missing field
				// counts as false.
				result = new JSONObject(MemberData.checkPassword(id, password)).getBoolean("result");
			} catch (JSONException e) {
				result = false;
			}
			
		} else 
			result = UserChecker.check(id, password);

		return result;

	}

	public int getLoginType() {
		// Conf의 시스템 로그인 타입을 OTP 모듈의 로그인 타입 값으로 변환
		int loginType = -1;
		// Maps system login type 0 to 1, 1 to 2, 2 to 3, 3 to 4, 5 to 5 and 7 to 6; any other
		// value, such as 4 or 6, returns -1.
		if(Conf.getSystemLoginType() == 0) {
			loginType = 1;
		} else if(Conf.getSystemLoginType() == 1) {
			loginType = 2;
		} else if(Conf.getSystemLoginType() == 2) {
			loginType = 3;
		} else if(Conf.getSystemLoginType() == 3) {
			loginType = 4;
		} else if(Conf.getSystemLoginType() == 5) {
			loginType = 5;
		} else if(Conf.getSystemLoginType() == 7) {
			loginType = 6;
		}
		return loginType;
	}
	
	public int getMembersUseYN() {
		System.out.println("Members : " + Conf.useMembers());
		if(Conf.useMembers()) {
			return 1; // Y
		} else 
			return 0; // N
	}

}
