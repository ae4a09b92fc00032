/*
 * Exercises the notice operations of the admin broker and the agent's bulletin calls against a
 * server that is started once per class. Each test adds bulletins as the administrator through a
 * multipart POST. It then reads the outcome either from the broker's JSON replies or straight from
 * the "board" array that TestServer.stub("grp") returns. Every helper runs in the server's current
 * session, so a test that logs in as ntcuser for agent calls must make all its adds first.
 * Bulletins from earlier tests stay on the board, so records are found by the id that add returns
 * rather than by position.
 */
package com.cytalix.ef.notice;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** The bulletin board of the admin pages and of the agents, kept on the GRP file server (its stand-in). */
public class NoticeTest {

	@BeforeClass
	public static void start() throws Exception {
		// The server must be running before a user can be added to it; ntcuser is the non-admin
		// login that the agent tests switch to.
		TestServer.start();
		TestServer.addUser("ntcuser", "ntc-pass1");
	}

	/** A multipart POST of fields (name, value pairs) and one file "notice.txt" in the current session; answers the reply. */
	static JSONObject multipart(String path, String... fields) throws Exception {
		// The file field is appended after the caller's fields, so every add and modify sends the
		// same attachment, and the later file check reads "read me" back from it.
		String reply = TestServer.multipart(path, TestServer.concat(fields, "file", "file:notice.txt:read me"));
		// A reply begins with a three-digit status and a space, so substring(4) leaves only the
		// JSON body; any non-200 reply fails with the whole reply as its message.
		assertTrue(reply, reply.startsWith("200 "));
		return new JSONObject(reply.substring(4));
	}

	/**
	 * Joins the operation name onto the noticeManager path and sends the name, value pairs in the
	 * current session, answering the parsed reply.
	 */
	static JSONObject notice(String op, String... params) throws Exception {
		return TestServer.json("/adminBroker/noticeManager/" + op, params);
	}

	/** The record with this id on the GRP board, or null. */
	static JSONObject record(int id) throws Exception {
		// Scans the whole board on each call and compares ids as ints, so a removed bulletin
		// simply yields null.
		JSONArray board = TestServer.stub("grp").getJSONArray("board");
		for (int i = 0; i < board.length(); i++)
			if (board.getJSONObject(i).getInt("id") == id)
				return board.getJSONObject(i);
		return null;
	}

	/** NTC-Add as the administrator: a bulletin with one file; answers its id on the GRP board. */
	static int add(String title, String expireType, String expireAt) throws Exception {
		// Logs in again on every call, so the administrator is the writer even when an earlier
		// test left another user logged in.
		TestServer.login("admin", true);
		assertEquals("000", multipart("/adminBroker/noticeManager/insBulletin", "title", title, "public_type", "0", "expire_type", expireType,
				"expire_at", expireAt, "context", "text of " + title, "target", "").getString("code"));
		// The new bulletin is taken to be the board's last entry, and the title check confirms
		// that before its id is returned.
		JSONArray board = TestServer.stub("grp").getJSONArray("board");
		JSONObject last = board.getJSONObject(board.length() - 1);
		assertEquals(title, last.getString("title"));
		return last.getInt("id");
	}

	@Test
	public void addPutsTheBulletinAndItsFileOnTheBoard() throws Exception {
		// With expire_type 1 the date sent with dashes is stored with slashes.
		JSONObject rec = record(add("Add", "1", "2031-02-03"));
		assertEquals("2031/02/03", rec.getString("expire_at"));
		assertEquals("text of Add", rec.getString("context"));
		assertEquals("admin", rec.getString("writer"));
		JSONObject file = rec.getJSONArray("files").getJSONObject(0);
		assertTrue(file.getString("name").startsWith("notice"));
		// The stored path is a local file the test can read, and it holds the bytes sent in the
		// multipart file field.
		assertEquals("read me", new String(Files.readAllBytes(Paths.get(file.getString("path"))), "UTF-8"));
	}

	@Test
	public void listPagesNewestFirstWithTheNextPageAfter() throws Exception {
		// Bulletins from earlier tests are all older, so page 0 of size 2 holds third then second
		// with has_more true, and page 1 begins with first.
		int first = add("Page1", "0", ""), second = add("Page2", "0", ""), third = add("Page3", "0", "");
		JSONObject page0 = notice("getBulletinList", "page", "0", "count", "2").getJSONObject("data");
		assertEquals(third, page0.getJSONArray("bulletin_list").getJSONObject(0).getInt("id"));
		assertEquals(second, page0.getJSONArray("bulletin_list").getJSONObject(1).getInt("id"));
		assertTrue(page0.getBoolean("has_more"));
		JSONObject page1 = notice("getBulletinList", "page", "1", "count", "2").getJSONObject("data");
		assertEquals(first, page1.getJSONArray("bulletin_list").getJSONObject(0).getInt("id"));
	}

