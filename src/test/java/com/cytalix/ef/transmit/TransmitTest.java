/*
 * Sends files from this box to its peer (the same test server on loopback) and checks where they
 * land and what rows they leave. The paths covered are TransmitFactory, raw requests to the
 * /transmit servlet, the agent's transmitInside and requestFileTransmit calls and the
 * insDirectFile API. Received files are looked for in the receiver's private folder for today's
 * date. start prepares state once for the whole class: three users with drives, an org leader with
 * no takeout agent, and a document for the takeout to send. Tests that switch DOWNLOAD_TAKEOUT_USE
 * or PERSONAL_INFO_CHECK on set them back to "0" in finally, so the settings are off again for the
 * tests that follow.
 */
package com.cytalix.ef.transmit;

import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.store.dbstore.config.SysConfManager;

/**
 * Files between this box and its peer (this same server on loopback, WEBLINK_CREATE_SERVER_URL /
 * WEBLINK_INNER_SERVER_URL): TransmitServlet's receivers, the agent's transfer and takeout requests and the
 * peer's direct-file registration, with the PDF and personal-information threads of a takeout.
 */
public class TransmitTest {

	/**
	 * Prefix of every user's private folder; it ends in "/." so appending a userid gives a dotted
	 * folder, e.g. PRIVATE + "ahn" ends in .private/.ahn, which is why a path into another user's
	 * folder is written "../.bae".
	 */
	static final String PRIVATE = TestServer.DOMAIN + "/.ef.local/.private/.";

