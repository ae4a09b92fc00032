package com.cytalix.ef.resource;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** Folders and files: listing, the core file operations, quota and trash. */
public class FolderTest {

	static final String DOMAIN = TestServer.DOMAIN;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	static void user(String userid, int id) throws Exception {
		TestServer.addUserWithDrive(userid, id);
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
