/*
 * Stand-in for the vendor client of the outside "Members" sign-in server (com.estorm.sync.url), which
 * no registry serves and whose protocol is unknown. It talks to no server and never authenticates
 * anyone: every method answers JSON text meaning "not done" ({"result":false,...}), so the project's
 * callers parse it and take their failure branch. getSimpleLPolicy also answers "USER":0, which
 * MemberAuth reads as an int.
 */
package com.estorm.sync.url;

import javax.servlet.http.HttpSession;

public class MemberData {

	private static final String NOT_DONE = "{\"result\":false,\"msg\":\"members server stand-in\"}";

	public static String login(int type, String id, String pw, String mobile, String otp, String lang, int flag, HttpSession session) {
		return NOT_DONE;
	}

	public static String getSimpleLPolicy(String id) {
		return "{\"result\":false,\"USER\":0,\"msg\":\"members server stand-in\"}";
	}

	public static String checkPassword(String id, String pw) {
		return NOT_DONE;
	}

	public static String getAutoCheck(String sessionId) {
		return NOT_DONE;
	}

	public static String getROTP(int type, String id, String tel, String serial, String service, int serverType, long sessionTerm, String clientIP, String ahead, String sessionId) {
		return NOT_DONE;
	}

	public static String OTPInit(String sessionId, String id, int type) {
		return NOT_DONE;
	}

	public static String initPassword(String userId, String email) {
		return NOT_DONE;
	}

	public static String changePassword(String userId, String oldPw, String newPw) {
		return NOT_DONE;
	}
}
