package com.cytalix.ef.converter;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * <p>이미지의 리사이즈를 위한 용도로 사용되는 클래스입니다.
 *
 * <p>이미지 헤더를 해독하여 BMP, GIF, JPEG, PNG, PNM, TIFF, WBMP 이미지 포맷을 구분합니다.
 * <p>썸네일 및 미리보기 이미지를 생성합니다.
 * <p>이미지 핸들링에 이미지처리 자바 API(JAI)를 사용합니다.
 *
 * <p>createThumbnail2, createPreviewImage2, resizeImage2 는 JAI 대신
 * ImageIcon 과 ImageIO 를 사용하여 리사이즈를 수행합니다.
 */
public class ImageResizer extends Thread{

	private static Logger log = Logger.getLogger(ImageResizer.class);
	/** 이미지 포맷 BMP : Windows Bitmap */
	public static final String BMP = "bmp";
	/** 이미지 포맷 FPX : FlashPix */
	public static final String FPX = "fpx";
	/** 이미지 포맷 GIF : Graphics Interchange Format */
	public static final String GIF = "gif";
	/** 이미지 포맷 JPEG : Joint Photographic Experts Group */
	public static final String JPEG = "jpeg";
	/** 이미지 포맷 PNG : Portable Network Graphics */
	public static final String PNG = "png";
	/** 이미지 포맷 PNM : Portable aNy Map file format */
	public static final String PNM = "pnm";
	/** 이미지 포맷 TIFF : Tagged Image File Format */
	public static final String TIFF = "tiff";
	/** 이미지 포맷 WBMP : Wireless Bitmap */
	public static final String WBMP = "wbmp";

	/** 썸네일링 작업 표준 가로 사이즈 및 세로 사이즈 */
	public static final double THUMB_MAX_WIDTH	= 100;
	public static final double THUMB_MAX_HEIGHT = 100;
	/** 미리보기 작업 표준 가로사이즈 및 세로 사이즈 */
	public static final double PREVIEW_MAX_WIDTH = 600;
	public static final double PREVIEW_MAX_HEIGHT = 550;

	/** 원본 이미지 경로  */
	private String originImage;
	/** 썸네일 이미지 경로 */
	private String thumbnailImage;
	/** 미리보기 이미지 경로 */
	private String previewImage;

	public ImageResizer() {}
	/**
	 * The three paths are read only by run(). The no-arg constructor leaves them null, so such an
	 * instance is for the direct methods only.
	 */
	public ImageResizer(String originImage, String thumbnailImage, String previewImage) {
		this.originImage = originImage;
		this.thumbnailImage = thumbnailImage;
		this.previewImage = previewImage;
	}

	/**
	 * 썸네일 및 미리보기 생성을 위한 Thread 처리
	 */
    public void run() {
        // Thumbnail and preview are made only when the file header decodes as one of the seven
        // supported formats. Otherwise run() writes nothing.
        if(isImageFormat(originImage)) {
            createThumbnail(originImage, thumbnailImage);
            createPreviewImage(originImage, previewImage);
        }
    }

	/**
	 * 파일확장자가 아닌 이미지헤더 포맷의 실제 해독을 통해서 이미지 포맷을 분석합니다.
	 * <p><b>확장자 명을 변경하거나 위조해도</b> 상관 없이 이미지를 구분해냅니다.<br>
	 * 체크할 수 없는 이미지 포맷의 경우는 빈문자열을
	 * 리턴하며, 처리가능한 문자열의 경우는 {@link #BMP BMP}, {@link #GIF GIF},
	 *  {@link #JPEG JPEG}, {@link #PNG PNG}, {@link #PNM PNM}, {@link #TIFF TIFF}, {@link #WBMP WBMP}
	 * 의 문자열을 리턴합니다.
	 *
	 * <p>사용되는 라이브러리 : com.sun.media.jai.codec.*
	 *
	 *
	 * @param img		체크하고자 하는 이미지 파라메터의 전체경로
	 * @return String	이미지의 포맷 값 BMP, GIF, JPEG,PNG,PNM,TIFF,WBMP
	 */
	public String checkFormat(String img) {
		String format = "";
		FileSeekableStream fst = null;
		try{
			fst =  new FileSeekableStream( img);
			// Only the first decoder name is used. An empty array makes idec[0] throw
			// ArrayIndexOutOfBoundsException, which is handled below as "not an image".
			String[] idec = ImageCodec.getDecoderNames( fst);

			// FPX is declared but not matched here, so a FlashPix file yields an empty string.
			if( idec[0].equals( BMP)) {
				format = BMP;
				return format;
			}
			if( idec[0].equals( GIF)) {
				format = GIF;
				return format;
			}
			if( idec[0].equals( JPEG)) {
				format = JPEG;
				return format;
			}
			if( idec[0].equals( PNG)) {
				format = PNG;
				return format;
			}
			if( idec[0].equals( PNM)) {
				format = PNM;
				return format;
			}
			if( idec[0].equals( TIFF)) {
				format = TIFF;
				return format;
			}
			if( idec[0].equals( WBMP)) {
				format = WBMP;
				return format;
			}
			return format;

		}catch(ArrayIndexOutOfBoundsException ai2) {
			// No decoder recognised the header. The file is treated as unsupported without
			// logging.
			return format;

		}catch(Exception e) {
			// Other failures, such as an unreadable path, are logged and also reported as
			// unsupported.
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return format;

		}finally {
			if(fst != null) {
				// Close errors are ignored so the format already computed is still returned.
				try{fst.close();}catch(IOException ignore){}
			}
		}
	}

