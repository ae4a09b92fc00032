package com.cytalix.ef.cloud;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** Box-mini units made, listed and removed by MiniBroker through the box-mini scripts (their stand-ins). */
public class MiniCloudTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	private static JSONObject mini(String action, String... params) throws Exception {
		return new JSONObject(TestServer.request("/miniCloud/" + action, params).substring(4));
	}

	/** The unit with this idx as coludList shows it, or null. */
	private static JSONObject listed(String idx) throws Exception {
		JSONArray list = mini("coludList").getJSONObject("data").getJSONArray("cloud_list");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("idx").equals(idx))
				return list.getJSONObject(i);
		return null;
	}

	private static String create(String name, int port) throws Exception {
		JSONObject reply = mini("createUnit", "name", name, "grpserver", "" + port, "grpserver_web", "" + (port + 1), "pushserver", "" + (port + 2),
				"pushclient", "" + (port + 3));
		assertEquals(reply.toString(), "000", reply.getString("code"));
		return reply.getJSONObject("data").getString("idx");
	}

	private static boolean database(String name) throws Exception {
		Process p = new ProcessBuilder("mysql", "-uroot", "-N", "-e", "SHOW DATABASES LIKE '" + name + "'").start();
		return new String(p.getInputStream().readAllBytes()).trim().equals(name);
	}

	@Test
	public void createMakesTheFoldersTheDatabasesAndTheRowAndTakesThePorts() throws Exception {
		String idx = create("minit", 9110);
		JSONObject unit = listed(idx);
		assertEquals("9110", unit.getString("grpserver_port"));
		assertEquals("9113", unit.getString("pushclient_port"));
		String bin = unit.getString("bin_path");
		assertTrue(bin.startsWith("/FBOX/minit"));
		assertTrue(Files.readString(new File(bin, "unit.properties").toPath()).contains("pushserver_port=9112"));
		assertTrue(new File(bin, "started").isFile() && new File(bin, "grpserver").isFile());
		assertTrue(new File(unit.getString("storage_path")).isDirectory());
		assertTrue(database(unit.getString("box_database")) && database(unit.getString("update_database")));
		assertEquals("305", mini("createUnit", "name", "minit2", "grpserver", "9111", "grpserver_web", "9120", "pushserver", "9121", "pushclient", "9122").getString("code"));
		mini("deleteUnit", "idx", idx);
	}

	@Test
	public void deleteRemovesTheUnitAndFreesItsPorts() throws Exception {
		String idx = create("minid", 9140);
		JSONObject unit = listed(idx);
		assertEquals("000", mini("deleteUnit", "idx", idx).getString("code"));
		assertNull(listed(idx));
		assertFalse(new File(unit.getString("bin_path")).exists() || new File(unit.getString("storage_path")).exists());
		assertFalse(database(unit.getString("box_database")));
		assertEquals("0", TestServer.query("SELECT COUNT(*) FROM cloud_port WHERE port BETWEEN 9140 AND 9143"));
	}
}
