/*
 * Checks the config actions of the admin broker that manage file collection, namely the collect
 * targets, the collect policy, smart-update packages, surveillance policy and collector machines,
 * along with the agent calls that touch the same data. Each test seeds the tables or folders it
 * needs, calls the action, and reads the outcome back by SQL through small helpers that join
 * columns into one string. machines() and pcSignsIn() set up the machine rows and folders under
 * /var/lib/ef/collect and a signed-in PC for the tests that use them. Tests whose audit rows need
 * the admin's name log in first, and audit() reads the newest entry of one action.
 */
package com.cytalix.ef.protocol.admin;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.policy.PolicyStore;

/** The collection jobs of AdminBroker (target=config) behind the admin login, read back from the database. */
public class CollectionTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	static JSONObject config(String action, String... params) throws Exception {
		return TestServer.admin("config", action, params);
	}

	static String targets() throws Exception {
		// Answers the targets in seq order as type:value joined by |, or null when the table is
		// empty.
		return TestServer.query("SELECT GROUP_CONCAT(type, ':', value ORDER BY seq SEPARATOR '|') FROM collect_target");
	}

	@Test
	public void collectTargetsAreAddedOnceAndChangedAndTheWhiteListFollows() throws Exception {
		TestServer.query("DELETE FROM collect_target");
		// The third pair repeats the first, yet only two rows result, so a duplicate type and
		// value is stored once.
		assertTrue(config("collect_target", "insTypeList", "1", "insValList", "C:\\Docs", "insTypeList", "3", "insValList", "hwp",
				"insTypeList", "1", "insValList", "C:\\Docs").getBoolean("result"));
		assertEquals("1:C:\\Docs|3:hwp", targets());
		String seq = TestServer.query("SELECT seq FROM collect_target WHERE type = 3");
		// Changing the hwp row through its seq to type 1 and a new path keeps the row's place in
		// seq order.
		config("collect_target", "updSeqList", seq, "updTypeList", "1", "updValList", "D:\\Work");
		assertEquals("1:C:\\Docs|1:D:\\Work", targets());
		// The type 1 white list leaves out rows with use_flag 0, so once C:\Docs is disabled
		// D:\Work comes first.
		assertEquals("C:\\Docs", PolicyStore.getCollectTargetWhiteList("1").get(0).get("value"));
		TestServer.query("UPDATE collect_target SET use_flag = '0' WHERE value = ?", "C:\\Docs");
		assertEquals("D:\\Work", PolicyStore.getCollectTargetWhiteList("1").get(0).get("value"));
		// An empty type argument answers two rows here.
		assertEquals(2, PolicyStore.getCollectTargetWhiteList("").size());
		// A non-numeric type answers 500 and leaves the table as it was.
		assertEquals("500", config("collect_target", "insTypeList", "folder", "insValList", "E:\\").getString("code"));
		assertEquals("1:C:\\Docs|1:D:\\Work", targets());
	}

	static String policy(String columns) throws Exception {
		// columns is pasted into the SQL text, so callers pass column names only.
		return TestServer.query("SELECT CONCAT_WS(' ', " + columns + ") FROM collect_policy");
	}

	@Test
	public void firstRunTypeIsSetAndThePolicyResetAndRestored() throws Exception {
		assertTrue(config("collect_policyFirst", "running_type", "2").getBoolean("result"));
		assertEquals("2", policy("running_type"));
		// A non-numeric running_type answers 500 and keeps the value stored before.
		assertEquals("500", config("collect_policyFirst", "running_type", "soon").getString("code"));
		assertEquals("2", policy("running_type"));
		TestServer.query("UPDATE collect_policy SET collects_cdrom = '1', target_storage = '/srv/collect'");
		// collect_targetDel sets running_type and collects_cdrom back to 0 but keeps
		// target_storage.
		config("collect_targetDel");
		assertEquals("0 0 /srv/collect", policy("running_type, collects_cdrom, target_storage"));
		TestServer.query("DELETE FROM collect_policy");
		// On an empty table collect_targetIns creates the policy row, a second call adds no second
		// row, and interval reads 3600000.
		config("collect_targetIns");
		config("collect_targetIns");
		assertEquals("1 3600000", TestServer.query("SELECT CONCAT_WS(' ', COUNT(*), MAX(`interval`)) FROM collect_policy"));
	}

	@Test
	public void collectableExtensionsAreListed() throws Exception {
		// Nine extensions are listed, with doc first.
		JSONObject data = config("extension_list").getJSONObject("data");
		assertEquals("doc", data.getJSONArray("extension_list").getJSONObject(0).getString("extension"));
		assertEquals(9, data.getJSONArray("extension_list").length());
	}

	static void smartUpdates() throws Exception {
		// Resets both tables to three packages, two of Agent and one of Viewer, and three log
		// rows, two for package 2 and one for package 3.
		TestServer.query("DELETE FROM smart_update");
		TestServer.query("DELETE FROM smart_update_log");
		TestServer.query("INSERT INTO smart_update (no, product_nm, version, file_name) VALUES (1, 'Agent', '1.0', 'agent-1.0.msi'),"
				+ " (2, 'Agent', '1.1', 'agent-1.1.msi'), (3, 'Viewer', '2.0', 'viewer-2.0.msi')");
		TestServer.query("INSERT INTO smart_update_log (no, user_id, mac, result) VALUES (2, 'admin', '0A-1B', 'OK'), (2, 'lee', '0A-1C', 'FAIL'), (3, 'lee', '0A-1C', 'OK')");
	}

	/** The reply of the smart-update actions carries its JSON in msg. */
	static JSONObject smart(String action, String... params) throws Exception {
		JSONObject reply = config(action, params);
		// On failure the whole reply is returned, so callers can read its code.
		return reply.getBoolean("result") ? new JSONObject(reply.getString("msg")) : reply;
	}

	@Test
	public void smartUpdatePackagesAreListedPagedWithVersionsDetailAndLog() throws Exception {
		smartUpdates();
		// Total counts all three packages, and page 2 of size 2 starts with agent-1.0.msi, so
		// package 1 falls on the second page.
		JSONObject page = smart("list", "page_no", "2", "max_no", "2", "product_nm", "");
		assertEquals(3, page.getInt("total"));
		assertEquals("agent-1.0.msi", page.getJSONArray("data").getJSONObject(0).getString("file_name"));
		// product_nm matches part of a name, so Age finds both Agent packages.
		assertEquals(2, smart("list", "page_no", "1", "max_no", "5", "product_nm", "Age").getInt("total"));
		// smartVerList puts Agent at version 1.1 first.
		JSONObject latest = smart("smartVerList").getJSONArray("data").getJSONObject(0);
		assertEquals("Agent 1.1", latest.getString("product_nm") + " " + latest.getString("version"));
		assertEquals("Viewer", smart("modView", "no", "3").getJSONObject("data").getString("product_nm"));
		// The first log entry expected for package 2 is lee's FAIL row.
		JSONObject log = smart("logView", "no", "2").getJSONArray("data").getJSONObject(0);
		assertEquals("lee FAIL", log.getString("user_id") + " " + log.getString("result"));
		// A list request without page_no answers 500.
		assertEquals("500", smart("list", "max_no", "2").getString("code"));
	}

	@Test
	public void smartUpdatePackagesAreDeletedWithTheirLog() throws Exception {
		smartUpdates();
		// Deleting packages 2 and 3 removes their log rows too, leaving one package and no log.
		assertTrue(config("del", "params", "2,3").getBoolean("result"));
		assertEquals("1 0", TestServer.query("SELECT CONCAT_WS(' ', (SELECT COUNT(*) FROM smart_update), (SELECT COUNT(*) FROM smart_update_log))"));
		// The list 1,x answers 500, and afterwards no package is left in the table.
		assertEquals("500", config("del", "params", "1,x").getString("code"));
		assertNull(TestServer.query("SELECT no FROM smart_update"));
	}

	@Test
	public void surveillancePolicyAndProgramListsAreReadAndThePolicyChanged() throws Exception {
		TestServer.query("DELETE FROM surveillance_program");
		// Types 1, 2 and 3 are read back below through the security program list, the management
		// list and the system list.
		TestServer.query("INSERT INTO surveillance_program (type, name, image_name) VALUES (1, 'V3', 'v3.exe'), (2, 'Office', 'winword.exe'), (3, 'Shell', 'explorer.exe')");
		assertTrue(config("upd_surveillance_policy", "runnable", "1", "readable", "0", "writable", "0", "security_level", "2").getBoolean("result"));
		JSONObject data = config("surveillance_policy").getJSONObject("data");
		assertEquals("0 2", data.getJSONObject("policy_info").getString("readable") + " " + data.getJSONObject("policy_info").getString("security_level"));
		assertEquals("winword.exe", data.getJSONArray("management_list").getJSONObject(0).getString("image_name"));
		assertEquals("V3", config("security_program").getJSONObject("data").getJSONArray("program_list").getJSONObject(0).getString("name"));
		assertEquals("Shell", config("system_program").getJSONObject("data").getJSONArray("management_list").getJSONObject(0).getString("name"));
		// An update with only runnable and readable keeps the security_level of 2 stored before.
		config("upd_surveillance_policy", "runnable", "1", "readable", "1");
		assertEquals("1 0 2", TestServer.query("SELECT CONCAT_WS(' ', runnable, readable, security_level) FROM surveillance_policy"));
	}

	/**
	 * This folder lies under the target_storage that machines() writes into collect_policy, so the
	 * actions find the machine folders there.
	 */
	static final String MACHINES = "/var/lib/ef/collect/.machines/";

	/** Two machines of admin, registered as a client reports them, with their folders. */
	static void machines() throws Exception {
		TestServer.query("DELETE FROM collector_machine");
		// PC-A is given a 2048-byte file so its folder has content to carry through the rename and
		// delete checks.
		TestServer.query("INSERT INTO collector_machine (machine_name, mac, user_id, size, status) VALUES ('PC-A', '0A-1B', 'admin', 1024, 1), ('PC-B', '0A-1C', 'admin', 2048, 2)");
		TestServer.query("UPDATE collect_policy SET target_storage = '/var/lib/ef/collect'");
		org.apache.commons.io.FileUtils.deleteDirectory(new java.io.File(MACHINES));
		new java.io.File(MACHINES + "PC-A/Collects").mkdirs();
		new java.io.File(MACHINES + "PC-B/Collects").mkdirs();
		java.nio.file.Files.write(java.nio.file.Paths.get(MACHINES + "PC-A/Collects/plan.txt"), new byte[2048]);
	}

	static String machine(String name, String columns) throws Exception {
		// Selects by machine name and answers null when no such machine exists.
		return TestServer.query("SELECT CONCAT_WS(' ', " + columns + ") FROM collector_machine WHERE machine_name = ?", name);
	}

	@Test
	public void machinesAreListedAndSearchedByPage() throws Exception {
		machines();
		// With paging and the size sort PC-B comes first, and total_cnt still counts both
		// machines.
		JSONObject data = config("get_machine_list", "offset", "1", "page", "2", "sort", "size").getJSONObject("data");
		assertEquals(2, data.getInt("total_cnt"));
		JSONObject first = data.getJSONArray("machine_list").getJSONObject(0);
		assertEquals("PC-B admin 2", first.getString("machine_name") + " " + first.getString("user_id") + " " + first.getInt("status"));
		// pcname matches part of the machine name, username matches Admin against the user's name,
		// and userid nobody finds nothing.
		data = config("get_machine_list", "search_type", "pcname", "search_value", "-A").getJSONObject("data");
		assertEquals("1 PC-A", data.getInt("total_cnt") + " " + data.getJSONArray("machine_list").getJSONObject(0).getString("machine_name"));
		assertEquals(2, config("get_machine_list", "search_type", "username", "search_value", "Admin").getJSONObject("data").getInt("total_cnt"));
		assertEquals(0, config("get_machine_list", "search_type", "userid", "search_value", "nobody").getJSONObject("data").getInt("total_cnt"));
	}

	@Test
	public void aMachineGetsAnotherUserSizeMountAndWriteFlag() throws Exception {
		machines();
		// An unknown machine answers 203, and a request without userid answers 103.
		assertTrue(config("upd_machine_userid", "machine_name", "PC-A", "userid", "lee").getBoolean("result"));
		assertEquals("203", config("upd_machine_userid", "machine_name", "PC-X", "userid", "lee").getString("code"));
		assertEquals("103", config("upd_machine_userid", "machine_name", "PC-A").getString("code"));
		// Numeric values for PC-A are stored exactly as sent.
		config("upd_machine_size", "machine_name", "PC-A", "size", "5368709120");
		config("modify_mount_status", "machine_name", "PC-A", "status", "2");
		config("modify_pc_write_enable", "machine_name", "PC-A", "write_enable", "1");
		assertEquals("lee 5368709120 2 1", machine("PC-A", "user_id, size, status, write_enable"));
		// For PC-B the non-numeric size and status are sent, and the row afterwards reads size
		// 1073741824 and status 0.
		config("upd_machine_size", "machine_name", "PC-B", "size", "5GB");
		config("modify_mount_status", "machine_name", "PC-B", "status", "on");
		assertEquals("admin 1073741824 0", machine("PC-B", "user_id, size, status"));
	}

	@Test
	public void macRegistrationIsNotImplemented() throws Exception {
		// Registration by mac answers 201.
		assertEquals("201", config("ins_collect_mac", "mac", "0A-1B", "name", "PC-A").getString("code"));
	}

	static final String BACKUP = "/var/lib/ef/repository/collect_policytarget/collect_target_backup.csv";

	@Test
	public void collectTargetsAreBackedUpAndRestored() throws Exception {
		// Emptying the backup folder first makes a restore with no backup present answer 203.
		for (java.io.File old : new java.io.File(BACKUP).getParentFile().listFiles())
			old.delete();
		assertEquals("203", config("collect_target_restore").getString("code"));
		TestServer.query("DELETE FROM collect_target");
		// The comma inside the value must come back whole after the CSV backup and restore.
		TestServer.query("INSERT INTO collect_target (type, value) VALUES (1, ?), (3, 'hwp')", "C:\\Docs, 2026");
		assertTrue(config("collect_target_backup").getBoolean("result"));
		assertTrue(new java.io.File(BACKUP).exists());
		// The restore puts back the backed-up rows, and the type 2 row added after the backup is
		// gone.
		TestServer.query("DELETE FROM collect_target WHERE type = 1");
		TestServer.query("INSERT INTO collect_target (type, value) VALUES (2, 'D:\\\\Temp')");
		assertTrue(config("collect_target_restore").getBoolean("result"));
		assertEquals("1:C:\\Docs, 2026|3:hwp", targets());
		// A second backup leaves two files in the folder, so the earlier backup is kept beside the
		// new one.
		config("collect_target_backup");
		assertEquals(2, new java.io.File(BACKUP).getParentFile().list().length);
	}

	@Test
	public void ioPushAuthIsKeptPerMac() throws Exception {
		// auth is kept per mac, so 0A-2B holds 3 and not 1.
		assertTrue(TestServer.agent("setGrpIOAuth", "mac", "0A-2B", "auth", "3").getBoolean("result"));
		assertTrue(SysConfManager.isGrpIOAuth("0A-2B", "3"));
		assertFalse(SysConfManager.isGrpIOAuth("0A-2B", "1"));
		// A call without auth answers 103 and stores nothing for that mac.
		assertEquals("103", TestServer.agent("setGrpIOAuth", "mac", "0A-2C").getString("code"));
		assertFalse(SysConfManager.isGrpIOAuth("0A-2C", "3"));
	}

	static String audit(String action) throws Exception {
		// Reads the newest entry by idx as operator, object and result.
		return TestServer.query("SELECT CONCAT_WS(' ', operator, action_object, result) FROM audit_log WHERE action = ? ORDER BY idx DESC LIMIT 1", action);
	}

	@Test
	public void collectPolicyIsChangedWithItsStorageFolderAndAudited() throws Exception {
		TestServer.login("admin", true);
		String[] form = { "running_type", "1", "interval", "600", "upload_term", "30", "target_storage_type", "1", "target_storage", "/var/lib/ef/collect",
				"remove_source", "0", "full_scan", "1", "collects_removable", "1", "collects_fixed", "1", "collects_remote", "0", "collects_cdrom", "0",
				"collects_ramdisk", "0", "target_determine_type", "2" };
		// interval and upload_term are stored times 1000 (600 becomes 600000, 30 becomes 30000),
		// the .machines folder is created under the storage path, and the audit row ends with
		// result 1.
		assertTrue(config("collect_policy", form).getBoolean("result"));
		assertEquals("1 600000 30000 /var/lib/ef/collect 1 1 2", policy("running_type, `interval`, upload_term, target_storage, full_scan, collects_removable, target_determine_type"));
		assertTrue(new java.io.File("/var/lib/ef/collect/.machines").isDirectory());
		assertEquals("admin collects policy 1", audit("modifyCollectionPolicy"));
		// form[3] is the value of interval, and a non-numeric value answers 500, audits result 0
		// and keeps 600000.
		form[3] = "half an hour";
		assertEquals("500", config("collect_policy", form).getString("code"));
		assertEquals("admin collects policy 0", audit("modifyCollectionPolicy"));
		assertEquals("600000", policy("`interval`"));
		// Changing the storage path stores it in the policy and creates .machines under the new
		// folder.
		assertTrue(config("upd_collect_storage", "path", "/var/lib/ef/store2").getBoolean("result"));
		assertEquals("/var/lib/ef/store2", policy("target_storage"));
		assertTrue(new java.io.File("/var/lib/ef/store2/.machines").isDirectory());
	}

	@Test
	public void collectTargetsAreReplacedByTheWholeList() throws Exception {
		TestServer.login("admin", true);
		// type 2 clears every target.
		config("new_collect_target", "type", "2");
		assertNull(targets());
		// type 0 replaces the whole list with pairs split on commas, so the second call drops hwp,
		// adds C:\Temp, and audits the deleted row as type and value.
		config("new_collect_target", "type", "0", "types", "1,1,3", "value", "C:\\Docs,D:\\Work,hwp");
		config("new_collect_target", "type", "0", "types", "1,2", "value", "D:\\Work,C:\\Temp");
		assertEquals("1:D:\\Work|2:C:\\Temp", targets());
		assertEquals("admin delete||3||hwp 1", audit("modifyCollectionPolicy"));
		// type 1 deletes the single row named by seq.
		config("new_collect_target", "type", "1", "seq", TestServer.query("SELECT seq FROM collect_target WHERE type = 2"));
		assertEquals("1:D:\\Work", targets());
		// A non-numeric entry in types answers 500.
		assertEquals("500", config("new_collect_target", "type", "0", "types", "x", "value", "E:\\").getString("code"));
	}

	@Test
	public void machinesAreEnabledDeletedAndTheirFolderDefaultsSet() throws Exception {
		machines();
		TestServer.login("admin", true);
		// machine_list is repeated once per machine, enable true sets enabled 1 on each, and the
		// audit row names the last machine.
		assertTrue(config("upd_machine_collector", "machine_list", "PC-A", "machine_list", "PC-B", "enable", "true").getBoolean("result"));
		assertEquals("1 1", machine("PC-A", "enabled") + " " + machine("PC-B", "enabled"));
		assertEquals("admin PC-B 1", audit("setCollectionMachine"));
		// enable yes resets PC-B to 0 and is audited as resetCollectionMachine.
		config("upd_machine_collector", "machine_list", "PC-B", "enable", "yes");
		assertEquals("0 admin PC-B 1", machine("PC-B", "enabled") + " " + audit("resetCollectionMachine"));
		// A request without machine_list answers 103.
		assertEquals("103", config("upd_machine_collector", "enable", "true").getString("code"));
		// used_size comes from the folder_size row for the machine folder's path, so 2 there is
		// listed as 2048 for PC-A.
		TestServer.query("REPLACE INTO folder_size (folderid, path, size) VALUES (9901, ?, 2)", MACHINES + "PC-A");
		JSONObject listed = config("get_machine_list").getJSONObject("data").getJSONArray("machine_list").getJSONObject(0);
		assertEquals("PC-A 2048", listed.getString("machine_name") + " " + listed.getLong("used_size"));
		// Deleting a machine removes both its row and its folder.
		assertTrue(config("del_machine_name", "machine_name", "PC-A").getBoolean("result"));
		assertNull(machine("PC-A", "mac"));
		assertFalse(new java.io.File(MACHINES + "PC-A").exists());
		// Both switches are stored in sys_conf as 1.
		assertTrue(config("use_machine_workfolder", "use", "1").getBoolean("result"));
		assertTrue(config("folder_write_enable", "use", "1").getBoolean("result"));
		assertEquals("1 1", TestServer.query("SELECT GROUP_CONCAT(GC_VALUE ORDER BY GC_KEY SEPARATOR ' ') FROM sys_conf WHERE GC_KEY IN ('MACHINE_WORKFOLDER_USE', 'MACHINE_FOLDER_WRITE_ENABLE')"));
		// The write switch is set back to 0 for later tests.
		config("folder_write_enable", "use", "0");
	}

	/** lee's PC signs in to the GRP stand-in, which names the machine after the caller's host: "localhost". */
	static void pcSignsIn() throws Exception {
		TestServer.addUser("lee", "Lee#2026pw");
		// The stored passwd column is sent URL-encoded as pwd, and the reply must show result
		// true.
		java.net.HttpURLConnection con = TestServer.grp("/login?id=lee&pwd=" + java.net.URLEncoder.encode(TestServer.query("SELECT passwd FROM user_info WHERE userid = 'lee'"), "UTF-8"), null);
		assertTrue(new JSONObject(new String(con.getInputStream().readAllBytes())).getBoolean("result"));
		// Registering the row under localhost ties the signed-in PC to lee's machine.
		TestServer.query("INSERT INTO collector_machine (machine_name, mac, user_id) VALUES ('localhost', '0A-1D', 'lee')");
	}

	/** The messages the push stand-in was sent after the first before ones. */
	static String pushedSince(int before) throws Exception {
		JSONArray sent = TestServer.stub("push").getJSONArray("sent");
		// Takes the tail of the sent list from index before, so only the messages of the call
		// under test are compared.
		return new JSONArray(sent.toList().subList(before, sent.length())).toString();
	}

	@Test
	public void aConnectedMachineIsAskedToRenameOrMerge() throws Exception {
		machines();
		pcSignsIn();
		TestServer.login("admin", true);
		// Renaming onto an existing name answers 305, and renaming PC-A, which has not signed in,
		// answers 206.
		assertEquals("305", config("request_machinename", "old_name", "localhost", "new_name", "PC-B").getString("code"));
		assertEquals("206", config("request_machinename", "old_name", "PC-A", "new_name", "PC-C").getString("code"));
		// Counting before the call lets pushedSince see only this rename's push, and the machine's
		// entry in getMachineInfo then reads CHANGE.
		int before = TestServer.pushCount();
		assertEquals("success", config("request_machinename", "old_name", "localhost", "new_name", "PC-C").getString("msg"));
		assertTrue(pushedSince(before).contains("\"new_name\":\"PC-C\""));
		assertEquals("CHANGE", SysConfManager.getMachineInfo().get("localhost"));
		// Moving into PC-C, which has no row, answers 202, while moving into PC-B succeeds and
		// marks MOVE.
		assertEquals("202", config("move_machine", "target_pcname", "localhost", "dest_pcname", "PC-C").getString("code"));
		assertEquals("success", config("move_machine", "target_pcname", "localhost", "dest_pcname", "PC-B").getString("msg"));
		assertEquals("MOVE", SysConfManager.getMachineInfo().get("localhost"));
		JSONObject listed = config("get_machine_list", "search_type", "pcname", "search_value", "local").getJSONObject("data").getJSONArray("machine_list").getJSONObject(0);
		// The signed-in localhost machine lists as active.
		assertTrue(listed.getBoolean("active"));
	}

	static String collected() throws Exception {
		return TestServer.query("SELECT GROUP_CONCAT(userid ORDER BY userid) FROM collect_user WHERE collect = 1");
	}

	@Test
	public void usersAreSetAndResetAsCollectionTargets() throws Exception {
		TestServer.addUser("lee", "Lee#2026pw");
		TestServer.query("UPDATE collect_user SET collect = 0");
		TestServer.login("admin", true);
		// insert takes the UncollectUserChk ids and sets collect 1, and the audit names the last
		// id in the list.
		assertEquals("200 {\"result\":true}", TestServer.request("/AdminAccount", "target", "insert", "UncollectUserChk", "lee", "UncollectUserChk", "admin"));
		assertEquals("admin,lee", collected());
		assertEquals("admin admin 1", audit("setCollectionUser"));
		// delete takes the collectUserChk ids, and the audit names the last one even though nobody
		// has no row.
		TestServer.request("/AdminAccount", "target", "delete", "collectUserChk", "admin", "collectUserChk", "nobody");
		assertEquals("lee", collected());
		assertEquals("admin nobody 1", audit("resetCollectionUser"));
		assertEquals("200 {\"result\":true}", TestServer.request("/AdminAccount", "target", "insert", "UncollectUserChk", "lee", "UncollectUserChk", "admin"));
		// Clearing the session makes the request unauthenticated, so it answers 401 and both users
		// stay collected.
		TestServer.session = null;
		assertTrue(TestServer.request("/AdminAccount", "target", "delete", "collectUserChk", "lee").startsWith("401"));
		assertEquals("admin,lee", collected());
	}

	@Test
	public void theCollectUserPolicyCanTakeEveryUser() throws Exception {
		TestServer.query("UPDATE collect_user SET collect = 0");
		TestServer.login("admin", true);
		// gcvalue 1 stores collect_users 1, after which no user row has collect 1.
		TestServer.request("/AdminAccount", "target", "CollectUserPolicy", "gcvalue", "1");
		assertEquals("1", policy("collect_users"));
		assertNull(collected());
		// gcvalue 0 stores 0 and marks every row of collect_user as collected.
		TestServer.request("/AdminAccount", "target", "CollectUserPolicy", "gcvalue", "0");
		assertEquals("0", policy("collect_users"));
		assertEquals(TestServer.query("SELECT COUNT(*) FROM collect_user"), TestServer.query("SELECT COUNT(*) FROM collect_user WHERE collect = 1"));
		// A request without gcvalue leaves collect_users at 0.
		TestServer.request("/AdminAccount", "target", "CollectUserPolicy");
		assertEquals("0", policy("collect_users"));
	}

	@Test
	public void theAgentListsUpdatesAndDeletesMachines() throws Exception {
		machines();
		pcSignsIn();
		// After PC-B moves to lee, the sort by user_id lists admin's PC-A and then lee's localhost
		// and PC-B.
		TestServer.query("UPDATE collector_machine SET user_id = 'lee' WHERE machine_name = 'PC-B'");
		TestServer.login("lee", false);
		JSONArray list = TestServer.agent("getMachineList", "sort", "user_id").getJSONObject("data").getJSONArray("machine_list");
		assertEquals("PC-A localhost PC-B", TestServer.column(list, "machine_name"));
		assertTrue(list.getJSONObject(1).getBoolean("active"));
		// size is taken in gigabytes, 3 × 1073741824 = 3221225472, and the audit names the calling
		// user lee.
		assertEquals("success", TestServer.agent("updMachineInfo", "machine_name", "PC-B", "userid", "admin", "size", "3", "enable", "1", "write_enable", "1").getString("msg"));
		assertEquals("admin 3221225472 1 1 1", machine("PC-B", "user_id, size, status, enabled, write_enable"));
		assertEquals("lee PC-B 1", audit("setCollectionMachine"));
		// Renaming onto an existing name answers 305, and an unknown machine answers 202.
		assertEquals("305", TestServer.agent("updMachineInfo", "machine_name", "PC-B", "new_name", "PC-A").getString("code"));
		assertEquals("202", TestServer.agent("updMachineInfo", "machine_name", "PC-X", "status", "2").getString("code"));
		int before = TestServer.pushCount();
		// One call sets both status and name: the row gets status 2, the mark reads CHANGE, and
		// the new name is pushed.
		assertEquals("success", TestServer.agent("updMachineInfo", "machine_name", "localhost", "status", "2", "new_name", "PC-L").getString("msg"));
		assertEquals("2 CHANGE", machine("localhost", "status") + " " + SysConfManager.getMachineInfo().get("localhost"));
		assertTrue(pushedSince(before).contains("\"new_name\":\"PC-L\""));
		// A machine name holding a path step answers 202 and deletes nothing.
		assertEquals("202", TestServer.agent("delMachine", "machine_name", "../PC-A").getString("code"));
		assertTrue(TestServer.agent("delMachine", "machine_name", "PC-A").getBoolean("result"));
		assertNull(machine("PC-A", "mac"));
		assertFalse(new java.io.File(MACHINES + "PC-A").exists());
	}

	@Test
	public void machinesReportedByTheClientAreRegisteredRenamedAndMerged() throws Exception {
		machines();
		pcSignsIn();
		TestServer.login("lee", false);
		TestServer.query("UPDATE collect_policy SET target_storage = ''");
		// With target_storage empty, the first report registers PC-N with mac and user and the
		// defaults: not enabled, size 10737418240, status 1, no write.
		assertEquals("success", TestServer.agent("changedMachineName", "old_name", "", "now_name", "PC-N", "mac", "0A-1E", "userid", "lee").getString("msg"));
		assertEquals("0A-1E lee 0 10737418240 1 0", machine("PC-N", "mac, user_id, enabled, size, status, write_enable"));
		// the first machine puts the storage root, the folder holding .machines, into the policy
		String root = policy("target_storage");
		assertTrue(root, new java.io.File(root + "/.machines").isDirectory() && !root.endsWith(".machines"));
		TestServer.query("UPDATE collect_policy SET target_storage = '/var/lib/ef/collect'");
		// Reporting PC-A under a new name renames the row and moves its folder with plan.txt to
		// PC-R, audited as old => new.
		TestServer.agent("changedMachineName", "old_name", "PC-A", "now_name", "PC-R", "mac", "0A-1B", "userid", "admin");
		assertEquals("0A-1B", machine("PC-R", "mac"));
		assertTrue(new java.io.File(MACHINES + "PC-R/Collects/plan.txt").exists());
		assertEquals("admin PC-A => PC-R 1", audit("modifyMachineName"));
		// The move answers 202 when the destination PC-A no longer exists.
		assertEquals("202", TestServer.agent("moveMachineFolder", "target_pcname", "localhost", "dest_pcname", "PC-A").getString("code"));
		assertEquals("success", TestServer.agent("moveMachineFolder", "target_pcname", "localhost", "dest_pcname", "PC-B").getString("msg"));
		new java.io.File(MACHINES + "localhost").mkdirs();
		// Reporting localhost as PC-B merges them: PC-B takes localhost's mac and user, the
		// localhost row and folder go, and exactly one folder starting with localhost_ remains.
		TestServer.agent("changedMachineName", "old_name", "localhost", "now_name", "PC-B", "mac", "0A-1D", "userid", "lee");
		assertEquals("0A-1D lee", machine("PC-B", "mac, user_id"));
		assertNull(machine("localhost", "mac"));
		assertFalse(new java.io.File(MACHINES + "localhost").exists());
		assertEquals(1, new java.io.File(MACHINES).list((dir, name) -> name.startsWith("localhost_")).length);
		// A report without mac answers 103, and PC-B keeps its mac.
		assertEquals("103", TestServer.agent("changedMachineName", "old_name", "PC-B", "now_name", "PC-C", "userid", "lee").getString("code"));
		assertEquals("0A-1D", machine("PC-B", "mac"));
	}

	static String token(String userid, long validMillis) {
		// Signs a token carrying a userid claim that expires validMillis from now, so a negative
		// value gives a token that has already expired.
		return io.jsonwebtoken.Jwts.builder().claim("userid", userid).setExpiration(new java.util.Date(System.currentTimeMillis() + validMillis))
				.signWith(io.jsonwebtoken.security.Keys.hmacShaKeyFor("PLACEHOLDER-boxsearch-token-signing-key-0000".getBytes())).compact();
	}

	@Test
	public void theAgentSearchesTheIndexOfTheTokensUser() throws Exception {
		// home is the path of admin's .admin folder under the EF.LOCAL domain root.
		String home = com.cytalix.ef.resource.RepositoryHelper.getDomainRoot("EF.LOCAL") + TestServer.query("SELECT path FROM folder WHERE userid = 'admin' AND name = '.admin'");
		TestServer.query("DELETE FROM search_file");
		// f1 lies under home and mentions budget, f2 lies under home but does not, and f3 mentions
		// budget but lies elsewhere, so only f1 should be found.
		TestServer.query("INSERT INTO search_file (id, fdir, sepfolder, fname, modtime, fsize, ftext) VALUES ('f1', ?, '.private', 'plan.docx', NOW(), 10, 'quarterly budget plan'),"
				+ " ('f2', ?, '.private', 'menu.txt', NOW(), 5, 'lunch'), ('f3', '/elsewhere/.lee', '.private', 'budget.xlsx', NOW(), 7, 'budget')", home + "/docs", home);
		// query[17] is the value of search_word and query[19] the value of access_token.
		String[] query = { "drive_letter", "Z", "search_type", "file", "folder_type", "private", "filePageNum", "1", "folderPageNum", "1", "tagPageNum", "1",
				"pageSize", "10", "fileOffsetSize", "10", "search_word", "budget", "access_token", token("admin", 60000) };
		JSONObject data = TestServer.json("/SearchController", query).getJSONObject("data");
		assertEquals(1, data.getInt("fileCnt"));
		assertEquals("plan.docx", data.getJSONArray("fileList").getJSONObject(0).getString("fname"));
		// An expired token answers box_002, a token with extra characters box_003, and an empty
		// search word box_005.
		query[19] = token("admin", -60000);
		assertEquals("box_002", TestServer.json("/SearchController", query).getString("code"));
		query[19] = token("admin", 60000) + "x";
		assertEquals("box_003", TestServer.json("/SearchController", query).getString("code"));
		query[17] = "";
		assertEquals("box_005", TestServer.json("/SearchController", query).getString("code"));
	}
}
