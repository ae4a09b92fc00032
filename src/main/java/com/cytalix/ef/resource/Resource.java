/*
 * Holds one stored folder or file record as a mutable bean, alongside integer bit flags that
 * describe resource kinds. setType keeps the raw type and also splits it through
 * ShareFolderStore.changeOldTypetoNewType into five small fields, which the is... predicates read.
 * Paths given to setPath and setParent_path are normalized to forward slashes. Apart from pairs of
 * type 13, compareTo sorts org link and project resources after all others and otherwise orders by
 * display name. ShareFolder and SearchableResource extend it and override init.
 */
package com.cytalix.ef.resource;

import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;

import org.json.JSONArray;

public class Resource implements Comparable{
	
	
	public static final String Seperator = ":";
	public static final int MAX_DEPTH = 99999;
	static int idxs[][]=null;
	
	/**
	 * The single-bit flags use bits 0 through 30, each exactly once, so they can be OR-ed together
	 * and tested with AND; bit 31 would make the int negative.
	 */
	public static int FOLDER      		= 1 ;         //폴더 형태
	public static int FILE        		= 1<<1;       //파일 형태
	public static int TRASH      		= 1<<2;       //휴지통 
	public static int SYSTEM      		= 1<<3;       //System 폴더
	public static int SHARE       		= 1<<4;       //공유 폴더
	public static int SHORTCUT    		= 1<<5;       //Shortcut  폴더(파일)
	public static int CORP        		= 1<<6;       //Company 기본 폴더 
	public static int ORG         		= 1<<7;       //조직 기본 폴더
	public static int PRIVATE     		= 1<<8;       //개인 기본 폴더 
	public static int COLLECT     		= 1<<9;       //자동 수집 폴더
	public static int SECURE		    = 1<<10;		//보안 폴더
	public static int PLAIN		 		= 1<<11;       //Plain 폴더
	public static int PRINT             = 1<<12;        //파일 프린트(프린트방, 프린트게시판, 개인방일 경우 프린트권한)
	public static int WATERMARK         = 1<<13;    //Watrmark에 따라 이미지에 문자표시(뷰어에서 인쇄, 파일다운로드시);
	public static int INSIDESECURE		= 1<<14;		//내부 보안 파일
	public static int PERMISSION    = 1<<15;    //접근 permission 이 달라질 때
	public static int WHOLESHARED   = 1<<17;         //공유방 아래 공유방 생성시(하위 방생성이 불가능하게 설정된 경우)
	
	/**
	 * Composite masks: SHAREFOLDER is 512|16|1|8 = 537, PARTNER is 8|16|1 = 25, and PROJECT adds
	 * ORG to PARTNER, 128|25 = 153.
	 */
	public static int SHAREFOLDER =  COLLECT | SHARE | FOLDER | SYSTEM ;   	//공유방
	public static int PARTNER     =  SYSTEM | SHARE | FOLDER ; 			//협력사공유방
	public static int PROJECT     =  ORG | PARTNER  ;
	public static int LINKDIR	 = 1<<16;//base정보로 재생성하는 폴더 
	/**
	 * ORGLINKDIR is 128|8|1 = 137. compareTo tests a type for equality with this value and with
	 * PROJECT, not for set bits.
	 */
	public static int ORGLINKDIR = ORG |SYSTEM | FOLDER;
	public static int APPROVAL=1<<18;//전자결재문서/전자결재 함 
	public static int APPROVER=1<<19;//전자결재 관리자
	public static int LINK =  (1<<20) ; 
	public static int BOARD =  (1<<22) ; //BOARD
	public static int PASSWD =  (1<<21) ; 
	public static int TITLE =  (1<<23) ; //TITLE FOLDER
	public static int BASKET =  (1<<24) ; //보관함
	public static int SYNC =  (1<<25) ;
	public static int RSS =  (1<<26) ; //rss
	public static int EMAIL  = (1<<27) ; //email 전용 
	public static int CCTV  = (1<<28) ; //cctv 전용 
	public static int ENCRYPT = (1<<29) ; //암호화 전용
	public static int COMMONPARTNER = (1<<30) ; //일반 ,public 외부 협력사 
	
