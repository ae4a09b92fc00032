package com.cytalix.ef.legacy.org;

import com.cytalix.ef.org.Org;

/**
 * Legacy 시스템에서 정보를 가져오기위한 메소드를 정의한 인터페이스
 *
 */
public interface LegacyOrgHandler {
	/**
     * 	Legacy 시스템에서 조직 정보를 가져온다.  
     * 	@return		조직정보 배열   
     */
	public Org[] getLegacyOrg() ;
}
