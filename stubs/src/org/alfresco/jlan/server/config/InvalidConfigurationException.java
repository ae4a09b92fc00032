/*
 * Stand-in for the embedded CIFS file server library (org.alfresco.jlan), which no registry serves.
 * It only keeps the configuration, shares and user accounts the project sets; no SMB protocol is
 * spoken.
 * InvalidConfigurationException: the checked exception for a configuration that cannot be used.
 */
package org.alfresco.jlan.server.config;

public class InvalidConfigurationException extends Exception {

	public InvalidConfigurationException() {
	}

	public InvalidConfigurationException(String msg) {
		super(msg);
	}
}
