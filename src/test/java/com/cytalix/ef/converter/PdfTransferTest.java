package com.cytalix.ef.converter;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/**
 * A PDF sent to the peer box in chunks (HttpConnection.sendFile to TransmitServlet); the peer here
 * is this server itself (WEBLINK_CREATE_SERVER_URL), so it appends what it receives to the same path.
 */
public class PdfTransferTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void aFileOfSeveralChunksArrivesWhole() throws Exception {
		byte[] pdf = new byte[2 * 1024 * 1024 + 4321];
		new Random(7).nextBytes(pdf);
		Path path = Paths.get("/var/lib/ef/download/pdf/test/report.pdf");
		Files.createDirectories(path.getParent());
		Files.write(path, pdf);

		Map<String, Object> result = PDFConverter.sendPDFFile(path.toString(), "admin");
		assertTrue((Boolean) result.get("result"));
		assertEquals(path.toString(), URLDecoder.decode(result.get("file_path").toString(), "UTF-8"));
		ByteArrayOutputStream twice = new ByteArrayOutputStream();
		twice.write(pdf);
		twice.write(pdf);
		assertArrayEquals(twice.toByteArray(), Files.readAllBytes(path));
	}

	@Test
	public void aMissingFileIsNotSent() throws Exception {
		Map<String, Object> result = PDFConverter.sendPDFFile("/var/lib/ef/test/none.pdf", "admin");
		assertFalse((Boolean) result.get("result"));
		assertEquals("target file not exists", result.get("msg"));
	}
}
