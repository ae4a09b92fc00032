/*
 * Covers download takeout approvals: the approver's list, approving, handing a request to another
 * approver, peer box updates through /boxAPI/downloadLink, direct files keyed by target, approval
 * delegates, and key numbering when a peer box supplies the keys. Setup creates a requester and
 * two approvers and calls updUserInfo for each of them. takeout seeds a download_url row and its
 * pending download_takeout row directly in the database, so each test starts from a waiting
 * request. Agent calls act for the user logged in just before them, which is why tests switch
 * logins between steps.
 */
package com.cytalix.ef.protocol.agent;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.transmit.TransmissionCreator;
import com.cytalix.ef.transmit.Transmission;

/** Takeout approvals of download URLs and approval delegates (AgentBroker, boxAPI/downloadLink, admin account). */
public class DownloadTakeoutTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		for (String userid : new String[] { "reqa", "appa", "appb" }) {
			TestServer.addUser(userid, "Pw#" + userid);
			// Runs updUserInfo for each user right after it is created.
			SysConfManager.updUserInfo(userid);
		}
	}

	/** A download URL of file name from reqa awaiting appa's approval (as a takeout request leaves it); answers its seq. */
	static String takeout(String name) throws Exception {
		// The id is a UUID with its dashes removed, the link is on folder 100, and the target is
		// "/" followed by the file name.
		TestServer.query("INSERT INTO download_url (id, userid, folderid, filename, target, file_type, limitcount, limitdate) "
				+ "VALUES (REPLACE(UUID(), '-', ''), 'reqa', '100', ?, CONCAT('/', ?), 1, 10, NOW() + INTERVAL 7 DAY)", name, name);
		// The takeout row points at the newest download_url idx, the row just inserted, and leaves
		// status unset; the list test reads it back as 0.
		TestServer.query("INSERT INTO download_takeout (idx, requester, approver, comment) SELECT MAX(idx), 'reqa', 'appa', 'for the client' FROM download_url");
		return TestServer.query("SELECT MAX(seq) FROM download_takeout");
	}

	@Test
	public void theApproverListsTheRequestsWaitingForHim() throws Exception {
		// Clears appa's earlier requests, so the two made below give a total of exactly 2.
		TestServer.query("DELETE FROM download_takeout WHERE approver = 'appa'");
		takeout("plan.docx");
		takeout("budget.xlsx");
		TestServer.login("appa", false);
		JSONObject data = TestServer.agent("getDownloadTakeoutList", "type", "approver", "page", "1", "offset", "10").getJSONObject("data");
		assertEquals(2, data.getInt("total_cnt"));
		JSONObject first = data.getJSONArray("approval_list").getJSONObject(0);
		// The list is newest first, so budget.xlsx, created second, comes at index 0.
		assertEquals("budget.xlsx reqa for the client 0", first.getString("file_name") + " " + first.getString("requester") + " " + first.getString("comment") + " " + first.get("status"));
		// field and val filter on part of the file name, so "plan" leaves only plan.docx.
		data = TestServer.agent("getDownloadTakeoutList", "type", "approver", "field", "file_name", "val", "plan").getJSONObject("data");
		assertEquals(1, data.getJSONArray("approval_list").length());
		TestServer.login("reqa", false);
		// reqa is the requester and not the approver, so its approver list is empty.
		assertEquals(0, TestServer.agent("getDownloadTakeoutList", "type", "approver").getJSONObject("data").getInt("total_cnt"));
	}

	@Test
	public void anApprovalIsStoredWithItsComment() throws Exception {
		String seq = takeout("report.pdf");
		TestServer.login("appa", false);
		assertEquals("000", TestServer.agent("approvalDownloadTakeout", "seq", seq, "status", "1", "approval_comment", "ok").getString("code"));
		// A plain status 1 is stored as 1 with is_admin 0.
		assertEquals("1 0 ok", TestServer.query("SELECT CONCAT_WS(' ', status, is_admin, approval_comment) FROM download_takeout WHERE seq = ?", seq));
		// an admin's decision is sent as status + 2
		String other = takeout("memo.txt");
		// appa sends this one too, so is_admin follows the status value sent and not the caller: 4
		// is stored as status 2 with is_admin 1.
		TestServer.agent("approvalDownloadTakeout", "seq", other, "status", "4", "approval_comment", "no");
		assertEquals("2 1 no", TestServer.query("SELECT CONCAT_WS(' ', status, is_admin, approval_comment) FROM download_takeout WHERE seq = ?", other));
		// Without seq the call answers 103.
		assertEquals("103", TestServer.agent("approvalDownloadTakeout", "status", "1").getString("code"));
	}

	@Test
	public void aRequestIsHandedToAnotherApprover() throws Exception {
		String seq = takeout("contract.docx");
		TestServer.login("reqa", false);
		// The requester hands the request to appb.
		assertEquals("000", TestServer.agent("changeApprover", "seq", seq, "userid", "appb").getString("code"));
		assertEquals("appb", TestServer.query("SELECT approver FROM download_takeout WHERE seq = ?", seq));
		// The last message on the push stub is expected to go to the new approver and to name the
		// file.
		JSONArray sent = TestServer.stub("push").getJSONArray("sent");
		assertEquals("appb contract.docx", sent.getJSONObject(sent.length() - 1).getString("userId") + " " + sent.getJSONObject(sent.length() - 1).getJSONObject("message").getJSONObject("body").getString("file_name"));
		// Without userid the call answers 103.
		assertEquals("103", TestServer.agent("changeApprover", "seq", seq).getString("code"));
		// A seq that is not a number answers 500.
		assertEquals("500", TestServer.agent("changeApprover", "seq", "x", "userid", "appb").getString("code"));
	}

	@Test
	public void thePeerBoxUpdatesATakeoutAndCountsDownloads() throws Exception {
		String seq = takeout("photo.png");
		JSONObject reply = TestServer.json("/boxAPI/downloadLink/updateTakeoutinfo", "seq", seq, "personal_info", "1,0,0,0,0,0,0,0", "pdf_path", "/var/lib/ef/download/pdf/1/photo.pdf");
		assertTrue(reply.getBoolean("result"));
		// The update stores personal_info and pdf_path and leaves status at 0.
		assertEquals("0 1,0,0,0,0,0,0,0 /var/lib/ef/download/pdf/1/photo.pdf", TestServer.query("SELECT CONCAT_WS(' ', status, personal_info, pdf_path) FROM download_takeout WHERE seq = ?", seq));
		// Without seq the update answers result false.
		assertFalse(TestServer.json("/boxAPI/downloadLink/updateTakeoutinfo", "status", "1").getBoolean("result"));

		String idx = TestServer.query("SELECT idx FROM download_takeout WHERE seq = ?", seq);
		assertTrue(TestServer.json("/boxAPI/downloadLink/updateDonwloadFile", "idx", idx).getBoolean("result"));
		TestServer.request("/boxAPI/downloadLink/updateDonwloadFile", "idx", idx);
		// No downcount is set when takeout seeds the row, and the two calls above raise it to 2.
		assertEquals("2", TestServer.query("SELECT downcount FROM download_url WHERE idx = ?", idx));
		// An empty idx answers 103.
		assertEquals("103", TestServer.json("/boxAPI/downloadLink/updateDonwloadFile", "idx", "").getString("code"));
	}

	@Test
	public void directFilesOfAFolderAreKeyedByTarget() throws Exception {
		// Removes the folder's earlier links, so exactly two targets are listed.
		TestServer.query("DELETE FROM download_url WHERE folderid = '100'");
		takeout("a.txt");
		takeout("b.txt");
		TestServer.login("reqa", false);
		// target_obj is keyed by each link's target path, such as "/b.txt".
		JSONObject files = TestServer.agent("getDirectTargetFileList", "parent", "100").getJSONObject("data").getJSONObject("target_obj");
		assertEquals(2, files.length());
		assertEquals("appa", files.getJSONObject("/b.txt").getString("approver"));
		// A folder with no links gives an empty object.
		assertEquals(0, TestServer.agent("getDirectTargetFileList", "parent", "999").getJSONObject("data").getJSONObject("target_obj").length());
	}

	@Test
	public void aDelegateIsSetFoundListedAndReleased() throws Exception {
		TestServer.query("DELETE FROM takeout_agent");
		// Makes appa the leader of the root org before appa sets a delegate for it.
		TestServer.query("UPDATE org_info SET leader = 'appa' WHERE orgid = 'ef.local'");
		TestServer.login("appa", false);
		assertEquals("000", TestServer.agent("setAgent", "agent", "appb", "orgid", "ef.local").getString("code"));
		JSONObject data = TestServer.agent("existsTakeoutAgent").getJSONObject("data");
		assertEquals("1 appb", data.getInt("count") + " " + data.getString("agentid"));
		// All delegates are joined into one string, which also serves as the assertion message if
		// the entry is missing.
		JSONArray list = TestServer.admin("account", "all_agent_list").getJSONObject("data").getJSONArray("agent_list");
		String states = "";
		for (int i = 0; i < list.length(); i++)
			states += list.getJSONObject(i).getString("org_id") + " " + list.getJSONObject(i).getString("approver") + " " + list.getJSONObject(i).getString("agent") + ";";
		assertTrue(states, states.contains("ef.local appa appb;"));
		// only an administrator names another approver
		assertEquals("500", TestServer.agent("setAgent", "agent", "appb", "orgid", "ef.local", "approver", "admin").getString("code"));
		// The refused call stores no delegate for admin.
		assertEquals("0", TestServer.query("SELECT COUNT(*) FROM takeout_agent WHERE approver = 'admin'"));
		// an unknown delegate is refused, and the org's delegate stays
		assertEquals("500", TestServer.agent("setAgent", "agent", "nobody", "orgid", "ef.local").getString("code"));
		assertEquals(1, TestServer.agent("existsTakeoutAgent").getJSONObject("data").getInt("count"));
		// Sets appb again before releasing it.
		TestServer.agent("setAgent", "agent", "appb", "orgid", "ef.local");
		assertEquals("000", TestServer.agent("relAgent", "agent", "appb", "orgid", "ef.local").getString("code"));
		// relAgent removes the delegate, leaving the table empty.
		assertEquals("0", TestServer.query("SELECT COUNT(*) FROM takeout_agent"));
	}

	@Test
	public void keysGivenByThePeerBoxMoveTheKeySeriesOn() throws Exception {
		// NEXTVAL takes the next key from the download_takeout_id sequence, and the 1000 added
		// keeps the peer's key above what the box would hand out next.
		int peer = Integer.parseInt(TestServer.query("SELECT NEXTVAL(download_takeout_id) + 1000"));
		Transmission link = new Transmission();
		link.setId("peer" + peer);
		link.setIdx(String.valueOf(peer));
		link.setLimitdate("1");
		// The link keeps the idx given by the peer.
		TransmissionCreator.insDownloadUrl(link);
		// a key the box holds already is refused, not taken as stored
		try {
			TransmissionCreator.insDownloadUrl(link);
			fail("a second link under the same key");
		} catch (CreateFailureException e) {
		}
		HashMap<String, Object> takeout = new HashMap<String, Object>();
		takeout.put("idx", peer);
		takeout.put("seq", String.valueOf(peer + 1));
		// The takeout's seq is one above the peer idx; for example, a NEXTVAL of 50 gives idx 1050
		// and seq 1051.
		TransmissionCreator.insDownloadURLTakeout(takeout);
		Transmission own = new Transmission();
		own.setId("own" + peer);
		own.setLimitdate("1");
		// This link is given no idx, so the box picks one.
		TransmissionCreator.insDownloadUrl(own);
		// The box's next key is one above the highest key given by the peer, 1052 in the example
		// above.
		assertEquals(String.valueOf(peer + 2), own.getIdx());
		assertEquals("1", TestServer.query("SELECT COUNT(*) FROM download_takeout WHERE seq = ? AND idx = ?", peer + 1, peer));
	}
}
