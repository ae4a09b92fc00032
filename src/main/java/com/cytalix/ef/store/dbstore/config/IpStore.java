/*
 * Reads IP range rows through iBATIS SQL map statements and returns them as single IpRange objects
 * or as arrays. The two list readers supply IpChecker's range tests; on any failure they log the
 * error and return an empty array, so a caller's loop simply finds no range.
 */
package com.cytalix.ef.store.dbstore.config;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.IpRange;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;

import java.util.List;

/**
 * ip 판독기. 데이터베이스로부터 ip 정보를 읽어들이는 클래스
 *
 * @FileName : IpStore.java
 */
public class IpStore
{
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf
            .getEFSqlMapConfig());

    public static IpRange getIp(int seq)
    {
        IpRange ip = new IpRange();

        try
        {
            // If no row matches, the result is null; the empty IpRange created above is returned
            // only when the query throws.
            ip = (IpRange) sqlMap.queryForObject("Ip.getIp", new Integer(seq));
        }

        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
        }

        return ip;
    }

    public static IpRange[] getAllowedIpList()
    {
        IpRange[] ipList = null;
        List list = null;

        try
        {
            list = sqlMap.queryForList("Ip.getAllowedIpList");
            ipList = makeIps(list);
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
            // An empty array here means no address counts as allowed by this list.
            ipList = new IpRange[0];
        }

        return ipList;
    }

    public static IpRange[] getLimitedIpList()
    {
        IpRange[] ipList = null;
        List list = null;

        try
        {
            list = sqlMap.queryForList("Ip.getLimitedIpList");
            ipList = makeIps(list);
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
            // An empty array here means no address is blocked.
            ipList = new IpRange[0];
        }

        return ipList;
    }

    /**
     * Copies list elements into an array by index; every element must be an IpRange, or the cast
     * throws ClassCastException.
     */
    public static IpRange[] makeIps(List list)
    {
        IpRange[] ips = new IpRange[list.size()];

        for (int i = 0; i < list.size(); i++)
        {
            ips[i] = (IpRange) list.get(i);
        }

        return ips;
    }
}
