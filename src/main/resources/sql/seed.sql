-- Settings seed (sys_conf): one row per key the code reads; plain values for a fresh install, data folder /var/lib/ef.
INSERT INTO sys_conf (GC_KEY, GC_VALUE, GC_DESC) VALUES
-- Host and web server (localhost:8080, context root /)
('BOX_HOST_IP', '127.0.0.1', 'Server IP'),
('BOX_HOST_DOMAIN', 'localhost', 'Host name used in links'),
('BOX_HOST_PORT', '8080', 'HTTP port'),
('BOX_HOST_SSLPORT', '8443', 'HTTPS port'),
('BOX_HOST_PROTOCOL', 'http', 'Protocol used in links'),
('BOX_HOST_CHARSET', 'UTF-8', 'Mail charset'),
('BOX_HOST_LANG', 'en', 'Server language'),
('BOX_SERVICE_LANG', 'en', 'Default user language'),
('BOX_SERVICE_MULTILANG', '1', 'Let users pick a language'),
('BOX_SERVICE_ROOT', '/var/lib/ef', 'Install root (bin/, T-Biz files)'),
('SERVICE_NAME', 'EF', 'Service name'),
('BOX_CLIENT_TITLE', 'EF', 'Title shown in clients and mail'),
('BOX_DEPLOY_VER', '', 'Client deploy version'),
('BOX_VERSION_OCX', '', 'ActiveX client version'),
('DEFAULT_DOMAIN', 'ef.local', 'Corp id of the default domain'),
('WEBLINK_CREATE_SERVER_URL', 'http://localhost:8080', 'Server that creates web links'),
('WEBLINK_INNER_SERVER_URL', 'http://localhost:8080', 'Inside server URL'),
('IS_OUTSIDE_SERVER', '0', 'This is an outside-access server'),
('WEB_HOSTING_SERVER_USE', '0', 'Web hosting mode (0 off)'),
('WEB_HOSTING_UPLOAD_TIME', '300', 'Web hosting upload keep time'),
('ADMIN_ALLOW_IP', '', 'Admin IP ranges (empty = any)'),
('LOGIN_TIME_POLICY', '30', 'Session timeout in minutes'),
-- Data folders (all under /var/lib/ef, no trailing slash)
('REPOSITORY_PATH', '/var/lib/ef/repository', 'Repository root'),
('REPOSITORY_DEFAULT', 'T1', 'Default repository name'),
('REPOSITORY_COUNT', '1', 'Number of repositories T1..Tn'),
('REPOSITORY_TEMP_PATH', '/var/lib/ef/temp', 'Temporary files'),
('REPOSITORY_DOWNLOAD_PATH', '/var/lib/ef/download', 'Download link copies'),
('REPOSITORY_THUMB_PATH', '/var/lib/ef/thumb', 'Thumbnails'),
('REPOSITORY_IMG_PATH', '/var/lib/ef/image', 'Images'),
('DELETE_FILE_BACKUP_PATH', '/var/lib/ef/backup', 'Backups of deleted data'),
('DELETE_FILE_BACKUP_MODE', '0', 'Back up emptied trash files'),
('SECURITYDRIVE_EXPORT_PATH', '/var/lib/ef/export', 'Secure export files'),
('GRP_SERVER_PATH', '/var/lib/ef/grp/grpserver.conf', 'GRP server XML config file'),
-- Licence (unlicensed install: check in force, no key)
('LICENSE_USE', '1', 'Enforce licence check'),
('LICENSE_PATH', '/var/lib/ef/license', 'Licence certificate folder'),
('LICENSE_USER_LIMIT', '0', 'Licensed user count'),
('BOX_USER_LIMIT_TEMP', '', 'Encrypted user limit'),
('LICENSE2_KEY', '', 'Licence key'),
('LICENSE2_FLAG', 'false', 'Licence via cloud URL'),
('LICENSE2_CLOUD_URL', '', 'Cloud licence URL'),
('LICENSE2_LOCAL_URL', '', 'Local licence URL'),
('LICENSE2_MAIL', '', 'Licence expiry mail address'),
('LICENSE2_TERM', '30', 'Days before expiry to warn'),
-- Storage areas and folders
('BOX_SERVICE_USEPRIVATE', '1', 'Private folders'),
('BOX_SERVICE_USEORG', '1', 'Organisation folders'),
('BOX_SERVICE_USECOOPERATE', '1', 'Cooperation folders'),
('BOX_SERVICE_USELINKDIR', '1', 'Linked shared folders'),
('BOX_SERVICE_LINKDIR_PRIVATE', '0', 'Link dirs without share right in private'),
('BOX_SERVICE_DISPLAY_PRIVATE', '1', 'Show private root'),
('BOX_SERVICE_DISPALY_ORG', '1', 'Show organisation root'),
('BOX_SERVICE_USER_USETRASHFOLDER', '1', 'Trash folder permissions'),
('BOX_SERVICE_USER_COMMONPARTNER', '0', 'Common partner folder'),
('BOX_SERVICE_WHOLE_SHARED_FOLDERID', '', 'Folder shared with everyone'),
('BOX_SERVICE_PWDFOLDER', '0', 'Password folders'),
('SECRET_FOLDER_USE', '0', 'Secret folders'),
('BOX_SERVICE_USEBASKET', '0', 'Basket'),
('BOX_SERVICE_USEBOARD', '0', 'Bulletin board'),
('BOX_SERVICE_USECCTV', '0', 'CCTV folders'),
('BOX_SERVICE_USEEMAIL', '0', 'E-mail folders'),
('BOX_SERVICE_USESUBMANAGER', '0', 'Sub-managers'),
('BOX_SERVICE_USENETWORKDRIVE', '0', 'Network drive'),
('BOX_SERVICE_DEPTH2_FOLDER_NAMING_RULE_USE', '0', 'Second-level naming rule'),
('BOX_SERVICE_SEND_FILE_TO_PRIVATE_USE', '1', 'Send files to a private folder'),
('DEFAULT_SHARETYPE', '0', 'Extra type bits of new shares'),
('FOLDER_CREATE_LIMITATION', '0', 'Limit folder creation'),
('FOLDER_CREATE_LIMITATION_RANGE', '0', 'Folder creation limit range'),
('BOX_SERVICE_ORGKEEPTERM', '0', 'Org folder keep days (0 = forever)'),
('BOX_SERVICE_PRIVATEKEEPTERM', '0', 'Private folder keep days (0 = forever)'),
('TRASH_KEEP_DAY', '30', 'Trash keep days'),
('LOCK_FILE_KEEP_DAY', '7', 'Lock file keep days'),
('TRANSFER_KEEP_DAY', '7', 'Private transfer keep days'),
('REVISION_MAX_COUNT', '10', 'File revisions kept'),
('BOX_SERVICE_USEBACKUP', '1', 'Back up deleted folders'),
('BOX_SERVICE_USEBACKUPTERM', '30', 'Folder backup keep days'),
-- Permissions
('BOX_SERVICE_USEDESC', '1', 'Org rights inherit to subfolders'),
('BOX_SERVICE_USEMIDDLEADMINDESC', '1', 'Middle admin rights inherit'),
('BOX_SERVICE_USEDESCTRASH', '0', 'Grant trash when not inherited'),
('BOX_SERVICE_ACCESSADMIN', '1', 'Admin page available'),
('BOX_USE_FILING_CARE', '0', 'Supervisor flag for admins'),
('BOX_USE_HIDDEN', '0', 'Hidden files'),
('BOX_HIDDEN_COMMAND', '0', 'Hidden commands'),
-- Quotas and disk sizes (KB unless noted)
('BOX_SERVICE_QUOTA', '1', 'Quotas'),
('BOX_SERVICE_REALTIME_QUOTA', '1', 'Check quota on upload'),
('BOX_SERVICE_QUOTATYPE', '0', 'Quota type 0/1/2'),
('BOX_QUATA_CONTAINORG', '0', 'Org quota counts subfolders'),
('BOX_QUATA_CONTAINTRASH', '0', 'Quota counts trash'),
('BOX_QUATA_CONTAINSHARE', '0', 'Quota counts shares'),
('INIT_USERDISK', '1048576', 'Default private disk (KB)'),
('INIT_ORGDISK', '10485760', 'Default org disk (KB)'),
('INIT_COOPERATEDISK', '10485760', 'Default cooperation disk (KB)'),
('INIT_PARTNERDISK', '1048576', 'Default partner disk (KB)'),
('USE_STORAGE_ALARM', '0', 'Storage usage alarm'),
('USE_SHAREFOLDER_ALARM', '0', 'Shared folder usage alarm'),
('ALARM_LIMIT_PERCENT', '85', 'Alarm threshold percent'),
('BOX_USED_MAIL_TERM', '0', 'Usage mail every N days (0 off)'),
('BOX_USED_MAIL_ALARM1', '70', 'Usage notice percent'),
('BOX_USED_MAIL_ALARM2', '80', 'Usage caution percent'),
('BOX_USED_MAIL_ALARM3', '90', 'Usage warning percent'),
-- Web client
('BOX_CLIENT_USEPOP', '0', 'Popups'),
('BOX_CLIENT_USETRANSFER', '0', 'Transfer type'),
('BOX_CLIENT_USEDROPBOX', '0', 'Drop box'),
('BOX_CLIENT_USEMOBILE', '0', 'Mobile client'),
('BOX_CLIENT_PASSWORD_CHANGE_USE', '1', 'Users may change password'),
('BOX_SERVICE_PAGING', '1', 'Paged lists'),
('BOX_SERVICE_PAGESIZE', '20', 'Rows per page'),
('BOX_SERVICE_LISTMODE', '1', 'List right shows files'),
('BOX_SERVICE_NAVIGATION', '1', 'Folder navigation'),
('BOX_SERVICE_INDEX', '0', 'Start page'),
('BOX_SERVICE_PREVIEW', '1', 'Previews'),
('BOX_SERVICE_CONVERTPDF', '0', 'PDF conversion'),
('BOX_SERVICE_CONVERTPSD', '0', 'PSD conversion'),
('BOX_UPLOAD_TYPE', '0', 'Upload type'),
('BOX_SERVICE_MODPASSWD', '0', 'Force password change'),
('BOX_SERVICE_FILE_FILTER_USE', '0', 'File type filter'),
('TFE_EDIT_MSG_USE', '0', 'Trusted drive tray message'),
('TFE_EDIT_MSG', '', 'Trusted drive tray message text'),
-- Accounts and passwords
('BOX_SERVICE_PASSWORD_POLICY', '0', 'Password policy'),
('PASS_RESET_TYPE', '1', 'Reset password: 0 mail random, else user id'),
('TEMP_PASSWORD_KEEP', '7', 'Temporary password keep days'),
('DELETE_POLICY_PASSWD', '', 'Delete policy password hash'),
('DELETE_POLICY_SALT', '', 'Delete policy password salt'),
('OUTSIDE_PARTNER_USE', '0', 'Outside partner accounts'),
-- Web links, folder links and transfers
('BOX_SERVICE_WEBLINK', '1', 'Web links'),
('BOX_SERVICE_WEBLINKUSER', '0', 'Web link users'),
('BOX_SERVICE_FOLDERLINK', '1', 'Folder links'),
('BOX_SERVICE_FOLDERLINKUSER', '0', 'Folder link users'),
('BOX_SERVICE_MAIL', '0', 'Send links by mail'),
('BOX_SERVICE_MAILUSER', '0', 'Link mail users'),
('CREATE_WEBLINK_TYPE', '0', 'Create links on another server'),
('USE_WEBLINK_ACCOUNT', '0', 'Link download needs account'),
('SHARE_USE_DEFALUT', '1', 'Use default link limits'),
('SHARE_LIMITDATE', '7', 'Link valid days'),
('SHARE_LIMITCOUNT', '10', 'Link download count'),
('DOWNLOAD_TAKEOUT_USE', '0', 'Takeout approval'),
('PERSONAL_INFO_CHECK', '0', 'Personal information check'),
-- Secure export
('SECURITYEXPORT_USE', '0', 'Secure export'),
('SECURITYEXPORT_ALERT', '0', 'Secure export alert'),
('SECURITYEXPORT_APPROVE_TERM', '7', 'Approval days'),
('SECURITYEXPORT_DOWNLOAD_TERM', '7', 'Download days'),
('SECURITYEXPORT_DOWNLOAD_CNT', '5', 'Download count'),
('SECURITYEXPORT_VIEW_TERM', '7', 'View days'),
('SECURITYEXPORT_REASON', 'Business use//Other', 'Reasons, split by //'),
('SECURITYDRIVE_SIZE', '1024', 'Secure drive size'),
-- Mail (SMTP stand-in on 127.0.0.1:2525; mail features off)
('BOX_MAIL_HOST', '127.0.0.1', 'SMTP host'),
('BOX_MAIL_PORT', '2525', 'SMTP port'),
('BOX_MAIL_AUTH_USE', '0', 'SMTP authentication'),
('BOX_MAIL_ID', '', 'SMTP user'),
('BOX_MAIL_PASSWD', '', 'SMTP password'),
('BOX_MAIL_SSL_USE', '0', 'SMTP over SSL'),
('BOX_MAIL_STARTTLS_USE', '0', 'SMTP STARTTLS'),
('BOX_MAIL_HELPER', 'noreply@ef.local', 'Sender address'),
('BOX_MAIL_MANAGER', 'admin@ef.local', 'Manager address'),
('BOX_MAIL_NOTICE', '0', 'Mail notices'),
('BOX_UPLOAD_MAIL_NOTICE', '0', 'Upload mail notice'),
('BOX_SERVICE_USE_EMAIL_ADAPTER', '0', 'E-mail adapter'),
('BOX_EMAIL_ADAPTER_ADDRESS', 'http://127.0.0.1:8093/mail', 'E-mail adapter address'),
('BOX_EMAIL_ADAPTER_IP', '127.0.0.1', 'E-mail adapter IP'),
('BOX_EMAIL_ADAPTER_LINK_URL', 'http://127.0.0.1:8093/mail', 'E-mail adapter link URL'),
-- GRP server and push server
('GRP_RESTFUL_URL', 'http://127.0.0.1:8090', 'GRP REST server URL'),
('GRP_SERVICE_IP', '127.0.0.1', 'GRP service IP'),
('GRP_SERVICE_PORT', '8090', 'GRP service port'),
('GRP_DEFAULT_DRIVER', 'Z', 'Default client drive'),
('PUSH_DOMAIN', 'ef.local', 'Push domain'),
('PUSH_SERVER_IP', '127.0.0.1', 'Push server IP'),
('PUSH_SELF_SERVER_IP', '127.0.0.1', 'Push server IP used by this server'),
('PUSH_SERVER_PORT', '8091', 'Push server port'),
('PUSH_CLIENT_PORT', '8091', 'Push port for clients'),
-- Database and CIFS (information only)
('BOX_DB_DRIVER', 'org.mariadb.jdbc.Driver', 'Database driver'),
('BOX_SERVICE_DB_IP', '127.0.0.1', 'Database host'),
('BOX_SERVICE_DB_PORT', '3306', 'Database port'),
('BOX_SERVICE_DB_NAME', 'ef', 'Database name'),
('BOX_SERVICE_DB_USERID', 'ef', 'Database user'),
('BOX_SERVICE_DB_USERPASSWD', '', 'Database password'),
('BOX_SERVICE_SAMBA_IP', '127.0.0.1', 'CIFS server IP'),
('BOX_SERVICE_SAMBA_PORT', '445', 'CIFS port'),
('BOX_SERVICE_SAMBA_ROOT', '127.0.0.1/ef', 'CIFS share root (host/share)'),
('BOX_SERVICE_SAMBA_USERID', '', 'CIFS user'),
('BOX_SERVICE_SAMBA_USERPW', '', 'CIFS password'),
('BOX_SERVICE_SAMBA_READUSERID', '', 'CIFS read-only user'),
('BOX_SERVICE_SAMBA_READUSERPW', '', 'CIFS read-only password'),
('BOX_SERVICE_SAMBA_REALTIME_QUOTA', '0', 'CIFS real-time quota'),
('BOX_SERVICE_SAMBA_QUOTA_INTERVAL', '60', 'CIFS quota interval'),
-- Search and indexing (no search server runs: nothing in the build connects to SEARCH_SERVER_* or BOX_INDEXING_SERVER_*)
('SEARCH_SERVER_IP', '127.0.0.1', 'Search server IP'),
('SEARCH_SERVER_PORT', '8094', 'Search server port'),
('SEARCH_INDEX_SAVE_PATH', '/var/lib/ef/search', 'Search index folder'),
('SEARCH_INDEX_ROOT_PATH', '/var/lib/ef/repository', 'Folder to index'),
('SEARCH_ANALYZER_TYPE', '0', 'Analyzer type'),
('SEARCH_HIGHLIGHT_MAX_CNT', '3', 'Highlights per hit'),
('SEARCH_STOPWORD_MAX_CNT', '100', 'Max stop words'),
('SEARCH_HIGHLIGHT_FRONT_LENGTH', '20', 'Highlight lead length'),
('SEARCH_HIGHLIGHT_TOTAL_LENGTH', '200', 'Highlight length'),
('SEARCH_STOPWORDS', '', 'Stop words, split by |'),
('SEARCH_STOPFOLDER', '.trash', 'Folders not indexed, split by |'),
('SEARCH_INDEX_FILE_EXTENSIONS', 'txt|pdf|doc|docx|xls|xlsx|ppt|pptx|hwp', 'Indexed extensions, split by |'),
('SEARCH_LIKE_USE', '1', 'Partial-match search'),
('SEARCH_STOPWORD_USE', '0', 'Custom stop words'),
('BOX_INDEXING_SERVER_USE', '0', 'Indexing server'),
('BOX_INDEXING_SERVER_IP', '127.0.0.1', 'Indexing server IP'),
('BOX_INDEXING_SERVER_PORT', '8094', 'Indexing server port'),
('BOX_INDEXING_RMI_PORT', '1099', 'Indexing RMI port'),
('BOX_INDEXING_STORAGE_PATH', '/var/lib/ef/index', 'Indexing storage folder'),
('BOX_INDEXING_HWPFILE_FILTER_PATH', '/var/lib/ef/index/filter', 'HWP filter folder'),
('BOX_INDEXING_CONTENTS_LENGTH', '10000', 'Indexed content length'),
('BOX_INDEXING_DOCUMENT_TYPE', 'txt|pdf|doc|docx|xls|xlsx|ppt|pptx|hwp', 'Indexed document types'),
('BOX_INDEXING_CIFS_USE', '0', 'Index CIFS files'),
-- Security: SSL, SSO, compliance, encryption
('BOX_SSL_USE', '0', 'SSL'),
('BOX_SSL_PORT', '8443', 'SSL port'),
('BOX_SSL_ALGORITHM', 'TLS', 'SSL algorithm'),
('BOX_SSO_USESSO', '0', 'Single sign-on'),
('BOX_SSO_LOGIN', '', 'SSO login URL'),
('BOX_SSO_LOGOUT', '', 'SSO logout URL'),
('BOX_SSO_ERROR', '', 'SSO error URL'),
('BOX_COMPLIANCE_USE', '0', 'Compliance'),
('BOX_COMPLIANCE_LOGIN', '0', 'Compliance on login'),
('BOX_COMPLIANCE_LOGOUT', '0', 'Compliance on logout'),
('BOX_COMPLIANCE_USESET', '0', 'Compliance settings'),
('BOX_COMPLIANCE_KEY', '', 'Compliance key'),
('BOX_CRYPTO_USE', '0', 'File encryption'),
('BOX_CRYPTO_ALGORITHM', '0', 'Encryption algorithm flag'),
('BOX_CRYPTO_RATIO', '100', 'Percent of file encrypted'),
-- OTP (relay stand-in on 127.0.0.1:8092; off)
('BOX_SERVICE_DIRECTOTP_USE', '0', 'Direct OTP'),
('OTP_RELAYSERVER_IP', '127.0.0.1', 'OTP relay IP'),
('OTP_RELAYSERVER_PORT', '8092', 'OTP relay port'),
('OTP_SESSIONTERM', '120', 'OTP session seconds'),
('OTP_ENCRIPTION_KEY', '', 'OTP key (empty = built-in default)'),
('OTP_NICEID', '', 'OTP provider id'),
('OTP_NICECORP', '', 'OTP provider corp'),
('OTP_SUBCUSTOM_CODE', '', 'OTP sub-customer code'),
-- Members sign-in server (stand-in on 127.0.0.1:8095; off)
('BOX_SERVICE_MEMBERS_USE', '0', 'Members server'),
('BOX_SERVICE_MEMBERS_IP', '127.0.0.1', 'Members IP'),
('BOX_SERVICE_MEMBERS_PORT', '8095', 'Members port'),
('MEMBERS_CODE', '', 'Members code'),
('MEMBERS_BOX_CODE', '', 'Members box code'),
('MEMBERS_LOGIN_TYPE', '0', 'Login type'),
('MEMBERS_LANG_DEFAULT', 'en', 'Members default language'),
('MEMBERS_LANG_TYPE', 'en', 'Members languages'),
('MEMBERS_RETIRE_USER', '1', 'Delete retired members'),
('MEMBERS_SYNC_ADMIN_TYPE', '3', 'Admin sync type (3 = not synced)'),
('MEMBERS_SYNC_ADMIN_CODE', '', 'Admin role code'),
('MEMBERS_SYNC_MIDDLE_ADMIN_TYPE', '3', 'Middle admin sync type (3 = not synced)'),
('MEMBERS_SYNC_MIDDLE_ADMIN_CODE', '', 'Middle admin role code'),
('MEMBERS_SYNC_EMAIL_ADMIN_TYPE', '3', 'E-mail admin sync type (3 = not synced)'),
('MEMBERS_SYNC_EMAIL_ADMIN_CODE', '', 'E-mail admin role code'),
('MEMBERS_SYNC_CCTV_ADMIN_TYPE', '3', 'CCTV admin sync type (3 = not synced)'),
('MEMBERS_SYNC_CCTV_ADMIN_CODE', '', 'CCTV admin role code'),
-- Legacy user sync (off)
('LEGACY_USE', '0', 'Legacy sync: 0 off, 1 db, 2 excel, 3 ldap'),
('LEGACY_USELEVEL', '0', 'Keep levels on legacy sync'),
('LEGACY_AUTOUSER_ADD', '0', 'Add new legacy users'),
-- the legacy HR database: ef_hr on this machine's MariaDB (stubs/hr/hr.sql, made by .ci/db-up); each query
-- answers the columns OriginalLegacyHandler reads
('LEGACY_DBDRIVER', 'org.mariadb.jdbc.Driver', 'Legacy DB driver'),
('LEGACY_DBURL', 'jdbc:mariadb://localhost:3306/ef_hr?characterEncoding=utf8', 'Legacy DB URL'),
('LEGACY_DBID', 'ef', 'Legacy DB user'),
('LEGACY_DBPW', 'ef', 'Legacy DB password'),
('LEGACY_DBUSERQUERY', 'SELECT userid, name, orgid, dutyid, email, cellular, status, passwd, position, level FROM hr_user ORDER BY userid', 'Legacy user query'),
('LEGACY_DBORGQUERY', 'SELECT orgid, orgpid, name, ord AS `order`, depth FROM hr_org ORDER BY depth, ord, orgid', 'Legacy org query'),
('LEGACY_DBDUDYQUERY', 'SELECT dutyid, dutyname, ord AS `order` FROM hr_duty ORDER BY ord, dutyid', 'Legacy duty query'),
('LEGACY_START', '', 'Last sync date'),
('LEGACY_START_ORG', '', 'Last org sync date'),
('LEGACY_ADD_USER', '0', 'Users added'),
('LEGACY_MOD_USER', '0', 'Users changed'),
('LEGACY_DEL_USER', '0', 'Users deleted'),
('LEGACY_ADD_ORG', '0', 'Orgs added'),
('LEGACY_MOD_ORG', '0', 'Orgs changed'),
('LEGACY_MOVE_ORG', '0', 'Orgs moved'),
('LEGACY_DEL_ORG', '0', 'Orgs deleted'),
('LEGACY_ADD_DUTY', '0', 'Duties added'),
('LEGACY_MOD_DUTY', '0', 'Duties changed'),
('LEGACY_DEL_DUTY', '0', 'Duties deleted'),
-- Sync and PC collection (off)
('SYNC_USE', 'N', 'Folder sync (A = on)'),
('SYNC_AREA', '0', 'Sync areas bitmask'),
('SYNC_DELETE', 'F', 'Filter feed entries (T)'),
('BOX_COLLECTION_USE', '0', 'PC collection'),
('BOX_COLLECTION_LOG_USE', '0', 'PC collection log'),
('BOX_LOGOUT_COLLECTION_USE', '1', 'No collection on logout (1)'),
('BOX_COLLECT_MACHINE_FOLDER_SIZE', '10737418240', 'PC folder size (bytes)'),
('MACHINE_MOUNT_DEFAULT', '1', 'PC folder mount status'),
('MACHINE_FOLDER_WRITE_ENABLE', '0', 'PC folder writable'),
('MACHINE_WORKFOLDER_USE', '0', 'PC work folder'),
('CHANGE_MACHINE_MANAGER_USE', '0', 'Move PC manager on user change');

