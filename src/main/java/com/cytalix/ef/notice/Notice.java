package com.cytalix.ef.notice;

import com.cytalix.ef.resource.Resource;

/**
 * A notice. idx is filled by "Notice.writeNotice" on insert. users are the recipients; null
 * means none are written.
 */
public class Notice {
	private int idx;
	private Resource[] users;

	public int getIdx() {
		return idx;
	}
	public void setIdx(int idx) {
		this.idx = idx;
	}
	public Resource[] getUsers() {
		return users;
	}
	public void setUsers(Resource[] users) {
		this.users = users;
	}
}
