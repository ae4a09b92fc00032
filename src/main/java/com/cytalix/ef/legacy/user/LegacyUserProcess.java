package com.cytalix.ef.legacy.user;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.perm.OrgPermissionFactory;
import com.cytalix.ef.perm.SystemPermissionFactory;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.cifs.CIFSStore;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.legacy.LegacyUserCreator;
import com.cytalix.ef.store.dbstore.legacy.LegacyUserStore;
import com.cytalix.ef.store.dbstore.legacy.OriginalLegacyHandler;
import com.cytalix.ef.store.dbstore.org.OrgCreator;
import com.cytalix.ef.store.dbstore.policy.PolicyCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.GuestFactory;
import com.cytalix.ef.user.InvalidUserException;
import com.cytalix.ef.user.RoleChecker;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserException;
import com.cytalix.ef.user.UserFactory;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;

public class LegacyUserProcess {
	
	/**
	 * Legacy 시스템(DB 또는 LDAP)에서 사용자 정보를 가져와 연동 테이블에 저장한다. <br>
	 * @return		LegacyUserCreator.insert 의 결과, 가져온 사용자가 없거나 오류시 false
	 */
	public static synchronized boolean makeLegacyUserInfo() {
		OriginalLegacyHandler userStore = new OriginalLegacyHandler();
		User[] legacy = null;
		boolean isFailed = false;
		
		SysConfManager.getSystem();

		try {
			if(Conf.getUseDblegacy()){
				legacy = userStore.getLegacyUser();
			}else {
				legacy = userStore.getLegacyUserFromLDAP();
			}
			
			if (legacy != null && legacy.length > 0) {
				LegacyUserCreator.init();
				isFailed = LegacyUserCreator.insert(legacy);
			}
		}  catch (UserException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}		
		
		return isFailed;
	}
	
