/*
 * Drives the folder and file jobs through TestServer.tao against a running test server, and checks
 * each reply as a status code followed by a JSON body or an exception name. Each test also checks
 * what lands on disk and in the database tables. Each test first calls user(), which builds a
 * fresh drive for one user id and folder id and answers its home directory, then logs that user in
 * before sending requests. write() seeds files straight onto disk, so the server meets them only
 * through the directory it maps to the folder. The trash of a folder is kept under the folder's id
 * plus one, which user() clears and the trash test reads.
 */
package com.cytalix.ef.resource;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** The TaoBroker folder and file jobs, from just behind the licence check. */
public class FolderTest {

	/**
	 * Object code sent with every basket request: 1 << 24 is 16777216, passed as its decimal
	 * string because tao takes each parameter as text.
	 */
	static final String BASKET = String.valueOf(1 << 24);

	/**
	 * Runs once before the tests of this class, so that the server and its database are up for
	 * every request below.
	 */
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/** TestServer.addUserWithDrive with an empty private folder, no trash entries, basket items or data log of the user; answers the folder's directory. */
	public static String user(String userid, int id) throws Exception {
		// Creates the user with a drive folder of the given id; the deletes that follow empty the
		// tables the tests count and list, so results hold only rows the test itself makes.
		TestServer.addUserWithDrive(userid, id);
		// Trash rows are keyed by the trash folder's id, the drive id plus one: for 1120 the rows
		// of folder 1121 go, the id the trash test later lists and counts to zero.
		TestServer.query("DELETE FROM trash_log WHERE folderid = ?", id + 1);
		// Basket rows carry the drive folder's own id as pid, not the trash id.
		TestServer.query("DELETE FROM basket WHERE pid = ?", id);
		TestServer.query("DELETE FROM data_log WHERE dl_userid = ?", userid);
		// Each user's folder sits in the private tree as a dotted name, so user id u maps to
		// DOMAIN/.ef.local/.private/.u/ with a trailing slash, which lets callers append file
		// names directly.
		String home = TestServer.DOMAIN + "/.ef.local/.private/." + userid + "/";
		// Deleting the whole tree and then making only .trash leaves an empty folder with an empty
		// trash directory; the trash test relies on that when it expects zero entries at its end.
		FileUtils.deleteDirectory(new File(home));
		new File(home + ".trash").mkdirs();
		return home;
	}

	/**
	 * Creates any missing parent directories first, so a nested path such as docs/a.txt is seeded
	 * in one call; an existing file is overwritten with the text's bytes in the platform charset.
	 */
	public static void write(String file, String text) throws Exception {
		new File(file).getParentFile().mkdirs();
		Files.write(new File(file).toPath(), text.getBytes());
	}

	/**
	 * Lists the root as the user sees it: folder 1 with Target ROOT must name the user's own
	 * folder 1100 and folder 2, while folders 4 and 100 stay out of the reply.
	 */
	@Test
	public void theRootShowsTheFoldersTheUserMayList() throws Exception {
		user("f_choi", 1100);
		TestServer.login("f_choi", false);
		// startsWith("200") checks the status part of the reply and contains() looks for the hrefs
		// in the JSON body, so both checks read the same string.
		String reply = TestServer.tao("Propfind", "Object", "1", "Type", "73", "Parent", "1", "Target", "ROOT");
		assertTrue(reply, reply.startsWith("200") && reply.contains("\"href\":\"1100\"") && reply.contains("\"href\":\"2\""));
		// .private, on which the domain holds no right, stands between: the user sees his folder right under the root
		assertFalse(reply.contains("\"href\":\"4\""));
		// nor another user's folder
		assertFalse(reply.contains("\"href\":\"100\""));
		// the share tree below the root is the same view
		assertTrue(TestServer.tao("Propfind", "Object", "16", "Parent", "1").contains("\"href\":\"1100\""));
		// without the list right on a folder its listing is refused
		assertEquals("500 ForbiddenException", TestServer.tao("Propfind", "Object", "1", "Type", "1", "Parent", "100", "Target", ""));
	}

