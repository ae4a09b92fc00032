/*
 * Plain data holder for one file's scan result: who owns it, where it is, and a row of integer
 * counters. Each field is read and written only through its own getter and setter, and no method
 * computes one field from another.
 */
package com.cytalix.ef.privateinfo;

/**
 * Personal information found in one file, keyed by path. Each count is the number of matches of
 * one kind. total is set on the first element of a page only.
 */
public class PrivateInfo {
	/**
	 * userId and userName are stored independently; nothing here checks that they belong together.
	 */
	private String userId;
	private String userName;
	private String path;
	/**
	 * fileName is kept apart from path and is never derived from it here, so callers must set
	 * both.
	 */
	private String fileName;
	/**
	 * Counters left unset read as 0, since int fields default to zero, so a zero cannot tell "no
	 * match" from "not filled".
	 */
	private int jumin;
	private int pass;
	private int drive;
	private int card;
	private int email;
	private int mobile;
	private int account;
	private int phone;
	private int corp;
	private int business;
	private int patern;
	private int bad;
	private int site;
	/**
	 * total is not the sum of the counters above; it holds only what the caller sets.
	 */
	private int total;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getJumin() {
		return jumin;
	}
	public void setJumin(int jumin) {
		this.jumin = jumin;
	}
	public int getPass() {
		return pass;
	}
	public void setPass(int pass) {
		this.pass = pass;
	}
	public int getDrive() {
		return drive;
	}
	public void setDrive(int drive) {
		this.drive = drive;
	}
	public int getCard() {
		return card;
	}
	public void setCard(int card) {
		this.card = card;
	}
	public int getEmail() {
		return email;
	}
	public void setEmail(int email) {
		this.email = email;
	}
	public int getMobile() {
		return mobile;
	}
	public void setMobile(int mobile) {
		this.mobile = mobile;
	}
	public int getAccount() {
		return account;
	}
	public void setAccount(int account) {
		this.account = account;
	}
	public int getPhone() {
		return phone;
	}
	public void setPhone(int phone) {
		this.phone = phone;
	}
	public int getCorp() {
		return corp;
	}
	public void setCorp(int corp) {
		this.corp = corp;
	}
	public int getBusiness() {
		return business;
	}
	public void setBusiness(int business) {
		this.business = business;
	}
	public int getPatern() {
		return patern;
	}
	public void setPatern(int patern) {
		this.patern = patern;
	}
	public int getBad() {
		return bad;
	}
	public void setBad(int bad) {
		this.bad = bad;
	}
	public int getSite() {
		return site;
	}
	public void setSite(int site) {
		this.site = site;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
