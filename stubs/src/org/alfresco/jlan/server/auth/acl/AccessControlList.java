/*
 * Stand-in for the embedded CIFS file server library (org.alfresco.jlan), which no registry serves.
 * It only keeps the configuration, shares and user accounts the project sets; no SMB protocol is
 * spoken.
 * AccessControlList: the rules of a share in the order they were added.
 */
package org.alfresco.jlan.server.auth.acl;

import java.util.ArrayList;
import java.util.List;

public class AccessControlList {

	private final List<AccessControl> controls = new ArrayList<>();

	public void addControl(AccessControl control) {
		controls.add(control);
	}

	public int numberOfControls() {
		return controls.size();
	}

	public AccessControl getControlAt(int idx) {
		return controls.get(idx);
	}
}
