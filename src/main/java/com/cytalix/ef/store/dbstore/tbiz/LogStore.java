/*
 * Pages through TBiz log rows for a server and a user. getLogs turns a 1-based page number into an
 * offset and a row limit, runs TBiz.getLogs, and copies the result into an XMLBean array through
 * makeLogs. Any error is logged and yields null instead of an array.
 */
package com.cytalix.ef.store.dbstore.tbiz;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.tbiz.bean.XMLBean;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;
import java.util.List;

public class LogStore {
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    public static XMLBean[] getLogs(String svr_id, String usr_id, int page, int pageLen) {
        XMLBean[] logs = null;
        List list = null;

        Logger.debug(svr_id);
        Logger.debug(usr_id);
        Logger.debug(page + "x");
        // All four inputs are written to the debug log before the query, with an x appended to the
        // two numbers.
        Logger.debug(pageLen + "x");

        try {
            HashMap map = new HashMap();
            map.put("svr_id", svr_id);
            map.put("usr_id", usr_id);
            // Page 1 starts at offset 0; for example, page 3 with pageLen 20 gives start 40 and
            // num 20.
            map.put("start", new Integer((page - 1) * pageLen));
            map.put("num", new Integer(pageLen));

            list = sqlMap.queryForList("TBiz.getLogs", map);
            logs = makeLogs(list);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }

        return logs;
    }

    public static XMLBean[] makeLogs(List list) {
        // An empty list gives an empty array; each element must be an XMLBean, or the cast throws
        // ClassCastException.
        XMLBean[] logs = new XMLBean[list.size()];

        for (int i = 0; i < list.size(); i++) {
            logs[i] = (XMLBean)list.get(i);

        }

        return logs;

    }
}
