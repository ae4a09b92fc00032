/*
 * Lists the subfolders of a folder that a logged-in user may see, streaming
 * Resource.getSubFolderListForPerm rows through a ResourceRowHandler so that each folder id comes
 * back once with merged permissions.
 */
package com.cytalix.ef.store.dbstore.resource;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.LinkedHashMap;

public class SearchStore {
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    public static Resource[] getFolderList(String folderid, int start, int limit, int depth, LoginSessionListener login) {        
        LinkedHashMap map = new LinkedHashMap();
        map.put("perm", new Integer(2));
        map.put("CORP", new Integer(Resource.CORP));
        map.put("corpid", login.getCorpid());
        map.put("ORG", new Integer(Resource.ORG));
        map.put("orgid", login.getOrgid());
        map.put("PRIVATE", new Integer(Resource.PRIVATE));
        map.put("userid", login.getUserid());
        map.put("GRANT", new Integer(32));
        map.put("LIST", new Integer(1));
        map.put("folderid", folderid);
        map.put("depth", depth);
        ResourceRowHandler rowHandler = new ResourceRowHandler();
        try {
        	sqlMap.queryWithRowHandler("Resource.getSubFolderListForPerm", map, rowHandler);
        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        // After a failed query the array holds only the rows handled before the failure, possibly
        // none; it is never null.
        return rowHandler.getReturnList();
    }
}