	/**
	 * The raw flag as loaded; read it through getFlag, which normalizes it.
	 */
	private String flag;
	private String corpid;
	private String orgid;
	private String sysid;
	private String uid;
	private String userid;
	private String id;
	private String pid;
	private String linkid;
	private String path;
	private String realpath;
	private String name;
	private String display;
	private String parentDisplay;
	private String desc;
	private int  order;
	private String regdate;
	private String moddate;
	private int permission;
	private int  descent;
	private int  depth;
	private long  size;
	private int  type;
	private int parentType;
	private int  total;
	private boolean linkdired;
	private String orgname;
	private int  idx;
	
	private int is_folder;
	private int is_trash;
	private int share_type;
	private int group_type;
	private int is_sub_domain;
	private String parent_path;
	private String sharedate;
	private String state;
	
	private String restorePath;
	private JSONArray subPhysicalFileList;
	private boolean isSubFolder = false;
	
	public Resource(){
		init();
	}

	/**
	 * Called from the constructor. A subclass that overrides init replaces this setup, so its
	 * corpid, orgid and sysid start as null unless it calls super.init().
	 */
	public void init() {
		corpid = "";
		orgid = "";
		sysid = "";
	}


	/**
	 * Maps null and "t" to "Y" and "f" to "N", and stores the result back in the field. Any other
	 * value, such as "Y", is returned unchanged.
	 */
	public String getFlag() {
		if(flag==null){
			flag="Y";
		}else if(flag.equals("f")) { 
			flag="N"; 
		} else if(flag.equals("t")) {
            flag="Y"; 
         }
		return flag;
	}