-- Seed rows for the settings tables (policy, calendar, IP ranges).

-- policies looked up by name: PASSWORD_EXPIRED (ConfigMethod.setPasswordExpired; also read and
-- written as the password-rotation setting by User.getPasswdRotation/modifyPasswdRotation) and the
-- dormant-account policy changed by config action use_change_dormancy
INSERT INTO policy (name, use_flag, value, description) VALUES ('PASSWORD_EXPIRED', '0', 60, 'force a password change after value days');
INSERT INTO policy (name, use_flag, value, description) VALUES ('DORMANCY', '0', 90, 'make accounts unused for value days dormant');

-- LDAP server used when LEGACY_USE = 3: the directory stand-in of stubs/ (seeded user ldapuser / ldap1234)
INSERT INTO ldap_info (ip, domain, username, password, search_range) VALUES ('127.0.0.1:3890', 'ef.local', 'ldapuser', 'ldap1234', 'DC=ef,DC=local');

-- calendar data row read by Config.getCalData
INSERT INTO cal_data (idx, cal_time) VALUES (1, '');

-- default user IP range: allow every address
INSERT INTO ip_range (seq, corpid, description, startip, endip, type, regdate) VALUES (1, NULL, 'default', '0.0.0.0', '255.255.255.255', 'A', NOW());

