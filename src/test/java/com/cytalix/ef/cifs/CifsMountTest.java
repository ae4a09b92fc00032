package com.cytalix.ef.cifs;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** Network-drive mounts kept in step with account changes and removals (AdminBroker target=account). */
public class CifsMountTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void anOrgChangeDropsTheMountsOfTheOldOrgOnly() throws Exception {
		TestServer.addUser("cho", "Cho#2026pw");
		TestServer.query("DELETE FROM cifs_info WHERE userid = 'cho'");
		TestServer.query("UPDATE user_info SET org_use = 'N', orgid = 'c-old' WHERE userid = 'cho'");
		TestServer.query("INSERT INTO cifs_info (userid, path, label, type, mountpath, orgid) VALUES "
				+ "('cho', '/1/.ef.local/.organized/.c-old', 'Old', 'ORG', 'Z', 'c-old'), ('cho', '/1/.ef.local/.organized/.up', 'Up', 'DEFAULT', 'Y', NULL)");
		TestServer.query("INSERT INTO folder (folderid, pid, corpid, orgid, userid, name, display, path, parent_path, depth, type, group_type)"
				+ " VALUES (99382, 2, 'EF.LOCAL', 'c-new', 'admin', '.c-new', 'New', '/.ef.local/.organized/.c-new', '/.ef.local/.organized', 3, 129, 2)");
		TestServer.query("INSERT INTO org_info (orgid, corpid, orgpid, name, depth) VALUES ('c-new', 'ef.local', 'ef.local', 'New', 2)");
		try {
			JSONObject reply = new JSONObject(TestServer.admin("account", "mod", "userid", "cho", "name", "Cho", "orgid", "c-new", "orgoldid", "c-old", "usesyncpolicy", "N", "logintype", "1"));
			assertEquals("000", reply.getString("code"));
			assertEquals("DEFAULT", TestServer.query("SELECT GROUP_CONCAT(type) FROM cifs_info WHERE userid = 'cho'"));
			assertEquals("Y", TestServer.query("SELECT org_use FROM user_info WHERE userid = 'cho'"));
		} finally {
			TestServer.query("DELETE FROM org_info WHERE orgid = 'c-new'");
			TestServer.query("DELETE FROM folder WHERE folderid = 99382");
		}
	}

	@Test
	public void aRemovedUserLeavesABackupAndNoMounts() throws Exception {
		TestServer.addUserWithDrive("gone", 390);
		TestServer.query("INSERT INTO cifs_info (userid, path, label, type, mountpath) VALUES ('gone', '/1/.ef.local/.organized/.up', 'Up', 'DEFAULT', 'Z')");
		JSONObject reply = new JSONObject(TestServer.admin("account", "delete", "rows", "gone"));
		assertEquals("000", reply.getString("code"));
		assertEquals("0 0 0", TestServer.query("SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM user_info WHERE userid = 'gone'), "
				+ "(SELECT COUNT(*) FROM folder WHERE folderid = 390), (SELECT COUNT(*) FROM cifs_info WHERE userid = 'gone'))"));
		assertEquals("gone@ef.local", TestServer.query("SELECT email FROM user_removed WHERE userid = 'gone' ORDER BY idx DESC"));
		String backup = TestServer.query("SELECT CONCAT_WS(' ', d.type, d.transfer, d.path) FROM delete_folder d JOIN user_removed r ON r.idx = d.did WHERE r.userid = 'gone' ORDER BY d.idx DESC");
		assertTrue(backup, backup.startsWith("0 0 /var/lib/ef/backup/_eflocal_private_gone_backup_") && new java.io.File(backup.substring(4)).isDirectory());
		assertEquals("500", new JSONObject(TestServer.admin("account", "delete", "rows", "nobody")).getString("code"));
	}
}
