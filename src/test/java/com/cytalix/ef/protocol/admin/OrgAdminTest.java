/*
 * Checks the org jobs of two admin routes, the org and webhosting jobs sent through
 * TestServer.asAdmin and the /AdminAccount targets sent through account(). Each test reads the
 * rows the jobs leave in org_info, folder, permission, org_prohibition, org_props, org_removed,
 * delete_folder and audit_log. Each test makes its own orgs with addOrg, which appends RUN to the
 * name, so tests share no orgs and do not clash with earlier runs. upload() builds on an org id
 * from addOrg to add an upload folder and hands back its props row for later lookups.
 */
package com.cytalix.ef.protocol.admin;

import static com.cytalix.ef.TestServer.query;
import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** Organisations made, renamed and removed with their folders, and their upload (web hosting) folders. */
public class OrgAdminTest {

	/** Makes org names of this run unique, as the database keeps the orgs of earlier runs. */
	static final String RUN = Long.toString(System.currentTimeMillis() % 1000000);

	@BeforeClass
	public static void start() throws Exception {
		// Runs once before any test of the class.
		TestServer.start();
	}

	static JSONObject account(String target, String... params) throws Exception {
		TestServer.login("admin", true);
		// concat puts target and its value ahead of the caller's name/value pairs.
		return TestServer.json("/AdminAccount", TestServer.concat(new String[] { "target", target }, params));
	}

	/** Adds an org through ADM-Org-Add; answers its id. */
	static String addOrg(String parent, String name) throws Exception {
		// The reply must be 000. Otherwise the test stops here instead of looking up an org that
		// was never made.
		assertEquals("000", TestServer.asAdmin("org", "add", "orgid", parent, "orgname", name + RUN).getString("code"));
		// The id is found by name, which identifies one row because RUN is in it and the job
		// refuses a name already taken under the same parent.
		return TestServer.query("SELECT orgid FROM org_info WHERE name = ?", name + RUN);
	}

	/** Adds an upload folder of 300 s, type 1 through WEB-Folder-Add; answers its org_props idx. */
	static String upload(String orgid, String name) throws Exception {
		// Size, duration and type are fixed: 1024, 300 seconds and type 1.
		assertEquals("000", TestServer.asAdmin("webhosting", "ins_folder", "orgid", orgid, "name", name, "size", "1024", "duration", "300", "type", "1").getString("code"));
		// MAX(idx) takes the org's newest props row, which is taken to be the folder just added.
		return TestServer.query("SELECT MAX(idx) FROM org_props WHERE orgid = ?", orgid);
	}

	@Test
	public void orgIsAddedWithItsFolderTrashPermissionsAndProhibition() throws Exception {
		String id = addOrg("ef.local", "Plan");
		// Depth 2 is one level below the root org, and the path is /EF followed by the new name.
		assertEquals("ef.local 2 /EF/Plan" + RUN, query("SELECT CONCAT_WS(' ', orgpid, depth, path) FROM org_info WHERE orgid = ?", id));
		// group_type 2 picks the org's own folder among the folder rows of the org.
		String folder = query("SELECT folderid FROM folder WHERE orgid = ? AND group_type = 2", id);
		String parent = query("SELECT folderid FROM folder WHERE orgid = 'ef.local' AND group_type = 2");
		// The folder shows the org name, sits in the root org's folder, and gets a disk size of
		// 10485760, that is 10 × 1024 × 1024.
		assertEquals("Plan" + RUN + " " + parent + " 10485760", query("SELECT CONCAT_WS(' ', display, pid, disksize) FROM folder WHERE folderid = ?", folder));
		// A .trash folder is made directly inside the org folder.
		assertEquals(".trash", query("SELECT name FROM folder WHERE pid = ?", folder));
		// Two permission rows with target 128 are made for the org, and the lowest perm among them
		// is 15.
		assertEquals("2 15", query("SELECT CONCAT_WS(' ', COUNT(*), MIN(perm)) FROM permission WHERE target = 128 AND targetid = ?", id));
		assertEquals(id, query("SELECT orgid FROM org_prohibition WHERE orgid = ?", id));
		// The same name under the same parent is refused with 302, and the next line shows no
		// second row was written.
		assertEquals("302", TestServer.asAdmin("org", "add", "orgid", "ef.local", "orgname", "Plan" + RUN).getString("code"));
		assertEquals("1", query("SELECT COUNT(*) FROM org_info WHERE name = ?", "Plan" + RUN));
	}

