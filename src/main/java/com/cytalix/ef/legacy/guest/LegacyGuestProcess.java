/*
 * Syncs guest users from legacy data in three passes: deletions, then updates, then additions.
 * Deletions and updates are looked up by the DEFAULT_DOMAIN setting. Additions become guest-level
 * users through GuestFactory. The method is static synchronized, so two syncs never overlap.
 */
package com.cytalix.ef.legacy.guest;

import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.legacy.LegacyUserStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.GuestFactory;
import com.cytalix.ef.user.User;

import org.apache.log4j.Logger;

public class LegacyGuestProcess {
		
	private static Logger log = Logger.getLogger(LegacyGuestProcess.class);

	/**
	 * Guest 정보 입수 및 처리
	 * @throws Exception
	 */
	public static synchronized void makeGuestInfo() throws Exception {

		// 삭제
		SysConf sysConf = SysConfManager.getSystem();
		String corpid = sysConf.getString("DEFAULT_DOMAIN");
		User[] delGuests = LegacyUserStore.getDelLegacyGuestInfo(corpid);
		for(User guest : delGuests) {
			log.debug("\n[인사연동] 파트너사삭제 : " + guest.getName());
			GuestFactory.removeGuest(guest);
		}
		
		// 수정
		User[] upguests = LegacyUserStore.getUpLegacyGuestInfo(corpid);
		for(User guest : upguests) {
			log.debug("\n[인사연동] 파트너수정 : " + guest.getName());
			// The stored user is loaded and only six fields are copied onto it, so its other
			// stored fields survive the save.
			User tmp = UserStore.getUser(guest.getUserid());
			tmp.setName(guest.getName());
			tmp.setEmail(guest.getEmail());
			tmp.setCellular(guest.getCellular());
			tmp.setPhone(guest.getPhone());
			tmp.setOrgid(guest.getOrgid());
			tmp.setDutyid(guest.getDutyid());
			GuestFactory.modifyGuest(tmp);
		}
		
		// 신규
		User[] newguest = LegacyUserStore.getAddLegacyUserInfo();
		for(User guest : newguest) {
			log.debug("\n[인사연동] 파트너생성 : " + guest.getName());
			// Each new guest gets its userid as password, dutyid as duty name, org "0", an empty
			// nickname, GUEST level and status "A".
			guest.setPasswd(guest.getUserid());
			guest.setDutyname(guest.getDutyid());
			guest.setOrgid("0");
			guest.setNickname("");
			guest.setLevel(User.GUEST);
			guest.setStatus("A");
			GuestFactory.addGuest(guest);
		}		
	}
}
