/*
 * Writes IP range rows through iBATIS SQL map statements. Every method is synchronized on the
 * class, so writes made through this class run one at a time. Failures are logged and reported as
 * CreateFailureException.
 */
package com.cytalix.ef.store.dbstore.config;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.IpRange;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

/**
 * ip 기록기. ip 정보를 database 에 기록하는 클래스
 *
 * @FileName : IpCreator.java
 */
public class IpCreator
{
    private static SqlMapClient sqlMap = 
        SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    public synchronized static void addIpInfo(IpRange ip) throws CreateFailureException
    {

        try
        {
            // The sequence statement is issued before the insert, and both take the same IpRange
            // as their parameter.
            sqlMap.update("Ip.updateIpInfoSeq", ip);
            sqlMap.insert("Ip.addIpInfo", ip);
        }
        catch (SQLException e)
        {
            Logger.error(e, e.fillInStackTrace());
            throw new CreateFailureException("failed to add IP information");
        }
    }

    public synchronized static void updateIpInfo(IpRange ip) throws CreateFailureException
    {
        int rows = 0;

        try
        {
            rows = sqlMap.update("Ip.updateIpInfo", ip);
        }
        catch (SQLException e)
        {
            Logger.error(e, e.fillInStackTrace());
        }

        // A SQL error is only logged and leaves rows at 0, so an error and an update that matched
        // no row end in the same exception.
        if (rows == 0)
        {
            throw new CreateFailureException("failed to remove IP information");
        }
    }

    public synchronized static void removeIpInfo(int seq) throws CreateFailureException
    {
        int rows = 0;

        try
        {
            rows = sqlMap.delete("Ip.removeIpInfo", new Integer(seq));
        }
        catch (SQLException e)
        {
            Logger.error(e, e.fillInStackTrace());
        }

        // Zero deleted rows, whether from a SQL error or a seq with no matching row, raises the
        // exception.
        if (rows == 0)
        {
            throw new CreateFailureException("failed to remove IP information");
        }
    }

    public synchronized static void addDefaultIp(IpRange ip) throws CreateFailureException
    {

        try
        {
            // Uses its own insert statement and issues no sequence update first, unlike addIpInfo.
            sqlMap.insert("Ip.insDefault", ip);
        }
        catch (SQLException e)
        {
            Logger.error(e, e.fillInStackTrace());
            throw new CreateFailureException("failed to add default IP information");
        }
    }
}
