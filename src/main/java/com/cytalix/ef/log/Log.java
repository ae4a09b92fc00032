package com.cytalix.ef.log;

/**
 * One data log row ("Log.log", "Log.getAllLog") or trash record ("Resource.*TrashLog").
 * type holds the event code (UP, DN, MD, RM, WD, ...). regdate comes from the database as
 * "yyyy-MM-dd HH:mm:ss...". fullpath is the id of a trash group and isfolder is 0 for a file.
 * total is set on the first element of a page only.
 */
public class Log {
	private String type;
	private String corpid;
	private String userid;
	private String username;
	private String orgname;
	private String ip;
	private String path;
	private long size;
	private String folderid;
	private String folderName;
	private String destid;
	private String destpath;
	private String desc;
	private String trashpath;
	private int isfolder;
	private int fullpath;
	private String regdate;
	private int total;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCorpid() {
		return corpid;
	}
	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getOrgname() {
		return orgname;
	}
	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getFolderid() {
		return folderid;
	}
	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public String getDestid() {
		return destid;
	}
	public void setDestid(String destid) {
		this.destid = destid;
	}
	public String getDestpath() {
		return destpath;
	}
	public void setDestpath(String destpath) {
		this.destpath = destpath;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getTrashpath() {
		return trashpath;
	}
	public void setTrashpath(String trashpath) {
		this.trashpath = trashpath;
	}
	public int getIsfolder() {
		return isfolder;
	}
	public void setIsfolder(int isfolder) {
		this.isfolder = isfolder;
	}
	public int getFullpath() {
		return fullpath;
	}
	public void setFullpath(int fullpath) {
		this.fullpath = fullpath;
	}
	public String getRegdate() {
		return regdate;
	}
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
