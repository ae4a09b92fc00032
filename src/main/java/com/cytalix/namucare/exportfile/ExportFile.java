/*
 * Two mutable holders with no logic. Each private field has a getter that returns it and a setter
 * that replaces it, with no checks or copies, and only Java's defaults apply (0 for int, null for
 * String). NamucareReqDownloadFile and NamucareDownloadFiles both have seq, userid and term
 * fields, but neither class refers to the other.
 */
package com.cytalix.namucare.exportfile;

/**
 * Beans of the file export requests and their files.
 */
public class ExportFile {
	/**
	 * An export request. seq is the key "ExportFile.addExportFileReq" generates.
	 */
	public static class NamucareReqDownloadFile {
		/**
		 * Stays 0 until setSeq is called, so a bean read before its key is assigned carries 0
		 * rather than an absent value.
		 */
		private int seq;
		private String userid;
		private String approver;
		private String reason;
		private int term;

		public int getSeq() {
			return seq;
		}
		public void setSeq(int seq) {
			this.seq = seq;
		}
		public String getUserid() {
			return userid;
		}
		public void setUserid(String userid) {
			this.userid = userid;
		}
		public String getApprover() {
			return approver;
		}
		public void setApprover(String approver) {
			this.approver = approver;
		}
		public String getReason() {
			return reason;
		}
		public void setReason(String reason) {
			this.reason = reason;
		}
		public int getTerm() {
			return term;
		}
		public void setTerm(int term) {
			this.term = term;
		}
	}

	/**
	 * A file of an export request, as "ExportFile.addExportFile" stores it.
	 */
	public static class NamucareDownloadFiles {
		private int seq;
		/**
		 * The underscores carry into the bean property names (getReq_seq gives req_seq), so
		 * anything that maps by property name must use these spellings, including orgin_filename
		 * as written.
		 */
		private int req_seq;
		private String userid;
		private String orgin_filename;
		private String saved_filename;
		private String url;
		private int dn_total_cnt;
		private int term;

		public int getSeq() {
			return seq;
		}
		public void setSeq(int seq) {
			this.seq = seq;
		}
		public int getReq_seq() {
			return req_seq;
		}
		public void setReq_seq(int req_seq) {
			this.req_seq = req_seq;
		}
		public String getUserid() {
			return userid;
		}
		public void setUserid(String userid) {
			this.userid = userid;
		}
		public String getOrgin_filename() {
			return orgin_filename;
		}
		public void setOrgin_filename(String orgin_filename) {
			this.orgin_filename = orgin_filename;
		}
		public String getSaved_filename() {
			return saved_filename;
		}
		public void setSaved_filename(String saved_filename) {
			this.saved_filename = saved_filename;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public int getDn_total_cnt() {
			return dn_total_cnt;
		}
		public void setDn_total_cnt(int dn_total_cnt) {
			this.dn_total_cnt = dn_total_cnt;
		}
		public int getTerm() {
			return term;
		}
		public void setTerm(int term) {
			this.term = term;
		}
	}
}