	@Test
	public void renamedOrgMovesItsSubOrgPathsAndFolderName() throws Exception {
		String id = addOrg("ef.local", "Old");
		String sub = addOrg(id, "Sub");
		// The mod job answers with result true rather than a code.
		assertTrue(TestServer.asAdmin("org", "mod", "orgid", id, "newname", "New" + RUN).getBoolean("result"));
		// Renaming the parent rewrites the path of its sub-org too.
		assertEquals("/EF/New" + RUN + "/Sub" + RUN, query("SELECT path FROM org_info WHERE orgid = ?", sub));
		assertEquals("New" + RUN, query("SELECT display FROM folder WHERE orgid = ? AND group_type = 2", id));
		// only the org's own segment is renamed, also under a parent of the same name
		assertEquals("000", TestServer.asAdmin("org", "add", "orgid", sub, "orgname", "Sub" + RUN).getString("code"));
		// The org just added is the only child of sub.
		String twin = query("SELECT orgid FROM org_info WHERE orgpid = ?", sub);
		assertTrue(TestServer.asAdmin("org", "mod", "orgid", twin, "newname", "Twin" + RUN).getBoolean("result"));
		// Only the last segment changes to Twin…. The parent's segment of the same name stays.
		assertEquals("/EF/New" + RUN + "/Sub" + RUN + "/Twin" + RUN, query("SELECT path FROM org_info WHERE orgid = ?", twin));
		// An unknown org id is answered 500.
		assertEquals("500", TestServer.asAdmin("org", "mod", "orgid", "no-org", "newname", "X").getString("code"));
	}

	@Test
	public void orgIsRemovedOnlyWithoutUsersAndSubOrgsAndIsKeptInTheRemovedList() throws Exception {
		String id = addOrg("ef.local", "Gone");
		String sub = addOrg(id, "GoneSub");
		// A parent that still has a sub-org is refused with 304.
		assertEquals("304", TestServer.asAdmin("org", "delete", "orgid", id).getString("code"));
		TestServer.addUser("del-u", "Del#2026pw");
		// Moves the new user into sub so that sub has a user and no sub-orgs.
		TestServer.query("UPDATE user_info SET orgid = ? WHERE userid = 'del-u'", sub);
		// An org with a user is refused with 303.
		assertEquals("303", TestServer.asAdmin("org", "delete", "orgid", sub).getString("code"));
		TestServer.query("DELETE FROM user_info WHERE userid = 'del-u'");
		// Once the user is gone, nothing blocks the removal.
		assertTrue(TestServer.asAdmin("org", "delete", "orgid", sub).getBoolean("result"));
		assertNull(query("SELECT orgid FROM org_info WHERE orgid = ?", sub));
		assertEquals("0", query("SELECT COUNT(*) FROM folder WHERE orgid = ?", sub));
		// The newest org_removed row for sub has an idx, which serves as the did of its
		// delete_folder record of type 1 that keeps the folder path.
		String did = query("SELECT MAX(idx) FROM org_removed WHERE orgid = ?", sub);
		assertNotNull(query("SELECT path FROM delete_folder WHERE type = 1 AND did = ?", did));
		assertNull(query("SELECT orgid FROM org_prohibition WHERE orgid = ?", sub));
	}

	@Test
	public void adminAccountAddsAnOrgAndAuditsIt() throws Exception {
		// insertOrg reports success with result true.
		assertTrue(account("insertOrg", "orgid", "ef.local", "orgname", "Acc" + RUN).getBoolean("result"));
		assertEquals("2", query("SELECT depth FROM org_info WHERE name = ?", "Acc" + RUN));
		// The audit row records result 1. LIKE with the name as prefix matches action_object text
		// that starts with the org name.
		assertEquals("1", query("SELECT result FROM audit_log WHERE action = 'createDept' AND action_object LIKE ?", "Acc" + RUN + "%"));
		assertEquals("302", account("insertOrg", "orgid", "ef.local", "orgname", "Acc" + RUN).getString("code"));
		// Newest row first: the refused duplicate is audited with result 0.
		assertEquals("0", query("SELECT result FROM audit_log WHERE action = 'createDept' AND action_object LIKE ? ORDER BY idx DESC", "Acc" + RUN + "%"));
	}