	/**
	 * 사용자의 신규, 변동, 삭제를 EF 의 조직도에 반영한다.<br>
	 */
	public static synchronized void makeUserInfo() {
		// System 환경 변수 조회
		SysConf sysConf = SysConfManager.getSystem();
	    String corpid = sysConf.getString("DEFAULT_DOMAIN");
	    
	    // 라이센스 정보 조회
	    HashMap<String, Object> licenseInfo = SysConfManager.getLicenceInfo();
	    int user_licence = Integer.parseInt(licenseInfo.get("user_licenses").toString());
		
		User[] oldList = null;
		int delCnt = 0;
		int addCnt = 0;
		
		//퇴직자 검사		
		oldList = LegacyUserStore.getDelUserListByCorpid(corpid, "");	            
        delCnt = oldList.length;
		for (int i = 0; i < oldList.length; i++) {
			if (!oldList[i].getUserid().equals("__namutest1") 
					&& !oldList[i].getUserid().equals("__namutest2") 
					&& !oldList[i].getUserid().equals("__namutest3") ) {
				if (oldList[i].getCreator().equals("admin")) {//관리자가 생성한 계정이 아닌경우에만 계정을 삭제한다.
					Logger.debug("\n[인사연동] 관리자가 생성한계정으로 삭제하지않음. 계정아이디 : " + oldList[i].getUserid());
					delCnt--;
				} else {					
					UserFactory.removeUserForLegacy(oldList[i]);
					Logger.debug("\n[인사연동] 계정삭제 : " + oldList[i].getUserid());
				}
			}
		}
		
		if(!SysConfManager.updateValue("LEGACY_DEL_USER", delCnt+"")){
       	 	SysConfManager.addValue("LEGACY_DEL_USER", delCnt+"", "");
        }
		
		// 기본 정보 변경된 사용자 동기화   		
        User upList[] = LegacyUserStore.getUpLegacyUserInfo(corpid);        
        if(!SysConfManager.updateValue("LEGACY_MOD_USER", upList.length+"")){
       	 	SysConfManager.addValue("LEGACY_MOD_USER", upList.length+"", "");
        }
        for (int i = 0; i < upList.length; i++) {
        	try {
				//현재 DB에 저장된 해당 사용자의 정보를 불러온다.
				HashMap<String, Object> oldInfo = SysConfManager.getUserInfo(upList[i].getUserid());
				
				if (!upList[i].getCreator().equals("legacy")) {//연동 계정으로 표시한다.
	        		upList[i].setCreator("legacy");
				}
				
				// 권한 변경 대상인 경우 기존의 부서장 및 관리자 권한 해제.
				if ("Y".equals(upList[i].getUi_changeAuth())) {
					try{
						User u = new User();
						u.setUserid((String) oldInfo.get("userid"));
						u.setCorpid((String) oldInfo.get("corpid"));
						u.setOrgid((String) oldInfo.get("orgid"));
						OrgPermissionFactory.removeOrgManager(u);
						String log = String.format("[인사연동] 사용자(%s) 부서장 권한(%s) 해제.", u.getUserid(), u.getOrgid());
						Logger.info(log);
						
						SystemPermissionFactory.removeSystemAdmin(u);
						log = String.format("[인사연동] 사용자(%s) 관리자 권한 해제.", upList[i].getUserid());
						Logger.info(log);
					}	catch(Exception e){
						Logger.error(e, e.fillInStackTrace());
					}
				}
				
				//사용자의 조직이 변경된 경우
				if(oldInfo != null && oldInfo.get("orgid") != null){
		        	if(!upList[i].getOrgid().equals(oldInfo.get("orgid").toString())){
		        		//사용자가 조직을 이동한 경우 사용자의 CIFS 정보를 삭제한다.
						CIFSStore.deleteChangedOrgMountInfo(upList[i].getUserid());
						
						//사용자의 배포정책에서 이전에 관리자로 지정된 이력이 있는 경우 관리자 지정을 해제한다. 
						PolicyCreator.changeMachineManager(upList[i].getUserid(), oldInfo.get("orgid").toString());
						
						String log = String.format("[인사연동] 사용자(%s) 조직 변경 : %s >> %s", upList[i].getUserid(), oldInfo.get("orgid").toString(), upList[i].getOrgid());
						Logger.info(log);
		        	}
		        }
				
				UserFactory.modifyUserForLegacy(upList[i]);
				
				if ("Y".equals(upList[i].getUi_changeAuth())) {
					try{
						// 관리자(서브,메인) 및 도메인 관리자 권한 부여.
						if (RoleChecker.isSubManager(upList[i]) || RoleChecker.isManager(upList[i])) {
							OrgPermissionFactory.createOrgManager(upList[i]);
							
							String log = String.format("[인사연동] 사용자(%s) 부서장(%s) 권한 부여.", upList[i].getUserid(), upList[i].getCorpid());
							Logger.info(log);
						}
						
						if (RoleChecker.isDomainAdmin(upList[i])) {
							SystemPermissionFactory.createSystemAdmin(upList[i]);
							
							String log = String.format("[인사연동] 사용자(%s) 시스템 권한 부여.", upList[i].getUserid());
							Logger.info(log);
						}
						
					} catch (Exception e) {
						Logger.error(e, e.fillInStackTrace());
					}
				} else {
					String log = String.format("[인사연동] 사용자(%s)는 일반사용자.", upList[i].getUserid());
					Logger.info(log);
				}
				
				Logger.info("\n[인사연동] 계정 정보변경 : " + upList[i].getUserid());
				
				//다음 사용자
				Thread.sleep(10); // 10m-sec 대기.
        	}catch(Exception e){
        		Logger.error(e, e.fillInStackTrace());
        	}//end try		
		}//end for		
		
		//------------------------------------------------------------------------------------------------------		
        
		//입사자 검사
		int user_cnt = UserStore.getUserCount(corpid);	//현재 가입된 인원을 가져오는 부분    	
    	User newList[] = LegacyUserStore.getAddLegacyUserInfo();	    	
		ShareFolder defaultUserFolder = new ShareFolder();//기본 사용자 폴더
		defaultUserFolder.setDisksize(SysConfManager.getSystem().getLong("INIT_USERDISK"));
		
		//신규사용자 자동 추가 여부
		String legacyAutoUserAdd = sysConf.getString("LEGACY_AUTOUSER_ADD");
		if("1".equals(legacyAutoUserAdd)){
			Logger.debug("=========================================");
			Logger.debug("라이센스 : " + user_licence);
			Logger.debug("현재 사용자 : " + user_cnt);
			Logger.debug("추가될 사용자 : " + newList.length);
			Logger.debug("=========================================");
		}
		
    	if("1".equals(legacyAutoUserAdd)){
			for (int i = 0; i < newList.length; i++) {
				if(user_cnt>=user_licence){//라이센스 최대 사용자 인원을 초과하면 반복문을 종료시킨다.
					Logger.error("User Licence Count lack!!!!!!!!!!!");
					Logger.error("User Licence Count lack!!!!!!!!!!!");
					Logger.error("User Licence Count lack!!!!!!!!!!!");
					Logger.error("User Licence Count lack!!!!!!!!!!!");
					break;
				}
				
				try{
					newList[i].setCreator("legacy");
					if (UserFactory.addUser(newList[i], defaultUserFolder)) {
						// 레벨 비트 4 : 부서장
						if (User.MANAGER == (newList[i].getLevel() & User.MANAGER)) {
							OrgPermissionFactory.createOrgManager(newList[i]);
						}
						
						// 레벨 비트 0x10 : 시스템 관리자
						if (User.DOMAIN == (newList[i].getLevel() & User.DOMAIN)) {
							SystemPermissionFactory.createSystemAdmin(newList[i]);
						}
						
						user_cnt++;
						addCnt++;
					}
					Logger.info("\n[인사연동] 계정 정보등록 : " + newList[i].getUserid());
					
					//다음 사용자
					Thread.sleep(10); // 10m-sec 대기.
					
				} catch (Exception e) {
					Logger.error(e, e.fillInStackTrace());
				}
			}//end for
    	}		
		
    	if(!SysConfManager.updateValue("LEGACY_ADD_USER", addCnt+"")){
       	 	SysConfManager.addValue("LEGACY_ADD_USER", addCnt+"", "");
        }
		
		//-------------------------------------------------
		// 사용자 추가, 수정 등을 마치고 승인자를 다시 설정한다.
		//-------------------------------------------------
		User userList[] = UserStore.getLevelUserList();
		for (int i = 0; i < userList.length; i++) {
			//부서장값 동기화
				try {
					OrgCreator.updOrgLeader(userList[i].getOrgid(), userList[i].getUserid());		
					SysConfManager.updOrgInfo(userList[i].getOrgid());
					String log = String.format("[인사연동] 사용자(%s) 반출 승인자 권한 부여.", userList[i].getUserid());
					Logger.info(log);
				} catch (Exception e) {
					Logger.error(e, e.fillInStackTrace());
				}		
		}
		
	}
		
	
	/**
	 * 사용자의 조직 또는 직급이 변경되었는지 판단한다.
	 * @param oldUser	옛날자료
	 * @param newUser 	처리할자료
	 * @return 조직 또는 직급이 다르면 true     
	 */
	public static synchronized boolean compareUserInfo(User oldUser, User newUser) {
		boolean doChange = false;
		
		if (!oldUser.getOrgid().equals(newUser.getOrgid())
			|| !oldUser.getDutyid().equals(newUser.getDutyid())) {
			
			doChange = true;
		}
		
		return doChange;
	}
	
