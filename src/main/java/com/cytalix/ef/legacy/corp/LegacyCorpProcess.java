/*
 * Syncs partner companies from legacy data in three passes, in fixed order: deletions, then
 * updates, then additions. Each pass reads its list from LegacyCorpStore and applies it through
 * PartnerFactory or CorpCreator. The method is static synchronized, so two syncs never run at
 * once.
 */
package com.cytalix.ef.legacy.corp;

import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.corp.PartnerFactory;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.corp.CorpCreator;
import com.cytalix.ef.store.dbstore.legacy.LegacyCorpStore;

import org.apache.log4j.Logger;

public class LegacyCorpProcess {
		
	private static Logger log = Logger.getLogger(LegacyCorpProcess.class);

	/**
	 * Corp 정보 입수 및 처리
	 * @throws Exception
	 */
	public static synchronized void makeCorpInfo() throws Exception {

		// 삭제
		String url = SysConfManager.getSystem().getString("DEFAULT_DOMAIN"); 
		// The DEFAULT_DOMAIN setting is passed only to the delete query; the update and add
		// queries take no argument.
		Corp[] delCorpes = LegacyCorpStore.getDelLegacyCorpInfo(url);
		
		for(Corp corp : delCorpes) {
			log.debug("\n[인사연동] 파트너사삭제 : " + corp.getName());
			PartnerFactory.removeCorp(corp.getCorpid());
		}
		
		// 수정
		Corp[] upCorpes = LegacyCorpStore.getUpLegacyCorpInfo();
		for(Corp corp : upCorpes) {
			log.debug("\n[인사연동] 파트너수정 : " + corp.getName());
				// Every updated company is forced to status "A" before it is saved.
				corp.setStatus("A");
				CorpCreator.modifyCorp(corp);
		}
		
		// 신규
		Corp[] newCorpes = LegacyCorpStore.getAddLegacyCorpInfo();
		for(Corp corp : newCorpes) {
			log.debug("\n[인사연동] 파트너생성 : " + corp.getName());
			PartnerFactory.addPartner(corp);
		}
		
	}
	
}
