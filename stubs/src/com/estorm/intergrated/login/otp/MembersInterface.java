/*
 * Stand-in for the vendor OTP module's Members callback interface (com.estorm.intergrated.login.otp),
 * which no registry serves. It declares only the methods the project's implementation
 * (com.cytalix.otp.MemberAuth) provides.
 */
package com.estorm.intergrated.login.otp;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public interface MembersInterface {

	JSONObject checkIdOtp(String id, String otp, HttpServletRequest request);

	JSONObject checkMobileOtp(String mobile, String otp);

	JSONObject checkPasswordByID(String id, String password);

	JSONObject checkAutoOtp(String sessionId);

	JSONObject checkOtpByID(String privateId, int type, String authToken, boolean session);

	JSONObject getServiceOtp(String id, String sessionId, String clientIP, int type);

	JSONObject stopOtp(String id, String sessionId);
}