	@Test
	public void adminAccountRenameRefusesANameTakenUnderTheParent() throws Exception {
		String id = addOrg("ef.local", "Ren");
		addOrg("ef.local", "Taken");
		// modifyOrgName gets the parent id as well, so it can check the new name against the
		// parent's other orgs.
		assertTrue(account("modifyOrgName", "orgid", id, "orgpid", "ef.local", "newname", "Renamed" + RUN).getBoolean("result"));
		assertEquals("Renamed" + RUN, query("SELECT name FROM org_info WHERE orgid = ?", id));
		// A name already used under the same parent is refused with msg "same org", and the next
		// line shows the old name kept.
		assertEquals("same org", account("modifyOrgName", "orgid", id, "orgpid", "ef.local", "newname", "Taken" + RUN).getString("msg"));
		assertEquals("Renamed" + RUN, query("SELECT name FROM org_info WHERE orgid = ?", id));
		// Takes the newest modifyDept row without filtering by org, so it relies on no other
		// rename being audited in between.
		assertEquals("0", query("SELECT result FROM audit_log WHERE action = 'modifyDept' ORDER BY idx DESC"));
	}

	@Test
	public void adminAccountRemovesEmptyOrgsOnly() throws Exception {
		String id = addOrg("ef.local", "Rem");
		String sub = addOrg(id, "RemSub");
		// The org to remove is passed in the userChk parameter. An org with a sub-org is refused
		// with child_org_exist.
		assertEquals("child_org_exist", account("deleteOrg", "userChk", id).getString("msg"));
		assertEquals("success", account("deleteOrg", "userChk", sub).getString("msg"));
		assertNull(query("SELECT orgid FROM org_info WHERE orgid = ?", sub));
		// The newest removeDept audit row records success as 1.
		assertEquals("1", query("SELECT result FROM audit_log WHERE action = 'removeDept' ORDER BY idx DESC"));
	}

	@Test
	public void uploadFolderIsMadeUnderTheProjectRootForTheOrg() throws Exception {
		String id = addOrg("ef.local", "Up");
		String idx = upload(id, "contents");
		// The props row keeps the duration of 300 and type 1 given to upload().
		assertEquals("300 1", query("SELECT CONCAT_WS(' ', access_duration, type) FROM org_props WHERE idx = ?", idx));
		// The folder display is the org name and the folder name joined by an underscore, and its
		// parent is folder id 6.
		assertEquals("Up" + RUN + "_contents 6", query("SELECT CONCAT_WS(' ', f.display, f.pid) FROM folder f JOIN org_props p ON p.folderid = f.folderid WHERE p.idx = ?", idx));
		// The same folder name for the same org is refused with 302.
		assertEquals("302", TestServer.asAdmin("webhosting", "ins_folder", "orgid", id, "name", "contents", "size", "1024", "duration", "300", "type", "1").getString("code"));
	}

	@Test
	public void uploadFolderNameTypeSizeAndDurationAreChanged() throws Exception {
		String id = addOrg("ef.local", "Mod");
		String idx = upload(id, "contents");
		String folder = query("SELECT folderid FROM org_props WHERE idx = ?", idx);
		// mod_folder gets each field together with its old value.
		assertEquals("000", TestServer.asAdmin("webhosting", "mod_folder", "orgid", id, "folderid", folder, "idx", idx, "name", "docs", "old_name", "contents",
				"type", "2", "old_type", "1", "size", "10", "old_size", "1", "duration", "600", "old_duration", "300").getString("code"));
		// size 10 is stored as 10485760, that is 10 × 1048576.
		assertEquals("600 2 10485760", query("SELECT CONCAT_WS(' ', access_duration, type, size) FROM org_props WHERE idx = ?", idx));
		// The rename keeps the org name prefix: Mod…_docs.
		assertEquals("Mod" + RUN + "_docs", query("SELECT display FROM folder WHERE folderid = ?", folder));
		// a change of the duration alone keeps the type and size
		assertEquals("000", TestServer.asAdmin("webhosting", "mod_folder", "orgid", id, "folderid", folder, "idx", idx, "duration", "60", "old_duration", "600").getString("code"));
		assertEquals("60 2 10485760", query("SELECT CONCAT_WS(' ', access_duration, type, size) FROM org_props WHERE idx = ?", idx));
	}

