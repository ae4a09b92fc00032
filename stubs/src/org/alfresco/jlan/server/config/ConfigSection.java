/*
 * Stand-in for the embedded CIFS file server library (org.alfresco.jlan), which no registry serves.
 * It only keeps the configuration, shares and user accounts the project sets; no SMB protocol is
 * spoken.
 * ConfigSection: the named part of a ServerConfiguration that each *ConfigSection extends, so that
 * ServerConfiguration.getConfigSection(name) can be cast to the section class.
 */
package org.alfresco.jlan.server.config;

public abstract class ConfigSection {

	private final String name;

	protected ConfigSection(String name) {
		this.name = name;
	}

	public String getSectionName() {
		return name;
	}
}
