/*
 * Covers folder administration through the admin, AdminFolder and agent entry points, plus the
 * scheduled folder jobs. Each test works on its own user and drive made by FolderTest.user with a
 * distinct folder id, and addresses that drive's trash at the next id. Tests arrange rows and
 * files directly, run a call or a TestServer.runJob job, then compare database rows and files. The
 * server and database are shared by all tests, so tests that change settings or leave odd rows
 * restore them in finally blocks or with follow-up calls.
 */
package com.cytalix.ef.resource;

import static org.junit.Assert.*;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** Folder administration, the agent's folder services and the scheduled folder jobs. */
public class FolderAdminTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Writes a file into the trash directory under home and logs it in trash_log against the given
	 * trash folder id. The entry is dated daysAgo days back so the purge job can judge its age,
	 * and the method answers the file's path.
	 */
	static String trashEntry(String home, int trash, String name, int daysAgo) throws Exception {
		FolderTest.write(home + ".trash/" + name, name);
		TestServer.query("INSERT INTO trash_log (userid, folderid, path, trashpath, regdate) VALUES ('system', ?, ?, ?, NOW() - INTERVAL ? DAY)",
				trash, name, home + ".trash/" + name, daysAgo);
		return home + ".trash/" + name;
	}

	@Test
	public void theAgentReadsAFolderAndEmptiesATrash() throws Exception {
		String home = FolderTest.user("f_baek", 1160);
		String entry = trashEntry(home, 1161, "t.txt", 0);
		TestServer.login("f_baek", false);
		JSONObject info = TestServer.agent("getFolderInfo", "folderid", "1160").getJSONObject("data").getJSONObject("folder_info");
		assertEquals("/.ef.local/.private/.f_baek 265 1048576", info.getString("path") + " " + info.getInt("type") + " " + info.getLong("disksize"));
		// The home folder id is not a trash, so emptying it answers 203. Only the trash id
		// empties, removing both the file and its log rows.
		assertEquals("203", TestServer.agent("emptyingTrash", "folderid", "1160").getString("code"));
		assertEquals("000", TestServer.agent("emptyingTrash", "folderid", "1161").getString("code"));
		assertFalse(new File(entry).exists());
		assertEquals("0", TestServer.query("SELECT COUNT(*) FROM trash_log WHERE folderid = 1161"));
	}

	@Test
	public void defaultQuotaAndTrashKeepDays() throws Exception {
		TestServer.login("admin", true);
		// totalDisk counts megabytes, so 10 becomes 10 × 1024 × 1024 = 10485760 bytes on folder 1.
		assertEquals("000", TestServer.admin("config", "quota", "type", "0", "totalDisk", "10").getString("code"));
		assertEquals("10485760", TestServer.query("SELECT disksize FROM folder WHERE folderid = 1"));
		assertEquals("000", TestServer.admin("config", "set_trash_keepterm", "value", "15").getString("code"));
		assertEquals("15", TestServer.setting("TRASH_KEEP_DAY"));
		// Sets the keep term back to 30 so later tests do not run with 15.
		TestServer.admin("config", "set_trash_keepterm", "value", "30");
	}

	@Test
	public void adminsResizeAndListFolders() throws Exception {
		FolderTest.user("f_nam", 1170);
		// Moving the row under folder 6, the root of the project tree, makes it the project folder
		// Plan, and the directory below gives it a place on disk.
		TestServer.query("UPDATE folder SET pid = 6, path = '/.ef.local/.project/.plan', name = '.plan', display = 'Plan', group_type = 4, share_type = 1, type = 665"
				+ " WHERE folderid = 1170");
		new File(TestServer.DOMAIN + "/.ef.local/.project/.plan").mkdirs();
		TestServer.login("admin", true);
		// mod_size takes kilobytes: 500 × 1024 = 512000 bytes.
		assertEquals("000", TestServer.admin("folder", "mod_size", "fid", "1170", "foldersize", "500").getString("code"));
		assertEquals("512000", TestServer.query("SELECT disksize FROM folder WHERE folderid = 1170"));
		// coworkDisk is read with its thousands separator and in kilobytes: 2,048 gives 2048 ×
		// 1024 = 2097152 bytes. substring(4) drops the status code and the space in front of the
		// body.
		assertEquals("{\"result\":true}", TestServer.request("/AdminFolder", "target", "modifyFolderSize", "fid", "1170", "coworkDisk", "2,048").substring(4));
		assertEquals("2097152", TestServer.query("SELECT disksize FROM folder WHERE folderid = 1170"));
		JSONObject size = TestServer.json("/AdminFolder", "target", "getDiskSize", "id", "1170");
		// getDiskSize reports the size in kilobytes again, 2048, with nothing used yet.
		assertEquals("Plan 2048 0", size.getString("display") + " " + size.getLong("diskSize") + " " + size.getLong("diskUsed"));
		JSONObject tree = TestServer.json("/AdminFolder", "target", "getFolderTree", "type", "project");
		assertEquals("6", tree.getString("id"));
		String children = tree.getJSONArray("childNode").toString();
		// The child is matched as serialized text, so the check depends on the key order that
		// JSONObject writes.
		assertTrue(children, children.contains("{\"diskSize\":2048,\"sharedate\":\"\",\"display\":\"Plan\",\"diskUsed\":0,\"id\":\"1170\""));
	}

	@Test
	public void filesPastTheirKeepDaysGoToTheTrash() throws Exception {
		String home = FolderTest.user("f_oh", 1180);
		TestServer.query("UPDATE folder SET keepterm = 30 WHERE folderid = 1180");
		FolderTest.write(home + "old.txt", "o");
		FolderTest.write(home + "new.txt", "n");
		// Forty days back passes the 30-day keep term, while new.txt keeps its current time and
		// stays.
		new File(home + "old.txt").setLastModified(System.currentTimeMillis() - 40L * 86400000);
		TestServer.runJob("KeepTerm", true);
		assertTrue(new File(home + ".trash/old.txt").exists() && new File(home + "new.txt").exists() && !new File(home + "old.txt").exists());
		// The trash log row sits under trash folder 1181 and names the original folder and full
		// path as its destination.
		assertEquals("old.txt 1180 " + home + "old.txt", TestServer.query("SELECT CONCAT_WS(' ', path, destid, destpath) FROM trash_log WHERE folderid = 1181"));
	}

	@Test
	public void trashEntriesPastTheKeepDaysArePurged() throws Exception {
		String home = FolderTest.user("f_ha", 1190);
		// first an entry of a folder that is gone: it fails, and the entries after it still run
		TestServer.query("INSERT INTO trash_log (userid, folderid, path, regdate) VALUES ('system', 99990, 'lost.txt', NOW() - INTERVAL 40 DAY)");
		String old = trashEntry(home, 1191, "old.txt", 40), recent = trashEntry(home, 1191, "new.txt", 1);
		// Earlier runs are cleared so the single result read below belongs to this run.
		TestServer.query("DELETE FROM daemon_log WHERE name = 'TrashRemoverDaemon'");
		try {
			TestServer.runJob("TrashPurge", true);
		} finally {
			// The row of the missing folder is removed even if the job throws, so later tests
			// never meet it.
			TestServer.query("DELETE FROM trash_log WHERE folderid = 99990");
		}
		// The failed entry leaves the run's result as N, yet the 40-day entry is still purged and
		// the 1-day entry stays.
		assertEquals("N", TestServer.query("SELECT result FROM daemon_log WHERE name = 'TrashRemoverDaemon'"));
		assertFalse(new File(old).exists());
		assertTrue(new File(recent).exists());
		assertEquals("new.txt", TestServer.query("SELECT GROUP_CONCAT(path) FROM trash_log WHERE folderid = 1191"));
	}

	@Test
	public void backupsPastTheirDateAreDeleted() throws Exception {
		// Starting from an empty table means the remaining-paths check sees only these two rows.
		TestServer.query("DELETE FROM backup_folder");
		TestServer.query("INSERT INTO backup_folder (path, limitdate) VALUES ('/var/lib/ef/backup/old_backup', NOW() - INTERVAL 1 DAY),"
				+ " ('/var/lib/ef/backup/new_backup', NOW() + INTERVAL 1 DAY)");
		new File("/var/lib/ef/backup/old_backup").mkdirs();
		new File("/var/lib/ef/backup/new_backup").mkdirs();
		TestServer.runJob("BackupDelete", true);
		assertFalse(new File("/var/lib/ef/backup/old_backup").exists());
		assertEquals("/var/lib/ef/backup/new_backup", TestServer.query("SELECT GROUP_CONCAT(path) FROM backup_folder"));
	}

	@Test
	public void theUsageMailGoesOutWhenTheBoxIsNearlyFull() throws Exception {
		TestServer.login("admin", true);
		TestServer.admin("config", "set_box_used_mailterm", "value", "1");
		TestServer.query("UPDATE folder SET disksize = 1000 WHERE folderid = 1");
		// Folder 1's size is cut to 1000 and folder 100 is given a recorded usage of 950, which is
		// 95 percent.
		TestServer.query("REPLACE INTO folder_size (folderid, path, size) VALUES (100, '', 950)");
		// the last mail went out long ago
		if (!com.cytalix.ef.store.dbstore.config.SysConfManager.updGlobalProps("send_box_used_mail", "1"))
			com.cytalix.ef.store.dbstore.config.SysConfManager.insGlobalProps("send_box_used_mail", "1");
		try {
			TestServer.runJob("UsageMail", true);
			// the next send is a day on
			long next = Long.parseLong(TestServer.query("SELECT value FROM global_props WHERE name = 'send_box_used_mail'"));
			// The stored value counts seconds since the epoch and must lie one day ahead of now,
			// within 60 seconds.
			assertEquals(System.currentTimeMillis() / 1000 + 86400, next, 60);
		} finally {
			// Turns the mail term off again and drops the fake usage row, even if the job or the
			// assertion failed.
			TestServer.admin("config", "set_box_used_mailterm", "value", "0");
			TestServer.query("DELETE FROM folder_size WHERE folderid = 100");
		}
	}

	@Test
	public void theNormalQuotaJobOnlyChecksTheLicence() throws Exception {
		// The count and total size of all folders, joined into one string, act as a fingerprint
		// the job must leave unchanged.
		String before = TestServer.query("SELECT CONCAT(COUNT(*), SUM(disksize)) FROM folder");
		TestServer.runJob("NormalQuota", true);
		assertEquals(before, TestServer.query("SELECT CONCAT(COUNT(*), SUM(disksize)) FROM folder"));
	}

	@Test
	public void theAgentsFolderListHoldsTheFoldersWithTheirDirectories() throws Exception {
		String home = FolderTest.user("f_lim", 1210);
		FolderTest.write(home + "sub/deeper/x.txt", "x");
		TestServer.login("f_lim", false);
		// the reset queues the physical check of each folder (directories from the file server); the list then holds them
		TestServer.request("/AgentBroker/resetFolderList");
		// The checks run after the reset returns, so the pause gives them time to finish before
		// the list is read.
		Thread.sleep(1500);
		String list = TestServer.agent("getFolderList").getJSONObject("data").getJSONArray("folder_list").toString();
		// The list holds the folder itself and each directory below it, written as the folder id,
		// a colon and the relative path.
		assertTrue(list, list.contains("\"href\":\"1210\"") && list.contains("\"href\":\"1210:sub\"") && list.contains("\"href\":\"1210:sub/deeper\""));
		// Folder 100 is not this user's and must not be listed.
		assertFalse(list.contains("\"href\":\"100\""));
	}

	@Test
	public void theAgentHandsAFolderToAnotherOwner() throws Exception {
		FolderTest.user("f_kwon", 1220);
		TestServer.query("UPDATE folder SET pid = 6, path = '/.ef.local/.project/.kwon', name = '.kwon', group_type = 4, share_type = 1, type = 665 WHERE folderid = 1220");
		TestServer.login("f_kwon", false);
		assertEquals("000", TestServer.agent("changeFolderOwner", "folderid", "1220", "owner", "admin").getString("code"));
		assertEquals("admin", TestServer.query("SELECT userid FROM folder WHERE folderid = 1220"));
		// An unknown owner is refused with a message, and a call without any owner answers 103.
		assertEquals("userid does not exist", TestServer.agent("changeFolderOwner", "folderid", "1220", "owner", "nobody").getString("msg"));
		assertEquals("103", TestServer.agent("changeFolderOwner", "folderid", "1220").getString("code"));
	}

	@Test
	public void syncLinksAreRefused() throws Exception {
		FolderTest.user("f_ryu", 1230);
		TestServer.login("f_ryu", false);
		// Conf.useSync() is off whatever the settings say
		assertEquals("500 ForbiddenException", TestServer.tao("Sync", "Parent", "1230", "Flag", "T"));
		// No folder targeting 1230 is created.
		assertNull(TestServer.query("SELECT folderid FROM folder WHERE target = 1230"));
	}

	@Test
	public void projectFoldersAreCreatedRenamedAndDeleted() throws Exception {
		TestServer.query("DELETE FROM folder WHERE pid = 6 AND display IN ('Launch', 'Liftoff')");
		// Leftovers of earlier runs are removed so the first create starts from nothing.
		FileUtils.deleteDirectory(new File(TestServer.DOMAIN + "/.ef.local/.project/.Liftoff"));
		FolderTest.user("f_yoo", 1240);
		TestServer.login("admin", true);
		assertEquals("{\"result\":true}", TestServer.request("/AdminFolder", "target", "createFolder", "folderName", "Launch", "fid", "6", "owner", "f_yoo").substring(4));
		// A second folder of the same name under folder 6 is refused.
		assertEquals("{\"result\":false}", TestServer.request("/AdminFolder", "target", "createFolder", "folderName", "Launch", "fid", "6", "owner", "f_yoo").substring(4));
		String id = TestServer.query("SELECT folderid FROM folder WHERE pid = 6 AND display = 'Launch'");
		// The path is the project path plus a dot and the name, and the folder is owned by the
		// given user.
		assertEquals("/.ef.local/.project/.Launch f_yoo 1500000006", TestServer.query("SELECT CONCAT_WS(' ', path, userid, lidx) FROM folder WHERE folderid = ?", id));
		assertEquals("{\"result\":true}", TestServer.request("/AdminFolder", "target", "modifyFolderName", "fid", id, "changename", "Liftoff", "oldname", "Launch").substring(4));
		// the folder, its trash below it and its directory follow the new name
		assertEquals("/.ef.local/.project/.Liftoff Liftoff,/.ef.local/.project/.Liftoff/.trash",
				TestServer.query("SELECT GROUP_CONCAT(CONCAT_WS(' ', path, IF(folderid = ?, display, NULL)) ORDER BY depth) FROM folder WHERE folderid = ? OR pid = ?", id, id, id));
		assertTrue(new File(TestServer.DOMAIN + "/.ef.local/.project/.Liftoff/.trash").isDirectory());
		assertEquals("{\"result\":true}", TestServer.request("/AdminFolder", "target", "deleteFolder", "fid", id).substring(4));
		// Deleting removes the folder row, its trash row and the directory.
		assertEquals("0", TestServer.query("SELECT COUNT(*) FROM folder WHERE folderid = ? OR pid = ?", id, id));
		assertFalse(new File(TestServer.DOMAIN + "/.ef.local/.project/.Liftoff").exists());
	}
}
