package com.cytalix.ef.store.dbstore.user;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.user.PasswdRotation;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Every failure here is logged and rethrown unchecked, so callers can tell whether the rotation setting
 * was saved.
 */
public class PasswdRotationCreator {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	/**
     * 패스워드 만료엽 변경
     * @param pr (PasswdRotation)
     * @return void
     */
	public static void modifyPasswdRotation(PasswdRotation pr){
		try{
			HashMap map = new HashMap();
			// The int due date is boxed because the parameter map holds objects.
			map.put("duedate", new Integer(pr.getDuedate()));
			map.put("use", pr.getUse());
			sqlMap.update("User.modifyPasswdRotation", map);
		}catch(SQLException sqle){
			Logger.error(sqle, sqle.fillInStackTrace());
			throw new RuntimeException(sqle);
		}
	}
}
