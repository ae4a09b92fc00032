/*
 * Stand-in for the embedded CIFS file server library (org.alfresco.jlan), which no registry serves.
 * It only keeps the configuration, shares and user accounts the project sets; no SMB protocol is
 * spoken.
 * SMBServer: built from a ServerConfiguration (it adds a "Security" section if the configuration has
 * none); startServer and shutdownServer only record whether it is running.
 */
package org.alfresco.jlan.smb.server;

import org.alfresco.jlan.server.config.SecurityConfigSection;
import org.alfresco.jlan.server.config.ServerConfiguration;

public class SMBServer {

	private final ServerConfiguration config;
	private volatile boolean active;

	public SMBServer(ServerConfiguration config) {
		this.config = config;
		if (!(config.getConfigSection(SecurityConfigSection.SectionName) instanceof SecurityConfigSection))
			config.addConfigSection(new SecurityConfigSection());
	}

	public SecurityConfigSection getSecurityConfiguration() {
		return (SecurityConfigSection) config.getConfigSection(SecurityConfigSection.SectionName);
	}

	public void startServer() {
		active = true;
	}

	public void shutdownServer() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}
}
