/*
 * Stand-in for the JAI codec stream type (com.sun.media.jai.codec), which no registry serves: an
 * InputStream that can go back to a position, so a header can be sniffed and then read again.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableStream extends InputStream {

	public abstract long getFilePointer() throws IOException;

	public abstract void seek(long pos) throws IOException;
}
