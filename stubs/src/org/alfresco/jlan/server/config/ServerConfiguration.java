/*
 * Stand-in for the embedded CIFS file server library (org.alfresco.jlan), which no registry serves.
 * It only keeps the configuration, shares and user accounts the project sets; no SMB protocol is
 * spoken.
 * ServerConfiguration: holds the sections by name and the servers by the number they were added
 * under (the project reads the SMB server as getServer(1)).
 */
package org.alfresco.jlan.server.config;

import java.util.HashMap;
import java.util.Map;

public class ServerConfiguration {

	private final Map<String, ConfigSection> sections = new HashMap<>();
	private final Map<Integer, Object> servers = new HashMap<>();

	public void addConfigSection(ConfigSection section) {
		sections.put(section.getSectionName(), section);
	}

	public ConfigSection getConfigSection(String name) {
		return sections.get(name);
	}

	public void addServer(int id, Object server) {
		servers.put(id, server);
	}

	public Object getServer(int id) {
		return servers.get(id);
	}
}
