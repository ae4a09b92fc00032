package com.cytalix.ef.protocol.admin;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.user.UserChecker;

/** The organisation jobs that read and change org rows, leaders, org props and writable folders. */
public class OrgTest {

	/** /EF with Sales (and Sales/East below it) and Dev; kim works in Sales. */
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		TestServer.query("DELETE FROM org_info WHERE orgid LIKE 't-%'");
		TestServer.query("INSERT INTO org_info (orgid, corpid, orgpid, name, depth, ord, path, parent_path) VALUES "
				+ "('t-sales', 'ef.local', 'ef.local', 'Sales', 2, 1, '/EF/Sales', '/EF'), ('t-dev', 'ef.local', 'ef.local', 'Dev', 2, 2, '/EF/Dev', '/EF'), "
				+ "('t-east', 'ef.local', 't-sales', 'East', 3, 1, '/EF/Sales/East', '/EF/Sales')");
		TestServer.addUser("kim", "Kim#2026pw");
		TestServer.query("UPDATE user_info SET orgid = 't-sales', name = 'Kim' WHERE userid = 'kim'");
		SysConfManager.initOrgInfo();
	}

	static JSONObject org(String target, String action, String... params) throws Exception {
		TestServer.login("admin", true);
		return new JSONObject(TestServer.admin(target, action, params));
	}

	static String ids(JSONArray list, String key) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.length(); i++)
			ids.append(i == 0 ? "" : " ").append(list.getJSONObject(i).get(key));
		return ids.toString();
	}

	@Test
	public void orgUserListNeedsAnOrg() throws Exception {
		assertEquals("kim", ids(org("org", "get_user_list", "orgid", "t-sales").getJSONObject("data").getJSONArray("user_list"), "userid"));
		assertEquals("103", org("org", "get_user_list").getString("code"));
	}

	@Test
	public void leaderIsSetOnceAndReachesTheOrgCache() throws Exception {
		TestServer.query("UPDATE org_info SET leader = NULL WHERE orgid = 't-dev'");
		assertEquals("000", org("org", "change_leader", "orgid", "t-dev", "userid", "kim").getString("code"));
		assertEquals("kim", TestServer.query("SELECT leader FROM org_info WHERE orgid = 't-dev'"));
		assertEquals("kim", SysConfManager.getOrgInfo("t-dev").get("leader"));
	}

	@Test
	public void leaderListIsSortedByPathWithTheLeaderNames() throws Exception {
		org("org", "change_leader", "orgid", "t-east", "userid", "kim");
		JSONArray list = org("org", "org_leader_list").getJSONObject("data").getJSONArray("org_leader_list");
		assertEquals("ef.local t-dev t-sales t-east", ids(list, "orgid"));
		assertEquals("Kim", list.getJSONObject(3).getString("leader_name"));
		assertEquals("", list.getJSONObject(0).getString("leader_name"));
	}

	@Test
	public void accessDurationListsTheUploadFoldersOfAnOrg() throws Exception {
		TestServer.query("DELETE FROM org_props WHERE orgid = 't-dev'");
		TestServer.query("INSERT INTO org_props (orgid, folderid, access_duration, type, size) VALUES ('t-dev', 0, 600, 1, 1024)");
		JSONObject data = org("webhosting", "access_duration", "orgid", "t-dev").getJSONObject("data");
		assertEquals(600, data.getJSONArray("org_props").getJSONObject(0).getInt("access_duration"));
		assertEquals("Dev", data.getJSONObject("org_info").getString("name"));
		assertEquals("103", org("webhosting", "access_duration").getString("code"));
	}

	@Test
	public void folderModeChangesTheTypeOfTheUsersOrgFolders() throws Exception {
		TestServer.query("DELETE FROM org_props WHERE orgid = 't-sales'");
		TestServer.query("INSERT INTO org_props (orgid, folderid, type) VALUES ('t-sales', 0, 1)");
		org("webhosting", "change_mode", "userid", "kim", "type", "2");
		assertEquals("2", TestServer.query("SELECT type FROM org_props WHERE orgid = 't-sales'"));
		assertEquals("103", org("webhosting", "change_mode").getString("code"));
	}

	@Test
	public void writableFolderIsRemovedBySeqOrPath() throws Exception {
		TestServer.query("DELETE FROM writable_folder WHERE userid = 'kim'");
		TestServer.query("INSERT INTO writable_folder (userid, seq, path) VALUES ('kim', 1, '/m/a'), ('kim', 2, '/m/b'), ('kim', 3, '/m/c')");
		assertEquals("000", org("webhosting", "del_writable", "userid", "kim", "seq", "2").getString("code"));
		org("webhosting", "del_writable", "userid", "kim", "path", "/m/c");
		assertEquals("/m/a", TestServer.query("SELECT GROUP_CONCAT(path) FROM writable_folder WHERE userid = 'kim'"));
		assertEquals("103", org("webhosting", "del_writable", "userid", "kim").getString("code"));
	}

	@Test
	public void orgUserIsTheFirstAccountOfTheOrg() throws Exception {
		assertEquals("kim", org("webhosting", "org_user", "orgid", "t-sales").getJSONObject("data").getJSONObject("user_info").getString("userid"));
		assertEquals("203", org("webhosting", "org_user", "orgid", "t-east").getString("code"));
	}

	@Test
	public void hostingAccountPasswordIsChanged() throws Exception {
		TestServer.addUser("shield", "Shield#2026pw");
		assertEquals("000", org("webhosting", "upd_account", "userid", "shield", "passwd", "Shield#2027pw").getString("code"));
		assertTrue(UserChecker.check("shield", "Shield#2027pw"));
		assertEquals("203", org("webhosting", "upd_account", "userid", "nobody", "passwd", "x").getString("code"));
	}
}
