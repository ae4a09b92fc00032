/*
 * Streams the download-log query result as an .xlsx attachment in the HTTP response. A workbook
 * with one empty sheet is saved to a temp file, which supplies the package parts and styles.
 * Meanwhile the row handler writes the sheet's XML into a second temp file. substitute then copies
 * the saved workbook zip to the response, putting the generated XML in place of the sheet's own
 * entry. The workbook is saved after the rows are handled because the handler's constructor adds
 * styles to it.
 */
package com.cytalix.ef.store.dbstore.log;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.excel.SpreadsheetWriter;
import com.cytalix.ef.util.DateTime;
import com.cytalix.ef.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class DownloadLogToExcelManager {
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    /**
     * Stream target for substitute, which sets the content type and attachment headers before
     * writing the body.
     */
    private HttpServletResponse response;

	/**
	 * @param response
	 */
	public DownloadLogToExcelManager(HttpServletResponse response) {
		super();
		this.response = response;
	}

	/**
	 * @param startdate
	 * @param enddate
	 * @param search
	 * @param page
	 * @param pageLen
	 * @throws RuntimeException
	 */
    public void createSheetFile(String startdate, String enddate, String search, int page, int pageLen) throws RuntimeException {
		XSSFWorkbook workbook = null;
		SpreadsheetWriter shWriter = null;
		
		try{
			workbook = new XSSFWorkbook();
			XSSFSheet sheet = workbook.createSheet("Sheet");
			
	
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("startdate", startdate);
			map.put("enddate", enddate);
			map.put("search", search);
			// Zero-based row offset for the page: page 3 with pageLen 20 gives start 40.
			map.put("start", new Integer((page - 1)*pageLen));
			
			// With pageLen 0 no "num" key is passed, and start is 0 whatever the page.
			if(pageLen != 0) {
				map.put("num", new Integer(pageLen));
			}
			
			// Part name of the sheet inside the workbook zip. It begins with a slash, which is
			// removed before substitute compares it with zip entry names, since those have none.
			String sheetRef = sheet.getPackagePart().getPartName().getName();
			FileOutputStream os = null;
			
        	String templeteSheetFilePath	 = File.createTempFile("DownloadlogReport_", "_temp.xlsx", new File(Conf.getTempPath())).getPath();
			
			File tmp = File.createTempFile("sheet", ".xml");
			Writer fw = null;
			// Stays false if writing the rows throws. Substitution is then skipped, so nothing is
			// sent to the response.
			boolean sheetWritten = false;
			
			try {
				fw = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
	
				shWriter = new SpreadsheetWriter(fw);
				shWriter.beginSheet();
				
				DownloadLogToExcelRowHandler rowHandler = new DownloadLogToExcelRowHandler(workbook, shWriter);
				// Pass the handler to the DAO
				sqlMap.queryWithRowHandler("Log.getDownloadPageLog", map, rowHandler);
							
				shWriter.endSheet();
				sheetWritten = true;
				
			} catch (Exception ex) {
				Logger.error(ex);
			} finally {
				if (fw != null) fw.close();
			}
			
			// Saved after the rows so that the styles the row handler creates are included.
			try {
				os = new FileOutputStream(templeteSheetFilePath);
				
				workbook.write(os);
			} catch (Exception ex) {
				Logger.error(ex);
			} finally {
				if (os != null) os.close();
			}
	
			try { 
				if (sheetWritten) {
					substitute(new File(templeteSheetFilePath), tmp, sheetRef.substring(1));
				}
			} catch (Exception ex) {
				Logger.error(ex);
			} finally {
				// Both temp files are deleted whether or not the substitution succeeded.
				tmp.delete();
				new File(templeteSheetFilePath).delete();
			}
		}catch(Exception ex){
			Logger.error(ex);
		}
    }
   
	/**
	 * Writes into a new zip on the response stream. Every entry of the saved workbook except the
	 * named one is copied first, and that entry is then added with tmpfile's content. IOExceptions
	 * are logged, not rethrown, and every stream is closed in finally.
	 */
	protected void substitute(File zipfile, File tmpfile, String entry) throws IOException{
		ZipOutputStream zos = null;
		InputStream is = null;
		ServletOutputStream sos = null;
		ZipFile zip = null;

		try {
			response.setHeader("Content-Type","application/vnd.ms-excel;"); // 형식지정
			response.setHeader("Content-Disposition","attachment; filename=DownloadlogReport_" + DateTime.getShortDateString()	+ ".xlsx");
			sos = response.getOutputStream();
			
	        zip = new ZipFile(zipfile);
	
			zos = new ZipOutputStream(sos);
	
			@SuppressWarnings("unchecked")
			Enumeration<ZipEntry> en = (Enumeration<ZipEntry>) zip.entries();
			while (en.hasMoreElements()) {
				ZipEntry ze = en.nextElement();
				if(!ze.getName().equals(entry)){
					zos.putNextEntry(new ZipEntry(ze.getName()));
					is = zip.getInputStream(ze);
					copyStream(is, zos);
					is.close();
				}
			}
			zos.putNextEntry(new ZipEntry(entry));
			
			is = new FileInputStream(tmpfile);
			
			copyStream(is, zos);
		} catch (IOException ex) {
			Logger.error(ex);
		}finally{
		    IOUtils.closeQuietly(is);
		    IOUtils.closeQuietly(zos);
		    IOUtils.closeQuietly(sos);
		    if (zip != null) { try { zip.close(); } catch (IOException e) { Logger.error(e); } }
		}

	}
	 
	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
	 * closes them.
	 */
	protected void copyStream(InputStream in, OutputStream out) throws IOException {
		try{
			byte[] chunk = new byte[1024];
			int count;
			while ((count = in.read(chunk)) >= 0) {
				out.write(chunk, 0, count);
			}
		} catch (IOException ex) {
			Logger.error(ex);
			throw ex;
		}
	}
}
