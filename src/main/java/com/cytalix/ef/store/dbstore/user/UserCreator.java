/*
 * Writes user records to the database through one shared iBATIS SqlMapClient. Each method maps
 * onto one or more named mapped statements, taking a User object, a string or a small parameter
 * map as input. Most methods are static synchronized and so run one at a time on the class lock;
 * insertRemoveUser, insertLoginParam, updateAllEmail, setLoginType and setLoginTypeBack are not
 * synchronized. Multi-statement work is wrapped in startTransaction and commitTransaction, with
 * endTransaction in finally. Database errors are logged and then, depending on the method, become
 * a false or -1 return, a UserException when the affected-row count is zero, or nothing at all.
 */
package com.cytalix.ef.store.dbstore.user;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.corp.InvalidCorpException;
import com.cytalix.ef.user.InvalidUserException;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserException;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.SHA256Util;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class UserCreator {

	/**
	 * Built once when the class loads, from the config returned by Conf.getEFSqlMapConfig(), and
	 * used by every method in the class.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * add method of User object
	 * 
	 * @param userinfo
	 *            user User object
	 * @return true if added, false on database error
	 * @exception UserException
	 *                when user id or user name is empty
	 */
	public synchronized static boolean addUserInfo(User userinfo) throws UserException {

		// Both checks run before any database access, so a blank id or name never opens a
		// transaction.
		if (userinfo.getUserid().length() <= 0) {
			throw new UserException("사용자 아이디 오류");
		}

		if (userinfo.getName().length() <= 0) {
			throw new UserException("사용자명 오류");
		}

		try {
			sqlMap.startTransaction();
			sqlMap.insert("User.addUserInfo", userinfo);
			// The two inserts share one transaction. If the second fails, neither row is kept, and
			// the method returns false.
			sqlMap.insert("User.addCollectorUserInfo", userinfo);
			sqlMap.commitTransaction();
			return true;
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle);
			return false;
		} finally {
			try {
				// Errors from endTransaction are ignored so they cannot replace the true or false
				// result already chosen.
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Runs the same checks as addUserInfo but issues only the User.addUserInfo insert, with no
	 * explicit transaction, so no collector row is written.
	 */
	public synchronized static boolean addUGuestInfo(User userinfo) throws UserException {

		if (userinfo.getUserid().length() <= 0) {
			throw new UserException("사용자 아이디 오류");
		}

		if (userinfo.getName().length() <= 0) {
			throw new UserException("사용자명 오류");
		}

		try {
			sqlMap.insert("User.addUserInfo", userinfo);
			return true;
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
			return false;
		}
	}

	/**
	 * modify method of User information
	 * 
	 * @param userinfo
	 *            user User object
	 * @exception UserException
	 *                exception when can not modify user information
	 */
	public synchronized static void modifyUserInfo(User userinfo) throws UserException {

		if (userinfo.getUserid().length() <= 0) {
			throw new UserException("사용자 아이디 오류");
		}

		// Stays 0 when the update throws, so a database error ends in the same UserException as an
		// update that matched no row.
		int count = 0;

		try {
			sqlMap.startTransaction();
			count = sqlMap.update("User.modifyUserInfo", userinfo);
			sqlMap.commitTransaction();
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}

		// For example, an unknown userid updates 0 rows, and the exception is thrown only after
		// the transaction has been ended.
		if (count == 0) {
			throw new UserException("Failed to modify User information");
		}
	}

	/**
	 * Follows the same flow as modifyUserInfo but runs the User.modifyUserInfoForLegacy statement.
	 */
	public synchronized static void modifyUserInfoForLegacy(User userinfo) throws UserException {

		if (userinfo.getUserid().length() <= 0) {
			throw new UserException("사용자 아이디 오류");
		}

		int count = 0;

		try {
			sqlMap.startTransaction();
			count = sqlMap.update("User.modifyUserInfoForLegacy", userinfo);
			sqlMap.commitTransaction();
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}

		if (count == 0) {
			throw new UserException("Failed to modify User information");
		}
	}

	public synchronized static void modifyUserPasswd(User userinfo) throws UserException {

		if (userinfo.getUserid().length() <= 0) {
			throw new UserException("사용자 아이디 오류");
		}

		int count = 0;

		try {
			// No explicit transaction here, so the password update stands even if the passwd_ex
			// backup below fails.
			count = sqlMap.update("User.modifyUserPasswd", userinfo);
			// The keys userid and passwd_ex are the names the User.modifyPasswdEx statement
			// receives.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", userinfo.getUserid());
			params.put("passwd_ex", userinfo.getPasswd_ex());

			try {
				// The boolean result is not checked, so the info line is logged even when
				// modifyPasswdEx returned false; only the count from the first update decides
				// whether UserException is thrown.
				modifyPasswdEx(params);
				Logger.info(String.format("[%s] modify passwd_ex.", userinfo.getUserid()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}

		if (count == 0) {
			throw new UserException("Failed to modify Userpasswd information");
		}
	}

	/**
	 * remove method of User information
	 * 
	 * @param userid
	 *            user id
	 * @exception InvalidUserException
	 *                when user id is empty
	 * @exception UserException
	 *                exception when can not remove user information
	 */
	public synchronized static void removeUser(String userid) throws InvalidUserException, UserException {

		if (userid.length() <= 0) {
			throw new InvalidUserException("invalid userid");
		}

		int count = 0;

		try {
			sqlMap.startTransaction();
			// The collector row is deleted before the main row inside one transaction; count is
			// then overwritten, so only the User.removeUser row count decides success.
			count = sqlMap.delete("User.removeCollectorUser", userid);
			count = sqlMap.delete("User.removeUser", userid);
			sqlMap.commitTransaction();
		} catch (SQLException sqle) {
			// Needed because count may already hold the first delete's result: if the collector
			// delete removed 1 row and the second delete threw, count would be 1 and no exception
			// would be raised.
			count = 0;
			Logger.error(sqle, sqle.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}

		if (count == 0) {
			throw new UserException("Failed to remove user information");
		}
	}

	/**
	 * remove all user method
	 * 
	 * @param corpid
	 *            corporation id
	 * @exception InvalidCorpException
	 *                when corporation id is empty
	 * @exception UserException
	 *                exception when can not remove allusers
	 */
	public synchronized static void removeAllUser(String corpid) throws InvalidCorpException, UserException {

		if (corpid.length() <= 0) {
			throw new InvalidCorpException("invalid corporation id");
		}

		int count = 0;

		try {
			// Any Exception is caught here, not only SQLException; a corporation with no users
			// also deletes 0 rows and ends in UserException.
			count = sqlMap.delete("User.removeAllUser", corpid);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		if (count == 0) {
			throw new UserException("Failed to remove userinformation");
		}
	}

	/**
	 * The userid is not checked for emptiness; an id that matches no row gives UserException.
	 */
	public synchronized static void modifyLastLogin(String userid) throws UserException {

		int count = 0;

		try {
			count = sqlMap.update("User.modifyLastLogin", userid);
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}

		if (count == 0) {
			throw new UserException("Failed to modify User information");
		}
	}

	public static int insertRemoveUser(String userid) {

		int idx = -1;

		try {
			// The insert and the read of the last remove index share one transaction.
			sqlMap.startTransaction();
			sqlMap.insert("User.insertRemoveUser", userid);
			// A null result makes the unboxing throw NullPointerException, which the catch below
			// turns into a -1 return.
			idx = (Integer) (sqlMap.queryForObject("User.getLastRemoveIdx", userid));
			sqlMap.commitTransaction();
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}

		return idx;
	}

	public static void insertLoginParam(String param) {
		try {
			sqlMap.startTransaction();
			sqlMap.insert("User.insertLoginParam", param);
			sqlMap.commitTransaction();
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
	}

	public static void updateAllEmail(String domain) {
		try {
			sqlMap.startTransaction();
			sqlMap.update("User.updateAllEmail", domain);
			sqlMap.commitTransaction();
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Runs in one transaction: the user's existing entry is always deleted first (the statement
	 * receives the userid alone), then any loginType other than 1 inserts a new entry from the
	 * param map, so loginType 1 leaves the user with no entry.
	 */
	public static void setLoginType(int loginType, String userid) {
		try {
			sqlMap.startTransaction();
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("ul_logintype", loginType);
			param.put("ui_userid", userid);
			sqlMap.update("User.getIDPWUserDelete", userid);
			if (loginType != 1) {
				sqlMap.update("User.getIDPWInsert", param);
			}
			sqlMap.commitTransaction();
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Runs a parameterless update in its own transaction; failures are only logged.
	 */
	public static void setLoginTypeBack() {
		try {
			sqlMap.startTransaction();
			sqlMap.update("User.setLoginTypeBack");
			sqlMap.commitTransaction();
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Hashes the user's password with a new salt and stores it.
	 * 
	 * @param user
	 * @return number of updated rows
	 * @throws UserException
	 */
	public synchronized static int updUserPasswd(User user) throws UserException {
		int successCnt = 0;

		try {
			// Index 0 of the result holds the hash and index 1 the salt; both are written back
			// into the caller's User object before the update, so that object is changed even when
			// the update fails.
			String[] result = SHA256Util.getEncryptionBySHA256(user.getPasswd());
			user.setPasswd(result[0]);
			user.setSalt(result[1]);

			successCnt = sqlMap.update("User.modifyUserPasswd", user);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		// Returns 0 when hashing or the update throws.
		return successCnt;
	}

	/**
	 * 사용자의 패스워드 변경시 패스워드 옛날 패스워드 정보를 백업한다.
	 * 
	 * @param params
	 *            userid 변경하고자 하는 아이디. passwd_ex 이전 암호값
	 * @return false if the update fails or its count is negative, true otherwise
	 */
	public synchronized static boolean modifyPasswdEx(HashMap<String, String> params) throws UserException {

		int successCnt = 0;
		try {
			// A zero-row update still leads to true, so true means only that no exception
			// occurred.
			successCnt = sqlMap.update("User.modifyPasswdEx", params);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			return false;
		}

		// update never returns a negative count here; errors are logged and return false.
		if (successCnt < 0)
			return false;

		return true;
	}

	/**
	 * 사내 실드에 연동되어 있는 사용자의 정보를 수정한다.
	 * 
	 * @param params
	 * @return
	 */
	public synchronized static boolean updUserInfoInShield(User params) {
		try {
			sqlMap.update("updUserInfoInShield", params);
			return true;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return false;
	}

	/**
	 * 사용자 자동 결재선 여부 수정
	 * 
	 * @param user
	 */
	public synchronized static boolean updUserAutoApprover(User user) {

		// As above, true only means the update did not throw.
		try {
			sqlMap.update("User.updUserAutoApprover", user);
			return true;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return false;
	}

	/**
	 * 인스톨 모드로 설정 값 삽입
	 *
	 * @param params
	 */
	public synchronized static boolean insInstallationMode(HashMap<String, String> params) {

		// The map is passed to the insert as is; a failure is logged and gives false.
		try {
			sqlMap.insert("insInstallationMode", params);
			return true;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return false;
	}

	// 설치모드 폐기 및 연관 데이터 삭제
	public synchronized static boolean delInstallationMode(HashMap<String, String> params) {

		// The delete runs without an explicit transaction; true is returned whether or not any
		// rows matched.
		try {
			sqlMap.delete("delInstallationMode", params);

			return true;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return false;
	}

	/**
	 * 사용자의 부서 id를 수정한다.
	 * 
	 * @param params
	 */
	public synchronized static void modifyUserOrgid(HashMap<String, String> params) {

		// Errors are logged only, so the caller cannot tell whether the department id changed.
		try {
			sqlMap.update("modifyUserOrgid", params);
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

	public synchronized static void insUserPasswordLog(String userid, String passwd, String salt, String is_temps) {
		try {
			// The keys user_id, passwd, salt and is_temp are the names the insUserPasswordLog
			// statement receives.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", userid);
			params.put("passwd", passwd);
			params.put("salt", salt);
			params.put("is_temp", is_temps);

			sqlMap.insert("insUserPasswordLog", params);
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

	public synchronized static void updSupervisor(String userid, boolean isSupervisor) {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("userid", userid);

			// The boolean is stored as the integer 1 or 0.
			if (isSupervisor) {
				params.put("supervisor", 1);
			} else
				params.put("supervisor", 0);

			sqlMap.update("updSupervisor", params);
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

	/**
	 * Runs a parameterless update; errors are only logged.
	 */
	public synchronized static void checkDuedate() {
		try {
			sqlMap.update("checkDuedate");
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

	public synchronized static void updEnablePrint(String userid, String enablePrint) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", userid);
			// enablePrint is passed through as the string given, with no conversion.
			params.put("enable", enablePrint);

			sqlMap.update("updEnablePrint", params);
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

	public synchronized static void modifySuperAdminId(User user, String userId) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// from is the user's current id and to is the new id supplied by the caller.
			params.put("from", user.getUserid());
			params.put("to", userId);

			sqlMap.update("User.modifySuperAdminId", params);
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

	/**
	 * Same from/to mapping as modifySuperAdminId, applied through the
	 * User.modifySuperAdminIdForLoginType statement.
	 */
	public synchronized static void modifySuperAdminIdForLoginType(User user, String userId) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("from", user.getUserid());
			params.put("to", userId);

			sqlMap.update("User.modifySuperAdminIdForLoginType", params);
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

}
