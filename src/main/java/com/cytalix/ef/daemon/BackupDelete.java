/*
 * Quartz job that, after the licence check and only when Conf.useBackup() is on, deletes each
 * backup folder the store reports as overtime: first from disk through FileManager, then its
 * backup record.
 */
package com.cytalix.ef.daemon;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class BackupDelete implements Job {

	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		// Licence 정보 취득
		HashMap<String, Object> LicenceInfo = SysConfManager.getLicenceInfo();
		Boolean verify = (Boolean)LicenceInfo.get("validate_product_key");
		if(!verify) {
			Logger.error("Licence verify fail!!!!");
			return;
		}
		try {
			if(Conf.useBackup()) {
				List<String> list = ShareFolderStore.getBackupFolderOvertime();
				if(list != null) {
					FileManager fm = new FileManager("");
					for(String path: list) {
						// An exception from either call ends the loop, so later paths in the list
						// are not handled in this run.
						fm.delete(path);
						ShareFolderStore.deleteBackupFolder(path);
					}
				}			
			}
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
}
