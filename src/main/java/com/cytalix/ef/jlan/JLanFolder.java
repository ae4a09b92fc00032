package com.cytalix.ef.jlan;

/**
 * 공유폴더 정보 관리
 *
 */

public class JLanFolder {
	
	private int jlan_id;
	private String jlan_device_name;
	private long jlan_used_size; 
	private String jlan_root_name;
	private String jlan_pid;
	private String create_dt;
	/**
	 * @return the jlan_id
	 */
	public int getJlan_id() {
		return jlan_id;
	}
	/**
	 * @param jlan_id the jlan_id to set
	 */
	public void setJlan_id(int jlan_id) {
		this.jlan_id = jlan_id;
	}
	/**
	 * @return jlan Shared Folder Name
	 */
	public String getJlan_device_name() {
		return jlan_device_name;
	}
	/**
	 * @param jlan_device_name the jlan_device_name to set
	 */
	public void setJlan_device_name(String jlan_device_name) {
		this.jlan_device_name = jlan_device_name;
	}
	/**
	 * @return Used Data Size
	 */
	public long getJlan_used_size() {
		return jlan_used_size;
	}
	/**
	 * @param jlan_used_size the jlan_used_size to set
	 */
	public void setJlan_used_size(long jlan_used_size) {
		this.jlan_used_size = jlan_used_size;
	}
	/**
	 * @return Parent Shared Folder ID
	 */
	public String getJlan_pid() {
		return jlan_pid;
	}
	/**
	 * @param jlan_pid the jlan_pid to set
	 */
	public void setJlan_pid(String jlan_pid) {
		this.jlan_pid = jlan_pid;
	}
	/**
	 * @return Local Root Name
	 */
	public String getJlan_root_name() {
		return jlan_root_name;
	}
	/**
	 * @param jlan_root_name the jlan_root_name to set
	 */
	public void setJlan_root_name(String jlan_root_name) {
		this.jlan_root_name = jlan_root_name;
	}
	/**
	 * @return the create_dt
	 */
	public String getCreate_dt() {
		return create_dt;
	}
	/**
	 * @param create_dt the create_dt to set
	 */
	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}
	
	
	

}
