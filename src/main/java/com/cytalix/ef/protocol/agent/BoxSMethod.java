/*
 * Saves BoxS device settings from agent parameters through SysConfManager: one handler stores a
 * push authorization value for a MAC, and the other stores a user and authorization entry for a
 * MAC. Both reject a missing or empty parameter with code 103 and a false flag, and otherwise
 * return 000. AgentBroker routes both without requiring a session.
 */
package com.cytalix.ef.protocol.agent;

import com.cytalix.ef.protocol.DefaultMethod;
import com.cytalix.ef.protocol.admin.ResponseVO;
import com.cytalix.ef.store.dbstore.config.SysConfManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BoxSMethod extends DefaultMethod {

	public ResponseVO setGrpIOPushAuth(HttpServletRequest request, HttpServletResponse response) {
		String mac = request.getParameter("mac"); // BoxS 기기 MAC
		String auth = request.getParameter("auth"); // BoxS Agent 의 푸쉬 권한 설정 값

		// Both mac and auth must be non-empty; beyond that, the values are passed on unchecked.
		if(mac == null || mac.isEmpty() || auth == null || auth.isEmpty()) {
			return new ResponseVO(false, "103", "parameter error"); 
		}
		
		SysConfManager.setGrpIOAuthVal(mac, auth);
		
		return new ResponseVO(true, "000", "success"); 
	}
	
	public ResponseVO setIOMacInfo(HttpServletRequest request, HttpServletResponse response) {
		String mac = request.getParameter("mac"); // BoxS I/O 기기 MAC
		String userid = request.getParameter("userid"); // 사용자 ID
		String auth = request.getParameter("auth"); // BoxS I/O 기기별 권한 값

		// All three values must be non-empty and are handed together to setBoxsMacList in a single
		// call.
		if(mac == null || mac.isEmpty() 
				|| userid == null || userid.isEmpty()
				|| auth == null || auth.isEmpty()) {
			return new ResponseVO(false, "103", "parameter error"); 
		}
		
		SysConfManager.setBoxsMacList(mac, userid, auth);

		return new ResponseVO(true, "000", "success"); 
	}

}
