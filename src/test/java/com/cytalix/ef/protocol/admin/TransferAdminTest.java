/*
 * Checks the administrator's transfer actions on the backups that delete_folder rows point to, and
 * the download-link policy setting. Setup seeds org x-sales with folder 380 under the root org
 * folder and creates its directory, and teardown removes both rows. backup fabricates a removed
 * user, a backup directory holding one file and the delete_folder row that links them. Each test
 * then calls start or delete and checks the file system and the row's transfer column.
 */
package com.cytalix.ef.protocol.admin;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.store.dbstore.config.SysConfManager;

/** The administrator's transfer jobs: backups of removed users' folders, the download-link policy (AdminBroker). */
public class TransferAdminTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// Folder 380 is a fixed id, so any row from an earlier run is removed before the INSERT.
		TestServer.query("DELETE FROM folder WHERE folderid = 380");
		TestServer.query("INSERT INTO folder (folderid, pid, corpid, orgid, userid, name, display, path, parent_path, depth, type, group_type)"
				+ " VALUES (380, 2, 'EF.LOCAL', 'x-sales', 'admin', '.x-sales', 'Sales', '/.ef.local/.organized/.x-sales', '/.ef.local/.organized', 3, 129, 2)");
		TestServer.query("DELETE FROM org_info WHERE orgid = 'x-sales'");
		TestServer.query("INSERT INTO org_info (orgid, corpid, orgpid, name, depth) VALUES ('x-sales', 'ef.local', 'ef.local', 'Sales', 2)");
		// The org folder's directory must exist on disk, because it is where a started transfer
		// moves the backup.
		new File(TestServer.DOMAIN + "/.ef.local/.organized/.x-sales").mkdirs();
	}

	@AfterClass
	public static void dropOrg() throws Exception {
		TestServer.query("DELETE FROM org_info WHERE orgid = 'x-sales'");
		TestServer.query("DELETE FROM folder WHERE folderid = 380");
	}

	/** A removed user named name whose private folder was backed up with one file; answers the backup's idx. */
	static String backup(String name) throws Exception {
		// The userid is stored in lower case and the name as given; the name later forms the moved
		// folder's "<name>_backup" directory name.
		TestServer.query("INSERT INTO user_removed (userid, corpid, name) VALUES (?, 'ef.local', ?)", name.toLowerCase(), name);
		// System.nanoTime gives each call its own backup directory under /var/lib/ef/backup.
		File dir = new File("/var/lib/ef/backup/_ef.local_private_" + name + "_backup_" + System.nanoTime());
		dir.mkdirs();
		Files.write(new File(dir, "notes.txt").toPath(), name.getBytes());
		// did is the highest user_removed idx, which is the row inserted just above, and type 0
		// marks the row as a removed user's backup.
		TestServer.query("INSERT INTO delete_folder (did, type, path) SELECT MAX(idx), 0, ? FROM user_removed", dir.getPath());
		return TestServer.query("SELECT MAX(idx) FROM delete_folder");
	}

	@Test
	public void aBackupIsMovedIntoAnOrgFolderOnce() throws Exception {
		// A varying suffix keeps the target folder name from clashing with moves made in earlier
		// runs.
		String idx = backup("Gone" + System.nanoTime() % 1000);
		String path = TestServer.query("SELECT path FROM delete_folder WHERE idx = ?", idx), name = TestServer.query("SELECT name FROM user_removed WHERE idx = (SELECT did FROM delete_folder WHERE idx = ?)", idx);
		assertEquals("000", TestServer.asAdmin("transfer", "start", "idx", idx, "type", "0", "orgid", "x-sales").getString("code"));
		// The backup directory is moved away from its old path, not copied.
		assertFalse(new File(path).exists());
		assertTrue(new File(TestServer.DOMAIN + "/.ef.local/.organized/.x-sales/" + name + "_backup/notes.txt").exists());
		// transfer 1 marks the backup as moved.
		assertEquals("1", TestServer.query("SELECT transfer FROM delete_folder WHERE idx = ?", idx));
		// A second start on the same backup answers 305.
		assertEquals("305", TestServer.asAdmin("transfer", "start", "idx", idx, "type", "0", "orgid", "x-sales").getString("code"));
		// An idx with no row answers 202.
		assertEquals("202", TestServer.asAdmin("transfer", "start", "idx", "999999", "type", "0", "orgid", "x-sales").getString("code"));
	}

	@Test
	public void aBackupIsDeletedOnce() throws Exception {
		String idx = backup("Left");
		String path = TestServer.query("SELECT path FROM delete_folder WHERE idx = ?", idx);
		assertEquals("000", TestServer.asAdmin("transfer", "delete", "idx", idx, "type", "0").getString("code"));
		assertFalse(new File(path).exists());
		// transfer 2 marks the backup as deleted.
		assertEquals("2", TestServer.query("SELECT transfer FROM delete_folder WHERE idx = ?", idx));
		// Deleting it again answers 305.
		assertEquals("305", TestServer.asAdmin("transfer", "delete", "idx", idx, "type", "0").getString("code"));
		// the backup of a removed user is no org backup
		assertEquals("202", TestServer.asAdmin("transfer", "delete", "idx", idx, "type", "1").getString("code"));
	}

	@Test
	public void theDownloadLinkPolicyIsSetByType() throws Exception {
		try {
			// Type 1 sets the date limit and type 2 the count limit, each from its own parameter.
			assertEquals("000", TestServer.asAdmin("config", "down_link", "type", "1", "limitDate", "14").getString("code"));
			assertEquals("000", TestServer.asAdmin("config", "down_link", "type", "2", "limitCount", "3").getString("code"));
			// The values are read back two ways: from the settings object and through
			// TestServer.setting.
			assertEquals("14 3", SysConfManager.getSystem().getString("SHARE_LIMITDATE") + " " + TestServer.setting("SHARE_LIMITCOUNT"));
			assertEquals("1", TestServer.query("SELECT COUNT(*) > 0 FROM audit_log WHERE action = 'auditActionModifyPolicy' AND action_object = 'modified download link limitcount'"));
			// A type that is not a number answers 500.
			assertEquals("500", TestServer.asAdmin("config", "down_link", "type", "x").getString("code"));
		} finally {
			// Puts both settings back to fixed values, so other tests see the same limits whatever
			// this test changed.
			SysConfManager.setValue("SHARE_LIMITDATE", "7");
			SysConfManager.setValue("SHARE_LIMITCOUNT", "10");
		}
	}
}