-- Seed rows for the users area: the default domain, its root org, the system administrator and
-- the administrator's private folder. Load after schema.sql.

-- the default domain (setting DEFAULT_DOMAIN = ef.local); admin = the domain's administrator
INSERT INTO corp (corpid, name, status, type, admin, regdate) VALUES ('ef.local', 'EF', 'A', '', 'admin', NOW());

-- root organisation of the domain: depth 1 with an empty orgpid (top-level marker of OrgFactory/OrgCreator)
INSERT INTO org_info (orgid, corpid, orgpid, name, depth, path, parent_path, regdate)
VALUES ('ef.local', 'ef.local', '', 'EF', 1, '/EF', '', NOW());

-- system administrator admin / admin1234: level 541 = user 1 | manager 4 | system 8 | admin 0x10 | may-create-guest 0x200
-- (the level the admin pages give rank-16 admins); passwd/salt from SHA256Util.getEncryptionBySHA256("admin1234"),
-- passwd_ex = SHA256Util.createGrpIOPasswd("admin1234"). The first account with bits 8 and 0x10 is the super admin.
INSERT INTO user_info (userid, corpid, orgid, dutyid, uid, ancid, name, nickname, passwd, salt, passwd_ex,
	email, status, level, type, creator, use_sync, regdate, passwdchanged)
