package com.cytalix.ef.eml;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
		TestServer.addUserWithDrive("yang", 360);
		TestServer.addUserWithDrive("ryu", 362);
	}

	/** A multipart POST of name/value pairs; a value "file:NAME:TEXT" is a file part NAME holding TEXT. Answers "status body". */
	static String multipart(String path, String... params) throws Exception {
		String b = "----ef" + System.nanoTime();
		HttpURLConnection con = (HttpURLConnection) new URL(TestServer.URL + path).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = con.getOutputStream();
		for (int i = 0; i < params.length; i += 2) {
			String[] file = params[i + 1].startsWith("file:") ? params[i + 1].split(":", 3) : null;
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\""
					+ (file == null ? "" : "; filename=\"" + file[1] + "\"") + "\r\n\r\n" + (file == null ? params[i + 1] : file[2]) + "\r\n").getBytes("UTF-8"));
		}
		out.write(("--" + b + "--\r\n").getBytes("UTF-8"));
		out.close();
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int n; in != null && (n = in.read()) >= 0;)
			body.write(n);
		return con.getResponseCode() + " " + body.toString("UTF-8").trim();
	}

	static final String DOMAIN = TestServer.DOMAIN + "/.ef.local";

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(DOMAIN + path)), "UTF-8");
	}

	@Test
	public void attachmentsOfALinkMailAreStoredAndLinked() throws Exception {
		TestServer.query("DELETE FROM transmission WHERE folderid = '360'");
		String reply = multipart("/LinkmailServlet", "userid", "yang", "a", "file:offer.txt:the offer", "b", "file:terms.txt:the terms");
		assertEquals(reply, 2, reply.split("/mail/download.jsp\\?idx=").length / 2);
		assertEquals("the offer", read("/.private/.yang/offer.txt"));
		assertEquals("2", TestServer.query("SELECT COUNT(*) FROM transmission WHERE folderid = '360' AND path IN ('/offer.txt', '/terms.txt')"));
		// a user id leading out of the private folders is refused
		assertEquals("200 FAIL", multipart("/LinkmailServlet", "userid", "/../../x", "a", "file:x.txt:x"));
	}

	@Test
	public void aMailIsArchivedUnderItsDomainAndKind() throws Exception {
		String eml = "Subject: Lunch\r\nFrom: yang@mail.ef.local\r\nTo: ryu@mail.ef.local\r\n\r\nat noon";
		assertEquals("200 {\"result\":\"ok\"}", multipart("/ArchivingServlet", "kind", "in", "eml", "file:yang@mail.ef.local ryu@mail.ef.local:" + eml));
		assertTrue(read("/.email/local/ef/mail/yang/incoming/ryu/Lunch.eml").endsWith("at noon"));
		assertEquals("200 {\"result\":\"ok\"}", multipart("/ArchivingServlet", "kind", "out", "eml", "file:yang@mail.ef.local ryu@mail.ef.local:" + eml));
		assertTrue(Files.exists(Paths.get(DOMAIN + "/.email/local/ef/mail/ryu/outgoing/yang/Lunch.eml")));
		// a file named without sender and receiver cannot be filed
		assertEquals("200 {\"result\":\"fail\"}", multipart("/ArchivingServlet", "kind", "in", "eml", "file:lunch.eml:" + eml));
	}

	@Test
	public void attachmentsReachEachReceiversIncomingFolder() throws Exception {
		assertEquals("200 {\"result\":\"ok\"}", multipart("/MultipartServlet", "MailFrom", "Yang(Manager)<yang@ef.local>",
				"MailTo", "Ryu(Staff)<ryu@ef.local>, Song<song@ef.local>", "f", "file:menu.txt:the menu"));
		assertEquals("the menu", read("/.private/.ryu/incoming/yang/menu.txt"));
		assertEquals("the menu", read("/.private/.song/incoming/yang/menu.txt"));
	}
}
