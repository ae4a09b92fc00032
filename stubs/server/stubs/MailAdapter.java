/*
 * Stand-in for the e-mail adapter at BOX_EMAIL_ADAPTER_LINK_URL, to which
 * com.cytalix.ef.protocol.tao.SendLinkMailMethod posts a multipart form: MailFrom, MailUserName, MailTo,
 * MailTitle and MailContent (each URL-encoded text) and one file part per attachment, named after the
 * file. It keeps each mail in its folder: mails/<n>/mail.json with the decoded fields and the attachments
 * beside it under their part names. A mail without an addressee is refused.
 */
package stubs;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class MailAdapter extends Stub {

	MailAdapter(File dir) throws Exception {
		super(dir);
	}

	Object answer(Req r) throws Exception {
		JSONObject mail = new JSONObject();
		for (String key : new String[] { "MailFrom", "MailUserName", "MailTo", "MailTitle", "MailContent" })
			mail.put(key, URLDecoder.decode(r.get(key), StandardCharsets.UTF_8));
		if (mail.getString("MailTo").isEmpty())
			return refuse("MailTo is empty");
		int n = nextId("mail");
		save();
		File folder = new File(dir, "mails/" + n);
		folder.mkdirs();
		JSONArray files = new JSONArray();
		for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
			String name = new File(file.getKey()).getName();
			Files.write(new File(folder, name).toPath(), file.getValue());
			files.put(name);
		}
		Files.writeString(new File(folder, "mail.json").toPath(), mail.put("attachments", files).put("at", now()).toString(1));
		return result(true).put("id", n);
	}
}
