/*
 * Checks the log rows that actions leave behind and the admin log lists read back through
 * TestServer.admin with the log target. List tests first delete their far-future rows and insert a
 * known set, so a date range picks only the test's own rows. They then read total_cnt and log_list
 * from the reply's data object, with TestServer.column joining one field of the listed rows by
 * spaces in list order. The export test calls the spreadsheet managers directly, passing a proxy
 * response whose body collects into a byte array. The clean-up test runs its job twice to compare
 * the two outcomes.
 */
package com.cytalix.ef.store.dbstore.log;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.store.dbstore.config.SysConfManager;

/** The log rows that actions leave (LogWriter), the log lists of AdminBroker, their Excel export and the log clean-up job. */
public class LogTest {

	/**
	 * Starts the server once before the tests of this class.
	 */
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Shorthand for a request to the log target of TestServer.admin; params are name/value pairs,
	 * and the answer is the whole JSON reply, including its code and data.
	 */
	private static JSONObject log(String action, String... params) throws Exception {
		return TestServer.admin("log", action, params);
	}

	@Test
	public void agentSendsItsClientLogWithoutASession() throws Exception {
		// With no session the agent's sendClientLog still answers code 000 and writes a client_log
		// row keyed by the mac it sent.
		TestServer.session = null;
		JSONObject reply = TestServer.agent("sendClientLog", "action", "installed", "ip", "10.1.2.3", "mac", "0A-0B-0C");
		assertEquals("000", reply.getString("code"));
		// ORDER BY idx DESC puts the newest row with this mac first, so a row left by an earlier
		// run does not decide the result.
		assertEquals("installed 10.1.2.3", TestServer.query("SELECT CONCAT_WS(' ', action, ip) FROM client_log WHERE mac = '0A-0B-0C' ORDER BY idx DESC"));
	}

	@Test
	public void actionsLeaveTheirDataAndAuditRows() throws Exception {
		TestServer.login("admin", false);
		// The current time in the name makes the folder new on each run, so Mkcol answers 201 and
		// the data_log query finds this run's row.
		String name = "logs" + System.currentTimeMillis();
		assertTrue(TestServer.tao("Mkcol", "Parent", "100", "Target", name).startsWith("201"));
		// The make step logs the acting user, folder 100 and the test client's loopback address as
		// dl_ip.
		assertEquals("admin 100 127.0.0.1", TestServer.query("SELECT CONCAT_WS(' ', dl_userid, dl_folderid, dl_ip) FROM data_log WHERE dl_type = 'MD' AND dl_path = ?", name));
		TestServer.addUser("kang", "Kang#2026pw");
		TestServer.login("admin", true);
		// A password reset by the admin leaves an audit_log row with action resetUserPassword, the
		// admin as operator and result 1.
		TestServer.request("/AdminAccount", "target", "resetPassword", "userid", "kang");
		assertEquals("admin 1", TestServer.query("SELECT CONCAT_WS(' ', operator, result) FROM audit_log WHERE action = 'resetUserPassword' AND action_object = 'kang'"));
	}

	@Test
	public void auditGoesToTheGrpServerWhenItsConfHasASecureDocEntry() throws Exception {
		TestServer.addUser("seo", "Seo#2026pw");
		Path conf = Paths.get(TestServer.setting("GRP_SERVER_PATH"));
		byte[] plain = Files.readAllBytes(conf);
		// The GRP server conf is replaced by one with a secure_doc entry only for the reset, and
		// written back in finally so the tests that follow read the original file.
		Files.write(conf, "<grpserver><secure_doc><policy level=\"1\"/></secure_doc></grpserver>".getBytes("UTF-8"));
		try {
			TestServer.login("admin", true);
			TestServer.request("/AdminAccount", "target", "resetPassword", "userid", "seo");
		} finally {
			Files.write(conf, plain);
		}
		// With that entry the audit goes to the GRP server instead of audit_log: no local row
		// names the user, and the last entry of the audit list from TestServer.stub("grp") records
		// the reset.
		assertNull(TestServer.query("SELECT idx FROM audit_log WHERE action_object = 'seo'"));
		JSONArray audit = TestServer.stub("grp").getJSONArray("audit");
		JSONObject last = audit.getJSONObject(audit.length() - 1);
		assertEquals("admin resetUserPassword seo true", last.get("operator") + " " + last.get("action") + " " + last.get("action_object") + " " + last.get("result"));
	}

