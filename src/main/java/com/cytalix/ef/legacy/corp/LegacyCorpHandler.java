package com.cytalix.ef.legacy.corp;

import com.cytalix.ef.corp.Corp;

/**
 * 회사정보를 가져오기 위해 필요한 부분
 */
public interface LegacyCorpHandler {
	
	public Corp[] getLegacyCorp();

}
