/*
 * Mutable holder for one interface request and its outcome. It carries the message header ids, the
 * named dataSet values copied in by parseDataSet, the log row index, and the result code and
 * message that makeResult turns into the reply. Nothing is validated here, so String fields stay
 * null and int fields stay 0 until a setter runs.
 */
package com.cytalix.ef.tbiz.bean;

public class XMLBean {
	/**
	 * Row index returned by LogWriter.log and handed back to LogWriter.updateLog at the end of
	 * TVLEFD0001.service; it stays 0 if logging throws.
	 */
	private int idx;
	private String msg_id;
	private String app_id;
	private String svr_id;
	/**
	 * Required field: AbstractCIServlet.isValid rejects a bean whose value here is null or the
	 * empty string.
	 */
	private String cust_id;
	/**
	 * Upper-cased by TVLEFD0001 and used as the domain key for removal and for the CorpStore
	 * lookup; only its non-null check lives in TVLEFD0001.isValid.
	 */
	private String usr_id;
	private String ctrt_id;
	private String prod_cd;
	/**
	 * Compared against "90" to choose domain removal over add or modify; TVLEFD0001.isValid
	 * requires it to be non-null.
	 */
	private String ctrt_stat;
	private String cust_nm;
	/**
	 * This int and the two after it keep 0 on a fresh bean when their dataSet value is absent or
	 * not a whole number, because parseDataSet discards the parse failure.
	 */
	private int user_count;
	private int eqt_instl_cnt;
	private int eqt_instl_amt;
	private String charge_nm;
	private String cp_tel_no;
	private String cp_mphon_num;
	private String cp_eml;
	private String cust_admin_id;
	private String cust_admin_nm;
	private String usr_admin_id;
	private String pym_acnt_id;
	private String admin_prod_cd;
	private String flag;
	
	/**
	 * "Y" means success; any other value is an error code such as IFH_2001, which makeResult
	 * reports as RESULT N with this code as ERROR_CODE.
	 */
	private String result;
	private String result_msg;
	private String regdate;
	
	
	public int getIdx() {
		return idx;
	}
	public void setIdx(int idx) {
		this.idx = idx;
	}
	public String getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	public String getSvr_id() {
		return svr_id;
	}
	public void setSvr_id(String svr_id) {
		this.svr_id = svr_id;
	}
	public String getCust_id() {
		return cust_id;
	}
	public void setCust_id(String cust_id) {
		this.cust_id = cust_id;
	}
	public String getUsr_id() {
		return usr_id;
	}
	public void setUsr_id(String usr_id) {
		this.usr_id = usr_id;
	}
	public String getCtrt_id() {
		return ctrt_id;
	}
	public void setCtrt_id(String ctrt_id) {
		this.ctrt_id = ctrt_id;
	}
	public String getProd_cd() {
		return prod_cd;
	}
	public void setProd_cd(String prod_cd) {
		this.prod_cd = prod_cd;
	}
	public String getCtrt_stat() {
		return ctrt_stat;
	}
	public void setCtrt_stat(String ctrt_stat) {
		this.ctrt_stat = ctrt_stat;
	}
	public String getCust_nm() {
		return cust_nm;
	}
	public void setCust_nm(String cust_nm) {
		this.cust_nm = cust_nm;
	}

	public int getUser_count() {
		return user_count;
	}
	public void setUser_count(int user_count) {
		this.user_count = user_count;
	}
	public int getEqt_instl_cnt() {
		return eqt_instl_cnt;
	}
	public void setEqt_instl_cnt(int eqt_instl_cnt) {
		this.eqt_instl_cnt = eqt_instl_cnt;
	}
	public int getEqt_instl_amt() {
		return eqt_instl_amt;
	}
	public void setEqt_instl_amt(int eqt_instl_amt) {
		this.eqt_instl_amt = eqt_instl_amt;
	}
	public String getCharge_nm() {
		return charge_nm;
	}
	public void setCharge_nm(String charge_nm) {
		this.charge_nm = charge_nm;
	}
	public String getCp_tel_no() {
		return cp_tel_no;
	}
	public void setCp_tel_no(String cp_tel_no) {
		this.cp_tel_no = cp_tel_no;
	}
	public String getCp_mphon_num() {
		return cp_mphon_num;
	}
	public void setCp_mphon_num(String cp_mphon_num) {
		this.cp_mphon_num = cp_mphon_num;
	}
	public String getCp_eml() {
		return cp_eml;
	}
	public void setCp_eml(String cp_eml) {
		this.cp_eml = cp_eml;
	}
	public String getCust_admin_id() {
		return cust_admin_id;
	}
	public void setCust_admin_id(String cust_admin_id) {
		this.cust_admin_id = cust_admin_id;
	}
	public String getCust_admin_nm() {
		return cust_admin_nm;
	}
	public void setCust_admin_nm(String cust_admin_nm) {
		this.cust_admin_nm = cust_admin_nm;
	}
	public String getUsr_admin_id() {
		return usr_admin_id;
	}
	public void setUsr_admin_id(String usr_admin_id) {
		this.usr_admin_id = usr_admin_id;
	}
	public String getPym_acnt_id() {
		return pym_acnt_id;
	}
	public void setPym_acnt_id(String pym_acnt_id) {
		this.pym_acnt_id = pym_acnt_id;
	}
	public String getAdmin_prod_cd() {
		return admin_prod_cd;
	}
	public void setAdmin_prod_cd(String admin_prod_cd) {
		this.admin_prod_cd = admin_prod_cd;
	}
		public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}	
	/**
	 * Sets code and message in one step so ERROR_MESSAGE always matches ERROR_CODE; calling
	 * setResult(String) alone leaves result_msg unchanged.
	 */
	public void setResult(String result, String msg) {
		this.result = result;
		this.result_msg = msg;
	}
	public String getResult_msg() {
		return result_msg;
	}
	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}
	public String getRegdate() {
		return regdate;
	}
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
	
	
}
