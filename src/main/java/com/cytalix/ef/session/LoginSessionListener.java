package com.cytalix.ef.session;

import com.cytalix.ef.resource.NotAvailableResourceException;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import java.util.Base64;

public class LoginSessionListener implements HttpSessionBindingListener {

	private String corpid;
	private String corpname;
	private String orgid;
	private String orgname;
	private String userid;
	private String passwd;
	private String authorization;
	private String uid;
	private String username;
	private String useremail;
	private String dutyname;
	private int level;
	private String approver;
	private String approverName;
	private String root;
	private String tmp;
	private String is_takeout_agent;

	public LoginSessionListener(){
		this.root = "";
		this.corpid = "";
		this.corpname = "";
		this.orgid = "";
		this.orgname = "";
		this.userid = "";
		this.passwd = "";
		this.uid = "";
		this.username = "";
		this.useremail = "";
		this.dutyname = "";
		this.approver = "";
		this.approverName = "";
		this.authorization = "";
		this.is_takeout_agent = "";
	}

	public LoginSessionListener(User user){
		this.corpid = user.getCorpid();
		this.orgid = user.getOrgid();
		this.orgname = user.getOrgname();
		this.userid = user.getUserid();
		this.passwd = user.getPasswd();
		this.uid = user.getUid();
		this.username = user.getName();
		this.useremail = user.getEmail();
		this.dutyname = user.getDutyname();
		this.level = user.getLevel();
		this.approver = user.getApprovalRoute();
		this.approverName = user.getApprovalName();
		this.corpname = user.getCorpname();
		// Authorization 값 생성 (userid:passwd 를 Base64 인코딩)
		this.authorization = Base64.getEncoder().encodeToString((this.userid+":"+this.passwd).getBytes());
		this.is_takeout_agent = user.getIs_takeout_agent();

		try{
			this.root = RootFolderStore.getRootFolder(this).getId();
		}catch (NotAvailableResourceException nare){
			nare.printStackTrace();
		}
	}
	
	/**
	 * @return Returns the tmp.
	 */
	public String getTmp() {
		return tmp;
	}
	/**
	 * @param tmp The tmp to set.
	 */
	public void setTmp(String tmp) {
		this.tmp = tmp;
	}
	/**
	 * @return Returns the corpid.
	 */
	public String getCorpid() {
		return corpid;
	}
	public String getCorpName(){
		return corpname;
	}
	/**
	 * @return Returns the orgid.
	 */
	public String getOrgid() {
		return orgid;
	}

	public String getOrgName(){
		return orgname;
	}

	/**
	 * @return Returns the userid.
	 */
	public String getUserid() {
		return userid;
	}
	
	public void setUserid(String userid){
		this.userid = userid;
	}
	/**
	 * @return Returns the passwd.
	 */
	public String getPasswd() {
		return passwd;
	}

	/**
	 * @return Returns the Authorization (id:passwd).
	 */
	public String getAuthorization() {
		return authorization;
	}
	
	/**
	 * @return Returns the uid.
	 */
	public String getUid() {
		return uid;
	}
	/**
	 * @return Returns the username.
	 */
	public String getUserName() {
		return username;
	}
	/**
	 * @return Returns the useremail.
	 */
	public String getUserEmail() {
		return useremail;
	}
	/**
	 * @return Returns the dutyname.
	 */
	public String getDutyName() {
		return dutyname;
	}
	/**
	 * @return Returns the level.
	 */
	public int getLevel() {
		return level;
	}
	/**
	 * @return Returns the approver.
	 */
	public String getApprover() {
		return approver;
	}
	
	public String getApproverName() {
		return approverName;
	}
	
	/**
	 * @return Returns the root.
	 */
	public String getRoot() { 
		return root; 
	}
	
	/**
	 * @return Returns the IS_TAKEOUT_AGENT.;
	 */
	public String getIs_takeout_agent() {
		return is_takeout_agent;
	}

	public void setIs_takeout_agent(String is_takeout_agent) {
		this.is_takeout_agent = is_takeout_agent;
	}

	//로그인 성공시 이부분 호출(session에 attribute 올라갔을때)
	public void valueBound(HttpSessionBindingEvent event) {
		Logger.debug("Login ID : " + userid + " / Session ID : " + event.getSession().getId());
	}

	//로그아웃시 이부분 호출(session에 removeAttribute 됐을때)
	public void valueUnbound(HttpSessionBindingEvent event) {
		Logger.debug("delete hashtable");
		Logger.debug("Logout ID : " + userid + " / Session ID : " + event.getSession().getId());
		SessionManager.getInstance().removeUser(event.getName() + ":" + userid + "#" + event.getSession().getId());
	}
	
}
