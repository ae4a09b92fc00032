/*
 * Checks the HR import paths against the running test server and its databases. These are
 * LegacyDaemon reading the ef_hr tables, the org mismatch and org_sync admin requests, duty edits
 * through two admin interfaces, the licence-bound account step, ApplicationProcessingDaemon
 * turning application forms into partners and guests, and SyncAllData applying a Members server
 * payload. hrMirrorsTheBox copies the box's own duties, orgs and users into ef_hr, so a test can
 * then change only the HR rows it cares about. cleanUp runs before the first test and after the
 * last, removing the hr-, hd-, M01, P01 and member1 rows and the staged orgs.
 */
package com.cytalix.ef.legacy;

import static com.cytalix.ef.TestServer.query;
import static org.junit.Assert.*;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.customer.ApplicationProcessingDaemon;
import com.cytalix.ef.daemon.LegacyDaemon;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.util.HttpConnection;
import com.cytalix.ef.util.HttpParameter;
import com.cytalix.members.sync.SyncAllData;

/** The HR sync from the legacy HR database (ef_hr) and the Members server, duties, and the jobs on the staged HR data. */
public class LegacyTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// Running cleanUp first removes what an interrupted earlier run left behind.
		cleanUp();
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		query("DELETE FROM folder WHERE orgid LIKE 'hr-%' OR orgid = 'M01'");
		query("DELETE FROM org_info WHERE orgid LIKE 'hr-%' OR orgid = 'M01'");
		query("DELETE FROM duty WHERE dutyid LIKE 'hd-%' OR dutyid = 'P01'");
		query("DELETE FROM user_info WHERE userid LIKE 'hr-%' OR userid = 'member1'");
		query("DELETE FROM org_prohibition WHERE orgid LIKE 'hr-%' OR orgid = 'M01'");
		query("DELETE FROM legacy_org_temp");
		query("DELETE FROM corp WHERE corpid = 'HR Partner'");
		// initOrgInfo runs after the deletes, so it starts from the cleaned org_info rows.
		SysConfManager.initOrgInfo();
	}

	/** The HR database holding the box's own duties, orgs and users as they are (so that a sync leaves them be). */
	static void hrMirrorsTheBox() throws Exception {
		// The three ef_hr tables are emptied before copying, so rows from earlier tests do not
		// linger on the HR side.
		query("DELETE FROM ef_hr.hr_duty");
		query("DELETE FROM ef_hr.hr_org");
		query("DELETE FROM ef_hr.hr_user");
		query("INSERT INTO ef_hr.hr_duty SELECT dutyid, name, ord FROM duty");
		// Only orgs deeper than 1 are copied, so depth-1 rows stay out of ef_hr.
		query("INSERT INTO ef_hr.hr_org SELECT orgid, orgpid, name, ord, depth FROM org_info WHERE depth > 1");
		// Only users whose level has its lowest bit set are copied. The box's nickname column
		// fills the HR position column, matching the sync writing position back into nickname, as
		// the hr-u1 check shows.
		query("INSERT INTO ef_hr.hr_user (userid, name, orgid, dutyid, email, status, position, level)"
				+ " SELECT userid, name, orgid, dutyid, email, status, nickname, level FROM user_info WHERE (level & 1) = 1");
	}

	/** An org under the root org, with its folder, as the admin makes it. */
	static void addOrg(String orgid, String name) throws Exception {
		// The result of addOrg is asserted, so a failed creation stops the test here rather than
		// at a later, less clear assertion.
		com.cytalix.ef.org.Org org = new com.cytalix.ef.org.Org();
		org.setOrgid(orgid);
		org.setName(name);
		org.setCorpid("ef.local");
		org.setOrgpid("ef.local");
		org.setUserid("admin");
		assertTrue(com.cytalix.ef.org.OrgFactory.addOrg(org));
	}

	/** The values of expr in the rows of from, comma-separated, in the order of order. */
	static String rows(String expr, String order, String from) throws Exception {
		// expr, order and from are pasted into the SQL text as they are, and from may carry its
		// own WHERE clause; GROUP_CONCAT over no rows gives NULL, which the callers compare
		// against.
		return query("SELECT GROUP_CONCAT(" + expr + " ORDER BY " + order + " SEPARATOR ', ') FROM " + from);
	}

	/** The AdminBroker duty edit in a session of the admin's user login (no admin login). */
	static JSONObject duty(String... params) throws Exception {
		// Each call logs in again, so the duty edit runs in a fresh admin user-login session
		// whatever earlier tests logged in as.
		TestServer.login("admin", false);
		return TestServer.admin("account", "duty", params);
	}

	@Test
	public void hrSyncBringsDutiesOrgsAndAccountsInLineButMakesNoAccountPastTheLicence() throws Exception {
		// Two box duties: hd-1, which HR renames, and hd-gone, which HR drops.
		query("INSERT INTO duty (dutyid, corpid, name, ord) VALUES ('hd-1', 'ef.local', 'Old title', 1), ('hd-gone', 'ef.local', 'Gone', 9)");
		addOrg("hr-c", "Old C");
		addOrg("hr-x", "HR X");
		TestServer.addUser("hr-u1", "Hr#u1-2026");
		TestServer.addUser("hr-u2", "Hr#u2-2026");
		// The mirror is taken after the box rows above exist, so the HR side starts equal to the
		// box and only the edits that follow differ.
		hrMirrorsTheBox();
		query("DELETE FROM ef_hr.hr_duty WHERE dutyid = 'hd-gone'");
		query("UPDATE ef_hr.hr_duty SET dutyname = 'Chief' WHERE dutyid = 'hd-1'");
		query("INSERT INTO ef_hr.hr_duty VALUES ('hd-2', 'Clerk', 2)");
		query("DELETE FROM ef_hr.hr_org WHERE orgid = 'hr-x'");
		query("UPDATE ef_hr.hr_org SET name = 'HR Gamma' WHERE orgid = 'hr-c'");
		// hr-a has an empty parent at depth 2, and hr-b sits under hr-a at depth 3, so the
		// expected parent paths are /EF and /EF/HR Alpha.
		query("INSERT INTO ef_hr.hr_org VALUES ('hr-a', '', 'HR Alpha', 1, 2), ('hr-b', 'hr-a', 'HR Beta', 1, 3)");
		query("DELETE FROM ef_hr.hr_user WHERE userid = 'hr-u2'");
		query("UPDATE ef_hr.hr_user SET name = 'Han One', orgid = 'hr-b', dutyid = 'hd-1', position = 'Lead' WHERE userid = 'hr-u1'");
		// hr-new has no box account, so the sync would have to create one, which
		// LEGACY_AUTOUSER_ADD allows.
		query("INSERT INTO ef_hr.hr_user (userid, name, orgid, dutyid, email) VALUES ('hr-new', 'New One', 'hr-a', 'hd-2', 'new@ef.local')");
		// Both settings and the licence flag are reset in finally, so later tests see the sync
		// switched off whatever happened here.
		SysConfManager.updateValue("LEGACY_USE", "1");
		SysConfManager.updateValue("LEGACY_AUTOUSER_ADD", "1");
		TestServer.licencePassed(true);
		try {
			// The daemon is run directly with a null job context rather than through the
			// scheduler.
			new LegacyDaemon().execute(null);
		} finally {
			TestServer.licencePassed(false);
			SysConfManager.updateValue("LEGACY_USE", "0");
			SysConfManager.updateValue("LEGACY_AUTOUSER_ADD", "0");
		}
		// A run records today's date as LEGACY_START.
		assertEquals(LocalDate.now().toString(), SysConfManager.getSystem().getString("LEGACY_START"));
		assertEquals("hd-1 Chief, hd-2 Clerk", rows("dutyid, ' ', name", "dutyid", "duty WHERE dutyid LIKE 'hd-%'"));
		// hr-x, dropped from HR, must not appear in the result; hr-c keeps its id under its new
		// name.
		assertEquals("hr-a HR Alpha /EF, hr-b HR Beta /EF/HR Alpha, hr-c HR Gamma /EF",
				rows("orgid, ' ', name, ' ', parent_path", "orgid", "org_info WHERE orgid IN ('hr-a', 'hr-b', 'hr-c', 'hr-x')"));
		// The sync updates hr-u1 in place, moving it into hr-b with duty hd-1, and sets creator to
		// legacy.
		assertEquals("Han One hr-b hd-1 Lead legacy", query("SELECT CONCAT_WS(' ', name, orgid, dutyid, nickname, creator) FROM user_info WHERE userid = 'hr-u1'"));
		// hr-u2 has left; hr-new is refused by the user licence (the stand-in grants none)
		assertNull(query("SELECT userid FROM user_info WHERE userid IN ('hr-u2', 'hr-new')"));
		// LEGACY_ADD_USER is expected to read 0 after hr-new was refused.
		assertEquals("0", SysConfManager.getSystem().getString("LEGACY_ADD_USER"));
	}

	@Test
	public void mismatchListsTheOrgsLeftToDecideAndTheOrgsTheyMayBecome() throws Exception {
		addOrg("hr-old", "HR Old");
		// hr-t1 exists only in legacy_org_temp, so it comes back as the remaining org, while
		// hr-old exists only in the box and is offered as a target.
		query("INSERT INTO legacy_org_temp (orgid, corpid, orgpid, name, ord, depth) VALUES ('hr-t1', 'ef.local', '', 'HR Temp', 1, 2)");
		JSONObject data = TestServer.asAdmin("org", "mismatch_list").getJSONObject("data");
		assertEquals("hr-t1", data.getJSONArray("remaining_list").getJSONObject(0).getString("orgid"));
		assertTrue(data.getJSONArray("mismatch_list").toString().contains("\"orgid\":\"hr-old\""));
	}

	@Test
	public void orgSyncMapsAnHrOrgOntoAnOldOrgOrMakesItAndReportsAMissingTarget() throws Exception {
		addOrg("hr-old2", "HR Old Two");
		hrMirrorsTheBox();
		query("DELETE FROM ef_hr.hr_org WHERE orgid = 'hr-old2'");
		// hr-m1 carries the name of the box's hr-old2 and is mapped onto it, while hr-m2 has no
		// box counterpart.
		query("INSERT INTO ef_hr.hr_org VALUES ('hr-m1', '', 'HR Old Two', 1, 2), ('hr-m2', '', 'HR Made', 2, 2)");
		query("INSERT INTO legacy_org_temp (orgid, name, depth) VALUES ('hr-m1', 'HR Old Two', 2), ('hr-m2', 'HR Made', 2)");
		// The repeated new_orgid, old_orgid and new_name values are paired in order; old_orgid new
		// asks for the org to be created.
		JSONObject reply = TestServer.asAdmin("org", "org_sync", "new_orgid", "hr-m1", "old_orgid", "hr-old2", "new_name", "HR Old Two",
				"new_orgid", "hr-m2", "old_orgid", "new", "new_name", "HR Made");
		assertTrue(reply.toString(), reply.getBoolean("result"));
		assertEquals("hr-m1 HR Old Two, hr-m2 HR Made", rows("orgid, ' ', name", "orgid", "org_info WHERE orgid IN ('hr-old2', 'hr-m1', 'hr-m2')"));
		// A successful sync leaves legacy_org_temp empty.
		assertNull(query("SELECT orgid FROM legacy_org_temp"));
		// hr-none exists nowhere, so the sync fails with a message about the missing target.
		reply = TestServer.asAdmin("org", "org_sync", "new_orgid", "hr-m3", "old_orgid", "hr-none", "new_name", "HR None");
		assertFalse(reply.getBoolean("result"));
		assertTrue(reply.toString().contains("No target organization exists."));
	}

	@Test
	public void dutyEditAddsRenamesReordersAndRemovesInOneGo() throws Exception {
		query("INSERT INTO duty (dutyid, corpid, name, ord) VALUES ('hd-e1', 'ef.local', 'Lead', 1), ('hd-e2', 'ef.local', 'Temp', 2)");
		// dutyId 0 adds a duty with a generated numeric id; the order of the dutyId/dutyName pairs
		// sets ord 1 and 2, and idx names hd-e2, so Temp disappears.
		assertEquals("000", duty("dutyId", "0", "dutyName", "Intern", "dutyId", "hd-e1", "dutyName", "Team lead", "idx", "hd-e2").getString("code"));
		assertEquals("Intern 1, Team lead 2", rows("name, ' ', ord", "ord", "duty WHERE name IN ('Intern', 'Team lead', 'Temp')"));
		assertTrue(query("SELECT dutyid FROM duty WHERE name = 'Intern'").matches("[0-9]+"));
		// no idx: nothing changes
		assertEquals("500", duty("dutyId", "hd-e1", "dutyName", "Boss").getString("code"));
		assertEquals("Team lead", query("SELECT name FROM duty WHERE dutyid = 'hd-e1'"));
		// The Intern duty's id is generated, so it is removed by name.
		query("DELETE FROM duty WHERE name = 'Intern'");
	}

	@Test
	public void adminAccountDutiesAreAddedModifiedAndDeleted() throws Exception {
		TestServer.login("admin", true);
		// leng becomes ord and the corp comes from the session; the duty name must not be stored
		// with the <b> tag.
		assertEquals("200 {\"result\":true}", TestServer.request("/AdminAccount", "target", "insertDuty", "dutyId", "hd-a1", "dutyName", "<b>Chief</b>", "leng", "3"));
		assertEquals("hd-a1 ef.local 3", query("SELECT CONCAT_WS(' ', dutyid, corpid, ord) FROM duty WHERE dutyid = 'hd-a1'"));
		assertFalse(query("SELECT name FROM duty WHERE dutyid = 'hd-a1'").contains("<b>"));
		TestServer.request("/AdminAccount", "target", "insertDuty", "dutyId", "hd-a2", "dutyName", "Second", "leng", "4");
		// modifyDuty orders by the position of each pair: hd-a2, given first, gets ord 1 and hd-a1
		// gets ord 2.
		TestServer.request("/AdminAccount", "target", "modifyDuty", "dutyId", "hd-a2", "dutyName", "Deputy", "dutyId", "hd-a1", "dutyName", "Chief", "idx", "");
		assertEquals("hd-a2 Deputy 1, hd-a1 Chief 2", rows("dutyid, ' ', name, ' ', ord", "ord", "duty WHERE dutyid LIKE 'hd-a%'"));
		// Each userChk value names one duty to delete.
		assertEquals("200 {\"result\":true}", TestServer.request("/AdminAccount", "target", "deleteDuty", "userChk", "hd-a1", "userChk", "hd-a2"));
		assertNull(query("SELECT dutyid FROM duty WHERE dutyid LIKE 'hd-a%'"));
		// a duty order that is not a number: refused, nothing stored
		assertTrue(TestServer.request("/AdminAccount", "target", "insertDuty", "dutyId", "hd-a3", "dutyName", "X", "leng", "x").startsWith("500"));
		assertNull(query("SELECT dutyid FROM duty WHERE dutyid = 'hd-a3'"));
	}

	@Test
	public void useUserLicenceStopsAtTheLicenceForAnHrPersonWithoutAccount() throws Exception {
		// Clearing the hr- rows of legacy_user lets the insert below run again on reruns.
		query("DELETE FROM legacy_user WHERE userid LIKE 'hr-%'");
		query("INSERT INTO legacy_user (userid, corpid, orgid, name, email) VALUES ('hr-lic', 'ef.local', 'ef.local', 'Lee Cense', 'lic@ef.local')");
		assertEquals("Lee Cense", query("SELECT name FROM legacy_user WHERE userid = 'hr-lic'"));
		// The reply is 000, yet no user_info row appears; getnotLicenceUserList instead returns
		// exactly one entry for hr-lic.
		assertEquals("000", TestServer.asAdmin("account", "use_userlicence", "userid", "hr-lic").getString("code"));
		assertNull(query("SELECT userid FROM user_info WHERE userid = 'hr-lic'"));
		assertEquals(1, com.cytalix.ef.store.dbstore.user.UserStore.getnotLicenceUserList("userid", "hr-lic", "ef.local", 1, 10).length);
	}

	@Test
	public void applicationFormsMakePartnerAndGuestOnceAndKeepAFormOfAnUnknownUser() throws Exception {
		query("DELETE FROM corp WHERE corpid = 'HR Partner'");
		query("DELETE FROM application_form");
		// Three forms: a partner request for hr-g1 at HR Partner, one from admin, who has an
		// account, and one from hr-nobody, who has none.
		query("INSERT INTO application_form (applcnt_id, user_se, hope_id, charger_nm, email, end_dt, entrps_nm) VALUES "
				+ "('', 'partner', 'hr-g1', 'Gil Guest', 'g1@partner.test', '2030-01-31', 'HR Partner'), "
				+ "('admin', '내부사용자', '', '', '', '2030-01-31', ''), ('hr-nobody', '내부사용자', '', '', '', '2030-01-31', '')");
		TestServer.licencePassed(true);
		try {
			new ApplicationProcessingDaemon().execute(null);
			assertEquals("HR Partner P", query("SELECT CONCAT_WS(' ', name, type) FROM corp WHERE corpid = 'HR Partner'"));
			// The guest gets level 2 and a due date taken from end_dt.
			assertEquals("HR Partner 2 2030-01-31", query("SELECT CONCAT_WS(' ', corpid, level, DATE(duedate)) FROM user_info WHERE userid = 'hr-g1'"));
			assertFalse(com.cytalix.ef.store.dbstore.user.UserChecker.check("hr-g1", "hr-g1"));
			// Processed forms are removed, and only the form of the unknown hr-nobody is kept.
			assertEquals("hr-nobody", rows("applcnt_id", "applcnt_id", "application_form"));
			// A second form for the same guest with a later end date must update the existing
			// account. The kept hr-nobody form is dropped so that the table can end up empty.
			query("INSERT INTO application_form (applcnt_id, user_se, hope_id, charger_nm, email, end_dt, entrps_nm) VALUES "
					+ "('', 'partner', 'hr-g1', 'Gil Guest', 'g1@partner.test', '2031-06-30', 'HR Partner')");
			query("DELETE FROM application_form WHERE applcnt_id = 'hr-nobody'");
			new ApplicationProcessingDaemon().execute(null);
		} finally {
			TestServer.licencePassed(false);
		}
		// The second run moved hr-g1's due date to the later end_dt, 2031-06-30.
		assertEquals("2031-06-30", query("SELECT DATE(duedate) FROM user_info WHERE userid = 'hr-g1'"));
		assertNull(query("SELECT idx FROM application_form"));
		// the outside server out of reach: the partner and its guest are undone, and the form waits for the next run
		query("INSERT INTO application_form (applcnt_id, user_se, hope_id, charger_nm, email, end_dt, entrps_nm) VALUES "
				+ "('', 'partner', 'hr-g2', 'Gu Two', 'g2@partner.test', '2030-01-31', 'HR Far')");
		// Turning OUTSIDE_PARTNER_USE on and pointing the outside server at localhost:9 makes the
		// partner step depend on a server the test expects to be unreachable.
		SysConfManager.getSystem().put("OUTSIDE_PARTNER_USE", "1");
		SysConfManager.getSystem().put("WEBLINK_CREATE_SERVER_URL", "http://localhost:9");
		TestServer.licencePassed(true);
		try {
			new ApplicationProcessingDaemon().execute(null);
			assertNull(query("SELECT CONCAT(corpid, userid) FROM user_info WHERE userid = 'hr-g2'"));
			assertEquals("hr-g2", rows("hope_id", "hope_id", "application_form"));
		} finally {
			TestServer.licencePassed(false);
			// Both settings and the form and corp rows are restored in finally, so later tests see
			// the default outside-server setup.
			SysConfManager.getSystem().put("OUTSIDE_PARTNER_USE", "0");
			SysConfManager.getSystem().put("WEBLINK_CREATE_SERVER_URL", "http://localhost:8080");
			query("DELETE FROM application_form");
			query("DELETE FROM corp WHERE corpid = 'HR Far'");
		}
	}

	@Test
	public void membersSyncAppliesPolicyPositionOrgAndMemberFromTheMembersServer() throws Exception {
		// The payload is fetched from the Members server, at BOX_SERVICE_MEMBERS_IP and
		// BOX_SERVICE_MEMBERS_PORT with type 0, and handed to SyncAllData unchanged.
		String data = new HttpConnection().sendPost("http://" + SysConfManager.getSystem().getString("BOX_SERVICE_MEMBERS_IP") + ":"
				+ SysConfManager.getSystem().getString("BOX_SERVICE_MEMBERS_PORT") + "/sync/syncdata.jsp", new HttpParameter().add("type", "0"));
		TestServer.addUser("member1", "Member#2026");
		// The name is changed first, so the assertion below shows that the sync overwrote it.
		query("UPDATE user_info SET name = 'Old Name' WHERE userid = 'member1'");
		assertTrue(new SyncAllData().doSync(data));
		assertEquals("en", SysConfManager.getSystem().getString("MEMBERS_LANG_DEFAULT"));
		assertEquals("Staff", query("SELECT name FROM duty WHERE dutyid = 'P01'"));
		assertEquals("Members", query("SELECT name FROM org_info WHERE orgid = 'M01'"));
		// The sync is expected to move member1 into M01 with duty P01, set its nickname from the
		// payload and mark it as created by legacy.
		assertEquals("MemberOne M01 P01 1001 legacy", query("SELECT CONCAT_WS(' ', name, orgid, dutyid, nickname, creator) FROM user_info WHERE userid = 'member1'"));
	}
}
