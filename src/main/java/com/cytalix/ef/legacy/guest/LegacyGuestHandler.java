package com.cytalix.ef.legacy.guest;

import com.cytalix.ef.corp.Corp;

/**
 * 사용자 정보를 가져오기 위해 필요한 부분
 */
public interface LegacyGuestHandler {
	
	public Corp[] getLegacyGuest();

}
