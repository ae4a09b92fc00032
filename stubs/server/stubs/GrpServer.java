/*
 * Stand-in for the GRP file server: the REST server at GRP_RESTFUL_URL that
 * com.cytalix.ef.transmit.GrpFileController calls. It answers the paths that class posts (GET for the
 * licence and settings paths) with the JSON fields its callers read, keeping each client's session by a
 * cookie (/login checks id and pwd against user_info.passwd of the ef database; /login without id logs
 * off; /selfLogin is this machine's own login). Files and folders are worked on this machine's disk,
 * below the root it is given (paths outside are refused); takeout requests are written to the
 * takeout_master and takeout_file tables of the ef database, where the box reads them; bulletin-board
 * records, audit entries, user mode changes, unlocks, trash objects, revisions and settings are kept in
 * its own store (store.json and revisions/ in its folder). /convertToPDF writes a one-page PDF naming the
 * document and /isEncrypted, /isSecureDoc look for the mark that the grpserver stand-in
 * (stubs/grp/grpserver) writes. The licence paths always refuse: the product key is not valid and there
 * are no user licences.
 */
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

class GrpServer extends Stub {

	/** The first bytes of a file that the grpserver stand-in has encrypted. */
	static final byte[] MARK = "GRPENC1\n".getBytes(StandardCharsets.US_ASCII);
	/** Paths that need a session, as GrpFileController checks /isSessionAlive (or logs in) before them. */
	static final Set<String> IN_SESSION = Set.of("/getFiles", "/getFileInfo", "/createFolder", "/createFile", "/writeFile",
			"/openFile", "/readFile", "/closeFile", "/moveFile", "/moveFolder", "/copyFile", "/copyFolder", "/removeFile",
			"/removeFolder", "/recoveryTrash", "/requestTakeoutDocuments", "/approvalTakeoutDocuments", "/getActiveSessions",
			"/getActiveConnections", "/removeTrashObject", "/inquiryBulletinboard", "/inquiryBulletinboardPrev",
			"/inquiryBulletinboardNext", "/getBulletinboardFiles", "/newRecordBulletinboard", "/modifyRecordBulletinboard",
			"/removeRecordBulletinboard", "/attachFileBulletinboard", "/removeAttachedFileBulletinboard",
			"/removeAllAttachedFileBulletinboard", "/isEncrypted", "/isSecureDoc");

	static class Session {
		String user, machine, remote;
		boolean self;
		int from, count;
		boolean activeOnly;
	}

	final String root;
	final String db;
	final Map<String, Session> sessions = new LinkedHashMap<>();
	final Map<Long, RandomAccessFile> handles = new HashMap<>();
	long nextHandle = 1;

	GrpServer(File dir, File root, String db) throws Exception {
		super(dir);
		this.root = root.getCanonicalPath();
		this.db = db;
	}

	Object answer(Req r) throws Exception {
		String cookie = r.ex.getRequestHeaders().getFirst("Cookie");
		String sid = cookie != null && cookie.contains("GRPSESSION=") ? cookie.replaceAll(".*GRPSESSION=([^;]*).*", "$1") : "";
		Session s = sessions.get(sid);
		if (IN_SESSION.contains(r.path) && s == null)
			return refuse("no session");
		try {
			return r.path.equals("/readFile") ? read(r) : answer(r, s, sid);
		} catch (IllegalArgumentException e) {
			return refuse(e.getMessage());
		} finally {
			save();
		}
	}

