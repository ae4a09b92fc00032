/*
 * Exercises the takeout broker end to end on the shared test server. One user files a request for
 * a file in their own drive, and the listing, file-detail and decision calls are then checked.
 * Setup makes the second user the leader of the organisation and empties takeout_agent, so that
 * user turns up as the approver. Each test files its own fresh request and reads its id back from
 * the database.
 */
package com.cytalix.ef.protocol.tao;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** Takeout requests of documents, decided on the GRP file server (TakeoutBroker). */
public class TakeoutBrokerTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		TestServer.addUserWithDrive("moon", 320);
		TestServer.addUserWithDrive("boss", 322);
		TestServer.query("UPDATE org_info SET leader = 'boss' WHERE orgid = 'ef.local'");
		TestServer.query("DELETE FROM takeout_agent");
		// The four bytes written here are the size the file list must report for the requested
		// file.
		Files.write(Paths.get(TestServer.DOMAIN + "/.ef.local/.private/.moon/spec.docx"), "spec".getBytes());
	}

	static JSONObject takeout(String... params) throws Exception {
		return TestServer.json("/TakeoutBroker", params);
	}

	/** moon's takeout request of spec.docx, made through the GRP file server; answers its id. */
	static String request() throws Exception {
		TestServer.login("moon", false);
		assertEquals("000", takeout("action", "takeout_request", "reason", "for the audit", "target_array", "320:spec.docx").getString("code"));
		// The id is cast so that the maximum is taken numerically, not by string order, and the
		// newest of this requester's rows is then taken as the request just filed.
		return TestServer.query("SELECT MAX(CAST(id AS UNSIGNED)) FROM takeout_master WHERE requester = 'moon'");
	}

	@Test
	public void aRequestIsListedWithItsFiles() throws Exception {
		String id = request();
		JSONObject data = takeout("action", "takeout_info", "page", "1", "offset", "50").getJSONObject("data");
		JSONObject first = data.getJSONArray("takeout_list").getJSONObject(0);
		// The newest request leads the list and carries the leader as approver, the given reason
		// and status 1.
		assertEquals(id + " boss for the audit 1", first.getString("id") + " " + first.getString("approver") + " " + first.getString("reason") + " " + first.getInt("status"));
		assertEquals(data.getInt("total_cnt"), data.getJSONArray("takeout_list").length());
		JSONArray files = takeout("action", "takeout_file", "id", id).getJSONObject("data").getJSONArray("file_list");
		assertEquals("spec.docx 4", files.getJSONObject(0).getString("file_name") + " " + files.getJSONObject(0).getLong("file_size"));
		// a request without a reason is refused by the file server
		assertEquals("500", takeout("action", "takeout_request", "reason", "", "target_array", "320:spec.docx").getString("code"));
		// the requester is no approver of his own request
		assertEquals(0, takeout("action", "takeout_info", "type", "approver").getJSONObject("data").getInt("total_cnt"));
	}

	@Test
	public void theApproverDecidesOnce() throws Exception {
		String id = request();
		TestServer.login("boss", false);
		assertTrue(takeout("action", "takeout_info", "type", "approver", "field", "requester", "val", "moon").getJSONObject("data").getInt("total_cnt") > 0);
		// An unsupported type is refused with 103. Type 3 then stores both status 3 and the
		// comment, and after that any further decision is refused with 505.
		assertEquals("103", takeout("action", "takeout_response", "id", id, "comment", "ok", "type", "4").getString("code"));
		assertEquals("000", takeout("action", "takeout_response", "id", id, "comment", "not now", "type", "3").getString("code"));
		assertEquals("3 not now", TestServer.query("SELECT CONCAT_WS(' ', status, comment) FROM takeout_master WHERE id = ?", id));
		assertEquals("505", takeout("action", "takeout_response", "id", id, "comment", "ok", "type", "2").getString("code"));
	}
}
