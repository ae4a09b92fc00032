package com.cytalix.ef.protocol.admin;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;
import com.cytalix.ef.store.dbstore.policy.PolicyStore;

/** The collection jobs of AdminBroker (target=config) behind the admin login, read back from the database. */
public class CollectionTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	static JSONObject config(String action, String... params) throws Exception {
		return new JSONObject(TestServer.admin("config", action, params));
	}

	static String targets() throws Exception {
		return TestServer.query("SELECT GROUP_CONCAT(type, ':', value ORDER BY seq SEPARATOR '|') FROM collect_target");
	}

	@Test
	public void collectTargetsAreAddedOnceAndChangedAndTheWhiteListFollows() throws Exception {
		TestServer.query("DELETE FROM collect_target");
		assertTrue(config("collect_target", "insTypeList", "1", "insValList", "C:\\Docs", "insTypeList", "3", "insValList", "hwp",
				"insTypeList", "1", "insValList", "C:\\Docs").getBoolean("result"));
		assertEquals("1:C:\\Docs|3:hwp", targets());
		String seq = TestServer.query("SELECT seq FROM collect_target WHERE type = 3");
		config("collect_target", "updSeqList", seq, "updTypeList", "1", "updValList", "D:\\Work");
		assertEquals("1:C:\\Docs|1:D:\\Work", targets());
		assertEquals("C:\\Docs", PolicyStore.getCollectTargetWhiteList("1").get(0).get("value"));
		TestServer.query("UPDATE collect_target SET use_flag = '0' WHERE value = ?", "C:\\Docs");
		assertEquals("D:\\Work", PolicyStore.getCollectTargetWhiteList("1").get(0).get("value"));
		assertEquals(2, PolicyStore.getCollectTargetWhiteList("").size());
		assertEquals("500", config("collect_target", "insTypeList", "folder", "insValList", "E:\\").getString("code"));
		assertEquals("1:C:\\Docs|1:D:\\Work", targets());
	}
}
