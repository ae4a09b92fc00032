/*
 * Adds a disk share to a running JLAN server that is kept in the servlet context. It builds a JLAN
 * configuration XML string for one share, parses it with the standard DOM parser and passes the
 * resulting Document to the server's addDiskShare. The two addJLanShare overloads differ only in
 * how they reach the ServletContext, and both build the XML through getShareXml, which runs the
 * share name and local path through escapeXml. The class has no fields, so calls share no state.
 */
package com.cytalix.ef.util;

import com.cytalix.ef.jlan.server.CytalixJLANServer;

import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.alfresco.jlan.server.auth.UserAccount;
import org.alfresco.jlan.server.auth.UserAccountList;
import org.alfresco.jlan.server.auth.acl.AccessControl;
import org.alfresco.jlan.server.auth.acl.AccessControlList;
import org.alfresco.jlan.server.config.InvalidConfigurationException;
import org.alfresco.jlan.server.config.SecurityConfigSection;
import org.alfresco.jlan.server.config.ServerConfiguration;
import org.alfresco.jlan.server.core.SharedDevice;
import org.alfresco.jlan.server.core.SharedDeviceList;
import org.alfresco.jlan.server.filesys.FilesystemsConfigSection;
import org.alfresco.jlan.smb.server.CIFSConfigSection;
import org.alfresco.jlan.smb.server.SMBServer;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JLanShareUtil {

	/**
	 * Looks the server up under the context attribute "CytalixJLANServer". getSession() opens an
	 * HTTP session if the request has none. When the attribute is absent nothing is added and only
	 * a log line is written, but shareName is still returned, so the return value does not tell
	 * whether the share was added.
	 */
	public String addJLanShare(HttpServletRequest request,String shareName ,String jlanRoot,String deviceName ,long size) throws ParserConfigurationException, SAXException, IOException, InvalidConfigurationException{
		org.slf4j.Logger logger = LoggerFactory.getLogger(JLanShareUtil.class);
		ServletContext context = request.getSession().getServletContext();
		CytalixJLANServer server = (CytalixJLANServer)context.getAttribute("CytalixJLANServer");
		
		if( server == null)
			logger.info("SERVER IS NULL");
		else{
			//add share
			String localPath = deviceName;
			String xml = getShareXml(shareName,localPath,jlanRoot,deviceName,size);
			// A new factory and builder are made on every call; newDocumentBuilder throws
			// ParserConfigurationException if the platform cannot supply a parser.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
       
			InputSource xmlSource = new InputSource(new StringReader(xml));
			// Parsing throws SAXException if the XML is malformed. The name and path are escaped
			// so that quotes or angle brackets in them cannot break it, and the size is a number,
			// so it cannot break it either.
			Document doc = dBuilder.parse(xmlSource);
       
			server.addDiskShare(doc);
		}
		return shareName;
	}
	/**
	 * Works like the request-based overload but takes the ServletContext directly, so no HTTP
	 * session is opened. It also returns shareName whether or not the server attribute was found.
	 */
	public String addJLanShare(ServletContext context ,String shareName ,String jlanRoot,String deviceName ,long size) throws ParserConfigurationException, SAXException, IOException, InvalidConfigurationException{
		org.slf4j.Logger logger = LoggerFactory.getLogger(JLanShareUtil.class);
		CytalixJLANServer server = (CytalixJLANServer)context.getAttribute("CytalixJLANServer");
		
		if( server == null)
			logger.info("SERVER IS NULL");
		else{
			//add share
			String localPath = deviceName;
			String xml = getShareXml(shareName,localPath,jlanRoot,deviceName,size);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
       
			InputSource xmlSource = new InputSource(new StringReader(xml));
			Document doc = dBuilder.parse(xmlSource);
       
			server.addDiskShare(doc);
		}
		return shareName;
	}
	
	/**
	 * Returns one complete jlanserver document holding a single diskshare. For shareName "A&B",
	 * localPath "D1" and size 512 it gives name="A&amp;B", LocalPath D1 and totalSize="512M".
	 */
	private String getShareXml(String shareName,String localPath,String jlanRoot,String deviceName ,long size){
		
		StringBuffer sb = new StringBuffer();
		sb.append("<jlanserver>");
		sb.append("<shares>");
		sb.append("<diskshare name=\"");
		sb.append(escapeXml(shareName));
		sb.append("\" comment=\"EF NetworkDrive\">");
		
		sb.append("<driver>");
		sb.append("<class>org.alfresco.jlan.smb.server.disk.JavaFileDiskDriver</class>");
		sb.append("<LocalPath>");
		sb.append(escapeXml(localPath));
		sb.append("</LocalPath>");
		sb.append("</driver>");
		
		// The volume label and the share comment are the same for every share this builds.
		sb.append("<volume label=\"JLAN\"/>");
		sb.append("<size totalSize=\"");
		// The size is taken as megabytes and written with an M suffix, so 512 becomes "512M".
		sb.append(size+"M");
		sb.append("\"/>");
		
		// The default access is None, and only the two named users are listed, writeuser with
		// write and readuser with read.
		sb.append("<accessControl default=\"None\">");
		sb.append("<user name=\"writeuser\" access=\"write\"/>");
		sb.append("<user name=\"readuser\" access=\"read\"/>");
		sb.append("</accessControl>");

		sb.append("</diskshare>");
		sb.append("</shares>");
		sb.append("</jlanserver>");
		
		return sb.toString();
		
	}
	
	// 값이 XML 구조를 바꾸지 못하도록 특수문자를 이스케이프한다.
	private static String escapeXml(String value){
		// A null value stays null, and StringBuffer.append writes a null String as "null", so a
		// null shareName gives name="null".
		if(value == null)
			return null;
		// The ampersand must be replaced first: done later, it would turn the "&lt;" made from "<"
		// into "&amp;lt;". Single quotes are left alone because every attribute here is in double
		// quotes.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	
	private void testJLan(CytalixJLANServer server) throws InvalidConfigurationException{
		ServerConfiguration serverConfig = server.getServerConfiguration();
		SMBServer smbServer =(SMBServer) serverConfig.getServer(1);
        SecurityConfigSection scSection = smbServer.getSecurityConfiguration();
        UserAccountList userList = scSection.getUserAccounts();

        int userCount = userList.numberOfUsers();
        for(int i = 0 ; i < userCount ; i++){
        	UserAccount uaccount = userList.getUserAt(i);
        }
        
        UserAccount account = new UserAccount();
        account.setUserName("TestUser");
        account.setPassword("1111");
        account.setComment("테스트 유저3");
        userList.addUser(account);
        scSection.setUserAccounts(userList);
        
        ((SMBServer)serverConfig.getServer(1)).getSecurityConfiguration().setUserAccounts(userList);
        
        smbServer =(SMBServer) serverConfig.getServer(1);
        scSection = smbServer.getSecurityConfiguration();
        userList = scSection.getUserAccounts();

        userCount = userList.numberOfUsers();
        for(int i = 0 ; i < userCount ; i++){
        	UserAccount uaccount = userList.getUserAt(i);
        }
        
        CIFSConfigSection cifsConfig =(CIFSConfigSection) serverConfig.getConfigSection("CIFS");
        
        org.alfresco.jlan.server.filesys.FilesystemsConfigSection fileConfig = 
        		(FilesystemsConfigSection)serverConfig.getConfigSection("Filesystems");
        
        SharedDeviceList shrList = new SharedDeviceList(fileConfig.getShares());
        
        Enumeration<SharedDevice> enm = shrList.enumerateShares();
        while(enm.hasMoreElements()){
        	SharedDevice share = enm.nextElement();
        	if(share.toString().contains("IPC$"))
        		continue;
        	AccessControlList acList = share.getAccessControls();
        	if( acList == null)
        		continue;
        	for(int i = 0 ; i < acList.numberOfControls(); i++){
        		AccessControl ac = acList.getControlAt(i);
        	}
        }

	}
	
}
