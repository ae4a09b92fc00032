/*
 * Exercises the config target of the admin broker end to end: each test posts actions through
 * TestServer.admin, checks the reply's result flag or code, then reads the stored value back from
 * the sys_conf or policy tables or from the SysConfManager cache. The server is started once for
 * the class, and tests that change shared settings such as the mail server or the dormancy term
 * put them back before they end.
 */
package com.cytalix.ef.protocol.admin;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.util.SHA256Util;

/** The settings the admin pages write through AdminBroker (target=config), read back from the database. */
public class ConfigSettingsTest {

	@BeforeClass
	public static void start() throws Exception {
		// The server is started once for the whole class, so every test below shares one database
		// and its rows.
		TestServer.start();
	}

	private static void assertDone(JSONObject reply) {
		// The full reply text is the assertion message, so a failure shows the code and message
		// the broker sent back.
		assertTrue(reply.toString(), reply.getBoolean("result"));
	}

	@Test
	public void adminAllowIpRangesAreAddedOnceAndRemoved() throws Exception {
		// Each range is stored as start~end, and ranges are joined by ## into the one
		// ADMIN_ALLOW_IP value, as the endsWith check expects.
		assertDone(TestServer.admin("config", "add_admin_allow_ip", "start_ip", "10.0.0.1", "end_ip", "10.0.0.9"));
		assertDone(TestServer.admin("config", "add_admin_allow_ip", "start_ip", "10.1.0.1", "end_ip", "10.1.0.9"));
		assertTrue(TestServer.setting("ADMIN_ALLOW_IP").endsWith("10.0.0.1~10.0.0.9##10.1.0.1~10.1.0.9"));
		JSONObject again = TestServer.admin("config", "add_admin_allow_ip", "start_ip", "10.0.0.1", "end_ip", "10.0.0.9");
		// Adding a range that is already stored is refused with code 305 rather than stored twice.
		assertEquals("305", again.getString("code"));
		// check_ips is repeated once per range, so both ranges go in one request.
		assertDone(TestServer.admin("config", "remove_admin_allow_ip", "check_ips", "10.0.0.1~10.0.0.9", "check_ips", "10.1.0.1~10.1.0.9"));
		// Once both ranges are gone, no part of either one may be left in the setting.
		assertFalse(TestServer.setting("ADMIN_ALLOW_IP").contains("10."));
		// a range whose text begins another range is added and removed alone
		assertDone(TestServer.admin("config", "add_admin_allow_ip", "start_ip", "10.0.0.1", "end_ip", "10.0.0.99"));
		// The shorter range is a text prefix of the longer one, so this also checks that the
		// duplicate test compares whole ranges.
		assertDone(TestServer.admin("config", "add_admin_allow_ip", "start_ip", "10.0.0.1", "end_ip", "10.0.0.9"));
		assertDone(TestServer.admin("config", "remove_admin_allow_ip", "check_ips", "10.0.0.1~10.0.0.9"));
		// Removing the shorter range must leave the longer one whole and not cut its prefix away.
		assertTrue(TestServer.setting("ADMIN_ALLOW_IP").endsWith("10.0.0.1~10.0.0.99"));
		assertDone(TestServer.admin("config", "remove_admin_allow_ip", "check_ips", "10.0.0.1~10.0.0.99"));
	}

	@Test
	public void alarmSettingsAreSetAndReadBack() throws Exception {
		// The type picks the key: limitpercent is stored as ALARM_LIMIT_PERCENT and read back by
		// alarm_info as alarm_limit_percent.
		assertDone(TestServer.admin("config", "setAlarmInfo", "type", "limitpercent", "value", "70"));
		assertDone(TestServer.admin("config", "setAlarmInfo", "type", "storage", "value", "1"));
		JSONObject data = TestServer.admin("config", "alarm_info").getJSONObject("data");
		assertEquals("70", data.getString("alarm_limit_percent"));
		assertEquals("1", data.getString("use_storage_alarm"));
		assertEquals("70", TestServer.setting("ALARM_LIMIT_PERCENT"));
	}

	@Test
	public void boxUsedMailTermAndAlarms() throws Exception {
		assertDone(TestServer.admin("config", "set_box_used_mailterm", "value", "14"));
		// The number is appended to the key, so number 2 writes BOX_USED_MAIL_ALARM2.
		assertDone(TestServer.admin("config", "set_box_used_mailalarm", "number", "2", "value", "80"));
		assertEquals("14", TestServer.setting("BOX_USED_MAIL_TERM"));
		assertEquals("80", TestServer.setting("BOX_USED_MAIL_ALARM2"));
	}

