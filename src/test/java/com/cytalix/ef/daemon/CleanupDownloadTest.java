/*
 * Seeds two download_url rows with files under /var/lib/ef/download, one overdue and one still
 * valid, plus a takeout PDF tied to the overdue row. The CleanupDownload job is then run, first
 * without a passed licence test and then with one. Only the second run may delete anything. It
 * must remove the overdue file and its PDF, keep the current file, and set file_state to 1 on the
 * overdue row alone.
 */
package com.cytalix.ef.daemon;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** The nightly clean-up of download URLs past their limit date (Quartz job CleanupDownload). */
public class CleanupDownloadTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/** A download URL whose file is kept under the download folder, valid for days (negative: overdue). */
	private static Path link(String uuid, int days) throws Exception {
		// The row is deleted first so that the test can be rerun with the same ids.
		TestServer.query("DELETE FROM download_url WHERE id = ?", uuid);
		// days is added to NOW(), so -1 gives a limit that passed yesterday and 3 a limit three
		// days ahead.
		TestServer.query("INSERT INTO download_url (id, userid, filename, limitcount, limitdate) VALUES (?, 'admin', 'f.docx', 5, NOW() + INTERVAL ? DAY)", uuid, days);
		Path file = Paths.get("/var/lib/ef/download", uuid);
		Files.createDirectories(file.getParent());
		// The file is named by the row id and holds the id as its content.
		Files.write(file, uuid.getBytes());
		return file;
	}

	@Test
	public void overdueFilesAndTheirPdfAreRemovedAndMarkedExpired() throws Exception {
		Path old = link("overdue0001", -1), kept = link("current0001", 3);
		Path pdf = Paths.get("/var/lib/ef/download/pdf/77/f.pdf");
		Files.createDirectories(pdf.getParent());
		Files.write(pdf, new byte[] { 1 });
		// The takeout row copies the overdue link's idx, which ties its pdf_path to that link.
		TestServer.query("INSERT INTO download_takeout (idx, requester, approver, pdf_path) SELECT idx, 'admin', 'admin', ? FROM download_url WHERE id = 'overdue0001'", pdf.toString());

		TestServer.runJob("CleanupDownload", false);
		assertTrue("the job waits for a passed licence test", Files.exists(old));
		TestServer.runJob("CleanupDownload", true);
		assertFalse(Files.exists(old));
		assertFalse(Files.exists(pdf));
		assertTrue(Files.exists(kept));
		assertEquals("1", TestServer.query("SELECT file_state FROM download_url WHERE id = 'overdue0001'"));
		assertEquals("0", TestServer.query("SELECT file_state FROM download_url WHERE id = 'current0001'"));
	}
}
