package com.cytalix.ef.store.dbstore.notice;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;

public class NoticeUserCreate {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * All rows go in one transaction. A failure on any row skips the commit, so endTransaction
	 * discards every row, and is reported as CreateFailureException. A null users array inserts
	 * nothing.
	 */
	public synchronized static void addUser(int idx, Resource[] users) throws CreateFailureException {
		try {
			if (users != null) {
				sqlMap.startTransaction();
				HashMap param = new HashMap();
				for (int i = 0; i < users.length; i++) {
					// The map is reused, so it is cleared each pass to keep keys from the previous
					// user out.
					param.clear();

					param.put("idx", new Integer(idx));
					param.put("type", new Integer(users[i].getType()));
					param.put("userid", users[i].getId());

					sqlMap.insert("Notice.addUser", param);
				}
				sqlMap.commitTransaction();
			}

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			throw new CreateFailureException(e.getMessage());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
	}

	public synchronized static void removeUser(int idx) {
		try {
			sqlMap.delete("Notice.removeUser", new Integer(idx));

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
}