	@Test
	public void removedUploadFolderKeepsItsPathAndLeavesTheLists() throws Exception {
		String id = addOrg("ef.local", "Del");
		String idx = upload(id, "contents");
		String folder = query("SELECT folderid FROM org_props WHERE idx = ?", idx);
		// idxArray names the props rows to remove, here just one.
		assertEquals("000", TestServer.asAdmin("webhosting", "del_folder", "idxArray", idx).getString("code"));
		// The props row is kept with deldate set, and removed_path ends in the display name with a
		// leading dot.
		assertTrue(query("SELECT removed_path FROM org_props WHERE idx = ? AND deldate IS NOT NULL", idx).endsWith("/.Del" + RUN + "_contents"));
		assertNull(query("SELECT folderid FROM folder WHERE folderid = ?", folder));
		// The access_duration list leaves out rows marked as removed, so the org shows none.
		assertEquals(0, TestServer.asAdmin("webhosting", "access_duration", "orgid", id).getJSONObject("data").getJSONArray("org_props").length());
		// Without idxArray the job answers 500.
		assertEquals("500", TestServer.asAdmin("webhosting", "del_folder").getString("code"));
	}

	@Test
	public void statusListFindsUploadFoldersByServerOrFolderName() throws Exception {
		String id = addOrg("ef.local", "Stat");
		upload(id, "contents");
		// type 1 searches by org name.
		JSONObject status = TestServer.asAdmin("webhosting", "status_list", "type", "1", "value", "Stat" + RUN).getJSONObject("data").getJSONObject("status_obj");
		assertEquals(1, status.getInt("total_cnt"));
		JSONObject folder = status.getJSONArray("status_list").getJSONObject(0);
		// In this list display is the bare folder name "contents", without the org prefix, and a
		// new folder uses 0 bytes.
		assertEquals("Stat" + RUN + " contents 0", folder.getString("oi_name") + " " + folder.getString("display") + " " + folder.getLong("use_size"));
		// type 2 searches by folder display, and a leading part of it, Stat…_cont, is enough for a
		// match.
		assertEquals(1, TestServer.asAdmin("webhosting", "status_list", "type", "2", "value", "Stat" + RUN + "_cont").getJSONObject("data").getJSONObject("status_obj").getInt("total_cnt"));
		assertEquals(0, TestServer.asAdmin("webhosting", "status_list", "type", "2", "value", "none" + RUN).getJSONObject("data").getJSONObject("status_obj").getInt("total_cnt"));
	}

	@Test
	public void hostingAccountIsRefusedByTheUserLicence() throws Exception {
		// Without orgid and passwd the job answers 103.
		assertEquals("103", TestServer.asAdmin("webhosting", "ins_account", "userid", "ws" + RUN, "name", "WS").getString("code"));
		// An existing userid, here admin, is refused with 301.
		assertEquals("301", TestServer.asAdmin("webhosting", "ins_account", "userid", "admin", "name", "WS", "orgid", "ef.local", "passwd", "Ws#2026pw").getString("code"));
		// the GRP server grants no user licence (UserFactory.addUser): nothing is stored
		assertEquals("500", TestServer.asAdmin("webhosting", "ins_account", "userid", "ws" + RUN, "name", "WS", "orgid", "ef.local", "passwd", "Ws#2026pw").getString("code"));
		// The refused account leaves no user_info row.
		assertNull(query("SELECT userid FROM user_info WHERE userid = ?", "ws" + RUN));
	}
}