	/**
	 * 이 클래스를 통해서 처리할 수 있는 이미지 포맷인가를 체크합니다.
	 * <br>이미지의 이름과 확장자를 변경하더라도( Ex test.jpg --> test.txt )
	 * 실질적인 이미지의 인식에는 영향을 주지 않습니다.
	 *
	 * @param img	체크할 이미지의 전체경로
	 * @return boolean	입력한 이미지가 이미지 포맷를 가진 경우 true, 아닌 경우 false
	 * @see #checkFormat(String)
	 */
	public boolean isImageFormat(String img) {
		//체크값이 빈문자열이 아니면 true
		return !(checkFormat(img).equals(""));
	}

	/**
	 * 원본 이미지로 썸네일 이미지를 생성합니다.
	 * 생성할 이미지의 기반 크기는
	 * {@link #THUMB_MAX_WIDTH THUMB_MAX_WIDTH} 및 {@link #THUMB_MAX_HEIGHT THUMB_MAX_HEIGHT} 를 사용합니다.
	 *
	 * @param originImage		변환하고자 하는 원본 이미지 명
	 * @param thumbnailImage	생성되어질 썸네일의 이미지 전체 경로
	 */
	public void createThumbnail(String originImage, String thumbnailImage) {
		resizeImage(originImage, thumbnailImage, THUMB_MAX_WIDTH, THUMB_MAX_HEIGHT);
	}

	/**
	 * 원본 이미지로 미리보기 이미지를 생성합니다.
	 * 생성할 이미지의 기반 크기는
	 * {@link #PREVIEW_MAX_WIDTH PREVIEW_MAX_WIDTH} 및 {@link #PREVIEW_MAX_HEIGHT PREVIEW_MAX_HEIGHT}
	 * 값을 사용합니다.
	 *
	 * @param originImage		변환하고자 하는 원본 이미지 명
	 * @param thumbnailImage	생성되어질 미리보기의 이미지 전체 경로
	 */
	public void createPreviewImage(String originImage, String thumbnailImage) {
		resizeImage(originImage, thumbnailImage, PREVIEW_MAX_WIDTH, PREVIEW_MAX_HEIGHT);
	}


	/**
	 * 원본 이미지로 JPEG 형태의 썸네일 이미지를 생성합니다.
	 * 생성할 이미지의 기반 크기는
	 * {@link #THUMB_MAX_WIDTH THUMB_MAX_WIDTH} 및 {@link #THUMB_MAX_HEIGHT THUMB_MAX_HEIGHT} 를 사용합니다.
	 *
	 * @param originImage		변환하고자 하는 원본 이미지 명
	 * @param thumbnailImage	생성되어질 썸네일의 이미지 전체 경로
	 */
	public void createThumbnail2(String originImage, String thumbnailImage) {
		resizeImage2(originImage, thumbnailImage, THUMB_MAX_WIDTH, THUMB_MAX_HEIGHT);
	}

	/**
	 * 원본 이미지로 JPEG 형태의 미리보기 이미지를 생성합니다.
	 * 생성할 이미지의 기반 크기는
	 * {@link #PREVIEW_MAX_WIDTH PREVIEW_MAX_WIDTH} 및 {@link #PREVIEW_MAX_HEIGHT PREVIEW_MAX_HEIGHT}
	 * 값을 사용합니다.
	 *
	 * @param originImage		변환하고자 하는 원본 이미지 명
	 * @param thumbnailImage	생성되어질 미리보기의 이미지 전체 경로
	 */
	public void createPreviewImage2(String originImage, String thumbnailImage) {
		resizeImage2(originImage, thumbnailImage, PREVIEW_MAX_WIDTH, PREVIEW_MAX_HEIGHT);
	}

