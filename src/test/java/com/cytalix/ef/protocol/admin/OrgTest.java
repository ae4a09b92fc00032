/*
 * Builds a fixed set of rows in start(): the orgs t-sales, t-dev and t-east under the root
 * ef.local, the users kim, park-s and choi, and the private folder 99900. The tests then check org
 * and webhosting admin jobs, the /AdminAccount tree targets, agent calls and Propfind against
 * them. Some tests change shared rows such as leaders, ord, org_props and writable_folder, and
 * either reset them before acting or restore them afterwards. orgs() reduces any org list to the
 * root and the t- ids, because other test classes add orgs to the same database.
 */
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

	/** /EF with Sales (and Sales/East below it) and Dev; kim works in Sales, park-s (with a private folder) and choi in East. */
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// Drops t- orgs left by earlier runs so the insert below does not clash with them.
		TestServer.query("DELETE FROM org_info WHERE orgid LIKE 't-%'");
		// Depth, order, path and parent_path are written directly. East is at depth 3 under Sales,
		// and Sales has ord 1 and Dev ord 2.
		TestServer.query("INSERT INTO org_info (orgid, corpid, orgpid, name, depth, ord, path, parent_path) VALUES "
				+ "('t-sales', 'ef.local', 'ef.local', 'Sales', 2, 1, '/EF/Sales', '/EF'), ('t-dev', 'ef.local', 'ef.local', 'Dev', 2, 2, '/EF/Dev', '/EF'), "
				+ "('t-east', 'ef.local', 't-sales', 'East', 3, 1, '/EF/Sales/East', '/EF/Sales')");
		TestServer.addUser("kim", "Kim#2026pw");
		// The name Kim is what the leader list later shows as leader_name.
		TestServer.query("UPDATE user_info SET orgid = 't-sales', name = 'Kim' WHERE userid = 'kim'");
		TestServer.addUser("park-s", "Park#2026pw");
		TestServer.addUser("choi", "Choi#2026pw");
		TestServer.query("UPDATE user_info SET orgid = 't-east' WHERE userid IN ('park-s', 'choi')");
		// Removing 99900 first lets the fixed folder id be inserted again on every run.
		TestServer.query("DELETE FROM folder WHERE folderid = 99900");
		TestServer.query("INSERT INTO folder (folderid, pid, sysid, corpid, userid, name, display, path, parent_path, depth, type, group_type, disksize) "
				+ "VALUES (99900, 4, 'T1', 'EF.LOCAL', 'park-s', '.park-s', 'park-s', '/.ef.local/.private/.park-s', '/.ef.local/.private', 3, 265, 3, 1048576)");
		// Refreshes SysConfManager's data after the direct SQL changes to users and orgs.
		SysConfManager.updUserInfo("kim");
		SysConfManager.initOrgInfo();
	}

	/** The orgids of a list that are the root org or this class's orgs (other tests add orgs too). */
	static String orgs(JSONArray list) {
		// column gives space-separated ids, for example "ef.local x9 t-sales". Padding with spaces
		// lets the regex remove each " id" that does not start with "ef.local " or "t-" and is
		// followed by a space, which leaves " ef.local  t-sales ". Trimming then gives the result,
		// and list order is kept.
		return (" " + TestServer.column(list, "orgid") + " ").replaceAll(" (?!ef\\.local |t-)\\S+(?= )", "").trim();
	}

	@Test
	public void orgUserListNeedsAnOrg() throws Exception {
		// Only kim is listed: park-s and choi belong to East, so the list holds the org's own
		// users only, not those of its sub-orgs.
		assertEquals("kim", TestServer.column(TestServer.asAdmin("org", "get_user_list", "orgid", "t-sales").getJSONObject("data").getJSONArray("user_list"), "userid"));
		assertEquals("103", TestServer.asAdmin("org", "get_user_list").getString("code"));
	}

	@Test
	public void leaderIsSetOnceAndReachesTheOrgCache() throws Exception {
		// Clears the leader first so the test also holds on a rerun.
		TestServer.query("UPDATE org_info SET leader = NULL WHERE orgid = 't-dev'");
		assertEquals("000", TestServer.asAdmin("org", "change_leader", "orgid", "t-dev", "userid", "kim").getString("code"));
		assertEquals("kim", TestServer.query("SELECT leader FROM org_info WHERE orgid = 't-dev'"));
		// The org cache already shows the new leader, with no reload called by the test.
		assertEquals("kim", SysConfManager.getOrgInfo("t-dev").get("leader"));
	}

	@Test
	public void leaderListIsSortedByPathWithTheLeaderNames() throws Exception {
		// Clears the Sales leader so its leader_name must come back empty.
		TestServer.query("UPDATE org_info SET leader = NULL WHERE orgid = 't-sales'");
		// Makes kim the leader of East. The reply is not checked.
		TestServer.asAdmin("org", "change_leader", "orgid", "t-east", "userid", "kim");
		JSONArray list = TestServer.asAdmin("org", "org_leader_list").getJSONObject("data").getJSONArray("org_leader_list");
		// Sorted by path: /EF, /EF/Dev, /EF/Sales, /EF/Sales/East.
		assertEquals("ef.local t-dev t-sales t-east", orgs(list));
		assertEquals("Kim", find(list, "t-east").getString("leader_name"));
		// An org without a leader gets an empty leader_name, not a missing key.
		assertEquals("", find(list, "t-sales").getString("leader_name"));
	}

	@Test
	public void accessDurationListsTheUploadFoldersOfAnOrg() throws Exception {
		TestServer.query("DELETE FROM org_props WHERE orgid = 't-dev'");
		// One props row with folderid 0 and duration 600 for Dev.
		TestServer.query("INSERT INTO org_props (orgid, folderid, access_duration, type, size) VALUES ('t-dev', 0, 600, 1, 1024)");
		JSONObject data = TestServer.asAdmin("webhosting", "access_duration", "orgid", "t-dev").getJSONObject("data");
		assertEquals(600, data.getJSONArray("org_props").getJSONObject(0).getInt("access_duration"));
		assertEquals("Dev", data.getJSONObject("org_info").getString("name"));
		// Without orgid the job answers 103.
		assertEquals("103", TestServer.asAdmin("webhosting", "access_duration").getString("code"));
	}

	@Test
	public void folderModeChangesTheTypeOfTheUsersOrgFolders() throws Exception {
		TestServer.query("DELETE FROM org_props WHERE orgid = 't-sales'");
		TestServer.query("INSERT INTO org_props (orgid, folderid, type) VALUES ('t-sales', 0, 1)");
		// change_mode takes a user and changes the props type of that user's org, t-sales for kim.
		assertEquals("000", TestServer.asAdmin("webhosting", "change_mode", "userid", "kim", "type", "2").getString("code"));
		assertEquals("2", TestServer.query("SELECT type FROM org_props WHERE orgid = 't-sales'"));
		assertEquals("103", TestServer.asAdmin("webhosting", "change_mode").getString("code"));
	}

	@Test
	public void writableFolderIsRemovedBySeqOrPath() throws Exception {
		TestServer.query("DELETE FROM writable_folder WHERE userid = 'kim'");
		// Three folders with seq 1 to 3, so one can be removed by seq and another by path.
		TestServer.query("INSERT INTO writable_folder (userid, seq, path) VALUES ('kim', 1, '/m/a'), ('kim', 2, '/m/b'), ('kim', 3, '/m/c')");
		assertEquals("000", TestServer.asAdmin("webhosting", "del_writable", "userid", "kim", "seq", "2").getString("code"));
		// Removal by path. This reply is not checked; the next line checks the outcome.
		TestServer.asAdmin("webhosting", "del_writable", "userid", "kim", "path", "/m/c");
		assertEquals("/m/a", TestServer.query("SELECT GROUP_CONCAT(path) FROM writable_folder WHERE userid = 'kim'"));
		// With neither seq nor path the job answers 103.
		assertEquals("103", TestServer.asAdmin("webhosting", "del_writable", "userid", "kim").getString("code"));
	}

	@Test
	public void orgUserIsTheFirstAccountOfTheOrg() throws Exception {
		// kim is the only user placed in t-sales, so kim is its first account.
		assertEquals("kim", TestServer.asAdmin("webhosting", "org_user", "orgid", "t-sales").getJSONObject("data").getJSONObject("user_info").getString("userid"));
		// t-dev has no users and is answered 203.
		assertEquals("203", TestServer.asAdmin("webhosting", "org_user", "orgid", "t-dev").getString("code"));
	}

	@Test
	public void hostingAccountPasswordIsChanged() throws Exception {
		TestServer.addUser("shield", "Shield#2026pw");
		assertEquals("000", TestServer.asAdmin("webhosting", "upd_account", "userid", "shield", "passwd", "Shield#2027pw").getString("code"));
		// UserChecker confirms that the new password now checks.
		assertTrue(UserChecker.check("shield", "Shield#2027pw"));
		// An unknown user is answered 203.
		assertEquals("203", TestServer.asAdmin("webhosting", "upd_account", "userid", "nobody", "passwd", "x").getString("code"));
	}

	static JSONObject find(JSONArray list, String orgid) {
		// A linear search in list order that answers the first org with the id, or null when none
		// matches.
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("orgid").equals(orgid))
				return list.getJSONObject(i);
		return null;
	}

	@Test
	public void orgTreeHoldsTheRootAndEveryOrgBelowIt() throws Exception {
		JSONArray tree = TestServer.asAdmin("org", "org_tree").getJSONObject("data").getJSONArray("treeList");
		// The tree keeps the order root, Sales, Dev, East, unlike the leader list sorted by path,
		// and it relies on the ord values restored in siblingOrderIsChangedAndAudited.
		assertEquals("ef.local t-sales t-dev t-east", orgs(tree));
		assertEquals("/EF/Sales/East", find(tree, "t-east").getString("path"));
	}

	@Test
	public void adminAccountTreeStartsAtTheRootOrg() throws Exception {
		TestServer.login("admin", true);
		// getTree takes no org, and the test expects the tree to start at the root.
		JSONObject reply = TestServer.json("/AdminAccount", "target", "getTree");
		assertEquals("ef.local t-sales t-dev t-east", orgs(reply.getJSONArray("treeList")));
	}

	@Test
	public void subTreeHasTheDirectChildrenOnly() throws Exception {
		TestServer.login("admin", true);
		// Only the root's direct children come back; East is left out.
		assertEquals("t-sales t-dev", orgs(TestServer.json("/AdminAccount", "target", "getSubTree", "orgid", "ef.local").getJSONArray("treeList")));
		// Drops the first four characters of the raw reply; for an unknown org the body left is an
		// empty JSON object.
		assertEquals("{}", TestServer.request("/AdminAccount", "target", "getSubTree", "orgid", "t-none").substring(4));
	}

	@Test
	public void agentGetsTheOrgTreeOfItsDomain() throws Exception {
		TestServer.login("kim", false);
		JSONObject reply = TestServer.agent("getOrgList");
		// The agent gets the same orgs as the admin tree.
		assertEquals("ef.local t-sales t-dev t-east", orgs(reply.getJSONObject("data").getJSONArray("org_list")));
	}

	@Test
	public void orgChartPickerListsSubOrgsAndOrgUsers() throws Exception {
		TestServer.login("kim", false);
		// Object 128 with Target ef.local lists the sub-orgs of the root: Sales and Dev, but not
		// East one level further down.
		String orgs = TestServer.tao("Propfind", "Object", "128", "Target", "ef.local");
		// The reply is the assertion message, so a failure shows what came back.
		assertTrue(orgs, orgs.startsWith("200") && orgs.contains("t-sales") && orgs.contains("t-dev") && !orgs.contains("t-east"));
		TestServer.login("admin", false);
		// Object 256 with Type 128 lists the users of org t-sales.
		String users = TestServer.tao("Propfind", "Object", "256", "Type", "128", "Target", "t-sales");
		// Quoting "admin" keeps the word appearing elsewhere in the reply from failing the check.
		assertTrue(users, users.contains("kim") && !users.contains("\"admin\""));
	}

	@Test
	public void siblingOrderIsChangedAndAudited() throws Exception {
		// Each order_info value is an org id and its new position joined by ###, and the key is
		// repeated once for each sibling.
		assertEquals("000", TestServer.asAdmin("org", "change_order", "order_info", "t-dev###1", "order_info", "t-sales###2", "parentid", "ef.local").getString("code"));
		assertEquals("t-dev t-sales", TestServer.query("SELECT GROUP_CONCAT(orgid ORDER BY ord SEPARATOR ' ') FROM org_info WHERE parent_path = '/EF' AND orgid LIKE 't-%'"));
		// The doubled quotes are SQL escapes, so LIKE looks for the text 'EF' sub-departments in
		// the audit object.
		assertEquals("modifyDept", TestServer.query("SELECT action FROM audit_log WHERE action_object LIKE '%''EF'' sub-departments%' ORDER BY idx DESC"));
		// A position that is not a number is answered 500.
		assertEquals("500", TestServer.asAdmin("org", "change_order", "order_info", "t-dev###x", "parentid", "ef.local").getString("code"));
		// Puts back Sales 1 and Dev 2, the order the tree tests expect.
		TestServer.query("UPDATE org_info SET ord = IF(orgid = 't-sales', 1, 2) WHERE orgid IN ('t-sales', 't-dev')");
	}

	@Test
	public void agentListsTheUsersOfItsOrgWithTheirUsage() throws Exception {
		TestServer.login("choi", false);
		JSONArray users = TestServer.agent("getOrgUserList").getJSONObject("data").getJSONArray("user_list");
		// choi is also in East but only park-s is listed, so the caller is left out of the list.
		assertEquals("park-s", TestServer.column(users, "userid"));
		// Each user carries drive usage, and it is 0 here.
		assertEquals(0, users.getJSONObject(0).getJSONObject("drive").getLong("diskused"));
	}

	@Test
	public void writableFolderIsASubPathOfTheMountForLinuxAccountsOnly() throws Exception {
		TestServer.addUser("shield-w", "Sw#2026pw");
		// type '2' is what the job accepts. admin, without it, is refused below with 204.
		TestServer.query("UPDATE user_info SET type = '2' WHERE userid = 'shield-w'");
		TestServer.query("DELETE FROM writable_folder WHERE userid = 'shield-w'");
		// The path is given relative to the mount of folder 3.
		JSONObject data = TestServer.asAdmin("webhosting", "ins_writable", "userid", "shield-w", "folderid", "3", "path", "docs").getJSONObject("data");
		// The first entry gets seq 1 and the full path, mount_path + "/docs".
		assertEquals("1 " + data.getString("mount_path") + "/docs", data.getString("seq") + " " + data.getString("path"));
		// The same path again is refused with 302.
		assertEquals("302", TestServer.asAdmin("webhosting", "ins_writable", "userid", "shield-w", "folderid", "3", "path", "docs").getString("code"));
		// A path that climbs out with ../ is refused with 103.
		assertEquals("103", TestServer.asAdmin("webhosting", "ins_writable", "userid", "shield-w", "folderid", "3", "path", "../x").getString("code"));
		assertEquals("204", TestServer.asAdmin("webhosting", "ins_writable", "userid", "admin", "folderid", "3", "path", "y").getString("code"));
		// Of the four calls, only the first stored a row.
		assertEquals("1", TestServer.query("SELECT COUNT(*) FROM writable_folder WHERE userid = 'shield-w'"));
	}

	@Test
	public void writableListHasTheFoldersUnderTheMount() throws Exception {
		TestServer.query("DELETE FROM writable_folder WHERE userid = 'shield-l'");
		// The first call only learns mount_path, so the rows below can be placed under it.
		JSONObject data = TestServer.asAdmin("webhosting", "writable_list", "userid", "shield-l", "folderid", "3").getJSONObject("data");
		String mount = data.getString("mount_path");
		// One path lies under the mount and one does not.
		TestServer.query("INSERT INTO writable_folder (userid, seq, path) VALUES ('shield-l', 1, ?), ('shield-l', 2, '/elsewhere/b')", mount + "/a");
		JSONArray list = TestServer.asAdmin("webhosting", "writable_list", "userid", "shield-l", "folderid", "3").getJSONObject("data").getJSONArray("folder_list");
		// Only the path under the mount is listed.
		assertEquals(mount + "/a", TestServer.column(list, "path"));
		// Without userid the job answers 103.
		assertEquals("103", TestServer.asAdmin("webhosting", "writable_list", "folderid", "3").getString("code"));
	}
}
