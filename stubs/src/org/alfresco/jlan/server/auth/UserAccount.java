/*
 * Stand-in for the embedded CIFS file server library (org.alfresco.jlan), which no registry serves.
 * It only keeps the configuration, shares and user accounts the project sets; no SMB protocol is
 * spoken.
 * UserAccount: a user name, password and comment.
 */
package org.alfresco.jlan.server.auth;

public class UserAccount {

	private String userName;
	private String password;
	private String comment;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
