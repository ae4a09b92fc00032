/*
 * Keeps the system's settings as one map from key string to value, and reads them back as typed
 * values. The class declares no constructor and stores nothing itself, so entries have to be put
 * in from outside, using the string values of the key constants declared here. Callers then read
 * through getInt, getLong, getDouble, getString or getBoolean. Each of these casts the stored
 * value to String before converting it, and falls back to 0, the empty string or false when the
 * key is absent. The static canDo checks whether every bit of one int flag set is present in
 * another, which fits the power-of-two SYNC_AREA_ values.
 */
package com.cytalix.ef.config;

import java.util.HashMap;

/**
 * Because it extends a raw HashMap, the compiler sees keys and values as plain Object, and this
 * suppression silences the raw and unchecked warnings from put and get. Nothing limits what type a
 * value has, so each getter below casts it to String, and a value of any other type makes that
 * cast throw ClassCastException, which no getter catches. HashMap does no locking, so filling the
 * map while other threads read it needs outside synchronization.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SysConf extends HashMap {            
    
	// HashMap is Serializable, so this fixed id keeps serialized instances readable while the
	// class stays compatible; the static constants are not part of the serialized form, only the
	// map entries are.
	private static final long serialVersionUID = 1L;
	
	// The area flags are distinct powers of two, 1, 2 and 4, so they can be OR-ed into one int:
	// private plus share is 1 | 4 = 5, and all three together are 7. A new area has to take the
	// next free bit, 8, or it will overlap a flag already in use.
	public static final int	SYNC_AREA_PRIVATE = 1;
	public static final int	SYNC_AREA_ORG	  = 2;
	// Worked through canDo: canDo(SYNC_AREA_SHARE, 5) computes 4 & 5 = 4, equal to 4, so true;
	// canDo(SYNC_AREA_ORG, 5) computes 2 & 5 = 0, not 2, so false.
	public static final int SYNC_AREA_SHARE   = 4;
	
	// The type codes are one-letter strings, not bit flags, so they are compared as whole strings
	// and cannot be combined or passed to canDo the way the area values can.
	public static final String SYNC_TYPE_USER = "U";
	public static final String SYNC_TYPE_MYDOC= "M";
	public static final String SYNC_TYPE_CUSTOM = "C";

	

	/************************************************* SYSTEM ************************************************************/
	public static final String INIT_COOPERATEDISK               = "INIT_COOPERATEDISK";
	// From here on each constant only names a key in this map, and nothing is present under it
	// until something puts an entry, so every getter returns its default for a key that was never
	// loaded. The string value, not the Java name, is what gets looked up, and the lookup is exact
	// and case-sensitive.
	public static final String INIT_PARTNERDISK                 = "INIT_PARTNERDISK";
	public static final String INIT_CORPDISK                    = "INIT_CORPDISK";
	public static final String INIT_ORGDISK                     = "INIT_ORGDISK";
	public static final String INIT_PROJDISK                    = "INIT_PROJDISK";
	public static final String INIT_USERDISK                    = "INIT_USERDISK";
	// The key text repeats the constant's spelling letter for letter, so the settings source must
	// use exactly LOG_ROTAITION; an entry spelled any other way sits under a different key, and
	// this one reads as missing.
	public static final String LOG_ROTAITION                    = "LOG_ROTAITION";
	
	public static final String DEFAULT_ORGTYPE                  = "DEFAULT_ORGTYPE";
	public static final String DEFAULT_SHARETYPE                = "DEFAULT_SHARETYPE";
	
	/************************************************* SYNC 관련 ************************************************************/
	public static final String SERVICE_NAME                     = "SERVICE_NAME";   // 연동시 사용
	
	// If these keys are read with getBoolean, only the exact text "1" gives true; "Y", "true",
	// "on" and "1 " with a trailing space all give false, so the form of the stored value decides
	// the result.
	public static final String SYNC_USE                        = "SYNC_USE";       // 연동  
	public static final String SYNC_TYPE                        = "SYNC_TYPE";      // 연동  
	// getInt on this key turns "5" into 5 and a missing entry into 0; if that int is tested
	// against the SYNC_AREA_ flags, canDo(SYNC_AREA_PRIVATE, 0) is false, because 1 & 0 = 0.
	public static final String SYNC_AREA                        = "SYNC_AREA";
	public static final String SYNC_DELETE                      = "SYNC_DELETE";
	public static final String DEFAULT_DOMAIN                   = "DEFAULT_DOMAIN";
  
	// The constant's name and its key differ: the map is searched for "SYNC_CNT", so a settings
	// entry written as MEMBER_SYNC_CNT would not be found through this constant.
	public static final String MEMBER_SYNC_CNT                  = "SYNC_CNT";       
	public static final String MEMBERS_DEFAULT_DOMAIN           = "MEMBERS_DEFAULT_DOMAIN";
  
	public static final String SMART_UPDATE_URL                 = "SMART_UPDATE_URL";
	
	/************************************************* BOX 관련 ************************************************************/
	public static final String MEMBERS_BOX_CODE                 = "MEMBERS_BOX_CODE";
	
	public static final String BOX_HOST_PROTOCOL                = "BOX_HOST_PROTOCOL";
	public static final String BOX_HOST_DOMAIN                  = "BOX_HOST_DOMAIN";
	public static final String BOX_HOST_IP                      = "BOX_HOST_IP";
	// getInt on this key gives 8080 for "8080" but 0 for "8080 " or "", because Integer.parseInt
	// accepts no surrounding spaces, and a result of 0 cannot be told apart from a missing entry.
	public static final String BOX_HOST_PORT                    = "BOX_HOST_PORT";
	public static final String BOX_HOST_SSLPORT                 = "BOX_HOST_SSLPORT";
	public static final String BOX_HOST_CHARSET                 = "BOX_HOST_CHARSET";
	public static final String BOX_HOST_LANG                    = "BOX_HOST_LANG";
	public static final String BOX_SERVICE_ROOT                 = "BOX_SERVICE_ROOT"; //mango_server_root
	
	// Related keys such as these are independent entries, and this class never checks that they
	// are set together, so getString on one returns "" when it was never loaded even if the others
	// were.
	public static final String BOX_SSO_USESSO                   = "BOX_SSO_USESSO";
	public static final String BOX_SSO_LOGIN                    = "BOX_SSO_LOGIN";
	public static final String BOX_SSO_LOGOUT                   = "BOX_SSO_LOGOUT";
	public static final String BOX_SSO_ERROR                    = "BOX_SSO_ERROR";

	public static final String BOX_CLIENT_TITLE                 = "BOX_CLIENT_TITLE";
	public static final String BOX_CLIENT_USETRANSFER           = "BOX_CLIENT_USETRANSFER";
	public static final String BOX_CLIENT_USEPOP                = "BOX_CLIENT_USEPOP";
	public static final String BOX_CLIENT_USEDROPBOX            = "BOX_CLIENT_USEDROPBOX";
	public static final String BOX_CLIENT_USEMOBILE             = "BOX_CLIENT_USEMOBILE";


	public static final String BOX_SERVICE_MULTILANG            = "BOX_SERVICE_MULTILANG";
	public static final String BOX_SERVICE_LANG                 = "BOX_SERVICE_LANG";    
	public static final String BOX_SERVICE_USEPRIVATE           = "BOX_SERVICE_USEPRIVATE";    
	public static final String BOX_SERVICE_USEORG               = "BOX_SERVICE_USEORG";      
	public static final String BOX_SERVICE_USECOOPERATE         = "BOX_SERVICE_USECOOPERATE";
	public static final String BOX_SERVICE_USEPARTNER           = "BOX_SERVICE_USEPARTNER";
	public static final String BOX_SERVICE_ACCESSADMIN          = "BOX_SERVICE_ACCESSADMIN";      
	public static final String BOX_SERVICE_USEBASKET            = "BOX_SERVICE_USEBASKET";
	public static final String BOX_SERVICE_USEBOARD             = "BOX_SERVICE_USEBOARD";
	public static final String BOX_SERVICE_PWDFOLDER            = "BOX_SERVICE_PWDFOLDER";
	public static final String BOX_SERVICE_USENETWORKDRIVE      = "BOX_SERVICE_USENETWORKDRIVE";
	public static final String BOX_SERVICE_MAIL                 = "BOX_SERVICE_MAIL";
	public static final String BOX_SERVICE_MAILUSER             = "BOX_SERVICE_MAILUSER";
	public static final String BOX_SERVICE_FOLDERLINK           = "BOX_SERVICE_FOLDERLINK";
	public static final String BOX_SERVICE_FOLDERLINKUSER       = "BOX_SERVICE_FOLDERLINKUSER";
	public static final String BOX_SERVICE_PREVIEW              = "BOX_SERVICE_PREVIEW";
	public static final String BOX_SERVICE_CONVERTPDF           = "BOX_SERVICE_CONVERTPDF"; 
	public static final String BOX_SERVICE_CONVERTPSD           = "BOX_SERVICE_CONVERTPSD"; 
	public static final String BOX_SERVICE_QUOTA                = "BOX_SERVICE_QUOTA";
	public static final String BOX_SERVICE_REALTIME_QUOTA       = "BOX_SERVICE_REALTIME_QUOTA";
	public static final String BOX_SERVICE_MODPASSWD            = "BOX_SERVICE_MODPASSWD";
	public static final String BOX_SERVICE_PAGING               = "BOX_SERVICE_PAGING";       
	// Read through getInt, this falls back to 0 when unset, so any caller that divides by it or
	// uses it as a count has to handle 0 itself.
	public static final String BOX_SERVICE_PAGESIZE             = "BOX_SERVICE_PAGESIZE";
	public static final String BOX_SERVICE_NAVIGATION           = "BOX_SERVICE_NAVIGATION";
	public static final String BOX_SERVICE_LISTMODE             = "BOX_SERVICE_LISTMODE";
	public static final String BOX_SERVICE_PRIVATEKEEPTERM      = "BOX_SERVICE_PRIVATEKEEPTERM";
	public static final String BOX_SERVICE_ORGKEEPTERM          = "BOX_SERVICE_ORGKEEPTERM";
	public static final String BOX_SERVICE_PROJECTKEEPTERM      = "BOX_SERVICE_PROJECTKEEPTERM";
	public static final String BOX_SERVICE_DISPLAY_PRIVATE      = "BOX_SERVICE_DISPLAY_PRIVATE";
	public static final String BOX_SERVICE_LINKDIR_PRIVATE      = "BOX_SERVICE_LINKDIR_PRIVATE";
	public static final String BOX_SERVICE_WHOLE_SHARED_USE     = "BOX_SERVICE_WHOLE_SHARED_USE"; 
	public static final String BOX_SERVICE_WHOLE_SHARED_FOLDERID = "BOX_SERVICE_WHOLE_SHARED_FOLDERID"; 
	public static final String BOX_SERVICE_BULLETINBOARD_USE     = "BOX_SERVICE_BULLETINBOARD_USE";       
	// Here the name and the key differ in spelling: the map is searched for
	// "BOX_SERVICE_DISPLAY_ORG", so code and settings must agree with the string value, not with
	// the constant's name.
	public static final String BOX_SERVICE_DISPALY_ORG           = "BOX_SERVICE_DISPLAY_ORG"; 
	public static final String BOX_SERVICE_DEPTH2_FOLDER_NAMING_RULE_USE = "BOX_SERVICE_DEPTH2_FOLDER_NAMING_RULE_USE";   
	public static final String BOX_SERVICE_SEND_FILE_TO_PRIVATE_USE      = "BOX_SERVICE_SEND_FILE_TO_PRIVATE_USE";
	// getInt returns 0 both for a missing day count and for an explicit "0", so the two cases look
	// the same through this class; calling containsKey on the map separates them.
	public static final String TRANSFER_KEEP_DAY                = "TRANSFER_KEEP_DAY"; 
	public static final String TRASH_KEEP_DAY                   = "TRASH_KEEP_DAY"; 
	public static final String REVISION_MAX_COUNT               = "REVISION_MAX_COUNT"; 
	public static final String LOCK_FILE_KEEP_DAY               = "LOCK_FILE_KEEP_DAY";
	public static final String BOX_COMPLIANCE_USE               = "BOX_COMPLIANCE_USE";
	public static final String BOX_COMPLIANCE_LOGIN             = "BOX_COMPLIANCE_LOGIN"; 
	public static final String BOX_COMPLIANCE_LOGOUT            = "BOX_COMPLIANCE_LOGOUT"; 
	public static final String BOX_COMPLIANCE_USESET            = "BOX_COMPLIANCE_USESET"; 
	public static final String BOX_COMPLIANCE_KEY               = "BOX_COMPLIANCE_KEY";

	public static final String BOX_SSL_USE                      = "BOX_SSL_USE";
	public static final String BOX_SSL_PORT                     = "BOX_SSL_PORT";
	public static final String BOX_SSL_ALGORITHM                = "BOX_SSL_ALGORITHM";
	public static final String BOX_CRYPTO_USE                   = "BOX_CRYPTO_USE";
	public static final String BOX_CRYPTO_ALGORITHM              = "BOX_CRYPTO_ALGORITHM";
	public static final String BOX_CRYPTO_RATIO                 = "BOX_CRYPTO_RATIO";
	public static final String BOX_VERSION_OCX                  = "BOX_VERSION_OCX";

	public static final String BOX_MAIL_HOST                    = "BOX_MAIL_HOST";
	public static final String BOX_MAIL_ID                      = "BOX_MAIL_ID";
	// Values under password-like keys are ordinary map entries: getString returns them as plain
	// text, and the toString inherited from HashMap prints every entry, these included.
	public static final String BOX_MAIL_PASSWD                  = "BOX_MAIL_PASSWD";
	public static final String BOX_MAIL_HELPER                  = "BOX_MAIL_HELPER";
	public static final String BOX_MAIL_MANAGER                 = "BOX_MAIL_MANAGER";
	public static final String BOX_MAIL_NOTICE                  = "BOX_MAIL_NOTICE";
	public static final String BOX_MAIL_PORT                    = "BOX_MAIL_PORT";
	public static final String BOX_UPLOAD_MAIL_NOTICE           = "BOX_UPLOAD_MAIL_NOTICE"; // notice_use 표시용 parameter
	public static final String BOX_MAIL_AUTH_USE                = "BOX_MAIL_AUTH_USE";
	public static final String BOX_MAIL_STARTTLS_USE            = "BOX_MAIL_STARTTLS_USE";
	public static final String BOX_MAIL_SSL_USE                 = "BOX_MAIL_SSL_USE";

	// The samba keys are separate entries like all others; a caller needing both an id and its
	// password reads two keys and gets "" for whichever is absent.
	public static final String BOX_SERVICE_SAMBA_USERID         = "BOX_SERVICE_SAMBA_USERID";
	public static final String BOX_SERVICE_SAMBA_USERPW         = "BOX_SERVICE_SAMBA_USERPW";
	public static final String BOX_SERVICE_SAMBA_READUSERID     = "BOX_SERVICE_SAMBA_READUSERID";
	public static final String BOX_SERVICE_SAMBA_READUSERPW     = "BOX_SERVICE_SAMBA_READUSERPW";
	public static final String BOX_SERVICE_SAMBA_ROOT           = "BOX_SERVICE_SAMBA_ROOT";
	public static final String BOX_SERVICE_SAMBA_REALTIME_QUOTA = "BOX_SERVICE_SAMBA_REALTIME_QUOTA";
	public static final String BOX_SERVICE_SAMBA_PORT           = "BOX_SERVICE_SAMBA_PORT";
	public static final String BOX_SERVICE_QUOTATYPE            = "BOX_SERVICE_QUOTATYPE";
	// These three keys keep the QUATA spelling in both name and value, so the settings source has
	// to spell them the same way for them to be found.
	public static final String BOX_QUATA_CONTAINTRASH           = "BOX_QUATA_CONTAINTRASH";
	public static final String BOX_QUATA_CONTAINORG             = "BOX_QUATA_CONTAINORG";
	public static final String BOX_QUATA_CONTAINSHARE           = "BOX_QUATA_CONTAINSHARE";
	public static final String BOX_SERVICE_USEDESC              = "BOX_SERVICE_USEDESC";
	public static final String BOX_SERVICE_USEDESCTRASH         = "BOX_SERVICE_USEDESCTRASH";
	public static final String BOX_SERVICE_USEMIDDLEADMINDESC   = "BOX_SERVICE_USEMIDDLEADMINDESC";
	public static final String BOX_SERVICE_USEBACKUP            = "BOX_SERVICE_USEBACKUP";   
	public static final String BOX_SERVICE_USEBACKUPTERM        = "BOX_SERVICE_USEBACKUPTERM";       
	public static final String BOX_SERVICE_USEEMAIL             = "BOX_SERVICE_USEEMAIL";   
	public static final String BOX_SERVICE_USECCTV              = "BOX_SERVICE_USECCTV";   
	public static final String BOX_SERVICE_USESUBMANAGER        = "BOX_SERVICE_USESUBMANAGER";  
	public static final String DELETE_FILE_BACKUP_MODE          = "DELETE_FILE_BACKUP_MODE";  

	// The adapter and members keys are read one at a time; nothing here derives an address from an
	// IP or port, so each value is used exactly as stored.
	public static final String BOX_SERVICE_USE_EMAIL_ADAPTER    = "BOX_SERVICE_USE_EMAIL_ADAPTER";
	public static final String BOX_EMAIL_ADAPTER_ADDRESS        = "BOX_EMAIL_ADAPTER_ADDRESS";
	public static final String BOX_EMAIL_ADAPTER_IP             = "BOX_EMAIL_ADAPTER_IP";
	public static final String BOX_EMAIL_ADAPTER_LINK_URL       = "BOX_EMAIL_ADAPTER_LINK_URL";
	public static final String BOX_SERVICE_MEMBERS_USE          = "BOX_SERVICE_MEMBERS_USE";
	public static final String BOX_SERVICE_MEMBERS_IP           = "BOX_SERVICE_MEMBERS_IP";
	public static final String BOX_SERVICE_MEMBERS_PORT         = "BOX_SERVICE_MEMBERS_PORT";
	public static final String BOX_SERVICE_MEMBERS_WEBDOMAIN    = "BOX_SERVICE_MEMBERS_WEBDOMAIN";

	// The database keys are plain strings too; a port read with getInt follows the same rule as
	// every number here, digits only, or 0.
	public static final String BOX_SERVICE_DB_NAME              = "BOX_SERVICE_DB_NAME";
	public static final String BOX_SERVICE_DB_USERID            = "BOX_SERVICE_DB_USERID";
	public static final String BOX_SERVICE_DB_USERPASSWD        = "BOX_SERVICE_DB_USERPASSWD";
	public static final String BOX_SERVICE_DB_PORT              = "BOX_SERVICE_DB_PORT";
	public static final String BOX_SERVICE_DB_IP                = "BOX_SERVICE_DB_IP";
	public static final String BOX_DB_DRIVER                    = "BOX_DB_DRIVER";
	public static final String BOX_SERVICE_PASSWORD_POLICY      = "BOX_SERVICE_PASSWORD_POLICY";
	public static final String BOX_CLIENT_PASSWORD_CHANGE_USE    = "BOX_CLIENT_PASSWORD_CHANGE_USE";
	public static final String PASS_RESET_TYPE                  = "PASS_RESET_TYPE";
	public static final String TEMP_PASSWORD_KEEP               = "TEMP_PASSWORD_KEEP";
	
	public static final String BOX_SERVICE_SAMBA_IP             = "BOX_SERVICE_SAMBA_IP";
	public static final String BOX_SERVICE_SAMBA_QUOTA_INTERVAL = "BOX_SERVICE_SAMBA_QUOTA_INTERVAL";
	public static final String BOX_INDEXING_SERVER_IP             = "BOX_INDEXING_SERVER_IP";
	public static final String BOX_INDEXING_SERVER_PORT           = "BOX_INDEXING_SERVER_PORT";
	// A number above 2147483647 overflows int, so getInt returns 0 for it while getLong on the
	// same text returns it whole: "3000000000" gives 0 through one and 3000000000 through the
	// other.
	public static final String BOX_INDEXING_CONTENTS_LENGTH       = "BOX_INDEXING_CONTENTS_LENGTH";
	public static final String BOX_INDEXING_STORAGE_PATH          = "BOX_INDEXING_STORAGE_PATH";
	public static final String BOX_INDEXING_HWPFILE_FILTER_PATH   = "BOX_INDEXING_HWPFILE_FILTER_PATH";
	public static final String BOX_INDEXING_CIFS_USE               = "BOX_INDEXING_CIFS_USE";
	public static final String BOX_INDEXING_RMI_PORT               = "BOX_INDEXING_RMI_PORT";
	public static final String BOX_INDEXING_DOCUMENT_TYPE         = "BOX_INDEXING_DOCUMENT_TYPE";
	public static final String BOX_INDEXING_SERVER_USE             = "BOX_INDEXING_SERVER_USE";
	public static final String BOX_SERVICE_FILE_FILTER_USE		= "BOX_SERVICE_FILE_FILTER_USE";
	public static final String BOX_SERVICE_INDEX         	= "BOX_SERVICE_INDEX";
    public static final String BOX_SERVICE_USER_COMMONPARTNER   	= "BOX_SERVICE_USER_COMMONPARTNER";  
	public static final String BOX_UPLOAD_TYPE         	= "BOX_UPLOAD_TYPE";


	//members.properties
	public static final String BOX_LOGIN_TYPE                   = "MEMBERS_LOGIN_TYPE";
	// The key just above is named BOX_LOGIN_TYPE in code but looked up as "MEMBERS_LOGIN_TYPE".
	// Keys from the properties file named above sit in this same single map, so if two sources put
	// the same key, put keeps whichever value arrived last.
	public static final String MEMBERS_LANG_DEFAULT             = "MEMBERS_LANG_DEFAULT";
	public static final String MEMBERS_LANG_TYPE                = "MEMBERS_LANG_TYPE";
	public static final String MEMBERS_CODE                     = "MEMBERS_CODE";
	// properties 명은 MEMBERS_SYNC_{admin_type} 으로 통일

	public static final String MEMBERS_SYNC_MIDDLE_ADMIN_TYPE	= "MEMBERS_SYNC_MIDDLE_ADMIN_TYPE";
	// Each admin kind has a _TYPE key and a _CODE key; they are separate map entries and nothing
	// links them, so a new kind needs both constants with string values that follow the same
	// pattern.
	public static final String MEMBERS_SYNC_MIDDLE_ADMIN_CODE	= "MEMBERS_SYNC_MIDDLE_ADMIN_CODE";
	public static final String MEMBERS_SYNC_ADMIN_TYPE			= "MEMBERS_SYNC_ADMIN_TYPE";
	public static final String MEMBERS_SYNC_ADMIN_CODE			= "MEMBERS_SYNC_ADMIN_CODE";
	public static final String MEMBERS_SYNC_CCTV_ADMIN_TYPE		= "MEMBERS_SYNC_CCTV_ADMIN_TYPE";
	public static final String MEMBERS_SYNC_CCTV_ADMIN_CODE		= "MEMBERS_SYNC_CCTV_ADMIN_CODE";
	public static final String MEMBERS_SYNC_EMAIL_ADMIN_TYPE	= "MEMBERS_SYNC_EMAIL_ADMIN_TYPE";
	public static final String MEMBERS_SYNC_EMAIL_ADMIN_CODE	= "MEMBERS_SYNC_EMAIL_ADMIN_CODE";

	///////////////////////////
	public static final String BOX_USE_FILING_CARE              = "BOX_USE_FILING_CARE";    
	public static final String BOX_USE_HIDDEN                   = "BOX_USE_HIDDEN";  
	public static final String BOX_HIDDEN_COMMAND               = "BOX_HIDDEN_COMMAND";  

	public static final String SECURITYDRIVE_EXPORT_PATH        = "SECURITYDRIVE_EXPORT_PATH";
	// If a size may exceed the int range it has to be read with getLong, since getInt turns the
	// overflow into 0 rather than raising an error.
	public static final String SECURITYDRIVE_SIZE               = "SECURITYDRIVE_SIZE";
	public static final String SECURITYEXPORT_USE               = "SECURITYEXPORT_USE";
	public static final String SECURITYEXPORT_APPROVE_TERM      = "SECURITYEXPORT_APPROVE_TERM";
	public static final String SECURITYEXPORT_DOWNLOAD_TERM     = "SECURITYEXPORT_DOWNLOAD_TERM";
	public static final String SECURITYEXPORT_DOWNLOAD_CNT      = "SECURITYEXPORT_DOWNLOAD_CNT";
	public static final String SECURITYEXPORT_ALERT             = "SECURITYEXPORT_ALERT";
	// The key text is exactly SECURITYDRIVE_ENC_KRY as written, and the settings source must match
	// that spelling for the value to be found.
	public static final String SECURITYDRIVE_ENC_KRY            = "SECURITYDRIVE_ENC_KRY";
	public static final String SECURITYEXPORT_REASON            = "SECURITYEXPORT_REASON";
	public static final String SECURITYEXPORT_VIEW_TERM         = "SECURITYEXPORT_VIEW_TERM";

	public static final String BOX_SERVICE_DIRECTOTP_USE        = "BOX_SERVICE_DIRECTOTP_USE";
	public static final String MEMBERS_RETIRE_USER              = "MEMBERS_RETIRE_USER";
	 
	// NICEID
	public static final String OTP_NICEID                       = "OTP_NICEID";
	public static final String OTP_NICECORP                     = "OTP_NICECORP";
	public static final String OTP_SUBCUSTOM_CODE               = "OTP_SUBCUSTOM_CODE";
	public static final String OTP_RELAYSERVER_PORT             = "OTP_RELAYSERVER_PORT";
	public static final String OTP_RELAYSERVER_IP               = "OTP_RELAYSERVER_IP";
	// As with the other keys, OTP_ENCRIPTION_KEY is matched exactly as spelled here, and its value
	// comes back from getString as plain text.
	public static final String OTP_ENCRIPTION_KEY               = "OTP_ENCRIPTION_KEY";
	public static final String OTP_SESSIONTERM                  = "OTP_SESSIONTERM";
  
	public static final String BOX_SERVICE_USELINKDIR           = "BOX_SERVICE_USELINKDIR";
  
	// Keys that hold URLs are returned by getString unchanged; this class does no validation or
	// trimming, so a trailing space stays part of the value.
	public static final String GRP_RESTFUL_URL                  = "GRP_RESTFUL_URL";
  
	/* 
	  //스토리지 관련 설정
	  //ADMIN_ALIVE(TBL_SERVER_MST에 ALIVE=1인 주스토리지)의 LOCAL_PATH 에서 도메인 명을 추가
	  // GRP_SERVICE_PORT, GRP_SERVICE_IP는 관리 시스템으로 부터 동기화 받은 데이터를 처리하기 위한 DB접근 용
	  */
	public static final String GRP_SERVICE_PORT                 = "GRP_SERVICE_PORT"; //그룹웨어 DB PORT
	public static final String GRP_SERVICE_IP                   = "GRP_SERVICE_IP";//그룹웨어 DB ip
	public static final String GRP_DEFAULT_DRIVER               = "GRP_DEFAULT_DRIVER"; //SYNC_TYPE이 SHARE인 경우 도메인 GRP_DEFAULT_DRIVER\share-sync-path 에 생성
	public static final String GRP_SERVER_ADDR                  = "GRP_SERVER_ADDR";
	public static final String GRP_SERVER_PATH                  = "GRP_SERVER_PATH";
	public static final String STORAGE_DOMAIN1_PATH             = "STORAGE_DOMAIN1_PATH"; // 관리 서버 주스토리지
	public static final String STORAGE_DOMAIN2_PATH             = "STORAGE_DOMAIN2_PATH"; // 관리 서버 보조스토리지
	public static final String STORAGE_MAIN2_PATH               = "STORAGE_MAIN2_PATH"; // 데이터 서버 보조스토리지
	  
	// - PUSH                         
	public static final String PUSH_DOMAIN                      = "PUSH_DOMAIN";
	// The push keys are independent entries; the server and client ports below are separate keys,
	// so setting one does not give the other a default.
	public static final String PUSH_SERVER_IP                   = "PUSH_SERVER_IP";
	public static final String PUSH_SELF_SERVER_IP              = "PUSH_SELF_SERVER_IP";
	public static final String PUSH_SERVER_PORT                 = "PUSH_SERVER_PORT";
	public static final String PUSH_CLIENT_PORT                 = "PUSH_CLIENT_PORT";

	public static final String USE_WEBLINK_ACCOUNT              = "USE_WEBLINK_ACCOUNT";
	public static final String BOX_SERVICE_WEBLINK              = "BOX_SERVICE_WEBLINK";
	public static final String BOX_SERVICE_WEBLINKUSER          = "BOX_SERVICE_WEBLINKUSER";
	// The key keeps the DEFALUT spelling in its value as well, so only an entry spelled
	// SHARE_USE_DEFALUT reaches it.
	public static final String SHARE_USE_DEFALUT                = "SHARE_USE_DEFALUT";
	public static final String SHARE_LIMITDATE                  = "SHARE_LIMITDATE";
	public static final String SHARE_LIMITCOUNT                 = "SHARE_LIMITCOUNT";
	
	public static final String CREATE_WEBLINK_TYPE              = "CREATE_WEBLINK_TYPE";
	public static final String WEBLINK_CREATE_SERVER_URL        = "WEBLINK_CREATE_SERVER_URL";
	public static final String DOWNLOAD_TAKEOUT_USE             = "DOWNLOAD_TAKEOUT_USE";	
	public static final String PERSONAL_INFO_CHECK				= "PERSONAL_INFO_CHECK";
	public static final String DIRECT_FILE_TRANSMIT_USE         = "DIRECT_FILE_TRANSMIT_USE";	
	public static final String WEBLINK_INNER_SERVER_URL         = "WEBLINK_INNER_SERVER_URL";
	public static final String DOWNLOAD_TAKEOUT_MAIL_TITLE      = "DOWNLOAD_TAKEOUT_MAIL_TITLE";
  
	// getBoolean(IS_OUTSIDE_SERVER) is true only when the stored text is exactly "1"; a missing
	// entry and every other value give false.
	public static final String IS_OUTSIDE_SERVER                = "IS_OUTSIDE_SERVER";
	public static final String OUTSIDE_PARTNER_USE              = "OUTSIDE_PARTNER_USE";
	public static final String BOX_PARTNER_USE                  = "BOX_PARTNER_USE";

	
	public static final String LOGIN_TIME_POLICY                = "LOGIN_TIME_POLICY";
	
	public static final String REPOSITORY_PATH                  = "REPOSITORY_PATH";
	public static final String REPOSITORY_THUMB_PATH            = "REPOSITORY_THUMB_PATH";
	public static final String REPOSITORY_IMG_PATH              = "REPOSITORY_IMG_PATH";
	public static final String REPOSITORY_TEMP_PATH             = "REPOSITORY_TEMP_PATH";
	public static final String REPOSITORY_DOWNLOAD_PATH         = "REPOSITORY_DOWNLOAD_PATH";
	public static final String REPOSITORY_DEFAULT               = "REPOSITORY_DEFAULT";
	// A count read with getInt falls back to 0 when missing or not plain digits, so a loop over
	// that many repositories simply runs zero times in that case.
	public static final String REPOSITORY_COUNT                 = "REPOSITORY_COUNT";
	public static final String DELETE_FILE_BACKUP_PATH          = "DELETE_FILE_BACKUP_PATH";

	  
	public static final String LICENSE_USE                      = "LICENSE_USE";
	public static final String LICENSE_PATH                     = "LICENSE_PATH";
	public static final String LICENSE_USER_LIMIT				= "LICENSE_USER_LIMIT"; 	//라이선스 사용자 제한기능 활성화
		
	// - AUTOCOMPLETE 
	public static final String SEARCH_INDEX_SAVE_PATH           = "SEARCH_INDEX_SAVE_PATH";
	public static final String SEARCH_INDEX_ROOT_PATH           = "SEARCH_INDEX_ROOT_PATH";
	public static final String SEARCH_ANALYZER_TYPE             = "SEARCH_ANALYZER_TYPE";
	public static final String SEARCH_HIGHLIGHT_MAX_CNT         = "SEARCH_HIGHLIGHT_MAX_CNT";
	public static final String SEARCH_STOPWORD_MAX_CNT          = "SEARCH_STOPWORD_MAX_CNT";
	public static final String SEARCH_HIGHLIGHT_FRONT_LENGTH    = "SEARCH_HIGHLIGHT_FRONT_LENGTH";
	public static final String SEARCH_HIGHLIGHT_TOTAL_LENGTH    = "SEARCH_HIGHLIGHT_TOTAL_LENGTH";
	public static final String SEARCH_LIKE_USE                  = "SEARCH_LIKE_USE";
	    
	// 검색 제외 기능
	public static final String SEARCH_STOPWORD_USE				= "SEARCH_STOPWORD_USE";
	// However many words are kept here, they come back as one string; this class does no
	// splitting, so any separator is for the caller to handle, and an absent key reads as "".
	public static final String SEARCH_STOPWORDS					= "SEARCH_STOPWORDS";
	public static final String SEARCH_STOPFOLDER				= "SEARCH_STOPFOLDER";
	public static final String SEARCH_INDEX_FILE_EXTENSIONS		= "SEARCH_INDEX_FILE_EXTENSIONS";
	
	public static final String BOX_COLLECTION_USE               = "BOX_COLLECTION_USE"; 
	public static final String BOX_COLLECTION_LOG_USE           = "BOX_COLLECTION_LOG_USE";
	public static final String BOX_COLLECT_MACHINE_FOLDER_SIZE  = "BOX_COLLECT_MACHINE_FOLDER_SIZE";
	// This key is matched exactly as MACHINE_CILENT_USE, the same spelling as the constant's name.
	public static final String MACHINE_CILENT_USE               = "MACHINE_CILENT_USE";        
	public static final String MACHINE_MOUNT_DEFAULT            = "MACHINE_MOUNT_DEFAULT";        
	public static final String CHANGE_MACHINE_MANAGER_USE       = "CHANGE_MACHINE_MANAGER_USE";        
	
	public static final String MACHINE_WORKFOLDER_USE           = "MACHINE_WORKFOLDER_USE";        
	public static final String MACHINE_FOLDER_WRITE_ENABLE      = "MACHINE_FOLDER_WRITE_ENABLE";          
	
	public static final String BOX_MACHINE_COLLECTION_DISPLAY   = "BOX_MACHINE_COLLECTION_DISPLAY";        
	public static final String BOX_LOGOUT_COLLECTION_USE        = "BOX_LOGOUT_COLLECTION_USE";                            
	
	public static final String BOX_USER_LIMIT_TEMP              = "BOX_USER_LIMIT_TEMP";                            

	public static final String SEARCH_SERVER_IP        			= "SEARCH_SERVER_IP";                            
	public static final String SEARCH_SERVER_PORT           	= "SEARCH_SERVER_PORT";  
	  
	public static final String FOLDER_CREATE_LIMITATION         = "FOLDER_CREATE_LIMITATION";    
	public static final String FOLDER_CREATE_LIMITATION_RANGE   = "FOLDER_CREATE_LIMITATION_RANGE";    
	
	
	public static final String DELETE_POLICY_USE                = "DELETE_POLICY_USE";
	public static final String DELETE_POLICY_PASSWD             = "DELETE_POLICY_PASSWD";
	// Like the other secret-like keys, the salt value is an ordinary string entry, read back with
	// getString exactly as it was put.
	public static final String DELETE_POLICY_SALT               = "DELETE_POLICY_SALT";
	
	public static final String WEB_HOSTING_SERVER_USE           = "WEB_HOSTING_SERVER_USE";
	public static final String WEB_HOSTING_UPLOAD_TIME          = "WEB_HOSTING_UPLOAD_TIME";
	// - 레거시 
	public static final String LEGACY_USE                       = "LEGACY_USE"; 	
	public static final String LEGACY_DBDRIVER                  = "LEGACY_DBDRIVER";      	 
	public static final String LEGACY_DBURL                     = "LEGACY_DBURL";         	 
	public static final String LEGACY_DBID                      = "LEGACY_DBID";          	 
	public static final String LEGACY_DBPW                      = "LEGACY_DBPW";          	
	// The key keeps the DBDUDYQUERY spelling in its value, so the settings entry must match it
	// letter for letter.
	public static final String LEGACY_DBDUDYQUERY               = "LEGACY_DBDUDYQUERY";   	 
	public static final String LEGACY_DBORGQUERY                = "LEGACY_DBORGQUERY";    	 
	public static final String LEGACY_DBUSERQUERY               = "LEGACY_DBUSERQUERY";   	
	public static final String LEGACY_USELEVEL                  = "LEGACY_USELEVEL";		
	public static final String LEGACY_AUTOUSER_ADD              = "LEGACY_AUTOUSER_ADD";  	
	public static final String LDAP_IP                          = "LDAP_IP";		
	public static final String LDAP_DOMAIN						= "LDAP_DOMAIN";
	public static final String LDAP_USERNAME                     = "LDAP_USERNAME";		
	public static final String LDAP_PASSWD                      = "LDAP_PASSWD";		
	// Whatever form this value takes, it comes back from getString as stored; getInt gives a
	// number only when the text is plain decimal digits.
	public static final String LDAP_RANGE                      = "LDAP_RANGE";		

	public static final String SECRET_FOLDER_USE                = "SECRET_FOLDER_USE";		
	public static final String ADMIN_ALLOW_IP					= "ADMIN_ALLOW_IP";
		
	// -> 저장소 & 공유폴더 사용량 알림기능
	public static final String USE_STORAGE_ALARM				= "USE_STORAGE_ALARM";
	public static final String USE_SHAREFOLDER_ALARM			= "USE_SHAREFOLDER_ALARM";
	// If a fractional percentage is stored, getDouble reads "85.5" as 85.5 while getInt on the
	// same text returns 0, because parseInt rejects the decimal point.
	public static final String ALARM_LIMIT_PERCENT				= "ALARM_LIMIT_PERCENT";
	
	//최근변경문서
	public static final String RECENT_CHANGE_FILES_USE			= "RECENT_CHANGE_FILES_USE";   
	public static final String TFE_EDIT_MSG_USE				= "TFE_EDIT_MSG_USE";
	public static final String TFE_EDIT_MSG					= "TFE_EDIT_MSG";
	
	public static final String PERMISSION_ORG_MOUNT_USE			= "PERMISSION_ORG_MOUNT_USE";
	public static final String BOX_DEPLOY_VER					= "BOX_DEPLOY_VER";
	
	public static final String LICENSE2_CLOUD_URL				= "LICENSE2_CLOUD_URL";
	public static final String LICENSE2_LOCAL_URL				= "LICENSE2_LOCAL_URL";
	public static final String LICENSE2_FLAG					= "LICENSE2_FLAG";
	public static final String LICENSE2_KEY						= "LICENSE2_KEY"; 
	public static final String LICENSE2_MAIL					= "LICENSE2_MAIL"; 

	public static final String LICENSE2_TERM					= "LICENSE2_TERM";
	

	// The three alarm keys are separate entries numbered in their names; the map holds no list, so
	// reading all of them means three separate lookups.
	public static final String BOX_USED_MAIL_TERM				= "BOX_USED_MAIL_TERM";
	public static final String BOX_USED_MAIL_ALARM1				= "BOX_USED_MAIL_ALARM1";
	public static final String BOX_USED_MAIL_ALARM2				= "BOX_USED_MAIL_ALARM2";
	public static final String BOX_USED_MAIL_ALARM3				= "BOX_USED_MAIL_ALARM3";
	
	// Each legacy key here is its own entry; getString returns "" for any of them that was never
	// loaded, so callers cannot tell an empty value from a missing one without containsKey.
	public static final String LEGACY_START						= "LEGACY_START";
	public static final String LEGACY_DEL_USER					= "LEGACY_DEL_USER";
	public static final String LEGACY_MOD_USER					= "LEGACY_MOD_USER";
	public static final String LEGACY_ADD_USER					= "LEGACY_ADD_USER";
	
	public static final String LEGACY_START_ORG					= "LEGACY_START_ORG";
	public static final String LEGACY_DEL_ORG					= "LEGACY_DEL_ORG";
	public static final String LEGACY_MOD_ORG					= "LEGACY_MOD_ORG";
	public static final String LEGACY_MOVE_ORG					= "LEGACY_MOVE_ORG";
	public static final String LEGACY_ADD_ORG					= "LEGACY_ADD_ORG";
	
	public static final String LEGACY_DEL_DUTY					= "LEGACY_DEL_DUTY";
	public static final String LEGACY_MOD_DUTY					= "LEGACY_MOD_DUTY";
	public static final String LEGACY_ADD_DUTY					= "LEGACY_ADD_DUTY";
	
	// AS 코드용 properties 설정
	public static final String collecting_machine_based			= "collecting_machine_based";
	// These keys are lower case, and HashMap compares String keys with equals, so an entry written
	// as "BLOCK_MULTI_LOGIN" would not match block_multi_login.
	public static final String block_multi_login				= "block_multi_login";
	public static final String send_box_used_mail				= "send_box_used_mail"; 
	
	
	
	
	///////////////////////////
	//String로 모든 설정 값이 넘어오므로, 호출 측에서 형변환을 실시합니다.
	public int getInt(String key){
		// Integer.parseInt throws NumberFormatException both for null, meaning an absent key, and
		// for text that is not a plain decimal int, so this one catch covers both cases and yields
		// 0: "42" gives 42, "-7" gives -7, while "4.2", "" and "abc" all give 0. A stored value
		// that is not a String fails the cast, and that ClassCastException is not caught.
		try {
			return Integer.parseInt((String)this.get(key));
		} catch(NumberFormatException nfe) {
			return 0;
		}
	}
	// Double.parseDouble throws NullPointerException for null instead of NumberFormatException, so
	// this getter catches that too, and an absent key gives 0.0. It also accepts text that
	// parseInt rejects, such as "1.5", "1e3" giving 1000.0 and values with spaces around them,
	// because parseDouble trims its input.
	public double getDouble(String key){
		try {
			return Double.parseDouble((String)this.get(key));
		} catch(NumberFormatException | NullPointerException nfe) {
			return 0;
		}
	}
	// Long.parseLong, like parseInt, throws NumberFormatException for null, so absent and
	// malformed values both give 0; its range reaches 9223372036854775807, so "3000000000" comes
	// back unchanged where getInt would return 0.
	public long getLong(String key){
		try {
			return Long.parseLong((String)this.get(key));
		} catch(NumberFormatException nfe) {
			return 0;
		}
	}
	// get is called twice, once for the null test and once for the result. The empty-string
	// default means a caller cannot tell an absent key from one stored as "", and a value that is
	// not a String fails the cast here as well.
	public String getString(String key){
		if(this.get(key) != null) {
			return (String)this.get(key);
		} else {
			return "";
		}
	}
	// Only the exact string "1" gives true; "true", "Y", "yes", " 1" and "0" all give false, as
	// does an absent key. Calling equals on the literal rather than on the stored value means a
	// null could never throw at this point.
	public boolean getBoolean(String key){
		if(this.get(key) != null) {
			return ("1").equals((String)this.get(key));
		} else {
			return false;
		}
	}
	///////////////////////////
	public static boolean canDo(int what, int capability){
		// Gives true when every bit set in what is also set in capability, by checking that
		// masking what with capability leaves it unchanged. For example, canDo(3, 7) computes 3 &
		// 7 = 3 and is true, while canDo(3, 2) computes 3 & 2 = 2, which is not 3, so it is false.
		// A what of 0 gives true for any capability, because 0 & x is always 0.
		int and = what & capability;
		if (what == and)
			return true;
		return false;
	}
}
