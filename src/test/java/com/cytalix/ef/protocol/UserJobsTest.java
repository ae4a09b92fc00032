/*
 * Checks the user jobs reachable through /AdminAccount, the account actions of /adminBroker, the
 * protocol calls, the agent calls and the scheduled jobs, reading their effects back from
 * user_info, the HttpSession, SessionManager and UserChecker. Each test creates users with ids of
 * its own, and login sets the current session that every helper request uses, so calls run as
 * whoever logged in last. Scheduled jobs run through runJob, whose flag sets the outcome of the
 * licence test. Tests that change the policy or settings put them back in finally blocks so later
 * tests see the defaults.
 */
package com.cytalix.ef.protocol;

import static org.junit.Assert.*;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.session.SessionHandler;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.session.SessionManager;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.user.UserChecker;

/** The user jobs behind the licence check, each in a session holding a login as a passed check leaves it. */
public class UserJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/** An /AdminAccount target with further name/value pairs, in the current session. */
	private static String account(String target, String... params) throws Exception {
		// Builds the form with target first and the caller's name, value pairs after it.
		return TestServer.request("/AdminAccount", TestServer.concat(new String[] { "target", target }, params));
	}

	/** An /adminBroker account action in the current session (no session_pass). */
	private static JSONObject broker(String action, String... params) throws Exception {
		// Each call names target account and its action, and callers append any further pairs.
		return TestServer.json("/adminBroker", TestServer.concat(new String[] { "target", "account", "action", action }, params));
	}

	/**
	 * Resolves the server-side HttpSession from the client's current session through the session
	 * id manager, so tests can read and set attributes directly; it is looked up afresh on each
	 * call.
	 */
	private static HttpSession session() {
		SessionHandler handler = TestServer.context.getSessionHandler();
		return handler.getSession(handler.getSessionIdManager().getId(TestServer.session));
	}

	@Test
	public void ownPasswordChangeNeedsTheOldOneAndANewOne() throws Exception {
		TestServer.addUser("cho", "Cho#2026pw");
		TestServer.login("cho", false);
		// A wrong old password answers ForbiddenException and changes nothing, and with the right
		// one the new password takes effect at once.
		assertEquals("500 ForbiddenException", TestServer.tao("Proppatch", "OldPassword", "Cho#2025pw", "NewPassword", "Cho#2027pw"));
		assertTrue(TestServer.tao("Proppatch", "OldPassword", "Cho#2026pw", "NewPassword", "Cho#2027pw").startsWith("200"));
		assertTrue(UserChecker.check("cho", "Cho#2027pw"));
		// a password of the recent ones is refused
		assertEquals("500 CreateFailureException", TestServer.tao("Proppatch", "OldPassword", "Cho#2027pw", "NewPassword", "Cho#2027pw"));
		// After the refused reuse the earlier password still fails, so the stored password stays
		// the one set by the successful change.
		assertFalse(UserChecker.check("cho", "Cho#2026pw"));
	}

	@Test
	public void activeUsersAreFoundByName() throws Exception {
		TestServer.addUser("seo1", "Seo1#2026pw");
		TestServer.addUser("seo2", "Seo2#2026pw");
		TestServer.addUser("seo3", "Seo3#2026pw");
		TestServer.query("UPDATE user_info SET status = 'I' WHERE userid = 'seo3'");
		TestServer.login("seo1", false);
		String reply = TestServer.tao("Search", "Object", "256", "Keyword", "seo");
		assertTrue(reply, reply.contains("seo1") && reply.contains("seo2"));
		assertFalse(reply, reply.contains("seo3"));
	}

	@Test
	public void adminResetsAPasswordToTheUserId() throws Exception {
		TestServer.addUser("ryu1", "Ryu1#2026pw");
		TestServer.addUser("ryu2", "Ryu2#2026pw");
		TestServer.login("admin", true);
		// The reset sets each password equal to its user id, and the reply carries msg true only
		// for a known id.
		assertEquals("200 {\"msg\":true}", account("resetPassword", "userid", "ryu1"));
		account("resetPassword", "userid", "ryu2");
		assertTrue(UserChecker.check("ryu1", "ryu1") && UserChecker.check("ryu2", "ryu2"));
		// an unknown id changes nothing and answers no msg
		assertEquals("200 {}", account("resetPassword", "userid", "ryu9"));
	}

	@Test
	public void onlyASystemAdminReadsAUser() throws Exception {
		TestServer.addUser("oh", "Oh#2026pw");
		TestServer.login("admin", true);
		JSONObject admin = TestServer.json("/AdminAccount", "target", "getUserInfo", "userid", "admin");
		JSONObject oh = TestServer.json("/AdminAccount", "target", "getUserInfo", "userid", "oh");
		// Joining the fields into one string lets a single assertion cover userid, name and the
		// stop flag.
		assertEquals("admin Administrator false", admin.getString("userid") + " " + admin.getString("name") + " " + admin.getBoolean("stop"));
		assertEquals("oh oh@ef.local", oh.getString("userid") + " " + oh.getString("email"));
		// oh logs in with the same flag as admin yet gets 403 when reading another user.
		TestServer.login("oh", true);
		assertTrue(account("getUserInfo", "userid", "admin").startsWith("403"));
	}

	@Test
	public void adminUpdatesAndStopsUsers() throws Exception {
		for (String id : new String[] { "baek", "moon" }) {
			TestServer.addUser(id, "Pw#2026pw");
			// the settings' user cache, as UserFactory.addUser leaves it
			SysConfManager.updUserInfo(id);
		}
		TestServer.login("admin", true);
		// These fields are shared by both updates, and orgid equals orgoldid so neither user moves
		// to another organisation.
		String[] common = { "orgid", "ef.local", "orgoldid", "ef.local", "userdisk", "0", "usesyncpolicy", "N", "logintype", "" };
		account("updateUserInfo", TestServer.concat(common, "userid", "baek", "name", "Baek Ho", "email", "ho@ef.local", "phone", "02-555"));
		// stop true sets moon's status to I, while baek's update has no stop and leaves status A.
		account("updateUserInfo", TestServer.concat(common, "userid", "moon", "name", "Moon", "stop", "true"));
		assertEquals("Baek Ho ho@ef.local 02-555 A", TestServer.query("SELECT CONCAT_WS(' ', name, email, phone, status) FROM user_info WHERE userid = 'baek'"));
		assertEquals("I", TestServer.query("SELECT status FROM user_info WHERE userid = 'moon'"));
	}

	@Test
	public void addingAUserWaitsForAUserLicence() throws Exception {
		TestServer.addUser("nam", "Nam#2026pw");
		TestServer.query("DELETE FROM user_info WHERE userid = 'nam2'");
		TestServer.login("admin", true);
		String[] user = { "corpid", "ef.local", "orgid", "ef.local", "userid", "nam", "username", "Other", "userdisk", "1024", "usesyncpolicy", "N", "logintype", "" };
		// an existing id is left as it is, and the reply says so (msg 0)
		assertEquals("200 {\"result\":false,\"msg\":\"0\"}", account("addUserInfo", user));
		assertEquals("nam", TestServer.query("SELECT name FROM user_info WHERE userid = 'nam'"));
		// the GRP server grants no user licence, so a new id is refused (msg 1) before anything is stored
		user[5] = "nam2";
		assertEquals("200 {\"result\":false,\"msg\":\"1\"}", account("addUserInfo", user));
		assertNull(TestServer.query("SELECT userid FROM user_info WHERE userid = 'nam2'"));
	}

	@Test
	public void languageFollowsTheSessionLocale() throws Exception {
		TestServer.login("admin", true);
		// changeLang keeps only the language part of the locale attribute, so en_US gives en in
		// EF_LOCALE.
		session().setAttribute("locale", "en_US");
		assertEquals("200 {\"result\":true}", account("changeLang"));
		assertEquals("en", session().getAttribute("EF_LOCALE"));
		// any other language falls back to Korean
		session().setAttribute("locale", "ja");
		account("changeLang");
		assertEquals("ko", session().getAttribute("EF_LOCALE"));
	}

	@Test
	public void adminListsAndSearchesUsers() throws Exception {
		TestServer.addUser("ahn1", "Ahn1#2026pw");
		TestServer.addUser("ahn2", "Ahn2#2026pw");
		TestServer.login("admin", true);
		// search_field username matches ahn against the name, and the two users come back as ahn1
		// then ahn2 with total 2.
		JSONObject data = broker("user_list", "search_field", "username", "search_value", "ahn").getJSONObject("data");
		assertEquals(2, data.getInt("total"));
		assertEquals("ahn1", data.getJSONArray("user_list").getJSONObject(0).getString("userid"));
		assertEquals("ahn2", data.getJSONArray("user_list").getJSONObject(1).getString("userid"));
		// With no filter the total counts every user, including those made by other tests.
		assertTrue(broker("user_list").getJSONObject("data").getInt("total") > 2);
	}

	@Test
	public void adminPasswordIsComparedWithTheLogin() throws Exception {
		TestServer.login("admin", true);
		// The value passed is the passwd column as stored, not the plain password, and any other
		// string answers 500.
		assertEquals("000", broker("chk_passwd", "passwd", TestServer.query("SELECT passwd FROM user_info WHERE userid = 'admin'")).getString("code"));
		assertEquals("500", broker("chk_passwd", "passwd", "admin1234").getString("code"));
	}

	@Test
	public void agentListsAllUsers() throws Exception {
		TestServer.addUser("gu", "Gu#2026pw");
		TestServer.login("gu", false);
		// The list is searched for quoted ids so that a name merely containing gu or admin does
		// not count.
		String list = TestServer.agent("getUserList").getJSONObject("data").getJSONArray("user_list").toString();
		assertTrue(list, list.contains("\"gu\"") && list.contains("\"admin\""));
	}

	@Test
	public void pagesPassTheFilterWithALogin() throws Exception {
		TestServer.login("admin", true);
		// no page is shipped under /admin/: past the filter the container answers 404
		assertTrue(TestServer.request("/admin/main.html").startsWith("404"));
		TestServer.addUser("ko", "Ko#2026pw");
		TestServer.login("ko", false);
		// A plain user's login likewise passes the filter for the mobile pages and reaches the
		// container's 404.
		assertTrue(TestServer.request("/mobile/list.html").startsWith("404"));
	}

	@Test
	public void theEndOfASessionRemovesItsLogin() throws Exception {
		TestServer.addUser("shin", "Shin#2026pw");
		TestServer.login("shin", false);
		assertTrue(SessionManager.getInstance().getLoginList().containsKey("shin"));
		// The id is read before invalidating so that it can still be checked afterwards: the login
		// is gone and the id fails the check.
		String id = session().getId();
		session().invalidate();
		assertFalse(SessionManager.getInstance().getLoginList().containsKey("shin"));
		assertFalse(SessionManager.getInstance().check(id));
	}

	@Test
	public void dormantAndOverdueAccountsAreStopped() throws Exception {
		for (String id : new String[] { "dor1", "dor2", "due", "live" })
			TestServer.addUser(id, "Dor#2026pw");
		// dor1 and dor2 last logged in long before the 30-day dormancy window set below, due
		// logged in now but its duedate has passed, and live logged in now.
		TestServer.query("UPDATE user_info SET lastlogin = '2020-01-01' WHERE userid IN ('dor1', 'dor2')");
		TestServer.query("UPDATE user_info SET lastlogin = NOW(), duedate = '2021-01-01' WHERE userid = 'due'");
		TestServer.query("UPDATE user_info SET lastlogin = NOW() WHERE userid = 'live'");
		TestServer.query("UPDATE policy SET use_flag = '1', value = 30 WHERE name = 'DORMANCY'");
		try {
			// behind a failed licence test the job stops nobody
			TestServer.runJob("Dormant", false);
			assertEquals("A", TestServer.query("SELECT status FROM user_info WHERE userid = 'dor1'"));
			TestServer.runJob("Dormant", true);
		} finally {
			// Puts the policy back even when an assertion fails, so later tests run with dormancy
			// off.
			TestServer.query("UPDATE policy SET use_flag = '0', value = 90 WHERE name = 'DORMANCY'");
		}
		// Expected: both dormant users and the overdue user are stopped as I, and only live stays
		// A.
		assertEquals("dor1 I,dor2 I,due I,live A", TestServer.query("SELECT GROUP_CONCAT(userid, ' ', status ORDER BY userid) FROM user_info WHERE userid IN ('dor1', 'dor2', 'due', 'live')"));
	}

	@Test
	public void directOtpLoginTypesAreRolledBack() throws Exception {
		TestServer.query("DELETE FROM user_login_type WHERE userid IN ('otp1', 'otp2', 'pw')");
		// The two rows with logintype 2 are the ones the job is expected to delete, and pw with
		// logintype 1 must stay.
		TestServer.query("INSERT INTO user_login_type (userid, logintype) VALUES ('otp1', 2), ('otp2', 2), ('pw', 1)");
		String count = "SELECT COUNT(*) FROM user_login_type WHERE userid IN ('otp1', 'otp2', 'pw')";
		// with direct OTP off nothing is rolled back
		TestServer.runJob("IdpwRollback", true);
		assertEquals("3", TestServer.query(count));
		// These settings switch direct OTP on for the runs below, and the finally block switches
		// them back off for later tests.
		SysConfManager.updateValue("BOX_SERVICE_DIRECTOTP_USE", "1");
		SysConfManager.updateValue("MEMBERS_LOGIN_TYPE", "1");
		try {
			// behind a failed licence test nothing is rolled back
			TestServer.runJob("IdpwRollback", false);
			assertEquals("3", TestServer.query(count));
			TestServer.runJob("IdpwRollback", true);
		} finally {
			SysConfManager.updateValue("BOX_SERVICE_DIRECTOTP_USE", "0");
			SysConfManager.updateValue("MEMBERS_LOGIN_TYPE", "0");
		}
		// Only pw remains, so the job deleted the rows with logintype 2 once the settings were on
		// and the licence test passed.
		assertEquals("pw", TestServer.query("SELECT GROUP_CONCAT(userid) FROM user_login_type WHERE userid IN ('otp1', 'otp2', 'pw')"));
	}
}
