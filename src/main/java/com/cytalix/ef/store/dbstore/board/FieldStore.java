/*
 * Reads board field definitions: one field by key id with its elements attached from
 * FieldElementStore, lists filtered by a search string or by board id, and an existence check on a
 * key. List results are copied into BoardField arrays by makeField. A SQLException is logged and
 * leaves the result null, or false for the existence check.
 */
package com.cytalix.ef.store.dbstore.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.board.BoardField;
import com.cytalix.ef.board.FieldElement;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * Description : 게시판 필드정보를 검색한다.
 * @function  : getField(int keyid), getFieldList(), getFieldList(String search),
 *              getField(String boardid), isExistField(String key)
 **/

public class FieldStore {


	private static  SqlMapClient          sqlMap  = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * Two queries run, the field row and then its elements. The elements are fetched even when the
	 * field row is missing, but they are attached only when it exists. If
	 * FieldElementStore.getElements logged an error, it returns null, and that null is set as the
	 * elements.
	 */
	public static BoardField getField(int keyid)
	{
		BoardField field  = null;
		FieldElement[] elements = null;
		try
		{
			field = (BoardField)sqlMap.queryForObject("Board.getField",new Integer(keyid));
			elements = FieldElementStore.getElements(keyid);
			if(field != null) field.setElements(elements);
		}
		catch(SQLException sqle)
		{
			Logger.error(sqle,sqle.fillInStackTrace());
		}
        return field;
	}

    public static BoardField[] getFieldList(String search) {
    	
    	BoardField[] fields = null;
		List list = null;
		try
		{
			// The search term goes into a map under the key search, which is the name the mapped
			// statement reads it by.
			HashMap map = new HashMap();
			map.put("search",search);
			
			list = sqlMap.queryForList("Board.getFieldList",map);
			fields= makeField(list);
		}
		catch(SQLException sqle)
		{
			Logger.error(sqle,sqle.fillInStackTrace());
		}
        return fields;
    }
	
	/**
	 * Delegates with an empty search string; what that matches is decided by the
	 * Board.getFieldList statement.
	 */
	public static BoardField[] getFieldList() {

      return getFieldList("");

    }

    /**
     * Returns every field row the board-id query yields, as an array rather than a single field.
     */
    public static BoardField[] getField(String boardid) {
      BoardField[] fields = null;
	  List list = null;
	  try
	  {
	  	list = sqlMap.queryForList("Board.getFieldListByBoarid",boardid);
        fields= makeField(list);
	  }
	  catch(SQLException sqle)
	  {
	   	Logger.error(sqle,sqle.fillInStackTrace());
	  }
      return fields;
    }
    
    
    public static boolean isExistField(String key)
	{
    	boolean isExist =false;
		List list = null; 
		
		try
		{
			list = sqlMap.queryForList("Board.isExistKey",key);
	   		// Any returned row counts as a match; the row contents are not inspected.
	   		if(list.size()>0)	isExist=true;
		}
		catch(SQLException sqle)
		{
			Logger.error(sqle,sqle.fillInStackTrace());
		}
 		
    	return isExist;
	}

    /**
     * Copies list items into an array of the same length and order. Any item that is not a
     * BoardField throws ClassCastException.
     */
    public static BoardField[] makeField(List list) {

      BoardField[] fields = new BoardField[list.size()];

      for(int i=0 ; i<list.size();i++)
      {
         fields[i] = (BoardField)list.get(i);
      }

      return fields;
    }
}
