package com.cytalix.ef.policy;

/**
 * A collector machine (agent PC) and its machine folder. size and used_size are in bytes; status 2
 * means unmounted. active is not stored: it tells whether the machine is connected now. Lists of
 * collectors are sent as JSON, one key per getter.
 */
public class Collector {
	private String user_id;
	private String mac;
	private String machine_name;
	private String old_machine_name;
	private int enabled;
	private long size;
	private long used_size;
	private int status;
	private int write_enable;
	private boolean active;

	public Collector() {
	}

	/**
	 * A newly reported machine. In machine based collecting the machine itself is the collection
	 * target, so machineBased (1 or 0) is stored as its enabled flag.
	 */
	public Collector(String user_id, String mac, String machine_name, int machineBased, long size, int status, int write_enable) {
		this.user_id = user_id;
		this.mac = mac;
		this.machine_name = machine_name;
		this.enabled = machineBased;
		this.size = size;
		this.status = status;
		this.write_enable = write_enable;
	}

	/**
	 * Parameters of "updCollectorMachineName": the machine named oldName is renamed to newName.
	 */
	public void setChangeParameter(String oldName, String newName) {
		this.old_machine_name = oldName;
		this.machine_name = newName;
	}

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getMachine_name() {
		return machine_name;
	}
	public void setMachine_name(String machine_name) {
		this.machine_name = machine_name;
	}
	public String getOld_machine_name() {
		return old_machine_name;
	}
	public int getEnabled() {
		return enabled;
	}
	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public long getUsed_size() {
		return used_size;
	}
	public void setUsed_size(long used_size) {
		this.used_size = used_size;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getWrite_enable() {
		return write_enable;
	}
	public void setWrite_enable(int write_enable) {
		this.write_enable = write_enable;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
}
