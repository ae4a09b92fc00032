/*
 * Stand-in for the JAI rendered image node (javax.media.jai), which no registry serves.
 * getAsBufferedImage decodes the stream through javax.imageio. A 4-band image (a CMYK JPEG) is read
 * with readRaster, which gives the component values as stored in the file (ImageReader.read either
 * refuses CMYK or, on newer JDKs, inverts it), and wrapped in a BufferedImage with a plain 4-band
 * CMYK colour space, so that bands 0-3 are C, M, Y and K (what
 * com.cytalix.ef.converter.CMYK2RGBConverter reads). Anything else comes from ImageReader.read.
 */
package javax.media.jai;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import com.sun.media.jai.codec.SeekableStream;

public class RenderedOp {

	private final SeekableStream src;

	RenderedOp(SeekableStream src) {
		this.src = src;
	}

	public BufferedImage getAsBufferedImage() {
		try (ImageInputStream iis = ImageIO.createImageInputStream(src)) {
			Iterator<ImageReader> it = ImageIO.getImageReaders(iis);
			if (!it.hasNext())
				throw new IIOException("no image reader for this stream");
			ImageReader reader = it.next();
			try {
				reader.setInput(iis);
				if (reader.canReadRaster()) {
					Raster r = reader.readRaster(0, null);
					if (r.getNumBands() == 4) {
						WritableRaster w = Raster.createWritableRaster(r.getSampleModel(), r.getDataBuffer(), null);
						ComponentColorModel cm = new ComponentColorModel(new CmykColorSpace(), false, false,
								Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
						return new BufferedImage(cm, w, false, null);
					}
				}
				return reader.read(0);
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/* Naive CMYK <-> RGB, only so that a BufferedImage can carry four CMYK bands. */
	private static class CmykColorSpace extends ColorSpace {

		CmykColorSpace() {
			super(ColorSpace.TYPE_CMYK, 4);
		}

		public float[] toRGB(float[] v) {
			float k = 1 - v[3];
			return new float[] { (1 - v[0]) * k, (1 - v[1]) * k, (1 - v[2]) * k };
		}

		public float[] fromRGB(float[] rgb) {
			float k = 1 - Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
			if (k >= 1)
				return new float[] { 0, 0, 0, 1 };
			return new float[] { (1 - rgb[0] - k) / (1 - k), (1 - rgb[1] - k) / (1 - k), (1 - rgb[2] - k) / (1 - k), k };
		}

		public float[] toCIEXYZ(float[] v) {
			return ColorSpace.getInstance(ColorSpace.CS_sRGB).toCIEXYZ(toRGB(v));
		}

		public float[] fromCIEXYZ(float[] xyz) {
			return fromRGB(ColorSpace.getInstance(ColorSpace.CS_sRGB).fromCIEXYZ(xyz));
		}
	}
}
