/*
 * Stand-in for the JAI codec file stream (com.sun.media.jai.codec), which no registry serves: a
 * SeekableStream over a RandomAccessFile opened read-only.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSeekableStream extends SeekableStream {

	private final RandomAccessFile file;

	public FileSeekableStream(String path) throws IOException {
		file = new RandomAccessFile(path, "r");
	}

	public int read() throws IOException {
		return file.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return file.read(b, off, len);
	}

	public long getFilePointer() throws IOException {
		return file.getFilePointer();
	}

	public void seek(long pos) throws IOException {
		file.seek(pos);
	}

	public void close() throws IOException {
		file.close();
	}
}
