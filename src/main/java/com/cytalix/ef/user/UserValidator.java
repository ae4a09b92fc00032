/*
 * Decides whether a user may connect: the user must exist and have corp status "A" and status "A",
 * and must pass UserChecker.isDueDate.
 */
package com.cytalix.ef.user;

import com.cytalix.ef.store.dbstore.user.UserChecker;
import com.cytalix.ef.store.dbstore.user.UserStore;

/**
 * 사용자 검증 기능
 * 
 */
public class UserValidator {
	/**
	 * 사용자가 접속가능한 사용자인지 검증하기
	 * @param userid
	 * @return
	 */
	public static boolean validate(String userid){
		boolean isValid = true;
		User user = UserStore.getUser(userid);
		if(user==null || user.getUserid() ==null){
			return false;
		}
		if(!user.getCorpstatus().equals("A")){
			isValid = false;
		}
		if(!user.getStatus().equals("A")){
			isValid = false;
		}
		if(!UserChecker.isDueDate(userid)){
			isValid = false;
		}
		return isValid;
	}

}