	public String getOrgname() {
		return orgname;
	}
	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
	public String getCorpid() {
		return corpid;
	}
	public String getOrgid() {
		return orgid;
	}
	public String getSysid() {
		return sysid;
	}
	public String getUid() {
		return uid;
	}
	public String getId() {
		return id;
	}
	public String getPid() {
		return pid;
	}
	public String getLinkid() {
		return linkid;
	}
	public String getPath() {
		return path;
	}
	public String getRealPath(){
		return realpath;
	}
	public String getName() {
		return name;
	}
	public String getDisplay() {
		return display;
	}
	public String getParentDisplay() {
		return parentDisplay;
	}
	public String getDesc() {
		return desc;
	}
	public int getOrder() {
		return order;
	}
	public String getRegdate() {
		return regdate;
	}
	public String getModdate() {
		return moddate;
	}
	public int getPermission() {
		return permission;
	}
	public int getDescent() {
		return descent;
	}
	public int getDepth() {
		return depth;
	}
	public long getSize() {
		return size;
	}
	public int getType() {
		return type;
	}
	public int getParentType() {
		return parentType;
	}
	public int getTotal() {
		return total;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	public void setSysid(String sysid) {
		this.sysid = sysid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setLinkid(String linkid) {
		this.linkid = linkid;
	}
	public void setPath(String path) {
		// Backslashes become slashes, so a\b is stored as a/b. A null path throws
		// NullPointerException.
		this.path=path.replace("\\", "/");
	}
	public void setRealPath(String realpath){
		this.realpath=realpath;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public void setParentDisplay(String parentDisplay) {
		this.parentDisplay = parentDisplay;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
	public void setModdate(String moddate) {
		this.moddate = moddate;
	}
	public void setPermission(int permission) {
		this.permission = permission;
	}
	public void setDescent(int descent) {
		this.descent = descent;
	}
	public void setDepth(int depth) {
		this.depth = depth;
	}
	public void setSize(long size) {
		this.size = size;
	}
	/**
	 * The five derived fields come from positions 0 to 4 of the returned array. Setting them later
	 * through their own setters does not change type, and a later setType overwrites them.
	 */
	public void setType(int type) {
		this.type = type;
		int[] types = ShareFolderStore.changeOldTypetoNewType(type);
		this.is_folder = types[0];
		this.is_trash = types[1];
		this.share_type = types[2];
		this.group_type = types[3];
		this.is_sub_domain = types[4];
	}
	public void setParentType(int parentType) {
		this.parentType = parentType;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public boolean isLinkdired() {
		return linkdired;
	}
	public void setLinkdired(boolean linkdired) {
		this.linkdired = linkdired;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getIs_folder() {
		return is_folder;
	}
	public void setIs_folder(int is_folder) {
		this.is_folder = is_folder;
	}
	public int getIs_trash() {
		return is_trash;
	}
	public void setIs_trash(int is_trash) {
		this.is_trash = is_trash;
	}
	public int getShare_type() {
		return share_type;
	}
	public void setShare_type(int share_type) {
		this.share_type = share_type;
	}
	public int getGroup_type() {
		return group_type;
	}
	public void setGroup_type(int group_type) {
		this.group_type = group_type;
	}
	public int getIs_sub_domain() {
		return is_sub_domain;
	}
	public void setIs_sub_domain(int is_sub_domain) {
		this.is_sub_domain = is_sub_domain;
	}
	
	public int getIdx() {
		return idx;
	}
	public void setIdx(int idx) {
		this.idx = idx;
	}
	public String getParent_path() {
		return parent_path;
	}
	public void setParent_path(String parent_path) {
		// Normalized the same way as setPath; a null value throws NullPointerException here too.
		this.parent_path = parent_path.replace("\\", "/");
	}
	
	public String getSharedate() {
		// Null is replaced by an empty string and kept, so ShareFolder.toJSON always writes a
		// sharedate key.
		if(sharedate == null) sharedate = "";
		return sharedate;
	}
	public void setSharedate(String sharedate) {
		this.sharedate = sharedate;
	}
	public boolean isLinkedFolder(){
		// True only when group_type is 2 and share_type is 1. RepositoryHelper.getPath combines
		// this with isSubDomainFolder to decide on a link directory path.
		if(group_type==2 && share_type == 1){
			return true;
		}
		return false;
	}
	public boolean isFolder(){
		if(is_folder==1){
			return true;
		}
		return false;
	}
	public boolean isSubDomainFolder(){
		if(is_sub_domain==1){
			return true;
		}
		return false;
	}
	public boolean isOrgFolder(){
		if(group_type==2){
			return true;
		}
		return false;
	}
	public boolean isShareFolder(){
		if(share_type==1){
			return true;
		}
		return false;
	}
	public boolean isProjectFolder(){
		if(group_type==4 && share_type == 1){
			return true;
		}
		return false;
	}
	public boolean isPrivateFolder(){
		if(group_type==3){
			return true;
		}
		return false;
	}
	public boolean isNoneFolder(){
		// True when all five derived fields are zero, which includes a new object on which setType
		// was never called.
		if(is_folder==0 && is_trash==0 && share_type == 0 && group_type == 0 && is_sub_domain==0){
			return true;
		}
		return false;
	}
	
	
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	
	public String getRestorePath() {
		return restorePath;
	}
	public void setRestorePath(String restorePath) {
		this.restorePath = restorePath;
	}
	
	public JSONArray getSubPhysicalFileList() {
		return subPhysicalFileList;
	}
	public void setSubPhysicalFileList(JSONArray subPhysicalFileList) {
		this.subPhysicalFileList = subPhysicalFileList;
	}	
	public boolean getIsSubFolder() {
		return isSubFolder;
	}
	public void setIsSubFolder(boolean isSubFolder) {
		this.isSubFolder = isSubFolder;
	}
	
	/**
	 * Raw Comparable: a non-Resource argument throws ClassCastException, and a null display on
	 * this object throws NullPointerException.
	 */
	public int compareTo(Object obj)   {  
		
        Resource other = (Resource)obj; 
        // Two resources of type 13 compare equal without their display names being looked at.
        if(this.type == 13 && other.getType() == 13){
        	return 0;
        }else if(this.type == ORGLINKDIR  || this.type == PROJECT  ){
        	if( other.getType() != ORGLINKDIR  && other.getType() != PROJECT)
        		return 1 ;
        }else if( other.getType() == ORGLINKDIR  || other.getType() == PROJECT){
        		return -1 ;
        }
        // Example: displays "Alpha" and "Beta" give -1, and equal displays give 0.
        if(display.compareTo(other.getDisplay()) < 0)    
            return -1;    
        else if(display.equals(((Resource) obj).display)) 
            return 0;    
        else      
            return 1;
    }    
}
