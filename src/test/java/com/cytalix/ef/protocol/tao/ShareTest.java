/*
 * Drives the Tao protocol's Share, Grant, Propfind and Delete commands on secret folders under the
 * root org folder and on team folders under the project root. It also covers owner handover
 * through HttpChangeOwnerServlet and the share-folder daemon's removal of expired link folders.
 * Setup gives sh_mgr level 5 and a permission row on folder 6, and creates three members. Helpers
 * build hex-encoded names, ACL XML bodies and the Share request, and read members and permission
 * rows back as sorted strings. Replies are judged by their leading status text, the rows they
 * leave, directories on disk and the pushes counted since a mark taken before the call.
 */
package com.cytalix.ef.protocol.tao;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigInteger;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.daemon.CheckShareFolderDaemon;

/** TaoBroker Share, Grant, Propfind (permissions) and Delete of share and secret folders, behind the licence check. */
public class ShareTest {
	static final String ORG_DIR = TestServer.DOMAIN + "/.ef.local/.organized/";
	/**
	 * Used with 1 in the Share Type, as the Propfind Object and as the Delete NodeType for secret
	 * folders.
	 */
	static final int PASSWD = 1 << 21;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		TestServer.addUser("sh_mgr", "ShMgr#2026pw");
		// Level 5 is given to sh_mgr only, and it is the user that creates every folder here.
		TestServer.query("UPDATE user_info SET level = 5 WHERE userid = 'sh_mgr'");
		for (String userid : new String[] { "sh_a", "sh_b", "sh_c" })
			TestServer.addUser(userid, "Share#2026pw");
		// list and share on the project root, as an org manager has them
		TestServer.query("DELETE FROM permission WHERE folderid = 6 AND targetid = 'sh_mgr'");
		// removable 0 keeps this row apart from the removable ACL entries in the permission dumps.
		TestServer.query("INSERT INTO permission (corpid, folderid, target, targetid, perm, removable) VALUES ('EF.LOCAL', 6, 256, 'sh_mgr', 17, 0)");
	}

	/** The folders made here leave the view of the root org's users, who list folders in other tests. */
	@AfterClass
	public static void hideFromTheOrg() throws Exception {
		// Drops only org-target rows (128) on folders whose display begins with "Team" or "Link ".
		TestServer.query("DELETE p FROM permission p JOIN folder f ON f.folderid = p.folderid WHERE p.target = 128 AND (f.display LIKE 'Team%' OR f.display LIKE 'Link %')");
	}

	static String hex(String s) throws Exception {
		// Lower-case hex of the UTF-8 bytes; for example "6" is byte 0x36, which gives "36".
		return String.format("%x", new BigInteger(1, s.getBytes("UTF-8")));
	}

	/** An ACL body of aces "targetid target permission" (target 256 user, 128 org). */
	public static String acl(String... aces) {
		StringBuilder xml = new StringBuilder("<acl>");
		for (String ace : aces) {
			// Each ace must have exactly three space-separated fields, in the order targetid,
			// target, permission.
			String[] f = ace.split(" ");
			xml.append("<ace><targetid>").append(f[0]).append("</targetid><target>").append(f[1]).append("</target><permission>").append(f[2])
					.append("</permission></ace>");
		}
		// acl("sh_a 256 15") gives
		// <acl><ace><targetid>sh_a</targetid><target>256</target><permission>15</permission></ace></acl>,
		// and acl() gives <acl></acl>.
		return xml.append("</acl>").toString();
	}

	/** A new secret folder made by sh_mgr in the root org's folder (.organized) with these members. */
	static String secret(String name, String... members) throws Exception {
		// Removes the secret_folder row of an earlier run at the same path, so Share creates the
		// folder afresh.
		TestServer.query("DELETE FROM secret_folder WHERE path = ?", ORG_DIR + "/" + name);
		return share(name, members);
	}

	static String share(String name, String... members) throws Exception {
		TestServer.login("sh_mgr", false);
		String[] aces = new String[members.length];
		// Every member gets permission 15 as a user entry (256).
		for (int i = 0; i < members.length; i++)
			aces[i] = members[i] + " 256 15";
		return TestServer.tao("Share", "Target", hex("2:/plans"), "Display", hex(name), "ShareDate", "", "KeepTerm", "0",
				"Passwd", "", "Type", String.valueOf(PASSWD | 1), "xmlData", acl(aces));
	}

	static String members(String name) throws Exception {
		// Member ids come back sorted and comma-separated, or null when the folder has no row, as
		// after the deletion in deletingATeamOrSecretFolderTakesItAwayFromItsMembers.
		return TestServer.query("SELECT GROUP_CONCAT(m.userid ORDER BY m.userid) FROM secret_folder s JOIN secret_folder_user m ON m.id = s.id WHERE s.path = ?",
				ORG_DIR + "/" + name);
	}

	@Test
	public void aSecretFolderIsMadeForItsMembersWhoArePushed() throws Exception {
		// Pushes are counted from this mark, so only the ones caused by this Share are compared.
		int before = TestServer.pushCount();
		assertTrue(secret("SECRET_made", "sh_a", "sh_b").startsWith("200"));
		// sh_mgr, who made the folder, is listed as a member along with the two named ones.
		assertEquals("sh_a,sh_b,sh_mgr", members("SECRET_made"));
		assertEquals("ef.local", TestServer.query("SELECT orgid FROM secret_folder WHERE path = ?", ORG_DIR + "/SECRET_made"));
		assertTrue(new File(ORG_DIR + "SECRET_made").isDirectory());
		// Each push is shown as code:user, in the order sent.
		assertEquals("33:sh_a 33:sh_b", TestServer.pushes(before));
		// Sharing the same name again answers ConflictException.
		assertEquals("500 ConflictException", share("SECRET_made", "sh_c"));
		TestServer.login("sh_a", false);
		// sh_a, a plain member, may not make a secret folder.
		assertEquals("500 ForbiddenException", TestServer.tao("Share", "Target", hex("2:/plans"), "Display", hex("SECRET_mine"), "ShareDate", "",
				"KeepTerm", "0", "Passwd", "", "Type", String.valueOf(PASSWD | 1), "xmlData", acl()));
	}

	@Test
	public void grantReplacesTheSecretMembersButKeepsTheGranter() throws Exception {
		secret("SECRET_grant", "sh_a", "sh_b");
		int before = TestServer.pushCount();
		// Unlike Share, Grant takes the Target as plain text, not hex.
		String reply = TestServer.tao("Grant", "Target", "2:/SECRET_grant", "Display", "x", "ShareDate", "", "KeepTerm", "0", "Passwd", "",
				"Type", String.valueOf(PASSWD | 1), "xmlData", acl("sh_b 256 15", "sh_c 256 15"));
		assertTrue(reply, reply.startsWith("200"));
		// sh_a is dropped and sh_c is added, while sh_mgr stays a member though it is not in the
		// new ACL.
		assertEquals("sh_b,sh_c,sh_mgr", members("SECRET_grant"));
		// The added member and the dropped member receive pushes with different codes.
		assertEquals("32:sh_c 24:sh_a", TestServer.pushes(before));
	}

	@Test
	public void onlyMembersSeeTheSecretMemberList() throws Exception {
		secret("SECRET_list", "sh_a");
		TestServer.login("sh_a", false);
		JSONArray list = propfind(PASSWD, "2:/SECRET_list");
		// A member sees two entries, and the first of them is sh_a.
		assertEquals(2, list.length());
		assertEquals("sh_a EF 256", list.getJSONObject(0).getString("href") + " " + list.getJSONObject(0).getString("group") + " "
				+ list.getJSONObject(0).get("obj_type"));
		TestServer.login("sh_c", false);
		// A non-member sees an empty list.
		assertEquals(0, propfind(PASSWD, "2:/SECRET_list").length());
	}

	static JSONArray propfind(int object, String target) throws Exception {
		String reply = TestServer.tao("Propfind", "Object", String.valueOf(object), "Target", target, "Depth", "1");
		assertTrue(reply, reply.startsWith("200"));
		// The reply is "200 " followed by a JSON array, so the first four characters are skipped.
		return new JSONArray(reply.substring(4));
	}

	/** A new team folder under .project made by sh_mgr with this ACL; answers its id. */
	public static String team(String name, String acl) throws Exception {
		// Removes a folder with the same display left by an earlier run, so the lookup below finds
		// only the new one.
		TestServer.query("DELETE FROM folder WHERE display = ?", name);
		TestServer.login("sh_mgr", false);
		// Target "6" is the project root on which setup gave sh_mgr its permission.
		String reply = TestServer.tao("Share", "Target", hex("6"), "Display", hex(name), "ShareDate", "2031-01-31", "KeepTerm", "0", "Passwd", "",
				"Type", "153", "xmlData", acl);
		assertTrue(reply, reply.startsWith("200"));
		return TestServer.query("SELECT folderid FROM folder WHERE display = ?", name);
	}

	static String perms(String folderid) throws Exception {
		// Rows come back as targetid:perm:removable, sorted by target first, so org entries (128)
		// come before user entries (256).
		return TestServer.query("SELECT GROUP_CONCAT(CONCAT(targetid, ':', perm, ':', removable) ORDER BY target, targetid, perm) FROM permission WHERE folderid = ?", folderid);
	}

	@Test
	public void aTeamFolderIsSharedWithItsMembersWhoArePushed() throws Exception {
		int before = TestServer.pushCount();
		String id = team("TeamMade", acl("sh_a 256 15", "ef.local 128 3"));
		// The ACL entries are stored as removable, while the creator gets perm 63 and removable 0.
		assertEquals("ef.local:3:1,sh_a:15:1,sh_mgr:63:0", perms(id));
		assertEquals("sh_mgr 153 4 1 ef.local 2031-01-31", TestServer.query("SELECT CONCAT_WS(' ', userid, type, group_type, share_type, manager_orgid, DATE(sharedate))"
				+ " FROM folder WHERE folderid = ?", id));
		// The team folder gets a trash child, which is found by is_trash.
		String trash = TestServer.query("SELECT folderid FROM folder WHERE pid = ? AND is_trash = 1", id);
		// Every entry on the trash, the creator's included, has perm 15.
		assertEquals("ef.local:15:1,sh_a:15:1,sh_mgr:15:0", perms(trash));
		assertTrue(new File(TestServer.DOMAIN + "/.ef.local/.project/.TeamMade/.trash").isDirectory());
		assertTrue(TestServer.pushes(before).startsWith("30:sh_a "));
		// sh_b, who is absent from the user entries of the ACL, is expected among the pushes as
		// well.
		assertTrue(TestServer.pushes(before).contains("30:sh_b"));
		assertEquals("500 ConflictException", TestServer.tao("Share", "Target", hex("6"), "Display", hex("TeamMade"), "ShareDate", "", "KeepTerm", "0",
				"Passwd", "", "Type", "153", "xmlData", acl()));
		TestServer.login("sh_a", false);
		// sh_a, a member without manager rights, may not create a team folder.
		assertEquals("500 ForbiddenException", TestServer.tao("Share", "Target", hex("6"), "Display", hex("TeamOfA"), "ShareDate", "", "KeepTerm", "0",
				"Passwd", "", "Type", "153", "xmlData", acl()));
	}

	@Test
	public void grantRenamesATeamFolderAndReplacesItsAcl() throws Exception {
		// Clears a folder left under the new display name by an earlier run, so the rename does
		// not clash with it.
		TestServer.query("DELETE FROM folder WHERE display = 'TeamGranted'");
		String id = team("TeamGrant", acl("sh_a 256 15", "sh_b 256 3"));
		int before = TestServer.pushCount();
		String reply = TestServer.tao("Grant", "Target", id, "Display", "TeamGranted", "ShareDate", "", "KeepTerm", "5", "Passwd", "", "Type", "153",
				"xmlData", acl("sh_b 256 7", "sh_c 256 3"));
		assertTrue(reply, reply.startsWith("200"));
		// The ACL is replaced, not merged: sh_a's entry is gone and sh_b's perm changes from 3 to
		// 7.
		assertEquals("sh_b:7:1,sh_c:3:1,sh_mgr:63:0", perms(id));
		assertEquals("TeamGranted 5", TestServer.query("SELECT CONCAT_WS(' ', display, keepterm) FROM folder WHERE folderid = ?", id));
		// The dropped, changed and added members each get a push with a different code.
		assertEquals("28:sh_a 29:sh_b 30:sh_c", TestServer.pushes(before));
		// The newest addPrivilege audit row ends with the added member after the last "||".
		assertEquals("sh_c", TestServer.query("SELECT SUBSTRING_INDEX(action_object, '||', -1) FROM audit_log WHERE action = 'addPrivilege' ORDER BY idx DESC"));
		TestServer.login("sh_c", false);
		// sh_c holds only perm 3 and is refused.
		assertEquals("500 ForbiddenException", TestServer.tao("Grant", "Target", id, "Display", "Mine", "ShareDate", "", "KeepTerm", "0", "Passwd", "",
				"Type", "153", "xmlData", acl()));
	}

	@Test
	public void theAclOfATeamFolderIsListed() throws Exception {
		String id = team("TeamList", acl("sh_a 256 15", "ef.local 128 3"));
		TestServer.login("sh_a", false);
		// Object 1 << 15 asks for the team folder's ACL, which lists the user entry first and the
		// org entry second; the creator is not listed.
		JSONArray list = propfind(1 << 15, id);
		assertEquals(2, list.length());
		assertEquals("sh_a sh_a 15 256", list.getJSONObject(0).getString("href") + " " + list.getJSONObject(0).getString("name") + " "
				+ list.getJSONObject(0).get("permission") + " " + list.getJSONObject(0).get("obj_type"));
		assertEquals("ef.local /EF 3", list.getJSONObject(1).getString("href") + " " + list.getJSONObject(1).getString("name") + " "
				+ list.getJSONObject(1).get("permission"));
		// Target "0" gives an empty list.
		assertEquals(0, propfind(1 << 15, "0").length());
	}

	@Test
	public void deletingATeamOrSecretFolderTakesItAwayFromItsMembers() throws Exception {
		String id = team("TeamDel", acl("sh_a 256 15"));
		TestServer.login("sh_a", false);
		// Even with perm 15, a member may not delete the team folder.
		assertEquals("500 ForbiddenException", TestServer.tao("Delete", "NodeType", "16", "Node", id, "Parent", "6", "Target", "TeamDel"));
		TestServer.login("sh_mgr", false);
		int before = TestServer.pushCount();
		assertTrue(TestServer.tao("Delete", "NodeType", "16", "Node", id, "Parent", "6", "Target", "TeamDel").startsWith("200"));
		assertEquals("0 0", TestServer.query("SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM folder WHERE path LIKE '%/.TeamDel%'),"
				+ " (SELECT COUNT(*) FROM permission WHERE folderid IN (?, ? + 1)))", id, id));
		assertFalse(new File(TestServer.DOMAIN + "/.ef.local/.project/.TeamDel").exists());
		// The member and the creator each get one push for the removal.
		assertEquals("28:sh_a 28:sh_mgr", TestServer.pushes(before));

		secret("SECRET_gone", "sh_a");
		TestServer.login("sh_c", false);
		// A non-member may not delete the secret folder.
		assertEquals("500 ForbiddenException", TestServer.tao("Delete", "NodeType", String.valueOf(PASSWD), "Node", "2:/SECRET_gone", "Parent", "2"));
		TestServer.login("sh_mgr", false);
		before = TestServer.pushCount();
		assertTrue(TestServer.tao("Delete", "NodeType", String.valueOf(PASSWD), "Node", "2:/SECRET_gone", "Parent", "2").startsWith("200"));
		assertNull(members("SECRET_gone"));
		assertFalse(new File(ORG_DIR + "SECRET_gone").exists());
		assertEquals("31:sh_a 31:sh_mgr", TestServer.pushes(before));
	}

	@Test
	public void ownershipOfATeamFolderAndItsTrashIsHandedOver() throws Exception {
		String id = team("TeamOwner", acl("sh_a 256 15"));
		// The trash is taken to have the id one above its team folder.
		String trash = String.valueOf(Integer.parseInt(id) + 1);
		TestServer.login("sh_b", false);
		// sh_b is refused; the reply's four-character prefix is skipped before the JSON.
		assertEquals("{\"RESULT\":false}", TestServer.request("/HttpChangeOwnerServlet", "pid", id, "userid", "sh_b").substring(4));
		TestServer.login("admin", false);
		assertEquals("{\"RESULT\":true}", TestServer.request("/HttpChangeOwnerServlet", "pid", id, "userid", "sh_a").substring(4));
		// The new owner holds both its old ACL row and the non-removable owner row with perm 63.
		assertEquals("sh_a:15:1,sh_a:63:0", perms(id));
		assertEquals("sh_a:15:0,sh_a:15:1", perms(trash));
		// The trash's owner moves along with the folder, while manager_orgid stays ef.local.
		assertEquals("sh_a ef.local sh_a", TestServer.query("SELECT CONCAT_WS(' ', f.userid, f.manager_orgid, t.userid) FROM folder f JOIN folder t ON t.folderid = ?"
				+ " WHERE f.folderid = ?", trash, id));
	}

	@Test
	public void expiredLinkFoldersAreRemovedByTheJobBehindItsLicenceTest() throws Exception {
		// Clears link folders from earlier runs, so the lists below hold only the two made here.
		TestServer.query("DELETE FROM link_dir WHERE path LIKE '100:/%'");
		TestServer.query("DELETE FROM folder WHERE display LIKE 'Link %'");
		TestServer.login("admin", false);
		for (String name : new String[] { "expired", "current" }) {
			new File(TestServer.DOMAIN + "/.ef.local/.private/.admin/" + name).mkdirs();
			// One link folder gets a share date in the past and the other a date in the future;
			// Type is (1 << 16) | 1.
			String reply = TestServer.tao("Share", "Target", hex("100:/" + name), "Display", hex("Link " + name), "ShareDate",
					name.equals("expired") ? "2020-01-01" : "2099-01-01", "KeepTerm", "0", "Passwd", "", "Type", String.valueOf((1 << 16) | 1), "xmlData", acl());
			assertTrue(reply, reply.startsWith("200"));
		}
		String links = "SELECT GROUP_CONCAT(f.display ORDER BY f.display) FROM folder f JOIN link_dir l ON l.fi_folderid = f.folderid WHERE l.path LIKE '100:/%'";
		assertEquals("Link current,Link expired", TestServer.query(links));
		// While the licence test fails, the daemon removes nothing.
		new CheckShareFolderDaemon().execute(null);
		assertEquals("Link current,Link expired", TestServer.query(links));
		// Forces the licence test to pass and resets it in finally, so later tests see it failing
		// again.
		TestServer.licencePassed(true);
		try {
			new CheckShareFolderDaemon().execute(null);
		} finally {
			TestServer.licencePassed(false);
		}
		// Only the expired link folder and its row are removed.
		assertEquals("Link current", TestServer.query(links));
		assertNull(TestServer.query("SELECT folderid FROM folder WHERE display = 'Link expired'"));
	}

	@Test
	public void membersOfATeamFolderInAnOrgFolderGetAListReferenceThereUntilTheyLeave() throws Exception {
		// Deletes folder 80, its children, folders under .Refs and their permission rows, so the
		// fixed id can be inserted again.
		TestServer.query("DELETE f, p FROM folder f LEFT JOIN permission p ON p.folderid = f.folderid WHERE f.folderid = 80 OR f.pid = 80 OR f.path LIKE '/.ef.local/.organized/.Refs/%'");
		TestServer.query("INSERT INTO folder (folderid, pid, sysid, corpid, name, display, path, parent_path, depth, type, group_type)"
				+ " VALUES (80, 2, 'T1', 'EF.LOCAL', '.Refs', 'Refs', '/.ef.local/.organized/.Refs', '/.ef.local/.organized', 3, 137, 2)");
		// sh_mgr manages folder 80, and sh_a already holds a perm 1 row there.
		TestServer.query("INSERT INTO permission (corpid, folderid, target, targetid, perm, removable) VALUES ('EF.LOCAL', 80, 256, 'sh_mgr', 31, 0),"
				+ " ('EF.LOCAL', 80, 256, 'sh_a', 1, 0)");
		new File(ORG_DIR + ".Refs").mkdirs();
		TestServer.login("sh_mgr", false);
		assertTrue(TestServer.tao("Share", "Target", hex("80"), "Display", hex("TeamRef"), "ShareDate", "", "KeepTerm", "0", "Passwd", "", "Type", "153",
				"xmlData", acl("sh_a 256 15", "sh_b 256 15")).startsWith("200"));
		String id = TestServer.query("SELECT folderid FROM folder WHERE pid = 80");
		// Lists the rows on folder 80 that have a parent permission, and adds whether that parent
		// row is on the team folder.
		String ref = "SELECT GROUP_CONCAT(CONCAT(r.targetid, ':', r.perm, ':', r.removable, ':', p.folderid = ?)) FROM permission r"
				+ " LEFT JOIN permission p ON p.permid = r.permpid WHERE r.folderid = 80 AND r.permpid <> 0";
		// Only sh_b receives a reference on folder 80, since sh_a already has its own row there.
		assertEquals("sh_b:1:0:1", TestServer.query(ref, id));
		assertTrue(TestServer.tao("Grant", "Target", id, "Display", "TeamRef", "ShareDate", "", "KeepTerm", "0", "Passwd", "", "Type", "153",
				"xmlData", acl("sh_a 256 15")).startsWith("200"));
		// Once sh_b leaves the ACL, its reference row on folder 80 is removed.
		assertNull(TestServer.query(ref, id));
		// Folder 80 is left with only the two rows that were seeded.
		assertEquals("sh_a:1:0,sh_mgr:31:0", perms("80"));
	}
}
