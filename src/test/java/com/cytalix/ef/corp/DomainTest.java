/*
 * Checks domain handling on the running test server: the QuotaCheck job through its daemon_log
 * result, and the T-Biz XML interface servlets, which are posted to directly. runJob clears the
 * job's previous log row, runs the job and reads back the new result. tbiz builds an IfRequest
 * whose dataSet holds the given name/value pairs and returns the reply with all whitespace
 * removed, so assertions can match tight strings. The tests change the status, quota and limits of
 * the shared ef.local domain and leave the values they set.
 */
package com.cytalix.ef.corp;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** Domains (corp rows that are not partners): the quota check job and the T-Biz contract interfaces. */
public class DomainTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/** Runs a Quartz job behind a passed licence test; answers its daemon log result. */
	static String runJob(String name, String daemon) throws Exception {
		// Without this delete, a result logged by an earlier run could be read as this run's
		// result.
		TestServer.query("DELETE FROM daemon_log WHERE name = ?", daemon);
		TestServer.runJob(name, true);
		return TestServer.query("SELECT result FROM daemon_log WHERE name = ?", daemon);
	}

	/** A T-Biz interface request: name/value pairs of its dataSet; answers the IfResponse. */
	static String tbiz(String servlet, String... data) throws Exception {
		// The message, application and service ids are fixed; only the dataSet differs between
		// calls.
		StringBuilder xml = new StringBuilder("<IfRequest><messageId>M1</messageId><applicationId>TBIZ</applicationId><serviceId>EF</serviceId><dataSet>");
		// data is read two entries at a time, so it must hold an even count; a trailing name with
		// no value would index past the end of the array.
		for (int i = 0; i < data.length; i += 2)
			xml.append("<data name=\"").append(data[i]).append("\"><value>").append(data[i + 1]).append("</value></data>");
		HttpURLConnection con = (HttpURLConnection) new URL(TestServer.URL + "/" + servlet).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		con.getOutputStream().write(xml.append("</dataSet></IfRequest>").toString().getBytes("UTF-8"));
		// Removing whitespace turns <data name= into <dataname=, which the quota assertion
		// matches.
		return new String(con.getInputStream().readAllBytes(), "UTF-8").replaceAll("\\s+", "");
	}

	@Test
	public void quotaCheckFindsTheRootFoldersOfEveryDomainButNotOfPartners() throws Exception {
		// A partner corp of type P with no root folder must still let the job log Y; INSERT IGNORE
		// lets the row survive from earlier runs.
		TestServer.query("INSERT IGNORE INTO corp (corpid, name, type) VALUES ('NOFOLDER', 'No folder partner', 'P')");
		assertEquals("Y", runJob("QuotaCheck", "QuotaDaemon"));
		// A non-partner domain with no root folder makes the job log N. The domain is removed in
		// finally so that later runs of the job are not affected.
		TestServer.query("INSERT INTO corp (corpid, name, type) VALUES ('nofolder.local', 'No folders', 'G')");
		try {
			assertEquals("N", runJob("QuotaCheck", "QuotaDaemon"));
		} finally {
			TestServer.query("DELETE FROM corp WHERE corpid = 'nofolder.local'");
		}
	}

	@Test
	public void contractStatusOfAnExistingDomainIsFollowed() throws Exception {
		// CTRT_STAT 30 is expected to set ef.local to status I, and the later 20 to set it back to
		// A; the CDATA Y marks an accepted request.
		assertTrue(tbiz("TVLEFD0001", "CUST_ID", "C1", "USR_ID", "ef.local", "PROD_CD", "EF", "CTRT_STAT", "30").contains("<![CDATA[Y]]>"));
		assertEquals("I", TestServer.query("SELECT status FROM corp WHERE corpid = 'ef.local'"));
		tbiz("TVLEFD0001", "CUST_ID", "C1", "USR_ID", "ef.local", "PROD_CD", "EF", "CTRT_STAT", "20");
		assertEquals("A", TestServer.query("SELECT status FROM corp WHERE corpid = 'ef.local'"));
		// Without CUST_ID, the request is answered IFH_2001 and the status stays A.
		assertTrue(tbiz("TVLEFD0001", "USR_ID", "ef.local", "PROD_CD", "EF", "CTRT_STAT", "30").contains("IFH_2001"));
		assertEquals("A", TestServer.query("SELECT status FROM corp WHERE corpid = 'ef.local'"));
	}

	@Test
	public void aNewDomainGetsItsOwnRootAndLeavesWithIt() throws Exception {
		// the domain and its folders are made; its admin account then meets the user licence
		tbiz("TVLEFD0001", "CUST_ID", "C2", "USR_ID", "acme.test", "CUST_NM", "Acme", "PROD_CD", "EF", "CTRT_STAT", "20", "USER_COUNT", "5", "EQT_INSTL_CNT", "1");
		assertEquals("/.ACME.TEST 8", TestServer.query("SELECT CONCAT_WS(' ', path, pid) FROM folder WHERE depth = 1 AND corpid = 'acme.test'"));
		assertEquals("/.ACME.TEST/.organized", TestServer.query("SELECT path FROM folder WHERE corpid = 'acme.test' AND name = '.organized'"));
		// the collection storage is the folder holding .machines, where a machine's folder is found
		String storage = TestServer.query("SELECT target_storage FROM collect_policy");
		// The machine folder is found by appending /.machines to the storage path, so the storage
		// must not already end in it.
		assertFalse(storage, storage.endsWith(".machines"));
		new java.io.File(storage + "/.machines/PC-D/Collects").mkdirs();
		TestServer.login("admin", false);
		// delMachine, run from the admin's user login, must remove the whole PC-D folder,
		// including its Collects subfolder.
		assertTrue(TestServer.agent("delMachine", "machine_name", "PC-D").getBoolean("result"));
		assertFalse(new java.io.File(storage + "/.machines/PC-D").exists());
		// Every folder of the new domain, found by corpid or by path prefix, is collected as a
		// comma list for FIND_IN_SET.
		String folders = TestServer.query("SELECT GROUP_CONCAT(folderid) FROM folder WHERE corpid = 'acme.test' OR path LIKE '/.ACME.TEST%'");
		// The folders and permissions outside that list are counted before removal, so the check
		// afterwards can prove that nothing else was touched.
		String others = "SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM folder WHERE NOT FIND_IN_SET(folderid, ?)), (SELECT COUNT(*) FROM permission WHERE NOT FIND_IN_SET(folderid, ?)))";
		String kept = TestServer.query(others, folders, folders);
		// CTRT_STAT 90 ends the contract: every listed folder and its permissions must go, while
		// folder 1 keeps the path /.ef.local.
		tbiz("TVLEFD0001", "CUST_ID", "C2", "USR_ID", "acme.test", "PROD_CD", "EF", "CTRT_STAT", "90");
		assertEquals("0 0 /.ef.local", TestServer.query("SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM folder WHERE FIND_IN_SET(folderid, ?)),"
				+ " (SELECT COUNT(*) FROM permission WHERE FIND_IN_SET(folderid, ?)), path) FROM folder WHERE folderid = 1", folders, folders));
		assertEquals(kept, TestServer.query(others, folders, folders));
	}

	@Test
	public void domainUserIsRenamed() throws Exception {
		TestServer.addUser("tb-user", "Tb#2026pw");
		// FLAG U with CUST_NM renames the user given in USR_ID; USR_ADMIN_ID names the acting
		// admin.
		assertTrue(tbiz("TVLEFD0003", "CUST_ID", "C1", "USR_ID", "tb-user", "PROD_CD", "EF", "FLAG", "U", "CUST_NM", "Tb Renamed", "USR_ADMIN_ID", "admin").contains("<![CDATA[Y]]>"));
		assertEquals("Tb Renamed", TestServer.query("SELECT name FROM user_info WHERE userid = 'tb-user'"));
	}

	@Test
	public void quotaOfTheUsersDomainIsAnswered() throws Exception {
		// The quota answered is the disksize of the root folder of the user's corp, set here to
		// 5242880.
		TestServer.query("UPDATE folder SET disksize = 5242880 WHERE depth = 1 AND corpid = 'ef.local'");
		assertTrue(tbiz("TVLEFD0004", "CUST_ID", "C1", "USR_ID", "admin", "PROD_CD", "EF").contains("<dataname=\"QUOTA\"><value>5242880</value>"));
		assertTrue(tbiz("TVLEFD0004", "CUST_ID", "C1", "USR_ID", "nobody", "PROD_CD", "EF").contains("IFH_2001"));
		// a user of a company without a root folder is not answered with the root looked up before
		TestServer.addUser("tb-partner", "Tb#2026pw");
		TestServer.query("UPDATE user_info SET corpid = 'NOFOLDER' WHERE userid = 'tb-partner'");
		assertTrue(tbiz("TVLEFD0004", "CUST_ID", "C1", "USR_ID", "tb-partner", "PROD_CD", "EF").contains("IFH_2001"));
	}

	@Test
	public void domainServiceChangesTheDomainLimits() throws Exception {
		// EQT_INSTL_CNT 3 is expected as 3145728, that is 3 × 1048576, in both corp_conf.disklimit
		// and folder 1's disksize, while USER_COUNT 7 becomes userlimit.
		assertTrue(tbiz("TVLEFD0002", "CUST_ID", "C1", "USR_ID", "ef.local", "PROD_CD", "EF", "USER_COUNT", "7", "EQT_INSTL_CNT", "3").contains("<![CDATA[Y]]>"));
		assertEquals("3145728 7 3145728", TestServer.query("SELECT CONCAT_WS(' ', disklimit, userlimit, disksize) FROM corp_conf c, folder f WHERE c.corpid = 'ef.local' AND f.folderid = 1"));
		// Without PROD_CD, the request is refused and the limits stay at 3145728 and 7 set above,
		// not 9.
		assertTrue(tbiz("TVLEFD0002", "CUST_ID", "C1", "USR_ID", "ef.local", "USER_COUNT", "9", "EQT_INSTL_CNT", "3").contains("IFH_2001"));
		assertEquals("3145728 7", TestServer.query("SELECT CONCAT_WS(' ', disklimit, userlimit) FROM corp_conf WHERE corpid = 'ef.local'"));
	}
}
