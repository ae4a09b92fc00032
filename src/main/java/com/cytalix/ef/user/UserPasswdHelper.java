/*
 * Builds, stores and mails user passwords as a salted SHA-256 hash plus a second value from
 * SHA256Util.createGrpIOPasswd. generatePassword chooses the plaintext and returns the hash, the
 * salt and that value without saving them. changePassword and sendPassMail copy such values onto
 * the user, persist them through UserCreator and may mail the plaintext through makePasswdMail.
 */
package com.cytalix.ef.user;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.session.SessionManager;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.user.UserChecker;
import com.cytalix.ef.store.dbstore.user.UserCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.MailSender;
import com.cytalix.ef.util.SHA256Util;
import com.cytalix.ef.util.SecurityUtil;

public class UserPasswdHelper {
	/**
	 * 사용자 비밀번호 해시값을 생성한다.
	 * @param user
	 * @param isNew
	 * @param sendMail
	 * @return 0.hash password 1.salt  2.passwd_ex
	 */
	public static String[] generatePassword(User user, boolean isNew,
			boolean sendMail) {
		String[] returnVal = new String[3];//0.hash password 1.salt  2.passwd_ex
		
		String passwd = user.getPasswd();
		try {
			if(user.isSuperAdmin()){//admin일경우 비번제공
				String[] resultVal = SHA256Util.getEncryptionBySHA256(passwd);
				returnVal[0] = resultVal[0];
				returnVal[1] = resultVal[1];
			}else if(passwd.equals("") && !"T".equals(user.getInsaSync())){//새로운 암호를 자동 생성 조건
				if (sendMail) {//임의 암호를 생성하여 메일로 보낸다.
					passwd = SecurityUtil.getRandomPasswd();
					String[] resultVal = SHA256Util.getEncryptionBySHA256(passwd);
					returnVal[0] = resultVal[0];
					returnVal[1] = resultVal[1];
					// For a new user the mail is skipped when Conf.useMembers() is true, but the
					// random password is still hashed and returned.
					if (isNew) {
						if (!Conf.useMembers()) {
							makePasswdMail(user, passwd);
						}
					} else {
						makePasswdMail(user, passwd);
					}
					
				}else{//생성하지 않으면 사용자 아이디로 사용한다.
					// Without mail the user id itself becomes the plaintext, e.g. user "kim01"
					// gets the password "kim01".
					passwd = user.getUserid(); //기본 암호 사용
					String[] resultVal = SHA256Util.getEncryptionBySHA256(passwd);
					returnVal[0] = resultVal[0];
					returnVal[1] = resultVal[1];
				}
			}else if("T".equals(user.getInsaSync())){
				String[] resultVal = SHA256Util.getEncryptionBySHA256(passwd);
				returnVal[0] = resultVal[0];
				returnVal[1] = resultVal[1];
			}else {//그 외에는 사용자 아이디로 해시를 만든다.
				passwd = user.getUserid();
				String[] resultVal = SHA256Util.getEncryptionBySHA256(passwd);
				returnVal[0] = resultVal[0];
				returnVal[1] = resultVal[1];
			} 
			// Derived from whichever plaintext the branch above chose, so it always matches the
			// hash in slots 0 and 1.
			String passwdEx = SHA256Util.createGrpIOPasswd(passwd);
			returnVal[2] = passwdEx;
			
		} catch (Exception e) {
			Logger.error(e,e);
			// Any failure, including a mail error, reaches the caller as an unchecked exception
			// instead of a partly filled array.
			throw new IllegalStateException(e);
		}
		return returnVal;
	}
	/**
	 * 메일로 패스워드보내기
	 * @param userid
	 * @param sabun
	 * @return
	 */
	public static boolean sendPassMail(String userid, String sabun) {
		User user = check(userid , sabun);
		if(user != null){
			try {
				String passwd = SecurityUtil.getRandomPasswd();
				String[] resultVal = SHA256Util.getEncryptionBySHA256(passwd);
				user.setPasswd(resultVal[0]);
				user.setSalt(resultVal[1]);
				user.setPasswd_ex(SHA256Util.createGrpIOPasswd(passwd));
				// The new hash is saved before the mail goes out, so a mail failure still leaves
				// the account on the new password and returns false.
				UserCreator.modifyUserPasswd(user);
				makePasswdMail(user, passwd);
				return true;
			} catch (Exception e) {
				Logger.error(e,e);
				return false;
			}
		}
		return false;
	}
	/**
	 * 사용자 찾기
	 * @param userid
	 * @param sabun
	 * @return
	 */
	private static User check(String userid , String sabun ) {
		User user = null ;
		// Returns null unless the user id and sabun pair is accepted, which sendPassMail treats as
		// failure.
		if(UserChecker.findPasswd(userid , sabun) ){
			user = UserStore.getUser(userid);
		}
		return user;
	}
	
	
	/**
	 * 사용자에게 사용자명과 비밀번호 메일을 보내는 기능
	 * 
	 * @param user
	 * @param passwd
	 */
	public static void makePasswdMail(User user , String passwd) {
		String sender = Conf.getMailHelper();
		String[] receiver = new String[1];
		receiver[0] = user.getEmail();
		String locale = user.getLocale();
		if(locale == null){
			locale = Conf.getHostLanguage();
		}
		MultiLang lang = new MultiLang(locale);
		if(user.getEmail() == null){
			return ;
		}
		String subject = "[" + Conf.getHeadTitle() + "] "
		 + user.getName() + lang.getString("TD_000003");
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("<h3 align=\"center\">[" + Conf.getHeadTitle()
				+ "] </h3>");
		sb.append("<h4 align=\"center\">" + lang.getString("TD_000004")
				+ " </h4>");
		sb.append("<hr width=\"500\" align=\"center\">");
		sb.append("<p align=\"center\">" + user.getName() + lang.getString("TD_000003")
				+ "</p><br>");
		sb.append("<p align=\"center\"><b>i d :</b>" + user.getUserid()
				+ "</p>");
		sb.append("<p align=\"center\"><b>password :</b>" + passwd
				+ "</p><br><br>");
		sb.append("<p align=\"center\">" + lang.getString("TD_000005")+ "</p><br>");
		sb
				.append("<p align=\"center\"><a href=\"http://"
						+ Conf.getHostDomain()
						+ ":"
						+ Conf.getHostPort()
						+ "/tao/index.jsp\" target=\"_blank\">"+lang.getString("TD_000006")+"</a></p>");
		sb.append("<hr width=\"500\" align=\"center\">");
		
		MailSender.sendOB(sender, receiver, null, null, subject, sb.toString(), true);
	}
	
