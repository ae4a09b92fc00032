package com.cytalix.ef.protocol;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.store.dbstore.user.UserChecker;

/** Session-free user services for agents and peer boxes. */
public class UserServicesTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void agentResetsAPasswordToATemporaryOne() throws Exception {
		TestServer.addUser("yoon", "Yoon#2026pw");
		JSONObject reply = new JSONObject(TestServer.request("/AgentBroker/sendTempPasswdViaSMS", "userid", "yoon").substring(4));
		assertEquals("000", reply.getString("code"));
		assertFalse(UserChecker.check("yoon", "Yoon#2026pw"));
		assertEquals("1", TestServer.query("SELECT is_temp FROM user_password_log WHERE user_id = 'yoon'"));
		assertEquals("103", new JSONObject(TestServer.request("/AgentBroker/sendTempPasswdViaSMS").substring(4)).getString("code"));
	}

	@Test
	public void peerCheckOfAnExistingUserCreatesNothing() throws Exception {
		String users = TestServer.query("SELECT COUNT(*) FROM user_info");
		JSONObject reply = new JSONObject(TestServer.request("/boxAPI/account/checkUser", "userid", "admin", "name", "Administrator").substring(4));
		assertTrue(reply.getBoolean("result"));
		assertEquals(users, TestServer.query("SELECT COUNT(*) FROM user_info"));
	}
}
