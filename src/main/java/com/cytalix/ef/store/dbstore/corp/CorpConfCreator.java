/*
 * Adds, modifies and removes a corporation's configuration row through SQL map statements,
 * rejecting an empty corporation id with InvalidCorpException before any database call. The add
 * and modify methods wrap failures in CreateFailureException. Only removeCorp is synchronized.
 */
package com.cytalix.ef.store.dbstore.corp;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.corp.InvalidCorpException;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

public class CorpConfCreator
{
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf
            .getEFSqlMapConfig());

    public static void addCorp(Corp corp) throws CreateFailureException, InvalidCorpException
    {
        // Only an empty id is rejected here; a null id throws NullPointerException from length().
        if (corp.getCorpid().length() <= 0)
        {
            throw new InvalidCorpException("invalid corporation domain");
        }

        try
        {
            sqlMap.insert("Corp.addConf", corp);
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
            throw new CreateFailureException("add corporation config failed");
        }
    }

    public static void modifyCorp(Corp corp) throws InvalidCorpException, CreateFailureException
    {
        if (corp.getCorpid().length() <= 0)
        {
            throw new InvalidCorpException("invalid corporation domain");
        }

        try
        {
            sqlMap.update("Corp.modifyConf", corp);
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
            throw new CreateFailureException("modify corporation config failed");
        }
    }

    public synchronized static void removeCorp(String corpid) throws InvalidCorpException, CreateFailureException
    {
        if (corpid.length() <= 0)
        {
            throw new InvalidCorpException("invalid corporation id");
        }

        try
        {
            // A failed delete is only logged and the method returns normally; a delete that
            // matches no row is not checked.
            sqlMap.delete("Corp.removeConf", corpid);
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
        }
    }
}