	/**
	 * Runs one chain of steps in order, each acting on the name the step before left: docs is
	 * copied to copy, copy renamed to renamed, and renamed moved into docs as moved.
	 */
	@Test
	public void filesAndFoldersAreMadeCopiedRenamedAndMoved() throws Exception {
		String home = user("f_song", 1110);
		TestServer.login("f_song", false);
		assertTrue(TestServer.tao("Mkcol", "Parent", "1110", "Target", "docs").startsWith("201"));
		// A second Mkcol of the same name answers ConflictException, and folder 100 refuses a new
		// folder with ForbiddenException.
		assertEquals("500 ConflictException", TestServer.tao("Mkcol", "Parent", "1110", "Target", "docs"));
		assertEquals("500 ForbiddenException", TestServer.tao("Mkcol", "Parent", "100", "Target", "x"));
		// The file is written to disk after docs exists and before the copy, so the copy carries
		// a.txt along and reading docs/moved/a.txt proves the content followed each step.
		write(home + "docs/a.txt", "hello");
		assertTrue(TestServer.tao("Copy", "Parent", "1110", "Target", "docs", "DestParent", "1110", "Destination", "copy").startsWith("200"));
		assertTrue(TestServer.tao("Rename", "Parent", "1110", "Target", "copy", "DestParent", "1110", "Destination", "renamed").startsWith("200"));
		assertTrue(TestServer.tao("Move", "Parent", "1110", "Target", "renamed", "DestParent", "1110", "Destination", "docs/moved").startsWith("200"));
		assertEquals("hello", new String(Files.readAllBytes(new File(home + "docs/moved/a.txt").toPath())));
		// After the rename and the move, neither earlier name is left in the folder.
		assertFalse(new File(home + "copy").exists() || new File(home + "renamed").exists());
		String list = TestServer.tao("Propfind", "Object", "1", "Type", "1", "Parent", "1110", "Target", "docs");
		// Hrefs take the form folderid:path with the path relative to the folder, so the listing
		// of docs names both its file and its moved folder.
		assertTrue(list, list.contains("\"href\":\"1110:docs/a.txt\"") && list.contains("\"href\":\"1110:docs/moved\""));
		// GROUP_CONCAT joins the distinct action types of this user's data_log rows in sorted
		// order; user() emptied the log first, so only this test's successful steps decide the
		// string.
		assertEquals("CP,MD,RN", TestServer.query("SELECT GROUP_CONCAT(DISTINCT dl_type ORDER BY dl_type) FROM data_log WHERE dl_userid = 'f_song'"));
	}

