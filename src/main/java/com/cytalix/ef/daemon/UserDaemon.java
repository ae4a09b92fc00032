package com.cytalix.ef.daemon;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.session.SessionManager;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.user.UserCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserException;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.PushCommon;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class UserDaemon implements Job {
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		HashMap<String,Object> LicenceInfo = SysConfManager.getLicenceInfo();
		Boolean verify=(Boolean)LicenceInfo.get("validate_product_key");
		if(!verify) 

		{Logger.info("Licence verify fail!!!!");return;	}
		
		Logger.debug("StartBatch - UserDaemon");
		Logger.debug("Start Deamon -> oldUser disable");
	
		User []user = UserStore.getDormantAccount();

		for(int i=0; i<user.length ;i++) {
			try {

				user[i].setStatus("I");
				UserCreator.modifyUserInfo(user[i]);
			} catch (UserException e) {
				Logger.error(e, e.fillInStackTrace());
			}
		}
		
		try {
			UserCreator.checkDuedate();
		} catch (Exception e) {

			Logger.error(e, e.fillInStackTrace());
		}
		Logger.debug("End Deamon -> oldUser disable");
		
		try {
			// The login list is read as user id to User, with each value cast from the raw
			// Hashtable.
			Hashtable userTable = SessionManager.getInstance().getLoginList();
			if(userTable.size()>0) {
				Iterator<String> iterUser = userTable.keySet().iterator();
				while(iterUser.hasNext()) {
					String userid = iterUser.next();

					User userLogin = (User) userTable.get(userid);
					Calendar nowDate = Calendar.getInstance();
					Calendar updDate = Calendar.getInstance();
					// Sessions with no due date are skipped; otherwise the due date must parse as
					// yyyy-MM-dd HH:mm:ss, or the exception ends the whole loop.
					if(userLogin.getDuedate() != null) {
						SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = transFormat.parse(userLogin.getDuedate());
						updDate.setTime(date);
						// A due date one hour ago gives -3,600,000 ms, so a push is sent; a due
						// date exactly now gives 0, so no push is sent.
						long difTime = updDate.getTimeInMillis() - nowDate.getTimeInMillis();
						if(difTime < 0) {
						

							JSONObject headerObj = new JSONObject();
							JSONObject bodyObj = new JSONObject();
							
							// The header carries command 22, the push domain and
							// PUSH_EXPIRE_ACCOUNT, with an empty body; the message goes to this
							// user id under the same push domain.
							headerObj.put("cmd", 22);
							headerObj.put("domain", Conf.getPushDomain());
							headerObj.put("description","PUSH_EXPIRE_ACCOUNT");
							
							String message = PushCommon.makeMessage(headerObj,bodyObj);
							PushCommon.sendPush(Conf.getPushDomain(), userid, message,true);
						}
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		Logger.debug("EndBatch - UserDaemon");
	}

	/**
	 * Static entry point for the same dormant-account and expiry-push steps, without the
	 * checkDuedate call; a licence failure is logged at error level here but at info level in the
	 * Quartz execute.
	 */
	public static void execute() {
		HashMap<String,Object> LicenceInfo = SysConfManager.getLicenceInfo();
		Boolean verify=(Boolean)LicenceInfo.get("validate_product_key");
		if(!verify) 

		{Logger.error("Licence verify fail!!!!");return;	}
		
		Logger.debug("StartBatch - UserDaemon");
		Logger.debug("Start Deamon -> oldUser disable");
		
		User []user = UserStore.getDormantAccount();

		for(int i=0; i<user.length ;i++) {
			try {

				user[i].setStatus("I");
				UserCreator.modifyUserInfo(user[i]);
			} catch (UserException e) {
				Logger.error(e, e.fillInStackTrace());
			}
		}

		Logger.debug("End Deamon -> oldUser disable");


		try {
			Hashtable userTable = SessionManager.getInstance().getLoginList();
			if(userTable.size()>0) {
				Iterator<String> iterUser = userTable.keySet().iterator();
				while(iterUser.hasNext()) {
					String userid = iterUser.next();

					User userLogin = (User) userTable.get(userid);
					Calendar nowDate = Calendar.getInstance();
					Calendar updDate = Calendar.getInstance();
					if(userLogin.getDuedate() != null) {
						SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = transFormat.parse(userLogin.getDuedate());
						updDate.setTime(date);
						long difTime = updDate.getTimeInMillis() - nowDate.getTimeInMillis();
						if(difTime < 0) {

							JSONObject headerObj = new JSONObject();
							JSONObject bodyObj = new JSONObject();

							headerObj.put("cmd", 22);
							headerObj.put("domain", Conf.getPushDomain());
							headerObj.put("description","PUSH_EXPIRE_ACCOUNT");

							String message = PushCommon.makeMessage(headerObj,bodyObj);
							PushCommon.sendPush(Conf.getPushDomain(), userid, message,true);
						}
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		Logger.debug("EndBatch - UserDaemon");
	}

}