	/**
	 * 비밀번호를 새로 발급해주는 api
	 * @param userid
	 * @param resetType 0.자동비번, 1.사용자이름
	 */
	public static void changePassword(String userid,String resetType){
		User user;
		try {
			user = UserStore.getUser(userid);
			user.setStatus("A");
			// Clearing the password steers generatePassword into its auto-generation branch unless
			// the user is super admin or has insa sync "T".
			user.setPasswd("");
			 //0.hash password 1.salt  2.pws_ex
			String[] passwdObj = null;
			// The system setting PASS_RESET_TYPE decides the outcome: "0" mails a random password,
			// and any other value resets the password to the user id.
			if("0".equals(SysConfManager.getSystem().getString("PASS_RESET_TYPE"))){
				passwdObj = UserPasswdHelper.generatePassword(user, false, true);
			}else{
				passwdObj = UserPasswdHelper.generatePassword(user, false, false);
			}
			user.setPasswd(passwdObj[0]);
			user.setSalt(passwdObj[1]);
			user.setPasswd_ex(passwdObj[2]);
			user.setUseSync("Y");
			UserCreator.modifyUserPasswd(user);
			UserCreator.insUserPasswordLog(user.getUserid(), user.getPasswd(), user.getSalt(), "0");
			SessionManager.getInstance().removeUserTable(userid);
		} catch (UserException e) {
			e.printStackTrace();
		}
	}

}
