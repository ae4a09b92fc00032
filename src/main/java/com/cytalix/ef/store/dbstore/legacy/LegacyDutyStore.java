package com.cytalix.ef.store.dbstore.legacy;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.duty.Duty;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.util.Logger;

import java.util.List;

/**
 * 이름: LegacyDutyStore Class 내용: 직책 저장/검색 Class
 *
 */
public class LegacyDutyStore {
    private static SqlMapClient sqlMap = SqlMapConfig
            .getSqlMap(Conf.getEFSqlMapConfig());

    /**
     * 직책정보를 추출하는 메소드
     *
     * @return Object Duty list
     */
    public static Duty[] getLegacyDutyInfo() {
        // Returns null on error. Every returned Duty already carries the default-domain corp id
        // set by makeDuties.
        Duty[] duties = null;
        List list = null;
        try {
            list = sqlMap.queryForList("Legacy.getLegacyDutyInfo");
            duties = makeDuties(list);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return duties;
    }

    /**
     * 삭제된 직책정보를 추출하는 메소드
     *
     * @return Object Duty list
     */
    public static Duty[] getDelLegacyDutyInfo() {
        // Same rules as getLegacyDutyInfo.
        Duty[] duties = null;
        List list = null;
        try {
            list = sqlMap.queryForList("Legacy.getDelLegacyDutyInfo");
            duties = makeDuties(list);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return duties;
    }

    /**
     * 직책 객체 리스트를 만드는 메소드
     *
     * @param list
     *            List list
     * @return Duty object list
     */
    public static Duty[] makeDuties(List list) {
        // list must not be null. Each Duty from the query is changed in place, not copied.
        Duty[] duties = new Duty[list.size()];
        for (int i = 0; i < list.size(); i++) {
            duties[i] = (Duty) list.get(i);
            // Every duty's corp id is replaced with the DEFAULT_DOMAIN system setting. If get
            // returns null, string concatenation stores the text "null".
            duties[i].setCorpid(SysConfManager.getSystem().get("DEFAULT_DOMAIN")
                    + "");
        }
        return duties;
    }

    /**
     * 추가된 직책정보를 추출하는 메소드
     *
     * @return Object Duty list
     */
    public static Duty[] getAddLegacyDutyInfo() {
        // Same rules as getLegacyDutyInfo.
        Duty[] duties = null;
        List list = null;
        try {
            list = sqlMap.queryForList("Legacy.getAddLegacyDutyInfo");
            duties = makeDuties(list);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return duties;
    }

    /**
     * 갱신된 직책정보를 추출하는 메소드
     *
     * @return Object Duty list
     */
    public static Duty[] getUpLegacyDutyInfo() {
        // Same rules as getLegacyDutyInfo.
        Duty[] duties = null;
        List list = null;
        try {
            list = sqlMap.queryForList("Legacy.getUpLegacyDutyInfo");
            duties = makeDuties(list);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return duties;
    }
}
