/*
 * A plain bean for one RSS link record, with a getter and setter for each of its eight fields and
 * no logic of its own.
 */
package com.cytalix.ef.rss;

public class RssVO {
	/**
	 * DownloadServlet passes this value, together with the s, u and t parameters, to
	 * TransmissionStore.getTrByRss to find the link's transmission record.
	 */
	private int seq;
	private String limited;
	private String regdate;
	private String u;
	private String s;
	private String t;
	private String fromurl;
	private String tourl;
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public String getLimited() {
		return limited;
	}
	public void setLimited(String limited) {
		this.limited = limited;
	}
	public String getRegdate() {
		return regdate;
	}
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
	public String getU() {
		return u;
	}
	public void setU(String u) {
		this.u = u;
	}
	public String getS() {
		return s;
	}
	public void setS(String s) {
		this.s = s;
	}
	public String getT() {
		return t;
	}
	public void setT(String t) {
		this.t = t;
	}
	public String getFromurl() {
		return fromurl;
	}
	public void setFromurl(String fromurl) {
		this.fromurl = fromurl;
	}
	public String getTourl() {
		return tourl;
	}
	public void setTourl(String tourl) {
		this.tourl = tourl;
	}
}
