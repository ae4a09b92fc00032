/*
 * Reads field elements through the Board mapped statements, either all elements under a key id as
 * an array or one element by its element id. A SQLException is logged and ends in a null return.
 * For the array query, that null is distinct from the empty array returned when nothing matches.
 */
package com.cytalix.ef.store.dbstore.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.board.FieldElement;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.List;

/**
 * Description : 게시판 필드엘리먼트정보를 검색한다.
 * @function  : getElements(int keyid), getElement(int elementid)
 **/

public class FieldElementStore {

	private static  SqlMapClient          sqlMap  = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * Returns an empty array when the key id has no elements, and null only when the query throws
	 * SQLException.
	 */
	public static FieldElement[] getElements(int keyid)
	{
		FieldElement[] elements = null;
		List list = null;
		try
		{
			list = sqlMap.queryForList("Board.getElements",new Integer(keyid));
      
			elements= makeFieldElement(list);
		}
		catch(SQLException sqle)
		{
			Logger.error(sqle,sqle.fillInStackTrace());
		}
        return elements;
	}


	public static FieldElement getElement(int elementid)
	{
		FieldElement fe = null;
		try
		{
			// A null result can mean that no row matched or that the query failed and was logged.
			fe = (FieldElement)sqlMap.queryForObject("Board.getElement",new Integer(elementid));
		}
		catch(SQLException sqle)
		{
			Logger.error(sqle,sqle.fillInStackTrace());
		}
        return fe;
	}

    /**
     * Copies the list into a typed array of the same length and order. Any item that is not a
     * FieldElement throws ClassCastException.
     */
    private static FieldElement[] makeFieldElement(List list) {

	      FieldElement[] elements = new FieldElement[list.size()];

	      for(int i=0 ; i<list.size();i++)
	      {
	        elements[i] = (FieldElement)list.get(i);
	      }

	      return elements;
	}
}