	JSONObject answer(Req r, Session s, String sid) throws Exception {
		switch (r.path) {
		case "/login":
			if (r.get("id").isEmpty()) {
				return result(sessions.remove(sid) != null);
			}
			if (!value("SELECT passwd FROM user_info WHERE userid = ?", r.get("id")).equals(r.get("pwd")) || r.get("pwd").isEmpty())
				return refuse("wrong id or password");
			return login(r, r.get("id"), false);
		case "/selfLogin":
			if (!r.ex.getRemoteAddress().getAddress().isLoopbackAddress())
				return refuse("not this machine");
			return login(r, "", true);
		case "/isSessionAlive":
			return result(true).put("session_alive", s != null);
		case "/getFiles": {
			File d = file(r.get("path"));
			JSONArray files = new JSONArray();
			for (File f : list(d))
				files.put(info(f).put("name", f.getName()).put("path", f.getPath()));
			return result(d.isDirectory()).put("files", files);
		}
		case "/getFileInfo": {
			File f = file(r.get("path"));
			return f.exists() ? info(f).put("result", true) : refuse("no such file");
		}
		case "/createFolder": {
			File f = file(r.get("path"));
			f.mkdirs();
			return result(f.isDirectory());
		}
		case "/createFile": {
			File f = file(r.get("path"));
			if (f.exists() && !"true".equals(r.get("overwrite")))
				return refuse("file exists");
			keepRevision(f, s);
			f.getParentFile().mkdirs();
			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			raf.setLength(0);
			return open(raf);
		}
		case "/openFile": {
			File f = file(r.get("path"));
			if (!f.isFile())
				return refuse("no such file");
			return open(new RandomAccessFile(f, "true".equals(r.get("readonly")) ? "r" : "rw"));
		}
		case "/writeFile": {
			RandomAccessFile raf = handle(r);
			byte[] data = r.files.getOrDefault("data", new byte[0]);
			raf.seek(Long.parseLong(r.get("start_index")));
			raf.write(data);
			return result(true).put("bytes_to_written", data.length);
		}
		case "/closeFile": {
			handle(r).close();
			handles.remove(Long.parseLong(r.get("handle")));
			return result(true);
		}
		case "/moveFile":
		case "/moveFolder":
		case "/copyFile":
		case "/copyFolder": {
			File src = file(r.get("source_path")), dest = file(r.get("dest_path"));
			if (!src.exists())
				return refuse("no such file");
			if (dest.exists()) {
				if (!"true".equals(r.get("overwrite")))
					return refuse("destination exists");
				keepRevision(dest, s);
				delete(dest);
			}
			dest.getParentFile().mkdirs();
			if (r.path.startsWith("/move"))
				Files.move(src.toPath(), dest.toPath());
			else
				copy(src.toPath(), dest.toPath());
			return result(true);
		}
		case "/removeFile":
		case "/removeFolder": {
			File f = file(r.get("path")), trash = file(r.get("trash_path"));
			if (!f.exists())
				return refuse("no such file");
			File dest = new File(trash, f.getName());
			for (int i = 1; dest.exists(); i++)
				dest = new File(trash, f.getName() + " (" + i + ")");
			trash.mkdirs();
			Files.move(f.toPath(), dest.toPath());
			trash().put(dest.getPath(), new JSONObject().put("origin", f.getPath()).put("path_id", r.get("path_id")).put("trash_id", r.get("trash_id")));
			return result(true).put("trash_object", dest.getPath());
		}
		case "/recoveryTrash": {
			File f = file(r.get("trash_path"));
			JSONObject entry = trash().optJSONObject(f.getPath());
			if (entry == null || !f.exists())
				return refuse("no such trash object");
			File origin = file(entry.getString("origin"));
			if (origin.exists())
				return refuse("original path is taken");
			origin.getParentFile().mkdirs();
			Files.move(f.toPath(), origin.toPath());
			trash().remove(f.getPath());
			return result(true);
		}
		case "/removeTrashObject": {
			File f = file(r.get("target_path"));
			if (!f.getPath().contains(File.separator + ".trash" + File.separator) || !f.exists())
				return refuse("no such trash object");
			delete(f);
			trash().remove(f.getPath());
			return result(true);
		}
		case "/getSubFolders": {
			File d = file(r.get("base_path"));
			return result(d.isDirectory()).put("sub_paths", subFolders(d));
		}
		case "/getRevisionFileList": {
			JSONArray all = revisions().optJSONArray(file(r.get("filepath")).getPath());
			List<Object> list = all == null ? new ArrayList<>() : all.toList();
			int per = Math.max(1, number(r.get("per"), 10)), page = Math.max(1, number(r.get("pageno"), 1));
			JSONArray out = new JSONArray();
			for (int i = list.size() - 1 - (page - 1) * per; i >= 0 && out.length() < per; i--)
				out.put(list.get(i));
			return result(true).put("list", out).put("cnt", list.size());
		}
		case "/requestTakeoutDocuments": {
			JSONArray files = new JSONObject(r.get("files")).getJSONArray("files");
			if (files.isEmpty() || r.get("reason").isEmpty())
				return refuse("no files or no reason");
			// numbered after the requests the table holds
			int id = Integer.parseInt(value("SELECT COALESCE(MAX(CAST(id AS UNSIGNED)), 0) + 1 FROM takeout_master"));
			sql("INSERT INTO takeout_master (id, requester, approver, reason) SELECT ?, u.userid, COALESCE(a.agent, o.leader, ''), ? "
					+ "FROM user_info u LEFT JOIN org_info o ON o.orgid = u.orgid LEFT JOIN takeout_agent a ON a.org_id = u.orgid "
					+ "WHERE u.userid = ?", id, r.get("reason"), s.user);
			for (Object f : files) {
				File file = new File(((JSONObject) f).getString("server_real_path"));
				sql("INSERT INTO takeout_file (id, path, server_real_path, file_name, file_size) VALUES (?, ?, ?, ?, ?)", id,
						((JSONObject) f).getString("path"), file.getPath(), file.getName(), file.length());
			}
			return result(true).put("takeout_id", id);
		}
		case "/approvalTakeoutDocuments": {
			if (sql("UPDATE takeout_master SET status = ?, comment = ?, approver = ?, approval_date = NOW() WHERE id = ? AND status = 1",
					"true".equals(r.get("approved")) ? 2 : 3, r.get("comment"), s.user, r.get("takeout_id")) == 0)
				return refuse("no open takeout request " + r.get("takeout_id"));
			return result(true);
		}
		case "/ws_mode_change":
			if (!r.get("mode").equals("read_only") && !r.get("mode").equals("read_write"))
				return refuse("unknown mode " + r.get("mode"));
			obj("ws_mode").put(r.get("user_id"), r.get("mode"));
			return result(true);
		case "/getActiveSessions": {
			JSONArray out = new JSONArray();
			for (Session each : sessions.values())
				if (!each.self)
					out.put(new JSONObject().put("user_id", each.user).put("machine_name", each.machine).put("mac_address", "")
							.put("is_connected", true));
			return result(true).put("active_sessions", out);
		}
		case "/getActiveConnections": {
			Map<String, JSONArray> byUser = new LinkedHashMap<>();
			for (Session each : sessions.values())
				if (!each.self)
					byUser.computeIfAbsent(each.user, k -> new JSONArray()).put(new JSONObject().put("address", each.remote)
							.put("machine_name", each.machine).put("mac", "").put("mac_address", ""));
			JSONArray out = new JSONArray();
			byUser.forEach((user, clients) -> out.put(new JSONObject().put("user_id", user).put("clients", clients)));
			return result(true).put("active_connections", out);
		}
		case "/inquiryBulletinboard":
			s.from = Math.max(0, number(r.get("start_id"), 0));
			s.count = Math.max(1, number(r.get("count"), 10));
			s.activeOnly = "true".equals(r.get("active_only"));
			return page(s, true);
		case "/inquiryBulletinboardNext":
			s.from += s.count;
			return page(s, false);
		case "/inquiryBulletinboardPrev":
			s.from = Math.max(0, s.from - s.count);
			return page(s, false);
		case "/newRecordBulletinboard": {
			int id = nextId("board");
			list("board").put(record(new JSONObject().put("id", id).put("writer", s.user).put("created_at", now())
					.put("files", new JSONArray()).put("attach_files", 0), r));
			return result(true).put("id", id);
		}
		case "/modifyRecordBulletinboard": {
			JSONObject rec = find(list("board"), "id", r.get("id"));
			if (rec == null)
				return refuse("no record " + r.get("id"));
			record(rec, r).put("modified_at", now());
			return result(true);
		}
		case "/removeRecordBulletinboard": {
			JSONObject rec = find(list("board"), "id", r.get("id"));
			if (rec == null)
				return refuse("no record " + r.get("id"));
			remove(list("board"), rec);
			return result(true);
		}
		case "/getBulletinboardFiles": {
			JSONObject rec = find(list("board"), "id", r.get("id"));
			return rec == null ? refuse("no record " + r.get("id")) : result(true).put("files", rec.getJSONArray("files"));
		}
		case "/attachFileBulletinboard": {
			JSONObject rec = find(list("board"), "id", r.get("id"));
			File f = file(r.get("path"));
			if (rec == null || !f.isFile())
				return refuse("no record or no file");
			int fileId = rec.optInt("next_file", 0) + 1;
			rec.put("next_file", fileId);
			rec.getJSONArray("files").put(new JSONObject().put("file_id", fileId).put("name", r.get("name")).put("path", f.getPath()).put("size", f.length()));
			rec.put("attach_files", rec.getJSONArray("files").length());
			return result(true).put("file_id", fileId);
		}
		case "/removeAttachedFileBulletinboard":
		case "/removeAllAttachedFileBulletinboard": {
			JSONObject rec = find(list("board"), "id", r.get("id"));
			if (rec == null)
				return refuse("no record " + r.get("id"));
			JSONArray files = rec.getJSONArray("files");
			JSONObject one = find(files, "file_id", r.get("file_id"));
			if (r.path.contains("All"))
				files.clear();
			else if (one == null)
				return refuse("no file " + r.get("file_id"));
			else
				remove(files, one);
			rec.put("attach_files", files.length());
			return result(true);
		}
		case "/unlockFileForcely": {
			File f = file(r.get("file"));
			if (!f.exists())
				return refuse("no such file");
			list("unlocked").put(new JSONObject().put("file", f.getPath()).put("at", now()));
			return result(true).put("message", "");
		}
		case "/isEncrypted":
		case "/isSecureDoc": {
			File f = file(r.get(r.path.equals("/isEncrypted") ? "file" : "path"));
			if (!f.isFile())
				return refuse("no such file");
			boolean marked = encrypted(f);
			return r.path.equals("/isEncrypted") ? result(true).put("encrypted", marked).put("message", "") : result(marked);
		}
		case "/convertToPDF": {
			File f = file(r.get("target"));
			if (!f.isFile())
				return refuse("no such file");
			File pdf = new File(f.getPath().replaceAll("\\.[^./]*$", "") + ".pdf");
			writePdf(pdf, f.getName());
			return result(true).put("converted_file", pdf.getPath()).put("message", "");
		}
		case "/reportUserLevelChanged":
			list("level_changed").put(new JSONObject().put("user_id", r.get("user_id")).put("at", now()));
			return result(true);
		case "/writeAuditLog":
			list("audit").put(new JSONObject(r.p).put("at", now()));
			return result(true);
		case "/syncSurveillance":
			list("surveillance").put(new JSONObject().put("cmd", r.get("cmd")).put("data", new JSONObject(r.get("data"))).put("at", now()));
			return result(true).put("message", "");
		case "/getRevisionLimit": {
			int limit = number(r.get("revisionLimitCnt"), -1);
			if (limit < 0)
				return refuse("revisionLimitCnt is no count");
			obj("settings").put("revision_limit", limit);
			for (String path : revisions().keySet())
				prune(path);
			return result(true);
		}
		case "/getFileNoEntryTime": {
			int time = number(r.get("fileNoEntryTime"), -1);
			if (time < 0)
				return refuse("fileNoEntryTime is no count");
			obj("settings").put("no_entry_time", time);
			return result(true);
		}
		case "/getFileNoEntryExt": {
			String exts = r.get("fileNoEntryExt");
			if (!exts.matches("[A-Za-z0-9]*(,[A-Za-z0-9]+)*"))
				return refuse("fileNoEntryExt is no list of extensions");
			obj("settings").put("no_entry_ext", new JSONArray(exts.isEmpty() ? new String[0] : exts.split(",")));
			return result(true);
		}
		case "/verifyLicenseKey":
		case "/registerLicenseKey":
			return refuse("the product key is not valid").put("validate_product_key", false).put("user_licenses", 0)
					.put("expire_at", 0).put("status_license", "INVALID");
		case "/getProductInfo":
			return result(true).put("valid", false).put("user_licenses", 0);
		default:
			return null;
		}
	}

