/*
 * Stand-in for the OTP relay server at OTP_RELAYSERVER_IP:OTP_RELAYSERVER_PORT that com.cytalix.otp.OTP
 * posts to (/rest/client/user/get|insert|update|delete|initerr, /rest/client/check/getRotpWihtMsg and
 * /rest/client/check/check). It keeps the users it is sent in its store, issues a six-digit OTP for a
 * private id, phone number or serial, keeps it with the message it "sends" ("sent" in store.json, the
 * user's phone), and checks a token against the OTP issued and not yet expired. Answers carry RESULT,
 * MSG and CODE like the client's own fallback answer.
 */
package stubs;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.json.JSONObject;

class OtpRelay extends Stub {

	OtpRelay(File dir) throws Exception {
		super(dir);
	}

	static JSONObject answer(boolean ok, String msg) {
		return new JSONObject().put("RESULT", ok).put("MSG", msg).put("CODE", ok ? "0" : "1");
	}

	Object answer(Req r) throws Exception {
		JSONObject users = obj("users"), otps = obj("otps");
		String id = URLDecoder.decode(r.get("private_id"), StandardCharsets.UTF_8);
		JSONObject user = users.optJSONObject(id);
		JSONObject out;
		switch (r.path) {
		case "/rest/client/user/get":
			out = user == null ? answer(false, "no user") : answer(true, "").put("DATA", user);
			break;
		case "/rest/client/user/insert":
		case "/rest/client/user/update":
			if (id.isEmpty() || (user != null) == r.path.endsWith("insert"))
				return answer(false, user == null ? "no user" : "user exists");
			user = user == null ? new JSONObject().put("use_yn", r.get("use_yn")).put("err_cnt", 0) : user;
			for (String key : new String[] { "user_name", "userpw", "email_1", "email_2", "mobile_1", "mobile_2", "mobile_3", "tele_corp", "auth" })
				user.put(key, URLDecoder.decode(r.get(key), StandardCharsets.UTF_8));
			users.put(id, user);
			out = answer(true, "");
			break;
		case "/rest/client/user/delete":
			out = answer(users.remove(id) != null, "");
			break;
		case "/rest/client/user/initerr":
			out = user == null ? answer(false, "no user") : answer(true, "");
			if (user != null)
				user.put("err_cnt", 0);
			break;
		case "/rest/client/check/getRotpWihtMsg": {
			String key = key(r, id);
			if (key.isEmpty())
				return answer(false, "no private id, phone or serial");
			String otp = String.format("%06d", new SecureRandom().nextInt(1000000));
			long term = Math.max(1, number(r.get("sessionterm"), 60));
			otps.put(key, new JSONObject().put("otp", otp).put("session", r.get("sessionid")).put("expires", System.currentTimeMillis() + term * 1000));
			list("sent").put(new JSONObject().put("to", key).put("message", "[" + r.get("service_name") + "] OTP " + otp).put("at", now()));
			out = answer(true, "");
			break;
		}
		case "/rest/client/check/check": {
			String key = key(r, id);
			JSONObject issued = otps.optJSONObject(key);
			String token = URLDecoder.decode(r.get("otp_token"), StandardCharsets.UTF_8);
			boolean ok = issued != null && issued.getLong("expires") > System.currentTimeMillis() && issued.getString("otp").equals(token);
			if (ok)
				otps.remove(key);
			else if (user != null)
				user.put("err_cnt", user.getInt("err_cnt") + 1);
			out = answer(ok, ok ? "" : "wrong or expired OTP");
			break;
		}
		default:
			return null;
		}
		save();
		return out;
	}

	/** Who the OTP is for: the private id, else the phone number tel1-tel2-tel3, else the serial. */
	static String key(Req r, String id) {
		if (!id.isEmpty())
			return id;
		if (!r.get("tel1").isEmpty())
			return r.get("tel1") + "-" + r.get("tel2") + "-" + r.get("tel3");
		return URLDecoder.decode(r.get("serial"), StandardCharsets.UTF_8);
	}


}
