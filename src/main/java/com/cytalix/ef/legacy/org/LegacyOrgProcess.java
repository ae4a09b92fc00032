package com.cytalix.ef.legacy.org;

import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.corp.InvalidCorpException;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.org.OrgFactory;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.legacy.LegacyOrgCreator;
import com.cytalix.ef.store.dbstore.legacy.LegacyOrgStore;
import com.cytalix.ef.store.dbstore.legacy.OriginalLegacyHandler;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class LegacyOrgProcess {
	
	/**
	 * Legacy 시스템에서 조직 정보를 가져와 연동 테이블에 저장한다.<br>
	 * @return LegacyOrgCreator.insert 의 결과
	 */
	public static synchronized boolean makeLegacyOrgInfo() {
		OriginalLegacyHandler store = new OriginalLegacyHandler();
		Org[] legacy = null;
		boolean isFailed = false;
		try {
			legacy = store.getLegacyOrg();
			if (legacy != null && legacy.length > 0) {
				LegacyOrgCreator.init();
				isFailed = LegacyOrgCreator.insert(legacy);
			}
		}  catch (CreateFailureException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return isFailed;
	}
	
	/**
	 * 조직의 신규, 변동, 삭제를 EF 의 조직도에 반영한다.<br>
	 * @throws ConflictException 
	 * @throws CreateFailureException
	 * @throws SQLException
	 * @throws InvalidCorpException
	 */
	public static synchronized void makeOrgInfo() throws ConflictException, CreateFailureException, SQLException, InvalidCorpException {
		Org[] oldList = null;
		Org[] moveList = null;
		Org[] upList = null;
		
		/**
		 * Legacy 연동 시작 일자 정보 저장.
		 */
		LocalDate now = LocalDate.now();
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		String formatedNow = now.format(formatter);
		if(!SysConfManager.updateValue("LEGACY_START_ORG", formatedNow)){
       	 	SysConfManager.addValue("LEGACY_START_ORG", formatedNow, "");
        }
		
        // 신규 추가될 조직 정보 생성        
        Org[] newList = LegacyOrgStore.getAddLegacyOrgInfo();
        if(!SysConfManager.updateValue("LEGACY_ADD_ORG", newList.length+"")){
       	 	SysConfManager.addValue("LEGACY_ADD_ORG", newList.length+"", "");
        }
        
        if (newList != null && newList.length > 0) {
        	for (int i = 0; i < newList.length; i++) {
        		newList[i].setCorpid("" + SysConfManager.getSystem().get("DEFAULT_DOMAIN"));
        		OrgFactory.addOrgForLegacy(newList[i]);
        		
        		
        		Logger.info("\n[조직연동] 조직 생성 : " + newList[i].getName());
        	}
        }
        
        // 조직 이동 작업 수행
        moveList = LegacyOrgStore.getLegacyOrgListForMove();        
        if(!SysConfManager.updateValue("LEGACY_MOVE_ORG", moveList.length+"")){
       	 	SysConfManager.addValue("LEGACY_MOVE_ORG", moveList.length+"", "");
        }
        for (int i = 0; i < moveList.length; i++) {
        	OrgFactory.moveOrgForLegacy(moveList[i]);
        	
        	Logger.info("\n[조직연동] 조직정보 변경 : " + moveList[i].getName());
		}

		// 기본 정보 변경된 조직 동기화		
        upList = LegacyOrgStore.getUpLegacyOrgInfo();
        if(!SysConfManager.updateValue("LEGACY_MOD_ORG", upList.length+"")){
       	 	SysConfManager.addValue("LEGACY_MOD_ORG", upList.length+"", "");
        }
        for (int i = 0; i < upList.length; i++) {
        	upList[i].setFlag("Y");
        	
        	String locale = SysConfManager.getSystem().getString("BOX_SERVICE_LANG");
    		if(locale == null || locale.isEmpty()){
    			locale = "ko";
    		}
    		else {
    			if(locale.indexOf("en")>-1){
    				locale = "en";
    			} else {
    				locale = "ko";
    			}
    		}
        	MultiLang lang = new MultiLang(locale);
        	upList[i].setLang(lang);
        	
        	OrgFactory.modifyOrgForLegacy(upList[i]);
        	
        	Logger.info("\n[조직연동] 조직정보 변경 : " + upList[i].getName());
		}
        
    	// 조직 삭제 작업을 수행한다.
        oldList = LegacyOrgStore.getDelOrgList();
        if(!SysConfManager.updateValue("LEGACY_DEL_ORG", oldList.length+"")){
       	 	SysConfManager.addValue("LEGACY_DEL_ORG", oldList.length+"", "");
        }
        for (int i = 0; i < oldList.length; i++) {
        	OrgFactory.removeOrgForLegacy(oldList[i].getOrgid());
        	Logger.info("\n[조직연동] 조직삭제 : " + oldList[i].getName());
		}
	}
	
	/**
	 * 조직의 이름을 비교하여 변경되였는 바를 판단한다.  
	 * @return 이름이 다르면 true     
	 */
	public static synchronized boolean compareOrgInfo(Org oldOrg, Org newOrg) {
		boolean doChange = false;
		
		if (!oldOrg.getName().equals(newOrg.getName())) {
			doChange = true;
		}
		
		return doChange;
	}	
	 
	/**
	 * Move 여부 판단 로직
	 * @param oldOrg 현재 DB 의 조직
	 * @param newOrg 연동된 조직
	 * @return 상위 조직이 다르면 true
	 */
	public static synchronized boolean moveOrgInfo(Org oldOrg, Org newOrg) {
		boolean doMove = false;
		SysConf sysConf = SysConfManager.getSystem();
	    String corpid = sysConf.getString("DEFAULT_DOMAIN");
	    //현재 DB 조직의 종속관계를 알아낸다.
	    Org cur_parent = OrgStore.getParent(oldOrg.getOrgid(), corpid);
	    if(!cur_parent.getOrgid().equals(newOrg.getOrgpid())){
	    	doMove = true;
	    }
	    
	    return doMove;
	}
	
	/**
	 * 인터페이스 테이블에서 삭제된 조직을 EF에서 삭제한다. <br>
	 * @exception SQLException DB Connection 에러를 처리한다. 
	 * @exception CreateFailureException DB를 사용하여 데이터를 처리하다가 발생하는 에러
	 */	
	public static synchronized void removeOrgInfo() 
		throws SQLException, CreateFailureException
	{
		
		Org[] oldList = LegacyOrgStore.getDelOrgList();
		for (int i = 0; i < oldList.length; i++) {
			OrgFactory.removeOrg(oldList[i].getOrgid());

			Logger.info("\n[조직연동] 조직삭제 : " + oldList[i].getName());
		}		
	}	
}
