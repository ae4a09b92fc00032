/*
 * Holds the element names, field names and code values of the XML request and response documents,
 * along with contract status codes, contract stage codes, and IFH error codes with their Korean
 * messages. Fields declared in an interface are implicitly public static final, so these are
 * compile-time constants that any class can read or inherit by implementing XMLConstants. Each
 * error code has a matching message constant with the same name plus _MSG.
 */
package com.cytalix.ef.tbiz;

public interface XMLConstants {

	/* XML 문서구조 */
	String IFREQUEST = "IfRequest";
	/**
	 * Names of the request and response document elements and of the data entries' name and value
	 * parts, used to build and read the messages.
	 */
	String IFRESPONSE = "IfResponse";

	String MESSAGEID = "messageId";
	String APPLICATIONID = "applicationId";
	String SERVICEID = "serviceId";
	String DATASET = "dataSet";
	String DATA = "data";
	String NAME = "name";
	String VALUE = "value";

	/**
	 * Result field names; the RESULT value is expected to be RESULT_OK "Y" or RESULT_FAIL "N".
	 */
	String RESULT = "RESULT";
	String ERROR_CODE = "ERROR_CODE";
	String ERROR_MESSAGE = "ERROR_MESSAGE";

	/* 사용자 정의 추적 컬럼 */
	String CUST_ID = "CUST_ID";
	/**
	 * Data field names; TBizServiceManager reads values through XMLBean getters that mirror
	 * several of them, such as getUsr_id, getCtrt_stat and getEqt_instl_cnt.
	 */
	String USR_ID = "USR_ID";
	String CTRT_ID = "CTRT_ID";
	String PROD_CD	= "PROD_CD";
	String CTRT_STAT = "CTRT_STAT";
	String CUST_NM = "CUST_NM";
	String USER_COUNT = "USER_COUNT";
	String EQT_INSTL_CNT = "EQT_INSTL_CNT";
	String EQT_INSTL_AMT = "EQT_INSTL_AMT";
	String CHARGE_NM = "CHARGE_NM";
	String CP_TEL_NO = "CP_TEL_NO";
	String CP_MPHON_NUM = "CP_MPHON_NUM";
	String CP_EML = "CP_EML";
	String CUST_ADMIN_ID = "CUST_ADMIN_ID";
	String CUST_ADMIN_NM = "CUST_ADMIN_NM";
	String USR_ADMIN_ID = "USR_ADMIN_ID";
	String PYM_ACNT_ID = "PYM_ACNT_ID";
	String ADMIN_PROD_CD = "ADMIN_PROD_CD";
	String FLAG = "FLAG";
	String QUOTA= "QUOTA";
	String USED = "USED";

	/**
	 * Single-letter flags, so a result check compares against "Y" or "N" exactly.
	 */
	String RESULT_OK = "Y";
	String RESULT_FAIL = "N";
	
	/* 계약상태 */
	String PD00001017 = "PD00001017";	// 신규.
	String PD00001018 = "PD00001018";	// 해지.
	String PD00001019 = "PD00001019";	// 정지.
	String PD00001020 = "PD00001020";	// 재개.
	String PD00001021 = "PD00001021";	// 변경.
	
	/* 계약단계 */
	String C05	= "05";	// 입고
	String C10	= "10";	// 상담
	String C11	= "11";	// 견적
	String C15	= "15";	// 미팅
	String C16	= "16";	// RFI
	String C20	= "20";	// 계약
	String C30	= "30";	// 설치
	String C40	= "40";	// 가동
	String C45	= "45";	// 운영
	String C46	= "46";	// 운영만료
	String C50	= "50";	// 종료
	String C55	= "55";	// 장애
	String C80	= "80";	// 정지
	String C90	= "90";	// SERVICING
	String C99	= "99";	// 철거

	/* IFH Error Code */
	String IFH_1001 = "IFH_1001";
	String IFH_1002 = "IFH_1002";
	String IFH_1003 = "IFH_1003";
	String IFH_1009 = "IFH_1009";
	
	String IFH_2001 = "IFH_2001";
	String IFH_2002 = "IFH_2002";
	String IFH_2003 = "IFH_2003";

