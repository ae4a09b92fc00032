/*
 * Stand-in for the embedded CIFS file server library (org.alfresco.jlan), which no registry serves.
 * It only keeps the configuration, shares and user accounts the project sets; no SMB protocol is
 * spoken.
 * SharedDeviceList: shares by name, in the order they were added; addShare refuses a name already
 * present.
 */
package org.alfresco.jlan.server.core;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class SharedDeviceList {

	private final Map<String, SharedDevice> shares = new LinkedHashMap<>();

	public SharedDeviceList() {
	}

	public SharedDeviceList(SharedDeviceList list) {
		shares.putAll(list.shares);
	}

	public boolean addShare(SharedDevice share) {
		if (shares.containsKey(share.getName()))
			return false;
		shares.put(share.getName(), share);
		return true;
	}

	public Enumeration<SharedDevice> enumerateShares() {
		return Collections.enumeration(shares.values());
	}
}