	@Test
	public void connectionsListUsersOnTheirMachinesButNotTheSuperAdmin() throws Exception {
		TestServer.addUser("moon", "Moon#2026pw");
		String cookie = null;
		// Both users log in on the GRP server with their stored passwd values, URL-encoded as pwd;
		// the cookie kept is the one from the last login.
		for (String user : new String[] { "admin", "moon" })
			cookie = TestServer.grp("/login?id=" + user + "&pwd=" + URLEncoder.encode(TestServer.query("SELECT passwd FROM user_info WHERE userid = ?", user), "UTF-8"), null).getHeaderField("Set-Cookie");
		// the users of the GRP sessions stand in the user cache, as UserFactory.addUser leaves a new user
		JSONArray active = new JSONObject(new String(IOUtils.toByteArray(TestServer.grp("/getActiveSessions", cookie).getInputStream()), "UTF-8")).getJSONArray("active_sessions");
		// Each active GRP session whose user is in user_info is loaded into the user cache through
		// SysConfManager.updUserInfo, so the connection list can show the user's name.
		for (int i = 0; i < active.length(); i++)
			if (TestServer.query("SELECT userid FROM user_info WHERE userid = ?", active.getJSONObject(i).getString("user_id")) != null)
				SysConfManager.updUserInfo(active.getJSONObject(i).getString("user_id"));
		TestServer.login("admin", true);
		// The connection_user list shows the second user by user_name, and no listed row has the
		// admin's user_id.
		JSONArray sessions = log("connection_user").getJSONObject("data").getJSONArray("session_list");
		assertTrue(TestServer.column(sessions, "user_name").contains("moon"));
		assertFalse(TestServer.column(sessions, "user_id").contains("admin"));
	}

	@Test
	public void clientLogIsPagedByDateAndAction() throws Exception {
		TestServer.query("DELETE FROM client_log WHERE regdate >= '2031-01-01'");
		// Four rows on four days; the range ends on the third day, so M4 at midnight of the fourth
		// is out while M3 late on the third is in.
		TestServer.query("INSERT INTO client_log (action, ip, mac, regdate) VALUES ('installed', '10.0.0.1', 'M1', '2031-05-10 09:00'),"
				+ " ('updated', '10.0.0.2', 'M2', '2031-05-11 09:00'), ('updated', '10.0.0.3', 'M3', '2031-05-12 23:00'), ('updated', '10.0.0.4', 'M4', '2031-05-13 00:00')");
		// Action updated leaves M2 and M3, so total_cnt is 2; offset acts as the page size and
		// page as the page number, so page 2 of size 1 is the second row newest first, M2.
		JSONObject data = log("client_log", "str_date", "2031-05-10", "end_date", "2031-05-12", "sel_action", "updated", "offset", "1", "page", "2").getJSONObject("data");
		assertEquals(2, data.getLong("total_cnt"));
		assertEquals("M2", TestServer.column(data.getJSONArray("log_list"), "mac"));
		// offset 0 lists every row and no total; "all" filters no action
		data = log("client_log", "str_date", "2031-05-10", "end_date", "2031-05-12", "sel_action", "all", "offset", "0").getJSONObject("data");
		// Offset 0 returns all three rows in range, newest first, and no total_cnt.
		assertEquals("M3 M2 M1", TestServer.column(data.getJSONArray("log_list"), "mac"));
		assertFalse(data.has("total_cnt"));
		// An offset that is not a number answers code 500.
		assertEquals("500", log("client_log", "offset", "ten").getString("code"));
	}

	@Test
	public void auditLogIsReadFromTheChosenLogTable() throws Exception {
		TestServer.query("DELETE FROM audit_log WHERE regdate >= '2031-01-01'");
		TestServer.query("INSERT INTO audit_log (operator, action, action_object, result, regdate) VALUES ('admin', 'createUser', 'kim', 1, '2031-04-02'),"
				+ " ('admin', 'removeUser', 'kim', 0, '2031-04-03')");
		// A second table with audit_log's layout is made and filled with one row; log_history
		// names it as the table to read instead of audit_log.
		TestServer.query("CREATE TABLE IF NOT EXISTS audit_log_203103 LIKE audit_log");
		TestServer.query("DELETE FROM audit_log_203103");
		TestServer.query("INSERT INTO audit_log_203103 (operator, action, action_object, regdate) VALUES ('admin', 'createDept', 'Sales', '2031-03-05')");
		// Only the removeUser row lies in range; operator_name arrives filled although only
		// operator was inserted, so the list looks the name up.
		JSONObject data = log("audit_log", "str_date", "2031-04-01", "end_date", "2031-04-30", "sel_action", "removeUser").getJSONObject("data");
		assertEquals(1, data.getLong("total_cnt"));
		JSONObject row = data.getJSONArray("log_list").getJSONObject(0);
		assertEquals("admin Administrator kim 0", row.get("operator") + " " + row.get("operator_name") + " " + row.get("action_object") + " " + row.get("result"));
		data = log("audit_log", "str_date", "2031-03-01", "end_date", "2031-04-30", "log_history", "audit_log_203103").getJSONObject("data");
		assertEquals("createDept", TestServer.column(data.getJSONArray("log_list"), "action"));
	}

