/*
 * Streams log rows into an .xlsx file and sends it as the HTTP response. createSheetFile feeds
 * each "Log.getAllLog" row through LogToExcelRowHandler, which writes sheet XML to a temp file. It
 * then saves the POI workbook to a second temp file as a template, and substitute copies that
 * template's zip entries to the response, replacing the sheet entry with the streamed XML. Both
 * temp files are deleted once substitute has run.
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

public class LogToExcelManager {
	  
	/**
	 * Used only by substitute, which sets the download headers and writes the file to it.
	 */
	private HttpServletResponse response;
	

	public LogToExcelManager(HttpServletResponse response) {
		this.response = response;
	}
	
	/* ibatis Sql Map Client */
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	
	/**
	 * Errors are logged and not rethrown, so a caller cannot tell from this method whether a file
	 * was sent. page and pageLen only set "start" and "num" in the query map.
	 */
	@SuppressWarnings("rawtypes")
	public void createSheetFile(String corpid, String[] eventtype, String startdate, String enddate, String username,String orgid, String corpname, int page, int pageLen, String locale,String table) throws RuntimeException  {
		try{
			XSSFWorkbook workbook = new XSSFWorkbook();
			XSSFSheet sheet = workbook.createSheet("Sheet");
			
            HashMap map = new HashMap();
			map.put("corpid",corpid);
			map.put("startdate",startdate);
			map.put("enddate",enddate);
			map.put("username",username);
			map.put("orgid",orgid);
			map.put("corpname",corpname);
			map.put("eventtype",eventtype);
			map.put("table", table);

			map.put("start",new Integer((page -1)*pageLen));
			if(pageLen!=0)
				map.put("num",new Integer(pageLen));
	        
			
	        // The sheet's part name inside the package begins with "/". substring(1) later drops
	        // that slash so it matches the zip entry names.
	        String sheetRef = sheet.getPackagePart().getPartName().getName();
	        FileOutputStream os=null;
	        // Each export gets its own file, so concurrent exports do not share it.
	        String templeteSheetFilePath = File.createTempFile("logReport_"+DateTime.getShortDateString()+"_", "_temp.xlsx", new File(Conf.getTempPath())).getPath();
	        
	        
	        // Created in the default temp directory, not in Conf.getTempPath().
	        File tmp = File.createTempFile("sheet", ".xml");
	        Writer fw = null;
	        
	        
	        try{
	            fw = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
	            SpreadsheetWriter shWriter = new SpreadsheetWriter(fw);
	            shWriter.beginSheet();
	
	            // The handler writes the header row when it is constructed and one row per record
	            // as the query streams rows.
	            LogToExcelRowHandler rowHandler = new LogToExcelRowHandler(workbook, shWriter,locale);
	            sqlMap.queryWithRowHandler("Log.getAllLog", map, rowHandler);
	
	            shWriter.endSheet();
	            
	        }catch(Exception ex){
	        	Logger.error(ex);
	        	IOUtils.closeQuietly(fw);
	        	tmp.delete();
	        	new File(templeteSheetFilePath).delete();
	        	// A failure while streaming rows deletes both temp files and returns before
	        	// anything is written to the response.
	        	return;
	        }finally{
	            if(fw!=null) fw.close();
	        }
	        
	        // Saved after the rows are written so that the styles the row handler creates are included.
	        try{
	            os = new FileOutputStream(templeteSheetFilePath);
	            workbook.write(os);
	        }catch(Exception ex){
	        	Logger.error(ex);
	        }finally{
	            if(os!=null) os.close();
	        }
	        
	        try{
	            substitute(new File(templeteSheetFilePath), tmp, sheetRef.substring(1));
	        }catch(Exception ex){
	            Logger.error(ex);
	        }finally{
	            // Runs whether or not substitute succeeded.
	            tmp.delete();
	            new File(templeteSheetFilePath).delete();
	        }
		}catch(Exception ex){
			Logger.error(ex);
		}
    }
 
    /**
     * Headers are set before getOutputStream. Every template entry except the sheet is copied,
     * then the sheet entry is written last from tmpfile.
     */
    @SuppressWarnings("rawtypes")
	protected void substitute(File zipfile, File tmpfile, String entry) throws IOException {
    	ZipOutputStream zos = null;
    	InputStream is = null;
    	ServletOutputStream sos = null;
    	ZipFile zip = null;
    	
    	try{
            response.setHeader("Content-Type", "application/vnd.ms-excel;");
            response.setHeader("Content-Disposition", "attachment; filename=logReport_"+DateTime.getShortDateString()+".xlsx");
            sos = response.getOutputStream();
            
            zip = new ZipFile(zipfile);
            
            zos = new ZipOutputStream(sos);
    
            @SuppressWarnings("unchecked")
			Enumeration<ZipEntry> en = (Enumeration<ZipEntry>) zip.entries();
            while (en.hasMoreElements()) {
                ZipEntry ze = en.nextElement();
                // Each entry is copied under a new ZipEntry with the same name, so sizes and
                // compression are recomputed.
                if(!ze.getName().equals(entry)){
                    zos.putNextEntry(new ZipEntry(ze.getName()));
                    InputStream is2 = zip.getInputStream(ze);
                    copyStream(is2, zos);
                    is2.close();
                }
            }
            zos.putNextEntry(new ZipEntry(entry));
            is = new FileInputStream(tmpfile);
            copyStream(is, zos);
    
        }catch(IOException ex){
            Logger.error(ex);
        } finally {
            // Closing zos finishes the zip archive before the servlet stream itself is closed.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(zos);
            IOUtils.closeQuietly(sos);
            if(zip!=null) zip.close();
        }
    }

    /**
     * read returns -1 at the end. A read error is logged and rethrown to the caller.
     */
    protected void copyStream(InputStream in, OutputStream out) throws IOException {
    	try{
            // Copies in 1024-byte chunks until read returns -1.
            byte[] chunk = new byte[1024];
            int count;
            while ((count = in.read(chunk)) >= 0 ) {
                out.write(chunk,0,count);
            }
    	}catch(IOException ex){
    		Logger.error(ex);
    		throw ex;
    	}
    }
}
