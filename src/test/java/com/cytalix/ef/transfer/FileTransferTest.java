/*
 * Exercises the upload, download and agent servlets over one user's drive, folder 1200, built once
 * in start() with docs/a.txt and b.txt seeded on disk. Some requests carry the user id and
 * password in an authorization parameter (AUTH), while others rely on the session left by
 * TestServer.login. upload() writes a one-part multipart body by hand, and logged() reads back the
 * newest data_log row of one type. The tests share the folder and its files, so files written by
 * one test stay for the rest.
 */
package com.cytalix.ef.transfer;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.resource.FolderTest;

/** Uploads, downloads and the agent's path, trash and SMB services over the folders. */
public class FileTransferTest {

	/**
	 * Base64 of the user id and password joined by a colon, the form the servlets read from the
	 * authorization parameter.
	 */
	static final String AUTH = Base64.getEncoder().encodeToString("f_moon:Pw#f_moon2026".getBytes());
	/**
	 * Home directory of the test folder, set in start() and used by every test to check and seed
	 * files.
	 */
	static String home;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// Folder id 1200 makes 1201 its trash folder, which the SMB delete test queries.
		home = FolderTest.user("f_moon", 1200);
		FolderTest.write(home + "docs/a.txt", "alpha");
		FolderTest.write(home + "b.txt", "beta");
	}

	/** A multipart POST of one file part with these headers (name/value pairs); answers "status body". */
	static String upload(String servlet, String part, String... headers) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(TestServer.URL + servlet).openConnection();
		con.setDoOutput(true);
		// Fixed boundary XyZ; the body below opens with --XyZ and closes with --XyZ--.
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		// headers alternate name and value, so they are read two at a time.
		for (int i = 0; i < headers.length; i += 2)
			con.setRequestProperty(headers[i], headers[i + 1]);
		OutputStream out = con.getOutputStream();
		// The part's field name and filename are both the given name, and its content is the 8
		// bytes of "uploaded", the size the data_log rows then show.
		out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + part + "\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nuploaded\r\n--XyZ--\r\n").getBytes("UTF-8"));
		out.close();
		return TestServer.answer(con);
	}

	static String logged(String type) throws Exception {
		// Answers folder, path and size of the newest row of the given type for the test user,
		// joined by spaces.
		return TestServer.query("SELECT CONCAT_WS(' ', dl_folderid, dl_path, dl_size) FROM data_log WHERE dl_userid = 'f_moon' AND dl_type = ? ORDER BY dl_idx DESC", type);
	}

	@Test
	public void agentUploadsAnswerTheSizeSoFarAndLogEachFile() throws Exception {
		// without a multipart body the agent learns how much of the file is there (to resume)
		assertEquals("200 filesize:4", TestServer.request("/UploadServlet", "authorization", AUTH, "parent", "1200", "target", "b.txt",
				"file-length", "4", "sample-language", "", "user-agent", "agent"));
		// UploadServlet logs the path relative to the folder, c.txt, with the 8 bytes stored.
		assertTrue(upload("/UploadServlet", "c.txt", "authorization", AUTH, "parent", "1200", "target", "c.txt", "user-agent", "agent").startsWith("200"));
		assertEquals("1200 c.txt 8", logged("UP"));
		assertEquals("uploaded", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(home + "c.txt")), "UTF-8"));
		// FileUploadServlet with target / stores the part under its filename and logs its full
		// path on disk.
		assertTrue(upload("/FileUploadServlet", "d.txt", "authorization", AUTH, "parent", "1200", "target", "/", "user-agent", "agent").startsWith("200"));
		assertEquals("1200 " + home + "d.txt 8", logged("UP"));
		assertTrue(new File(home + "d.txt").exists());
		// a board client reads the description of the stored file
		assertTrue(upload("/FileUploadServlet", "e.txt", "authorization", AUTH, "parent", "1200", "target", "/", "user-agent", "Board").startsWith("200 {title:'e.txt',"));
		// a wrong password, or a folder without the write right, is refused
		String wrong = Base64.getEncoder().encodeToString("f_moon:f_moon".getBytes());
		assertTrue(upload("/UploadServlet", "x.txt", "authorization", wrong, "parent", "1200", "target", "x.txt", "user-agent", "agent").startsWith("401"));
		assertTrue(upload("/FileUploadServlet", "x.txt", "authorization", wrong, "parent", "1200", "target", "/", "user-agent", "agent").startsWith("401"));
		// Folder 100 refuses the upload with 403, whereas a wrong password got 401; no x.txt is
		// written in any of the four cases.
		assertTrue(upload("/UploadServlet", "x.txt", "authorization", AUTH, "parent", "100", "target", "x.txt", "user-agent", "agent").startsWith("403"));
		assertTrue(upload("/FileUploadServlet", "x.txt", "authorization", AUTH, "parent", "100", "target", "/", "user-agent", "agent").startsWith("403"));
		assertFalse(new File(home + "x.txt").exists());
		// the upload notice does nothing
		assertEquals("200 ", TestServer.request("/UploadNoticeServlet", "pid", "1200", "folder", "docs"));
	}

	@Test
	public void downloadsNeedTheReadRight() throws Exception {
		TestServer.login("f_moon", false);
		assertEquals("200 beta", TestServer.request("/HttpDownloadServlet", "pid", "1200", "pname", "f_moon", "path", "/", "name", "b.txt"));
		// The download log keeps the path as pname/name with the file's 4 bytes.
		assertEquals("1200 f_moon/b.txt 4", logged("DN"));
		// several files come as one zip
		String zip = TestServer.request("/HttpDownloadServlet", "pid", "1200", "pname", "f_moon", "path", "/", "name", "b.txt", "path", "/", "name", "docs/a.txt");
		assertTrue(zip, zip.startsWith("200 PK"));
		assertTrue(TestServer.request("/HttpDownloadServlet", "pid", "100", "pname", "admin", "path", "/", "name", "x.txt").startsWith("403"));
		assertEquals("200 alpha", TestServer.request("/HttpDownloadWithPathServlet", "pid", "1200", "pname", "f_moon", "path", "docs/", "name", "a.txt"));
		// A missing file answers 404 with an empty body.
		assertEquals("404 ", TestServer.request("/HttpDownloadWithPathServlet", "pid", "1200", "pname", "f_moon", "path", "docs/", "name", "none.txt"));
		// the board download stops a path out of the folder before its licence check, which refuses the rest
		assertEquals("403 ", TestServer.request("/DownloadBoardServlet", "authorization", AUTH, "parent", "1200", "target", "../../x"));
		assertFalse(TestServer.request("/DownloadBoardServlet", "authorization", AUTH, "parent", "1200", "target", "b.txt").startsWith("200"));
		assertTrue(TestServer.request("/DownloadBoardServlet", "authorization", Base64.getEncoder().encodeToString("f_moon:f_moon".getBytes()), "parent", "1200", "target", "b.txt").startsWith("401"));
	}

	@Test
	public void theAgentLearnsPathsAndDuplicates() throws Exception {
		TestServer.login("f_moon", false);
		String smb = TestServer.request("/HttpPathServlet", "pid", "1200", "folder", "docs", "isshare", "false");
		// UNC path of the folder, write account (empty in the seed), user, folder, trash and its UNC path, quota in bytes
		assertEquals("200 \"\\127.0.0.1\\ef\\E\\.ef.local\\.private\\.f_moon\\docs\"|||f_moon|1200|1201|\\127.0.0.1\\ef\\E\\.ef.local\\.private\\.f_moon\\.trash|1073741824", smb);
		assertEquals("200 //127.0.0.1/ef/E/.ef.local/.private/.f_moon/.trash", TestServer.request("/TrashPath", "parent", "1200"));
		// without the read right no account is handed out
		TestServer.query("UPDATE permission SET perm = 1 WHERE folderid = 1200");
		try {
			assertTrue(TestServer.request("/HttpPathServlet", "pid", "1200", "folder", "docs", "isshare", "false").startsWith("403"));
		} finally {
			TestServer.query("UPDATE permission SET perm = 15 WHERE folderid = 1200");
		}
		// DUP marks a name already in the folder; an unused name answers an empty body.
		assertEquals("200 DUP", TestServer.request("/FileDupCheckServlet", "parent", "1200", "target", "b.txt"));
		assertEquals("200 ", TestServer.request("/FileDupCheckServlet", "parent", "1200", "target", "none.txt"));
		// no open file holds the folder
		assertEquals("200 ", TestServer.request("/FileCheck", "parent", "1200", "path", "/.f_moon/docs"));
	}

	@Test
	public void smbActionsAreLoggedAndAnSmbDeleteLeavesARestorePoint() throws Exception {
		TestServer.login("f_moon", false);
		// Action C with the folder's full path logs an MD row with size 0.
		assertEquals("200 ", TestServer.request("/CIFSAction", "action", "C", "parent", "1200", "path", home + "docs", "target", "docs", "ip", "10.0.0.5"));
		assertEquals("1200 " + home + "docs 0", logged("MD"));
		FolderTest.write(home + "docs/e.txt", "e");
		// Action D with a path from the domain root moves the file into the trash: the row under
		// 1201 keeps the name, the folder 1200 it came from and its path inside that folder.
		assertEquals("200 ", TestServer.request("/CIFSAction", "action", "D", "parent", "1200", "path", "/.ef.local/.private/.f_moon/docs/e.txt", "name", "e.txt"));
		assertEquals("e.txt 1200 docs/e.txt", TestServer.query("SELECT CONCAT_WS(' ', path, destid, destpath) FROM trash_log WHERE folderid = 1201"));
		// a path given below the folder, without a dotted folder in it
		FolderTest.write(home + "docs/f.txt", "f");
		// A path given relative to the folder is stored in the same destpath form, docs/f.txt.
		assertEquals("200 ", TestServer.request("/CIFSAction", "action", "D", "parent", "1200", "path", "/docs/f.txt", "name", "f.txt"));
		assertEquals("docs/f.txt", TestServer.query("SELECT destpath FROM trash_log WHERE folderid = 1201 AND path = 'f.txt'"));
	}

	@Test
	public void aChangedDirectoryLosesItsLinks() throws Exception {
		// Two link_dir rows are rebuilt: 9001 points below docs and 9002 beside it, at b.
		TestServer.query("DELETE FROM link_dir WHERE fi_folderid IN (9001, 9002)");
		TestServer.query("INSERT INTO link_dir (fi_folderid, ui_userid, path, fullpath) VALUES (9001, 'f_moon', '1200:docs/sub', ?), (9002, 'f_moon', '1200:b', ?)",
				home + "docs/sub", home + "b");
		// Deleting the docs directory drops the link whose fullpath lies under it and keeps the
		// other one.
		assertEquals("200 {\"result\":true}", TestServer.request("/DirectoryChangeServlet", "action", "delete", "targetPath", home + "docs"));
		// the link of the directory below goes, the other stays
		assertEquals("9002", TestServer.query("SELECT GROUP_CONCAT(fi_folderid) FROM link_dir WHERE fi_folderid IN (9001, 9002)"));
	}
}
