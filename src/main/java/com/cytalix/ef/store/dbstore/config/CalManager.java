/*
 * Reads and writes one calendar data value through iBATIS SQL map statements, behind a lazily
 * created singleton that holds no per-instance state; the SQL map client is a static field shared
 * by every caller, so getData and updateValue work the same from any instance.
 */
package com.cytalix.ef.store.dbstore.config;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;

import java.sql.SQLException;

/**
 * 달력정보 관리기
 *
 * @FileName : CalManager.java
 */
public class CalManager
{
    private static CalManager instance = null;

    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    private CalManager()
    {
    }

    /**
     * 달력정보 관리기 인스턴스 얻기
     *
     * @return 달력정보 관리기 인스턴스
     */
    public static synchronized CalManager getInstance()
    {
        if (instance == null)
        {
            instance = new CalManager();
        }
        return instance;
    }

    public String getData()
    {
        String calData = "";
        try
        {
            // A null query result and a failed query both come back as the empty string, so a
            // caller cannot tell a missing value from an error.
            calData = java.util.Objects.toString(sqlMap.queryForObject("Config.getCalData"), "");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return calData;
    }

    public void updateValue(String time)
    {
        try
        {
            sqlMap.update("Config.udpCalData", time);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            // Unlike getData, a failed update is rethrown as an unchecked exception, so the caller
            // sees the failure.
            throw new IllegalStateException(e);
        }
    }
}
