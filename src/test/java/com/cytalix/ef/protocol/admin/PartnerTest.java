/*
 * Exercises partner administration against a running test server: the admin protocol's partner and
 * guest actions, the agent's partner listings, and the /boxAPI/partner calls that an outside
 * server makes. The class setup starts the server once and seeds three partner corp rows and one
 * guest of ACME, and the list tests depend on these rows. Tests that create rows append RUN to
 * their ids, so reruns against the same database do not collide. Each test makes a call and then
 * reads the stored rows back through query, so results are judged by the database and not only by
 * the reply code.
 */
package com.cytalix.ef.protocol.admin;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.user.UserChecker;

/** Partner companies (corp rows of type P) and their guests. */
public class PartnerTest {

	/** Makes the ids of this run unique, as the database keeps the partners, guests and folders of earlier runs. */
	static final String RUN = Long.toString(System.currentTimeMillis() % 1000000);

	/** Partners ACME (guest lee-g), BETA and OMEGA (for the guests made here). */
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// Clears these three corpids first, so the multi-row INSERT starts from none of them,
		// whatever earlier runs left behind.
		TestServer.query("DELETE FROM corp WHERE corpid IN ('ACME', 'BETA', 'OMEGA')");
		TestServer.query("INSERT INTO corp (corpid, name, type, admin) VALUES ('ACME', 'Acme', 'P', 'admin'), ('BETA', 'Beta Ltd', 'P', 'admin'), ('OMEGA', 'Omega', 'P', 'admin')");
		// Drops ACME users left by earlier runs, so guestListHasThePartnersGuestsOnly finds
		// exactly one guest.
		TestServer.query("DELETE FROM user_info WHERE corpid = 'ACME'");
		TestServer.addUser("lee-g", "Lee#2026pw");
		// Makes the new user look like a guest that add_guest would store, with orgid 0 and level
		// 2 as guestIsAddedWithAPrivateFolderAndARandomPassword expects.
		TestServer.query("UPDATE user_info SET corpid = 'ACME', orgid = '0', level = 2 WHERE userid = 'lee-g'");
	}

	/** A call of the outside-server API of this box (/boxAPI/partner/...). */
	static JSONObject api(String action, String... params) throws Exception {
		// The action is appended to the path, and params are passed on as alternating name and
		// value strings.
		return TestServer.json("/boxAPI/partner/" + action, params);
	}

	/** Partner changes mirrored to the outside server, which is this box's own /boxAPI (WEBLINK_CREATE_SERVER_URL). */
	static void outside(boolean on) {
		// Writes "1" or "0" into the system settings; a caller that switches it on must switch it
		// off in a finally block, or later tests would mirror too.
		SysConfManager.getSystem().put("OUTSIDE_PARTNER_USE", on ? "1" : "0");
	}

	@Test
	public void partnerListIsPagedAndSearched() throws Exception {
		// The search term "Acme" matches only the seeded ACME row, so total is 1.
		JSONObject data = TestServer.asAdmin("partner", "partner_list", "search", "Acme").getJSONObject("data");
		assertEquals(1, data.getInt("total"));
		assertEquals("ACME", data.getJSONArray("partner_list").getJSONObject(0).getString("corpid"));
		// With offset 1 each page holds one row, so page 1 of the "Beta" search is BETA and page 2
		// is empty; BETA still matches after partnerIsRenamed makes it "Beta Inc".
		assertEquals("BETA", TestServer.asAdmin("partner", "partner_list", "search", "Beta", "page", "1", "offset", "1").getJSONObject("data").getJSONArray("partner_list").getJSONObject(0).getString("corpid"));
		assertEquals(0, TestServer.asAdmin("partner", "partner_list", "search", "Beta", "page", "2", "offset", "1").getJSONObject("data").getJSONArray("partner_list").length());
	}

	@Test
	public void guestListHasThePartnersGuestsOnly() throws Exception {
		JSONObject data = TestServer.asAdmin("partner", "partner_user_list", "corpid", "ACME").getJSONObject("data");
		assertEquals(1, data.getInt("total"));
		assertEquals("lee-g", data.getJSONArray("guest_list").getJSONObject(0).getString("userid"));
		// BETA has no user rows, so its total is 0.
		assertEquals(0, TestServer.asAdmin("partner", "partner_user_list", "corpid", "BETA").getJSONObject("data").getInt("total"));
	}

	@Test
	public void partnerIsRenamed() throws Exception {
		// Code "000" is the success reply throughout these tests.
		assertEquals("000", TestServer.asAdmin("partner", "modify_partner", "partnerid", "BETA", "partner_name", "Beta Inc").getString("code"));
		assertEquals("Beta Inc", TestServer.query("SELECT name FROM corp WHERE corpid = 'BETA'"));
		// The reply is not checked here; the name read afterwards shows that an empty partner_name
		// leaves the stored name as it was.
		TestServer.asAdmin("partner", "modify_partner", "partnerid", "BETA", "partner_name", "");
		assertEquals("Beta Inc", TestServer.query("SELECT name FROM corp WHERE corpid = 'BETA'"));
	}

	@Test
	public void agentListsPartners() throws Exception {
		TestServer.login("admin", false);
		JSONObject data = TestServer.agent("partnerList", "search", "Acme").getJSONObject("data");
		// Total and corpid are joined into one string, so a single assertion reports both.
		assertEquals("1 ACME", data.getInt("total") + " " + data.getJSONArray("partner_list").getJSONObject(0).getString("corpid"));
	}

	@Test
	public void agentListsTheGuestsOfAPartner() throws Exception {
		TestServer.login("admin", false);
		JSONObject data = TestServer.agent("partnerUserList", "corpid", "ACME").getJSONObject("data");
		assertEquals("1 lee-g", data.getInt("total") + " " + data.getJSONArray("guest_list").getJSONObject(0).getString("userid"));
	}

	@Test
	public void partnerIsAddedWithAccessToTheDomainRoot() throws Exception {
		String id = "gam" + RUN;
		assertEquals("000", TestServer.asAdmin("partner", "add_partner", "partnerid", id, "partner_name", "Gamma").getString("code"));
		// The id is sent in lower case, but the corp row is matched with BINARY UPPER, so the
		// stored corpid must be the upper-cased id exactly.
		assertEquals("Gamma P admin", TestServer.query("SELECT CONCAT_WS(' ', name, type, admin) FROM corp WHERE corpid = BINARY UPPER(?)", id));
		// A single permission row for the new partner is expected, on folder 1 with target 64 and
		// perm 1.
		assertEquals("1 64 1", TestServer.query("SELECT CONCAT_WS(' ', folderid, target, perm) FROM permission WHERE targetid = ?", id));
	}

	@Test
	public void partnerRemovalIsMirroredToTheOutsideServer() throws Exception {
		String id = "zet" + RUN;
		TestServer.asAdmin("partner", "add_partner", "partnerid", id, "partner_name", "Zeta");
		// With mirroring on, the deletion is also sent to this box's own /boxAPI.
		outside(true);
		try {
			// delete_partner reads partner_id, not the partnerid name used by add_partner, and is
			// given the upper-cased id.
			assertEquals("000", TestServer.asAdmin("partner", "delete_partner", "partner_id", id.toUpperCase()).getString("code"));
		} finally {
			outside(false);
		}
		assertNull(TestServer.query("SELECT corpid FROM corp WHERE corpid = ?", id));
		assertEquals("0", TestServer.query("SELECT COUNT(*) FROM permission WHERE targetid = ?", id));
		// The deletion is audited under deletePartner with result 1, and its object text contains
		// the upper-cased id.
		assertEquals("1", TestServer.query("SELECT result FROM audit_log WHERE action = 'deletePartner' AND action_object LIKE ?", "%" + id.toUpperCase() + "%"));
	}

	@Test
	public void guestIsAddedWithAPrivateFolderAndARandomPassword() throws Exception {
		String id = "g1-" + RUN;
		assertEquals("000", TestServer.asAdmin("partner", "add_guest", "partnerid", "OMEGA", "userid", id, "name", "Guest One", "phone", "010", "email", "g1@omega.com").getString("code"));
		// The guest is stored in OMEGA with orgid 0, level 2 and status A.
		assertEquals("OMEGA 0 2 A", TestServer.query("SELECT CONCAT_WS(' ', corpid, orgid, level, status) FROM user_info WHERE userid = ?", id));
		// The password generated for the guest is not the same as its user id.
		assertFalse(UserChecker.check(id, id));
		// Ordered by folderid, the guest's private folder "." + id comes before its .trash folder.
		assertEquals("." + id + " .trash", TestServer.query("SELECT GROUP_CONCAT(name ORDER BY folderid SEPARATOR ' ') FROM folder WHERE userid = ?", id));
		// A second add_guest with the same userid is refused with 301.
		assertEquals("301", TestServer.asAdmin("partner", "add_guest", "partnerid", "OMEGA", "userid", id, "name", "Again").getString("code"));
		// a guest that cannot be stored (a phone number longer than its column) is reported
		assertEquals("500", TestServer.asAdmin("partner", "add_guest", "partnerid", "OMEGA", "userid", id + "x", "name", "Long", "phone", String.format("%060d", 0)).getString("code"));
		// The failed insert leaves no user row behind.
		assertNull(TestServer.query("SELECT userid FROM user_info WHERE userid = ?", id + "x"));
	}

	@Test
	public void guestIsChangedAndStoppedWithANewPassword() throws Exception {
		TestServer.addUser("g-two", "G2#2026pw");
		// Turns a plain user into an OMEGA guest, so modify_guest has a guest to change.
		TestServer.query("UPDATE user_info SET corpid = 'OMEGA', level = 2 WHERE userid = 'g-two'");
		// Here stop "N" is stored as status I, as the next assertion shows.
		assertEquals("000", TestServer.asAdmin("partner", "modify_guest", "userid", "g-two", "name", "Guest Two", "phone", "011", "email", "g2@omega.com", "stop", "N", "passwd", "G2#2027pw").getString("code"));
		assertEquals("Guest Two 011 I", TestServer.query("SELECT CONCAT_WS(' ', name, phone, status) FROM user_info WHERE userid = 'g-two'"));
		assertTrue(UserChecker.check("g-two", "G2#2027pw"));
		// stop "A" sets the status back to A, and since passwd is left out the password stays as
		// it was.
		TestServer.asAdmin("partner", "modify_guest", "userid", "g-two", "name", "Guest Two", "stop", "A");
		assertEquals("A", TestServer.query("SELECT status FROM user_info WHERE userid = 'g-two'"));
		assertTrue(UserChecker.check("g-two", "G2#2027pw"));
	}

	@Test
	public void guestsAreRemovedWithTheirFolders() throws Exception {
		String one = "g3-" + RUN, two = "g4-" + RUN;
		TestServer.asAdmin("partner", "add_guest", "partnerid", "OMEGA", "userid", one, "name", "Three");
		TestServer.asAdmin("partner", "add_guest", "partnerid", "OMEGA", "userid", two, "name", "Four");
		// Both ids begin with "g", so each guest's private folder matches '.g%', and one folder
		// per guest gives a count of 2.
		assertEquals("2", TestServer.query("SELECT COUNT(*) FROM folder WHERE userid IN (?, ?) AND name LIKE '.g%'", one, two));
		// delete_guest takes the users parameter once for each guest.
		assertEquals("000", TestServer.asAdmin("partner", "delete_guest", "users", one, "users", two).getString("code"));
		// The user rows and every folder of both guests are gone.
		assertEquals("0 0", TestServer.query("SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM user_info WHERE userid IN (?, ?)), (SELECT COUNT(*) FROM folder WHERE userid IN (?, ?)))", one, two, one, two));
	}

	@Test
	public void outsideServerKeepsAPartnerAsAnOrg() throws Exception {
		String id = "p1-" + RUN;
		// The call without partner_name is refused with 103.
		assertEquals("103", api("addPartner", "partnerid", id).getString("code"));
		assertEquals("000", api("addPartner", "partnerid", id, "partner_name", "Delta" + RUN).getString("code"));
		// The partner is stored as an org under ef.local at depth 2, with path /EF/ followed by
		// its name.
		assertEquals("ef.local 2 /EF/Delta" + RUN, TestServer.query("SELECT CONCAT_WS(' ', orgpid, depth, path) FROM org_info WHERE orgid = ?", id));
		assertEquals("Delta" + RUN, TestServer.query("SELECT display FROM folder WHERE orgid = ?", id));
		// A second partnerid with a name already in use is refused with 302.
		assertEquals("302", api("addPartner", "partnerid", "p2-" + RUN, "partner_name", "Delta" + RUN).getString("code"));
	}

	@Test
	public void outsideServerRenamesThePartnerOrg() throws Exception {
		String id = "p3-" + RUN;
		api("addPartner", "partnerid", id, "partner_name", "Eps" + RUN);
		assertEquals("000", api("modPartner", "partnerid", id, "partner_name", "Eps Co" + RUN).getString("code"));
		// The rename changes both the org's name and its path.
		assertEquals("Eps Co" + RUN + " /EF/Eps Co" + RUN, TestServer.query("SELECT CONCAT_WS(' ', name, path) FROM org_info WHERE orgid = ?", id));
		assertEquals("Eps Co" + RUN, TestServer.query("SELECT display FROM folder WHERE orgid = ?", id));
		// Renaming an unknown partnerid answers 500.
		assertEquals("500", api("modPartner", "partnerid", "p-none", "partner_name", "X").getString("code"));
	}

	@Test
	public void outsideServerRemovesAPartnerOrgWithoutUsers() throws Exception {
		String id = "p4-" + RUN;
		api("addPartner", "partnerid", id, "partner_name", "Eta" + RUN);
		TestServer.addUser("eta-u", "Eta#2026pw");
		// Places a user in the partner org, so the next delPartner finds the org still in use.
		TestServer.query("UPDATE user_info SET orgid = ? WHERE userid = 'eta-u'", id);
		// An org that still has users is refused with 303.
		assertEquals("303", api("delPartner", "partnerid", id).getString("code"));
		TestServer.query("DELETE FROM user_info WHERE userid = 'eta-u'");
		// Once the user is gone, the deletion succeeds and removes the org row and its folder.
		assertEquals("000", api("delPartner", "partnerid", id).getString("code"));
		assertNull(TestServer.query("SELECT orgid FROM org_info WHERE orgid = ?", id));
		assertEquals("0", TestServer.query("SELECT COUNT(*) FROM folder WHERE orgid = ?", id));
	}

	@Test
	public void outsideServerGuestIsRefusedByTheUserLicence() throws Exception {
		// addUser without passwd answers 103.
		assertEquals("103", api("addUser", "userid", "d-one", "name", "D One", "orgid", "ef.local").getString("code"));
		// An existing userid is refused with 301.
		assertEquals("301", api("addUser", "userid", "admin", "name", "D One", "orgid", "ef.local", "passwd", "D#2026pw").getString("code"));
		// the GRP server grants no user licence (UserFactory.addUser): nothing is stored
		assertEquals("506", api("addUser", "userid", "d-one", "name", "D One", "orgid", "ef.local", "passwd", "D#2026pw").getString("code"));
		assertNull(TestServer.query("SELECT userid FROM user_info WHERE userid = 'd-one'"));
	}

	@Test
	public void outsideServerGuestIsChanged() throws Exception {
		TestServer.addUser("d-two", "D2#2026pw");
		assertEquals("000", api("modUser", "userid", "d-two", "name", "D Two", "phone", "012", "email", "d2@x.com", "stop", "I", "passwd", "D2#2027pw").getString("code"));
		assertEquals("D Two 012 I", TestServer.query("SELECT CONCAT_WS(' ', name, phone, status) FROM user_info WHERE userid = 'd-two'"));
		assertTrue(UserChecker.check("d-two", "D2#2027pw"));
		// An unknown userid answers 203.
		assertEquals("203", api("modUser", "userid", "d-none", "stop", "A").getString("code"));
	}

	@Test
	public void outsideServerGuestIsRemoved() throws Exception {
		String id = "d3-" + RUN;
		TestServer.asAdmin("partner", "add_guest", "partnerid", "OMEGA", "userid", id, "name", "Three");
		assertEquals("000", api("delUser", "userid", id).getString("code"));
		assertEquals("0 0", TestServer.query("SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM user_info WHERE userid = ?), (SELECT COUNT(*) FROM folder WHERE userid = ?))", id, id));
		// A second delUser of the same id finds nothing and answers 203.
		assertEquals("203", api("delUser", "userid", id).getString("code"));
	}
}
