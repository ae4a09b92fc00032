package com.cytalix.ef.protocol.admin;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.store.dbstore.user.UserChecker;
import com.cytalix.ef.util.SecurityUtil;

/** The account jobs of AdminBroker (target=account). */
public class AccountTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	private static JSONObject account(String action, String... params) throws Exception {
		return new JSONObject(TestServer.admin("account", action, params));
	}

	@Test
	public void anExistingIdIsNotAddedAgain() throws Exception {
		JSONObject reply = account("add", "userid", "admin", "name", "Second", "corpid", "ef.local", "orgid", "ef.local", "userdisk", "1024", "usesyncpolicy", "N", "logintype", "1");
		assertEquals("301", reply.getString("code"));
		assertEquals("1", TestServer.query("SELECT COUNT(*) FROM user_info WHERE userid = 'admin'"));
	}

	@Test
	public void aUserIsModified() throws Exception {
		TestServer.addUser("lee", "Lee#2026pw");
		account("mod", "userid", "lee", "name", "Lee Min", "email", "min@ef.local", "phone", "02-123", "orgid", "ef.local", "orgoldid", "ef.local", "usesyncpolicy", "N", "logintype", "1");
		assertEquals("Lee Min min@ef.local 02-123 1", TestServer.query("SELECT CONCAT_WS(' ', name, email, phone, level) FROM user_info WHERE userid = 'lee'"));
	}

	@Test
	public void machinePasswordComesWithItsSaltAndMd5() throws Exception {
		JSONObject data = account("pw_machine").getJSONObject("data");
		assertEquals(44, data.getString("passwd").length());
		assertEquals(12, data.getString("salt").length());
		assertEquals(SecurityUtil.getMD5HashString(data.getString("passwd")), data.getString("md5"));
		assertNotEquals(data.getString("passwd"), account("pw_machine").getJSONObject("data").getString("passwd"));
	}

	@Test
	public void installationModeOfAnIoDevice() throws Exception {
		TestServer.query("DELETE FROM installation_mode");
		assertTrue(new JSONObject(TestServer.request("/AgentBroker/setIOMac", "mac", "0A-1B-2C", "userid", "admin", "auth", "rw").substring(4)).getBoolean("result"));
		JSONObject device = account("installation_list").getJSONObject("data").getJSONArray("session_list").getJSONObject(0);
		assertEquals("0A-1B-2C admin false", device.getString("mac_address") + " " + device.getString("user_id") + " " + device.getBoolean("is_installation"));
		TestServer.query("INSERT INTO installation_mode (mac_address, userid, sessionid) VALUES ('0A-1B-2C', 'admin', 's')");
		assertTrue(account("installation_list").getJSONObject("data").getJSONArray("session_list").getJSONObject(0).getBoolean("is_installation"));
		assertEquals("305", account("change_installation_mode", "mac_address", "0A-1B-2C", "userid", "admin", "type", "1").getString("code"));
		assertEquals("103", account("change_installation_mode", "mac_address", "0A-1B-2C", "userid", "admin", "type", "3").getString("code"));
	}

	@Test
	public void passwordChangeChecksOldPasswordConfirmationAndPolicy() throws Exception {
		TestServer.addUser("jung", "Jung#2026pw");
		assertEquals("203", account("change_passwd", "userid", "jung", "old_passwd", "wrong", "new_passwd", "Jung#2027pw", "new_passwd_ok", "Jung#2027pw").getString("code"));
		assertEquals("205", account("change_passwd", "userid", "jung", "old_passwd", "Jung#2026pw", "new_passwd", "Jung#2027pw", "new_passwd_ok", "Jung#2028pw").getString("code"));
		JSONObject weak = account("change_passwd", "userid", "jung", "old_passwd", "Jung#2026pw", "new_passwd", "short1!", "new_passwd_ok", "short1!");
		assertEquals("504 password length error", weak.getString("code") + " " + weak.getString("msg"));
		assertEquals("000", account("change_passwd", "userid", "jung", "old_passwd", "Jung#2026pw", "new_passwd", "Jung#2027pw", "new_passwd_ok", "Jung#2027pw").getString("code"));
		assertTrue(UserChecker.check("jung", "Jung#2027pw"));
		assertFalse(UserChecker.check("jung", "Jung#2026pw"));
		assertEquals("1", TestServer.query("SELECT COUNT(*) FROM user_password_log WHERE user_id = 'jung'"));
	}

	@Test
	public void lockedFilesAreListedAndSearchedByUser() throws Exception {
		TestServer.query("DELETE FROM lock_file");
		TestServer.query("INSERT INTO lock_file (user_id, file) VALUES ('admin', '/EF/plan.docx'), ('nobody', '/EF/other.xlsx')");
		JSONObject data = account("get_lock_file", "search_type", "0", "search_value", "admin").getJSONObject("data");
		JSONArray files = data.getJSONArray("file_list");
		assertEquals(1, data.getInt("total_cnt"));
		assertEquals("/EF/plan.docx", files.getJSONObject(0).getString("file"));
		assertEquals(2, account("get_lock_file").getJSONObject("data").getInt("total_cnt"));
		// releasing a lock needs the file to name
		assertEquals("102", account("release_lockfile").getString("code"));
	}

	@Test
	public void anAdminPasswordCheckNeedsAPassword() throws Exception {
		assertEquals("201", account("chk_passwd").getString("code"));
	}
}