VALUES ('admin', 'ef.local', 'ef.local', '', NULL, 'admin', 'Administrator', 'admin',
	'zK+f9hB9uklnyoKAGi3yPwG13uqq1Od1betspUO1tCo=', 'rdLvY/YMdpA=',
	'ac9689e2272427085e35b9d3e3e8bed88cb3434828b43b86fc0596cad4c6e270',
	'admin@ef.local', 'A', 541, '0', 'admin', 'Y', NOW(), NOW());

-- the administrator's collector copy and first password-log entry (as UserFactory.addUser writes them)
INSERT INTO collect_user (userid, collect, regdate) VALUES ('admin', 0, NOW());
INSERT INTO user_password_log (user_id, passwd, salt, is_temp, regdate)
VALUES ('admin', 'zK+f9hB9uklnyoKAGi3yPwG13uqq1Od1betspUO1tCo=', 'rdLvY/YMdpA=', '0', NOW());

-- the administrator's private folder and its trash: in the folders section below


-- ==== organisations and domains (sql-org.xml) ====

-- settings row of the default domain (limits 0 = none)
INSERT INTO corp_conf (corpid) VALUES ('ef.local');

-- the root organisation's prohibition row, as OrgFactory.addOrg leaves it for every org
INSERT INTO org_prohibition (orgid) VALUES ('ef.local');


