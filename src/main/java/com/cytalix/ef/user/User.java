/*
 * Holds one user account as a mutable bean, along with constants for permission bits, status
 * letters, login kinds, user kinds and error codes. The constructor runs init(), which sets a
 * subset of text fields to empty strings so they serialize as "" instead of being dropped.
 * toJSON() and toString() read the fields at the moment they are called and share no other state.
 * The fields can therefore be filled in any order before either method is used.
 */
package com.cytalix.ef.user;

import com.cytalix.ef.resource.ShareFolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing is validated: every setter stores its argument as given, null included, and only toJSON
 * applies defaults or reshapes a value.
 */
public class User {
	// permission bit flags
	public static final int USER = 0x01;
	/**
	 * USER and each flag below is a distinct single bit, so flags combine with OR and are tested
	 * with AND; for example USER | MANAGER | APPROVER is 0x01 + 0x04 + 0x20 = 0x25, and 0x25 &
	 * MANAGER is nonzero.
	 */
	public static final int GUEST = 0x02;
	public static final int MANAGER = 0x04;
	public static final int SYSTEM = 0x08;
	public static final int DOMAIN = 0x10;
	public static final int APPROVER = 0x20;
	/**
	 * The values jump from 0x20 to 0x200, so no constant here uses 0x40, 0x80 or 0x100.
	 */
	public static final int CREATEGUEST = 0x200;
	public static final int EMAILADMIN = 0x400;
	public static final int CCTVADMIN=0x800;
	public static final int SUBMANAGER=0x1000;
	public static final int PRIVATEMANAGER=0x2000;
	public static final int ORGMANAGER=0x4000;
	public static final int PARTNERMANAGER=0x8000;
	public static final int NOTCAREUSER = 0x10000;
	/**
	 * Status values are one-letter strings and must be compared with equals, since a status read
	 * from elsewhere need not be the same String instance.
	 */
	public static final String ACTIVITY = "A";
	public static final String INACTIVITY = "I";
	public static final String LOCKED = "L";
	public static final String DORMANCY = "D";
	// user's login type
	public static final int PWLOGIN = 0x00;
	/**
	 * These sequential codes and the LOGINTYPE_ codes below are separate numberings that overlap.
	 * OTPLOGIN and LOGINTYPE_IDOTP are both 1, and TMPPWLOGIN and LOGINTYPE_MOBILEOTP are both 2,
	 * so a stored number means something only within its own group.
	 */
	public static final int OTPLOGIN = 0x01;
	public static final int TMPPWLOGIN = 0x02;

	// login type per login scheme
	public static final int LOGINTYPE_IDPW = 0;
	/**
	 * The LOGINTYPE_ values run without gaps from 0 to 8, so a valid value v satisfies 0 <= v <=
	 * 8.
	 */
	public static final int LOGINTYPE_IDOTP = 1;
	public static final int LOGINTYPE_MOBILEOTP = 2;
	public static final int LOGINTYPE_TWOAUTH = 3;
	public static final int LOGINTYPE_TWOAUTH2 = 4;
	public static final int LOGINTYPE_AUTO = 5;
	public static final int LOGINTYPE_AUTO2 = 6;
	public static final int LOGINTYPE_TWOAUTHAUTO = 7;
	public static final int LOGINTYPE_TWOAUTHAUTO2 = 8;
	
	/**
	 * These user kinds are plain codes, not bits, so USER_TYPE_MACHINE (1) equals the flag USER
	 * (0x01), and the two groups must not be mixed.
	 */
	public static final int USER_TYPE_DEFAULT=0;
	public static final int USER_TYPE_MACHINE=1;
	public static final int USER_TYPE_LINUX=2;
	
	/**
	 * The error codes are numeric text, so sorting them as strings puts "10" before "2"; compare
	 * them with equals or parse them first.
	 */
	public static final String ERROR_ACCOUNT_DISABLED 	= "1";
	public static final String ERROR_EXPIRATION 		= "2";
	public static final String ERROR_USER_NOT_EXIST		= "3";
	public static final String ERROR_PASSWORD_NOT_MATCH	= "4";
	public static final String ERROR_NOT_ALLOWED_AREA	= "5";
	public static final String ERROR_SSO_AUTH_FAILED	= "6";
	public static final String ERROR_SSO_AGENT			= "7";
	public static final String ERROR_USE_OTP			= "8";
	public static final String ERROR_PASSWORD_EXPIRED	= "9";
	public static final String ERROR_TEMP_PASSWORD		= "10";
	
	/**
	 * Fields without an initializer start as null, 0 or false unless init() sets them, and for
	 * strings that decides whether toJSON writes a key or drops it.
	 */
	private String corpid;
	private String corpname;
	private String corpstatus;
	