	/**
	 * Runs once before all tests; every test depends on the users, settings and document set up
	 * here.
	 */
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// The number given with each user comes back later as that user's drive folder id: 340 is
		// passed as the sender's parent folder and 342 is read back as the receiver's folderid.
		TestServer.addUserWithDrive("ahn", 340);
		TestServer.addUserWithDrive("bae", 342);
		TestServer.addUserWithDrive("chief", 344);
		// Making 'chief' the leader and emptying takeout_agent fixes who approves a takeout; the
		// takeout test expects 'chief' as approver.
		TestServer.query("UPDATE org_info SET leader = 'chief' WHERE orgid = 'ef.local'");
		TestServer.query("DELETE FROM takeout_agent");
		// Called after the direct table updates above, so the organisation info SysConfManager
		// loads includes them; updUserInfo below follows the duty change of one user in the same
		// way.
		SysConfManager.initOrgInfo();
		TestServer.query("UPDATE user_info SET dutyid = 'D1' WHERE userid = 'ahn'");
		SysConfManager.updUserInfo("ahn");
		// The document the takeout test sends; its text is what the personal-information check of
		// that takeout is run over.
		Files.write(Paths.get(PRIVATE + "ahn/report.docx"), "Kim 800101-1234567 kim@ef.local".getBytes());
	}

	/** The folder of today under a user's private folder, where received files go. */
	static File today(String userid) {
		// Takes the current date at each call, so a send and its check that fall on either side of
		// midnight would look in different folders.
		return new File(PRIVATE + userid + "/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	/**
	 * Writes the text into a file under /var/lib/ef/test, creating the folder if needed, and
	 * overwrites any earlier file of that name; the returned file is the upload source.
	 */
	static File source(String name, String text) throws Exception {
		File f = new File("/var/lib/ef/test/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	@Test
	public void aLinkFileArrivesInTheUsersFolder() throws Exception {
		Map<String, Object> sent = TransmitFactory.sendAttachment(source("link.txt", "link file").getPath(), "link.txt", "bae");
		assertTrue((Boolean) sent.get("result"));
		// file_path comes back URL-encoded, so it is decoded before it is compared with the
		// expected path.
		File got = new File(URLDecoder.decode(sent.get("file_path").toString(), "UTF-8"));
		assertEquals(new File(today("bae"), "link.txt"), got);
		assertEquals("link file", new String(Files.readAllBytes(got.toPath())));
		// a user the peer does not know would be made there, which the user licence refuses
		assertFalse((Boolean) TransmitFactory.sendAttachment(source("x.txt", "x").getPath(), "x.txt", "stranger").get("result"));
		// TestServer.query answers null when no row matches, so this checks that the refused send
		// created no user.
		assertNull(TestServer.query("SELECT userid FROM user_info WHERE userid = 'stranger'"));
	}

	@Test
	public void thePeerMakesADownloadLinkForASentFile() throws Exception {
		// Download takeout must be on for the peer to make a link; finally turns it off again even
		// when an assertion fails.
		SysConfManager.setValue("DOWNLOAD_TAKEOUT_USE", "1");
		try {
			// The idx passed in ("d0d0cafe") becomes the idx in the returned link and the name of
			// the copy under /var/lib/ef/download; the map also carries the seq of the
			// download_takeout row.
			Map<String, String> link = TransmitFactory.createAnotherServer(source("deal.txt", "the deal").getPath(), "bae", null, null, null, "chief", "for the client", "d0d0cafe", "deal.txt");
			assertEquals("http://localhost:8080/newWebLink/download.jsp?idx=d0d0cafe", link.get("link"));
			assertEquals("bae deal.txt 342 0", TestServer.query("SELECT CONCAT_WS(' ', userid, filename, folderid, file_type) FROM download_url WHERE idx = ?", link.get("idx")));
			assertEquals("bae chief for the client 0", TestServer.query("SELECT CONCAT_WS(' ', requester, approver, comment, status) FROM download_takeout WHERE seq = ?", link.get("seq")));
			assertEquals("the deal", new String(Files.readAllBytes(Paths.get("/var/lib/ef/download/d0d0cafe"))));
			// Once the download copy exists, the received copy in today's folder is gone.
			assertFalse("the sent copy is removed", new File(today("bae"), "deal.txt").exists());
			// a link that cannot be made keeps the sent copy
			assertNull(TransmitFactory.createAnotherServer(source("draft.txt", "draft").getPath(), "bae", null, null, "many", "chief", "", "d0d0beef", "draft.txt"));
			assertTrue(new File(today("bae"), "draft.txt").exists());
		} finally {
			SysConfManager.setValue("DOWNLOAD_TAKEOUT_USE", "0");
		}
	}

	@Test
	public void aDirectFileArrivesInTheReceiversFolder() throws Exception {
		Map<String, Object> sent = TransmitFactory.directTransmitFile(source("direct.txt", "direct").getPath(), "direct.txt", "bae");
		assertTrue((Boolean) sent.get("result"));
		assertEquals("direct", new String(Files.readAllBytes(new File(today("bae"), "direct.txt").toPath())));
		// As with sendAttachment, a receiver the peer does not know makes the send fail.
		assertFalse((Boolean) TransmitFactory.directTransmitFile(source("y.txt", "y").getPath(), "y.txt", "stranger").get("result"));
		// a chunk shorter than its length header is refused
		HttpURLConnection cut = (HttpURLConnection) new URL(TestServer.URL + "/transmit").openConnection();
		// The length header says 10, but the body decodes to only the 3 bytes of "cut" (sent
		// Base64-encoded as 4 characters), so the servlet must refuse the chunk.
		String[] headers = { "box_target", "direct", "box_action", "receive_file", "length", "10", "offset", "10", "count", "0", "file_name", "cut.txt", "userid", "bae" };
		for (int i = 0; i < headers.length; i += 2)
			cut.setRequestProperty(headers[i], headers[i + 1]);
		cut.setDoOutput(true);
		cut.getOutputStream().write(Base64.getEncoder().encode("cut".getBytes()));
		// The answer has four characters before its JSON, which substring(4) skips.
		assertFalse(new JSONObject(TestServer.answer(cut).substring(4)).getBoolean("result"));
		// a PDF copy is only kept under the download pdf folder
		HttpURLConnection pdf = (HttpURLConnection) new URL(TestServer.URL + "/transmit").openConnection();
		// pdf_path points to /tmp, outside the download pdf folder; the refusal is checked, and so
		// is the absence of any file at that path afterwards.
		headers = new String[] { "box_target", "direct", "box_action", "receive_pdf", "length", "3", "offset", "0", "count", "0", "pdf_path", "/tmp/ef-outside.pdf" };
		for (int i = 0; i < headers.length; i += 2)
			pdf.setRequestProperty(headers[i], headers[i + 1]);
		pdf.setDoOutput(true);
		pdf.getOutputStream().write(Base64.getEncoder().encode("pdf".getBytes()));
		assertFalse(new JSONObject(TestServer.answer(pdf).substring(4)).getBoolean("result"));
		assertFalse(new File("/tmp/ef-outside.pdf").exists());
	}

	@Test
	public void aFileIsSentToTheInsideServer() throws Exception {
		Files.write(Paths.get(PRIVATE + "ahn/inside.txt"), "inside".getBytes());
		// The agent calls that follow run as the logged-in user, whose drive folder is 340.
		TestServer.login("ahn", false);
		// Code "000" is success; the file is sent from the user's own drive to the inside server
		// and arrives in that same user's folder for today.
		assertEquals("000", TestServer.agent("transmitInside", "parent", "340", "target", "inside.txt").getString("code"));
		assertEquals("inside", new String(Files.readAllBytes(new File(today("ahn"), "inside.txt").toPath())));
		// A target that climbs out of the parent folder into another user's folder answers "500".
		assertEquals("500", TestServer.agent("transmitInside", "parent", "340", "target", "../.bae/link.txt").getString("code"));
		// Leaving out target answers "202".
		assertEquals("202", TestServer.agent("transmitInside", "parent", "340").getString("code"));
	}

	@Test
	public void thePeerRegistersADirectFile() throws Exception {
		SysConfManager.setValue("DOWNLOAD_TAKEOUT_USE", "1");
		try {
			// target_path lies in the receiver's private folder; the row below stores only the
			// part after that folder, with the receiver's folder id 342 and the requester as
			// userid.
			JSONObject reply = TestServer.json("/boxAPI/downloadLink/insDirectFile", "target_path", PRIVATE + "bae/2026-01-01/p.txt",
					"userid", "ahn", "user_name", "Ahn", "targetid", "bae", "expire_date", "", "approver", "chief", "approver_name", "Chief",
					"comment", "direct", "uuid", "feedbeef");
			// The reply's data object carries the idx of the download_url row and the seq of the
			// download_takeout row.
			JSONObject data = reply.getJSONObject("data");
			assertEquals("ahn 342 /2026-01-01/p.txt 1", TestServer.query("SELECT CONCAT_WS(' ', userid, folderid, target, file_type) FROM download_url WHERE idx = ?", data.getString("idx")));
			assertEquals("ahn chief", TestServer.query("SELECT CONCAT_WS(' ', requester, approver) FROM download_takeout WHERE seq = ?", data.getString("seq")));
			// an unknown receiver has no folder to register the file in
			assertEquals("500", TestServer.json("/boxAPI/downloadLink/insDirectFile", "target_path", "/x", "userid", "ahn", "targetid", "nobody",
					"approver", "chief", "uuid", "0bad").getString("code"));
		} finally {
			SysConfManager.setValue("DOWNLOAD_TAKEOUT_USE", "0");
		}
	}

	@Test
	public void aTakeoutRequestSendsTheFileAndAsksTheApprover() throws Exception {
		SysConfManager.setValue("DOWNLOAD_TAKEOUT_USE", "1");
		SysConfManager.setValue("PERSONAL_INFO_CHECK", "1");
		try {
			TestServer.login("ahn", false);
			// The file is copied at once into the destination user's folder for today; approval
			// and the background threads follow.
			assertEquals("000", TestServer.agent("requestFileTransmit", "corpid", "ef.local", "destid", "bae", "parent", "340", "target", "report.docx", "comment", "to bae").getString("code"));
			assertTrue(new File(today("bae"), "report.docx").exists());
			// MAX(seq) picks the newest takeout of the requester, which is the one just made.
			String seq = TestServer.query("SELECT MAX(seq) FROM download_takeout WHERE requester = 'ahn'");
			assertEquals("chief to bae report.docx 1", TestServer.query("SELECT CONCAT_WS(' ', t.approver, t.comment, d.filename, d.file_type) FROM download_takeout t JOIN download_url d ON d.idx = t.idx WHERE t.seq = ?", seq));
			// TestServer.stub("push") returns what the push stub recorded; the last entry must be
			// the request notice addressed to the approver.
			org.json.JSONArray pushed = TestServer.stub("push").getJSONArray("sent");
			assertEquals("chief PUSH_DOWNLOADURL_TAKEOUT_REQUEST", pushed.getJSONObject(pushed.length() - 1).getString("userId") + " "
					+ pushed.getJSONObject(pushed.length() - 1).getJSONObject("message").getJSONObject("header").getString("description"));
			// the PDF and personal-information threads fill the takeout in
			for (int i = 0; i < 50 && TestServer.query("SELECT seq FROM download_takeout WHERE seq = ? AND pdf_path <> '' AND personal_info <> ''", seq) == null; i++)
				Thread.sleep(200);
			String pdf = TestServer.query("SELECT pdf_path FROM download_takeout WHERE seq = ?", seq);
			// The message of the assertion is the path itself, so a failure shows where the PDF
			// was written.
			assertTrue(pdf, pdf.startsWith("/var/lib/ef/download/pdf/") && new String(Files.readAllBytes(Paths.get(pdf))).startsWith("%PDF"));
			assertEquals("1,0,0,0,1,0,0,0", TestServer.query("SELECT personal_info FROM download_takeout WHERE seq = ?", seq));
			// Without destid the request answers "202".
			assertEquals("202", TestServer.agent("requestFileTransmit", "corpid", "ef.local", "parent", "340", "target", "report.docx").getString("code"));
		} finally {
			SysConfManager.setValue("DOWNLOAD_TAKEOUT_USE", "0");
			SysConfManager.setValue("PERSONAL_INFO_CHECK", "0");
		}
	}
}
