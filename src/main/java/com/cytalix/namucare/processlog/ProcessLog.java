/*
 * A flat mutable record with one getter and one setter per String field, with no checks and no
 * derived values. Every field starts null, so a reader must allow for any field that was never
 * set.
 */
package com.cytalix.namucare.processlog;

/**
 * A process a user's agent reported, with its version information.
 */
public class ProcessLog {
	/**
	 * Spelled user_id with an underscore, unlike userid in the sibling beans, so property-name
	 * mapping needs this exact spelling.
	 */
	private String user_id;
	private String process_name;
	private String md5;
	private String company_name;
	private String file_description;
	private String install_path;
	private String product_name;
	/**
	 * Kept as text, so any ordering on it is string ordering unless it is parsed ("10.0" sorts
	 * before "9.0").
	 */
	private String product_version;

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getProcess_name() {
		return process_name;
	}
	public void setProcess_name(String process_name) {
		this.process_name = process_name;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getFile_description() {
		return file_description;
	}
	public void setFile_description(String file_description) {
		this.file_description = file_description;
	}
	public String getInstall_path() {
		return install_path;
	}
	public void setInstall_path(String install_path) {
		this.install_path = install_path;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public String getProduct_version() {
		return product_version;
	}
	public void setProduct_version(String product_version) {
		this.product_version = product_version;
	}
}