	@Test
	public void collectionLogIsSearchedByUserMachineOrPath() throws Exception {
		TestServer.query("DELETE FROM collect_history WHERE regdate >= '2031-01-01'");
		TestServer.query("INSERT INTO collect_history (user_id, machine_name, path, size, regdate) VALUES ('admin', 'PC-01', '/C/doc/plan.hwp', 10, '2031-02-01'),"
				+ " ('lee', 'PC-02', '/C/doc/cost.xlsx', 20, '2031-02-02'), ('lee', 'PC-02', '/D/img.png', 30, '2031-02-03')");
		// One date range is shared by every search below, with TestServer.concat adding the search
		// type and value to it.
		String[] range = { "str_date", "2031-02-01", "end_date", "2031-02-28" };
		assertEquals("PC-01", TestServer.column(log("collection_log", TestServer.concat(range, "search_type", "user", "search_val", "Admin")).getJSONObject("data").getJSONArray("log_list"), "machine_name"));
		JSONObject data = log("collection_log", TestServer.concat(range, "search_type", "machine", "search_val", "PC-02")).getJSONObject("data");
		// Machine PC-02 has two rows, and they are listed newest first.
		assertEquals("2 /D/img.png /C/doc/cost.xlsx", data.getLong("total_cnt") + " " + TestServer.column(data.getJSONArray("log_list"), "path"));
		// A path search matches a part of the path: /doc/ occurs in the first two paths and not in
		// /D/img.png.
		assertEquals("/C/doc/cost.xlsx /C/doc/plan.hwp", TestServer.column(log("collection_log", TestServer.concat(range, "search_type", "path", "search_val", "/doc/")).getJSONObject("data").getJSONArray("log_list"), "path"));
		// a type without a value searches nothing
		assertEquals(3, log("collection_log", TestServer.concat(range, "search_type", "user", "search_val", "")).getJSONObject("data").getLong("total_cnt"));
	}

	@Test
	public void revisionLogIsSearchedByFileOrUser() throws Exception {
		TestServer.query("DELETE FROM file_revision WHERE regdate >= '2031-01-01'");
		TestServer.query("INSERT INTO file_revision (file, revision_path, user_id, comment, size, regdate) VALUES ('/EF/a.docx', '/rev/a.1', 'admin', 'first', 5, '2031-07-01'),"
				+ " ('/EF/a.docx', '/rev/a.2', 'lee', 'second', 6, '2031-07-02'), ('/EF/b.txt', '/rev/b.1', 'lee', 'b', 7, '2031-07-03')");
		JSONObject data = log("revision_log", "str_date", "2031-07-01", "end_date", "2031-07-31", "search_type", "file", "search_val", "a.docx").getJSONObject("data");
		// A file search on a.docx finds both revisions of /EF/a.docx, newest first.
		assertEquals("2 /rev/a.2 /rev/a.1", data.get("total_cnt") + " " + TestServer.column(data.getJSONArray("log_list"), "revision_path"));
		data = log("revision_log", "str_date", "2031-07-01", "end_date", "2031-07-31", "search_type", "user", "search_val", "lee", "offset", "1").getJSONObject("data");
		// User lee has two revisions, so total_cnt is 2, while offset 1 as page size lists only
		// the newest one, comment b.
		assertEquals("2 b", data.get("total_cnt") + " " + TestServer.column(data.getJSONArray("log_list"), "comment"));
	}

