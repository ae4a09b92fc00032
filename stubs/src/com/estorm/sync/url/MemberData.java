/*
 * Stand-in for the vendor client of the outside "Members" sign-in server (com.estorm.sync.url), which
 * no registry serves and whose protocol is unknown. Each call posts its arguments as form fields to
 * http://BOX_SERVICE_MEMBERS_IP:BOX_SERVICE_MEMBERS_PORT/<method name> (the Members stand-in,
 * stubs/server/stubs/MembersServer) and answers the JSON text that comes back; when the server cannot
 * be reached it answers {"result":false,...} (getSimpleLPolicy also "USER":-1), so the callers take
 * their failure branch.
 */
package com.estorm.sync.url;

import javax.servlet.http.HttpSession;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.util.HttpConnection;
import com.cytalix.ef.util.HttpParameter;

public class MemberData {

	private static String call(String method, String... fields) {
		HttpParameter params = new HttpParameter();
		for (int i = 0; i < fields.length; i += 2)
			params.add(fields[i], fields[i + 1]);
		try {
			return new HttpConnection().sendPost("http://" + Conf.getMembersIp() + ":" + Conf.getMembersPort() + "/" + method, params);
		} catch (Exception e) {
			return "{\"result\":false,\"USER\":-1,\"msg\":\"members server not reached\"}";
		}
	}

	public static String login(int type, String id, String pw, String mobile, String otp, String lang, int flag, HttpSession session) {
		return call("login", "type", String.valueOf(type), "id", id, "mobile", mobile, "otp", otp, "lang", lang, "session",
				session == null ? "" : session.getId());
	}

	public static String getSimpleLPolicy(String id) {
		return call("getSimpleLPolicy", "id", id);
	}

	public static String checkPassword(String id, String pw) {
		return call("checkPassword", "id", id, "pw", pw);
	}

	public static String getAutoCheck(String sessionId) {
		return call("getAutoCheck", "sessionId", sessionId);
	}

	public static String getROTP(int type, String id, String tel, String serial, String service, int serverType, long sessionTerm, String clientIP, String ahead, String sessionId) {
		return call("getROTP", "type", String.valueOf(type), "id", id, "service", service, "sessionTerm", String.valueOf(sessionTerm),
				"ip", clientIP, "sessionId", sessionId);
	}

	public static String OTPInit(String sessionId, String id, int type) {
		return call("OTPInit", "sessionId", sessionId, "id", id);
	}

	public static String initPassword(String userId, String email) {
		return call("initPassword", "id", userId, "email", email);
	}

	public static String changePassword(String userId, String oldPw, String newPw) {
		return call("changePassword", "id", userId, "oldPw", oldPw, "newPw", newPw);
	}
}
