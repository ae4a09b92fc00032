/*
 * Quartz job that reverts user login types through UserCreator.setLoginTypeBack, but only after
 * the licence flag check and the OTP configuration check both pass.
 */
package com.cytalix.ef.daemon;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.user.UserCreator;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class IdpwRollback implements Job
{
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		HashMap<String,Object> LicenceInfo = SysConfManager.getLicenceInfo();
		Boolean verify=(Boolean)LicenceInfo.get("validate_product_key");
		if(!verify) 

		{Logger.error("Licence verify fail!!!!");return;	}
		try{
			// Returns without changes when direct OTP is off or the system login type is 0;
			// exceptions here and in the rollback are logged, not rethrown to Quartz.
			if (!Conf.useDirectOTP() || Conf.getSystemLoginType() == 0 ) {return;	}

			System.out.println("=========================");
		    System.out.println("               IdpwRollback                      ");
		    System.out.println("=========================");

            UserCreator.setLoginTypeBack();
		}
		catch(Exception e){	Logger.error(e, e.fillInStackTrace());}
	}
}
