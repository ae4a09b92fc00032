/*
 * Holds one JNDI LDAP connection per instance. connection() binds as user@domain and stores the
 * DirContext in a field, searchInfo() runs subtree searches on that context and turns each result
 * into a map from attribute ID to value text, and closeConnection() closes it. connection() must
 * succeed before searchInfo(). Otherwise dirContext is null, the search fails inside its catch
 * block, and an empty list is returned.
 */
package com.cytalix.ef.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAPUtils {
	/**
	 * Filter that matches directory entries whose objectCategory is Person and whose objectClass
	 * is user, for passing to searchInfo as the filter.
	 */
	public static String USER_FILTER = "(&(objectCategory=Person)(objectClass=user))";
	
	private DirContext dirContext;

	/**
	 * On any failure it logs the exception message and returns false, and dirContext keeps
	 * whatever value it had before.
	 */
	public boolean connection(String serverIp, String domain, String userName, String password,String baseDomain) {

		Properties properties = new Properties();
		
		properties.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		properties.put(Context.PROVIDER_URL, "LDAP://"+serverIp);
		properties.put(Context.SECURITY_PRINCIPAL, userName+"@"+domain);
		properties.put(Context.SECURITY_CREDENTIALS, password);
		
		try {
			dirContext = new InitialDirContext(properties);
			
			return true;
		} catch (Exception e) {
			Logger.info(e.getMessage());
		}
		return false;
	}
	 	
	public List<HashMap<String,String>> searchInfo(String baseDomain,String filter,String[] returnAttributes){
		List<HashMap<String,String>> returnList = new ArrayList<HashMap<String,String>>();
		SearchControls searchCtls = new SearchControls();
		searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// A null returnAttributes array leaves the controls at their default, which returns all
		// attributes of each entry.
		if(returnAttributes != null){
			searchCtls.setReturningAttributes(returnAttributes);
		}
		try {
			 
			NamingEnumeration<SearchResult> result = dirContext.search(baseDomain, filter, searchCtls);
			
			while(result.hasMoreElements()){
				// hasMore() can throw NamingException. The catch below then logs it and returns
				// the maps collected up to that point.
				if(result.hasMore()){
					SearchResult sr = result.next();
					
					Attributes attrs = sr.getAttributes();
					
					NamingEnumeration<? extends javax.naming.directory.Attribute> attrsEnum = attrs.getAll();
					
					HashMap<String,String> attrMap = new HashMap<String,String>();
					
					while(attrsEnum.hasMoreElements()){
						javax.naming.directory.Attribute attr = attrsEnum.next();
						// "ID: 값" 형태의 문자열에서 값 부분만 꺼낸다.
						String[] attrInfo = attr.toString().split(attr.getID()+": ");
						// For attribute cn, toString() gives "cn: Alice", and splitting on "cn: "
						// gives ["", "Alice"], so index 1 holds the value. Results with nothing
						// after the prefix are skipped.
						if(attrInfo.length > 1)
							attrMap.put(attr.getID(), attrInfo[1]);
					}
					
					returnList.add(attrMap);
				}
			}
			
			return returnList;
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return returnList;
	}
	
	/**
	 * Can be called even if connection() never succeeded. The field is not cleared afterwards.
	 */
	public void closeConnection(){
		
		try {
			if(dirContext != null)
				dirContext.close();
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}
	
}
