/*
 * Stand-in for the embedded CIFS file server library (org.alfresco.jlan), which no registry serves.
 * It only keeps the configuration, shares and user accounts the project sets; no SMB protocol is
 * spoken.
 * UserAccountList: the user accounts in the order they were added.
 */
package org.alfresco.jlan.server.auth;

import java.util.ArrayList;
import java.util.List;

public class UserAccountList {

	private final List<UserAccount> users = new ArrayList<>();

	public void addUser(UserAccount user) {
		users.add(user);
	}

	public int numberOfUsers() {
		return users.size();
	}

	public UserAccount getUserAt(int idx) {
		return users.get(idx);
	}
}
