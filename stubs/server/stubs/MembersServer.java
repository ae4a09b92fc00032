/*
 * Stand-in for the "Members" sign-in and HR server at BOX_SERVICE_MEMBERS_IP:BOX_SERVICE_MEMBERS_PORT.
 * The vendor client that talks to it is itself a stand-in (stubs/src/com/estorm/sync/url/MemberData):
 * it posts each call's arguments as form fields to /<method name>, answered here from this server's own
 * store, which starts from stubs/members.json (policy, positions, organisations, partner companies and
 * members, with SHA-256 password hashes): password checks and changes, a password reset sent to the
 * member's address, OTPs issued for a member ("sent" in store.json, the member's phone) and checked,
 * sessions signed in by OTP. /sync/syncdata.jsp?type=1|2|6 answers {"data":{"json":{...}}} with the
 * POLICY, USER or CORP records (any other type: all of them), as the Members sync handlers read it.
 */
package stubs;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.json.JSONObject;

class MembersServer extends Stub {

	MembersServer(File dir, File seed) throws Exception {
		super(dir);
		if (store.isEmpty()) {
			store = new JSONObject(Files.readString(seed.toPath()));
			save();
		}
	}

	Object answer(Req r) throws Exception {
		JSONObject out;
		String id = r.get("id");
		JSONObject user = find(list("USER"), "id", id);
		switch (r.path) {
		case "/sync/syncdata.jsp": {
			String key = r.get("type").equals("1") ? "POLICY" : r.get("type").equals("2") ? "USER" : r.get("type").equals("6") ? "CORP" : "";
			JSONObject json = new JSONObject();
			for (String k : new String[] { "POLICY", "POSITION", "ORGNZT", "CORP", "USER" })
				if (key.isEmpty() || key.equals(k))
					json.put(k, list(k));
			return new JSONObject().put("data", new JSONObject().put("json", json));
		}
		case "/getSimpleLPolicy":
			return user == null ? refuse("no member").put("USER", -1) : result(true).put("USER", user.optInt("login_policy", 0));
		case "/checkPassword":
			return result(user != null && hash(r.get("pw")).equals(obj("passwords").optString(id)));
		case "/changePassword":
			if (user == null || !hash(r.get("oldPw")).equals(obj("passwords").optString(id)) || r.get("newPw").isEmpty())
				return refuse("wrong member or password");
			obj("passwords").put(id, hash(r.get("newPw")));
			out = result(true);
			break;
		case "/initPassword": {
			if (user == null || !user.getString("default_email").equalsIgnoreCase(r.get("email")))
				return refuse("no member with this address");
			String pw = new BigInteger(48, new SecureRandom()).toString(36);
			obj("passwords").put(id, hash(pw));
			list("sent").put(new JSONObject().put("to", r.get("email")).put("message", "new password " + pw).put("at", now()));
			out = result(true);
			break;
		}
		case "/getROTP": {
			if (user == null)
				return refuse("no member");
			String otp = String.format("%06d", new SecureRandom().nextInt(1000000));
			long term = Math.max(1000, number(r.get("sessionTerm"), 120000));
			obj("otps").put(id, new JSONObject().put("otp", otp).put("session", r.get("sessionId")).put("expires", System.currentTimeMillis() + term));
			list("sent").put(new JSONObject().put("to", user.getString("mobile_phone")).put("message", "[" + r.get("service") + "] OTP " + otp).put("at", now()));
			out = result(true);
			break;
		}
		case "/OTPInit":
			out = result(obj("otps").remove(id) != null);
			break;
		case "/login": {
			if (r.get("type").equals("2"))
				user = find(list("USER"), "mobile_phone", r.get("mobile"));
			JSONObject issued = user == null ? null : obj("otps").optJSONObject(user.getString("id"));
			if (issued == null || issued.getLong("expires") < System.currentTimeMillis() || !issued.getString("otp").equals(r.get("otp")))
				return refuse("wrong or expired OTP");
			obj("otps").remove(user.getString("id"));
			if (!r.get("session").isEmpty())
				obj("signed_in").put(r.get("session"), user.getString("id"));
			out = result(true).put("USER", user.getString("id"));
			break;
		}
		case "/getAutoCheck":
			return obj("signed_in").has(r.get("sessionId")) ? result(true).put("USER", obj("signed_in").getString(r.get("sessionId"))) : refuse("not signed in");
		default:
			return null;
		}
		save();
		return out;
	}

	static String hash(String pw) throws Exception {
		return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(pw.getBytes(StandardCharsets.UTF_8))));
	}
}
