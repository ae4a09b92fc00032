/*
 * Inserts, updates and deletes board style rows through the shared SQL map client. The three
 * methods handle failure differently. makeBoardStyle only logs. modifyBoardStyle logs and returns
 * the affected row count, 0 on error. removeBoardSytle throws CreateFailureException both on a
 * SQLException and when no row was deleted.
 */
package com.cytalix.ef.store.dbstore.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.board.BoardStyle;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;

public class BoardStyleCreator {	

	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	public static void makeBoardStyle (BoardStyle style)	{

		try {
			sqlMap.insert("Board.makeBoardStyle", style);
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	
	public static int modifyBoardStyle(BoardStyle style) throws CreateFailureException {

		int rows = 0;
		try {			 
			rows = sqlMap.update("Board.modifyBoardStyle", style);
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		return rows;
	}
	
	public static void removeBoardSytle(BoardStyle style) throws CreateFailureException {

		int rows = 0;
		try {			 
			// A style row is selected by the pair of board id and key id. For example, boardid 3
			// with keyid 7 removes only rows matching both, leaving other styles on board 3 in
			// place.
			HashMap map = new HashMap();
			map.put("boardid", new Integer(style.getBoardid()));
			map.put("keyid", new Integer(style.getKeyid()));

			rows = sqlMap.delete("Board.removeBoardStyle", map);	
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
			throw new CreateFailureException(sqle.getMessage());
		}	
		if (rows == 0) {
			throw new CreateFailureException("No board style removed");
		}
	}
}