	private String userid;
	private String uid;
	private String ancid;
	private String name;
	private String nickname;
	/**
	 * passwd is written out by both toJSON and toString, whereas passwd_ex is reachable only
	 * through its accessors.
	 */
	private String passwd;
	private String passwd_ex;
	
	private String orgid;
	private String orgname;
	
	private String dutyid;
	private String dutyname;
	
	private String email;
	private String phone;
	
	private String addr1;
	private String addr2;
	
	private String status;
	private String approvalRoute;
	private String approvalName;
	private String manager;
	private String cellular;
	
	private String useSyncPolicy;
	private String useSync;
	private String syncType;
	private String syncCustom;
	/**
	 * Unlike the four sync strings, syncArea cannot be null and is emitted as 0 when never set.
	 */
	private int syncArea;
	
	private int level;
	private int total;
	
	private String lastlogin;
	private String regdate;
	private String readdate;
	private String agreedate;
	private String duedate;
	private String passwdchanged;
	
	/**
	 * toJSON reads only the disk size from drive, while toString prints drive through
	 * ShareFolder's own toString.
	 */
	private ShareFolder drive;
	
	private String salt;
	private String ui_changeAuth;
	/**
	 * Starts at 0; nothing in this class increments or resets it, so it changes only through
	 * setPasswderrcount.
	 */
	private int passwderrcount;
	private String insaSync; // insa sync flag
	private String firstname;
	private String lastname;
	private boolean isSuperAdmin = false;
	/**
	 * authAd, rownum, passwd_ex, locale, did, path, didx, transfer, the auto-approval fields,
	 * is_takeout_agent, position and clientVersion appear in neither toJSON nor toString, so they
	 * are lost when the user is passed on as JSON.
	 */
	private boolean authAd = false;
	private int rownum;
	private String type;
	private String locale;
	private String did;
	private String path;
	private String didx;
	private String transfer;
	private String auto_approval;
	private String auto_approve_comment;
	private String is_takeout_agent;
	private String position;
	private String clientVersion;
	private String creator;
	
	
	
