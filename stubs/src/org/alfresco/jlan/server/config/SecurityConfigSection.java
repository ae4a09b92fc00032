/*
 * Stand-in for the embedded CIFS file server library (org.alfresco.jlan), which no registry serves.
 * It only keeps the configuration, shares and user accounts the project sets; no SMB protocol is
 * spoken.
 * SecurityConfigSection: the "Security" section, holding the user accounts.
 */
package org.alfresco.jlan.server.config;

import org.alfresco.jlan.server.auth.UserAccountList;

public class SecurityConfigSection extends ConfigSection {

	public static final String SectionName = "Security";

	private UserAccountList userAccounts = new UserAccountList();

	public SecurityConfigSection() {
		super(SectionName);
	}

	public UserAccountList getUserAccounts() {
		return userAccounts;
	}

	public void setUserAccounts(UserAccountList userAccounts) {
		this.userAccounts = userAccounts;
	}
}
