/*
 * Stand-in for the embedded CIFS file server library (org.alfresco.jlan), which no registry serves.
 * It only keeps the configuration, shares and user accounts the project sets; no SMB protocol is
 * spoken.
 * CIFSConfigSection: the "CIFS" section; it carries no settings here.
 */
package org.alfresco.jlan.smb.server;

import org.alfresco.jlan.server.config.ConfigSection;

public class CIFSConfigSection extends ConfigSection {

	public static final String SectionName = "CIFS";

	public CIFSConfigSection() {
		super(SectionName);
	}
}
