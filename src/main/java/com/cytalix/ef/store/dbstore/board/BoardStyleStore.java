package com.cytalix.ef.store.dbstore.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.board.BoardStyle;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class BoardStyleStore {
	
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * desc : 지정된 boardid를 가진 게시판 스타일 객체 리스트 조회 
	 * @param boardid, int, 게시판 id 
	 * @return BoardStyle[] ,게시판 스타일 객체 리스트 
	 */
	public static BoardStyle[] getStyles(int boardid) {

		List list = null;
		BoardStyle[] styles = null;
		try {			 
			HashMap map = new HashMap();
			map.put("boardid", new Integer(boardid));
			// Same statement as the two-argument overload, but without a style key in the map.
			list = sqlMap.queryForList("Board.getStyles", map);
			styles = makeBoardStyle(list);			  
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		return styles; 
	}

	/**
	 * desc : 지정된 boardid, style에 해당하는 게시판 스타일 객체 리스트 조회
	 * @param boardid, int, 게시판 id
	 * @param style, int, [ 0, 1, 2 ] 0 - Form, 1 - list, 2 - read
	 * @return BoardStyle[] ,게시판 스타일 객체 리스트 
	 */
	public static BoardStyle[] getStyles(int boardid, int style) {

		BoardStyle[] styles = null;
		List list = null;
		try {			 
			HashMap map = new HashMap();
			map.put("boardid", new Integer(boardid));
			map.put("style", new Integer(style));

			list = sqlMap.queryForList("Board.getStyles", map);
			styles = makeBoardStyle(list);			  
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		return styles; 	  
	}

	public static boolean isExistField(int keyid) {

		List list = null;
		boolean exist = false;
		try {			 
			list = sqlMap.queryForList("Board.isExistField", new Integer(keyid));
			// Any row at all means the field exists. A failed query also yields false.
			if(list.size() > 0) {
				exist = true;
			}
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		return exist; 	  
	}
	/**
	 * desc : 게시판 스타일 List 객체를 BoardStyle객체로 변환
	 * @param list, List, 게시판 스타일 리스트 객체 
	 * @return BoardStyle[], 게시판 스타일 객체 리스트 
	 */
	public static BoardStyle[] makeBoardStyle(List list) {

		// An empty list gives an empty array, not null. The getStyles methods return null only
		// when the query fails.
		BoardStyle[] styles = new BoardStyle[list.size()];

		for(int i=0; i < list.size(); i++) {
			styles[i] = (BoardStyle)list.get(i);	
		}
		return styles;
	}
}