	@Test
	public void deletePasswordIsStoredHashedWithItsSalt() throws Exception {
		assertDone(TestServer.admin("config", "delete_passwd", "passwd", "Del#2026"));
		String hash = TestServer.setting("DELETE_POLICY_PASSWD");
		// The password must not be stored as plain text.
		assertNotEquals("Del#2026", hash);
		// The stored hash must check against the same password with the stored salt, and fail for
		// a password that differs by one character.
		assertTrue(SHA256Util.authenticate("Del#2026", hash, TestServer.setting("DELETE_POLICY_SALT")));
		assertFalse(SHA256Util.authenticate("Del#2027", hash, TestServer.setting("DELETE_POLICY_SALT")));
	}

	@Test
	public void lockFileKeepDayAndTrayMessage() throws Exception {
		assertDone(TestServer.admin("config", "set_lockfile_day", "value", "30"));
		assertDone(TestServer.admin("config", "tfe_edit_msg", "value", "사내 문서만 저장하세요"));
		assertEquals("30", TestServer.setting("LOCK_FILE_KEEP_DAY"));
		assertEquals("사내 문서만 저장하세요", TestServer.setting("TFE_EDIT_MSG"));
		// The system config cache must give the new value too, not only the table.
		assertEquals("30", SysConfManager.getSystem().getString("LOCK_FILE_KEEP_DAY"));
	}

	@Test
	public void mailServerSettings() throws Exception {
		assertDone(TestServer.admin("config", "set_mail_host", "value", "mail.ef.local"));
		assertDone(TestServer.admin("config", "set_mail_port", "value", "587"));
		assertDone(TestServer.admin("config", "set_start_tls", "value", "1"));
		assertEquals("mail.ef.local", TestServer.setting("BOX_MAIL_HOST"));
		assertEquals("587", TestServer.setting("BOX_MAIL_PORT"));
		assertEquals("1", TestServer.setting("BOX_MAIL_STARTTLS_USE"));
		// back to the SMTP stand-in that the later tests send through
		TestServer.admin("config", "set_mail_host", "value", "127.0.0.1");
		TestServer.admin("config", "set_mail_port", "value", "2525");
		TestServer.admin("config", "set_start_tls", "value", "0");
	}

	@Test
	public void deployVersionIsInsertedWhenItsRowIsMissing() throws Exception {
		// Deleting the row first proves that the set action inserts the key when no row exists,
		// not only updates it.
		TestServer.query("DELETE FROM sys_conf WHERE GC_KEY = 'BOX_DEPLOY_VER'");
		assertDone(TestServer.admin("config", "set_deploy_version", "value", "3.5.1.7"));
		assertEquals("3.5.1.7", TestServer.setting("BOX_DEPLOY_VER"));
	}

	@Test
	public void passwordExpiryAndChangeSettings() throws Exception {
		assertDone(TestServer.admin("config", "set_use_passwd_expired", "name", "use", "value", "1"));
		assertDone(TestServer.admin("config", "set_passwd_expired_date", "name", "value", "value", "90"));
		// CONCAT_WS joins use_flag and value with a space, so "1 90" means expiry is on with a
		// 90-day term.
		assertEquals("1 90", TestServer.query("SELECT CONCAT_WS(' ', use_flag, value) FROM policy WHERE name = 'PASSWORD_EXPIRED'"));
		assertDone(TestServer.admin("config", "set_passwd_expired_date", "name", "value", "value", "ninety"));
		// A value that is not a number is not stored as given: the term falls back to 60.
		assertEquals("60", TestServer.query("SELECT value FROM policy WHERE name = 'PASSWORD_EXPIRED'"));
		// Expiry is turned off again so that later logins are not forced to change their
		// passwords.
		assertDone(TestServer.admin("config", "set_use_passwd_expired", "name", "use", "value", "0"));
		assertDone(TestServer.admin("config", "use_change_passwd", "use", "1"));
		assertEquals("1", TestServer.setting("BOX_CLIENT_PASSWORD_CHANGE_USE"));
	}

	@Test
	public void dormancyPolicy() throws Exception {
		assertDone(TestServer.admin("config", "use_change_dormancy", "name", "DORMANCY", "type", "term", "value", "120"));
		// Changing the term leaves use_flag at 0, so dormancy stays off while its value becomes
		// 120.
		assertEquals("0 120", TestServer.query("SELECT CONCAT_WS(' ', use_flag, value) FROM policy WHERE name = 'DORMANCY'"));
		// Puts the term back to 90 for the tests after this one.
		assertDone(TestServer.admin("config", "use_change_dormancy", "name", "DORMANCY", "type", "term", "value", "90"));
	}

	@Test
	public void withoutSessionTheBrokerAnswers401() throws Exception {
		// The static session is cleared, so the raw request carries no admin login.
		TestServer.session = null;
		assertTrue(TestServer.request("/adminBroker", "target", "config", "action", "alarm_info").startsWith("401"));
	}
}