-- ==== legacy sync and duties (sql-legacy.xml) ====


-- ==== folders (sql-folder.xml) ====

-- the folder tree of the default domain as CorpFactory.addCorp and updateIdxs leave it: the domain root
-- (CORP, band 1..1900000001, repository T1) and its system folders with their bands and the domain's
-- permissions on them; then the administrator's private folder (1 GB, disksize in KB) and its .trash
-- (keep days TRASH_KEEP_DAY), both the administrator's alone, as UserFactory.addUser makes them.
-- Above the domain roots stands the global root (depth 0, empty path: the repository folder of the
-- first domain), under which CorpFactory.addCorp puts each new domain's root.
INSERT INTO folder (folderid, pid, idx, sysid, corpid, userid, name, display, path, parent_path, depth, lidx, ridx,
	type, is_folder, is_trash, share_type, group_type, is_sub_domain, disksize, keepterm) VALUES
(8, NULL, 8, 'T1', 'EF.LOCAL', 'admin', '', '', '', '', 0, 0, 2000000000, 9, 1, 0, 0, 0, 0, 0, 0),
(1, 8, 1, 'T1', 'EF.LOCAL', 'admin', '.ef.local', 'EF', '/.ef.local', '', 1, 1, 1900000001, 73, 1, 0, 0, 1, 0, 0, 0),
(2, 1, 2, 'T1', 'EF.LOCAL', 'admin', '.organized', 'Organization', '/.ef.local/.organized', '/.ef.local', 2, 1200000001, 1200000002, 649, 1, 0, 0, 2, 1, 0, 0),
(3, 1, 3, 'T1', 'EF.LOCAL', 'admin', '.cooperate', 'Cooperation', '/.ef.local/.cooperate', '/.ef.local', 2, 900000001, 900000004, 537, 1, 0, 1, 0, 1, 0, 0),
(4, 1, 4, 'T1', 'EF.LOCAL', 'admin', '.private', 'Private', '/.ef.local/.private', '/.ef.local', 2, 600000001, 600000002, 777, 1, 0, 0, 3, 1, 0, 0),
(5, 3, 5, 'T1', 'EF.LOCAL', 'admin', '.commonpartner', 'Partners', '/.ef.local/.cooperate/.commonpartner', '/.ef.local/.cooperate', 3, 900000002, 900000003, 1073742345, 1, 0, 0, 0, 1, 0, 0),
(6, 1, 6, 'T1', 'EF.LOCAL', 'admin', '.project', 'Projects', '/.ef.local/.project', '/.ef.local', 2, 1500000006, 1500000007, 665, 1, 0, 1, 4, 1, 0, 0),
(7, 1, 7, 'T1', 'EF.LOCAL', 'admin', '.linkdir', 'Links', '/.ef.local/.linkdir', '/.ef.local', 2, 1700000001, 1700000002, 66057, 1, 0, 1, 2, 1, 0, 0),
(100, 4, 100, 'T1', 'EF.LOCAL', 'admin', '.admin', 'admin', '/.ef.local/.private/.admin', '/.ef.local/.private', 3, 600000001, 600000002, 265, 1, 0, 0, 3, 0, 1048576, 0),
(101, 100, 101, 'T1', 'EF.LOCAL', 'admin', '.trash', 'Trash', '/.ef.local/.private/.admin/.trash', '/.ef.local/.private/.admin', 4, 600000001, 600000002, 13, 1, 1, 0, 0, 0, 0, 30);

