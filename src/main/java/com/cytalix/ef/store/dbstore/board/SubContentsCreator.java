/*
 * Writes the per-content values of board fields. It inserts one value per board, content and key,
 * updates a value from a BoardField, and deletes by content id or by board id. All four methods
 * log a SQLException and return normally, so callers get no signal that a write failed.
 */
package com.cytalix.ef.store.dbstore.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.board.BoardField;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Description : 서브컨텐츠 정보를 추가, 수정, 삭제한다.
 * @function  : addSubContents(BoardField boardfield), modifySubContents(BoardField boardfield),
 *              removeSubContents(int contentid), removeAllSubContents(int boardid)
 **/

public class SubContentsCreator {

	/**
	 * Shared client for all methods, created once when the class is initialised.
	 */
	private static  SqlMapClient          sqlMap  = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	public static void addSubContents(BoardField boardfield)
	{
		try
		{
			// Parameters go into a map, so the insert receives boardid, contentid and keyid plus
			// exactly one of value or elementid.
			HashMap map = new HashMap();
			map.put("boardid",new Integer(boardfield.getBoardid()));
			map.put("contentid",new Integer(boardfield.getContentid()));
			map.put("keyid",new Integer(boardfield.getKeyid()));
			
			// 텍스트(T), 날짜(D), 체크박스(C) 유형은 값을 그대로, 나머지는 엘리먼트 ID로 저장
			if(boardfield.getType().equals("T")||boardfield.getType().equals("D")||boardfield.getType().equals("C"))
			{  
				map.put("value",boardfield.getValue());
			}
			else
			{
				// For the other types, the value string must parse as an int. For example, "12" is
				// stored as element id 12. A non-numeric value throws NumberFormatException, which
				// this catch block does not handle.
				map.put("elementid",new Integer(boardfield.getValue()));
			}
	        sqlMap.insert("Board.addSubContents",map);
		}
		catch(SQLException sqle)
		{
			Logger.error(sqle,sqle.fillInStackTrace());
		}
	}

	public static void modifySubContents(BoardField boardfield)
	{
		try
		{
			// The whole BoardField is passed, and the statement picks whichever properties it
			// needs.
			sqlMap.update("Board.modifySubContents", boardfield);
		}
		catch(SQLException sqle)
		{
			Logger.error(sqle,sqle.fillInStackTrace());
		}
	}


	public static void removeSubContents(int contentid)
	{
		try
		{
			sqlMap.delete("Board.removeSubContents",new Integer(contentid));
		}
		catch(SQLException sqle)
		{
			Logger.error(sqle,sqle.fillInStackTrace());
		}
	}

	public static void removeAllSubContents(int boardid)
	{
		try
		{
			// Deletes by board id, so one call covers every content of that board.
			sqlMap.delete("Board.removeAllSubContents",new Integer(boardid));
		}
		catch(SQLException sqle)
		{
			Logger.error(sqle,sqle.fillInStackTrace());
		}
	}
}
