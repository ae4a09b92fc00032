/*
 * Uses a single SQL map count query to decide whether a corporation id is still free to use.
 */
package com.cytalix.ef.store.dbstore.corp;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;

public class CorpChecker
{
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    public static boolean isAvailable(String corpid)
    {
        Integer rows = new Integer("0");

        try
        {
            rows = (Integer) sqlMap.queryForObject("Corp.isAvailable", corpid);
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
            // A failed query reports the id as unavailable.
            return false;
        }

        // The id is available only when the count is below 1: 0 existing rows gives true, while 1
        // or more gives false.
        if (rows.intValue() < 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
