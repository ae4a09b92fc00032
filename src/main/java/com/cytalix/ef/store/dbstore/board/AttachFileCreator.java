/*
 * Inserts and deletes attachment rows through the shared SQL map client, one statement per call
 * with no explicit transaction. Every method catches and logs SQLException without rethrowing, so
 * the declared CreateFailureException is never raised here and a failed write shows only in the
 * log.
 */
package com.cytalix.ef.store.dbstore.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.board.AttachFile;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

public class AttachFileCreator {	

	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	public static void addAttachFiles(AttachFile file) {

		try {
			sqlMap.insert("Board.addAttachFile", file);
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	
	public static void removeAttachFiles(int contentid) throws CreateFailureException {

		// Deletes by content id, so all attachments of one content row go in a single statement,
		// while removeAttachFile below deletes one attachment by its own id.
		try { sqlMap.delete("Board.removeAttachFiles", new Integer(contentid)); }
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

	public static void removeAttachFile(int afid) throws CreateFailureException {

		try { sqlMap.delete("Board.removeAttachFile", new Integer(afid)); }
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	
	public static void removeAllAttachFile(int boardid) throws CreateFailureException {
		try {
			// Keyed by board id, so it reaches attachments across every content row of that board.
			sqlMap.delete("Board.removeAllAttachFile", new Integer(boardid));
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
}
