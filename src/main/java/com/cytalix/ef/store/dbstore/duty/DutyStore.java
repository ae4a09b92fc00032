package com.cytalix.ef.store.dbstore.duty;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.duty.Duty;
import com.cytalix.ef.util.Logger;

import java.util.List;

/**
 * 이름: DutyStore Class 내용: 직책 저장/검색 Class
 *
 */
public class DutyStore {
    private static SqlMapClient sqlMap = SqlMapConfig
            .getSqlMap(Conf.getEFSqlMapConfig());

    /**
     * 직책아이디로 직책정보를 추출하는 메소드
     *
     * @param dutyid
     *            String dutyid 검색에 필요한 직책아이디
     * @return 직책아이디를 기조키로 가진 Duty Object
     */
    public static Duty getDuty(String dutyid) {
        // Returns null when no row matches. Returns this empty Duty only when the query throws.
        Duty duty = new Duty();
        try {
            duty = (Duty) sqlMap.queryForObject("Duty.getDuty", dutyid);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return duty;
    }

    /**
     * 회사아이디로 직책정보를 추출하는 메소드
     *
     * @param corpid
     *            String corpid 검색에 필요한 회사아이디
     * @return Duty 배열
     */
    public static Duty[] getDutyList(String corpid) {
        // Returns null on error and an empty array when the corp has no duties.
        Duty[] dutyList = null;
        List list = null;
        try {
            list = sqlMap.queryForList("Duty.getDutyList", corpid);
            dutyList = makeDuties(list);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return dutyList;
    }

    /**
     * 직책명으로 직책아이디를 추출하는 메소드
     *
     * @param name
     *            String name 검색에 필요한 직책명
     * @return String dutyid
     */
    public static String getDutyId(String name) {
        // Returns null both when the name is not found and on error.
        String dutyid = null;
        try {
            dutyid = (String) sqlMap.queryForObject("Duty.getDutyId", name);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return dutyid;
    }

    /**
     * 새 직책아이디를 추출하는 메소드
     *
     * @return int 새 직책아이디
     */
    public static int getNewDutyId() {
        // Returns 0 when the query fails or yields null. Unboxing a null throws inside the try, so
        // that case also ends up as 0.
        int dutyId = 0;
        try {
            dutyId = (Integer) sqlMap.queryForObject("Duty.getNewDutyId");
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return dutyId;
    }

    /**
     * 직책 객체 리스트를 만드는 메소드
     *
     * @param list
     *            List list
     * @return Duty object list
     */
    public static Duty[] makeDuties(List list) {
        // list must not be null; unlike LegacyCorpStore.makeCorps, there is no null check here.
        Duty[] duties = new Duty[list.size()];
        for (int i = 0; i < list.size(); i++) {
            duties[i] = (Duty) list.get(i);
        }
        return duties;
    }
}
