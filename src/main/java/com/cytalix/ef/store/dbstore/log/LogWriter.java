package com.cytalix.ef.store.dbstore.log;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.XMLUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that write user, audit and client logs through one shared SqlMapClient, and build
 * locale display strings for the action codes. Every write catches its exceptions and only logs
 * them, so a failed log entry never aborts the caller's work.
 */
public class LogWriter {

	/**
	 * Built once when the class loads, from the EF sqlmap config. All methods share this instance,
	 * including its transaction in delLogMonthsAgo.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * 사용자 로그와 관련한 상태값들
	 */
	public static final String auditActionLogin 				= "login";				 // desktop login
	public static final String auditActionLogoff 				= "logoff";				 // desktop logout
	public static final String auditActionLoginWeb				= "loginWeb";			 // web 로그인
	public static final String auditActionLogoffWeb				= "logoffWeb";			 // web 로그아웃
	public static final String auditActionLoginAdminWeb			= "loginAdminWeb";		 // admin 로그인
	public static final String auditActionLogoffAdminWeb		= "logoffAdminWeb";		 // admin 로그아웃

	// 각 과업별 로그에 대한 상태값들
	public static final String auditActionCreateUser 			= "createUser";			 // 사용자 생성
	public static final String auditActionModifyUser 			= "modifyUser";			 // 사용자 수정
	public static final String auditActionRemoveUser 			= "removeUser";			 // 사용자 삭제
	public static final String auditActionCreateDepartment 		= "createDept";			 // 조직 생성
	public static final String auditActionModifyDepartment 		= "modifyDept";			 // 조직 수정
	public static final String auditActionRemoveDepartment 		= "removeDept";			 // 조직 삭제
	public static final String auditActionCreateTaskforceFolder	= "createTFFolder"; 	 // TF폴더 생성
	public static final String auditActionModifyTaskforceFolder	= "modifyTFFolder"; 	 // TF폴더 수정
	public static final String auditActionRemoveTaskforceFolder	= "removeTFFolder"; 	 // TF폴더 삭제
	public static final String auditActionCreateSharedFolder    = "createSharedFolder";  // 공용폴더 생성
	public static final String auditActionModifySharedFolder    = "modifySharedFolder";  // 공용폴더 수정
	public static final String auditActionRemoveSharedFolder    = "removeSharedFolder";  // 공용폴더 삭제
	public static final String auditActionAddPrivilege			= "addPrivilege";		 // 접근 권한 추가(조직&사용자)
	public static final String auditActionRemovePrivilege		= "removePrivilege";	 // 접근 권한 삭제(조직&사용자)
	public static final String auditActionSetCollectionUser		= "setCollectionUser";	 // 수집대상 사용자 설정
	public static final String auditActionResetCollectionUser	= "resetCollectionUser"; // 수집대상 사용자 해지
	public static final String auditActionModifyMachineName		= "modifyMachineName";	 // 에이전트명 수정
	public static final String auditActionSetCollectionMachine	= "setCollectionMachine";// 수집대상 에이전트 설정
	public static final String auditActionResetCollectionMachine= "resetCollectionMachine";// 수집대상 에이전트 해지
	public static final String auditActionModifyCollectionPolicy = "modifyCollectionPolicy";// 수집정책 수정
	public static final String auditActionResetUserPassword		= "resetUserPassword";	 // 사용자 비밀번호 초기화
	/**
	 * Here the stored value is the constant's own name rather than a short code. auditActionObj
	 * uses the same string as its key, so the two must change together.
	 */
	public static final String auditActionModifyPolicy			= "auditActionModifyPolicy";
	/**
	 * auditActionObj has no keys for the partner action codes below, so looking up their display
	 * text returns null.
	 */
	public static final String auditActionCreatePartner			= "createPartner";	 	 // 검색센터 생성
	public static final String auditActionModifyPartner			= "modifyPartner";		 // 검색센터 수정
	public static final String auditActionDeletePartner			= "deletePartner";		 // 검색센터 삭제
	public static final String auditActionCreatePartnerUser 	= "createPartnerUser";	 // 검색센터연동사용자 생성
	public static final String auditActionModifyPartnerUser		= "modifyPartnerUser";	 // 검색센터연동사용자 수정
	public static final String auditActionDeletePartnerUser		= "deletePartnerUser";	 // 검색센터연동사용자 삭제