	/**
	 * Trashing moves a file into the folder's .trash directory and leaves a trash_log row under
	 * the trash folder id 1121, not under 1120.
	 */
	@Test
	public void trashedItemsAreRestoredOrPurged() throws Exception {
		String home = user("f_kang", 1120);
		TestServer.login("f_kang", false);
		write(home + "a.txt", "a");
		write(home + "b.txt", "b");
		assertTrue(TestServer.tao("Trash", "Parent", "1120", "Target", "a.txt").startsWith("200"));
		assertTrue(TestServer.tao("Trash", "Parent", "1120", "Target", "b.txt").startsWith("200"));
		assertEquals("500 ForbiddenException", TestServer.tao("Trash", "Parent", "100", "Target", "x.txt"));
		// The row keeps destpath, the file's original full path, and trashpath, its place inside
		// .trash, which Restore needs to put it back.
		assertEquals(home + "a.txt " + home + ".trash/a.txt",
				TestServer.query("SELECT CONCAT_WS(' ', destpath, trashpath) FROM trash_log WHERE folderid = 1121 AND path = 'a.txt'"));
		// The trash listing is asked for on folder 1121 and names its entries 1121:path.
		String trash = TestServer.tao("Propfind", "Object", "1", "Type", "13", "Parent", "1121", "Target", "");
		assertTrue(trash, trash.contains("\"href\":\"1121:a.txt\"") && trash.contains("\"href\":\"1121:b.txt\""));
		// The idx of each trash_log row is what Restore and Delete take as FullPath to pick the
		// entry.
		String a = TestServer.query("SELECT idx FROM trash_log WHERE folderid = 1121 AND path = 'a.txt'");
		String b = TestServer.query("SELECT idx FROM trash_log WHERE folderid = 1121 AND path = 'b.txt'");
		// another user may not restore it
		TestServer.addUser("f_noh", "Pw#f_noh2026");
		// The session now belongs to the second user, so the refusal below comes from the rights
		// on another user's trash; f_kang is logged in again before the real restore.
		TestServer.login("f_noh", false);
		assertEquals("500 ForbiddenException", TestServer.tao("Restore", "Parent", "1121", "Target", "a.txt", "FullPath", a));
		TestServer.login("f_kang", false);
		// restored through the file server, purged from the trash
		assertTrue(TestServer.tao("Restore", "Parent", "1121", "Target", "a.txt", "FullPath", a).startsWith("200"));
		// Delete with Object 1 on the trash folder purges b.txt for good while a.txt returns home;
		// after both, .trash is empty and no trash_log row remains for 1121.
		assertTrue(TestServer.tao("Delete", "Object", "1", "Parent", "1121", "Target", "b.txt", "FullPath", b).startsWith("200"));
		assertTrue(new File(home + "a.txt").exists());
		assertEquals(0, new File(home + ".trash").list().length);
		assertEquals("0", TestServer.query("SELECT COUNT(*) FROM trash_log WHERE folderid = 1121"));
	}

	@Test
	public void theBasketKeepsItemsOfReadableFolders() throws Exception {
		String home = user("f_yang", 1130);
		TestServer.login("f_yang", false);
		write(home + "plans/report.txt", "r");
		// Proppatch on the basket takes an XML list of items, each naming its folder by folderid
		// and its path within it, plus name, size and obj_type.
		assertTrue(TestServer.tao("Proppatch", "Object", BASKET, "xmlData", "<basket><item><folderid>1130</folderid><path>plans/report.txt</path>"
				+ "<name>report.txt</name><size>1</size><obj_type>2</obj_type></item></basket>").startsWith("200"));
		// Propfind on the basket lists the items as folderid:path and reports the stored size as
		// getcontentlength.
		String list = TestServer.tao("Propfind", "Object", BASKET);
		assertTrue(list, list.contains("\"href\":\"1130:plans/report.txt\"") && list.contains("\"getcontentlength\":\"1\""));
		// Delete on the basket removes only the basket item, addressed by Parent and Target; the
		// file stays on disk, and the list afterwards is the empty JSON array.
		assertTrue(TestServer.tao("Delete", "Object", BASKET, "Parent", "1130", "Target", "plans/report.txt").startsWith("200"));
		assertEquals("200 []", TestServer.tao("Propfind", "Object", BASKET));
		// an item no longer kept cannot be removed
		assertEquals("500 CreateFailureException", TestServer.tao("Delete", "Object", BASKET, "Parent", "1130", "Target", "plans/report.txt"));
		// an item without its folder is refused, and no item of its list is kept
		assertEquals("500 CreateFailureException", TestServer.tao("Proppatch", "Object", BASKET, "xmlData", "<basket><item><folderid>1130</folderid><path>plans/report.txt</path>"
				+ "<name>report.txt</name><size>1</size><obj_type>2</obj_type></item><item><path>x.txt</path><name>x.txt</name><size>1</size><obj_type>2</obj_type></item></basket>"));
		// An empty list after the failed Proppatch shows that its first, valid item was not kept
		// either: the list is stored whole or not at all.
		assertEquals("200 []", TestServer.tao("Propfind", "Object", BASKET));
	}

