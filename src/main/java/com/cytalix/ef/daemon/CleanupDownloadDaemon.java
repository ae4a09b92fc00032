/*
 * Scheduled job that expires download links past their validity. For each overdue row it deletes
 * the stored file, and any PDF copy, under REPOSITORY_DOWNLOAD_PATH, then sets the row's
 * file_state to 1. execute runs cleanupDownload and reports its outcome to the daemon log as "Y"
 * or "N" through cleanupSucceeded.
 */
package com.cytalix.ef.daemon;

import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.log.DeamonLog;
import com.cytalix.ef.store.dbstore.transmit.TransmissionCreator;
import com.cytalix.ef.store.dbstore.transmit.TransmissionStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 오버타임 된 다운로드 파일을 정리하는 데몬
 *
 */
public class CleanupDownloadDaemon implements Job {

	/**
	 * Written by cleanupDownload and read by execute right after the call. It is reset to true at
	 * the start of each cleanupDownload, so only the latest run's failure counts.
	 */
	private boolean cleanupSucceeded = true;

	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		// Licence 정보 취득
		HashMap<String, Object> LicenceInfo = SysConfManager.getLicenceInfo();
		Boolean verify = (Boolean)LicenceInfo.get("validate_product_key");
		if(!verify) {
			Logger.error("Licence verify fail!!!!");
			return;
		}
		Logger.info("StartBatch - Clean up WEB download link file");
		
		boolean result = true;
		// 오버타임 된 다운로드 파일을 정리한다.
		cleanupDownload();
		result = cleanupSucceeded;
		DeamonLog.writeDemonLog("CleanupDownloadDaemon", result? "Y":"N");
		Logger.info("EndBatch - Clean up WEB download link file");
	}

	public void cleanupDownload() {
		
		cleanupSucceeded = true;
		// 다운로드 유효기간이 지난 리스트를 가져온다.
		List<HashMap<String, Object>> overdueList = TransmissionStore.getOverdueDownloadURL();
		if(overdueList != null && overdueList.size() > 0) {
			
			String downloadFileFolder = SysConfManager.getSystem().getString("REPOSITORY_DOWNLOAD_PATH");
			
			User superAdmin = SysConfManager.getSuperAdmin();
			FileManager fm = new FileManager(superAdmin.getUserid());
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			try {
				params.put("file_state", 1);	// 1.만료
				
				for(HashMap<String, Object> fileInfo : overdueList) {
					
					// params is reused: file_state stays 1 and physical_file is overwritten for
					// each row, so each update targets the current file.
					params.put("physical_file", fileInfo.get("physical_file").toString());
					
					// 서버에 다운로드 파일이 존재하면 삭제한다.
					String filePath = downloadFileFolder + File.separator + fileInfo.get("physical_file").toString();
					File df = new File(filePath);
					if(df.exists()) {
						fm.delete(filePath);
						Logger.info(String.format("Clean up Download File. File path [%s]. file name [%s]", filePath, fileInfo.get("file_name").toString()));
						
						// The PDF copy is checked only when the main file was found on disk. An
						// empty pdf_path is skipped.
						if(fileInfo.containsKey("pdf_path") && !fileInfo.get("pdf_path").toString().isEmpty()) {
							File dfpdf = new File(fileInfo.get("pdf_path").toString());
							if(dfpdf.exists()) {
								fm.delete(fileInfo.get("pdf_path").toString());
							}
						}
					}
					
					// 다운로드 파일의 상태를 업데이트한다.
					TransmissionCreator.updDownloadFileState(params);
					Thread.sleep(10);
				}
			} catch (Exception e) {
				e.fillInStackTrace();
				Logger.error("Clean up Download File failed. " + e.toString());
				cleanupSucceeded = false;
			}
		}
	}

}
