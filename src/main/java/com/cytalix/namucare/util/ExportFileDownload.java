/*
 * Streams a file from disk to an HTTP response as a download, then records the transfer in the
 * application log. When update is false it first raises the download count for the given seq. It
 * then resets the response, sets the length and an encoded attachment name, and copies the file in
 * 1 KB chunks. Returns true only once the whole file has been written and flushed; a missing file
 * or any exception leaves it false.
 */
package com.cytalix.namucare.util;

import com.cytalix.ef.log.Log;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.DBConnection;
import com.cytalix.ef.util.Logger;
import com.cytalix.namucare.store.dbstore.exportfile.ExportFileCreate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletResponse;

public class ExportFileDownload {
	
	public boolean fileDownload(HttpServletResponse response, boolean update, String errFile, String fileName, int seq , User user, String ip){
		boolean isSuccess = false;
		BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try{
	        File file = new File(errFile);
	        if (file != null && file.isFile())
	        {
	        	// 파일을 읽어 스트림에 담기위한 버퍼
	        	byte[] buffer = new byte[1024];
	        	//DB에 다운로드 카운트 컬럼 업데이트
			    Connection         conn = null;
			    PreparedStatement  pstmt = null;
			    ResultSet 		   rs1   = null;
	            try {
	            	// The count changes only when update is false. A failure here is printed and
	            	// the download still goes ahead.
	            	if(!update){
				    	ExportFileCreate.modDownloadCnt(seq);
	            	}
	            } catch (Exception e) {
					if (conn != null) {
						conn.rollback();
					}
					e.printStackTrace();
				} finally {
					DBConnection.closeConnection(conn, pstmt, rs1);
				}
	            
	            // Clears headers and output set earlier so only these headers and the file bytes
	            // are sent; this has to happen before getOutputStream is called.
	            response.reset();
	            response.resetBuffer();
	            response.setContentLength((int)file.length());
	            // URLEncoder turns spaces into '+', so they are rewritten to %20: "my file.csv"
	            // becomes "my%20file.csv".
	            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName,"UTF-8").replaceAll("\\+", "%20")+";");
		  
	            //OutPutStream 생성
	            bos = new BufferedOutputStream(response.getOutputStream());
	            //FileInputStream 생성
	            bis = new BufferedInputStream(new FileInputStream(file));
	            // 설정한 버퍼 크기 만큼 버퍼에 내용을 담는다.
	            int read = 0;
	            while(  (read=bis.read(buffer, 0, 1024)) != -1 )// 1024바이트씩 계속 읽으며 outputStream에 internal buffer에 저장.(더이상 읽을 게 없으면 -1 리턴)
	            {
	            	bos.write(buffer,0,read); 
	            }
		    	bos.flush();
		    	
		    	// Success is set only after the flush, so an exception while copying leaves the
		    	// result false.
		    	isSuccess = true;
		    	Log log = new Log();
		    	log.setType("SD");
		    	log.setCorpid(user.getCorpid());
		    	log.setUserid(user.getUserid());
		    	log.setIp(ip);
		    	log.setPath(file.getAbsolutePath());
		    	// Size is logged in whole kilobytes by integer division, so 2047 bytes logs as 1.
		    	log.setSize(file.length()/1024);
		    	// A failure to write the log is reported but does not change the true result
		    	// already set.
		    	try {
					LogWriter.log(log);
				} catch (CreateFailureException e) {
					Logger.error(e, e.fillInStackTrace());
				}
	        }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(bos!= null){ try{bos.close();}catch(Exception e){} }
            if(bis!= null){ try{bis.close();}catch(Exception e){} }
        }
		 return isSuccess;
	}
}
