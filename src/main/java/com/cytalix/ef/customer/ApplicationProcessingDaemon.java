/*
 * Runs as a Quartz job that works through pending application forms read by CustomerMapper, and
 * does nothing unless the licence info reports a valid product key. Rows for internal users get
 * their form deleted when the stored user has status "A", then a checkUser request goes to the
 * server at WEBLINK_CREATE_SERVER_URL. For other rows, checkPartner makes sure a partner named by
 * entrps_nm exists and checkPartnerUser creates or renews the guest account hope_id; the form is
 * deleted only when both return true, so a failed row is retried on the next run. When
 * OUTSIDE_PARTNER_USE is "1", each local creation or change is also posted to the outside server,
 * and a rejected creation is rolled back locally.
 */
package com.cytalix.ef.customer;

import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.corp.PartnerFactory;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.corp.CorpStore;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.GuestFactory;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.HttpConnection;
import com.cytalix.ef.util.HttpParameter;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.SecurityUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ApplicationProcessingDaemon implements Job{

	/**
	 * Exceptions are caught and logged per row, so one bad row does not stop the rest, and no
	 * JobExecutionException is thrown from the row processing.
	 */
	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		
		//라이센스 체크
		HashMap<String, Object> LicenceInfo = SysConfManager.getLicenceInfo();
		Boolean verify = (Boolean) LicenceInfo.get("validate_product_key");
		// Without a valid product key no form is touched and all of them stay queued for the next
		// run.
		if(!verify){
			Logger.error("Licence verify fail!!!!");
			return;
		}
		
		Logger.debug("Start - mi_security application form processing");
		
		// A failed query yields null, which the check below treats as nothing to process.
		List<HashMap<String, Object>> resultList = 
				CustomerMapper.getApplicationList();
		
		if(resultList != null){
			User user = null;
			for(HashMap<String, Object> obj : resultList){
				
				// Rows whose user_se equals the internal-user literal only get a lookup and a
				// remote check, never partner or guest creation.
				if("내부사용자".equals(obj.get("user_se").toString())){
					// Reset for each internal row, so a failed lookup does not reuse the previous
					// row's user in the remote request below.
					user = null;
					try {
						// If no user is found, getStatus throws, the catch logs it, user stays
						// null and the remote step is skipped.
						user = UserStore.getUser(obj.get("applcnt_id").toString());
						// Only an active user clears the form; any other status leaves it queued
						// for the next run.
						if("A".equals(user.getStatus())){
							CustomerMapper.delApplicationForm(obj);
						}

						Thread.sleep(10);
					} catch (Exception e) {
						Logger.error(e, e.fillInStackTrace());
					}
					
					// The request goes out for any user found, whatever its status, so a user not
					// yet "A" is posted again on each run until the form is deleted.
					try{
						// 다른 서버(WEBLINK_CREATE_SERVER_URL)에 사용자 생성 요청
						if(user != null) {
							HttpConnection conn = new HttpConnection();
							HttpParameter params = new HttpParameter();
							params.add("userid", user.getUserid()).add("name", user.getName());
							String anotherUrl = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");
							// The reply must be JSON with a boolean "result"; anything else
							// throws, is logged, and the loop moves on.
							String resultReq = conn.sendPost(anotherUrl + "/boxAPI/account/checkUser", params);
							JSONObject resultObj = new JSONObject(resultReq);
							if(resultObj.getBoolean("result")) {
								Logger.info("sucessed to create user from another server. " + user.getName() + "[" + user.getUserid() + "]");
							} else {
								Logger.info("failed to create user from another server. " + user.getName() + "[" + user.getUserid() + "]");
							}
						}
					} catch(Exception e){
						Logger.error(e, e.fillInStackTrace());
					}					
					continue;
				}
				
				try{
					// checkPartnerUser sits first in the condition below, so it runs whatever
					// partner holds, and a guest can be created or renewed even when the partner
					// could not be created.
					boolean partner = checkPartner(obj);
					
					// the form is kept for the next run unless the partner and its user are in place
					if(checkPartnerUser(obj) && partner)
						CustomerMapper.delApplicationForm(obj);
				}catch(Exception e){
					Logger.error(e, e.fillInStackTrace());
				}
			}
		}
		
		Logger.debug("End - mi_security application form processing");
	}
	
	/**
	 * Returns true when a partner with the entrps_nm name already exists, or was created locally
	 * and, with mirroring on, accepted by the outside server; any failure returns false so the
	 * form is kept.
	 */
	public boolean checkPartner(HashMap<String, Object> obj){
		Corp partnerInfo = CorpStore.getPartnerByName(obj.get("entrps_nm").toString());

		if(partnerInfo == null){
			User superUser = SysConfManager.getSuperAdmin();	
			
			// corpid, regnumber and name all take entrps_nm, which is how getPartnerByName finds
			// it on the next run; the super admin becomes its admin and the type is "P".
			partnerInfo = new Corp();
			partnerInfo.setAdmin(superUser.getUserid());
			partnerInfo.setCorpid(obj.get("entrps_nm").toString());
			partnerInfo.setRegnumber(obj.get("entrps_nm").toString());
			partnerInfo.setName(obj.get("entrps_nm").toString());
			partnerInfo.setCeo("");
			partnerInfo.setEmail("");
			partnerInfo.setPhone("");
			partnerInfo.setFax("");
			partnerInfo.setType("P");
			
			try{
				if(PartnerFactory.addPartner(partnerInfo)){
					
					// Only the exact string "1" turns mirroring on.
					if(SysConfManager.getSystem().getString("OUTSIDE_PARTNER_USE").equals("1")){
						//------------------------------------------ OUTSIDE SERVER CONNECT //
						String outsideIP = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");								
						HttpConnection con = new HttpConnection();
						HttpParameter params = new HttpParameter();
						params.add("partnerid", obj.get("entrps_nm").toString())
							  .add("partner_name", obj.get("entrps_nm").toString());
						
						try{
							JSONObject resultObj = new JSONObject(con.sendPost(outsideIP+"/boxAPI/partner/addPartner", params));

							if(resultObj.getBoolean("result")){
								Logger.info("created partner corpinfo: " + obj.get("entrps_nm").toString());
								LogWriter.auditLog(superUser.getUserid(), "createPartner", "created to partner ["+ obj.get("entrps_nm").toString()+"]", true);
							}else{
								Logger.error("outside server error. msg["+resultObj.getString("msg")+"]");
								// The local partner is removed when the outside server rejects it,
								// so both sides stay in step and the next run retries the whole
								// creation.
								PartnerFactory.removeCorp(obj.get("entrps_nm").toString());
								LogWriter.auditLog(superUser.getUserid(), "createPartner", "created to partner ["+ obj.get("entrps_nm").toString()+"]", false);
								return false;
							}
						}catch(Exception e){
							Logger.error(e, e.fillInStackTrace());
							PartnerFactory.removeCorp(obj.get("entrps_nm").toString());
							LogWriter.auditLog(superUser.getUserid(), "createPartner", "created to partner ["+ obj.get("entrps_nm").toString()+"]", false);
							return false;
						}
					}
				}else{
					LogWriter.auditLog(superUser.getUserid(), "createPartner", "created to partner ["+ obj.get("entrps_nm").toString()+"]", false);
					return false;
				}

			}catch(Exception e){
				Logger.error(e, e.fillInStackTrace());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Creates the guest hope_id under the entrps_nm corp with a random password, GUEST level,
	 * status "A" and due date end_dt, or, if it exists, resets its due date and status to "A".
	 * Returns false on any local failure or a rejected outside creation, so the form is kept.
	 */
	public boolean checkPartnerUser(HashMap<String, Object> obj){
		User guest = UserStore.getUser(obj.get("hope_id").toString());
		User superUser = SysConfManager.getSuperAdmin();
		
		if(guest == null){ 	//guest not exists.
			
			try{
				guest = new User();
				// Kept in a local because the same plain password is also sent in the outside
				// addUser request.
				String passwd = SecurityUtil.getRandomPasswd();
				
				guest.setCorpid(obj.get("entrps_nm").toString());
				guest.setAncid(obj.get("hope_id").toString());
				guest.setUserid(obj.get("hope_id").toString());
				guest.setPasswd(passwd);
				guest.setInsaSync("T");
				guest.setName(obj.get("charger_nm").toString());
				guest.setDutyname("");
				guest.setDutyid("");
				guest.setOrgid("0");
				guest.setPhone("");
				guest.setEmail(obj.get("email").toString());
				guest.setCellular("");
				guest.setNickname("");
				guest.setLevel(User.GUEST);
				guest.setStatus("A");
				guest.setDuedate(obj.get("end_dt").toString());
				
				if(GuestFactory.addGuest(guest)){
					
					if(SysConfManager.getSystem().getString("OUTSIDE_PARTNER_USE").equals("1")){						
						//------------------------------------------ OUTSIDE SERVER CONNECT //
						String outsideIP = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");						
						HttpConnection con = new HttpConnection();
						HttpParameter params = new HttpParameter();
						params.add("userid", guest.getUserid()).add("name", guest.getName()).add("orgid", guest.getCorpid()).add("passwd", passwd);
						// Email is sent only when it is present and non-empty.
						if(guest.getEmail()!=null && !guest.getEmail().isEmpty()){
							params.add("email", guest.getEmail());
						}
						try{
							JSONObject resultObj = new JSONObject(con.sendPost(outsideIP+"/boxAPI/partner/addUser", params));
							
							if(resultObj.getBoolean("result")){
								Logger.info("created partner userinfo: " + obj.get("charger_nm").toString());
								LogWriter.auditLog(superUser.getUserid(), "createPartnerUser", "created to partner user ["+guest.getName() + "(" + guest.getUserid()+")"+"]", true);								
							}else{
								Logger.error("outside server error. msg["+resultObj.getString("msg")+"]");
								GuestFactory.removeGuest(guest);
								LogWriter.auditLog(superUser.getUserid(), "createPartnerUser", "created to partner user ["+guest.getName() + "(" + guest.getUserid()+")"+"]", false);								
								return false;
							}
						}catch(Exception e){
							// Removing the local guest lets the next run recreate it from scratch.
							GuestFactory.removeGuest(guest);
							LogWriter.auditLog(superUser.getUserid(), "createPartnerUser", "created to partner user ["+guest.getName() + "(" + guest.getUserid()+")"+"]", false);							
							return false;
						}
					}
				}else{
					LogWriter.auditLog(superUser.getUserid(), "createPartnerUser", "created to partner user ["+guest.getName() + "(" + guest.getUserid()+")"+"]", false);								
					return false;
				}
			}catch(Exception e){
				Logger.error(e, e.fillInStackTrace());
				return false;
			}
			
		}else{ //guest exists already.
			
			try{
				guest.setDuedate(obj.get("end_dt").toString());
				guest.setStatus("A");
				
				// For an existing guest, an outside failure is only logged: nothing is rolled back
				// and true is still returned, so the form is deleted once the local change
				// succeeds.
				if(GuestFactory.modifyGuest(guest)){

					if(SysConfManager.getSystem().getString("OUTSIDE_PARTNER_USE").equals("1")){
						//------------------------------------------ OUTSIDE SERVER CONNECT //
						String outsideIP = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");						
						
						HttpConnection con = new HttpConnection();
						HttpParameter params = new HttpParameter();
						params.add("userid", guest.getUserid());
						params.add("duedate", obj.get("end_dt").toString());
						// The stop flag is sent as "A", the same value just set as the local
						// status.
						params.add("stop", "A");
						
						try{
							JSONObject resultObj = new JSONObject(con.sendPost(outsideIP+"/boxAPI/partner/modUser", params));
							
							if(resultObj.getBoolean("result")){
								Logger.info("enabled partner userinfo: " + obj.get("charger_nm").toString());
								LogWriter.auditLog(superUser.getUserid(), "modifyPartnerUser", "modifid to partner user ["+guest.getName() + "(" + guest.getUserid()+")"+"]", true);								
							}else{
								Logger.error("outside server error. msg["+resultObj.getString("msg")+"]");
							}
						}catch(Exception e){
							Logger.error(e, e.fillInStackTrace());
						}
					}
				}else{
					LogWriter.auditLog(superUser.getUserid(), "modifyPartnerUser", "modifid to partner user ["+guest.getName() + "(" + guest.getUserid()+")"+"]", false);								
					return false;
				}
				
			}catch(Exception e){
				Logger.error(e, e.fillInStackTrace());
				return false;
			}
			
		}
		return true;
	}
}
