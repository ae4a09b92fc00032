/*
 * Whole files move between disk and byte arrays: writeToFile replaces a file's contents with a
 * buffer, and readFromFile loads a whole file into memory. Each call opens and closes its own
 * stream, so the two methods share no state.
 */
package com.cytalix.commons.util.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Failures while opening or writing the file are rethrown as unchecked exceptions.
 */
public class FileIOUtil {
	public static void writeToFile(String fileName, byte[] data) {

		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(new File(
					fileName)));
			bos.write(data);
			bos.flush();
		} catch (IOException e) {
			// Write failures surface unchecked, so callers need no throws clause; a failure while
			// closing is only printed and does not stop the method.
			throw new RuntimeException(e);
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static byte[] readFromFile(String fileName) throws IOException {

		BufferedInputStream bis = null;
		int readByte = 0;
		byte[] buf = new byte[1024];
		byte[] byteRes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			bis = new BufferedInputStream(new FileInputStream(
					new File(fileName)));
			
			// Reads in 1024-byte chunks until -1 marks the end of the file, copying only the
			// readByte bytes that each read filled.
			while ((readByte = bis.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, readByte);
			}

			byteRes = baos.toByteArray();
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return byteRes;
	}
}
