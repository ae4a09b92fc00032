package com.cytalix.ef.jlan.server;

import com.cytalix.ef.util.Logger;

import org.alfresco.jlan.server.auth.acl.AccessControl;
import org.alfresco.jlan.server.auth.acl.AccessControlList;
import org.alfresco.jlan.server.config.SecurityConfigSection;
import org.alfresco.jlan.server.config.ServerConfiguration;
import org.alfresco.jlan.server.core.SharedDevice;
import org.alfresco.jlan.server.filesys.FilesystemsConfigSection;
import org.alfresco.jlan.smb.server.CIFSConfigSection;
import org.alfresco.jlan.smb.server.SMBServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the JLAN configuration (CIFS, Filesystems and Security sections, the SMB server as server 1)
 * and runs the server until the thread is interrupted. The start-up listener keeps it in the context
 * attribute "CytalixJLANServer", where JLanShareUtil finds it to add disk shares.
 */
public class CytalixJLANServer extends Thread {
	private ServerConfiguration serverConfig = new ServerConfiguration();
	private SMBServer smbServer;

	public CytalixJLANServer() {
		serverConfig.addConfigSection(new CIFSConfigSection());
		serverConfig.addConfigSection(new FilesystemsConfigSection());
		serverConfig.addConfigSection(new SecurityConfigSection());
		smbServer = new SMBServer(serverConfig);
		serverConfig.addServer(1, smbServer);
		setDaemon(true);
	}

	public ServerConfiguration getServerConfiguration() {
		return serverConfig;
	}

	/**
	 * Adds every diskshare of a &lt;jlanserver&gt;&lt;shares&gt; document, with its access controls.
	 */
	public void addDiskShare(Document doc) {
		FilesystemsConfigSection fileConfig = (FilesystemsConfigSection)serverConfig.getConfigSection(FilesystemsConfigSection.SectionName);
		NodeList shares = doc.getElementsByTagName("diskshare");
		for(int i = 0 ; i < shares.getLength() ; i++){
			Element share = (Element)shares.item(i);
			SharedDevice device = new SharedDevice(share.getAttribute("name"), share.getAttribute("comment"));
			NodeList users = share.getElementsByTagName("user");
			if(users.getLength() > 0){
				AccessControlList acList = new AccessControlList();
				for(int j = 0 ; j < users.getLength() ; j++){
					Element user = (Element)users.item(j);
					acList.addControl(new AccessControl(user.getAttribute("name"), user.getAttribute("access")));
				}
				device.setAccessControls(acList);
			}
			if(!fileConfig.addShare(device))
				Logger.info("JLAN share already exists : " + device);
		}
	}

	public void run() {
		smbServer.startServer();
		try {
			while(!isInterrupted())
				Thread.sleep(60000);
		} catch (InterruptedException e) {
		}
		smbServer.shutdownServer();
	}
}
