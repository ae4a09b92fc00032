/*
 * Returns the list that SecurityStore.getProcessFolderListForUser gives, or prints the stack trace
 * and returns null if that call throws.
 */
package com.cytalix.namucare.security;

import com.cytalix.namucare.store.dbstore.security.SecurityStore;

import java.util.List;

public class SecurityFactory {
	/*
	 * 다운로드 프로그램 확인
	 */
	public static List<Security.SecurityMaster> getSecurityProgramList(){
		List<Security.SecurityMaster> resultList=null;
		try{
			resultList = SecurityStore.getProcessFolderListForUser();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return resultList;
	}
}
