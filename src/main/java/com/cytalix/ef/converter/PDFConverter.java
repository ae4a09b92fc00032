package com.cytalix.ef.converter;

import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.transmit.TransmitFactory;
import com.cytalix.ef.util.HttpConnection;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
* <p>파일 변환 및 송신 Thread
* 
*/
public class PDFConverter implements Runnable {
	/**
	 * run() expects the keys target_path, file_name, session, seq and requester. A missing one
	 * makes toString() throw, ending the run in the catch below.
	 */
	private Map<String, Object> queueObj;
	
	public PDFConverter(Map<String, Object> gbom){
		this.queueObj = gbom;
	}
	@Override
	public void run() {
		long startTime = Calendar.getInstance().getTimeInMillis();
		
		Logger.info("####################\tStaring Runnable [PDFConverter] | Thread Name ["+Thread.currentThread().getName()+"]");
		
		try {
			HashMap<String, Object> params = new HashMap<>();
			
			// read properties
			String destPath = SysConfManager.getSystem().getString("REPOSITORY_DOWNLOAD_PATH");
			// Each run writes to its own folder named by the current millisecond timestamp under
			// the download path's pdf folder.
			destPath = destPath + File.separator + "pdf" + File.separator + Calendar.getInstance().getTimeInMillis();
			
			if(queueObj != null && !queueObj.isEmpty()){
				Logger.info("run pdf conversion take. path["+queueObj.get("target_path").toString()+"]");
				long time = Calendar.getInstance().getTimeInMillis();
				
				String pdfPath = convert(queueObj.get("target_path").toString(), destPath, queueObj.get("file_name").toString(), (HttpSession)queueObj.get("session"));
				
				Logger.debug("pdf converted time : "+ (Calendar.getInstance().getTimeInMillis() - time));
				
				params.put("seq", queueObj.get("seq").toString());
				params.put("pdf_path", pdfPath);
				
				// The record is updated with whatever convert returned, including "" or
				// "Unsupported ext", before any send is attempted.
				TransmitFactory.updDownloadURLTakeoutInfo(queueObj.get("seq").toString(), pdfPath, null, null, null);

				// Only a real PDF path is sent. convert returns "" on failure and "Unsupported
				// ext" when the extension is rejected.
				if(!pdfPath.isEmpty() && !"Unsupported ext".equals(pdfPath)) {
					sendPDFFile(pdfPath, queueObj.get("requester").toString());
				}
			}
		} catch (Exception e) {
			// The error is logged before the run ends.
			Logger.error(e,e.fillInStackTrace());
		}
		Logger.info("####################\tEnd Runnable [PDFConverter] | Thread Name ["+Thread.currentThread().getName()+"] | time : "+ (Calendar.getInstance().getTimeInMillis() - startTime));
	}

	/**
	* <p>문서를 PDF로 생성하는 기능
	* 변환 경로가 존재하지 않을 시 자동으로 폴더를 생성한다.
	* 
	* @param sourceFilePath		- 원본 파일 경로
	* @param destDir			- 목적지 경로(폴더)
	* @param fileName			- 파일 명 (확장자 검사에 사용)
	* @param session			- 세션
	*/
	public String convert(String sourceFilePath, String destDir, String fileName, HttpSession session) {
		try {
			// 파일 확장자 조건 검사
			if(!checkExt(fileName)) return "Unsupported ext";
			
			String targetPath = destDir + File.separator + StringUtil.getPrincipal(sourceFilePath);
			File dir = new File(destDir);
			if(!dir.exists()) dir.mkdirs();
			
			// 변환 경로로 원본 복사
			FileManager fm = new FileManager("system");
			// Conversion runs on a copy named by StringUtil.getPrincipal(sourceFilePath) inside
			// destDir, leaving the source file untouched.
			fm.copy(sourceFilePath, targetPath);
			
			// pdf 변환
			GrpFileController gfc = new GrpFileController(session);
			return gfc.convertToPDF(targetPath,30);
		}catch (Exception e) {
			Logger.error(e,e.fillInStackTrace());
		}
		return "";
	}
	/**
	* <p>변환 가능한 파일 확장자 검사
	* 
	* @param fileName		- 파일 명
	*/
	public boolean checkExt(String fileName){
		try	{
			String ext = StringUtil.getFileExt(fileName);
			// equals is case-sensitive: an extension returned as "DOCX" does not match.
			if(		ext.equals("doc") ||
					ext.equals("docx") ||
					ext.equals("xls") ||
					ext.equals("xlsx") ||
					ext.equals("ppt") ||
					ext.equals("pptx") ||
					ext.equals("hwp")		) return true;
			
			Logger.info("Extension that does not convert to PDF. ["+fileName+"]");
			
		} catch (Exception e) {
			Logger.error(e,e.fillInStackTrace());
		}
		return false;
	}
	
	/**
	 * <p>PDF 파일 전송 기능<br>
	 * 서버간 파일 전송 시 활용되는 메소드입니다. <br>
	 * 
	 * @param targetPath 전송할 PDF 파일 경로
	 * @return Map
	 *    return map 정보는 아래와 같습니다.<br>
	 *      result : VALUE 부울형 발신 성공 여부(true/false) <br>
	 *      file_name : 전송 받는 서버 측의 파일명 <br>
	 *      file_path : 전송 받는 서버측의 파일 경로 정보.<br>
	 *      msg : VALUE 문자형. <br>
	 */
	public static Map<String, Object>  sendPDFFile(String targetPath, String userid){	
		
		Map<String, Object> returnMap = new HashMap<String, Object>();
		
		File targetFile = new File(targetPath);
		// Every return path fills the same four keys, so callers can read them without null
		// checks.
		if(!targetFile.exists()) {
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg", "target file not exists");
			Logger.info("send AttachedFile is not exists ["+targetPath+"]");
			
			return returnMap;
		}
				
		String anotherUrl = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");
		// A missing URL is logged and a failure is returned without sending.
		if(anotherUrl == null || anotherUrl.isEmpty()) {
			Logger.error("############################\tanother Server Url is NULL!!!!!!! ");
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg", "another Server Url is not set");
			return returnMap;
		}
		HttpConnection  conn = new HttpConnection();
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("target", "direct");
		parameter.put("action", "receive_pdf");
		parameter.put("pdf_path", targetPath);
		
		Map<String, Object> resultConn = conn.sendFile(anotherUrl+"/transmit", userid, targetFile, targetFile.length(), targetFile.getName(), parameter);
		
		// Unboxing throws if the connection result has no "result" entry.
		if((Boolean)resultConn.get("result")) {
			returnMap.put("result", true);
			returnMap.put("file_name",resultConn.get("file_name").toString());
			returnMap.put("file_path",resultConn.get("file_path").toString());
			returnMap.put("msg", "sucess");
		} else {
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg", "failed to send an attachment");
			Logger.info("failed to send an pdf");
		}
		
		return returnMap;
	}
}
