/*
 * Scheduled job that, after the licence check, deletes log records older than a fixed six months
 * through LogWriter.delLogMonthsAgo. An exception is printed, and the end is still logged at debug
 * level.
 */
package com.cytalix.ef.daemon;

import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CleanupLogDaemon implements Job {

	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		// Licence 정보 취득
		HashMap<String, Object> LicenceInfo = SysConfManager.getLicenceInfo();
		Boolean verify = (Boolean)LicenceInfo.get("validate_product_key");
		if(!verify) {
			Logger.error("Licence verify fail!!!!");
			return;
		}
		Logger.debug("StartBatch - DeleteLogDaemon");
		try {
			int month = 6;
			if(month > 0) LogWriter.delLogMonthsAgo(month);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		Logger.debug("EndBatch - DeleteLogDaemon");
	}

}
