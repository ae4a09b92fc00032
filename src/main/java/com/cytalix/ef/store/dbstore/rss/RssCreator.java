/*
 * Builds a parameter map from an RSS entry's fields and the SHARE_LIMITCOUNT system setting. It
 * inserts the map through the shared SqlMapClient inside an explicit transaction. SQL failures are
 * logged and swallowed, so callers get no sign that the insert failed.
 */
package com.cytalix.ef.store.dbstore.rss;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.rss.RssVO;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class RssCreator {
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    public static void addRssInfo(int seq, String u, String s, String t, String fromurl, String tourl){
    	Map map = new HashMap();
    	map.put("seq", seq);
    	SysConf sysConf = SysConfManager.getSystem();
    	// The limitdate key receives SHARE_LIMITCOUNT parsed as an int; a missing or non-numeric
    	// setting throws NumberFormatException before the transaction starts.
    	map.put("limitdate", Integer.parseInt( (String)sysConf.get("SHARE_LIMITCOUNT")) );
        map.put("u", u);
        map.put("s", s);
        map.put("t", t);
        map.put("fromurl", fromurl);
        map.put("tourl", tourl);
        RssVO rss = null;

        try {
        	sqlMap.startTransaction();
            rss = (RssVO)sqlMap.insert("Rss.addRssInfo", map);
            sqlMap.commitTransaction();
        }
        catch (SQLException ex) {
			Logger.error(ex, ex.fillInStackTrace());
        }
        finally {
            try {
                // Runs after both commit and failure; iBATIS rolls back when commit was not
                // reached, and any error from ending is ignored.
                sqlMap.endTransaction();
            }
            catch (SQLException ex1) {
            }
        }

    }
}
