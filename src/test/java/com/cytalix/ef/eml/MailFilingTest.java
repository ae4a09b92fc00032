/*
 * Posts multipart requests to three mail servlets of the running test server, then checks the
 * files they write under the ef.local domain tree and the rows they add. Two users get private
 * drives once, before all the tests. The link-mail test files attachments into yang's folder and
 * checks that foreign ids are refused. The archiving test files .eml mails by sender, receiver and
 * direction. The multipart test files one attachment into each receiver's incoming folder.
 */
package com.cytalix.ef.eml;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** Mail-client plug-ins filing mails and attachments (LinkmailServlet, ArchivingServlet, MultipartServlet). */
public class MailFilingTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// Folder ids 360 and 362 are fixed, and the transmission checks below filter on 360.
		TestServer.addUserWithDrive("yang", 360);
		TestServer.addUserWithDrive("ryu", 362);
	}

	/**
	 * The paths in the assertions are relative to the ef.local folder inside the server's domain
	 * root.
	 */
	static final String DOMAIN = TestServer.DOMAIN + "/.ef.local";

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(DOMAIN + path)), "UTF-8");
	}

	@Test
	public void attachmentsOfALinkMailAreStoredAndLinked() throws Exception {
		// Clearing yang's transmission rows makes the count of 2 below depend only on this
		// request.
		TestServer.query("DELETE FROM transmission WHERE folderid = '360'");
		TestServer.login("yang", false);
		// Each file:name:content value becomes an uploaded part stored as name with that content,
		// as the read below confirms.
		String reply = TestServer.multipart("/LinkmailServlet", "userid", "yang", "a", "file:offer.txt:the offer", "b", "file:terms.txt:the terms");
		// The links are counted by splitting on the download URL with integer division; for
		// example, four links split the reply into five pieces, and 5 / 2 is 2.
		assertEquals(reply, 2, reply.split("/mail/download.jsp\\?idx=").length / 2);
		assertEquals("the offer", read("/.private/.yang/offer.txt"));
		assertEquals("2", TestServer.query("SELECT COUNT(*) FROM transmission WHERE folderid = '360' AND path IN ('/offer.txt', '/terms.txt')"));
		// a user id leading out of the private folders is refused
		assertEquals("200 FAIL", TestServer.multipart("/LinkmailServlet", "userid", "/../../x", "a", "file:x.txt:x"));
		// so is another user's id
		assertEquals("200 FAIL", TestServer.multipart("/LinkmailServlet", "userid", "ryu", "a", "file:x.txt:x"));
		assertFalse(new java.io.File(DOMAIN + "/.private/.ryu/x.txt").exists());
	}

	@Test
	public void aMailIsArchivedUnderItsDomainAndKind() throws Exception {
		// CRLF line ends and an empty line separate the headers from the body, as RFC 5322 lays
		// out.
		String eml = "Subject: Lunch\r\nFrom: yang@mail.ef.local\r\nTo: ryu@mail.ef.local\r\n\r\nat noon";
		// The upload's file name carries sender and receiver separated by a space. With kind in,
		// the mail lands under yang's incoming folder, in a ryu subfolder, named by its subject,
		// and mail.ef.local becomes the path local/ef/mail.
		assertEquals("200 {\"result\":\"ok\"}", TestServer.multipart("/ArchivingServlet", "kind", "in", "eml", "file:yang@mail.ef.local ryu@mail.ef.local:" + eml));
		assertTrue(read("/.email/local/ef/mail/yang/incoming/ryu/Lunch.eml").endsWith("at noon"));
		// kind out reverses the placement: the same mail goes under ryu's outgoing folder, in a
		// yang subfolder.
		assertEquals("200 {\"result\":\"ok\"}", TestServer.multipart("/ArchivingServlet", "kind", "out", "eml", "file:yang@mail.ef.local ryu@mail.ef.local:" + eml));
		assertTrue(Files.exists(Paths.get(DOMAIN + "/.email/local/ef/mail/ryu/outgoing/yang/Lunch.eml")));
		// a subject with a path separator is filed under a name without it
		Files.deleteIfExists(Paths.get(DOMAIN + "/.email/local/ef/mail/yang/incoming/ryu/Q1_Q2_ plan.eml"));
		// Both the slash and the colon of Q1/Q2: plan are expected to become underscores, giving
		// Q1_Q2_ plan.
		assertEquals("200 {\"result\":\"ok\"}", TestServer.multipart("/ArchivingServlet", "kind", "in", "eml", "file:yang@mail.ef.local ryu@mail.ef.local:"
				+ eml.replace("Lunch", "Q1/Q2: plan")));
		assertTrue(Files.exists(Paths.get(DOMAIN + "/.email/local/ef/mail/yang/incoming/ryu/Q1_Q2_ plan.eml")));
		// a file named without sender and receiver cannot be filed
		assertEquals("200 {\"result\":\"fail\"}", TestServer.multipart("/ArchivingServlet", "kind", "in", "eml", "file:lunch.eml:" + eml));
	}

	@Test
	public void attachmentsReachEachReceiversIncomingFolder() throws Exception {
		// Display names and parenthesised parts are dropped down to the local part of each
		// address; song has no drive made in this class and still receives the file.
		assertEquals("200 {\"result\":\"ok\"}", TestServer.multipart("/MultipartServlet", "MailFrom", "Yang(Manager)<yang@ef.local>",
				"MailTo", "Ryu(Staff)<ryu@ef.local>, Song<song@ef.local>", "f", "file:menu.txt:the menu"));
		assertEquals("the menu", read("/.private/.ryu/incoming/yang/menu.txt"));
		assertEquals("the menu", read("/.private/.song/incoming/yang/menu.txt"));
	}
}
