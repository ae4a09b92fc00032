/*
 * Stand-in for the embedded CIFS file server library (org.alfresco.jlan), which no registry serves.
 * It only keeps the configuration, shares and user accounts the project sets; no SMB protocol is
 * spoken.
 * FilesystemsConfigSection: the "Filesystems" section, holding the shares.
 */
package org.alfresco.jlan.server.filesys;

import org.alfresco.jlan.server.config.ConfigSection;
import org.alfresco.jlan.server.core.SharedDevice;
import org.alfresco.jlan.server.core.SharedDeviceList;

public class FilesystemsConfigSection extends ConfigSection {

	public static final String SectionName = "Filesystems";

	private final SharedDeviceList shares = new SharedDeviceList();

	public FilesystemsConfigSection() {
		super(SectionName);
	}

	public SharedDeviceList getShares() {
		return shares;
	}

	public boolean addShare(SharedDevice share) {
		return shares.addShare(share);
	}
}
