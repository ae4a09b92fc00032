/*
 * Reads legacy corporation rows through a shared static iBATIS SqlMapClient. Each list query's
 * rows are copied into a Corp array by makeCorps. Any exception is logged and the query method
 * returns null, so callers must tell null (failure) from an empty array (no rows).
 */
package com.cytalix.ef.store.dbstore.legacy;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.util.Logger;

import java.util.List;

/**
 * 이름: LegacyCorpStore Class 내용: 기관 저장/검색 Class
 *
 */
public class LegacyCorpStore {
    private static SqlMapClient sqlMap = SqlMapConfig
            .getSqlMap(Conf.getEFSqlMapConfig());

    public static Corp[] getLegacyCorpInfo() {
        Corp[] corps = null;
        List list = null;
        try {
            list = sqlMap.queryForList("Legacy.getLegacyCorpInfo");
            corps = makeCorps(list);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return corps;
    }

    /**
     * 기관 객체 리스트를 만드는 메소드
     *
     * @param list
     * @return Corp 배열
     */
    public static Corp[] makeCorps(List list) {
        // A null list yields an empty array instead of a NullPointerException.
        if (list == null)
            return new Corp[0];
        Corp[] corps = new Corp[list.size()];
        for (int i = 0; i < list.size(); i++) {
            corps[i] = (Corp) list.get(i);
        }
        return corps;
    }

    /**
     * The corporation id is the single parameter of the mapped query.
     */
    public static Corp[] getDelLegacyCorpInfo(String corpid) {
        Corp[] corps = null;
        List list = null;
        try {
            list = sqlMap.queryForList("Legacy.getDelLegacyCorpInfo", corpid);
            corps = makeCorps(list);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return corps;
    }

    public static Corp[] getUpLegacyCorpInfo() {
        Corp[] corps = null;
        List list = null;
        try {
            list = sqlMap.queryForList("Legacy.getUpLegacyCorpInfo");
            corps = makeCorps(list);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return corps;
    }

    public static Corp[] getAddLegacyCorpInfo() {
        Corp[] corps = null;
        List list = null;
        try {
            list = sqlMap.queryForList("Legacy.getAddLegacyCorpInfo");
            corps = makeCorps(list);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return corps;
    }
}
