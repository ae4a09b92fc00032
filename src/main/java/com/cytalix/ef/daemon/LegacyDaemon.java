/*
 * Quartz job that syncs from a legacy source. After the licence check, and only when DB or LDAP
 * legacy sync is enabled, it records today's date under LEGACY_START. It then builds duty,
 * organisation and user data in that order. Any exception stops the remaining steps and is logged,
 * not rethrown.
 */
package com.cytalix.ef.daemon;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.legacy.duty.LegacyDutyProcess;
import com.cytalix.ef.legacy.org.LegacyOrgProcess;
import com.cytalix.ef.legacy.user.LegacyUserProcess;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.util.Logger;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class LegacyDaemon implements Job
{
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		HashMap<String,Object> LicenceInfo = SysConfManager.getLicenceInfo();
		Boolean verify=(Boolean)LicenceInfo.get("validate_product_key");
		if(!verify) 

		{Logger.error("Licence verify fail!!!!");return;	}
		if(Conf.getUseDblegacy() || Conf.getUseLdaplegacy()){
			try {
				Logger.debug("\n>>>>>>>>>>>>>>>>> [인사연동] START <<<<<<<<<<<<<<<<<<<<");
				LocalDate now = LocalDate.now();
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
				String formatedNow = now.format(formatter);
				// A false result from updateValue is taken to mean no LEGACY_START entry exists
				// yet, so the date, formatted yyyy-MM-dd, is inserted instead.
				if(!SysConfManager.updateValue("LEGACY_START", formatedNow )){
					SysConfManager.addValue("LEGACY_START", formatedNow, "");
				}


				LegacyDutyProcess.makeLegacyDutyInfo();
				LegacyDutyProcess.makeDutyInfo();

				// makeOrgInfo runs only when makeLegacyOrgInfo returns false, whereas makeUserInfo
				// below runs only when makeLegacyUserInfo returns true.
				if(!LegacyOrgProcess.makeLegacyOrgInfo()) {
					LegacyOrgProcess.makeOrgInfo();
				}    

				if(LegacyUserProcess.makeLegacyUserInfo()) {
					LegacyUserProcess.makeUserInfo();
				}
				Logger.debug("\n>>>>>>>>>>>>>>>>> [인사연동] END <<<<<<<<<<<<<<<<<<<<");

			} catch (Exception e) {

				Logger.error(e, e.fillInStackTrace());
			}
		}

	}
}
