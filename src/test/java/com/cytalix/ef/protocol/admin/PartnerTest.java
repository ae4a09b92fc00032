package com.cytalix.ef.protocol.admin;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** Partner companies (corp rows of type P) and their guests. */
public class PartnerTest {

	/** Partners ACME (guest lee-g) and BETA. */
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		TestServer.query("DELETE FROM corp WHERE corpid IN ('ACME', 'BETA')");
		TestServer.query("INSERT INTO corp (corpid, name, type, admin) VALUES ('ACME', 'Acme', 'P', 'admin'), ('BETA', 'Beta Ltd', 'P', 'admin')");
		TestServer.addUser("lee-g", "Lee#2026pw");
		TestServer.query("UPDATE user_info SET corpid = 'ACME', orgid = '0', level = 2 WHERE userid = 'lee-g'");
	}

	static JSONObject partner(String action, String... params) throws Exception {
		return new JSONObject(TestServer.admin("partner", action, params));
	}

	@Test
	public void partnerListIsPagedAndSearched() throws Exception {
		JSONObject data = partner("partner_list", "search", "Acme").getJSONObject("data");
		assertEquals(1, data.getInt("total"));
		assertEquals("ACME", data.getJSONArray("partner_list").getJSONObject(0).getString("corpid"));
		data = partner("partner_list", "page", "2", "offset", "1").getJSONObject("data");
		assertEquals("BETA", data.getJSONArray("partner_list").getJSONObject(0).getString("corpid"));
		assertTrue(data.getInt("total") >= 2);
	}

	@Test
	public void guestListHasThePartnersGuestsOnly() throws Exception {
		JSONObject data = partner("partner_user_list", "corpid", "ACME").getJSONObject("data");
		assertEquals(1, data.getInt("total"));
		assertEquals("lee-g", data.getJSONArray("guest_list").getJSONObject(0).getString("userid"));
		assertEquals(0, partner("partner_user_list", "corpid", "BETA").getJSONObject("data").getInt("total"));
	}

	@Test
	public void partnerIsRenamed() throws Exception {
		assertEquals("000", partner("modify_partner", "partnerid", "BETA", "partner_name", "Beta Inc").getString("code"));
		assertEquals("Beta Inc", TestServer.query("SELECT name FROM corp WHERE corpid = 'BETA'"));
		partner("modify_partner", "partnerid", "BETA", "partner_name", "");
		assertEquals("Beta Inc", TestServer.query("SELECT name FROM corp WHERE corpid = 'BETA'"));
	}

	@Test
	public void agentListsPartnersAndTheirGuests() throws Exception {
		TestServer.login("admin", false);
		JSONObject data = new JSONObject(TestServer.request("/AgentBroker/partnerList", "search", "Acme").substring(4)).getJSONObject("data");
		assertEquals("ACME", data.getJSONArray("partner_list").getJSONObject(0).getString("corpid"));
		data = new JSONObject(TestServer.request("/AgentBroker/partnerUserList", "corpid", "ACME").substring(4)).getJSONObject("data");
		assertEquals("lee-g", data.getJSONArray("guest_list").getJSONObject(0).getString("userid"));
	}
}
