/*
 * Serves the application's system settings through static accessors. Most of them look up one
 * named key on the object returned by SysConfManager.getSystem() on each call, so this class holds
 * no state and every read reflects that object. Switches are stored as strings and are true only
 * on an exact match with a digit such as "1", while numeric settings go through getInt or an
 * explicit parse. A chained block of constants lays out a root index range and the non-overlapping
 * left and right ranges of the areas inside it. A few accessors add fallbacks, an encrypted user
 * limit, or values read from an XML file whose path is itself a setting.
 */
package com.cytalix.ef.config;

import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.util.AES256Util;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.XMLUtil;

import java.io.File;
import java.util.Map;

/**
 * Has only static methods and declares no fields, so nothing is cached between calls and the order
 * in which accessors are used does not matter.
 */
public class Conf {
	/**
	 * 기본 EF서버 환경 설정 조회
	 */
	public static String getHostIP() {        
		// The stored string is handed back unchanged, with no trimming, default or format check;
		// the other plain string getters in this class behave the same way.
		return SysConfManager.getSystem().getString("BOX_HOST_IP");
	}
	
	public static String getHostDomain() {        
		return SysConfManager.getSystem().getString("BOX_HOST_DOMAIN");
	}
	
	public static int getHostPort() {
		// Conversion to int happens inside the settings object's getInt, so what a missing or
		// non-numeric value produces is decided there, not here; every getInt-based accessor below
		// shares this.
		return SysConfManager.getSystem().getInt("BOX_HOST_PORT");
    }
	
	public static int getHostSSLPort() {
		return SysConfManager.getSystem().getInt("BOX_HOST_SSLPORT");
    }
	
	public static String getCharset() {
		return SysConfManager.getSystem().getString("BOX_HOST_CHARSET");
	}
	
	public static String getHostLanguage() {
        return SysConfManager.getSystem().getString("BOX_HOST_LANG");
    }
	
	public static String getRootPath() {
        return SysConfManager.getSystem().getString("BOX_SERVICE_ROOT");
    }
	
	public static boolean useSso() {
		// The literal is the receiver of equals, so a null setting gives false instead of
		// throwing. Only the exact string "1" turns the feature on, while "true", "Y" or " 1" all
		// read as off. The other "1" switches in this class use the same test.
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SSO_USESSO")) ? true : false );
	}
	
	public static String getSSOLogin() {		
		return SysConfManager.getSystem().getString("BOX_SSO_LOGIN");
	}
	
	public static String getSSOLogout() {
		return SysConfManager.getSystem().getString("BOX_SSO_LOGOUT");
	}
	
	public static String getSSOError() {
		return SysConfManager.getSystem().getString("BOX_SSO_ERROR");
	}
	
	public static String getHeadTitle() {
		return SysConfManager.getSystem().getString("BOX_CLIENT_TITLE");
	}
	
	public static boolean usePopup() {		
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_CLIENT_USEPOP")) ? true : false );
	}
	
	public static String getTransferType() {
		// Unlike the neighbouring switches, this value is returned as text with no "1" test
		// applied.
		return SysConfManager.getSystem().getString("BOX_CLIENT_USETRANSFER");
	}