	@Test
	public void folderPropertiesAndFolderPassword() throws Exception {
		user("f_jang", 1140);
		// The description set here is the word the folder password check compares against, as the
		// Passwd values below show.
		TestServer.query("UPDATE folder SET description = 'sesame' WHERE folderid = 1140");
		TestServer.login("f_jang", false);
		String reply = TestServer.tao("Get", "Object", "1", "Parent", "1140");
		// The owner's own folder reports disksize 1048576 and permission 15, the same value
		// FileTransferTest restores on its folder.
		assertTrue(reply, reply.contains("\"href\":\"1140\"") && reply.contains("\"disksize\":\"1048576\"") && reply.contains("\"permission\":\"15\""));
		assertEquals("500 ForbiddenException", TestServer.tao("Get", "Object", "1", "Parent", "100"));
		// Object 2097152, which is 1 << 21, asks for the folder with a password: the right word
		// answers 200 and a wrong one UnAuthorizedException.
		assertTrue(TestServer.tao("Get", "Object", "2097152", "Parent", "1140", "Passwd", "sesame").startsWith("200"));
		assertEquals("500 UnAuthorizedException", TestServer.tao("Get", "Object", "2097152", "Parent", "1140", "Passwd", "open"));
	}

	@Test
	public void searchFindsFilesByNameInTheFoldersTheUserMayRead() throws Exception {
		String home = user("f_seo", 1150);
		// Files are seeded before login, one of them in the admin's private folder, so the search
		// has a match the user must not see.
		write(home + "plans/report.txt", "r");
		write(home + "other.txt", "o");
		write(TestServer.DOMAIN + "/.ef.local/.private/.admin/report-admin.txt", "a");
		TestServer.login("f_seo", false);
		// Range all searches every folder the user may read: report.txt is found, other.txt does
		// not match, and the admin's report-admin.txt stays hidden.
		String all = TestServer.tao("Search", "Object", "1", "Range", "all", "Keyword", "report");
		assertTrue(all, all.contains("\"href\":\"1150:plans/report.txt\""));
		assertFalse(all.contains("other.txt") || all.contains("report-admin"));
		// Range sub limits the search to the given folder and path, and the partial keyword rep
		// still finds report.txt, so names are matched on a part.
		String sub = TestServer.tao("Search", "Object", "1", "Range", "sub", "Parent", "1150", "Type", "1", "Target", "plans", "Keyword", "rep");
		assertTrue(sub, sub.contains("\"href\":\"1150:plans/report.txt\""));
	}

	/** Replaces a file through the file server stand-in, which keeps the old content as a revision. */
	static void replaceThroughFileServer(String source, String dest) throws Exception {
		// selfLogin answers a session cookie from the file server, which is handed on so that
		// copyFile runs in that session.
		String cookie = TestServer.grp("/selfLogin", null).getHeaderField("Set-Cookie");
		// overwrite=true makes the copy replace dest; both paths are URL-encoded because they hold
		// slashes.
		java.net.HttpURLConnection copy = TestServer.grp("/copyFile?overwrite=true&source_path=" + java.net.URLEncoder.encode(source, "UTF-8")
				+ "&dest_path=" + java.net.URLEncoder.encode(dest, "UTF-8"), cookie);
		// The copy counts as done only if the reply body contains true.
		assertTrue(new String(org.apache.commons.io.IOUtils.toByteArray(copy.getInputStream()), "UTF-8").contains("true"));
	}

