/*
 * Stand-in for the JAI operator factory (javax.media.jai), which no registry serves. Only the
 * "stream" operation is here: it wraps the given SeekableStream in a RenderedOp that decodes it
 * through javax.imageio when asked.
 */
package javax.media.jai;

import com.sun.media.jai.codec.SeekableStream;

public class JAI {

	public static RenderedOp create(String opName, Object param) {
		if (!"stream".equalsIgnoreCase(opName))
			throw new IllegalArgumentException("only the \"stream\" operation is supported: " + opName);
		return new RenderedOp((SeekableStream) param);
	}
}
