/*
 * Stand-in for the push server at PUSH_SELF_SERVER_IP:PUSH_SERVER_PORT that com.cytalix.ef.util.PushCommon
 * posts to (/push, /pushAsync, /pushMultiUser, /broadcast with domain, userId | users | exceptUserId and
 * message). No client is ever connected to it: it keeps each message it was sent, with its addressees, in
 * its store ("sent" in store.json), and refuses a message that is not the JSON object PushCommon makes.
 */
package stubs;

import java.io.File;

import org.json.JSONObject;

class PushServer extends Stub {

	PushServer(File dir) throws Exception {
		super(dir);
	}

	Object answer(Req r) throws Exception {
		String to;
		switch (r.path) {
		case "/push":
		case "/pushAsync":
			to = "userId";
			break;
		case "/pushMultiUser":
			to = "users";
			break;
		case "/broadcast":
			to = "exceptUserId";
			break;
		default:
			return null;
		}
		JSONObject message;
		try {
			message = new JSONObject(r.get("message"));
		} catch (Exception e) {
			return refuse("message is no JSON object");
		}
		if (!"/broadcast".equals(r.path) && r.get(to).isEmpty())
			return refuse(to + " is empty");
		list("sent").put(new JSONObject().put("path", r.path).put("domain", r.get("domain"))
				.put(to, r.get(to)).put("message", message).put("at", now()));
		save();
		return result(true);
	}
}