	String IFH_3001 = "IFH_3001";
	String IFH_3002 = "IFH_3002";

	String IFH_4001 = "IFH_4001";
	String IFH_4002 = "IFH_4002";
	String IFH_4003 = "IFH_4003";
	String IFH_4004 = "IFH_4004";

	String IFH_5001 = "IFH_5001";
	String IFH_5002 = "IFH_5002";
	String IFH_5003 = "IFH_5003";
	String IFH_5004 = "IFH_5004";
	String IFH_5005 = "IFH_5005";

	String IFH_6001 = "IFH_6001";
	String IFH_6002 = "IFH_6002";
	String IFH_6009 = "IFH_6009";
	
	String IFH_7001 = "IFH_7001";
	String IFH_7002 = "IFH_7002";
	String IFH_7003 = "IFH_7003";
	String IFH_7004 = "IFH_7004";
	String IFH_7005 = "IFH_7005";
	String IFH_7006 = "IFH_7006";
	String IFH_7007 = "IFH_7007";
	String IFH_7008 = "IFH_7008";
	String IFH_7009 = "IFH_7009";
	
	String IFH_9001 = "IFH_9001";
	
	/* IFH Error Msg */
	String IFH_1001_MSG = "유효하지 않은 메세지아이디(messageId) 입니다.";	
	String IFH_1002_MSG = "호출자(caller) 정보가 올바르지 않거나 및 인증키(hashkey) 값이 잘못되었습니다.";	
	String IFH_1003_MSG = "존재하지 않는 서비스아이디(serviceId) 입니다.";
	String IFH_1009_MSG = "Header 처리시 오류가 발생하였습니다.";
	
	String IFH_2001_MSG = "요청 메세지가 존재하지 않습니다.";	
	String IFH_2002_MSG = "대상 시스템으로부터 받은 처리 결과 메시지 오류입니다.";
	String IFH_2003_MSG = "Message 오류 관련 (10~18 이외)";

	String IFH_3001_MSG = "접근이 허용되지 않습니다.";	
	String IFH_3002_MSG = "해당 서비스를 사용할 권한이 없습니다.";
	
	String IFH_4001_MSG = "해당 서비스가 없습니다.";	
	String IFH_4002_MSG = "서비스가 비활성 상태입니다.";
	String IFH_4003_MSG = "서비스가 점검중 입니다.";
	String IFH_4004_MSG = "시스템 정보가 없습니다.";
	
	String IFH_5001_MSG = "시스템 정보가 존재하지 없습니다.";	
	String IFH_5002_MSG = "대상 시스템이 비활성 상태입니다.";
	String IFH_5003_MSG = "대상 시스템이 점검중 입니다.";
	String IFH_5004_MSG = "대상 시스템의 상태를 확인할 수 없습니다.";
	String IFH_5005_MSG = "지원하지 않는 프로토콜 입니다.";
	
	String IFH_6001_MSG = "데이터 트랜잭션 처리 실패";	
	String IFH_6002_MSG = "트랜잭션 에러 발생으로 롤백";
	/**
	 * This message ends with trailing spaces, which are part of the constant's value and appear
	 * wherever it is sent.
	 */
	String IFH_6009_MSG = "DB 작업중 오류가 발생하였습니다.    ";
	
	String IFH_7001_MSG = "대상 시스템 연결할 수 없습니다.";	
	String IFH_7002_MSG = "대상 시스템 처리 타임아웃이 발생했습니다.";
	String IFH_7003_MSG = "대상 시스템 메시지 전송이 실패했습니다.";
	String IFH_7004_MSG = "대상 시스템 메시지 수신이 실패했습니다.";
	String IFH_7005_MSG = "대상 시스템 MQ 접속 실패입니다.";
	String IFH_7006_MSG = "대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)";
	String IFH_7007_MSG = "대상 시스템 DB 처리 오류입니다.";
	String IFH_7008_MSG = "대상 시스템 MQ 처리 오류입니다.";
	String IFH_7009_MSG = "Routing 처리중 오류가 발생하였습니다.";
	
	String IFH_9001_MSG = "내부 시스템 오류 입니다.";
}