	JSONObject login(Req r, String user, boolean self) {
		Session s = new Session();
		s.user = user;
		s.self = self;
		s.remote = r.ex.getRemoteAddress().getAddress().getHostAddress();
		s.machine = r.ex.getRemoteAddress().getHostName();
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, s);
		r.ex.getResponseHeaders().add("Set-Cookie", "GRPSESSION=" + sid + "; Path=/");
		return result(true);
	}

	/** Runs a statement on the ef database, where the takeout requests are kept for the box (takeout_master, takeout_file); answers the rows it changed. */
	int sql(String statement, Object... args) throws Exception {
		try (Connection con = DriverManager.getConnection(db, "ef", "ef"); PreparedStatement ps = con.prepareStatement(statement)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		}
	}

	/** The first column of the first row a query on the ef database answers, "" when none or NULL. */
	String value(String statement, Object... args) throws Exception {
		try (Connection con = DriverManager.getConnection(db, "ef", "ef"); PreparedStatement ps = con.prepareStatement(statement)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
		}
	}

	/** A path of this machine below the root, else IllegalArgumentException (answered as a refusal). */
	File file(String path) throws Exception {
		File f = new File(path).getCanonicalFile();
		if (path.isEmpty() || !(f.getPath() + File.separator).startsWith(root + File.separator))
			throw new IllegalArgumentException("path outside the served root: " + path);
		return f;
	}

	static JSONObject info(File f) {
		return new JSONObject().put("type", f.isDirectory() ? "2" : "1").put("size", f.length()).put("last_modified_at", f.lastModified() / 1000);
	}

	static List<File> list(File d) {
		File[] files = d.listFiles();
		List<File> out = files == null ? new ArrayList<>() : new ArrayList<>(List.of(files));
		out.sort(Comparator.comparing(File::getName));
		return out;
	}

	static JSONArray subFolders(File d) {
		JSONArray out = new JSONArray();
		for (File f : list(d))
			if (f.isDirectory())
				out.put(new JSONObject().put(f.getName(), subFolders(f)));
		return out;
	}

	JSONObject open(RandomAccessFile raf) {
		long h = nextHandle++;
		handles.put(h, raf);
		return result(true).put("handle", h);
	}

	RandomAccessFile handle(Req r) {
		RandomAccessFile raf = handles.get((long) number(r.get("handle"), 0));
		if (raf == null)
			throw new IllegalArgumentException("no open handle " + r.get("handle"));
		return raf;
	}

	/** The bytes read at start_index (none at the end of the file). */
	byte[] read(Req r) throws Exception {
		RandomAccessFile raf = handle(r);
		long from = Long.parseLong(r.get("start_index"));
		byte[] buf = new byte[(int) Math.max(0, Math.min(number(r.get("bytes_to_read"), 0), raf.length() - from))];
		raf.seek(from);
		raf.readFully(buf);
		return buf;
	}

	/** Keeps the content of a file about to be replaced as its newest revision. */
	void keepRevision(File f, Session s) throws Exception {
		if (!f.isFile())
			return;
		File kept = new File(dir, "revisions/" + nextId("revision"));
		kept.getParentFile().mkdirs();
		Files.copy(f.toPath(), kept.toPath());
		JSONArray list = revisions().optJSONArray(f.getPath());
		if (list == null)
			revisions().put(f.getPath(), list = new JSONArray());
		int seq = list.isEmpty() ? 1 : list.getJSONObject(list.length() - 1).getInt("seq") + 1;
		list.put(new JSONObject().put("filepath", f.getPath()).put("seq", seq).put("revision_path", kept.getPath())
				.put("created", now()).put("userId", s.user).put("name", s.user)
				.put("comment", "").put("size", f.length()));
		prune(f.getPath());
	}

	void prune(String path) {
		int limit = obj("settings").optInt("revision_limit", 0);
		JSONArray list = revisions().getJSONArray(path);
		while (limit > 0 && list.length() > limit)
			new File(((JSONObject) list.remove(0)).getString("revision_path")).delete();
	}

	JSONObject page(Session s, boolean first) {
		List<JSONObject> shown = new ArrayList<>();
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		for (int i = list("board").length() - 1; i >= 0; i--) {
			JSONObject rec = list("board").getJSONObject(i);
			boolean active = "0".equals(rec.getString("expire_type")) || rec.getString("expire_at").compareTo(today) >= 0;
			if (s.activeOnly && !active)
				continue;
			if (first && s.from > 0 && rec.getInt("id") > s.from)
				continue;
			shown.add(rec);
		}
		if (first)
			s.from = 0;
		JSONArray records = new JSONArray();
		for (int i = s.from; i < shown.size() && records.length() < s.count; i++) {
			JSONObject rec = new JSONObject(shown.get(i).toString());
			rec.remove("files");
			rec.remove("next_file");
			records.put(rec);
		}
		return result(true).put("records", records).put("has_more", s.from + s.count < shown.size());
	}

	static JSONObject record(JSONObject rec, Req r) {
		for (String key : new String[] { "title", "context", "public_type", "expire_type", "expire_at", "target" })
			rec.put(key, r.get(key));
		return rec;
	}



	JSONObject trash() {
		return obj("trash");
	}

	JSONObject revisions() {
		return obj("revisions");
	}

	static void remove(JSONArray list, JSONObject item) {
		for (int i = 0; i < list.length(); i++)
			if (list.get(i) == item)
				list.remove(i);
	}

	static boolean encrypted(File f) throws Exception {
		try (java.io.InputStream in = Files.newInputStream(f.toPath())) {
			return java.util.Arrays.equals(in.readNBytes(MARK.length), MARK);
		}
	}

	static void delete(File f) throws Exception {
		try (Stream<Path> walk = Files.walk(f.toPath())) {
			walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	static void copy(Path src, Path dest) throws Exception {
		try (Stream<Path> walk = Files.walk(src)) {
			for (Path p : (Iterable<Path>) walk::iterator)
				Files.copy(p, dest.resolve(src.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
		}
	}

	/** A one-page PDF with the document's name on it (the renderer's stand-in). */
	static void writePdf(File pdf, String name) throws Exception {
		String text = "BT /F1 14 Tf 50 790 Td (" + name.replaceAll("[^ -~]", "?").replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
		String[] objs = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
				"<</Length " + text.length() + ">>stream\n" + text + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>" };
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", out.length()));
			out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int at = out.length();
		out.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(at).append("\n%%EOF\n");
		try (FileOutputStream fos = new FileOutputStream(pdf)) {
			fos.write(out.toString().getBytes(StandardCharsets.US_ASCII));
		}
	}
}