	/**
	 * 인터페이스 테이블에서 사용자를 비교하여   \n
	 * 삭제된 사용자를 EF에서 삭제한다. <br>\n
	 * @exception InvalidUserException	UserId 에 대한 사용자를 찾을 수 없다.
	 * @exception UserException id 값이 없거나 권한 설정이 잘못되였다.
	 * @exception CreateFailureException DB를 사용하여 데이터를 처리하다가 발생하는 에러
	 */	
	public static synchronized void retireUserInfo() 
			throws UserException, InvalidUserException, CreateFailureException
	{
		SysConf sysConf = SysConfManager.getSystem();
	    String corpid = sysConf.getString("DEFAULT_DOMAIN");

		
		//퇴직자 검사		
		User oldList[] = LegacyUserStore.getDelUserListByCorpid(corpid, "");	            
		for (int i = 0; i < oldList.length; i++) {
			UserFactory.removeUser(oldList[i]);
			Logger.debug("\n[인사연동] 계정삭제 : " + oldList[i].getUserid());
		}
	}
	
	/**
	 * 인터페이스 테이블에서 외부계정을  비교하여   \n
	 * 삭제된 외부계정을 EF에서 삭제한다. <br>\n
	 * @exception InvalidUserException	UserId 에 대한 사용자를 찾을 수 없다.
	 * @exception UserException id 값이 없거나 권한 설정이 잘못되였다.
	 * @exception CreateFailureException DB를 사용하여 데이터를 처리하다가 발생하는 에러
	 */	
	public static synchronized void retireGuestInfo() 
			throws UserException, InvalidUserException, CreateFailureException
	{
		
		User oldGuest = null;
		
		//Guest 퇴직자 검사		
		User oldList[] = UserStore.getAllGuest("SCDS_000000017");
		for (int i = 0; i < oldList.length; i++) {			
			oldGuest = LegacyUserStore.getLegacyUserInfo(oldList[i].getUserid());					
			if(oldGuest == null){//퇴직한 계정				
				GuestFactory.removeGuest(oldList[i]);
				Logger.debug("\n[인사연동] 협력사 계정삭제 : " + oldList[i].getUserid());	
			}
		}
	}
}
