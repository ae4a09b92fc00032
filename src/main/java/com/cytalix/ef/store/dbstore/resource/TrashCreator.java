/*
 * Inserts and deletes trash log rows. Each delete runs in its own transaction, closed by
 * endTransaction in the finally block, which in iBATIS rolls back uncommitted work. Errors from
 * closing are ignored.
 */
package com.cytalix.ef.store.dbstore.resource;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

public class TrashCreator {
	
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	
	/**
	 * SQLException is logged and reported as CreateFailureException.
	 */
	public static void create(Log trashLog) throws CreateFailureException {
		try {
			sqlMap.insert("Resource.insertTrashLog", trashLog);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
			throw new CreateFailureException("failed to create trash log");
		}
	}

	public static void remove(Log trashLog) throws CreateFailureException {
		int rows = 0;
		try {
			sqlMap.startTransaction();
			// A failing delete leaves rows at 0, so the check below throws CreateFailureException
			// both for a failure and for a delete that matched nothing.
			rows = sqlMap.delete("Resource.removeTrashLog", trashLog);
			sqlMap.commitTransaction();
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		if (rows == 0)
			throw new CreateFailureException("failed to create restore point");
	}
	
	public static void removeGrp(Log trashLog) throws CreateFailureException {
		int rows = 0;
		try {
			sqlMap.startTransaction();
			// Same rule as remove: zero deleted group rows, or a failure, throws.
			rows = sqlMap.delete("Resource.removeTrashGrpLog", trashLog);
			sqlMap.commitTransaction();
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		if (rows == 0)
			throw new CreateFailureException("failed to create restore point");
	}
	
	public static void removeAllTrashLog() throws CreateFailureException {
		int rows = 0;
		try {
			sqlMap.startTransaction();
			// The deleted count is not checked here, so a failure is only logged and the method
			// returns normally.
			rows = sqlMap.delete("Resource.removeAllTrashLog");
			sqlMap.commitTransaction();
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
	}
	
	public static void removeTrashLogWithTrashPath(Log params) throws CreateFailureException {
		int rows = 0;
		try {
			sqlMap.startTransaction();
			// As in removeAllTrashLog, failures are only logged and no exception reaches the
			// caller.
			rows = sqlMap.delete("Resource.removeTrashLogWithTrashPath", params);
			sqlMap.commitTransaction();
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
	}
}
