/*
 * Stand-in for the JAI codec registry (com.sun.media.jai.codec), which no registry serves. Only
 * getDecoderNames is here: it sniffs the magic bytes at the stream's position and answers one name
 * ("jpeg", "png", "gif", "bmp", "tiff" or "pnm"), or an empty array when none matches. WBMP has no
 * magic number and is not recognised. The stream is put back where it was.
 */
package com.sun.media.jai.codec;

import java.io.IOException;

public class ImageCodec {

	public static String[] getDecoderNames(SeekableStream src) {
		byte[] h = new byte[8];
		int n = 0;
		try {
			long pos = src.getFilePointer();
			int r;
			while (n < h.length && (r = src.read(h, n, h.length - n)) > 0)
				n += r;
			src.seek(pos);
		} catch (IOException e) {
			return new String[0];
		}
		String name = null;
		if (n >= 2 && u(h[0]) == 0xFF && u(h[1]) == 0xD8)
			name = "jpeg";
		else if (n >= 8 && u(h[0]) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G'
				&& h[4] == 0x0D && h[5] == 0x0A && h[6] == 0x1A && h[7] == 0x0A)
			name = "png";
		else if (n >= 4 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8')
			name = "gif";
		else if (n >= 2 && h[0] == 'B' && h[1] == 'M')
			name = "bmp";
		else if (n >= 4 && ((h[0] == 'I' && h[1] == 'I' && h[2] == 42 && h[3] == 0)
				|| (h[0] == 'M' && h[1] == 'M' && h[2] == 0 && h[3] == 42)))
			name = "tiff";
		else if (n >= 2 && h[0] == 'P' && h[1] >= '1' && h[1] <= '6')
			name = "pnm";
		return name == null ? new String[0] : new String[] { name };
	}

	private static int u(byte b) {
		return b & 0xFF;
	}
}