	/**
	 * 클라이언트 로그에 대한 상태값들
	 */
	public static final String clientActionInstalled			= "installed";	 		// 설치 
	/**
	 * These values are the keys used by clientActionObj.
	 */
	public static final String clientActionUninstalled			= "uninstalled";		// 삭제
	public static final String clientActionUpdated 				= "updated";			// 업데이트 

	/**
	 * 사용자 로그를 남김
	 * @param userLog
	 * @throws CreateFailureException
	 */
	public static void log(Log userLog) throws CreateFailureException {

		// Insert failures are only logged. The declared CreateFailureException is never thrown
		// from this body.
		try {
			sqlMap.insert("Log.log" , userLog);
		} catch(Exception exc) {
			Logger.error(exc, exc.fillInStackTrace());
		}
	}

	/**
	 * 관리자 및 계정에 관여한 관리자에 대한 감사 로그
	 *
	 * @param operator
	 * @param action
	 * @param actionObj
	 * @param result
	 */
	public static void auditLog(String operator, String action, String actionObj, boolean result) {

		/*
		 * grpserver.conf의 secure_doc 설정 유무에 따라 DB와 file 구분 로그
		 */
		boolean isSecureMode = false;

		// Secure mode is decided on every call by reading grpserver.conf from GRP_SERVER_PATH. Any
		// non-empty secure_doc attribute map turns it on. If reading or parsing fails, the error
		// is logged and the entry goes to the DB.
		try {

			XMLUtil grpserverConfXml = new XMLUtil(SysConfManager.getSystem().getString("GRP_SERVER_PATH"));
			Map <String, HashMap<String,String>> secureAttrMap = grpserverConfXml.paserXMLAttr("secure_doc");
			if(secureAttrMap != null && !secureAttrMap.isEmpty()) {
				isSecureMode = true;
			}
		}
		catch(Exception e) {
			Logger.error("failed grpserver.conf parsing error");
			Logger.error(e, e.fillInStackTrace());
		}

		try {

			HashMap<String, Object> params= new HashMap<String, Object>();
			params.put("operator"   , operator);
			params.put("action"     , action);
			params.put("action_object", actionObj);
			// The boolean result is stored as 1 or 0.
			params.put("result"     , result ? 1 : 0);

			// In secure mode the entry goes only to the group server and is not written to the DB.
			// A false reply is logged and not retried.
			if(isSecureMode) {

				GrpFileController gfc = new GrpFileController();
				if(gfc.writeAuditLog(operator, action, actionObj, result) == false){
					Logger.error("filed request to grpserver write audit log");
				}
			}
			else {
				sqlMap.insert("insAuditLog" , params);
			}
		} catch(Exception exc) {
			// Audit logging never propagates an error to the operation being audited.
			Logger.error(exc, exc.fillInStackTrace());
		}
	}

	/**
	 * client_log 테이블에 로그 기록
	 *
	 * @param action ('installed'|'uninstalled'|'updated')
	 * @param ip(client ip)
	 * @param mac(client mac address)
	 */
	public static void insClientLog(String action, String ip, String mac) {

		try {

			HashMap<String ,Object> params = new HashMap<String ,Object>();
			params.put("action" , action);
			params.put("ip"		, ip);
			params.put("mac"	, mac);

			sqlMap.insert("insClientLog", params);

		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}

	/**
	 * 입력개월수 로그 삭제
	 *
	 * @param month
	 */
	public static void delLogMonthsAgo(int month) {

		try {

			// The three purges share one transaction, so data, audit and client logs older than
			// the cutoff are removed together or not at all. How month is applied as a cutoff is
			// defined in the SQL maps.
			sqlMap.startTransaction();
			sqlMap.delete("delDataLogMonthsAgo"  , Integer.valueOf(month));
			sqlMap.delete("delAuditLogMonthsAgo" , Integer.valueOf(month));
			sqlMap.delete("delClientLogMonthsAgo", Integer.valueOf(month));
			sqlMap.commitTransaction();

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				// This always runs, so the transaction is released even when a delete fails before
				// commit. An error while ending it is ignored.
				sqlMap.endTransaction();
			} catch (SQLException sqle) {
			}
		}
	}

