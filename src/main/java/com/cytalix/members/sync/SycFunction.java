/*
 * Applies one batch of data pushed from the members server to the local legacy tables and system
 * configuration. Each public method takes one JSON array and maps every element onto a config
 * value, Duty, Org, Corp or User. For entities it then runs the matching Legacy*Creator init and
 * insert, followed by the matching Legacy*Process make step. Duties, organisations and members are
 * stamped with the DEFAULT_DOMAIN corp id from system configuration, while external corporations
 * and guests keep their own ids. The SyncProc subclasses in this package call these methods after
 * extracting the array from the received payload.
 */
package com.cytalix.members.sync;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.duty.Duty;
import com.cytalix.ef.legacy.corp.LegacyCorpProcess;
import com.cytalix.ef.legacy.duty.LegacyDutyProcess;
import com.cytalix.ef.legacy.guest.LegacyGuestProcess;
import com.cytalix.ef.legacy.org.LegacyOrgProcess;
import com.cytalix.ef.legacy.user.LegacyUserProcess;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.corp.CorpStore;
import com.cytalix.ef.store.dbstore.legacy.LegacyCorpCreator;
import com.cytalix.ef.store.dbstore.legacy.LegacyDutyCreator;
import com.cytalix.ef.store.dbstore.legacy.LegacyOrgCreator;
import com.cytalix.ef.store.dbstore.legacy.LegacyUserCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class SycFunction {
	private static Logger log = Logger.getLogger(SycFunction.class);

	/**
	 * Recognises four policy keys and maps each onto a configuration name; for example {key:
	 * PW_LEVEL, value: v} writes v to BOX_SERVICE_PASSWORD_POLICY. Any other key is skipped. It
	 * always returns true, and JSON errors propagate as exceptions.
	 */
	public static boolean SyncPolicy(JSONArray policylist) throws Exception{
		
		SysConfManager.getSystem();
		
		for(int i = 0; i < policylist.length(); i++){
			JSONObject js = policylist.getJSONObject(i);
			String key = js.getString("key");
			
			if(key.equals("LOGIN_TYPE")){
				// A false update result is treated as a missing entry, so the value is then added
				// with an empty third argument.
				if(! SysConfManager.updateValue("MEMBERS_LOGIN_TYPE", js.getString("value"))){
					SysConfManager.addValue("MEMBERS_LOGIN_TYPE", js.getString("value"), "");
				}
			} else if( key.equals("LANG_DEFAULT")){
				if(! SysConfManager.updateValue("MEMBERS_LANG_DEFAULT", js.getString("value"))){
					SysConfManager.addValue("MEMBERS_LANG_DEFAULT", js.getString("value"), "");
				}
			} else if( key.equals("LANG_TYPE")){
				if(! SysConfManager.updateValue("MEMBERS_LANG_TYPE", js.getString("value"))){
					SysConfManager.addValue("MEMBERS_LANG_TYPE", js.getString("value"), "");
				}
			} else if( key.equals("PW_LEVEL")){
				if(! SysConfManager.updateValue("BOX_SERVICE_PASSWORD_POLICY", js.getString("value"))){
					SysConfManager.addValue("BOX_SERVICE_PASSWORD_POLICY", js.getString("value"), "");
				}
			}
			
		}
		
		return true;
		
	}
	
	/**
	 * Each element's code becomes the duty id and its level becomes the sort order, under the
	 * default-domain corp.
	 */
	public static boolean SyncPosition(JSONArray SyncPosition) throws Exception{

		SysConf sysconf = SysConfManager.getSystem();
		String corpid = sysconf.getString("DEFAULT_DOMAIN");
		
		int positioncnt = SyncPosition.length();
		Duty[] legacy = new Duty[positioncnt];
		
		for (int i = 0; i < positioncnt; i++) {
			JSONObject posi = SyncPosition.getJSONObject(i);
			legacy[i] = new Duty();
			legacy[i].setCorpid(corpid);
			legacy[i].setDutyid(posi.getString("code"));
			legacy[i].setName(posi.getString("name"));
			legacy[i].setOrder(posi.getInt("level"));
		}
		
		
		// An empty array skips init and insert, but makeDutyInfo still runs.
		if (legacy != null && legacy.length > 0) {
			LegacyDutyCreator.init();

			LegacyDutyCreator.insert(legacy);
			
		}
		LegacyDutyProcess.makeDutyInfo();
		
		return true;
		
	}
	
	/**
	 * Maps code, name, upper_code (parent id), level (order) and depth onto Org entities under the
	 * default-domain corp.
	 */
	public static boolean SyncOrgnzt(JSONArray syncOrg) throws Exception{
		
		SysConf sysconf = SysConfManager.getSystem();
		String corpid = sysconf.getString("DEFAULT_DOMAIN");
		
		int orgcnt = syncOrg.length();
		Org[] legacy = new Org[orgcnt];

		for (int i = 0; i < orgcnt; i++) {
			JSONObject org = syncOrg.getJSONObject(i);
			legacy[i] = new Org();
			legacy[i].setCorpid(corpid);
			legacy[i].setOrgid(org.getString("code"));
			legacy[i].setName(org.getString("name"));
			legacy[i].setOrgpid(org.getString("upper_code"));
			legacy[i].setOrder(org.getInt("level"));
			legacy[i].setDepth(org.getInt("depth"));
		}

		if (legacy != null) {

			boolean isOrgInit = false;
			
			if (legacy.length > 0) {
				LegacyOrgCreator.init();
			
				isOrgInit = LegacyOrgCreator.insert(legacy);

			}
			
			// Here a true insert result skips makeOrgInfo and only logs an error asking for the
			// organisation data to be synchronised first. A false result, including the
			// empty-array case where insert is never called, goes on to build the org info.
			if(!isOrgInit) LegacyOrgProcess.makeOrgInfo();
			else{
				log.error("조직 정보 변경 감지. 조직 정보 동기화 후 연동 하시오!!");
			}
		
		}
		return true;
	}
	
	public static boolean SyncCorp(JSONArray syncCorp) throws Exception{
		
		SysConf sysconf = SysConfManager.getSystem();
		String corpid = sysconf.getString("DEFAULT_DOMAIN");
		// The admin of the default-domain corporation is copied onto every synced corporation.
		String adminid = com.cytalix.ef.store.dbstore.corp.CorpStore.getCorp(corpid).getAdmin();

		int corpcnt = syncCorp.length();
		Corp[] legacy = new Corp[corpcnt];
		for (int i = 0; i < corpcnt; i++) {
			JSONObject corp = syncCorp.getJSONObject(i);
			legacy[i] = new Corp();
			legacy[i].setAdmin(adminid);
			legacy[i].setCorpid(corp.getString("id"));
			// The incoming id fills both the corp id and the registration number.
			legacy[i].setRegnumber(corp.getString("id"));
			legacy[i].setName(corp.getString("name"));
			// The optional ceo_nm, email, tel and fax fields default to an empty string when
			// absent.
			if(corp.has("ceo_nm")){
				legacy[i].setCeo(corp.getString("ceo_nm"));
			}else{
				legacy[i].setCeo("");
			}
			if(corp.has("email")){
				legacy[i].setEmail(corp.getString("email"));
			}else{
				legacy[i].setEmail("");
			}
			if(corp.has("tel")){
				legacy[i].setPhone(corp.getString("tel"));
			}else{
				legacy[i].setPhone("");
			}
			if(corp.has("fax")){
				legacy[i].setFax(corp.getString("fax"));
			}else{
				legacy[i].setFax("");
			}
			legacy[i].setType("P");
		}

		if (legacy != null && legacy.length > 0) {

			LegacyCorpCreator.init();

			LegacyCorpCreator.insert(legacy);

		}

		// makeCorpInfo runs even when the array is empty and nothing was inserted.
		LegacyCorpProcess.makeCorpInfo();
		return true;
	}
	

	/**
	 * Splits elements into members (type M) and guests (type P) and skips any other type. A User
	 * is built only for each element whose status is accepted. Guests are inserted only after the
	 * member insert returns true. The method returns that member result, so a batch with no
	 * accepted members returns false and also skips guest insertion and makeGuestInfo.
	 */
	public static boolean SyncUser(JSONArray syncUser) throws Exception{
        
		SysConf sysconf = SysConfManager.getSystem();
		String corpid = sysconf.getString("DEFAULT_DOMAIN");

		CorpStore.getCorp(corpid).getAdmin();
		String fullName = "";
		int usercnt = syncUser.length();
		List<User> mlist = new ArrayList<User>();
		List<User> plist = new ArrayList<User>();
	
		com.cytalix.ef.util.Logger.info("### MEBERS SYNC CALL ###");
		com.cytalix.ef.util.Logger.info(syncUser.toString());									
		for(int i = 0; i < usercnt; i++){
		
			JSONObject user = syncUser.getJSONObject(i);
			
			boolean isEnglish = false;
			// The pattern also matches an empty string, and a missing name counts as empty. As a
			// result, an element lacking l_name is always treated as English.
			if(Pattern.matches("^[a-zA-Z]*$", user.has("l_name") ? user.getString("l_name") : "")
				|| Pattern.matches("^[a-zA-Z]*$", user.has("f_name") ? user.getString("f_name") : "")){
				isEnglish = true;
			}
			
			// The two parts are joined without a space: f_name Minji and l_name Kim give MinjiKim,
			// while l_name 김 and f_name 민지 give 김민지.
			if(isEnglish)
				fullName = (user.has("f_name") ? user.getString("f_name") : "") + (user.has("l_name") ? user.getString("l_name") : "") ;
			else
				fullName = (user.has("l_name") ? user.getString("l_name") : "") + (user.has("f_name") ? user.getString("f_name") : "") ;
			if("M".equals(user.getString("type"))){
				// Active (E) and A members are always accepted; retired (R) members are accepted
				// only when retired members are not being deleted.
				if("E".equals(user.getString("sttus")) || "A".equals(user.getString("sttus")) || (!Conf.isDeleteRetireMember() && "R".equals(user.getString("sttus")))){
					User userinfo = new User();
					userinfo.setCorpid(corpid);
					userinfo.setOrgid(user.has("orgnzt_code")?user.getString("orgnzt_code") : "0");
					userinfo.setDutyid(user.getString("position_cd"));
				
					User nowuser = UserStore.getUser(user.getString("id"));
					// Bit 0 of auth alone decides the SYSTEM bit: auth 3 grants SYSTEM, auth 2
					// does not. A new user also gets USER, while an existing user keeps every
					// stored bit except SYSTEM, which is replaced by the synced value.
					int level = ((user.getInt("auth") & 0x01) == 0x01 ? User.SYSTEM : 0);
					if(nowuser == null) userinfo.setLevel(level | User.USER);
					else {
						userinfo.setLevel((nowuser.getLevel() & (~User.SYSTEM)) | level);
					}
					
					int tmplevel = userinfo.getLevel();
					
					
					int tmpauth = sysconf.getInt("MEMBERS_SYNC_MIDDLE_ADMIN_TYPE");

					// For each delegated role, a type of 3 leaves the current bit untouched. Any
					// other type clears the bit first and sets it again only if isauth matches, so
					// an unsupported type always revokes the bit.
					if(tmpauth != 3){
						tmplevel = tmplevel & (~User.MANAGER);
						if(isauth(user, tmpauth, sysconf.getString("MEMBERS_SYNC_MIDDLE_ADMIN_CODE"))) tmplevel = tmplevel | User.MANAGER;
					}
	
					tmpauth = sysconf.getInt("MEMBERS_SYNC_ADMIN_TYPE");
	
					if(tmpauth != 3){
						// The admin role grants and revokes the guest-creation and domain bits
						// together.
						tmplevel = tmplevel & (~(User.CREATEGUEST + User.DOMAIN));
						if(isauth(user, tmpauth, sysconf.getString("MEMBERS_SYNC_ADMIN_CODE"))) tmplevel = tmplevel | (User.CREATEGUEST + User.DOMAIN);
					}
	
					tmpauth = sysconf.getInt("MEMBERS_SYNC_CCTV_ADMIN_TYPE");

					if(tmpauth != 3){
						tmplevel = tmplevel & (~User.CCTVADMIN);
						if(isauth(user, tmpauth, sysconf.getString("MEMBERS_SYNC_CCTV_ADMIN_CODE"))) tmplevel = tmplevel | User.CCTVADMIN;
					}

					tmpauth = sysconf.getInt("MEMBERS_SYNC_EMAIL_ADMIN_TYPE");

					if(tmpauth != 3){
						tmplevel = tmplevel & (~User.EMAILADMIN);
						if(isauth(user, tmpauth, sysconf.getString("MEMBERS_SYNC_EMAIL_ADMIN_CODE"))) tmplevel = tmplevel | User.EMAILADMIN;
					}
					
					userinfo.setLevel(tmplevel);
					
					userinfo.setPhone(user.has("tel") ? user.getString("tel") : "");
					userinfo.setEmail(user.has("default_email") ? user.getString("default_email") : "");
					userinfo.setCellular(user.has("mobile_phone") ? user.getString("mobile_phone") : "");
					userinfo.setPasswd(user.getString("id")); 
					userinfo.setName(fullName);
					userinfo.setUserid(user.getString("id"));
					userinfo.setNickname(user.getString("employee_no"));
					// Only status E maps to active (A); every other accepted status, such as A or
					// R, maps to inactive (I).
					userinfo.setStatus("E".equals(user.getString("sttus")) ? "A" : "I");
					mlist.add(userinfo);
					
				}
			}else if("P".equals(user.getString("type"))){
				// Guests are accepted with status U, or with S only when retired members are not
				// being deleted; U maps to active, S to inactive.
				if("U".equals(user.getString("sttus")) || (!Conf.isDeleteRetireMember() && "S".equals(user.getString("sttus")))){
					User userinfo = new User();
					// Guests carry their own corp_id, and their org and duty ids are filled from
					// the corp name fields rather than codes.
					userinfo.setCorpid(user.getString("corp_id"));
					userinfo.setOrgid(user.has("corp_orgnzt_nm")?user.getString("corp_orgnzt_nm") : "");
					userinfo.setDutyid(user.has("corp_position_nm") ?user.getString("corp_position_nm") : "");
					userinfo.setLevel(User.GUEST);
					userinfo.setPhone(user.has("tel") ? user.getString("tel") : "");
					userinfo.setEmail(user.has("default_email") ? user.getString("default_email") : "");
					userinfo.setCellular(user.has("mobile_phone") ? user.getString("mobile_phone") : "");
					userinfo.setPasswd(user.getString("id")); 
					userinfo.setName(fullName);
					userinfo.setUserid(user.has("id") ?user.getString("id") : "");
					userinfo.setStatus("U".equals(user.getString("sttus")) ? "A" : "I");
					plist.add(userinfo);
				}
			}
		}

		User[] mlegacy =  new User[mlist.size()];
		for(int i = 0; i < mlist.size(); i++){
			mlegacy[i] = mlist.get(i);
		}

		boolean isLegacyInsert = false;
		
		if (mlegacy != null && mlegacy.length > 0) {

			LegacyUserCreator.init();

			isLegacyInsert = LegacyUserCreator.insert(mlegacy);

		}
		
		// Member info is built only after a successful member insert, and the guest batch depends
		// on it.
		if(isLegacyInsert) {
			
			LegacyUserProcess.makeUserInfo();
			
			User[] plegacy =  new User[plist.size()];
			for(int i = 0; i < plist.size(); i++){
				plegacy[i] = plist.get(i);
			}
			
			if (plegacy != null && plegacy.length > 0) {

				// Init is called again, so the guest batch goes through its own init and insert
				// pair after makeUserInfo.
				LegacyUserCreator.init();

				LegacyUserCreator.insert(plegacy);

			}
			
			
			LegacyGuestProcess.makeGuestInfo();
			
			
		}
		else 
			log.error("Error Memebers User Insert to legacy Table");

		return isLegacyInsert;
	}
	
	/**
	 * Decides whether a member holds a delegated role. Target 0 looks for a memberinfo entry
	 * matching both the member's own org and the role code. Target 1 compares the position code,
	 * and target 2 compares the org code. Any other target returns false.
	 */
	private static boolean isauth(JSONObject user, int target, String code){
		try {
			if(target == 0){
				// A missing orgnzt_code defaults to "0", the same default SyncUser stores as the
				// org id.
				String orgcode = user.has("orgnzt_code")?user.getString("orgnzt_code") : "0";
	
				JSONArray info = user.getJSONArray("memberinfo");
				for(int i = 0; i < info.length(); i++){
					if(orgcode.equals(info.getJSONObject(i).getString("orgnzt_code")) && code.equals(info.getJSONObject(i).getString("role_code"))){
						return true;
					}
				}
	
				return false;
			}else if(target == 1){
				return code.equals(user.getString("position_cd"));
			}else if(target == 2){
				return code.equals(user.has("orgnzt_code") ? user.getString("orgnzt_code") : "");
			}

		} catch (Exception e) {
			// Any JSON error, such as a missing memberinfo array or position_cd, is printed and
			// treated as no role.
			e.printStackTrace();
			return false;
		}
		
		return false;
		
	}
}
