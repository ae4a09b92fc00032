/*
 * Stand-in for the embedded CIFS file server library (org.alfresco.jlan), which no registry serves.
 * It only keeps the configuration, shares and user accounts the project sets; no SMB protocol is
 * spoken.
 * SharedDevice: a named share with a comment and, optionally, its access controls; toString gives
 * the name.
 */
package org.alfresco.jlan.server.core;

import org.alfresco.jlan.server.auth.acl.AccessControlList;

public class SharedDevice {

	private final String name;
	private final String comment;
	private AccessControlList accessControls;

	public SharedDevice(String name, String comment) {
		this.name = name;
		this.comment = comment;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public AccessControlList getAccessControls() {
		return accessControls;
	}

	public void setAccessControls(AccessControlList accessControls) {
		this.accessControls = accessControls;
	}

	public String toString() {
		return name;
	}
}
