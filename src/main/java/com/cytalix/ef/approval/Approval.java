/*
 * A mutable bean for one electronic approval record. Every field is a String that is set and read
 * through plain accessors, with no validation or derived values, and the status codes are string
 * constants rather than an enum.
 */
package com.cytalix.ef.approval;

public class Approval {
	//전자결재 status
	 public static final String CREATE = "1"; //요청된상태
	 public static final String PROCESS = "2";//처리중
	 public static final String RETURN = "3";//반려
	 public static final String APPROVE = "4";//승인완료
	 /**
	  * ERROR is a letter while the other codes are digits, so compare states with equals rather
	  * than parsing them as numbers.
	  */
	 public static final String ERROR = "E";//에러
	
	private String corpid;
	private String approvalid;
	private String subject;//결재 제목
	private String author;//결재 까진 사람(기안자)
	private String approvers;//결재선
	private String url;
	private String contents;//결재 내용
	private String reqsys;
	/**
	 * The setter accepts any string, and nothing here restricts it to the status constants above.
	 */
	private String state;
	private String regdate;
	private String approvaldate;
	/**
	 * Every field starts null because init adds nothing, so a record is filled only through the
	 * setters.
	 */
	public Approval(){
		init();
	}
	public void init(){
		
	}
	public String getApprovaldate() {
		return approvaldate;
	}
	public String getApprovalid() {
		return approvalid;
	}


	public String getAuthor() {
		return author;
	}

	public String getApprovers() {
		return approvers;
	}

	public String getUrl() {
		return url;
	}
	public String getContents() {
		return contents;
	}

	public String getCorpid() {
		return corpid;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getReqsys() {
		return reqsys;
	}
	public String getState() {
		return state;
	}
	public String getSubject() {
		return subject;
	}
	public void setApprovaldate(String approvaldate) {
		this.approvaldate = approvaldate;
	}
	public void setApprovalid(String approvalid) {
		this.approvalid = approvalid;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public void setApprovers(String approvers) {
		this.approvers = approvers;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
	public void setReqsys(String reqsys) {
		this.reqsys = reqsys;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
}
