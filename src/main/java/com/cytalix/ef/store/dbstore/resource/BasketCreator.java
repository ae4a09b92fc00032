/*
 * Writes basket entries through named iBATIS inserts and deletes. addBasketResources wraps a
 * series of addBasketResource calls in one transaction on the shared SqlMapClient. Both of those
 * methods are synchronized on the class, so a batch and a single insert cannot run at the same
 * time. removeBasketResource is not synchronized, and it reports a delete that removes nothing as
 * CreateFailureException.
 */
package com.cytalix.ef.store.dbstore.resource;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

public class BasketCreator
{


	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    /**
     * All rows are inserted in one transaction. A failed row throws CreateFailureException, so no
     * row is committed.
     */
    public static synchronized void addBasketResources (Resource[] rows) 
    throws CreateFailureException
    {
        try 
        {
        	sqlMap.startTransaction();
            for (int i = 0; i < rows.length; i++) 
            {  
            	addBasketResource(rows[i]);
            }
            sqlMap.commitTransaction();
        } catch (SQLException sqle) {
            Logger.error(sqle, sqle.fillInStackTrace());
            throw new CreateFailureException("failed to add basket resources");
    	    
        } finally {
        	try {
        	    sqlMap.endTransaction();
        	} 
            catch (SQLException sqle) 
            {
        	}
        }
        
        
    }

    public static synchronized void addBasketResource (Resource r) 
    throws CreateFailureException {
        
    	try {
        	// When this is called outside addBasketResources, no transaction has been started, so
        	// the insert runs on its own.
        	sqlMap.insert("Resource.addBasketResource", r);
        } catch (SQLException sqle) {
            Logger.error(sqle, sqle.fillInStackTrace());
            throw new CreateFailureException("failed to add basket resource");
        } 
        
    }

    public static void removeBasketResource(Resource r) throws CreateFailureException {

		int rows = 0;
        try {
        	
        	rows = sqlMap.delete("Resource.removeBasketResource", r);
        } catch (SQLException sqle) {
            Logger.error(sqle, sqle.fillInStackTrace());

        } 

		// rows is still 0 after a SQLException, so a failed delete and a missing row give the same
		// exception.
		if( rows == 0 )
			throw new CreateFailureException("failed to remove resource");

	}



}
