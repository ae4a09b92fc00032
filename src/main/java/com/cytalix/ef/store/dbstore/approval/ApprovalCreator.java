/*
 * Writes approval and takeout-user rows through one shared SQL map client, wrapping each single
 * statement in a start, commit and end transaction sequence. Every method is static synchronized,
 * so calls into this class run one at a time on the class lock. Only addApproval reports failure
 * to its caller; the takeout-user insert and delete log any exception and return normally.
 */
package com.cytalix.ef.store.dbstore.approval;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.approval.Approval;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;

public class ApprovalCreator {	

	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * 지정된 결재입력
	 */	
	public synchronized static void addApproval(Approval app)	throws CreateFailureException {

		try {
			sqlMap.startTransaction();
			// Uppercases the caller's Approval in place before the insert. A null corpid throws
			// here, is logged and rethrown, and nothing is inserted.
			app.setCorpid(app.getCorpid().toUpperCase());
			sqlMap.insert("Approval.addApproval", app);
			sqlMap.commitTransaction();
		}
		catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			throw new CreateFailureException(e.getMessage());
		}
		finally {
			try {
				// Runs on every path, so a transaction started above is always closed; if commit
				// was not reached, ending it discards the uncommitted statement. Errors from
				// ending the transaction are ignored.
				sqlMap.endTransaction();
			} catch (SQLException e) { }
		}
	}
	
	public synchronized static void insTakeoutUser(HashMap<String, Object> params)	{

		try {
			sqlMap.startTransaction();
			sqlMap.insert("insTakeoutUser", params);
			sqlMap.commitTransaction();
		}
		catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) { }
		}
	}
	
	public synchronized static void delTakeoutUser(HashMap<String, Object> params)	{

		try {
			sqlMap.startTransaction();
			sqlMap.delete("delTakeoutUser", params);
			sqlMap.commitTransaction();
		}
		catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) { }
		}
	}
}
