/*
 * Syncs duties from legacy data through two static synchronized steps. makeLegacyDutyInfo takes
 * duties from OriginalLegacyHandler and passes them to LegacyDutyCreator. makeDutyInfo reads
 * deletions, updates and additions from LegacyDutyStore, stores each count in system
 * configuration, and applies the changes through DutyCreator.
 */
package com.cytalix.ef.legacy.duty;

import com.cytalix.ef.duty.Duty;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.duty.DutyCreator;
import com.cytalix.ef.store.dbstore.legacy.LegacyDutyCreator;
import com.cytalix.ef.store.dbstore.legacy.LegacyDutyStore;
import com.cytalix.ef.store.dbstore.legacy.OriginalLegacyHandler;
import com.cytalix.ef.util.Logger;

public class LegacyDutyProcess {
	
	public static synchronized void makeLegacyDutyInfo() {
		OriginalLegacyHandler h = new OriginalLegacyHandler();
		Duty[] dutyes = h.getLegacyDuty();
		// With a null or empty result, init and insert are both skipped.
		if(dutyes != null && dutyes.length > 0) {
			LegacyDutyCreator.init();
			LegacyDutyCreator.insert(dutyes);
		}
	}
	
	public static synchronized void makeDutyInfo() {
		Duty[] delDutyes = LegacyDutyStore.getDelLegacyDutyInfo();
		// If updateValue returns false, the count is added as a new setting; e.g. 3 deletions
		// store "3" under LEGACY_DEL_DUTY.
		if(!SysConfManager.updateValue("LEGACY_DEL_DUTY", delDutyes.length+""))
			SysConfManager.addValue("LEGACY_DEL_DUTY", delDutyes.length+"", "");
			// Only the addValue line belongs to the if; this loop always runs.
			for(Duty duty : delDutyes) {
				Logger.info("\n[인사연동] 직급삭제 : " + duty.getName());
				DutyCreator.removeDutyInfoForLegacy(duty.getDutyid());
		}
		
		Duty[] upDutyes = LegacyDutyStore.getUpLegacyDutyInfo();
		if(!SysConfManager.updateValue("LEGACY_MOD_DUTY", upDutyes.length+""))
			SysConfManager.addValue("LEGACY_MOD_DUTY", upDutyes.length+"", "");
		// Updates and additions are logged after being applied, deletions before.
		for(Duty duty : upDutyes) {
			DutyCreator.updateDutyForLegacy(duty);
			Logger.info("\n[인사연동] 직급수정 : " + duty.getName());
		}	
		
		Duty[] newDutyes = LegacyDutyStore.getAddLegacyDutyInfo();
		if(!SysConfManager.updateValue("LEGACY_ADD_DUTY", newDutyes.length+""))
			SysConfManager.addValue("LEGACY_ADD_DUTY", newDutyes.length+"", "");
		for(Duty duty : newDutyes) {
			DutyCreator.addDutyForLegacy(duty);
			Logger.info("\n[인사연동] 직급생성 : " + duty.getName());
		}	
	}
}
