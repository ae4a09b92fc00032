/*
 * Stand-in for the vendor ARIA cipher library (kr.re.nsri.aria), which no registry serves.
 * Written from what the project's callers need (SecurityUtil.encryptFileByARIA / decryptFileByARIA):
 * the first `ratio` percent of the file is run through ARIA in SIC/CTR mode (BouncyCastle's
 * ARIAEngine) and the rest is copied as it is, so the length does not change and
 * decryptFile(encryptFile(x)) == x. The key and IV are fixed inside this class, so files written by
 * the vendor library cannot be read here, nor the other way round.
 */
package kr.re.nsri.aria;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class Aria {

	private static final byte[] KEY = "cytalix-aria-key".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
	private static final byte[] IV = new byte[16];

	public static boolean encryptFile(File plain, File crypto, int ratio) {
		return run(plain, crypto, ratio);
	}

	public static boolean decryptFile(File crypto, File plain, int ratio) {
		return run(crypto, plain, ratio);
	}

	/* CTR mode is its own inverse, so one pass serves both directions. */
	private static boolean run(File in, File out, int ratio) {
		int r = Math.max(0, Math.min(100, ratio));
		long remaining = in.length() * r / 100;
		StreamCipher cipher = SICBlockCipher.newInstance(new ARIAEngine());
		cipher.init(true, new ParametersWithIV(new KeyParameter(KEY), IV));
		try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
			byte[] buf = new byte[8192];
			byte[] enc = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				int c = (int) Math.min(n, remaining);
				if (c > 0) {
					cipher.processBytes(buf, 0, c, enc, 0);
					System.arraycopy(enc, 0, buf, 0, c);
					remaining -= c;
				}
				os.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
