/*
 * Loads boards and gives each one its styles by calling BoardStyleStore.getStyles with the board
 * id. Every board returned therefore carries a style array. Query errors are logged and yield
 * null, and getBoard also returns null when no board matches the folder id.
 */
package com.cytalix.ef.store.dbstore.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.board.Board;
import com.cytalix.ef.board.BoardStyle;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.List;

public class BoardStore {
	
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	public static Board getBoard(String folderid) {

		Board board = null;
		BoardStyle[] styles = null; 
		try {			 
			// Looks the board up by folder id; styles are fetched only when a row was found and
			// are keyed by that board's own id.
			board = (Board) sqlMap.queryForObject("Board.getBoard", folderid);
			if(board != null) {
				styles = BoardStyleStore.getStyles(board.getBoardid());
				board.setStyles(styles);				  
			}

		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		return board; 
	}

	public static Board[] getBoardList() {

		Board[] boards = null;
		List list = null;
		try {			 
			list = sqlMap.queryForList("Board.getBoardList");	
			boards = makeBoard(list);		  
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		return boards; 
	}

	public static Board[] getChildBoardList(int boardid) {

		Board[] boards = null;
		List list = null;
		try {			 
			list = sqlMap.queryForList("Board.getChildBoardList", new Integer(boardid));
			boards = makeBoard(list);	  
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		return boards; 
	}

	/**
	 * Issues one style query per board, so a list of 3 boards costs 3 style queries on top of the
	 * list query. A failed style query leaves that board's styles null, and an empty list gives a
	 * zero-length array.
	 */
	public static Board[] makeBoard(List list) {

		Board[] boards = new Board[list.size()];

		BoardStyle[] styles = null;
		for(int i=0; i < list.size(); i++) {
			boards[i] = (Board)list.get(i);
			styles = BoardStyleStore.getStyles(boards[i].getBoardid());
			boards[i].setStyles(styles);
			styles = null;
		}
		return boards;
	}
}
