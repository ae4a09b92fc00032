/*
 * Creates, modifies and removes board rows; every method is static synchronized on the class.
 * addBoard signals failure by returning 0. modifyBoard and removeBoard throw
 * CreateFailureException when the statement touched zero rows, which covers both a board id that
 * matches nothing and a logged SQLException.
 */
package com.cytalix.ef.store.dbstore.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.board.Board;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

public class BoardCreator {	

	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * desc : Board 입력  
	 * @param board, Board, 게시판 객체    
	 * @return int, 생성된 게시판 id
	 */	
	public static synchronized int addBoard(Board board) {

		int boardid = 0;
		try {
			// The insert returns the key produced by the mapped statement; it is cast to Integer
			// and used as the new board id, and stays 0 on a SQLException.
			boardid = ((Integer) sqlMap.insert("Board.addBoard", board)).intValue();
		}
		catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return boardid;
	}
	
	public static synchronized void modifyBoard(Board board) throws CreateFailureException {
		    
		 int rows = 0;
		 try {
		     rows = sqlMap.update("Board.modifyBoard", board);
		 } catch (SQLException e) {
		 	Logger.error(e, e.fillInStackTrace());
		 } 
		 if (rows == 0) throw new CreateFailureException("Failed to modify Board");
	}
	
	public static synchronized void removeBoard(int boardid) throws CreateFailureException {
	    
		int rows = 0;
		try {
			// Issued through update, so its row count drives the same zero-rows check as
			// modifyBoard.
			rows = sqlMap.update("Board.removeBoard", new Integer(boardid));
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		if (rows == 0) throw new CreateFailureException("Failed to remove Board");
	}
}