	@Test
	public void cleanupJobDeletesLogsOlderThanSixMonthsBehindTheLicenceTest() throws Exception {
		// Rows seven and five months old go into data_log, audit_log and client_log, tagged old
		// and new in the user, operator and mac columns.
		for (String sql : new String[] { "INSERT INTO data_log (dl_type, dl_userid, dl_path, dl_regdate) VALUES ('UP', 'old', '/x', NOW() - INTERVAL 7 MONTH), ('UP', 'new', '/x', NOW() - INTERVAL 5 MONTH)",
				"INSERT INTO audit_log (operator, action, regdate) VALUES ('old', 'login', NOW() - INTERVAL 7 MONTH), ('new', 'login', NOW() - INTERVAL 5 MONTH)",
				"INSERT INTO client_log (action, mac, regdate) VALUES ('installed', 'old', NOW() - INTERVAL 7 MONTH), ('installed', 'new', NOW() - INTERVAL 5 MONTH)" })
			TestServer.query(sql);
		// Counts the tagged rows of all three tables as one string of three numbers joined by
		// spaces.
		String count = "SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM data_log WHERE dl_userid = ?), (SELECT COUNT(*) FROM audit_log WHERE operator = ?), (SELECT COUNT(*) FROM client_log WHERE mac = ?))";
		// Run with false, the job leaves the old rows; run with true, it deletes the seven-month
		// rows of all three tables and keeps the five-month ones.
		TestServer.runJob("CleanupLog", false);
		assertNotEquals("0 0 0", TestServer.query(count, "old", "old", "old"));
		TestServer.runJob("CleanupLog", true);
		assertEquals("0 0 0", TestServer.query(count, "old", "old", "old"));
		assertNotEquals("0 0 0", TestServer.query(count, "new", "new", "new"));
	}

	@Test
	public void logListsAreExportedToExcel() throws Exception {
		TestServer.query("DELETE FROM data_log WHERE dl_regdate >= '2031-01-01'");
		TestServer.query("INSERT INTO data_log (dl_type, dl_corpid, dl_userid, dl_ip, dl_path, dl_size, dl_regdate) VALUES ('UP', 'ef.local', 'admin', '10.0.0.9', '/EF/r.pdf', 2048, '2031-08-01 10:00'),"
				+ " ('DN', 'ef.local', 'admin', '10.0.0.9', '/EF/r.pdf', 2048, '2031-08-02 10:00'), ('DN', 'ef.local', 'admin', '10.0.0.9', '/EF/r.pdf', 2048, '2031-08-03 10:00'),"
				+ " ('MD', 'ef.local', 'admin', '10.0.0.9', '/EF/new', 0, '2031-08-04 10:00')");
		new File(Conf.getTempPath()).mkdirs();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The export asks for types UP and DN over the month, so the MD row is left out; the sheet
		// has a header row and two data rows, last index 2, newest first, so row 1 is the later
		// DN.
		new LogToExcelManager(response(bytes)).createSheetFile("ef.local", new String[] { "UP", "DN" }, "2031-08-01", "2031-08-31", null, null, null, 1, 2, "en", null);
		Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray())).getSheetAt(0);
		assertEquals(2, sheet.getLastRowNum());
		assertEquals("admin (Administrator) /EF/r.pdf 2031-08-03 10:00:00 10.0.0.9", sheet.getRow(1).getCell(0).getStringCellValue() + " " + sheet.getRow(1).getCell(3).getStringCellValue()
				+ " " + sheet.getRow(1).getCell(4).getStringCellValue() + " " + sheet.getRow(1).getCell(5).getStringCellValue());
		bytes.reset();
		// The download export gives r.pdf one row: cell 3 reads 2, the two DN rows, and cell 4 the
		// latest download time.
		new DownloadLogToExcelManager(response(bytes)).createSheetFile("2031-08-01", "2031-08-31", "r.pdf", 1, 0);
		sheet = new XSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray())).getSheetAt(0);
		assertEquals("/EF/r.pdf admin 2 2031-08-03 10:00:00", sheet.getRow(1).getCell(0).getStringCellValue() + " " + sheet.getRow(1).getCell(1).getStringCellValue()
				+ " " + sheet.getRow(1).getCell(3).getStringCellValue() + " " + sheet.getRow(1).getCell(4).getStringCellValue());
	}

	/** A response whose body goes to bytes (nothing in the webapp calls the Excel managers: their pages are not in the tree). */
	private static HttpServletResponse response(ByteArrayOutputStream bytes) {
		// Collects every written byte; isReady always answers true and listeners are ignored,
		// because writes go straight into memory.
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) { bytes.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener listener) {}
		};
		// The proxy answers the collecting stream for getOutputStream and null for every other
		// call, so the managers' header and content type calls have no effect.
		return (HttpServletResponse) Proxy.newProxyInstance(LogTest.class.getClassLoader(), new Class[] { HttpServletResponse.class },
				(proxy, method, args) -> method.getName().equals("getOutputStream") ? out : null);
	}
}
