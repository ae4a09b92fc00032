/*
 * Stand-in for the embedded CIFS file server library (org.alfresco.jlan), which no registry serves.
 * It only keeps the configuration, shares and user accounts the project sets; no SMB protocol is
 * spoken.
 * AccessControl: one rule of a share, e.g. user "writeuser" with access "write".
 */
package org.alfresco.jlan.server.auth.acl;

public class AccessControl {

	private final String name;
	private final String access;

	public AccessControl(String name, String access) {
		this.name = name;
		this.access = access;
	}

	public String getName() {
		return name;
	}

	public String getAccess() {
		return access;
	}
}
