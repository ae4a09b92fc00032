package com.cytalix.ef.log;

/**
 * One download log row ("Log.getDownloadPageLog"). size and regdate are kept as the strings
 * the query returns, since they go straight into the Excel export. total is set on the first
 * element of a page only.
 */
public class DownloadLog {
	private String userid;
	private String path;
	private String level;
	private String size;
	private String regdate;
	private int total;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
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