	/**
	 * 감사 로그 액션별 표시 문자열 hashmap 구하기
	 *
	 * @param locale
	 * @return
	 */
	public static HashMap<String, String> auditActionObj(String locale){

		MultiLang lang = new MultiLang("ko");
		lang = new MultiLang(locale);
		// A new map is built on each call. Its keys are the auditAction* values, and a code that
		// is not listed maps to null.
		HashMap<String, String> auditAction = new HashMap<String, String>();

		auditAction.put("login",					lang.getString("LL_000001")); //로그인(Desktop)
		auditAction.put("logoff",					lang.getString("LL_000002")); //로그아웃(Desktop)
		auditAction.put("loginWeb",					lang.getString("LL_000003")); //웹 로그인
		auditAction.put("logoffWeb",				lang.getString("LL_000004")); //웹 로그아웃
		auditAction.put("loginAdminWeb",			lang.getString("LL_000005")); //관리자 로그인
		auditAction.put("logoffAdminWeb",			lang.getString("LL_000006")); //관리자 로그아웃
		auditAction.put("createUser",				lang.getString("LL_000007")); //사용자 생성
		auditAction.put("modifyUser",				lang.getString("LL_000008")); //사용자 수정
		auditAction.put("removeUser",				lang.getString("LL_000009")); //사용자 삭제
		auditAction.put("createDept",				lang.getString("LL_000010")); //조직 생성
		auditAction.put("modifyDept",				lang.getString("LL_000011")); //조직 수정
		auditAction.put("removeDept",				lang.getString("LL_000012")); //조직 삭제
		auditAction.put("createTFFolder",			lang.getString("LL_000013")); //TF폴더 생성
		auditAction.put("modifyTFFolder",			lang.getString("LL_000014")); //TF폴더 수정
		auditAction.put("removeTFFolder",			lang.getString("LL_000015")); //TF폴더 삭제
		auditAction.put("createSharedFolder",		lang.getString("LL_000016")); //공용폴더 생성
		auditAction.put("modifySharedFolder",		lang.getString("LL_000017")); //공용폴더 수정
		auditAction.put("removeSharedFolder",		lang.getString("LL_000018")); //공용폴더 삭제
		auditAction.put("addPrivilege",				lang.getString("LL_000019")); //접근 권한 추가
		auditAction.put("removePrivilege",			lang.getString("LL_000020")); //접근 권한 삭제
		auditAction.put("setCollectionUser",		lang.getString("LL_000021")); //수집 대상 사용자 설정
		auditAction.put("resetCollectionUser",		lang.getString("LL_000022")); //수집 대상 사용자 해지
		auditAction.put("modifyMachineName",		lang.getString("LL_000023")); //에이전트명 수정
		auditAction.put("setCollectionMachine",		lang.getString("LL_000024")); //수집 대상 에이전트 설정
		auditAction.put("resetCollectionMachine",	lang.getString("LL_000025")); //수집 대상 에이전트 해지
		auditAction.put("modifyCollectionPolicy",	lang.getString("LL_000026")); //수집 정책 수정
		auditAction.put("resetUserPassword",		lang.getString("LL_000027")); //사용자 비밀번호 초기화
		auditAction.put("auditActionModifyPolicy",	lang.getString("LL_000028"));

		return auditAction;
	}

	/**
	 * 클라이언트 로그 액션별 표시 문자열 hashmap 구하기
	 *
	 * @param locale
	 * @return
	 */
	public static HashMap<String, String> clientActionObj(String locale){

		MultiLang lang = new MultiLang("ko");
		lang = new MultiLang(locale);
		// A new map is built on each call. Its keys match the clientAction* constants.
		HashMap<String, String> clientAction = new HashMap<String, String>();

		clientAction.put("installed",		lang.getString("LL_000029")); //설치
		clientAction.put("uninstalled",		lang.getString("LL_000030")); //삭제
		clientAction.put("updated",			lang.getString("LL_000031")); //업데이트

		return clientAction;
	}
}
