/*
 * Checks the link features for one user whose drive holds two small text files. A Get call with
 * one Object value answers a download-page link recorded in transmission, and another Object value
 * answers an RSS feed link recorded in rss_info. Both kinds of link are then followed through the
 * download servlet. The mail tests send to two receivers and read the result back, either from the
 * IMAP server on port 3143 or from the numbered directories of the mail adapter. Tests share the
 * home folder and the database, so each reads back only rows keyed by its own link, sequence or
 * subject.
 */
package com.cytalix.ef.protocol.tao;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** Links to files: web links, RSS feeds and their downloads, link mails (TaoBroker Get/SendMail/SendLinkMail, /rss/Feed, /DownloadServlet). */
public class WeblinkTest {

	static final String HOME = TestServer.DOMAIN + "/.ef.local/.private/.song";
	/**
	 * The listing is handed to the send calls as xmlData, and its sizes match the byte lengths
	 * written in setup: 8 for "the plan" and 4 for "memo".
	 */
	static final String FILES = "<list><file><name>plan.txt</name><path>/plan.txt</path><size>8</size></file>"
			+ "<file><name>memo.txt</name><path>/memo.txt</path><size>4</size></file></list>";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		TestServer.addUserWithDrive("song", 300);
		Files.write(Paths.get(HOME + "/plan.txt"), "the plan".getBytes());
		Files.write(Paths.get(HOME + "/memo.txt"), "memo".getBytes());
	}

	/** The subjects of the mails in the SMTP stand-in's box of address. */
	static String mailbox(String address) throws Exception {
		Store store = Session.getInstance(new Properties()).getStore("imap");
		store.connect("127.0.0.1", 3143, address, "any");
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_ONLY);
		StringBuilder subjects = new StringBuilder();
		for (Message m : inbox.getMessages())
			subjects.append(m.getFrom()[0]).append(' ').append(m.getSubject()).append(';');
		store.close();
		return subjects.toString();
	}

	@Test
	public void aWebLinkIsMadeForAFileOfAReadableFolder() throws Exception {
		TestServer.login("song", false);
		String reply = TestServer.tao("Get", "Object", "1048576", "Parent", "300", "Target", "/plan.txt", "Type", "2");
		assertTrue(reply, reply.startsWith("200 http://localhost:8080/mail/download.jsp?idx="));
		// Everything after idx= is the link's key into the transmission table.
		String idx = reply.substring(reply.indexOf("idx=") + 4);
		// The link is stored with status 1, a limit of 10 downloads and a limit date 7 days after
		// its send date.
		assertEquals("300 /plan.txt 1 10 7", TestServer.query("SELECT CONCAT_WS(' ', folderid, path, status, limitcount, DATEDIFF(limitdate, senddate)) FROM transmission WHERE idx = ?", idx));
		// A folder the user cannot read is refused instead of being linked.
		assertEquals("500 ForbiddenException", TestServer.tao("Get", "Object", "1048576", "Parent", "100", "Target", "/x.txt", "Type", "2"));
	}

	@Test
	public void anRssDownloadIsCountedUpToTheLinkLimit() throws Exception {
		TestServer.login("song", false);
		String reply = TestServer.tao("Get", "Object", "67108864", "Parent", "300", "Target", "/plan.txt", "Type", "2");
		assertTrue(reply, reply.startsWith("200 http://localhost:8080/rss/Feed?s="));
		// query keeps the whole query string, including its leading question mark, so it can be
		// replayed against the download servlet. seq is the feed key, found as seq in rss_info and
		// as di_seq in transmission.
		String query = reply.substring(reply.indexOf('?')), seq = query.substring(query.indexOf("seq=") + 4);
		assertEquals("10", TestServer.query("SELECT limited FROM rss_info WHERE seq = ?", seq));

		assertEquals("200 the plan", TestServer.request("/DownloadServlet" + query));
		// Lowering the limit to 2 after one download leaves exactly one more. The third call then
		// gets a page with a script alert instead of the file, and downcount stays at 2.
		TestServer.query("UPDATE transmission SET limitcount = 2 WHERE di_seq = ?", seq);
		assertEquals("200 the plan", TestServer.request("/DownloadServlet" + query));
		assertTrue(TestServer.request("/DownloadServlet" + query).contains("alert("));
		assertEquals("2 /plan.txt", TestServer.query("SELECT CONCAT_WS(' ', downcount, path) FROM transmission WHERE di_seq = ?", seq));
		// a feed older than its valid days is refused
		TestServer.query("UPDATE rss_info SET regdate = NOW() - INTERVAL 11 DAY WHERE seq = ?", seq);
		assertTrue(TestServer.request("/DownloadServlet" + query).contains("alert("));
	}

	@Test
	public void aFeedListsTheFilesOfAFolder() throws Exception {
		// The empty subdirectory must not appear as a feed entry, so the feed is shown to list
		// files only.
		Files.createDirectories(Paths.get(HOME + "/docs/sub"));
		Files.write(Paths.get(HOME + "/docs/a.txt"), "aaa".getBytes());
		TestServer.login("song", false);
		String link = TestServer.tao("Get", "Object", "67108864", "Parent", "300", "Target", "/docs", "Type", "2");
		String query = link.substring(link.indexOf('?'));
		String feed = TestServer.request("/rss/Feed" + query);
		assertTrue(feed, feed.startsWith("200 <?xml") && feed.contains("<title>a.txt</title>") && !feed.contains("<title>sub</title>"));
		// the entry's link downloads the file
		String entry = feed.substring(feed.indexOf("/mail/download.jsp?s=") + 18, feed.indexOf("</link>", feed.indexOf("/mail/download.jsp?s=")));
		assertEquals("200 aaa", TestServer.request("/DownloadServlet" + entry.replace("&amp;", "&")));
		// a feed of a folder that is gone
		Files.delete(Paths.get(HOME + "/docs/a.txt"));
		Files.delete(Paths.get(HOME + "/docs/sub"));
		Files.delete(Paths.get(HOME + "/docs"));
		// Only the three-character status prefix of the reply is compared.
		assertEquals("404", TestServer.request("/rss/Feed" + query).substring(0, 3));
	}

	@Test
	public void aLinkMailGoesToEveryReceiverWithEveryFile() throws Exception {
		TestServer.login("song", false);
		// The two Receiver pairs give two addresses, and Contents is passed URL-encoded.
		String reply = TestServer.tao("SendMail", "Target", "300", "Sender", "boss@ef.local", "Receiver", "kim@example.com", "Receiver", "lee@example.com",
				"InBound", "false", "Subject", "Plans", "Contents", "see%20these", "xmlData", FILES);
		assertTrue(reply, reply.startsWith("200"));
		// Counting distinct addresses and paths for this subject shows that both receivers and
		// both files were recorded.
		assertEquals("2 2", TestServer.query("SELECT CONCAT_WS(' ', COUNT(DISTINCT to_addr), COUNT(DISTINCT path)) FROM transmission WHERE subject = 'Plans'"));
		// sent from the user's own address, whatever Sender says
		assertTrue(mailbox("lee@example.com").endsWith("song@ef.local Plans;"));
	}

	@Test
	public void linkedFilesArePostedToTheMailAdapter() throws Exception {
		TestServer.login("song", false);
		File mails = new File("/var/lib/ef/stubs/mailadapter/mails");
		// Posted mails are numbered subdirectories, so the count before sending gives the number
		// of the next one.
		int before = mails.exists() ? mails.list().length : 0;
		String reply = TestServer.tao("SendLinkMail", "Target", "300", "Sender", "boss@ef.local", "Receiver", "kim@example.com", "Receiver", "lee@example.com",
				"InBound", "false", "Subject", URLEncoder.encode("Big files", "UTF-8"), "Contents", "here", "xmlData", FILES);
		assertTrue(reply, reply.startsWith("200"));
		File mail = new File(mails, String.valueOf(before + 1));
		JSONObject sent = new JSONObject(new String(Files.readAllBytes(new File(mail, "mail.json").toPath()), "UTF-8"));
		// MailTo joins the receivers with semicolons, in the order they were given.
		assertEquals("song@ef.local kim@example.com;lee@example.com Big files", sent.getString("MailFrom") + " " + sent.getString("MailTo") + " " + sent.getString("MailTitle"));
		// The linked file is copied into the mail's directory under its own name.
		assertEquals("the plan", new String(Files.readAllBytes(new File(mail, "plan.txt").toPath())));
		// a listed file that is gone is reported, not taken as sent
		assertEquals("500 CreateFailureException", TestServer.tao("SendLinkMail", "Target", "300", "Sender", "song@ef.local", "Receiver", "kim@example.com", "InBound", "false",
				"Subject", "Gone", "Contents", "x", "xmlData", "<list><file><name>gone.txt</name><path>/gone.txt</path><size>1</size></file></list>"));
	}
}
