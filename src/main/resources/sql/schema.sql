-- Schema of the EF database (MariaDB). Loaded once into an empty database by .ci/db-up.

-- settings: one row per key
CREATE TABLE sys_conf (
	GC_KEY varchar(100) NOT NULL PRIMARY KEY,
	GC_VALUE text NOT NULL,
	GC_DESC varchar(255) NULL
);

-- global props: lower-case names (send_box_used_mail, collecting_machine_based, …) with a string value
CREATE TABLE global_props (
	name varchar(100) NOT NULL PRIMARY KEY,
	value text NULL
);

-- LDAP servers, tried in idx order for login fallback and LDAP user import
CREATE TABLE ldap_info (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	ip varchar(255) NOT NULL DEFAULT '',
	domain varchar(255) NOT NULL DEFAULT '',
	username varchar(255) NOT NULL DEFAULT '',
	password varchar(255) NOT NULL DEFAULT '',
	search_range varchar(1000) NOT NULL DEFAULT ''
);

-- calendar data: a single row (idx 1) holding the calendar time value
CREATE TABLE cal_data (
	idx int NOT NULL PRIMARY KEY,
	cal_time varchar(100) NOT NULL DEFAULT ''
);

-- user IP ranges: type 'A' allowed, 'L' blocked; seq is the position in the list (unique)
CREATE TABLE ip_range (
	seq int NOT NULL PRIMARY KEY,
	corpid varchar(100) NULL,
	description varchar(255) NULL,
	startip varchar(45) NOT NULL,
	endip varchar(45) NOT NULL,
	type varchar(10) NOT NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- named policies (use flag + int value): PASSWORD_EXPIRED (also the password-rotation setting), DORMANCY
CREATE TABLE policy (
	name varchar(100) NOT NULL PRIMARY KEY,
	use_flag varchar(10) NOT NULL DEFAULT '0',
	value int NOT NULL DEFAULT 0,
	description varchar(255) NULL
);

-- cloud units (mini box instances) made by MiniBroker createUnit
CREATE TABLE cloud_info (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	unit_name varchar(100) NULL,
	ip varchar(100) NULL,
	grpserver_port int NOT NULL,
	grpserver_web_port int NOT NULL,
	pushserver_port int NOT NULL,
	pushclient_port int NOT NULL,
	bin_path varchar(1000) NULL,
	storage_path varchar(1000) NULL,
	box_database varchar(100) NULL,
	update_database varchar(100) NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- ports taken by cloud units
CREATE TABLE cloud_port (
	port int NOT NULL PRIMARY KEY
);

-- application forms written by the outside portal; ApplicationProcessingDaemon handles and deletes them (user_se '내부사용자' = internal user)
CREATE TABLE application_form (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	applcnt_id varchar(100) NOT NULL DEFAULT '',
	user_se varchar(50) NOT NULL DEFAULT '',
	hope_id varchar(100) NOT NULL DEFAULT '',
	charger_nm varchar(100) NOT NULL DEFAULT '',
	email varchar(255) NOT NULL DEFAULT '',
	end_dt date NOT NULL,
	entrps_nm varchar(255) NOT NULL DEFAULT '',
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- search index of files, filled by the outside indexer (fdir = directory holding the file, sepfolder = .private/.organized/.project …)
CREATE TABLE search_file (
	id varchar(100) NOT NULL PRIMARY KEY,
	ffhash varchar(128) NULL,
	fdir varchar(1000) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin NOT NULL,
	sepfolder varchar(50) NULL,
	sepcode varchar(100) NULL,
	fname varchar(255) NOT NULL,
	modtime datetime NULL,
	fsize bigint NULL,
	ftext longtext NULL,
	ftype varchar(50) NULL,
	KEY search_file_fdir (fdir(255)),
	FULLTEXT KEY search_file_ft (fname, ftext)
);

-- search index of folders, filled by the outside indexer (fdir = the folder's own full path, fname = its name)
CREATE TABLE search_folder (
	id varchar(100) NOT NULL PRIMARY KEY,
	fdir varchar(1000) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin NOT NULL,
	sepfolder varchar(50) NULL,
	sepcode varchar(100) NULL,
	fname varchar(255) NOT NULL,
	modtime datetime NULL,
	ftype varchar(50) NULL,
	KEY search_folder_fdir (fdir(255)),
	FULLTEXT KEY search_folder_ft (fname)
);

-- folder tags per user, filled by the outside indexer (fdir = the tagged folder's full path)
CREATE TABLE search_tag (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	fdir varchar(1000) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin NOT NULL,
	tag_userid varchar(100) NOT NULL,
	ftag varchar(255) NOT NULL,
	tag_type varchar(20) NULL,
	modtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY search_tag_fdir (fdir(255)),
	KEY search_tag_userid (tag_userid),
	FULLTEXT KEY search_tag_ft (ftag)
);

-- domains (corporations and partner companies)
CREATE TABLE corp (
	corpid varchar(100) NOT NULL PRIMARY KEY,
	name varchar(255) NOT NULL DEFAULT '',
	status varchar(1) NOT NULL DEFAULT 'A',
	type varchar(10) NOT NULL DEFAULT '',
	admin varchar(100) NULL,
	ceo varchar(100) NULL,
	regnumber varchar(100) NULL,
	email varchar(255) NULL,
	phone varchar(50) NULL,
	fax varchar(50) NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updated datetime NULL
);

-- organisations (departments); the root org of a domain has depth 1 and an empty orgpid
CREATE TABLE org_info (
	orgid varchar(100) NOT NULL PRIMARY KEY,
	corpid varchar(100) NOT NULL,
	orgpid varchar(100) NOT NULL DEFAULT '',
	name varchar(255) NOT NULL DEFAULT '',
	depth int NOT NULL DEFAULT 1,
	path varchar(1000) NOT NULL DEFAULT '',
	parent_path varchar(1000) NOT NULL DEFAULT '',
	leader varchar(100) NULL,
	agentid varchar(100) NULL,
	ta_orgid varchar(100) NULL,
	ord int NOT NULL DEFAULT 1,
	idx int NOT NULL DEFAULT 0,
	userid varchar(100) NULL,
	lidx int NOT NULL DEFAULT 0,
	ridx int NOT NULL DEFAULT 0,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY org_info_corpid (corpid),
	KEY org_info_parent_path (parent_path(255))
);

-- duties (job titles) of a domain
CREATE TABLE duty (
	dutyid varchar(100) NOT NULL PRIMARY KEY,
	corpid varchar(100) NOT NULL DEFAULT '',
	name varchar(255) NOT NULL DEFAULT '',
	ord int NOT NULL DEFAULT 0,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY duty_corpid (corpid)
);

-- folders (DB rows are the system, domain, org, private, trash, share, project and link folders; plain
-- sub-directories live only on disk). folderid is given by getNextFolderid, idx by getNextGeneralFolderidx.
-- path is relative to the domain root (REPOSITORY_PATH/sysid-of-domain-root/first letter of corpid), e.g.
-- /.ef.local/.private/.admin; a folder's descendants are the rows whose path starts with path + '/'.
-- type is the type mask as the folder was added (Resource.*: FOLDER 1, TRASH 4, SYSTEM 8, SHARE 16, CORP 64,
-- ORG 128, PRIVATE 256, COLLECT 512, LINKDIR 65536, SYNC 1<<25 …); the five flags are the same type split as
-- ShareFolderStore.changeOldTypetoNewType does: is_folder, is_trash, share_type (0, 1 share, 2 share with
-- own permissions), group_type (1 corp, 2 org, 3 private, 4 project; link dirs 2 with share_type 1),
-- is_sub_domain (COLLECT: the domain's system roots). A user's private folder is the row with userid = owner,
-- group_type 3, is_sub_domain 0 (type PRIVATE|SYSTEM|FOLDER = 265). lidx/ridx: the band of Conf.get*lidx/ridx
-- the folder lies in (set on the domain's system folders by Resource.updateIdxs, copied from the parent on
-- insert). description holds a password folder's password; sharedate the last day a share is open ('yyyy-MM-dd' as the code
-- gives it, '' none); target is the folder a link (sync) folder points
-- to; disksize is the quota (0 = none), keepterm the keep days of files in it.
CREATE TABLE folder (
	folderid int NOT NULL PRIMARY KEY,
	pid int NULL,
	idx int NOT NULL DEFAULT 0,
	sysid varchar(20) NOT NULL DEFAULT '',
	corpid varchar(100) NOT NULL DEFAULT '',
	orgid varchar(100) NULL,
	userid varchar(100) NULL,
	name varchar(255) NOT NULL DEFAULT '',
	display varchar(255) NOT NULL DEFAULT '',
	description varchar(1000) NULL,
	path varchar(1000) NOT NULL DEFAULT '',
	parent_path varchar(1000) NOT NULL DEFAULT '',
	depth int NOT NULL DEFAULT 1,
	lidx int NOT NULL DEFAULT 0,
	ridx int NOT NULL DEFAULT 0,
	type int NOT NULL DEFAULT 0,
	is_folder tinyint NOT NULL DEFAULT 1,
	is_trash tinyint NOT NULL DEFAULT 0,
	share_type tinyint NOT NULL DEFAULT 0,
	group_type tinyint NOT NULL DEFAULT 0,
	is_sub_domain tinyint NOT NULL DEFAULT 0,
	disksize bigint NOT NULL DEFAULT 0,
	keepterm int NOT NULL DEFAULT 0,
	target int NULL,
	manager_orgid varchar(100) NULL,
	boardid int NOT NULL DEFAULT 0,
	sharedate varchar(20) NULL,
	state varchar(20) NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	moddate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
	KEY folder_userid (userid),
	KEY folder_orgid (orgid),
	KEY folder_pid (pid),
	KEY folder_path (path(255))
);

-- accounts: users (level bit 1), guests (level 2, corpid = partner), admins (bits 4/8/0x10 …); status A active, I inactive, L locked, D dormant
CREATE TABLE user_info (
	userid varchar(100) NOT NULL PRIMARY KEY,
	corpid varchar(100) NOT NULL DEFAULT '',
	orgid varchar(100) NOT NULL DEFAULT '',
	dutyid varchar(100) NOT NULL DEFAULT '',
	uid varchar(100) NULL,
	ancid varchar(100) NULL,
	name varchar(255) NOT NULL DEFAULT '',
	nickname varchar(255) NOT NULL DEFAULT '',
	firstname varchar(100) NULL,
	lastname varchar(100) NULL,
	passwd varchar(255) NULL,
	salt varchar(64) NULL,
	passwd_ex varchar(255) NULL,
	email varchar(255) NOT NULL DEFAULT '',
	phone varchar(50) NOT NULL DEFAULT '',
	cellular varchar(50) NOT NULL DEFAULT '',
	addr1 varchar(255) NOT NULL DEFAULT '',
	addr2 varchar(255) NOT NULL DEFAULT '',
	status varchar(1) NOT NULL DEFAULT 'A',
	level int NOT NULL DEFAULT 1,
	type varchar(10) NULL,
	approval_route varchar(100) NOT NULL DEFAULT '',
	manager varchar(100) NULL,
	use_sync_policy varchar(10) NOT NULL DEFAULT '',
	use_sync varchar(10) NOT NULL DEFAULT '',
	sync_type varchar(20) NOT NULL DEFAULT '',
	sync_custom varchar(1000) NOT NULL DEFAULT '',
	sync_area int NOT NULL DEFAULT 0,
	locale varchar(20) NULL,
	position varchar(100) NULL,
	insa_sync varchar(10) NOT NULL DEFAULT '',
	change_auth varchar(10) NULL,
	passwderrcount int NOT NULL DEFAULT 0,
	auto_approval varchar(10) NOT NULL DEFAULT '0',
	auto_approve_comment varchar(1000) NOT NULL DEFAULT '',
	is_takeout_agent varchar(1) NOT NULL DEFAULT 'N',
	client_version varchar(50) NULL,
	creator varchar(100) NULL,
	supervisor tinyint NOT NULL DEFAULT 0,
	enable_print varchar(1) NOT NULL DEFAULT 'N',
	-- 'Y': the network drive mounts the user's private / org folder by default (transfer area, User.*Use)
	private_use varchar(1) NOT NULL DEFAULT 'Y',
	org_use varchar(1) NOT NULL DEFAULT 'Y',
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	lastlogin datetime NULL,
	readdate datetime NULL,
	agreedate datetime NULL,
	duedate datetime NULL,
	passwdchanged datetime NULL,
	KEY user_info_corpid (corpid),
	KEY user_info_orgid (orgid),
	KEY user_info_email (email)
);

-- per-user login type (0 ID+PW, 1 OTP, 2 temporary ID+PW …); no row means 1
CREATE TABLE user_login_type (
	userid varchar(100) NOT NULL PRIMARY KEY,
	logintype int NOT NULL
);

-- login parameters already used (User.insertLoginParam / getLoginParamCnt)
CREATE TABLE user_login_param (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	param varchar(1000) NOT NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY user_login_param_param (param(255))
);

-- removed accounts; idx is the "did" of the user's backup entry in delete_folder (type 0)
CREATE TABLE user_removed (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	userid varchar(100) NOT NULL,
	corpid varchar(100) NOT NULL DEFAULT '',
	orgid varchar(100) NOT NULL DEFAULT '',
	dutyid varchar(100) NOT NULL DEFAULT '',
	name varchar(255) NOT NULL DEFAULT '',
	email varchar(255) NOT NULL DEFAULT '',
	level int NOT NULL DEFAULT 0,
	deldate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY user_removed_userid (userid)
);

-- backups of removed user (type 0) and org folders: did = user_removed/removed-org idx, transfer 0 new, 1 moved, 2 deleted
CREATE TABLE delete_folder (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	did int NOT NULL,
	type int NOT NULL DEFAULT 0,
	path varchar(2000) NOT NULL DEFAULT '',
	transfer int NOT NULL DEFAULT 0,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY delete_folder_did (did, type)
);

-- password history per user (is_temp '1' = temporary password), newest last
CREATE TABLE user_password_log (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	user_id varchar(100) NOT NULL,
	passwd varchar(255) NOT NULL,
	salt varchar(64) NULL,
	is_temp varchar(1) NOT NULL DEFAULT '0',
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY user_password_log_user (user_id)
);

-- PCs (by MAC address) switched into installation mode for a user
CREATE TABLE installation_mode (
	mac_address varchar(50) NOT NULL,
	userid varchar(100) NOT NULL,
	sessionid varchar(255) NOT NULL DEFAULT '',
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (mac_address, userid)
);

-- files locked by users, written by the file server; file = full path of the locked file
CREATE TABLE lock_file (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	user_id varchar(100) NOT NULL,
	file varchar(2000) NOT NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY lock_file_user (user_id)
);

-- collector copy of each user (row added with the account): collect 1 = the user's PCs are collected
CREATE TABLE collect_user (
	userid varchar(100) NOT NULL PRIMARY KEY,
	collect tinyint NOT NULL DEFAULT 0,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP
);


-- ==== organisations and domains (sql-org.xml) ====

-- numbers handed out as ids of new organisations (Org.getNextOrgId)
CREATE SEQUENCE org_id_seq START WITH 1000;

-- settings of a domain (Corp.addConf/modifyConf): disk limit in KB, user limit, transfer limits
CREATE TABLE corp_conf (
	corpid varchar(100) NOT NULL PRIMARY KEY,
	disklimit int NOT NULL DEFAULT 0,
	userlimit int NOT NULL DEFAULT 0,
	upspdlimit int NOT NULL DEFAULT 0,
	dnspdlimit int NOT NULL DEFAULT 0,
	upcaplimit int NOT NULL DEFAULT 0,
	dncaplimit int NOT NULL DEFAULT 0
);

-- removed organisations; idx is the "did" of the org folder's backup entry in delete_folder (type 1)
CREATE TABLE org_removed (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	orgid varchar(100) NOT NULL,
	corpid varchar(100) NOT NULL DEFAULT '',
	name varchar(255) NOT NULL DEFAULT '',
	path varchar(1000) NOT NULL DEFAULT '',
	deldate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY org_removed_orgid (orgid)
);

-- upload (web hosting) folders of an organisation: access_duration = keep time, type 1 read-only (WORM) / 2 read-write,
-- size in bytes; a removed row keeps its folder's path in removed_path and gets deldate
CREATE TABLE org_props (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	orgid varchar(100) NOT NULL,
	folderid int NOT NULL,
	access_duration int NOT NULL DEFAULT 300,
	type int NOT NULL DEFAULT 0,
	size bigint NOT NULL DEFAULT 0,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	removed_path varchar(2000) NULL,
	deldate datetime NULL,
	KEY org_props_orgid (orgid)
);

-- organisations under the prohibited-command rules (one row per org)
CREATE TABLE org_prohibition (
	orgid varchar(100) NOT NULL PRIMARY KEY,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- sub-paths of a mounted folder registered as read/write for an account; seq numbers the user's rows
CREATE TABLE writable_folder (
	userid varchar(100) NOT NULL,
	seq int NOT NULL,
	path varchar(2000) NOT NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (userid, seq)
);


-- ==== legacy sync and duties (sql-legacy.xml) ====

-- staging copies of the HR source (the legacy HR database, the Members server), emptied and refilled on
-- each sync and then compared with duty, org_info, user_info and corp
CREATE TABLE legacy_duty (
	dutyid varchar(100) NOT NULL PRIMARY KEY,
	name varchar(255) NOT NULL DEFAULT '',
	ord int NOT NULL DEFAULT 0
);

-- orgpid '' = a top org of the HR tree (goes under the domain's root org)
CREATE TABLE legacy_org (
	orgid varchar(100) NOT NULL PRIMARY KEY,
	corpid varchar(100) NOT NULL DEFAULT '',
	orgpid varchar(100) NOT NULL DEFAULT '',
	name varchar(255) NOT NULL DEFAULT '',
	ord int NOT NULL DEFAULT 0,
	depth int NOT NULL DEFAULT 0
);

-- HR orgs that could not be made as new orgs; the administrator maps each onto an existing org or
-- makes it (admin org_sync)
CREATE TABLE legacy_org_temp LIKE legacy_org;

-- HR people: level 1 users (orgid '-' when their org is not in org_info) or level 2 guests (corpid = partner)
CREATE TABLE legacy_user (
	userid varchar(100) NOT NULL PRIMARY KEY,
	corpid varchar(100) NOT NULL DEFAULT '',
	orgid varchar(100) NOT NULL DEFAULT '',
	dutyid varchar(100) NOT NULL DEFAULT '',
	name varchar(255) NOT NULL DEFAULT '',
	nickname varchar(255) NOT NULL DEFAULT '',
	email varchar(255) NOT NULL DEFAULT '',
	phone varchar(50) NOT NULL DEFAULT '',
	cellular varchar(50) NOT NULL DEFAULT '',
	position varchar(100) NOT NULL DEFAULT '',
	status varchar(1) NOT NULL DEFAULT 'A',
	level int NOT NULL DEFAULT 1
);

-- partner companies (type P) from the Members server
CREATE TABLE legacy_corp (
	corpid varchar(100) NOT NULL PRIMARY KEY,
	name varchar(255) NOT NULL DEFAULT '',
	type varchar(10) NOT NULL DEFAULT 'P',
	admin varchar(100) NULL,
	ceo varchar(100) NULL,
	regnumber varchar(100) NULL,
	email varchar(255) NULL,
	phone varchar(50) NULL,
	fax varchar(50) NULL
);


-- ==== folders (sql-folder.xml) ====

-- used bytes of the folders whose size is counted (the "calc folders"): the file server writes size; path is
-- the folder's full path on disk
CREATE TABLE folder_size (
	folderid int NOT NULL PRIMARY KEY,
	path varchar(1000) NOT NULL DEFAULT '',
	size bigint NOT NULL DEFAULT 0,
	moddate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
	KEY folder_size_path (path(255))
);

-- link dirs: the link folder fi_folderid stands for the directory path ("<folderid>:<path below it>") of another
-- folder; fullpath is that directory's full path on disk (always with '/')
CREATE TABLE link_dir (
	fi_folderid int NOT NULL PRIMARY KEY,
	ui_userid varchar(100) NOT NULL DEFAULT '',
	oi_orgid varchar(100) NULL,
	path varchar(1000) NOT NULL DEFAULT '',
	fullpath varchar(2000) NOT NULL DEFAULT '',
	create_dt datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	shared_at datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY link_dir_path (path(255)),
	KEY link_dir_fullpath (fullpath(255))
);

-- trash log (restore points): an item moved into the trash folder folderid under the name path, from the
-- folder destid; destpath / trashpath are its full paths before and in the trash; idx is the entry's id
-- (Log.fullpath, the FullPath of a Restore or Delete)
CREATE TABLE trash_log (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	corpid varchar(100) NULL,
	userid varchar(100) NULL,
	folderid int NOT NULL,
	path varchar(1000) NOT NULL DEFAULT '',
	destid int NULL,
	destpath varchar(2000) NOT NULL DEFAULT '',
	trashpath varchar(2000) NOT NULL DEFAULT '',
	size bigint NOT NULL DEFAULT 0,
	isfolder tinyint NOT NULL DEFAULT 0,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY trash_log_folderid (folderid)
);

-- basket (a user's kept items): the item name (path below the folder pid) kept by owner
CREATE TABLE basket (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	owner varchar(100) NOT NULL,
	corpid varchar(100) NULL,
	pid int NOT NULL,
	name varchar(1000) NOT NULL,
	display varchar(255) NOT NULL DEFAULT '',
	type int NOT NULL DEFAULT 0,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY basket_owner (owner)
);

-- backups of removed folders (BOX_SERVICE_USEBACKUP): full path of the copy, kept until limitdate
CREATE TABLE backup_folder (
	path varchar(1000) NOT NULL,
	limitdate datetime NOT NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY backup_folder_path (path(255))
);


-- ==== folder administration and permissions (sql-permission.xml) ====
-- permissions on folders: target is the holder's kind (Resource.CORP 64 / ORG 128 / PRIVATE 256) and targetid its
-- corpid (upper case) / orgid / userid; perm the rights (Permission: LIST 1, READ 2, WRITE 4, DELETE 8, SHARE 16,
-- GRANT 32 …); descent 1 passes the rights on to the folder rows below, 0 keeps them on this folder; removable 0
-- marks system permissions; permpid is the permid of the permission a reference (plink) entry points back to.
CREATE TABLE permission (
	permid int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	permpid int NOT NULL DEFAULT 0,
	corpid varchar(100) NOT NULL DEFAULT '',
	folderid int NOT NULL,
	target int NOT NULL,
	targetid varchar(100) NOT NULL,
	perm int NOT NULL DEFAULT 0,
	removable tinyint NOT NULL DEFAULT 1,
	descent tinyint NOT NULL DEFAULT 0,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY permission_folderid (folderid),
	KEY permission_target (target, targetid)
);


-- secret folders: a directory (full path) of an org that only its member users see
CREATE TABLE secret_folder (
	id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	orgid varchar(100) NOT NULL DEFAULT '',
	path varchar(2000) NOT NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY secret_folder_path (path(255))
);

-- members of a secret folder
CREATE TABLE secret_folder_user (
	id int NOT NULL,
	userid varchar(100) NOT NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id, userid),
	KEY secret_folder_user_userid (userid)
);

-- managers of a secret folder (folder = its path)
CREATE TABLE secret_folder_privilege (
	folder varchar(2000) NOT NULL,
	userid varchar(100) NOT NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY secret_folder_privilege_folder (folder(255))
);


-- ==== collection (sql-policy.xml) ====

-- collection targets of the PC collector: type 1 = folder collected (white list; the first used one
-- is also made under each user's drive as Collects/<path>), 2 = folder never collected, 3 = file
-- extension; use_flag 1 = in use
CREATE TABLE collect_target (
	seq int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	type int NOT NULL,
	value varchar(1000) NOT NULL,
	use_flag char(1) NOT NULL DEFAULT '1'
);

-- the collect policy of the PC collector: a single row (id 1). interval and upload_term in ms;
-- target_storage = folder under which .machines holds one folder per collector machine ('' = the
-- domain root, set on first use); collect_users 0 = every user is collected, 1 = only users set in
-- collect_user
CREATE TABLE collect_policy (
	id int NOT NULL PRIMARY KEY DEFAULT 1,
	running_type int NOT NULL DEFAULT 0,
	`interval` int NOT NULL DEFAULT 3600000,
	upload_term int NOT NULL DEFAULT 60000,
	target_storage_type int NOT NULL DEFAULT 0,
	target_storage varchar(1000) NOT NULL DEFAULT '',
	remove_source int NOT NULL DEFAULT 0,
	full_scan int NOT NULL DEFAULT 0,
	collects_removable varchar(10) NOT NULL DEFAULT '0',
	collects_fixed varchar(10) NOT NULL DEFAULT '1',
	collects_remote varchar(10) NOT NULL DEFAULT '0',
	collects_cdrom varchar(10) NOT NULL DEFAULT '0',
	collects_ramdisk varchar(10) NOT NULL DEFAULT '0',
	target_determine_type varchar(10) NOT NULL DEFAULT '0',
	collect_users varchar(10) NOT NULL DEFAULT '1'
);

-- file extensions the collector may collect
CREATE TABLE collect_extension (
	extension varchar(50) NOT NULL PRIMARY KEY,
	description varchar(255) NOT NULL DEFAULT ''
);

-- collector machines (agent PCs), each with its folder under <target_storage>/.machines/<machine_name>:
-- enabled 1 = collected, size = folder limit in bytes, status = mount status (2 = unmounted),
-- write_enable 1 = the folder is writable
CREATE TABLE collector_machine (
	machine_name varchar(255) NOT NULL PRIMARY KEY,
	mac varchar(50) NOT NULL DEFAULT '',
	user_id varchar(100) NOT NULL DEFAULT '',
	enabled tinyint NOT NULL DEFAULT 0,
	size bigint NOT NULL DEFAULT 0,
	status int NOT NULL DEFAULT 1,
	write_enable int NOT NULL DEFAULT 0,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY collector_machine_user (user_id)
);

-- surveillance policy of the IO agent: a single row (id 1)
CREATE TABLE surveillance_policy (
	id int NOT NULL PRIMARY KEY DEFAULT 1,
	runnable varchar(10) NOT NULL DEFAULT '1',
	readable varchar(10) NOT NULL DEFAULT '1',
	writable varchar(10) NOT NULL DEFAULT '1',
	security_level varchar(10) NOT NULL DEFAULT '0'
);

-- programs under surveillance: type 1 = security program, 2 = managed program, 3 = system program
CREATE TABLE surveillance_program (
	id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	type int NOT NULL,
	name varchar(255) NOT NULL,
	image_name varchar(255) NOT NULL DEFAULT '',
	company_name varchar(255) NOT NULL DEFAULT '',
	product_name varchar(255) NOT NULL DEFAULT '',
	runnable varchar(10) NOT NULL DEFAULT '1',
	readable varchar(10) NOT NULL DEFAULT '1',
	writable varchar(10) NOT NULL DEFAULT '1',
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- smart update: client update packages (one row per product version) and the clients' update log
CREATE TABLE smart_update (
	no int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	product_nm varchar(255) NOT NULL,
	version varchar(50) NOT NULL DEFAULT '',
	file_name varchar(255) NOT NULL DEFAULT '',
	file_size bigint NOT NULL DEFAULT 0,
	description varchar(1000) NOT NULL DEFAULT '',
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE smart_update_log (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	no int NOT NULL,
	user_id varchar(100) NOT NULL DEFAULT '',
	mac varchar(50) NOT NULL DEFAULT '',
	ip varchar(50) NOT NULL DEFAULT '',
	result varchar(10) NOT NULL DEFAULT '',
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY smart_update_log_no (no)
);


-- ==== logs (sql-log.xml) ====
-- data log: one row per user action; dl_type UP upload, DN download, MD new folder, RM remove, RN rename, MV move, CP copy,
-- TR to trash, RS restore, FR read, WD link download, SD secure export, IN login (dl_path = client version), AC account level;
-- monthly copies (data_log_YYYYMM, same columns) are listed by getLogHistory and read through `table`
CREATE TABLE data_log (
	dl_idx bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
	dl_type varchar(10) NOT NULL,
	dl_corpid varchar(100) NULL,
	dl_userid varchar(100) NULL,
	dl_ip varchar(45) NULL,
	dl_path varchar(2000) NULL,
	dl_size bigint NOT NULL DEFAULT 0,
	dl_folderid varchar(100) NULL,
	dl_destid varchar(100) NULL,
	dl_destpath varchar(2000) NULL,
	dl_desc varchar(1000) NULL,
	dl_regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY data_log_regdate (dl_regdate),
	KEY data_log_userid (dl_userid)
);

-- audit log of admin and account actions (LogWriter.audit* codes); result 1 done, 0 failed; monthly copies audit_log_YYYYMM
CREATE TABLE audit_log (
	idx bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
	operator varchar(100) NULL,
	action varchar(100) NOT NULL,
	action_object varchar(2000) NULL,
	result tinyint NOT NULL DEFAULT 1,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY audit_log_regdate (regdate)
);

-- client (agent) install events: action installed, uninstalled, updated
CREATE TABLE client_log (
	idx bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
	action varchar(50) NULL,
	ip varchar(45) NULL,
	mac varchar(50) NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY client_log_regdate (regdate)
);

-- one row per daemon run: name = job class, result Y/N
CREATE TABLE daemon_log (
	idx bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name varchar(100) NOT NULL,
	result varchar(10) NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- files collected from users' PCs, written by the collector (file server side)
CREATE TABLE collect_history (
	idx bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
	user_id varchar(100) NOT NULL,
	machine_name varchar(255) NOT NULL DEFAULT '',
	path varchar(2000) NOT NULL,
	size bigint NOT NULL DEFAULT 0,
	result varchar(10) NOT NULL DEFAULT 'Y',
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY collect_history_user (user_id),
	KEY collect_history_regdate (regdate)
);

-- file revisions kept by the file server: file = full path, revision_path = where the revision copy lies
CREATE TABLE file_revision (
	seq bigint NOT NULL AUTO_INCREMENT PRIMARY KEY,
	file varchar(2000) NOT NULL,
	revision_path varchar(2000) NOT NULL DEFAULT '',
	user_id varchar(100) NULL,
	comment varchar(1000) NULL,
	size bigint NOT NULL DEFAULT 0,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY file_revision_regdate (regdate)
);

-- T-Biz contract interface requests (TVLEFD0001-3) and their result
CREATE TABLE tbiz_log (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	msg_id varchar(100) NULL,
	app_id varchar(100) NULL,
	svr_id varchar(100) NULL,
	cust_id varchar(100) NULL,
	usr_id varchar(100) NULL,
	ctrt_id varchar(100) NULL,
	prod_cd varchar(100) NULL,
	ctrt_stat varchar(20) NULL,
	cust_nm varchar(255) NULL,
	user_count int NOT NULL DEFAULT 0,
	eqt_instl_cnt int NOT NULL DEFAULT 0,
	eqt_instl_amt int NOT NULL DEFAULT 0,
	charge_nm varchar(255) NULL,
	cp_tel_no varchar(50) NULL,
	cp_mphon_num varchar(50) NULL,
	cp_eml varchar(255) NULL,
	cust_admin_id varchar(100) NULL,
	cust_admin_nm varchar(255) NULL,
	usr_admin_id varchar(100) NULL,
	pym_acnt_id varchar(100) NULL,
	admin_prod_cd varchar(100) NULL,
	flag varchar(10) NULL,
	result varchar(2000) NULL,
	result_msg varchar(2000) NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP
);


-- ==== transfer (sql-transmission.xml) ====

-- network-drive mounts of users: path is repository-relative ("/" + domain index + folder path), parent the
-- mounted folder's id, mountpath the drive letter, type DEFAULT (upload folders of the user's org) or ORG
-- (the user's org folder, orgid = that org)
CREATE TABLE cifs_info (
	id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	userid varchar(100) NOT NULL,
	path varchar(2000) NOT NULL DEFAULT '',
	label varchar(255) NOT NULL DEFAULT '',
	parent varchar(100) NULL,
	type varchar(20) NOT NULL DEFAULT 'DEFAULT',
	mountpath varchar(10) NOT NULL DEFAULT '',
	orgid varchar(100) NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY cifs_info_userid (userid),
	KEY cifs_info_path (path(255))
);

-- links sent by mail (SendMail), web links (TaoBroker Get), linkmail uploads and RSS downloads: id groups the
-- links of one mail, idx is the link key (encrypted sequence); limitdate = senddate + the link's valid days;
-- status 1 sent, 2 received; di_* are the RSS feed seq and its encrypted s/u/t values
CREATE TABLE transmission (
	seq int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	id varchar(255) NOT NULL DEFAULT '',
	idx varchar(255) NOT NULL,
	folderid varchar(100) NULL,
	path varchar(2000) NOT NULL DEFAULT '',
	to_addr varchar(255) NULL,
	from_addr varchar(255) NULL,
	subject varchar(1000) NULL,
	message text NULL,
	size int NOT NULL DEFAULT 0,
	status int NOT NULL DEFAULT 1,
	downcount int NOT NULL DEFAULT 0,
	limitcount int NOT NULL DEFAULT 0,
	senddate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	recvdate datetime NULL,
	limitdate datetime NULL,
	di_seq int NULL,
	di_s varchar(1000) NULL,
	di_u varchar(1000) NULL,
	di_t varchar(1000) NULL,
	link varchar(2000) NULL,
	UNIQUE KEY transmission_idx (idx),
	KEY transmission_id (id)
);

-- RSS feeds made by TaoBroker Get (Object RSS): u/s/t are the encrypted user, folder and path; limited = valid days
CREATE TABLE rss_info (
	seq int NOT NULL PRIMARY KEY,
	limited int NOT NULL DEFAULT 0,
	u varchar(1000) NOT NULL DEFAULT '',
	s varchar(1000) NOT NULL DEFAULT '',
	t varchar(1000) NOT NULL DEFAULT '',
	fromurl varchar(2000) NOT NULL DEFAULT '',
	tourl varchar(2000) NOT NULL DEFAULT '',
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- one key series for download URLs (idx) and their takeout approvals (seq); rows stored with a key given by the
-- peer box move it on (updDownloadTakeoutid), so keys made here never take one the peer gave
CREATE SEQUENCE download_takeout_id START WITH 1 INCREMENT BY 1;

-- download URLs (/newWebLink/download.jsp?idx=id): id is the uuid under which the file is copied to
-- REPOSITORY_DOWNLOAD_PATH; file_type 0 web link, 1 direct transfer; file_state 1 = expired and removed
CREATE TABLE download_url (
	idx int NOT NULL DEFAULT (NEXT VALUE FOR download_takeout_id) PRIMARY KEY,
	id varchar(100) NOT NULL,
	userid varchar(100) NOT NULL DEFAULT '',
	folderid varchar(100) NULL,
	filename varchar(1000) NOT NULL DEFAULT '',
	target varchar(2000) NOT NULL DEFAULT '',
	pw varchar(255) NULL,
	file_type int NOT NULL DEFAULT 0,
	limitcount int NOT NULL DEFAULT 0,
	downcount int NOT NULL DEFAULT 0,
	limitdate datetime NULL,
	file_state int NOT NULL DEFAULT 0,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY download_url_id (id),
	KEY download_url_folderid (folderid)
);

-- takeout approval of a download URL (idx): status 0 waiting, 1 approved, 2 rejected; is_admin '1' when an
-- admin decided; personal_info = the eight personal-information counts of the file
CREATE TABLE download_takeout (
	seq int NOT NULL DEFAULT (NEXT VALUE FOR download_takeout_id) PRIMARY KEY,
	idx int NULL,
	requester varchar(100) NOT NULL DEFAULT '',
	approver varchar(100) NOT NULL DEFAULT '',
	comment varchar(2000) NOT NULL DEFAULT '',
	status int NOT NULL DEFAULT 0,
	is_admin varchar(1) NOT NULL DEFAULT '0',
	approval_comment varchar(2000) NOT NULL DEFAULT '',
	pdf_path varchar(2000) NOT NULL DEFAULT '',
	personal_info varchar(100) NOT NULL DEFAULT '',
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	approval_date datetime NULL,
	KEY download_takeout_idx (idx),
	KEY download_takeout_approver (approver),
	KEY download_takeout_requester (requester)
);

-- approval documents (state 1 requested, 2 in progress, 3 returned, 4 approved, E error)
CREATE TABLE approval (
	approvalid varchar(100) NOT NULL PRIMARY KEY,
	corpid varchar(100) NOT NULL DEFAULT '',
	subject varchar(1000) NOT NULL DEFAULT '',
	author varchar(100) NOT NULL DEFAULT '',
	approvers varchar(2000) NOT NULL DEFAULT '',
	url varchar(2000) NOT NULL DEFAULT '',
	contents text NULL,
	reqsys varchar(100) NOT NULL DEFAULT '',
	state varchar(1) NOT NULL DEFAULT '1',
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	approvaldate datetime NULL
);

-- takeout requests of documents, written by the GRP file server (id = its takeout id): status 1 requested,
-- 2 approved, 3 rejected
CREATE TABLE takeout_master (
	id varchar(100) NOT NULL PRIMARY KEY,
	requester varchar(100) NOT NULL DEFAULT '',
	approver varchar(100) NOT NULL DEFAULT '',
	reason varchar(2000) NOT NULL DEFAULT '',
	status int NOT NULL DEFAULT 1,
	comment varchar(2000) NOT NULL DEFAULT '',
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	approval_date datetime NULL,
	KEY takeout_master_requester (requester),
	KEY takeout_master_approver (approver)
);

-- the files of a takeout request
CREATE TABLE takeout_file (
	idx int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	id varchar(100) NOT NULL,
	path varchar(2000) NOT NULL DEFAULT '',
	server_real_path varchar(2000) NOT NULL DEFAULT '',
	file_name varchar(1000) NOT NULL DEFAULT '',
	file_size bigint NOT NULL DEFAULT 0,
	KEY takeout_file_id (id)
);

-- approval delegates: in org org_id the takeout approvals of approver (the org leader) go to agent
CREATE TABLE takeout_agent (
	org_id varchar(100) NOT NULL PRIMARY KEY,
	approver varchar(100) NOT NULL,
	agent varchar(100) NOT NULL,
	regdate datetime NOT NULL DEFAULT CURRENT_TIMESTAMP
);