INSERT INTO permission (corpid, folderid, target, targetid, perm, removable, descent) VALUES
('EF.LOCAL', 1, 64, 'EF.LOCAL', 1, 0, 0), ('EF.LOCAL', 2, 64, 'EF.LOCAL', 1, 0, 0),
('EF.LOCAL', 3, 64, 'EF.LOCAL', 1, 0, 0), ('EF.LOCAL', 4, 64, 'EF.LOCAL', 0, 0, 0),
('EF.LOCAL', 5, 64, 'EF.LOCAL', 15, 0, 0), ('EF.LOCAL', 6, 64, 'EF.LOCAL', 1, 0, 0),
('EF.LOCAL', 7, 64, 'EF.LOCAL', 1, 0, 0),
('EF.LOCAL', 100, 256, 'admin', 15, 0, 0), ('EF.LOCAL', 101, 256, 'admin', 15, 0, 0);


-- ==== folder administration and permissions (sql-permission.xml) ====

-- the root organisation's folder is .organized, under which OrgFactory.addOrg puts the folders of the
-- orgs made below it (ShareFolderStore.getOrgFolder)
UPDATE folder SET orgid = 'ef.local' WHERE folderid = 2;


-- ==== collection (sql-policy.xml) ====

-- the collect policy and surveillance policy rows (defaults of their tables)
INSERT INTO collect_policy (id) VALUES (1);
INSERT INTO surveillance_policy (id) VALUES (1);

-- extensions the collector may collect
INSERT INTO collect_extension (extension, description) VALUES
('doc', 'Word'), ('docx', 'Word'), ('xls', 'Excel'), ('xlsx', 'Excel'), ('ppt', 'PowerPoint'),
('pptx', 'PowerPoint'), ('hwp', 'Hangul'), ('pdf', 'PDF'), ('txt', 'Text');


-- ==== logs (sql-log.xml) ====


-- ==== transfer (sql-transmission.xml) ====