	@Test
	public void filesOfABulletinAreListed() throws Exception {
		int id = add("Files", "0", "");
		JSONObject file = notice("getAttachFiles", "bulletinid", "" + id).getJSONObject("data").getJSONArray("attach_list").getJSONObject(0);
		assertTrue(file.getString("name").startsWith("notice"));
		assertEquals(record(id).getJSONArray("files").getJSONObject(0).getString("path"), file.getString("path"));
	}

	@Test
	public void oneFileOfABulletinIsRemoved() throws Exception {
		int id = add("FileDel", "0", "");
		// Removing the file drops the record's attach_files to 0, and removing the same file id a
		// second time answers 500.
		int fileId = record(id).getJSONArray("files").getJSONObject(0).getInt("file_id");
		assertEquals("000", notice("removeAttachedFile", "bulletinid", "" + id, "fileid", "" + fileId).getString("code"));
		assertEquals(0, record(id).getInt("attach_files"));
		assertEquals("500", notice("removeAttachedFile", "bulletinid", "" + id, "fileid", "" + fileId).getString("code"));
	}

	@Test
	public void modifyChangesTheRecord() throws Exception {
		int id = add("Before", "0", "");
		// The update also goes through multipart and so carries the file field, while bulletinid
		// picks the record to change.
		assertEquals("000", multipart("/adminBroker/noticeManager/upd_bulletin", "bulletinid", "" + id, "title", "After", "public_type", "1",
				"expire_type", "1", "expire_at", "2032-01-01", "context", "new text").getString("code"));
		JSONObject rec = record(id);
		assertEquals("After", rec.getString("title"));
		assertEquals("2032/01/01", rec.getString("expire_at"));
		assertEquals("new text", rec.getString("context"));
	}

	@Test
	public void removeDeletesTheListedBulletins() throws Exception {
		int a = add("Del1", "0", ""), b = add("Del2", "0", "");
		// bulletinids is repeated once per id, so one call deletes both records.
		assertEquals("000", notice("remove_bulletin", "bulletinids", "" + a, "bulletinids", "" + b).getString("code"));
		assertNull(record(a));
		assertNull(record(b));
	}

	@Test
	public void agentListsTheActiveBulletinsOnly() throws Exception {
		// Expire type 1 with a future date keeps Active listed, while the past date of Expired
		// must hide it from the agent even though it was added later.
		int active = add("Active", "1", "2099-12-31");
		add("Expired", "1", "2000-01-01");
		TestServer.login("ntcuser", false);
		JSONArray list = TestServer.agent("getBulletinList", "page", "0", "count", "100").getJSONObject("data").getJSONArray("bulletin_list");
		assertEquals(active, list.getJSONObject(0).getInt("id"));
		assertFalse(list.toString().contains("\"Expired\""));
	}

	@Test
	public void agentGetsAListedBulletinWithItsFiles() throws Exception {
		int id = add("Shown", "0", "");
		TestServer.login("ntcuser", false);
		// before the list is fetched in the session the reply says so
		assertEquals("500", TestServer.agent("getBulletinInfo", "bulletinid", "" + id).getString("code"));
		// Only the side effect of this call matters: once the list has been fetched in the
		// session, getBulletinInfo answers for a listed id.
		TestServer.agent("getBulletinList", "page", "0", "count", "10");
		JSONObject info = TestServer.agent("getBulletinInfo", "bulletinid", "" + id).getJSONObject("data");
		assertEquals("Shown", info.getJSONObject("bulletin_obj").getString("title"));
		assertTrue(info.getJSONArray("attached_list").getJSONObject(0).getString("name").startsWith("notice"));
	}

	@Test
	public void agentRemovesAnExpiredBulletin() throws Exception {
		// The agent may delete a bulletin whose expiry has passed, and its record then disappears
		// from the board.
		int id = add("Gone", "1", "2000-01-01");
		TestServer.login("ntcuser", false);
		assertEquals("000", TestServer.agent("sendAutoRemove", "bulletinid", "" + id).getString("code"));
		assertNull(record(id));
	}
}
