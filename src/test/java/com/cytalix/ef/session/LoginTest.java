package com.cytalix.ef.session;

import static org.junit.Assert.*;

import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.store.dbstore.user.UserChecker;

/**
 * Login and what rests on it. The licence check stays in force and no certificate is installed, so
 * every login is refused there; the jobs behind a login are tried up to that refusal.
 */
public class LoginTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	private static String authorization(String userid, String passwd) {
		return Base64.getEncoder().encodeToString((userid + ":" + passwd).getBytes());
	}

	@Test
	public void passwordsAreCheckedAgainstTheSaltedHash() throws Exception {
		TestServer.addUser("kim", "Kim#2026pw");
		assertTrue(UserChecker.check("kim", "Kim#2026pw"));
		assertFalse(UserChecker.check("kim", "kim#2026pw"));
		assertFalse(UserChecker.check("nobody", "Kim#2026pw"));
		assertFalse(UserChecker.check("kim", ""));
		// a verified login rewrites passwd_ex, the form the GRP IO server takes
		assertNotNull(TestServer.query("SELECT passwd_ex FROM user_info WHERE userid = 'kim'"));
	}

	@Test
	public void aRightPasswordIsStillRefusedWithoutALicence() throws Exception {
		TestServer.session = null;
		assertTrue(TestServer.request("/TaoBroker", "Action", "Authenticate", "Authorization", authorization("admin", "admin1234")).startsWith("401"));
		assertFalse(SessionManager.getInstance().check(TestServer.session));
		// the agent's implicit login (no Referer) meets the same refusal
		String reply = TestServer.request("/AgentBroker/getUserList", "Authorization", authorization("admin", "admin1234"));
		assertTrue(reply, reply.contains("\"code\":\"504\""));
	}

	@Test
	public void pagesBehindTheLoginTurnARequestAway() throws Exception {
		TestServer.session = null;
		assertTrue(TestServer.request("/admin/main.jsp").contains("location.href='/admin/login.jsp'"));
		TestServer.request("/adminBroker");
		assertTrue(TestServer.request("/mobile/list.jsp").contains("location.href='tao/index.jsp'"));
		// user search, password change and the admin account pages need that login
		assertTrue(TestServer.request("/TaoBroker", "Action", "Search", "Object", "256", "Keyword", "kim").startsWith("401"));
		assertTrue(TestServer.request("/TaoBroker", "Action", "Proppatch", "OldPassword", "a", "NewPassword", "b").startsWith("401"));
		assertTrue(TestServer.request("/AdminAccount", "target", "getUserInfo", "userid", "admin").startsWith("401"));
		assertTrue(TestServer.request("/adminBroker", "target", "account", "action", "user_list").startsWith("401"));
	}
}
