/*
 * Quartz job whose only action is the licence check: it logs an error when validate_product_key is
 * false and does nothing else either way.
 */
package com.cytalix.ef.daemon;

import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class NormalQuotaDaemon implements Job
{
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		HashMap<String,Object> LicenceInfo = SysConfManager.getLicenceInfo();
		Boolean verify=(Boolean)LicenceInfo.get("validate_product_key");
		if(!verify) 
		{Logger.error("Licence verify fail!!!!");return;	}
	}
}