	public String getClientVersion() {
		return clientVersion;
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getIs_takeout_agent() {
		return is_takeout_agent;
	}
	public void setIs_takeout_agent(String is_takeout_agent) {
		this.is_takeout_agent = is_takeout_agent;
	}
	
	public String getAuto_approval() {
		return auto_approval;
	}
	public void setAuto_approval(String auto_approval) {
		this.auto_approval = auto_approval;
	}
	public String getAuto_approve_comment() {
		return auto_approve_comment;
	}
	public void setAuto_approve_comment(String auto_approve_comment) {
		this.auto_approve_comment = auto_approve_comment;
	}
	
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getDidx() {
		return didx;
	}
	public void setDidx(String didx) {
		this.didx = didx;
	}
	public String getTransfer() {
		return transfer;
	}
	public void setTransfer(String transfer) {
		this.transfer = transfer;
	}
	public String getLocale() {
		return locale;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	public int getRownum() {
		return rownum;
	}
	public void setRownum(int rownum) {
		this.rownum = rownum;
	}
	public boolean isSuperAdmin() {
		return isSuperAdmin;
	}
	public void setSuperAdmin(boolean isSuperAdmin) {
		this.isSuperAdmin = isSuperAdmin;
	}
	public String getFirstname() {
		return firstname;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public String getLastname() {
		return lastname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	
	public int getPasswderrcount() {
		return passwderrcount;
	}
	public void setPasswderrcount(int passwderrcount) {
		this.passwderrcount = passwderrcount;
	}
	public String getUi_changeAuth() {
		return ui_changeAuth;
	}
	public void setUi_changeAuth(String ui_changeAuth) {
		this.ui_changeAuth = ui_changeAuth;
	}

	/**
	 * Going through init() means the text fields it names are never null right after construction.
	 */
	public User(){
		init();
	}
	
	/**
	 * init() is public and can be called again: it resets only the fields it names, overwriting
	 * values set earlier, and leaves ids, dates, counters and drive untouched. org.json's put
	 * drops a key whose value is null, so these empty strings make the keys appear in toJSON as ""
	 * until a setter stores null.
	 */
	public void init(){
		corpname = "";
		orgname = "";
		dutyname = "";
		nickname = "";
		email = "";
		phone = "";
		approvalRoute = "";
		useSyncPolicy = "";
		useSync = "";
		syncType = "";
		syncCustom = "";
		// salt is reset to null rather than "", so the salt key stays out of toJSON until setSalt
		// supplies a value.
		salt = null;
		insaSync = "";
	}

	public String getCellular() {
		return cellular;
	}

	public void setCellular(String cellular) {
		this.cellular = cellular;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}
	
	public String getAddr1() {
		return addr1;
	}

	public String getAddr2() {
		return addr2;
	}

	public String getAgreedate() {
		return agreedate;
	}

	public String getAncid() {
		return ancid;
	}

	public String getCorpid() {
		return corpid;
	}

	public String getCorpname() {
		return corpname;
	}

	public String getCorpstatus() {
		return corpstatus;
	}

	public String getDutyid() {
		return dutyid;
	}

	public String getDutyname() {
		return dutyname;
	}

	public String getEmail() {
		return email;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOrgid() {
		return orgid;
	}

	public String getOrgname() {
		return orgname;
	}

	public String getPasswd() {
		return passwd;
	}

	public String getPhone() {
		return phone;
	}

	public String getReaddate() {
		return readdate;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getUserid() {
		return userid;
	}

	public String getUid() {
		return uid;
	}

	public String getStatus() {
		return status;
	}

	public String getDuedate() {
		return duedate;
	}

	public String getApprovalRoute() {
		return approvalRoute;
	}

	public String getApprovalName() {
		return approvalName;
	}

	public int getTotal() {
		return total;
	}

	public ShareFolder getDrive() {
		return drive;
	}

	public String getUseSyncPolicy() {
		return useSyncPolicy;
	}

	public String getUseSync() {
		return useSync;
	}

	public String getSyncType() {
		return syncType;
	}
	
	public String getSyncCustom() {
		return syncCustom;
	}

	public int getSyncArea() {
		return syncArea;
	}

	public String getSalt() {
		return salt;
	}

	public String getLastlogin(){
		return lastlogin;
	}
	
	public String getCreator() {
		return creator;
	}
	
	public void setAddr1(String addr1) {
		this.addr1 = addr1;
	}

	public void setAddr2(String addr2) {
		this.addr2 = addr2;
	}

	public void setAgreedate(String agreedate) {
		this.agreedate = agreedate;
	}

	public void setAncid(String ancid) {
		this.ancid = ancid;
	}

	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}

	public void setCorpname(String corpname) {
		this.corpname = corpname;
	}

	public void setCorpstatus(String corpstatus) {
		this.corpstatus = corpstatus;
	}

	public void setDutyid(String dutyid) {
		this.dutyid = dutyid;
	}

	public void setDutyname(String dutyname) {
		this.dutyname = dutyname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setReaddate(String readdate) {
		this.readdate = readdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Passing null here removes disksize from the next toJSON output.
	 */
	public void setDrive(ShareFolder folder) {
		this.drive = folder;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Because toJSON keeps only the first 10 characters, this value must be null or at least 10
	 * characters long.
	 */
	public void setDuedate(String duedate) {
		this.duedate = duedate;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	public void setApprovalRoute(String approvalRoute) {
		this.approvalRoute = approvalRoute;
	}

	public void setApprovalName(String approvalName) {
		this.approvalName = approvalName;
	}

	public String getPasswdchanged() {
		return passwdchanged;
	}

	public void setPasswdchanged(String passwdchanged) {
		this.passwdchanged = passwdchanged;
	}

	/**
	 * If this setter or the next three store null, the field still serializes as "", because
	 * toJSON coalesces all four.
	 */
	public void setUseSyncPolicy(String useSyncPolicy) {
		this.useSyncPolicy = useSyncPolicy;
	}

	public void setUseSync(String useSync) {
		this.useSync = useSync;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	public void setSyncCustom(String syncCustom) {
		this.syncCustom = syncCustom;
	}

	public void setSyncArea(int syncArea) {
		this.syncArea = syncArea;
	}
	
	public void setSalt(String salt) {
		this.salt = salt;
	}
	
	public void setLastlogin(String lastlogin) {
		this.lastlogin = lastlogin;
	}
	
	public void setCreator(String creator) {
		this.creator = creator;
	}
	
	
	
	public String getInsaSync() {
		return insaSync;
	}
	public void setInsaSync(String insaSync) {
		this.insaSync = insaSync;
	}
		
	public String getPasswd_ex() {
		return passwd_ex;
	}
	public void setPasswd_ex(String passwd_ex) {
		this.passwd_ex = passwd_ex;
	}
		
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public boolean getAuthAd() {
		return authAd;
	}
	public void setAuthAd(boolean authAd) {
		this.authAd = authAd;
	}
	
	/**
	 * Builds a new JSONObject on every call from the current field values, using the field names
	 * as keys, except that drive contributes disksize. Ints and the boolean keep their JSON types,
	 * and a null string leaves its key out.
	 */
	public JSONObject toJSON(){
		JSONObject jsonObj = new JSONObject();
		
		try{
			jsonObj.put("corpid", this.corpid);
			jsonObj.put("corpname", this.corpname);
			jsonObj.put("corpstatus", this.corpstatus);
			
			jsonObj.put("userid", this.userid);
			jsonObj.put("uid", this.uid);
			jsonObj.put("ancid", this.ancid);
			
			jsonObj.put("name", this.name);
			jsonObj.put("nickname",this.nickname);
			jsonObj.put("passwd", this.passwd);
			
			jsonObj.put("orgid",this.orgid);
			jsonObj.put("orgname",this.orgname);
			jsonObj.put("dutyid",this.dutyid);
			jsonObj.put("dutyname",this.dutyname);
			jsonObj.put("email", this.email);
			jsonObj.put("phone", this.phone);
			
			jsonObj.put("addr1", this.addr1);
			jsonObj.put("addr2", this.addr2);
			
			jsonObj.put("status", this.status);
			jsonObj.put("approvalRoute", this.approvalRoute);
			jsonObj.put("approvalName", this.approvalName);
			
			jsonObj.put("manager",this.manager);
			jsonObj.put("cellular",this.cellular);
			
			jsonObj.put("useSyncPolicy", this.useSyncPolicy == null ? "" : this.useSyncPolicy);
			jsonObj.put("useSync", this.useSync == null ? "" : this.useSync);
			jsonObj.put("syncType", this.syncType == null ? "" : this.syncType);
			jsonObj.put("syncCustom", this.syncCustom == null ? "" : this.syncCustom);
			jsonObj.put("syncArea", this.syncArea);
			
			jsonObj.put("level", this.level);
			jsonObj.put("total", this.total);
			jsonObj.put("lastlogin", this.lastlogin);
			jsonObj.put("regdate", this.regdate);
			jsonObj.put("readdate", this.readdate);
			jsonObj.put("agreedate", this.agreedate);
			// A null duedate becomes ""; otherwise only the first 10 characters are kept, so a
			// 19-character value keeps its first 10. A non-null value shorter than 10 throws
			// StringIndexOutOfBoundsException, which the JSONException handler does not catch, so
			// it reaches the caller.
			jsonObj.put("duedate", this.duedate == null ? "" : this.duedate.substring(0, 10));
			jsonObj.put("passwdchanged", this.passwdchanged);
			// The constructor never sets drive. While drive is null the disksize key is left out,
			// like any other null field.
			if (this.drive != null) jsonObj.put("disksize", this.drive.getDisksize());
			jsonObj.put("salt", this.salt);
			jsonObj.put("ui_changeAuth",this.ui_changeAuth);
			jsonObj.put("passwderrcount",this.passwderrcount);
			
			jsonObj.put("insaSync",this.insaSync);
			
			jsonObj.put("firstname", this.firstname);
			jsonObj.put("lastname", this.lastname);
			jsonObj.put("isSuperAdmin", this.isSuperAdmin);
			
			jsonObj.put("type", type);
			jsonObj.put("creator", this.creator);
			
		}catch(JSONException e){
			// The stack trace goes to standard error and the method still returns the object with
			// the keys that were put before the failing call.
			e.printStackTrace();
		}
		return jsonObj;
	}

	@Override
	public String toString() {
		// Nulls print as "null", duedate is shown in full and drive appears through its own
		// toString; type is left out, along with the fields toJSON omits.
		return "User [corpid=" + corpid + ", corpname=" + corpname
				+ ", corpstatus=" + corpstatus + ", userid=" + userid
				+ ", uid=" + uid + ", ancid=" + ancid
				+ ", name=" + name + ", nickname=" + nickname + ", passwd="
				+ passwd + ", orgid=" + orgid + ", orgname=" + orgname
				+ ", dutyid=" + dutyid + ", dutyname=" + dutyname + ", email="
				+ email + ", phone=" + phone + ", addr1=" + addr1 + ", addr2="
				+ addr2 + ", status=" + status + ", approvalRoute="
				+ approvalRoute + ", approvalName=" + approvalName
				+ ", manager=" + manager + ", cellular=" + cellular
				+ ", useSyncPolicy=" + useSyncPolicy + ", useSync=" + useSync
				+ ", syncType=" + syncType + ", syncCustom=" + syncCustom
				+ ", syncArea=" + syncArea + ", level=" + level + ", total="
				+ total + ", lastlogin=" + lastlogin + ", regdate=" + regdate
				+ ", readdate=" + readdate + ", agreedate=" + agreedate
				+ ", duedate=" + duedate + ", passwdchanged=" + passwdchanged
				+ ", drive=" + drive + ", salt=" + salt + ", ui_changeAuth="
				+ ui_changeAuth + ", passwderrcount=" + passwderrcount + ", insaSync=" + insaSync + ", firstname=" + firstname
				+ ", lastname=" + lastname + ", isSuperAdmin=" + isSuperAdmin
				+ ", creator=" + creator
				+ "]";
	}
}
