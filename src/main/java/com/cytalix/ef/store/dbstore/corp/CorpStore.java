/*
 * Reads corporations and partners through SQL map statements into Corp objects or arrays. Each
 * reader catches every exception and logs it, returning a fallback instead: an empty Corp, null, a
 * null array or 0, depending on the method. getPartnerList runs two queries, one counting all
 * matches and one fetching the requested page, and stores the count on the first returned element.
 */
package com.cytalix.ef.store.dbstore.corp;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;
import java.util.List;

public class CorpStore
{
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf
            .getEFSqlMapConfig());

    public static Corp getCorp(String corpid)
    {
        Corp corp = new Corp();

        try
        {
            // If no row matches, the result is null; the blank Corp above is returned only when
            // the query throws.
            corp = (Corp) sqlMap.queryForObject("Corp.getCorp", corpid);
        }

        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
        }

        return corp;
    }

    public static Corp getPartner(String partnerid)
    {
        Corp corp = new Corp();

        try
        {
            // Uses the same fallback as getCorp.
            corp = (Corp) sqlMap.queryForObject("Corp.getPartner", partnerid);
        }

        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
        }

        return corp;
    }

    /**
     * 파트너사명으로 파트너사 정보 반환
     */
    public static Corp getPartnerByName(String name)
    {
        Corp partner = null;

        try
        {
            // Because partner starts as null, a name with no match and a failed query both return
            // null.
            partner = (Corp) sqlMap.queryForObject("Corp.getPartnerByName",
                    name);
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
        }

        return partner;
    }

    public static String getCorpId(String name)
    {
        String corpid = null;

        try
        {
            // Returns null for an unknown name or when the query fails.
            corpid = (String) sqlMap.queryForObject("Corp.getCorpId", name);
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
        }

        return corpid;
    }

    public static Corp[] getAllCorp(String search, String useName,
            String useId, String orderFld, int page, int pageLen)
    {
        Corp[] corps = null;
        List list = null;

        // Only the exact string 'true' turns a filter on; a null flag throws NullPointerException
        // before the try block is reached.
        boolean _useName = useName.equals("true");
        boolean _useId = useId.equals("true");

        if (page < 1)
        {
            page = 1;
        }

        if (pageLen < 1)
        {
            pageLen = 10;
        }

        try
        {
            HashMap map = new HashMap();

            // The same search text goes into both keys, and a key whose filter is off is set to
            // null.
            map.put("name", (_useName ? search : null));
            map.put("corpid", (_useId ? search : null));
            map.put("order", orderFld);

            list = sqlMap.queryForList("Corp.getAllCorp", map);
            corps = makeCorps(list);
        }
        catch (Exception e)
        {
            // On failure corps stays null, not an empty array.
            Logger.error(e, e.fillInStackTrace());
        }

        return corps;
    }

    public static Corp[] getPartnerList(String search, int page, int pageLen)
    {
        Corp[] partners = null;
        List list = null;
        int total = 0;

        if (page < 1)
        {
            page = 1;
        }

        // A pageLen of -1 asks for everything and is mapped to 2100000000 rows; any other value
        // below 1 falls back to 10.
        if (pageLen == -1)
        {
            pageLen = 2100000000;
        }
        else if (pageLen < 1)
        {
            pageLen = 10;
        }

        try
        {
            HashMap map = new HashMap();
            map.put("search", search);

            list = sqlMap.queryForList("Corp.getPartnerList", map);
            // The first query uses only the search key, so its size is the total number of
            // matches.
            total = list.size();

            list.clear();

            // The offset is (page - 1) * pageLen: page 3 with pageLen 10 starts at row 20 and
            // fetches 10 rows.
            map.put("start", new Integer((page - 1) * pageLen));
            map.put("num", new Integer(pageLen));

            list = sqlMap.queryForList("Corp.getPartnerPageList", map);
            partners = makeCorps(list);

            if (total > 0)
            {
                // The total is stored only on the first element of the page, so it is available
                // only when the page has at least one row.
                partners[0].setTotal(total);
            }
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
        }

        return partners;
    }

    public static int getCorpCount()
    {
        int partnerCnt = 0;

        try
        {
            // Returns 0 when the query fails, the same value as an empty table.
            partnerCnt = ((Integer) sqlMap.queryForObject("Corp.getCorpCount"))
                    .intValue();
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
        }

        return partnerCnt;
    }

    public static int getPartnerCount(String corpid)
    {
        // Stays 0 when the query fails.
        int partnerCnt = 0;

        try
        {
            HashMap map = new HashMap();
            map.put("corpid", corpid);
            partnerCnt = ((Integer) sqlMap
                    .queryForObject("Corp.getPartnerCount")).intValue();
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
        }

        return partnerCnt;
    }

    /**
     * Copies list elements by index; every element must be a Corp, or the cast throws
     * ClassCastException.
     */
    public static Corp[] makeCorps(List list)
    {
        Corp[] corps = new Corp[list.size()];

        for (int i = 0; i < list.size(); i++)
        {
            corps[i] = (Corp) list.get(i);
        }

        return corps;
    }
}
