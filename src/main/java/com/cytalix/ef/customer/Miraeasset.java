/*
 * Decides auto-approval from the nickname and dutyid entries of a user map.
 */
package com.cytalix.ef.customer;

import com.cytalix.ef.util.Logger;

import java.util.HashMap;

public class Miraeasset {
	public static boolean isAutoApproval(HashMap<String, Object> userInfo){
		
		// nickname이 '장'으로 끝나거나(첫 글자 제외) dutyid가 '0'으로 시작하면 자동 승인
		
		String nick = userInfo.get("nickname").toString();
		String dutyid = userInfo.get("dutyid").toString();
		
		Logger.info("checking auto approval  ||  " + nick + "  || " + dutyid);
		
		int idx = nick.lastIndexOf("장");
		// An empty dutyid gives "" instead of letting substring throw.
		String subDuty = dutyid.isEmpty() ? "" : dutyid.substring(0, 1);
		
		// && binds tighter than ||, so a dutyid starting with "0" approves on its own; idx > 0
		// rejects a nickname that is only "장". Example: nickname "부장" gives idx 1 and length 2, so
		// true.
		if(idx > 0 && (idx+1) == nick.length() || "0".equals(subDuty)){
			return true;
		}else{
			return false;
		}
	}
}
