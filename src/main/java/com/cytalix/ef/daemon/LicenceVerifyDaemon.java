/*
 * Quartz job that checks the product licence through SysConfManager.verifyLicence. On an exception
 * it retries with a 10-second pause until the counter reaches five, and the next call then sets
 * validate_product_key to false in the map from getLicenceInfo. A successful check can also
 * trigger a licence mail when expiry is near.
 */
package com.cytalix.ef.daemon;

import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.MailSender;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class LicenceVerifyDaemon implements Job
{
	/**
	 * Static, so the count is shared across recursive retries and across scheduled runs; reaching
	 * 5 makes the next call reset it to 0.
	 */
	static int cnt = 0;
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {

		if(cnt==5){
			cnt=0;
			Logger.error("Licence verify Fail!!!!!");
			Logger.error("Licence verify Fail!!!!!");
			Logger.error("Licence verify Fail!!!!!");
			HashMap<String,Object> licenseInfo = SysConfManager.getLicenceInfo();
			licenseInfo.put("validate_product_key", false);	
			return;
		}
		try{
			JSONObject json = SysConfManager.verifyLicence();
			if(json.getBoolean("result")){
				int expire_at=(Integer)json.get("expire_at");
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// expire_at is in epoch seconds, so it is multiplied by 1000 for the formatter,
				// e.g. 1,700,000,000 becomes 1,700,000,000,000 ms.
				String licence_day =df.format(Long.valueOf(expire_at)*1000L); 
				Date date = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				int now = Long.valueOf(cal.getTimeInMillis()/1000L).intValue();
				cal.clear();
				cal.setTime(date);
				SysConf system = SysConfManager.getSystem();
				SysConfManager.getSystem();
				// ex_term is now plus LICENSE2_TERM days, in epoch seconds; with a term of 30 the
				// mail is sent only when expiry is after now, less than 30 days ahead, and
				// LICENSE2_MAIL is set.
				cal.add(Calendar.DATE, system.getInt("LICENSE2_TERM"));
				int ex_term = Long.valueOf(cal.getTimeInMillis()/1000L).intValue();

				if(now < expire_at && expire_at< ex_term  && SysConfManager.getSystem().getString("LICENSE2_MAIL")!=null){
					MailSender.sendLicence(licence_day);
				}
				
			}


		}catch(Exception e){
			e.printStackTrace();
			if(cnt<5){
				Logger.debug("grp 라이선스 인증실패로인한 재실행 "+cnt+"번째");

				try {
					cnt++;
					Thread.sleep(10000);
					execute(context);
				} catch (InterruptedException e1) {e1.printStackTrace();}
			}

		}
	}
}
