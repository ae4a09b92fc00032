package com.cytalix.ef.protocol.agent;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** Takeout approvals of download URLs and approval delegates (AgentBroker, boxAPI/downloadLink, admin account). */
public class DownloadTakeoutTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		TestServer.addUser("reqa", "Reqa#2026pw");
		TestServer.addUser("appa", "Appa#2026pw");
		TestServer.addUser("appb", "Appb#2026pw");
	}

	/** A download URL of file name from reqa awaiting appa's approval (as a takeout request leaves it); answers its seq. */
	static String takeout(String name) throws Exception {
		TestServer.query("INSERT INTO download_url (id, userid, folderid, filename, target, file_type, limitcount, limitdate) "
				+ "VALUES (REPLACE(UUID(), '-', ''), 'reqa', '100', ?, CONCAT('/', ?), 1, 10, NOW() + INTERVAL 7 DAY)", name, name);
		TestServer.query("INSERT INTO download_takeout (idx, requester, approver, comment) SELECT MAX(idx), 'reqa', 'appa', 'for the client' FROM download_url");
		return TestServer.query("SELECT MAX(seq) FROM download_takeout");
	}

	static JSONObject agent(String action, String... params) throws Exception {
		return new JSONObject(TestServer.request("/AgentBroker/" + action, params).substring(4));
	}

	@Test
	public void thePeerBoxUpdatesATakeoutAndCountsDownloads() throws Exception {
		String seq = takeout("photo.png");
		JSONObject reply = new JSONObject(TestServer.request("/boxAPI/downloadLink/updateTakeoutinfo", "seq", seq, "personal_info", "1,0,0,0,0,0,0,0", "pdf_path", "/var/lib/ef/download/pdf/1/photo.pdf").substring(4));
		assertTrue(reply.getBoolean("result"));
		assertEquals("0 1,0,0,0,0,0,0,0 /var/lib/ef/download/pdf/1/photo.pdf", TestServer.query("SELECT CONCAT_WS(' ', status, personal_info, pdf_path) FROM download_takeout WHERE seq = ?", seq));
		assertFalse(new JSONObject(TestServer.request("/boxAPI/downloadLink/updateTakeoutinfo", "status", "1").substring(4)).getBoolean("result"));

		String idx = TestServer.query("SELECT idx FROM download_takeout WHERE seq = ?", seq);
		assertTrue(new JSONObject(TestServer.request("/boxAPI/downloadLink/updateDonwloadFile", "idx", idx).substring(4)).getBoolean("result"));
		TestServer.request("/boxAPI/downloadLink/updateDonwloadFile", "idx", idx);
		assertEquals("2", TestServer.query("SELECT downcount FROM download_url WHERE idx = ?", idx));
		assertEquals("103", new JSONObject(TestServer.request("/boxAPI/downloadLink/updateDonwloadFile", "idx", "").substring(4)).getString("code"));
	}

}