	/**
	 * 최대 사이즈를 입력 파라메터로하여 JavaThumb 로 이미지를 리사이즈 합니다.
	 *
	 * @param originImage		리사이즈 필요한 오리지날 이미지의 파일명
	 * @param thumbnailImage	썸네일 또는 미리보기 파일 명
	 * @param width		최대 너비
	 * @param height	최대 높이
	 */
	public void resizeImage(String originImage,	String thumbnailImage, double width, double height) {
		JavaThumb t = new JavaThumb();
		try {
			// Bounds are truncated to int: 100x100 for thumbnails and 600x550 for previews.
			// Failures are only logged, so callers get no signal that the output was not written.
			t.transform( originImage , thumbnailImage, (int) width, (int) height, 0 );

		}catch (Exception e) { com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace()); }
	}


	/**
	 * 최대 사이즈를 입력 파라메터로하는 이미지를 리사이즈 합니다.
	 * 가로가 세로보다 긴 경우 최대 너비에, 그렇지 않은 경우 최대 높이에 맞추어
	 * 가로 세로 비율을 유지하여 리사이즈 하고 JPEG 로 저장합니다.
	 * <p>파일명에 "cmyk" 가 포함된 경우 JAI 로 읽어 RGB 로 변환한 후 처리합니다.
	 *
	 * @param originImage		리사이즈 필요한 오리지날 이미지의 파일명
	 * @param thumbnailImage	썸네일 또는 미리보기 파일 명
	 * @param width		최대 너비
	 * @param height	최대 높이
	 */
	public void resizeImage2(String originImage, String thumbnailImage, double width, double height) {
		FileSeekableStream fss = null;
		try {
			ImageIcon ic = null;
			ImageIcon tc = null;
			// Routing is by file name, not by image content. A path containing "cmyk" in any case
			// goes through JAI and RGB conversion.
			if(originImage.toLowerCase().indexOf("cmyk") != -1) {
				fss = new FileSeekableStream(originImage);
				RenderedOp render = JAI.create("stream",fss);
				BufferedImage bi = render.getAsBufferedImage();
				bi.flush();
				bi = CMYK2RGBConverter.cmyk2rgb(bi);
				ic = new ImageIcon(bi);
			}else {
				ic = new ImageIcon(originImage);
			}

			// Landscape images are fitted to the max width, all others (square included) to the
			// max height. -1 keeps the aspect ratio. Only one bound applies, so 1000x999 with
			// preview bounds becomes about 600x599, taller than 550. Small images are enlarged:
			// 50x40 becomes 100x80.
			if(ic.getIconWidth() > ic.getIconHeight()) {
				// Wrapping the scaled image in ImageIcon waits for it to load. getIconWidth and
				// getIconHeight then return real sizes, and drawImage gets complete pixels.
				tc = new ImageIcon(ic.getImage().getScaledInstance((int)width, -1, Image.SCALE_SMOOTH));
			}else {
				tc = new ImageIcon(ic.getImage().getScaledInstance(-1, (int)height, Image.SCALE_SMOOTH));
			}
			//현재 이미지 보내기
			BufferedImage bi = new BufferedImage(tc.getIconWidth(), tc.getIconHeight(),BufferedImage.TYPE_INT_RGB);
			bi.flush();

			Graphics2D g2 = bi.createGraphics();
			g2.drawImage(tc.getImage(),0,0,null);
			g2.dispose();
			// Always written as JPEG, whatever extension thumbnailImage has.
			ImageIO.write(bi,"jpg",new File(thumbnailImage));

		}catch (Exception e) { com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace()); }
		finally {
			if(fss != null) {
				try{fss.close();}catch(IOException ignore){}
			}
		}
	}

	/**
	 * 실제 이미지의 가로 및 세로 대비 출력 이미지의 가로 및 세로길이의 비 반환
	 * @param  img 이미지 객체
	 * @param  width 최대 너비
	 * @param  height 최대 높이
	 * @return double 가로 또는 세로 비율
	 */
	public double getRatio( BufferedImage img, double width, double height) { return getRatio(img.getWidth(), img.getHeight(),width, height);}

	/**
	 * 실제 이미지의 가로 및 세로 대비 출력 이미지의 가로 및 세로길이의 비 반환
	 * @param  w 이미지의 실제 너비
	 * @param  h 이미지의 실제 높이
	 * @param  width 최대 너비
	 * @param  height 최대 높이
	 * @return double 가로 또는 세로 비율
	 */
	public double getRatio( int w, int h, double width, double height) {
		// Scales only down and compares only the longer side to its bound. Example: 800x400 with
		// width 100 gives 0.125, while 80x60 gives 1.
		double ratio = 1;
		// Square images take the height branch.
		if (w > h)
		{
			if ( w > width) ratio = (width / (double) w);
			else ratio = 1;
		}
		else
		{
			if (h > height) ratio = (height / (double) h);
			else ratio = 1;
		}
		return ratio;
	}
}
