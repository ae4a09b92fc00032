package com.cytalix.ef;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.AbstractConfiguration;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The webapp as `mvn jetty:run` serves it (src/main/webapp, context root /, port 8080), started once
 * in the test JVM against the MariaDB of .ci/db-up; requests share one session.
 */
public class TestServer {
	public static final String URL = "http://localhost:8080";
	public static WebAppContext context;
	/** JSESSIONID of the session the requests share. */
	public static String session;

	public static synchronized void start() throws Exception {
		if (context != null)
			return;
		Server server = new Server(8080);
		context = new WebAppContext("src/main/webapp", "/");
		context.setParentLoaderPriority(true);
		context.setThrowUnavailableOnStartupException(true);
		context.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new AbstractConfiguration() {
					public void preConfigure(WebAppContext c) throws Exception {
						c.getMetaData().setWebInfClassesDirs(Collections.singletonList(Resource.newResource("target/classes")));
					}
				}, new AnnotationConfiguration() });
		context.addServlet(BehindLicence.class, "/test/*");
		server.setHandler(context);
		server.start();
	}

	/** GET (params null) or form POST; answers "status body". */
	public static String request(String path, String... params) throws Exception {
		// GrpFileController sets a JVM-wide cookie handler, which would hide Set-Cookie from this client
		java.net.CookieHandler.setDefault(null);
		HttpURLConnection con = (HttpURLConnection) new URL(URL + path).openConnection();
		if (session != null)
			con.setRequestProperty("Cookie", "JSESSIONID=" + session);
		if (params.length > 0) {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < params.length; i += 2)
				form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
		}
		String cookie = con.getHeaderField("Set-Cookie");
		if (cookie != null && cookie.startsWith("JSESSIONID="))
			session = cookie.substring(11, cookie.indexOf(';') < 0 ? cookie.length() : cookie.indexOf(';'));
		return answer(con);
	}

	/** A multipart POST of name/value pairs in the current session; a value "file:NAME:TEXT" is a file part NAME holding TEXT. Answers "status body". */
	public static String multipart(String path, String... params) throws Exception {
		String b = "----ef" + System.nanoTime();
		HttpURLConnection con = (HttpURLConnection) new URL(URL + path).openConnection();
		if (session != null)
			con.setRequestProperty("Cookie", "JSESSIONID=" + session);
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = con.getOutputStream();
		for (int i = 0; i < params.length; i += 2) {
			String[] file = params[i + 1].startsWith("file:") ? params[i + 1].split(":", 3) : null;
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\""
					+ (file == null ? "" : "; filename=\"" + file[1] + "\"") + "\r\n\r\n" + (file == null ? params[i + 1] : file[2]) + "\r\n").getBytes("UTF-8"));
		}
		out.write(("--" + b + "--\r\n").getBytes("UTF-8"));
		out.close();
		return answer(con);
	}

	/** The answer of a connection: "status body". */
	public static String answer(HttpURLConnection con) throws Exception {
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
		}
		return con.getResponseCode() + " " + body.toString("UTF-8").trim();
	}

	/** A POST to the GRP stand-in (GRP_RESTFUL_URL) in the session of cookie (or none); answers the connection, status 200. */
	public static HttpURLConnection grp(String path, String cookie) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(setting("GRP_RESTFUL_URL") + path).openConnection();
		con.setRequestMethod("POST");
		if (cookie != null)
			con.setRequestProperty("Cookie", cookie.split(";")[0]);
		org.junit.Assert.assertEquals(200, con.getResponseCode());
		return con;
	}

	/** A request whose body is a JSON object (see request); answers the object. */
	public static JSONObject json(String path, String... params) throws Exception {
		return new JSONObject(request(path, params).substring(4));
	}

	/** An AgentBroker call in the current session; answers the reply. */
	public static JSONObject agent(String name, String... params) throws Exception {
		return json("/AgentBroker/" + name, params);
	}

	/** A new session with userid's login in it, as a passed licence check leaves it (admin: EF_ADMIN_LOGIN). */
	public static void login(String userid, boolean admin) throws Exception {
		session = null;
		request("/test/login", "userid", userid, "admin", admin ? "1" : "0");
	}

	/** A TaoBroker Action with further name/value pairs, run by its Method class behind the licence check; answers "status body". */
	public static String tao(String action, String... params) throws Exception {
		return request("/test/tao", concat(new String[] { "Action", action }, params));
	}

	/** The name/value pairs of a followed by those of b. */
	public static String[] concat(String[] a, String... b) {
		String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/** Triggers a Quartz job of the schedule and waits for it to end without an exception (else fails); licence: with a passed licence test. */
	public static void runJob(final String name, boolean licence) throws Exception {
		org.quartz.Scheduler scheduler = ((org.quartz.impl.StdSchedulerFactory) context.getServletContext()
				.getAttribute(org.quartz.ee.servlet.QuartzInitializerListener.QUARTZ_FACTORY_KEY)).getScheduler();
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		scheduler.getListenerManager().addJobListener(new org.quartz.listeners.JobListenerSupport() {
			public String getName() { return "test-" + name; }
			public void jobWasExecuted(org.quartz.JobExecutionContext c, org.quartz.JobExecutionException e) {
				if (e == null)
					done.countDown();
			}
		}, org.quartz.impl.matchers.KeyMatcher.keyEquals(org.quartz.JobKey.jobKey(name)));
		licencePassed(licence);
		try {
			scheduler.triggerJob(org.quartz.JobKey.jobKey(name));
			if (!done.await(30, java.util.concurrent.TimeUnit.SECONDS))
				throw new IllegalStateException(name + " did not end well");
		} finally {
			licencePassed(false);
			scheduler.getListenerManager().removeJobListener("test-" + name);
		}
	}

	/** Sets what the licence test of SysConfManager leaves: a valid product key, or none. */
	public static void licencePassed(boolean passed) {
		com.cytalix.ef.store.dbstore.config.SysConfManager.getLicenceInfo().put("validate_product_key", passed);
	}

	/** An AdminBroker call with target, action and further name/value pairs; answers the reply. */
	public static JSONObject admin(String target, String action, String... params) throws Exception {
		return json("/adminBroker", concat(new String[] { "target", target, "action", action, "session_pass", "true" }, params));
	}

	/** An AdminBroker call in a new session holding the admin login; answers the reply. */
	public static JSONObject asAdmin(String target, String action, String... params) throws Exception {
		login("admin", true);
		return admin(target, action, params);
	}

	/** A fresh active user of the default domain with this password, stored as UserChecker checks it. */
	public static void addUser(String userid, String passwd) throws Exception {
		String[] hash = com.cytalix.ef.util.SHA256Util.getEncryptionBySHA256(passwd);
		query("DELETE FROM user_info WHERE userid = ?", userid);
		query("DELETE FROM user_password_log WHERE user_id = ?", userid);
		query("INSERT INTO user_info (userid, corpid, orgid, name, passwd, salt, email) VALUES (?, 'ef.local', 'ef.local', ?, ?, ?, ?)",
				userid, userid, hash[0], hash[1], userid + "@ef.local");
	}

	/** The value of a setting (sys_conf) as the database holds it. */
	public static String setting(String key) throws Exception {
		return query("SELECT GC_VALUE FROM sys_conf WHERE GC_KEY = ?", key);
	}

	/** The values under key of the objects of list, space-separated. */
	public static String column(JSONArray list, String key) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.length(); i++)
			out.append(i == 0 ? "" : " ").append(list.getJSONObject(i).get(key));
		return out.toString();
	}

	/** The number of messages the push stand-in has kept so far. */
	public static int pushCount() throws Exception {
		return stub("push").optJSONArray("sent", new JSONArray()).length();
	}

	/** "cmd:user" of each push sent since the push store held from messages. */
	public static String pushes(int from) throws Exception {
		JSONArray sent = stub("push").optJSONArray("sent", new JSONArray());
		StringBuilder all = new StringBuilder();
		for (int i = from; i < sent.length(); i++) {
			JSONObject push = sent.getJSONObject(i);
			all.append(all.length() == 0 ? "" : " ").append(push.getJSONObject("message").getJSONObject("header").getInt("cmd"))
					.append(':').append(push.getString("userId"));
		}
		return all.toString();
	}

	/** The store of a stand-in of stubs/ (grp, push, otp, members, mailadapter), as it is now. */
	public static JSONObject stub(String name) throws Exception {
		return new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/var/lib/ef/stubs", name, "store.json")), "UTF-8"));
	}

	/** The directory of the default domain's folders (REPOSITORY_PATH/T1/E). */
	public static final String DOMAIN = "/var/lib/ef/repository/T1/E";

	/** A user of the default domain with a private folder (id) and its .trash (id + 1), as UserFactory.addUser leaves them (also in the user cache). */
	public static void addUserWithDrive(String userid, int id) throws Exception {
		addUser(userid, "Pw#" + userid + "2026");
		query("DELETE FROM folder WHERE folderid IN (?, ?)", id, id + 1);
		query("DELETE FROM permission WHERE folderid IN (?, ?)", id, id + 1);
		String path = "/.ef.local/.private/." + userid;
		query("INSERT INTO folder (folderid, pid, corpid, userid, name, display, path, parent_path, depth, type, group_type, disksize)"
				+ " VALUES (?, 4, 'EF.LOCAL', ?, ?, ?, ?, '/.ef.local/.private', 3, 265, 3, 1048576)", id, userid, "." + userid, userid, path);
		query("INSERT INTO folder (folderid, pid, corpid, userid, name, display, path, parent_path, depth, type, is_trash, keepterm)"
				+ " VALUES (?, ?, 'EF.LOCAL', ?, '.trash', 'Trash', ?, ?, 4, 13, 1, 30)", id + 1, id, userid, path + "/.trash", path);
		query("INSERT INTO permission (corpid, folderid, target, targetid, perm, removable) VALUES ('EF.LOCAL', ?, 256, ?, 15, 0), ('EF.LOCAL', ?, 256, ?, 15, 0)",
				id, userid, id + 1, userid);
		new java.io.File(DOMAIN + path + "/.trash").mkdirs();
		com.cytalix.ef.store.dbstore.config.SysConfManager.updUserInfo(userid);
	}

	/** Runs a statement on the database; answers the first column of the first row, or null. */
	public static String query(String sql, Object... args) throws Exception {
		Connection con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/ef", "ef", "ef");
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			if (!ps.execute())
				return null;
			ResultSet rs = ps.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			con.close();
		}
	}
}
