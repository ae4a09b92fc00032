/*
 * Reads RSS data through the shared SqlMapClient: getSeq fetches a sequence number from
 * Rss.getSeq, and getRssBySeq loads one RssVO by that number. Each query is wrapped in start,
 * commit and end transaction calls. SQL errors are logged rather than thrown, so failures surface
 * as 0 or null.
 */
package com.cytalix.ef.store.dbstore.rss;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.rss.RssVO;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

public class RssStore {
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    public static int getSeq(){
    	int seq = 0 ;
    	try {
    	    sqlMap.startTransaction();
    	    // Only SQLException is caught, so a query yielding no row throws NullPointerException
    	    // on unboxing straight to the caller.
    	    seq = (Integer)sqlMap.queryForObject("Rss.getSeq");
    	    sqlMap.commitTransaction();
    	}
		catch (SQLException ex) {
			Logger.error(ex, ex.fillInStackTrace());
		}
		finally {
		    try {
		    	sqlMap.endTransaction();
		    }
		    catch (SQLException ex1) {
		    }
		}

      return seq;
    }
    public static RssVO getRssBySeq(int seq){
        RssVO rssVO = null ;
        try {
            sqlMap.startTransaction();
            // Returns null both when no row matches the seq and when the query fails.
            rssVO = (RssVO)sqlMap.queryForObject("Rss.getRssBySeq", seq);
            sqlMap.commitTransaction();
        }
        catch (SQLException ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }
        finally {
            try {
                sqlMap.endTransaction();
            }
            catch (SQLException ex1) {
            }
        }

      return rssVO;
    }
}
