package com.cytalix.ef.protocol.tao;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** TaoBroker Share, Grant, Propfind (permissions) and Delete of share and secret folders, behind the licence check. */
public class ShareTest {
	static final String ORG_DIR = "/var/lib/ef/repository/T1/E/.ef.local/.organized/.ef.local/";
	static final int PASSWD = 1 << 21;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		TestServer.addUser("sh_mgr", "ShMgr#2026pw");
		TestServer.query("UPDATE user_info SET level = 5 WHERE userid = 'sh_mgr'");
		for (String userid : new String[] { "sh_a", "sh_b", "sh_c" })
			TestServer.addUser(userid, "Share#2026pw");
	}

	static String hex(String s) throws Exception {
		return String.format("%x", new BigInteger(1, s.getBytes("UTF-8")));
	}

	/** An ACL body: pairs of target id and target type (256 user, 128 org), each with the permission. */
	static String acl(int perm, String... targets) {
		StringBuilder xml = new StringBuilder("<acl>");
		for (int i = 0; i < targets.length; i += 2)
			xml.append("<ace><targetid>").append(targets[i]).append("</targetid><target>").append(targets[i + 1])
					.append("</target><permission>").append(perm).append("</permission></ace>");
		return xml.append("</acl>").toString();
	}

	/** "cmd:user" of each push sent since the push store held from messages. */
	static String pushes(int from) throws Exception {
		JSONArray sent = TestServer.stub("push").optJSONArray("sent", new JSONArray());
		StringBuilder all = new StringBuilder();
		for (int i = from; i < sent.length(); i++) {
			JSONObject push = sent.getJSONObject(i);
			all.append(all.length() == 0 ? "" : " ").append(push.getJSONObject("message").getJSONObject("header").getInt("cmd"))
					.append(':').append(push.getString("userId"));
		}
		return all.toString();
	}

	static int pushCount() throws Exception {
		return TestServer.stub("push").optJSONArray("sent", new JSONArray()).length();
	}

	/** A new secret folder made by sh_mgr in the root org's folder with these members. */
	static String secret(String name, String... members) throws Exception {
		TestServer.query("DELETE FROM secret_folder WHERE path = ?", ORG_DIR + "/" + name);
		return share(name, members);
	}

	static String share(String name, String... members) throws Exception {
		TestServer.login("sh_mgr", false);
		String[] targets = new String[members.length * 2];
		for (int i = 0; i < members.length; i++) {
			targets[2 * i] = members[i];
			targets[2 * i + 1] = "256";
		}
		return TestServer.tao("Share", "Target", hex("8:/plans"), "Display", hex(name), "ShareDate", "", "KeepTerm", "0",
				"Passwd", "", "Type", String.valueOf(PASSWD | 1), "xmlData", acl(15, targets));
	}

	static String members(String name) throws Exception {
		return TestServer.query("SELECT GROUP_CONCAT(m.userid ORDER BY m.userid) FROM secret_folder s JOIN secret_folder_user m ON m.id = s.id WHERE s.path = ?",
				ORG_DIR + "/" + name);
	}

	@Test
	public void aSecretFolderIsMadeForItsMembersWhoArePushed() throws Exception {
		int before = pushCount();
		assertTrue(secret("SECRET_made", "sh_a", "sh_b").startsWith("200"));
		assertEquals("sh_a,sh_b,sh_mgr", members("SECRET_made"));
		assertEquals("ef.local", TestServer.query("SELECT orgid FROM secret_folder WHERE path = ?", ORG_DIR + "/SECRET_made"));
		assertTrue(new File(ORG_DIR + "SECRET_made").isDirectory());
		assertEquals("33:sh_a 33:sh_b", pushes(before));
		assertEquals("500 ConflictException", share("SECRET_made", "sh_c"));
		TestServer.login("sh_a", false);
		assertEquals("500 ForbiddenException", TestServer.tao("Share", "Target", hex("8:/plans"), "Display", hex("SECRET_mine"), "ShareDate", "",
				"KeepTerm", "0", "Passwd", "", "Type", String.valueOf(PASSWD | 1), "xmlData", acl(15)));
	}

	@Test
	public void grantReplacesTheSecretMembersButKeepsTheGranter() throws Exception {
		secret("SECRET_grant", "sh_a", "sh_b");
		int before = pushCount();
		String reply = TestServer.tao("Grant", "Target", "8:/SECRET_grant", "Display", "x", "ShareDate", "", "KeepTerm", "0", "Passwd", "",
				"Type", String.valueOf(PASSWD | 1), "xmlData", acl(15, "sh_b", "256", "sh_c", "256"));
		assertTrue(reply, reply.startsWith("200"));
		assertEquals("sh_b,sh_c,sh_mgr", members("SECRET_grant"));
		assertEquals("32:sh_c 24:sh_a", pushes(before));
	}

	@Test
	public void onlyMembersSeeTheSecretMemberList() throws Exception {
		secret("SECRET_list", "sh_a");
		TestServer.login("sh_a", false);
		JSONArray list = propfind(PASSWD, "8:/SECRET_list");
		assertEquals(2, list.length());
		assertEquals("sh_a EF 256", list.getJSONObject(0).getString("href") + " " + list.getJSONObject(0).getString("group") + " "
				+ list.getJSONObject(0).get("obj_type"));
		TestServer.login("sh_c", false);
		assertEquals(0, propfind(PASSWD, "8:/SECRET_list").length());
	}

	static JSONArray propfind(int object, String target) throws Exception {
		String reply = TestServer.tao("Propfind", "Object", String.valueOf(object), "Target", target, "Depth", "1");
		assertTrue(reply, reply.startsWith("200"));
		return new JSONArray(reply.substring(4));
	}
}
