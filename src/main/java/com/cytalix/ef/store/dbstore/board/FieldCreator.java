/*
 * Writes board field definitions through the Board mapped statements: an insert that returns the
 * generated key, an update, and a delete by key id. Each method logs any SQLException. It then
 * turns a zero key or a zero row count into CreateFailureException, so callers see one failure
 * type whatever the cause.
 */
package com.cytalix.ef.store.dbstore.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.board.BoardField;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

/**
 * Description : 게시판 필드관리정보를 추가, 수정, 삭제한다.
 * @function  : addField(BoardField boardfield), modifyField(BoardField boardfield),
 *              removeField(BoardField boardfield)
 **/

public class FieldCreator {

    /**
     * One client is shared by every static method here; it is created when the class is
     * initialised, from the EF sql map configuration.
     */
    private static SqlMapClient sqlMap   = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    public static int addField(BoardField boardfield) throws CreateFailureException {
    	
      int keyid = 0;
      
      try
      {
        // The insert result is cast to Integer, so the Board.addField statement has to yield the
        // generated key as its result.
        keyid = ((Integer)sqlMap.insert("Board.addField",boardfield)).intValue();
        Logger.debug("add filedid : " + keyid);
      }
      catch(SQLException sqle)
      {
        Logger.error(sqle,sqle.fillInStackTrace());
      }
      
      // Zero covers both a logged SQLException and a statement that produced key 0; either way the
      // caller gets CreateFailureException instead of a key.
      if(keyid == 0){
         Logger.debug("keyid ? : " + keyid);
		 throw new CreateFailureException();
      }
      
      return keyid;
    }



    public static void modifyField(BoardField boardfield) throws CreateFailureException {

	 int rows   = 0;

     try
     {
       rows = sqlMap.update("Board.modifyField",boardfield);
     }
     catch(SQLException sqle)
     {
       Logger.error(sqle,sqle.fillInStackTrace());
     }
	 
	 // Zero rows, whether no field matched or the update failed and was logged, becomes
	 // CreateFailureException.
	 if(rows == 0){
		 throw new CreateFailureException();
     }
    }

    public static void removeField(BoardField boardfield) throws CreateFailureException {

	 int rows   = 0;

     try
     {
       // Only the key id is sent to the statement, so the other properties of boardfield play no
       // part in the delete.
       rows = sqlMap.delete("Board.removeField",new Integer(boardfield.getKeyid()));
     }
     catch(SQLException sqle)
     {
       Logger.error(sqle,sqle.fillInStackTrace());
     }
	 
	 if(rows == 0){
		 throw new CreateFailureException();
     }
    }


}
