package com.cytalix.ef.resource;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** Folders and files: listing, the core file operations, quota and trash. */
public class FolderTest {

	static final String DOMAIN = "/var/lib/ef/repository/T1/E";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/** A user of the default domain with a private folder (id) and its .trash (id + 1), as UserFactory.addUser leaves them. */
	static void user(String userid, int id) throws Exception {
		TestServer.addUser(userid, "Pw#" + userid + "2026");
		TestServer.query("DELETE FROM folder WHERE folderid IN (?, ?)", id, id + 1);
		TestServer.query("DELETE FROM permission WHERE folderid IN (?, ?)", id, id + 1);
		String path = "/.ef.local/.private/." + userid;
		TestServer.query("INSERT INTO folder (folderid, pid, corpid, userid, name, display, path, parent_path, depth, type, group_type, disksize)"
				+ " VALUES (?, 4, 'EF.LOCAL', ?, ?, ?, ?, '/.ef.local/.private', 3, 265, 3, 1048576)", id, userid, "." + userid, userid, path);
		TestServer.query("INSERT INTO folder (folderid, pid, corpid, userid, name, display, path, parent_path, depth, type, is_trash, keepterm)"
				+ " VALUES (?, ?, 'EF.LOCAL', ?, '.trash', 'Trash', ?, ?, 4, 13, 1, 30)", id + 1, id, userid, path + "/.trash", path);
		TestServer.query("INSERT INTO permission (corpid, folderid, target, targetid, perm, removable) VALUES ('EF.LOCAL', ?, 256, ?, 15, 0), ('EF.LOCAL', ?, 256, ?, 15, 0)",
				id, userid, id + 1, userid);
		new File(DOMAIN + path + "/.trash").mkdirs();
	}

	@Test
	public void theRootListsTheUsersPrivateFolderAndTheDomainFolders() throws Exception {
		user("choi", 200);
		TestServer.login("choi", false);
		String reply = TestServer.tao("Propfind", "Object", "1", "Type", "73", "Parent", "1", "Target", "ROOT");
		assertTrue(reply, reply.startsWith("200") && reply.contains("\"href\":\"200\"") && reply.contains("\"href\":\"2\""));
		// .private, on which the domain holds no right, stands between: the user sees his folder right under the root
		assertFalse(reply.contains("\"href\":\"4\""));
	}
}
