package com.cytalix.ef.converter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Makes thumbnails with javax.imageio only.
 */
public class JavaThumb {

	/**
	 * Shrinks srcFile to fit within maxWidth x maxHeight, keeping its aspect ratio, and writes it
	 * to destFile as JPEG whatever its extension. Smaller images keep their size and transparent
	 * parts become white. quality is not used: the JPEG encoder's default quality applies (the
	 * only caller passes 0).
	 */
	public void transform(String srcFile, String destFile, int maxWidth, int maxHeight, int quality) throws IOException {
		BufferedImage src = ImageIO.read(new File(srcFile));
		if (src == null) {
			throw new IOException("Not a readable image: " + srcFile);
		}

		double ratio = Math.min(1.0, Math.min((double) maxWidth / src.getWidth(), (double) maxHeight / src.getHeight()));
		int width = Math.max(1, (int) Math.round(src.getWidth() * ratio));
		int height = Math.max(1, (int) Math.round(src.getHeight() * ratio));

		BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, width, height, Color.WHITE, null);
		} finally {
			g.dispose();
		}

		if (!ImageIO.write(thumb, "jpg", new File(destFile))) {
			throw new IOException("No JPEG writer");
		}
	}
}
