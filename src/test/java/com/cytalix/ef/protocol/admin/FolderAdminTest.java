/*
 * Drives the folder target of the admin broker, plus one account action, against rows that the
 * tests insert straight into the database. secret and folder build fixture rows and delete any
 * earlier copy first, so reruns start clean, and dropFolders deletes folder ids 50 to 79 with
 * their permission and size rows after every test. Each test calls an action through
 * TestServer.asAdmin or TestServer.admin and then checks the reply code or queries the tables. The
 * storage alarm test also attaches a log4j appender to CheckFolderSizeDaemon's logger to read what
 * the job wrote.
 */
package com.cytalix.ef.protocol.admin;

import static org.junit.Assert.*;

import java.io.StringWriter;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.daemon.CheckFolderSizeDaemon;
import com.cytalix.ef.protocol.tao.ShareTest;
import com.cytalix.ef.store.dbstore.config.SysConfManager;

/** The folder administration jobs of AdminBroker (target=folder), behind the admin login. */
public class FolderAdminTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/** A secret folder of org ef.local at path with these members; answers its id. */
	static String secret(String path, String... members) throws Exception {
		// Any earlier folder at the same path is deleted first, so the helper can run again
		// without hitting an old row.
		TestServer.query("DELETE FROM secret_folder WHERE path = ?", path);
		TestServer.query("INSERT INTO secret_folder (orgid, path) VALUES ('ef.local', ?)", path);
		// The id is read back by path because the insert leaves it to the database.
		String id = TestServer.query("SELECT id FROM secret_folder WHERE path = ?", path);
		for (String userid : members)
			TestServer.query("INSERT INTO secret_folder_user (id, userid) VALUES (?, ?)", id, userid);
		return id;
	}

	static String members(String id) throws Exception {
		// Member ids are sorted and comma-joined, so tests compare them as one fixed string.
		return TestServer.query("SELECT GROUP_CONCAT(userid ORDER BY userid) FROM secret_folder_user WHERE id = ?", id);
	}

	@Test
	public void secretFoldersOfAnOrgAreListed() throws Exception {
		// All secret folders of the org are cleared, so the list holds exactly the two made here.
		TestServer.query("DELETE FROM secret_folder WHERE orgid = 'ef.local'");
		secret("/var/lib/ef/a/SECRET_plans");
		secret("/var/lib/ef/a/SECRET_pay");
		JSONArray list = TestServer.asAdmin("folder", "secret_list", "orgid", "ef.local").getJSONObject("data").getJSONArray("secret_list");
		assertEquals(2, list.length());
		// Only the last path part is returned as the name, and SECRET_pay comes before
		// SECRET_plans.
		assertEquals("SECRET_pay", list.getJSONObject(0).getString("name"));
		// Leaving out orgid gives code 103.
		assertEquals("103", TestServer.asAdmin("folder", "secret_list").getString("code"));
	}

	@Test
	public void onlyUsersOfTheFoldersOrgBecomeMembers() throws Exception {
		TestServer.addUser("sec_a", "SecA#2026pw");
		TestServer.addUser("sec_b", "SecB#2026pw");
		// sec_b is moved to another org, so it must be left out when members are added.
		TestServer.query("UPDATE user_info SET orgid = 'elsewhere' WHERE userid = 'sec_b'");
		String id = secret("/var/lib/ef/a/SECRET_add");
		// The call still answers 000 when some ids are skipped: sec_b is in another org and nobody
		// does not exist.
		assertEquals("000", TestServer.asAdmin("folder", "secret_auth", "id", id, "user_array", "sec_a", "user_array", "sec_b", "user_array", "nobody").getString("code"));
		// Adding sec_a a second time must not make a second member row.
		assertEquals("000", TestServer.asAdmin("folder", "secret_auth", "id", id, "user_array", "sec_a").getString("code"));
		assertEquals("sec_a", members(id));
		// An id with no folder gives 203, and a call with no user_array gives 103.
		assertEquals("203", TestServer.asAdmin("folder", "secret_auth", "id", "0", "user_array", "sec_a").getString("code"));
		assertEquals("103", TestServer.asAdmin("folder", "secret_auth", "id", id).getString("code"));
	}

	@Test
	public void membersAreListedWithTheirNames() throws Exception {
		TestServer.addUser("sec_c", "SecC#2026pw");
		String id = secret("/var/lib/ef/a/SECRET_list", "sec_c", "admin");
		JSONArray users = TestServer.asAdmin("folder", "secret_user_list", "id", id).getJSONObject("data").getJSONArray("user_list");
		assertEquals(2, users.length());
		// The order of the two users is not fixed, so sec_c is picked out by its userid.
		JSONObject c = users.getJSONObject(0).getString("userid").equals("sec_c") ? users.getJSONObject(0) : users.getJSONObject(1);
		// Each entry carries the user's display name and the folder id it was asked for.
		assertEquals("sec_c " + id, c.getString("ui_name") + " " + c.get("id"));
	}

	@Test
	public void membersAreRemoved() throws Exception {
		String id = secret("/var/lib/ef/a/SECRET_del", "admin", "sec_a", "sec_c");
		// Only the ids in user_array are removed, so admin stays a member.
		assertEquals("000", TestServer.asAdmin("folder", "secret_user_delete", "id", id, "user_array", "sec_a", "user_array", "sec_c").getString("code"));
		assertEquals("admin", members(id));
		assertEquals("103", TestServer.asAdmin("folder", "secret_user_delete", "id", id).getString("code"));
	}

	/** Takes away the folder rows that the folder actions make: ids 50 to 79, below the seeded ones that new folders follow. */
	@After
	public void dropFolders() throws Exception {
		// LEFT JOINs let one multi-table DELETE remove each folder together with its permission
		// and size rows, and folders with no such rows are deleted too.
		TestServer.query("DELETE f, p, s FROM folder f LEFT JOIN permission p ON p.folderid = f.folderid LEFT JOIN folder_size s ON s.folderid = f.folderid"
				+ " WHERE f.folderid BETWEEN 50 AND 79");
	}

	/** A folder row of the default domain, outside its tree (quota in KB), with the bytes the file server counted in it. */
	static void folder(int id, int groupType, int shareType, String display, long disksize, long used) throws Exception {
		// The row is replaced, so a test can build the same id again.
		TestServer.query("DELETE FROM folder WHERE folderid = ?", id);
		TestServer.query("INSERT INTO folder (folderid, pid, sysid, corpid, name, display, path, parent_path, depth, is_folder, group_type, share_type, disksize)"
				+ " VALUES (?, NULL, 'T1', 'EF.LOCAL', ?, ?, ?, '/.ef.local/.test', 3, 1, ?, ?, ?)", id, "." + display, display,
				"/.ef.local/.test/." + display, groupType, shareType, disksize);
		// REPLACE overwrites any used-bytes count left by an earlier run.
		TestServer.query("REPLACE INTO folder_size (folderid, size) VALUES (?, ?)", id, used);
	}

	@Test
	public void folderStatesArePagedAndSortedByUse() throws Exception {
		// The quota is in KB: 1048576 KB is 1024 MiB, so 900 MiB used gives 900/1024 = 87.9,
		// reported as 87.
		folder(50, 3, 0, "StateAlpha", 1048576, 900L << 20);
		folder(51, 3, 0, "StateBeta", 1048576, 100L << 20);
		JSONObject data = TestServer.asAdmin("folder", "state_list", "type", "p", "search", "State", "offset", "1").getJSONObject("data");
		assertEquals(2, data.getInt("total_cnt"));
		JSONObject first = data.getJSONArray("state_list").getJSONObject(0);
		assertEquals("StateAlpha 87 " + (900L << 20), first.getString("display") + " " + first.getLong("per") + " " + first.getLong("diskused"));
		// Sorted ascending, Beta at 100/1024 (about 9%) comes first, so Alpha is the one row
		// returned with offset 1 and start 2.
		data = TestServer.asAdmin("folder", "state_list", "type", "p", "search", "State", "offset", "1", "start", "2", "sort", "per_asc").getJSONObject("data");
		assertEquals("StateAlpha", data.getJSONArray("state_list").getJSONObject(0).getString("display"));
		// Searching by an org that has no folders gives a total of 0, not an error.
		assertEquals(0, TestServer.asAdmin("folder", "state_list", "type", "p", "search_type", "orgid", "orgid", "no-such-org").getJSONObject("data").getInt("total_cnt"));
	}

	@Test
	public void keepTermIsSetForOrgFoldersAndTheirSetting() throws Exception {
		folder(52, 2, 0, "KeepOrg", 0, 0);
		assertEquals("000", TestServer.asAdmin("folder", "change_keepterm", "group_type", "2", "val", "45").getString("code"));
		// Folder 52 takes the new 45 days, while folders 100 and 101 must still read 0 and 30.
		assertEquals("45 0 30", TestServer.query("SELECT GROUP_CONCAT(keepterm ORDER BY folderid SEPARATOR ' ') FROM folder WHERE folderid IN (52, 100, 101)"));
		assertEquals("45", TestServer.setting("BOX_SERVICE_ORGKEEPTERM"));
		// The change is written to the audit log with the number of days in its text.
		assertTrue(TestServer.query("SELECT action_object FROM audit_log WHERE action = 'auditActionModifyPolicy' ORDER BY idx DESC").contains("'45' days"));
		// Group type 5 is refused with code 205.
		assertEquals("205", TestServer.asAdmin("folder", "change_keepterm", "group_type", "5", "val", "10").getString("code"));
		// A value that is not a number stores keepterm 0.
		TestServer.asAdmin("folder", "change_keepterm", "group_type", "2", "val", "none");
		assertEquals("0", TestServer.query("SELECT keepterm FROM folder WHERE folderid = 52"));
	}

	@Test
	public void aUsersShareFoldersComeFromItsOwnAndItsOrgsPermissions() throws Exception {
		folder(60, 4, 1, "PermMine", 0, 0);
		folder(61, 4, 1, "PermOrgs", 0, 0);
		folder(62, 4, 1, "PermOthers", 0, 0);
		// Target 256 names a user and 128 an org: folder 60 is given to admin, 61 to the org
		// ef.local, and 62 to another user.
		TestServer.query("INSERT INTO permission (corpid, folderid, target, targetid, perm, removable) VALUES ('EF.LOCAL', 60, 256, 'admin', 63, 0),"
				+ " ('EF.LOCAL', 61, 128, 'ef.local', 3, 1), ('EF.LOCAL', 62, 256, 'someone', 15, 1)");
		JSONArray list = TestServer.asAdmin("folder", "get_perm_folder", "userid", "admin").getJSONObject("data").getJSONArray("perm_folder_list");
		// Folder 61 appears for admin through the org permission, and folder 62 must not appear.
		assertTrue(list.toString(), list.toString().contains("PermMine") && list.toString().contains("PermOrgs") && !list.toString().contains("PermOthers"));
		// An unknown userid gives code 202.
		assertEquals("202", TestServer.asAdmin("folder", "get_perm_folder", "userid", "nobody").getString("code"));
	}

	@Test
	public void aWholeSharedFolderIsGivenToEveryOrgAndTakenBack() throws Exception {
		folder(70, 4, 1, "Whole", 0, 0);
		TestServer.query("INSERT INTO permission (corpid, folderid, target, targetid, perm, removable) VALUES ('EF.LOCAL', 70, 256, 'admin', 63, 0),"
				+ " ('EF.LOCAL', 70, 256, 'sec_a', 3, 1)");
		for (String org : new String[] { "WsA", "WsB" }) {
			TestServer.query("DELETE FROM org_info WHERE orgid = ?", org);
			TestServer.query("INSERT INTO org_info (orgid, corpid, orgpid, name, depth, path, parent_path) VALUES (?, 'ef.local', 'ef.local', ?, 2, ?, '/EF')",
					org, org, "/EF/" + org);
		}
		TestServer.addUser("ws_user", "WsUser#2026pw");
		TestServer.query("UPDATE user_info SET orgid = 'WsA' WHERE userid = 'ws_user'");
		try {
			String orgs = TestServer.query("SELECT COUNT(*) FROM org_info WHERE path LIKE '/EF/%'");
			// The action is called twice to show a second call adds no second set of org rows.
			assertEquals("000", TestServer.asAdmin("folder", "set_whole_shared", "folderid", "70").getString("code"));
			assertEquals("000", TestServer.asAdmin("folder", "set_whole_shared", "folderid", "70").getString("code"));
			// Every org under /EF gets exactly one row with target 128, perm 15 and removable 1,
			// and of the user rows only admin's is kept, so sec_a's is removed.
			assertEquals(orgs + " admin", TestServer.query("SELECT CONCAT_WS(' ', SUM(target = 128 AND perm = 15 AND removable = 1), GROUP_CONCAT(IF(target = 256, targetid, NULL)))"
					+ " FROM permission WHERE folderid = 70"));
			TestServer.login("admin", false);
			// The push count is taken first, so only the pushes caused by the removal are checked.
			int before = TestServer.pushCount();
			assertEquals("000", TestServer.admin("folder", "remove_whole_shared", "folderid", "70").getString("code"));
			// Removing whole sharing drops every org row and leaves admin's own permission.
			assertEquals("admin", TestServer.query("SELECT GROUP_CONCAT(targetid) FROM permission WHERE folderid = 70"));
			// ws_user lost access through its org WsA and must be sent push type 29.
			assertTrue(TestServer.pushes(before).contains("29:ws_user"));
		} finally {
			TestServer.query("DELETE FROM org_info WHERE orgid IN ('WsA', 'WsB')");
			TestServer.query("DELETE FROM user_info WHERE userid = 'ws_user'");
		}
	}

	@Test
	public void theFolderTreeShowsTheTeamFoldersWithTheirQuotaAndUse() throws Exception {
		ShareTest.start();
		String id = ShareTest.team("TreeTeam", ShareTest.acl());
		String path = TestServer.DOMAIN + "/.ef.local/.project/.TreeTeam";
		TestServer.query("DELETE FROM folder_size WHERE path = ?", path);
		// A used size of 4096 is recorded under the team's path, so the tree has a known value to
		// report.
		TestServer.query("INSERT INTO folder_size (folderid, path, size) VALUES (?, ?, 4096)", id, path);
		JSONObject tree = TestServer.asAdmin("folder", "folder_tree").getJSONObject("data").getJSONObject("tree_info");
		// The root node of the default tree has id 6, and the linked type below answers root id 7.
		assertEquals("6", tree.getString("id"));
		JSONObject team = null;
		for (Object child : tree.getJSONArray("childNode"))
			if (((JSONObject) child).getString("id").equals(id))
				team = (JSONObject) child;
		// The team node shows its 10240 quota and the 4096 recorded above, and only the date part
		// of sharedate is compared.
		assertEquals("TreeTeam 10240 4096 2031-01-31", team.getString("display") + " " + team.get("diskSize") + " " + team.get("diskUsed") + " "
				+ team.getString("sharedate").substring(0, 10));
		assertEquals("7", TestServer.asAdmin("folder", "folder_tree", "type", "linked").getJSONObject("data").getJSONObject("tree_info").getString("id"));
	}

	static String rank(String userid, String rank) throws Exception {
		// Modifies the account with every field fixed except the rank and returns only the reply
		// code.
		return TestServer.asAdmin("account", "mod", "userid", userid, "name", userid, "orgid", "ef.local", "orgoldid", "ef.local",
				"usesyncpolicy", "N", "logintype", "1", "rank", rank).getString("code");
	}

	@Test
	public void aModifiedUserGetsTheFolderRightsOfItsRank() throws Exception {
		TestServer.addUser("rank_u", "RankU#2026pw");
		TestServer.query("DELETE FROM permission WHERE targetid = 'rank_u'");
		String rights = "SELECT GROUP_CONCAT(CONCAT(folderid, ':', perm) ORDER BY folderid) FROM permission WHERE target = 256 AND targetid = 'rank_u'";
		assertEquals("000", rank("rank_u", "16"));
		// Rank 16 gives perm 63 on folder 1 and sets the user's level to 541.
		assertEquals("1:63", TestServer.query(rights));
		assertEquals("541", TestServer.query("SELECT level FROM user_info WHERE userid = 'rank_u'"));
		assertEquals("000", rank("rank_u", "4"));
		// Rank 4 replaces the earlier rights with three folders, 2, 3 and 6, so rights are not
		// added up across rank changes.
		assertEquals("2:31,3:17,6:17", TestServer.query(rights));
		assertEquals("000", rank("rank_u", "0"));
		// Rank 0 leaves only folder 3 with perm 17.
		assertEquals("3:17", TestServer.query(rights));
		// Modifying a user that does not exist gives code 500.
		assertEquals("500", rank("nobody", "4"));
	}

	@Test
	public void storageAlarmsNameTheFullFoldersBehindTheJobsLicenceTest() throws Exception {
		StringWriter log = new StringWriter();
		// The appender copies everything the daemon logs into the StringWriter so the test can
		// search it.
		org.apache.log4j.Logger.getLogger(CheckFolderSizeDaemon.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		// Folder 53 has a 10 GiB quota (10485760 KB) with 1 GiB used, which is only 10%.
		folder(53, 2, 0, "AlarmOrg", 10485760, 1L << 30);
		// Folder 100 is given 1000 MiB used, so it is the folder the alarm should report.
		TestServer.query("REPLACE INTO folder_size (folderid, size) VALUES (100, ?)", 1000L << 20);
		SysConfManager.getSystem().put("USE_SHAREFOLDER_ALARM", "1");
		try {
			// Run with false, the job must write no folder_size_over line at all.
			TestServer.runJob("StorageAlarm", false);
			assertFalse(log.toString().contains("folder_size_over"));
			TestServer.runJob("StorageAlarm", true);
		} finally {
			// The alarm setting and folder 100's size row are put back even when the job throws.
			SysConfManager.getSystem().put("USE_SHAREFOLDER_ALARM", "0");
			TestServer.query("DELETE FROM folder_size WHERE folderid = 100");
		}
		String[] alarms = log.toString().split("\\[folder_size_over\\]");
		// Splitting on the tag gives two parts only when exactly one alarm line was written.
		assertEquals(log.toString(), 2, alarms.length);
		// The alarm names the administrator as its recipient.
		assertTrue(alarms[1].startsWith(" Administrator(admin)"));
	}
}
