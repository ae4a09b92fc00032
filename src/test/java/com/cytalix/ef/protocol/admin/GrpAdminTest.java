/*
 * Drives admin jobs through TestServer and checks both the JSON reply and what each job leaves
 * behind: stored settings, the licence info SysConfManager holds, the requests recorded for the
 * push and GRP servers, and the GRP server's config file read by conf(). The licence tests expect
 * a refusal even after the key has been stored, so the stored settings and the validity flags
 * disagree on purpose. The push test counts sends relative to the total before it, so pushes made
 * earlier in the run do not affect it.
 */
package com.cytalix.ef.protocol.admin;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.daemon.LicenceVerifyDaemon;
import com.cytalix.ef.store.dbstore.config.SysConfManager;

/** Admin jobs that go to the GRP file server (its stand-in refuses every licence) and to the push server. */
public class GrpAdminTest {

	@BeforeClass
	public static void start() throws Exception {
		// Runs once before any test of the class, and every test depends on it.
		TestServer.start();
	}

	private static String conf() throws Exception {
		// Reads the whole file at the GRP_SERVER_PATH system setting as UTF-8 text, so callers
		// check attributes by substring or regex on the raw text rather than by parsing it.
		return new String(Files.readAllBytes(Paths.get(SysConfManager.getSystem().getString("GRP_SERVER_PATH"))), "UTF-8");
	}

	@Test
	public void registeringAKeyStoresItButTheServerRefusesIt() throws Exception {
		JSONObject reply = TestServer.admin("account", "add_licence", "lic_key", "KEY-0001", "lic_flag", "false", "lic_url", "licence.ef.local",
				"lic_mail", "ops@ef.local", "lic_day", "15");
		// The refusal comes back as code 506, yet the data still carries the licence block with
		// status INVALID.
		assertEquals("506", reply.getString("code"));
		assertEquals("INVALID", reply.getJSONObject("data").getJSONObject("license").getString("status_license"));
		// Key, URL and term are stored even though the server refused the key.
		assertEquals("KEY-0001", TestServer.setting("LICENSE2_KEY"));
		assertEquals("https://licence.ef.local", TestServer.setting("LICENSE2_LOCAL_URL"));
		assertEquals("15", TestServer.setting("LICENSE2_TERM"));
		assertEquals(false, SysConfManager.getLicenceInfo().get("validate_product_key"));
	}

	@Test
	public void verifyingTheKeyAnswersTheRefusal() throws Exception {
		// verify_licence takes no parameters and checks the key stored by the previous job against
		// the server again.
		JSONObject license = TestServer.admin("account", "verify_licence").getJSONObject("data").getJSONObject("license");
		assertFalse(license.getBoolean("result"));
		assertFalse(license.getBoolean("validate_product_key"));
		// A refused key grants zero user licences.
		assertEquals(0, license.getInt("user_licenses"));
	}

	@Test
	public void licenceJobTakesBackAPassedLicence() throws Exception {
		// Puts the licence in the passed state first, so the assertions below hold only if the
		// daemon's run replaces it with the server's answer.
		TestServer.licencePassed(true);
		// Runs the job directly with a null argument instead of waiting for a scheduler.
		new LicenceVerifyDaemon().execute(null);
		HashMap<String, Object> info = SysConfManager.getLicenceInfo();
		assertEquals(false, info.get("validate_product_key"));
		assertEquals("INVALID", info.get("status_license"));
	}

	@Test
	public void forcedLogoutPushesCommand35ToEachListedUser() throws Exception {
		// Later indexes are offsets from this count, so sends from earlier tests are skipped.
		int before = TestServer.pushCount();
		// With req_type 1 the users key is repeated, once for each user to be logged out.
		assertEquals("000", TestServer.admin("account", "send_push", "req_type", "1", "users", "pushee1", "users", "pushee2").getString("code"));
		JSONArray sent = TestServer.stub("push").getJSONArray("sent");
		assertEquals(before + 2, sent.length());
		// Index before + 1 is the second new send, so it must be the one for pushee2: sends follow
		// the order of the users list.
		JSONObject last = sent.getJSONObject(before + 1);
		assertEquals("/pushAsync", last.getString("path"));
		assertEquals("pushee2", last.getString("userId"));
		assertEquals(35, last.getJSONObject("message").getJSONObject("header").getInt("cmd"));

		// req_type 0: every user with a session on the GRP server, here the administrator's own
		assertEquals("000", TestServer.asAdmin("account", "send_push", "req_type", "0").getString("code"));
		// Read again because the earlier array does not change when more pushes are recorded.
		sent = TestServer.stub("push").getJSONArray("sent");
		// Only the sends after this test's first two are searched. toList turns each into a map,
		// and the map's toString shows the pair as userId=admin.
		assertTrue(sent.toList().subList(before + 2, sent.length()).toString().contains("userId=admin"));
	}

	@Test
	public void revisionLimitGoesToTheServerTheConfAndTheSettings() throws Exception {
		// One job writes the value in three places, checked in turn: the GRP server settings, the
		// config file and the REVISION_MAX_COUNT setting.
		assertEquals("000", TestServer.admin("config", "set_revision_limit", "value", "3").getString("code"));
		assertEquals(3, TestServer.stub("grp").getJSONObject("settings").getInt("revision_limit"));
		assertTrue(conf().contains("revision_limit=\"3\""));
		assertEquals("3", TestServer.setting("REVISION_MAX_COUNT"));

		// A non-numeric value is answered 505, and the setting keeps the 3 from before.
		assertEquals("505", TestServer.admin("config", "set_revision_limit", "value", "many").getString("code"));
		assertEquals("3", TestServer.setting("REVISION_MAX_COUNT"));
	}

	@Test
	public void noEntryGraceAndExtensionsGoToTheServerAndTheConf() throws Exception {
		// The value is written to the config file as grace_period and sent to the server as
		// no_entry_time.
		assertEquals("000", TestServer.admin("config", "set_noentry", "type", "grace_period", "value", "5").getString("code"));
		assertTrue(conf().contains("grace_period=\"5\""));
		// The list is split at commas, trimmed, and any leading dot is dropped: ".exe, bat"
		// becomes ["exe","bat"].
		assertEquals("000", TestServer.admin("config", "set_noentry", "type", "ext_array", "value", ".exe, bat").getString("code"));
		JSONObject settings = TestServer.stub("grp").getJSONObject("settings");
		assertEquals(5, settings.getInt("no_entry_time"));
		assertEquals("[\"exe\",\"bat\"]", settings.getJSONArray("no_entry_ext").toString());
		// (?s) lets .* run across newlines, so the pattern finds a target element with ext="bat"
		// anywhere in the file.
		assertTrue(conf().matches("(?s).*<target[^>]*ext=\"bat\".*"));
	}
}
