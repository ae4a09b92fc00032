/*
 * Writes board content rows: inserting, editing, raising the read count and removing, all static
 * synchronized on the class lock. addContents returns the key from the insert, or 0 if it failed.
 * The single-row methods throw CreateFailureException with an empty message when no row changed,
 * so a missing content id and a logged SQLException look the same to the caller. removeAllContents
 * logs errors and never throws.
 */
package com.cytalix.ef.store.dbstore.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.board.Contents;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

public class ContentsCreator {	

	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * 컨텐츠 추가
	 */
	public static synchronized int addContents(Contents contents) {

		int contentid = 0;
		try {		
			// The insert result is cast to Integer and used as the new content id.
			contentid = ((Integer)sqlMap.insert("Board.addContent", contents)).intValue();
		}
		catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return contentid;
	}
	
	public static synchronized void modifyContents(Contents contents) throws CreateFailureException {

		int rows = 0;
		try {
			rows = sqlMap.update("Board.modifyContents", contents);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		if (rows == 0) throw new CreateFailureException("");
	}

	public static synchronized void updateReadCount(int contentid) throws CreateFailureException {

		int rows = 0;
		try {			 
			// The class lock serializes these updates within one JVM, so two reads of the same
			// content raise the count one after the other.
			rows = sqlMap.update("Board.updateReadCount", new Integer(contentid));
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}	
		if (rows == 0) throw new CreateFailureException("");
	}

	public static synchronized void removeContents(int contentid) throws CreateFailureException {

		int rows = 0;
		try {			 
			// Issued as an update statement. As in modifyContents, zero rows or a failure is
			// reported to the caller.
			rows = sqlMap.update("Board.removeContents", new Integer(contentid));
		}
		catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		if (rows == 0) throw new CreateFailureException("");
	}
	
	public static synchronized void removeAllContents(int boardid) throws CreateFailureException {

		int rows = 0;
		try {			 
			// Deletes every content row of one board; the row count is not compared with zero, so
			// a board with no contents completes without an exception.
			rows = sqlMap.delete("Board.removeAllContents", new Integer(boardid));
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}	
	}
}
