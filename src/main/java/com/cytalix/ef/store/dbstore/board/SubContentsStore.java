/*
 * Reads stored field values for one board content, and checks whether any stored value refers to a
 * key id. Query rows are copied into a BoardField array by makeFields. On SQLException the error
 * is logged and the method returns null or false.
 */
package com.cytalix.ef.store.dbstore.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.board.BoardField;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * Description : 게시판 필드정보를 검색한다.
 * @function  : getSubContents(), isFieldExist, makeFields
 **/

public class SubContentsStore {

	
  private static  SqlMapClient          sqlMap  = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

  /**
   * The three ints are boxed into a map under boardid, contentid and mode; the parameter
   * contentsid is stored under the key contentid.
   */
  public static BoardField[] getSubContents(int boardid,int contentsid,int mode) {
	    
	  BoardField[] fields = null;
	  List list = null;
	  try
	  {
		  HashMap map = new HashMap();
		  map.put("boardid",new Integer(boardid));
		  map.put("contentid",new Integer(contentsid));
		  map.put("mode",new Integer(mode));
		  
		  list = sqlMap.queryForList("Board.getSubContents",map);
		  fields = makeFields(list);
	  }
	  catch(SQLException sqle)
	  {
	   	Logger.error(sqle,sqle.fillInStackTrace());
	  }
      // Null here means the query failed; an empty array means no values matched.
      return fields;
 }

 public static boolean isFieldExist(int keyid)
 {
	 boolean isExist =false;
	 List list = null; 
		
	 try
	 {
		list = sqlMap.queryForList("Board.isFieldExist",new Integer(keyid));
	   	 // True as soon as the query returns at least one row.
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
  public static BoardField[] makeFields(List list) {

      BoardField[] fields = new BoardField[list.size()];

      for(int i=0 ; i<list.size();i++)
      {
         fields[i] = (BoardField)list.get(i);
      }

      return fields;
    }
}
