package com.cytalix.ef.protocol.admin;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** The folder administration jobs of AdminBroker (target=folder), behind the admin login. */
public class FolderAdminTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	static JSONObject folder(String action, String... params) throws Exception {
		TestServer.login("admin", true);
		return new JSONObject(TestServer.admin("folder", action, params));
	}

	/** A secret folder of org ef.local at path with these members; answers its id. */
	static String secret(String path, String... members) throws Exception {
		TestServer.query("DELETE FROM secret_folder WHERE path = ?", path);
		TestServer.query("INSERT INTO secret_folder (orgid, path) VALUES ('ef.local', ?)", path);
		String id = TestServer.query("SELECT id FROM secret_folder WHERE path = ?", path);
		for (String userid : members)
			TestServer.query("INSERT INTO secret_folder_user (id, userid) VALUES (?, ?)", id, userid);
		return id;
	}

	static String members(String id) throws Exception {
		return TestServer.query("SELECT GROUP_CONCAT(userid ORDER BY userid) FROM secret_folder_user WHERE id = ?", id);
	}

	@Test
	public void secretFoldersOfAnOrgAreListed() throws Exception {
		TestServer.query("DELETE FROM secret_folder WHERE orgid = 'ef.local'");
		secret("/var/lib/ef/a/SECRET_plans");
		secret("/var/lib/ef/a/SECRET_pay");
		JSONArray list = folder("secret_list", "orgid", "ef.local").getJSONObject("data").getJSONArray("secret_list");
		assertEquals(2, list.length());
		assertEquals("SECRET_pay", list.getJSONObject(0).getString("name"));
		assertEquals("103", folder("secret_list").getString("code"));
	}

	@Test
	public void onlyUsersOfTheFoldersOrgBecomeMembers() throws Exception {
		TestServer.addUser("sec_a", "SecA#2026pw");
		TestServer.addUser("sec_b", "SecB#2026pw");
		TestServer.query("UPDATE user_info SET orgid = 'elsewhere' WHERE userid = 'sec_b'");
		String id = secret("/var/lib/ef/a/SECRET_add");
		assertEquals("000", folder("secret_auth", "id", id, "user_array", "sec_a", "user_array", "sec_b", "user_array", "nobody").getString("code"));
		assertEquals("000", folder("secret_auth", "id", id, "user_array", "sec_a").getString("code"));
		assertEquals("sec_a", members(id));
		assertEquals("203", folder("secret_auth", "id", "0", "user_array", "sec_a").getString("code"));
		assertEquals("103", folder("secret_auth", "id", id).getString("code"));
	}

	@Test
	public void membersAreListedWithTheirNames() throws Exception {
		TestServer.addUser("sec_c", "SecC#2026pw");
		String id = secret("/var/lib/ef/a/SECRET_list", "sec_c", "admin");
		JSONArray users = folder("secret_user_list", "id", id).getJSONObject("data").getJSONArray("user_list");
		assertEquals(2, users.length());
		JSONObject c = users.getJSONObject(0).getString("userid").equals("sec_c") ? users.getJSONObject(0) : users.getJSONObject(1);
		assertEquals("sec_c " + id, c.getString("ui_name") + " " + c.get("id"));
	}

	@Test
	public void membersAreRemoved() throws Exception {
		String id = secret("/var/lib/ef/a/SECRET_del", "admin", "sec_a", "sec_c");
		assertEquals("000", folder("secret_user_delete", "id", id, "user_array", "sec_a", "user_array", "sec_c").getString("code"));
		assertEquals("admin", members(id));
		assertEquals("103", folder("secret_user_delete", "id", id).getString("code"));
	}
}