	public static boolean useDropbox() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_CLIENT_USEDROPBOX")) ? true : false );
    }
	
	public static boolean useMobile() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_CLIENT_USEMOBILE")) ? true : false );
    }

	public static boolean useMultiLang() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_MULTILANG")) ? true : false );
    }

	public static String getDefaultLang() {        
		return SysConfManager.getSystem().getString("BOX_SERVICE_LANG");
    }

	public static boolean usePrivate() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_USEPRIVATE")) ? true : false );
    }

	public static boolean useOrg() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_USEORG")) ? true : false );
    }

	public static boolean useCooperate() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_USECOOPERATE")) ? true : false );
    }

	public static boolean usePartner() {        
		// Always false; no setting is read, so changing configuration has no effect on this
		// answer.
		return false;
    }
	
	public static boolean getAvailableAccessAdmin() {
		return ("1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_ACCESSADMIN")) ? true : false );
	}

	public static boolean useBasket() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_USEBASKET")) ? true : false );
    }
	
	public static boolean useBoard() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_USEBOARD")) ? true : false );
    }
	
	public static boolean usePwdFolder() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_PWDFOLDER")) ? true : false );
    }
	
	//웹링크 email
	public static boolean useMail() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_MAIL")) ? true : false );
    }		
	
	public static String mailUser() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_MAILUSER");
	}
	
	//웹링크 license
	public static boolean useWeblink() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_WEBLINK")) ? true : false );
    }			
	
	public static String weblinkUser() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_WEBLINKUSER");
	}
	
	//폴더링크 license
	public static boolean useFolderlink() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_FOLDERLINK")) ? true : false );
    }			
	
	public static String folderlinkUser() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_FOLDERLINKUSER");
	}
	
	public static boolean usePreview() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_PREVIEW")) ? true : false );
    }			
	
	public static boolean convertPDF() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_CONVERTPDF")) ? true : false );
	}
	
	public static boolean convertPSD() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_CONVERTPSD")) ? true : false );
	}

	public static boolean useQuota() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_QUOTA")) ? true : false );
	}
	
	public static boolean useRealtimeQuota() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_REALTIME_QUOTA")) ? true : false );
	}

	/**
	 * Returns the number as stored; no range is checked here.
	 */
	public static int QuotaType() {
		return SysConfManager.getSystem().getInt("BOX_SERVICE_QUOTATYPE");
	}	

	public static boolean useForcedChangePW() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_MODPASSWD")) ? true : false );
    }
	
	public static boolean usePaging() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_PAGING")) ? true : false );
	}	
	
	public static int getPagesize() {
		// Page size comes back without a lower bound, so a zero or negative value stored in the
		// settings reaches callers as is.
		return SysConfManager.getSystem().getInt("BOX_SERVICE_PAGESIZE");
	}	
	
	public static boolean useFileview() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_LISTMODE")) ? true : false );
	}	
	
	public static boolean useNavigation() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_NAVIGATION")) ? true : false );
	}	

	public static String getBoxUploadType() {
		return SysConfManager.getSystem().getString("BOX_UPLOAD_TYPE");
	}
	
	public static boolean useSync() {        
		// Always false, independent of any setting.
		return false;
	}
	
	public static String getLoginPolicy() {
		return SysConfManager.getSystem().getString("LOGIN_TIME_POLICY");
	}	

	public static String getEFSqlMapConfig() {
		// These three return fixed classpath resource paths for SQL mapping files. They cannot be
		// changed through the settings object, so moving a file means changing the string here.
		return "com/cytalix/ef/store/dbstore/xml/mysql/config-ef.xml";
	}

	public static String getLegacySqlMapConfig() {
		return "com/cytalix/ef/store/dbstore/xml/mysql/config-legacy.xml";
	}

	public static String getBoxSearchConfig() {
		return "com/cytalix/ef/store/dbstore/xml/mysql/config-ef-search.xml";
	}
	
	// 외부사용자 연동 여부
	public static boolean getUseDblegacy() {
		// LEGACY_USE is a single key, so the three source checks are mutually exclusive. "1"
		// selects this one, "2" selects getUseExcellegacy and "3" selects getUseLdaplegacy.
		return ( "1".equals(SysConfManager.getSystem().getString("LEGACY_USE")) ? true : false );
	}

	// 외부사용자 연동 여부
	public static boolean getUseLdaplegacy() {
		return ( "3".equals(SysConfManager.getSystem().getString("LEGACY_USE")) ? true : false );
	}

	// 외부사용자 연동 여부
	public static boolean getUselegacy() {
		// True when LEGACY_USE is "1", "2" or "3". With "0", any other text or null, all three
		// checks fail and the result is false. Each call can read the key up to three times.
		if(getUseLdaplegacy() || getUseDblegacy() || getUseExcellegacy()) {
			return true;
		}else {
			return false;
		}
	}

	// 외부사용자 연동 여부
	public static boolean getUseExcellegacy() {
		return ( "2".equals(SysConfManager.getSystem().getString("LEGACY_USE")) ? true : false );
	}
	
	public static boolean useCompliance() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_COMPLIANCE_USE")) ? true : false );
	}
	
	public static boolean useComplianceLogin() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_COMPLIANCE_LOGIN")) ? true : false );
	}

	public static boolean useComplianceLogout() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_COMPLIANCE_LOGOUT")) ? true : false );
	}

	public static boolean useComplianceSet() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_COMPLIANCE_USESET")) ? true : false );
	}

	public static String getComplianceKey() {
		return SysConfManager.getSystem().getString("BOX_COMPLIANCE_KEY");
	}

	public static boolean useSSL() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SSL_USE")) ? true : false );
	}
	
	public static int getSSLPort() {
		return SysConfManager.getSystem().getInt("BOX_SSL_PORT");
	}
	
	public static String getSSLAlgorithm() {
		return SysConfManager.getSystem().getString("BOX_SSL_ALGORITHM");
	}
	
	public static boolean useCrypto() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_CRYPTO_USE")) ? true : false );
	}
	
	public static boolean getCryptoAlgorithm() {
		// Only reports whether BOX_CRYPTO_ALGORITHM is exactly "1"; the method does not return an
		// algorithm name.
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_CRYPTO_ALGORITHM")) ? true : false );
	}
	
	public static int getCryptoRatio() {
		// Ratio is returned as an int with no range check.
		return SysConfManager.getSystem().getInt("BOX_CRYPTO_RATIO");
	}

	public static boolean useLicense() {
		return ( "1".equals(SysConfManager.getSystem().getString("LICENSE_USE")) ? true : false );
	}
	
	public static String getLicensePath() {
		return SysConfManager.getSystem().getString("LICENSE_PATH");
	}
	
	public static String getLicenseUserLimit() {
		return SysConfManager.getSystem().getString("LICENSE_USER_LIMIT");
	}
	
	public static String getDataHome() {
		return SysConfManager.getSystem().getString("REPOSITORY_PATH");
	}
	
	public static String getThumbDataHome() {
		return SysConfManager.getSystem().getString("REPOSITORY_THUMB_PATH");
	}
	
	public static String getImageDataHome() {
		return SysConfManager.getSystem().getString("REPOSITORY_IMG_PATH");
	}
	
	public static String getTempPath() {
		return SysConfManager.getSystem().getString("REPOSITORY_TEMP_PATH");
	}
	
	public static String getBackupPath() {
		return SysConfManager.getSystem().getString("DELETE_FILE_BACKUP_PATH");
	}
	
	public static String getDefaultReposit() {
		return SysConfManager.getSystem().getString("REPOSITORY_DEFAULT");
	}	
	
	public static String getRepositoryPrefix() {
		// Joins the repository root and the default repository name with the platform separator.
		// For example, "/data" and "rep" on a Unix host give "/data/rep". A null part is
		// concatenated as the text "null".
		return getDataHome() + File.separator + getDefaultReposit();
	}		
	
	public static int getRepositCount() {
		// Unlike the getInt-based accessors, this parses the string itself. new Integer accepts
		// only a decimal integer, so a null, blank or non-numeric value throws
		// NumberFormatException to the caller.
		return new Integer(SysConfManager.getSystem().getString("REPOSITORY_COUNT"));
	}		
	
	public static String getOcxVersion() {
		return SysConfManager.getSystem().getString("BOX_VERSION_OCX");
	}
	
	public static String getMailServer() {
		return SysConfManager.getSystem().getString("BOX_MAIL_HOST");
	}
	
	public static String getMailServerPort() {
		return SysConfManager.getSystem().getString("BOX_MAIL_PORT");
	}
	
	public static String getMailID() {
		return SysConfManager.getSystem().getString("BOX_MAIL_ID");
	}
	
	public static String getMailPasswd() {
		// Returned exactly as stored; this method applies no decoding.
		return SysConfManager.getSystem().getString("BOX_MAIL_PASSWD");
	}
	
	public static String getMailHelper() {
		return SysConfManager.getSystem().getString("BOX_MAIL_HELPER");
	}
	
	public static String getMailManager() {
		return SysConfManager.getSystem().getString("BOX_MAIL_MANAGER");
	}
	
	public static String getStartTls() {
		// Returned as a string rather than a flag, so no "1" test is applied here; getSslUse below
		// behaves the same way.
		return SysConfManager.getSystem().getString("BOX_MAIL_STARTTLS_USE");
	}	
	
	public static String getSslUse() {
		return SysConfManager.getSystem().getString("BOX_MAIL_SSL_USE");
	}
	
	public static boolean useMailNotice() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_MAIL_NOTICE")) ? true : false );
	}

	public static String getSambaUserID() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_SAMBA_USERID");
	}
	
	public static String getSambaUserPW() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_SAMBA_USERPW");
	}
	
	public static String getSambaReadUserID() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_SAMBA_READUSERID");
	}
	
	public static String getSambaReadUserPW() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_SAMBA_READUSERPW");
	}
	
	public static String getSambaRoot() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_SAMBA_ROOT");
	}	

	public static String getTrashKeepterm() {
		// Keep periods here are returned as text, not converted with getInt, so no number parsing
		// happens in this class.
		return SysConfManager.getSystem().getString("TRASH_KEEP_DAY");
	}
	
	public static String getLockFileDay() {
		return SysConfManager.getSystem().getString("LOCK_FILE_KEEP_DAY");
	}	
	
	public static String getPrivateKeepterm() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_PRIVATEKEEPTERM");
	}	
	
	public static boolean quataContainOrg() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_QUATA_CONTAINORG")) ? true : false );
	}	
	
	public static boolean quataContainTrash() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_QUATA_CONTAINTRASH")) ? true : false );
	}	
	
	public static boolean quataContainShare() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_QUATA_CONTAINSHARE")) ? true : false );
	}	
	
	
	public static boolean useBackup() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_USEBACKUP")) ? true : false );
	}	
	
	public static int useBackupTerm() {
		return SysConfManager.getSystem().getInt("BOX_SERVICE_USEBACKUPTERM");
	}	
	
	public static boolean useBackupTrash() {
		return ( "1".equals(SysConfManager.getSystem().getString("DELETE_FILE_BACKUP_MODE")) ? true : false );
	}	
	
	public static int getRootlidx() {
		// Root range has left index 1 and a right index one above getLinkDirridx(). Every area
		// range from getSynclidx() up to getLinkDirridx() therefore lies strictly inside it.
		return 1;
	}

	public static int getRootridx() {
		return 1900000001;
	}
	
	public static int getSynclidx() {
		return 2;
	}

	public static int getSyncridx() {
		// Areas chain from here: each following lidx is the previous ridx plus one. For example,
		// board starts at 300000001, so changing one ridx shifts the start of the next area
		// without touching that area's end.
		return 300000000;
	}

	public static int getBoardlidx() {
		return getSyncridx() + 1;
	}

	public static int getBoardridx() {
		return 600000000;
	}	
	
	public static int getPrilidx() {
		return getBoardridx() + 1;
	}

	public static int getPriridx() {
		return 900000000;
	}	

	public static int getPartnerlidx() {
		return getPriridx() + 1;
	}

	public static int getPartnerridx() {
		return 1200000000;
	}
	
	public static int getOrglidx() {
		return getPartnerridx() + 1;
	}

	public static int getOrgridx() {
		return 1500000000;
	}
	
	public static int getEmaillidx() {
		// Email and cctv ranges are two values wide each. Email spans 1500000001 to 1500000002 and
		// cctv spans 1500000003 to 1500000004.
		return getOrgridx() + 1;
	}

	public static int getEmailridx() {
		return getEmaillidx() + 1;
	}
	
	public static int getCctvlidx() {
		return getEmailridx() + 1;
	}

	public static int getCctvridx() {
		return getCctvlidx() + 1;
	}
	
	public static int getSharelidx() {
		// Adding 2 instead of 1 leaves 1500000005 outside every area range, so share spans
		// 1500000006 to 1700000000.
		return getCctvridx() + 2;
	}
	
	public static int getShareridx() {
		return 1700000000;
	}	
	
	public static int getLinkDirlidx() {
		return getShareridx() + 1;
	}

	public static int getLinkDirridx() {
		// The last area ends at 1900000000, one below getRootridx(). All bounds stay below the int
		// maximum of 2147483647, so the additions above cannot overflow.
		return 1900000000;
	}
	
	public static int getuseDesc() {
		// Returned as an int rather than tested like most switches, so any stored number reaches
		// callers unchanged.
		return SysConfManager.getSystem().getInt("BOX_SERVICE_USEDESC");
	}	
	
	public static int getUseMiddleAdminDesc() {
		return SysConfManager.getSystem().getInt("BOX_SERVICE_USEMIDDLEADMINDESC");
	}	
	
	public static boolean isUseDescTrash() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_USEDESCTRASH")) ? true : false );
	}
	
	public static boolean useRealtimeCifsQuota() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_SAMBA_REALTIME_QUOTA")) ? true : false );
	}

	public static boolean useEmail() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_USEEMAIL")) ? true : false );
	}

	public static boolean useCcvt() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_USECCTV")) ? true : false );
	}
	
	public static boolean useSubmanager() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_USESUBMANAGER")) ? true : false );
	}
	
	public static boolean getUseEmailAdapter() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_USE_EMAIL_ADAPTER")) ? true : false );
	}	
	
	public static String getEmailAdapterAddress() {
		return SysConfManager.getSystem().getString("BOX_EMAIL_ADAPTER_ADDRESS");
	}	
	
	public static String getEmailAdapterIP() {
		return SysConfManager.getSystem().getString("BOX_EMAIL_ADAPTER_IP");
	}		
	
	public static String getEmailAdapterLinkUrl() {
		return SysConfManager.getSystem().getString("BOX_EMAIL_ADAPTER_LINK_URL");
	}		
	
	public static boolean useMembers() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_MEMBERS_USE")) ? true : false );
	}		

	public static String getMembersIp() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_MEMBERS_IP");
	}

	public static String getMembersPort() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_MEMBERS_PORT");
	}
	
	public static String getDBServiceName() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_DB_NAME");
	}
	
	public static String getDBServiceUserID() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_DB_USERID");
	}
	
	public static String getDBServiceUserPassword() {
		// Returned exactly as stored; no decoding is applied here, as with the mail and legacy
		// passwords.
		return SysConfManager.getSystem().getString("BOX_SERVICE_DB_USERPASSWD");
	}
	
	public static String getDBDriver() {
		return SysConfManager.getSystem().getString("BOX_DB_DRIVER");
	}

	public static String getSambaServicePort() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_SAMBA_PORT");
	}
	
	public static int getPasswordPolicy() {
		return SysConfManager.getSystem().getInt("BOX_SERVICE_PASSWORD_POLICY");
	}
		
	public static String getDBServicePORT() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_DB_PORT");
	}

	public static String getSambaServiceIP() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_SAMBA_IP");
	}

	public static String getSambaServiceQuotaInterval() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_SAMBA_QUOTA_INTERVAL");
	}
	
	public static String getIndexingServerIP() {
        return SysConfManager.getSystem().getString("BOX_INDEXING_SERVER_IP");
    }

    public static String getIndexingServerPort() {
        return SysConfManager.getSystem().getString("BOX_INDEXING_SERVER_PORT");
    }

    public static String getIndexingContentsLength() {
        return SysConfManager.getSystem().getString("BOX_INDEXING_CONTENTS_LENGTH");
    }

    public static String getIndexingStoragePath() {
        return SysConfManager.getSystem().getString("BOX_INDEXING_STORAGE_PATH");
    }

    public static String getIndexingHwpfileFilterPath() {
        return SysConfManager.getSystem().getString("BOX_INDEXING_HWPFILE_FILTER_PATH");
    }

    public static boolean getIndexingCifsUse() {
        // Same exact-"1" test as the other switches, written without the outer parentheses.
        return "1".equals(SysConfManager.getSystem().getString("BOX_INDEXING_CIFS_USE")) ? true : false;
    }

    public static String getIndexingRmiPort() {
        return SysConfManager.getSystem().getString("BOX_INDEXING_RMI_PORT");
    }

    public static String getIndexingDocumentType() {
        return SysConfManager.getSystem().getString("BOX_INDEXING_DOCUMENT_TYPE");
    }

    public static boolean isIndexingServerUse() {
        return "1".equals(SysConfManager.getSystem().getString("BOX_INDEXING_SERVER_USE")) ? true : false;
    }
    
    public static boolean isFileFilterUse() {
        return "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_FILE_FILTER_USE")) ? true : false;
    }
    
    public static String getDefaultDomain() {
        return SysConfManager.getSystem().getString("DEFAULT_DOMAIN");
    }
    
    public static String getServiceIndex() {
        return SysConfManager.getSystem().getString("BOX_SERVICE_INDEX");
    }

    public static String getBoxEmailUploadNotice() {
        return SysConfManager.getSystem().getString("BOX_UPLOAD_MAIL_NOTICE");
    }

    public static boolean isUseCommonPartner() {
        return "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_USER_COMMONPARTNER")) ? true : false;
    }

	public static String getMembersCode() {
        return SysConfManager.getSystem().getString("MEMBERS_CODE");
    }

    public static int getSystemLoginType() {
        // Integer.parseInt throws NumberFormatException on null, empty or non-numeric text, and
        // nothing here catches it. The member sync type accessors below share this.
        return Integer.parseInt(SysConfManager.getSystem().getString("MEMBERS_LOGIN_TYPE"));
    }

    public static String getMemberDefaultLang() {
        return SysConfManager.getSystem().getString("MEMBERS_LANG_DEFAULT");
    }
    
    public static String getMemberLangs() {
        return SysConfManager.getSystem().getString("MEMBERS_LANG_TYPE");
    }

    public static String getBoxCode() {
        return SysConfManager.getSystem().getString("MEMBERS_BOX_CODE");
    }
    
    public static int getMemberSyncMiddleAdminType() {
        return Integer.parseInt(SysConfManager.getSystem().getString("MEMBERS_SYNC_MIDDLE_ADMIN_TYPE"));
    }
    
    public static int getMemberSyncAdminType() {
        return Integer.parseInt(SysConfManager.getSystem().getString("MEMBERS_SYNC_ADMIN_TYPE"));
    }

    public static int getMemberSyncEmailAdminType() {
        return Integer.parseInt(SysConfManager.getSystem().getString("MEMBERS_SYNC_EMAIL_ADMIN_TYPE"));
    }
    public static int getMemberSyncCctvAdminType() {
        return Integer.parseInt(SysConfManager.getSystem().getString("MEMBERS_SYNC_CCTV_ADMIN_TYPE"));
    }    

	public static String getDBServiceIP() {
		return SysConfManager.getSystem().getString("BOX_SERVICE_DB_IP");
	}
	
	public static boolean isUseFilingCare() {
        return "1".equals(SysConfManager.getSystem().getString("BOX_USE_FILING_CARE")) ? true : false;
    }	
	
	public static boolean isUseHidden() {
        return "1".equals(SysConfManager.getSystem().getString("BOX_USE_HIDDEN")) ? true : false;
    }	
	
	public static boolean getBoxHiddenCommand() {
        // Reports a flag despite the get prefix: true only for an exact "1".
        return "1".equals(SysConfManager.getSystem().getString("BOX_HIDDEN_COMMAND")) ? true : false;
    }

	public static String getSecureExportPath() {
		return SysConfManager.getSystem().getString("SECURITYDRIVE_EXPORT_PATH");
	}
	
	public static boolean useSecureExport() {
        return "1".equals(SysConfManager.getSystem().getString("SECURITYEXPORT_USE")) ? true : false;
    }

	public static int getSecureExportApproveTerm() {
		// The export approval, download and view terms and the download count come from getInt
		// with no range check, so zero or negative values pass through.
		return SysConfManager.getSystem().getInt("SECURITYEXPORT_APPROVE_TERM");
	}
	
	public static int getSecurityExportDownloadTerm() {
		return SysConfManager.getSystem().getInt("SECURITYEXPORT_DOWNLOAD_TERM");
	}
	
	public static int getSecurityExportDownloadCnt() {
		return SysConfManager.getSystem().getInt("SECURITYEXPORT_DOWNLOAD_CNT");
	}
	
	public static boolean getSecurityExportAlert() {
		return "1".equals(SysConfManager.getSystem().getString("SECURITYEXPORT_ALERT")) ? true : false;
	}
	
	public static int getSecurityDriveSize() {
		return SysConfManager.getSystem().getInt("SECURITYDRIVE_SIZE");
	}
	
	public static String[] getSecurityExportReason() {
		// Rejects null and a single space, then splits on "//". For example, "A//B//C" gives
		// {"A","B","C"}. Split drops trailing empties, so "A//" gives {"A"}. An empty string is
		// not caught and yields a one-element array holding "". The key is read up to three times.
		if(SysConfManager.getSystem().getString("SECURITYEXPORT_REASON") != null && !" ".equals(SysConfManager.getSystem().getString("SECURITYEXPORT_REASON"))){
			return SysConfManager.getSystem().getString("SECURITYEXPORT_REASON").split("//");	
		}else{
			return new String[0];
		}
		
	}

	public static int getSecurityExportViewTerm() {
		return SysConfManager.getSystem().getInt("SECURITYEXPORT_VIEW_TERM");
	}
	
	public static boolean useDirectOTP() {
		// Compares the integer value with 1, so unlike the string-based switches, parsing of the
		// stored text is left to getInt.
		if(1 == SysConfManager.getSystem().getInt("BOX_SERVICE_DIRECTOTP_USE"))
			return true;
		else
			return false;
	}
	
	public static boolean isDeleteRetireMember() {
		// Inverted default: only an exact "0" turns the deletion off. A null value or any other
		// value, such as "N", makes it true.
		if("0".equals(SysConfManager.getSystem().getString("MEMBERS_RETIRE_USER"))){
			return false;
		}else{
			return true;	
		}
		
	}

	public static String getNiceID() {
		return SysConfManager.getSystem().getString("OTP_NICEID");
	}

	public static String getNiceCorp() {
		return SysConfManager.getSystem().getString("OTP_NICECORP");
	}

	public static String getOtpSubcustomCode() {
		return SysConfManager.getSystem().getString("OTP_SUBCUSTOM_CODE");
	}

	public static String getOtpRelayServerPort() {
		return SysConfManager.getSystem().getString("OTP_RELAYSERVER_PORT");
	}

	public static String getOtpRelayServerIp() {
		// An empty value falls back to the loopback address. A null value is returned as null
		// because only "" is tested.
		return "".equals(SysConfManager.getSystem().getString("OTP_RELAYSERVER_IP")) ? "127.0.0.1" : SysConfManager.getSystem().getString("OTP_RELAYSERVER_IP");
	}

	public static int getOTPSessionterm() {
		try {
			// Any exception from getInt, such as an unparsable value, is swallowed and 120 is
			// returned instead, so a broken setting never reaches the caller as an error.
			return SysConfManager.getSystem().getInt("OTP_SESSIONTERM");
		}catch (Exception e){
			return 120;
		}
	}
	
	public static String getOtpEncryptionKey() {
		// An empty setting is replaced by a fixed built-in value. A null setting passes through as
		// null, as with the relay IP above.
		return "".equals(SysConfManager.getSystem().getString("OTP_ENCRIPTION_KEY")) ? "1111111111111111" : SysConfManager.getSystem().getString("OTP_ENCRIPTION_KEY");
	}

	public static boolean useLinkDir() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_USELINKDIR")) ? true : false );
    }

	public static String getServiceName() {
		return SysConfManager.getSystem().getString("SERVICE_NAME");
	}

	public static String getGrpRestFulURL() {
		return SysConfManager.getSystem().getString("GRP_RESTFUL_URL");
	}		

	public static boolean useNetworkDrive() {        
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_USENETWORKDRIVE")) ? true : false );
    }

	public static String getDefaultDriver() {
		return SysConfManager.getSystem().getString("GRP_DEFAULT_DRIVER");
	}

	public static String getPushDomain() {
		return SysConfManager.getSystem().getString("PUSH_DOMAIN");
	}

	public static String getPushIp() {
		return SysConfManager.getSystem().getString("PUSH_SERVER_IP");
	}
	
	public static String getSelfPushIp() {
		// Writes the raw setting to standard output on every call, then applies the same
		// empty-to-loopback fallback as getOtpRelayServerIp; null is returned unchanged.
		System.out.println(SysConfManager.getSystem().getString("PUSH_SELF_SERVER_IP"));
		String ip = "".equals(SysConfManager.getSystem().getString("PUSH_SELF_SERVER_IP"))
							? "127.0.0.1"
							: SysConfManager.getSystem().getString("PUSH_SELF_SERVER_IP");
		
		return ip;
	}

	public static String getPushPort() {
		return SysConfManager.getSystem().getString("PUSH_SERVER_PORT");
	}
	
	public static String getPushClientPort() {
		return SysConfManager.getSystem().getString("PUSH_CLIENT_PORT");
	}

	public static String getGrpServicePort() {
        return SysConfManager.getSystem().getString("GRP_SERVICE_PORT");
    }

	public static String getGrpServiceIp() {
	        return SysConfManager.getSystem().getString("GRP_SERVICE_IP");
	    }

	public static boolean useShareDefault() {        
		return ( "1".equals(SysConfManager.getSystem().getString("SHARE_USE_DEFALUT")) ? true : false );
    }	

	public static boolean useCollection() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_COLLECTION_USE")) ? true : false );
	}	
	
	public static boolean useCollectionLog() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_COLLECTION_LOG_USE")) ? true : false );
	}

	public static boolean displayPrivate() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_DISPLAY_PRIVATE")) ? true : false );
	}	
	
	public static boolean displayOrg() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_DISPALY_ORG")) ? true : false );
	}

	public static boolean useTrustfileExplorer() {
		return ( "1".equals(SysConfManager.getSystem().getString("TFE_EDIT_MSG_USE")) ? true : false );
	}
	
	public static String TrustfileExplorerMsg() {
		return SysConfManager.getSystem().getString("TFE_EDIT_MSG");
	}
	
	public static boolean useDepth2FolderNamingRule() {
		return ( "1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_DEPTH2_FOLDER_NAMING_RULE_USE")) ? true : false );
	}
	
	public static boolean useSendFileToPrivate() {
		return ("1".equals(SysConfManager.getSystem().getString("BOX_SERVICE_SEND_FILE_TO_PRIVATE_USE")) ? true : false);
	}
	
	public static String getUserLimit() {
		// Starting value, returned unchanged whenever the branch below does not assign a decoded
		// limit.
		String limit = "2500";
		
			
		try {
			// Must be built with the same key as in setUserLimit; otherwise values written there
			// cannot be decoded here and the default is returned.
			AES256Util aes256 = new AES256Util("YOUR_AES_KEY_16B");
			String tmp = SysConfManager.getSystem().getString("BOX_USER_LIMIT_TEMP");	
			// A null or empty value falls back to "2500". A non-empty value that aesDecode cannot
			// decode throws, is printed by the catch, and also leaves "2500".
			if(tmp != null && tmp.isEmpty() != true) {
				limit = aes256.aesDecode(tmp);
			}else {
				limit = "2500";
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return limit;
	}
	
	public static void setUserLimit(String limit, String passwd) {
		try {
			// Only a caller passing the matching fixed password changes anything. Any other value,
			// including null, logs an info message and stores nothing. The caller gets no return
			// value either way.
			if("CHANGE_ME_PASSWORD".equals(passwd)) {
				AES256Util aes256 = new AES256Util("YOUR_AES_KEY_16B");
				String encLimit = aes256.aesEncode(limit);
				// updateValue is tried first. When it returns false, the encrypted limit is stored
				// with addValue and an empty third argument instead.
				if(!SysConfManager.updateValue("BOX_USER_LIMIT_TEMP", encLimit))
					SysConfManager.addValue("BOX_USER_LIMIT_TEMP", encLimit, "");
			}else
				Logger.info("BOX_USER_LIMIT setting password `Error");
				
		} catch (Exception e) {
			// Any failure in encryption or storage is only printed, so the caller cannot tell
			// whether the limit was saved.
			e.printStackTrace();
		}
		
	}
	
	public static int getDepthLimit() {
		// The XMLUtil is built outside the try, so a failure while constructing it propagates to
		// the caller instead of returning 0.
		XMLUtil xml = new XMLUtil(SysConfManager.getSystem().getString("GRP_SERVER_PATH"));
		try {
			// The cast to a string map is unchecked, so an entry of another shape fails only when
			// its attributes are read, which the catch turns into 0.
			Map<String, String> attrMap = (Map<String, String>) xml.paserXMLAttr("grp_server").get("server");
		    // Boolean.parseBoolean is true only for "true" in any case, so a missing or different
		    // attribute gives 0. When it is true, a depth attribute of "3" returns 3. A
		    // non-numeric depth lands in the catch and also returns 0.
		    if(Boolean.parseBoolean(attrMap.get("organization_folder_creation_prohibition"))) {
		    	return Integer.parseInt(attrMap.get("organization_folder_creation_prohibition_depth"));
		    }else
		    	return 0;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e);
			return 0;
		}
	}
	
	public static int getPrivateTransferRemainTerm() {
		return SysConfManager.getSystem().getInt("TRANSFER_KEEP_DAY");
	}
	
	public static String getVerion() {
		// Fixed string compiled into the class, not read from the settings.
		return "ver 3.5.1.0.20240116";
	}

	public static boolean useLegacyLevel() {
		// Needs LEGACY_USELEVEL to be "1" and LEGACY_USE to read as the int 1, the same value that
		// getUseDblegacy tests as a string. Because of short-circuiting, LEGACY_USE is read only
		// when the first test passes.
		if("1".equals(SysConfManager.getSystem().getString("LEGACY_USELEVEL")) && 1 == SysConfManager.getSystem().getInt("LEGACY_USE"))
			return true;
		else
			return false;
	}

	public static String LegacyDbDriver() {
		return SysConfManager.getSystem().getString("LEGACY_DBDRIVER");
	}

	public static String LegacyDbUrl() {
		return SysConfManager.getSystem().getString("LEGACY_DBURL");
	}

	public static String LegacyDbId() {
		return SysConfManager.getSystem().getString("LEGACY_DBID");
	}

	public static String LegacyDbPw() {
		return SysConfManager.getSystem().getString("LEGACY_DBPW");
	}
	
	public static String LegacyDbDutyQuery() {
		return SysConfManager.getSystem().getString("LEGACY_DBDUDYQUERY");
	}

	public static String LegacyDbOrgQuery() {
		return SysConfManager.getSystem().getString("LEGACY_DBORGQUERY");
	}
	
	public static String LegacyDbUserQuery() {
		return SysConfManager.getSystem().getString("LEGACY_DBUSERQUERY");
	}
	//여기서부터는 클라우드 개발 설정값들

	public static boolean useLogoutCollection() {
		// Inverted test: true for every value except an exact "1", so a missing or null setting
		// turns logout collection on.
		return ( ! "1".equals(SysConfManager.getSystem().getString("BOX_LOGOUT_COLLECTION_USE")) ? true : false );
	}	

	public static String getDeployVersion() {
		return SysConfManager.getSystem().getString("BOX_DEPLOY_VER");
	}

	public static String getLicenceCloudUrl() {
		// The licence settings below are returned as raw strings; no URL, flag or term is parsed
		// or checked here.
		return SysConfManager.getSystem().getString("LICENSE2_CLOUD_URL");
	}

	public static String getLicenceLocalUrl() {
		return SysConfManager.getSystem().getString("LICENSE2_LOCAL_URL");
	}

	public static String getLicenceFlag() {
		return SysConfManager.getSystem().getString("LICENSE2_FLAG");
	}

	public static String getLicencekey() {
		return SysConfManager.getSystem().getString("LICENSE2_KEY");
	}

	public static String getLicenceMail() {
		return SysConfManager.getSystem().getString("LICENSE2_MAIL");
	}

	public static String getLicenceTerm() {
		return SysConfManager.getSystem().getString("LICENSE2_TERM");
	}
	
	public static String getUsedMailTerm() {
		// The usage mail term and the three alarm values are returned as plain strings with no
		// numeric parsing.
		return SysConfManager.getSystem().getString("BOX_USED_MAIL_TERM");
	}
	
	public static String getUsedMailAlarm1() {
		return SysConfManager.getSystem().getString("BOX_USED_MAIL_ALARM1");
	}
	
	public static String getUsedMailAlarm2() {
		return SysConfManager.getSystem().getString("BOX_USED_MAIL_ALARM2");
	}
	
	public static String getUsedMailAlarm3() {
		return SysConfManager.getSystem().getString("BOX_USED_MAIL_ALARM3");
	}
}
