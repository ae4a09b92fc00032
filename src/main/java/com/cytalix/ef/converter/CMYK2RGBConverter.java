/*
 * Converts a four-channel image to a new TYPE_INT_RGB image pixel by pixel. The first four raster
 * samples of each pixel are read as C, M, Y and K in 0-255, then R =
 * round((1-C/255)(1-K/255)*255), with G taken from M and B from Y in the same way. Any exception
 * is logged, and the partly filled image, or null, is returned.
 */
package com.cytalix.ef.converter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;

import org.apache.log4j.Logger;

public class CMYK2RGBConverter {
	private static Logger log = Logger.getLogger(CMYK2RGBConverter.class);

	public static BufferedImage cmyk2rgb(BufferedImage bimg) {

		com.cytalix.ef.util.Logger.debug("cmyk2rgb");
		BufferedImage bimg2 = null;

		try {
			int width = bimg.getWidth();
			int height = bimg.getHeight();
			bimg2 = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

			double Cyan = 0;
			double Magenta = 0;
			double Yellow = 0;
			double Black = 0;
			Color colRGB = null;

			Raster raster = bimg.getData(); // raster is equipped with pixel
			// data
			double[] colores = new double[10];
			// number of spot colors + 4

			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// get value by (x,y)
					raster.getPixel(x, y, colores); // store pixel value

					Cyan = colores[0];
					Magenta = colores[1];
					Yellow = colores[2];
					Black = colores[3];

					// code to convert cmyk to rgb
					final double dc = Cyan / 255;
					final double dm = Magenta / 255;
					final double dy = Yellow / 255;
					final double dk = Black / 255;

					// For example, C=0 and K=128 give dk≈0.502, so R=round(1*0.498*255)=127.
					final double dr = Math.round((1 - dc) * (1 - dk) * 255.0);
					final double dg = Math.round((1 - dm) * (1 - dk) * 255.0);
					final double db = Math.round((1 - dy) * (1 - dk) * 255.0);

					// The Color constructor accepts only 0-255. A sample outside that range ends
					// the loop through the catch block.
					colRGB = new Color(new Double(dr).intValue(), new Double(dg).intValue(), new Double(db).intValue());
					bimg2.setRGB(x, y, colRGB.getRGB());
				}
			}

		} catch (Exception ex) {
			com.cytalix.ef.util.Logger.error(ex, ex);
		}
		return bimg2;
	}
}
