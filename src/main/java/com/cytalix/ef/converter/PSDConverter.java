/*
 * Runs as a thread that turns the source file into a temporary image through an external
 * convert.exe. It then makes thumbnail and preview JPEGs from that image with ImageResizer's
 * ImageIcon-based resizers and deletes the temporary file. The order matters because both resizers
 * read tempImage. On hosts that are not Windows, no conversion happens, so the resizers read
 * whatever tempImage already holds.
 */
package com.cytalix.ef.converter;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PSDConverter extends Thread {
	public static final String IMAGE_TYPE = "jpg";
	private String tempImage;
	private String orginImage;
	private String thumbnailImage;
	private String previewImage;
	
	public PSDConverter(){}
	public PSDConverter(	String tempImage, 
							String orginImage, 
							String thumbnailImage,
							String previewImage					){
		this.tempImage = tempImage;
		this.orginImage = orginImage;
		this.thumbnailImage = thumbnailImage;
		this.previewImage = previewImage;
	}
	
	public void run() {
		convertPsd2Image(orginImage, tempImage);
		ImageResizer ir = new ImageResizer();
		ir.createThumbnail2(tempImage, thumbnailImage);
		ir.createPreviewImage2(tempImage, previewImage);
		
		FileManager manager = new FileManager();
		// Deletion runs even when conversion or resizing failed, because each of those logs and
		// swallows its own errors.
		manager.delete(tempImage);
	}
	
	
	/**
	 * psd파일을 이미지 파일로 변환하여 대상 경로에 생성한다.
	 * Windows 환경에서만 수행되며, 루트 경로의 bin/convert.exe 를 호출한다.<br>
	 * 
	 * @param src 변환할 psd파일
	 * @param dest 변환된 이미지 파일 경로
	 */
	public void convertPsd2Image(String src, String dest) {
		InputStream is = null;
		Process proc = null;
		// Only hosts whose os.name contains "win" run the tool. Elsewhere the method returns
		// without creating dest.
		if(System.getProperty("os.name").toLowerCase().indexOf("win")!= -1) {
			try {
				String[] cmd = { Conf.getRootPath()+ File.separator+ "bin"+ File.separator+ "convert.exe", src, dest };
				ProcessBuilder pb = new ProcessBuilder(cmd);
				// Merging stderr into stdout lets the single read loop drain all tool output, so
				// the process cannot block on a full error pipe.
				pb.redirectErrorStream(true);
				proc = pb.start();
				is = proc.getInputStream();
				byte[] b = new byte[1024];
				StringBuffer sb = new StringBuffer();
				int i = 0;
				// Reading to end of stream waits until the tool closes its output before the
				// finally block destroys the process.
				while ((i = is.read(b, 0, 1024)) != -1) {
					sb.append(new String(b));
				}

			} catch (Exception e) {
				Logger.error(e,e.fillInStackTrace());
			}finally {
				if(is != null) {
					try{is.close();}catch(IOException ignore){}
				}
				if(proc != null) {
					try{proc.getErrorStream().close();}catch(IOException ignore){}
					try{proc.getOutputStream().close();}catch(IOException ignore){}
					proc.destroy();
				}
			}
		}
	}

}