	@Test
	public void theFileServerListsTheRevisionsOfAFile() throws Exception {
		String home = user("f_heo", 1250);
		write(home + "plan.txt", "first");
		write(home + "plan2.txt", "second");
		// plan.txt gets plan2.txt's content through the file server, so its old content is kept as
		// a revision first.
		replaceThroughFileServer(home + "plan2.txt", home + "plan.txt");
		TestServer.login("f_heo", false);
		// revisionfind takes the file's path relative to the folder with a leading slash; pageNo 1
		// and per 10 ask for the first ten revisions.
		String reply = TestServer.tao("revisionfind", "pid", "1250", "path", "/plan.txt", "pageNo", "1", "per", "10");
		// the newest revision holds what the file held before
		org.json.JSONObject newest = new org.json.JSONObject(reply.substring(4)).getJSONArray("list").getJSONObject(0);
		// The reply is parsed after substring(4), which drops "200 ", and list[0] is the newest
		// revision; it records the replaced file's full path and points to a copy of its earlier
		// content.
		assertEquals(home + "plan.txt", newest.getString("filepath"));
		assertEquals("first", new String(Files.readAllBytes(new File(newest.getString("revision_path")).toPath())));
		// A file with no revisions answers a count of 0 rather than an error.
		assertTrue(TestServer.tao("revisionfind", "pid", "1250", "path", "/none.txt", "pageNo", "1", "per", "10").contains("\"cnt\":0"));
	}

	@Test
	public void rightsPassDownOnlyWhenInheritableAndCopiesStayWithinTheQuota() throws Exception {
		String home = user("f_ahn", 1260);
		// Folders 1270 and 1271 are built by hand under parent 3: the team folder with disksize 1
		// and the folder below it with disksize 0; rows left from an earlier run are removed
		// first.
		TestServer.query("DELETE FROM folder WHERE folderid IN (1270, 1271)");
		TestServer.query("DELETE FROM permission WHERE folderid IN (1270, 1271)");
		TestServer.query("INSERT INTO folder (folderid, pid, corpid, name, display, path, parent_path, depth, type, share_type, disksize) VALUES"
				+ " (1270, 3, 'EF.LOCAL', '.team', 'Team', '/.ef.local/.cooperate/.team', '/.ef.local/.cooperate', 3, 537, 1, 1),"
				+ " (1271, 1270, 'EF.LOCAL', '.sub', 'Sub', '/.ef.local/.cooperate/.team/.sub', '/.ef.local/.cooperate/.team', 4, 537, 1, 0)");
		// One permission row on the team folder gives target ef.local perm 7 with descent 1;
		// whether that right reaches 1271 depends on descent, which the last steps set to 0.
		TestServer.query("INSERT INTO permission (corpid, folderid, target, targetid, perm, descent) VALUES ('EF.LOCAL', 1270, 128, 'ef.local', 7, 1)");
		// Making the lower directory also makes the team directory above it.
		new File(TestServer.DOMAIN + "/.ef.local/.cooperate/.team/.sub").mkdirs();
		TestServer.login("f_ahn", false);
		// the org's right on the team folder reaches the folder below it; the view shows the team folder only
		assertTrue(TestServer.tao("Get", "Object", "1", "Parent", "1271").contains("\"permission\":\"7\""));
		// The view of parent 3 lists the team folder but not the folder below it, although the
		// right reaches both.
		String view = TestServer.tao("Propfind", "Object", "16", "Parent", "3");
		assertTrue(view, view.contains("\"href\":\"1270\"") && !view.contains("\"href\":\"1271\""));
		// a copy as large as the room left under the quota (sizes in MB here) is refused
		write(home + "big.txt", new String(new char[1 << 20]));
		assertEquals("500 OverFlowException", TestServer.tao("Copy", "Parent", "1260", "Target", "big.txt", "DestParent", "1270", "Destination", "big.txt"));
		// With descent 0 the right stays on 1270 only, and Get on 1271 is then refused.
		TestServer.query("UPDATE permission SET descent = 0 WHERE folderid = 1270");
		assertEquals("500 ForbiddenException", TestServer.tao("Get", "Object", "1", "Parent", "1271"));
	}
}
