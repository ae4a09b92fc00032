/*
 * Writes field element rows through the Board mapped statements: insert, update, delete of one
 * element by element id, and delete of all elements under a key id. Insert only logs a
 * SQLException and returns normally. Update and both deletes throw CreateFailureException when no
 * row is affected, which includes the case where the SQL failed and was logged.
 */
package com.cytalix.ef.store.dbstore.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.board.FieldElement;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

/**
 * Description : 게시판 필드엘리먼트정보를 추가, 수정, 삭제한다.
 * @function  : addElement(FieldElement fieldelement), removeElement(int elementid),
 *              modifyElement(FieldElement fieldelement),removeElements(int keyid)
 **/

public class FieldElementCreator {

    /**
     * Shared client for all methods, created once when the class is initialised.
     */
    private static SqlMapClient sqlMap   = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    /**
     * The caller gets no failure signal from this method: a SQLException is logged, and the insert
     * result is discarded.
     */
    public static void addElement(FieldElement fieldelement) {
      try
      {
        sqlMap.insert("Board.addElement",fieldelement);
      }
      catch(SQLException sqle)
      {
        Logger.error(sqle,sqle.fillInStackTrace());
      }
    }

    public static void modifyElement(FieldElement fieldelement) throws CreateFailureException {

	 int rows   = 0;

     try
     {
       // A missing element and a logged SQLException both leave rows at 0 and throw.
       rows = sqlMap.update("Board.modifyElement",fieldelement);
     }
     catch(SQLException sqle)
     {
       Logger.error(sqle,sqle.fillInStackTrace());
     }

	 if(rows == 0){
		 throw new CreateFailureException();
     }
    }

    public static void removeElement(int elementid) throws CreateFailureException {

	 int rows   = 0;

     try
     {
       // The element id is boxed because the statement takes an object parameter.
       rows = sqlMap.delete("Board.removeElement",new Integer(elementid));
     }
     catch(SQLException sqle)
     {
       Logger.error(sqle,sqle.fillInStackTrace());
     }
	 
	 // Zero deleted rows, from an unknown element id or a logged SQLException, throws
	 // CreateFailureException.
	 if(rows == 0){
		 throw new CreateFailureException();
     }
    }

    /**
     * Removes every element row stored under the given key id with one statement.
     */
    public static void removeElements(int keyid) throws CreateFailureException {

	 int rows   = 0;

     try
     {
       rows = sqlMap.delete("Board.removeElements",new Integer(keyid));
     }
     catch(SQLException sqle)
     {
       Logger.error(sqle,sqle.fillInStackTrace());
     }
	 
	 // A key id that has no element rows deletes 0 rows and so throws CreateFailureException, the
	 // same as a failed delete.
	 if(rows == 0){
		 throw new CreateFailureException();
     }
    }
}
