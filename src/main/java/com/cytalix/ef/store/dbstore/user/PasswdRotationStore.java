/*
 * Reads the single password-rotation setting through a static iBATIS SqlMapClient built from the
 * EF sql-map configuration.
 */
package com.cytalix.ef.store.dbstore.user;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.user.PasswdRotation;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

public class PasswdRotationStore {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	/**
     * 패스워드 만료엽 조회
     * @return duedate(PasswdRotation)
     */
	public static PasswdRotation getPasswdRotation() {
		PasswdRotation duedate = null;
		try{
			// A SQLException is only logged, so callers get null both when no row exists and when
			// the query fails.
			duedate = (PasswdRotation)sqlMap.queryForObject("User.getPasswdRotation");
		}catch(SQLException sqle){
			Logger.error(sqle, sqle.fillInStackTrace());
		}
		return duedate;
	}

}
