/*
 * Runs read-only queries against the legacy organization tables, each mapped through the shared
 * SqlMapClient to Org objects. The array getters run a named statement and convert the result list
 * with makeOrgs, while the single-row and List getters return the mapped value directly. No method
 * throws: every error is logged and the method returns null, except getLegacyOrgInfo, which falls
 * back to an empty Org. LegacyOrgCreator.insert relies on getRemainingOrgList to decide whether
 * new departments may be created.
 */
package com.cytalix.ef.store.dbstore.legacy;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.util.Logger;

import java.util.List;

public class LegacyOrgStore {

    private static SqlMapClient sqlMap = SqlMapConfig
            .getSqlMap(Conf.getEFSqlMapConfig());

    
    /*
     * Org타입의 조직 레거시 테이블에서 조직정보를 가져옴
     * Org의 각 필드에 맞게 레거시 테이블에서 데이터 매칭을 시켜 객체생성
     */
    public static Org[] getAddLegacyOrgInfo() {
        Org[] orgs = null;
        List list = null;
        try {
            list = sqlMap.queryForList("Legacy.getAddLegacyOrgList");
            orgs = makeOrgs(list);

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        // Null when the query or the conversion failed, so callers must check before iterating.
        return orgs;
    }
    /**
     * Looks up one legacy department by id; a missing row and a failed query both return a new,
     * empty Org rather than null, so the result alone does not tell these cases apart.
     */
    public static Org getLegacyOrgInfo(String orgid) {
        Org org = new Org();
        try {
            Org o=(Org)sqlMap.queryForObject("Legacy.getLegacyOrgInfo",orgid);
            if(o!=null){
                org=o;
            }
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return org;
    }
    
    /*
     * List셋 데이터를 Org[]로 변환
     */    
    public static Org[] makeOrgs(List list) {
        // Assumes every element is an Org; a null list throws here, which the getters above catch
        // and turn into a null return.
        Org[] orgs = new Org[list.size()];
        for (int i = 0; i < list.size(); i++) {
            orgs[i] = (Org) list.get(i);
        }
        return orgs;
    }

    public static Org[] getUpLegacyOrgInfo(){
        Org[] orgs = null;
        List list = null;
        try {
            list = sqlMap.queryForList("Legacy.getUpLegacyOrgList");
            orgs = makeOrgs(list);

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return orgs;
    }
    
    /*
     * 조직 이동시 레거시 테이블의 조직을 참조해서 이동 시킬 부서 가져옴 
     */
    public static Org[] getLegacyOrgListForMove() {
        Org[] orgs = null;
        List list = null;
        try {
            list = sqlMap.queryForList("Legacy.getLegacyOrgListForMove");
            orgs = makeOrgs(list);

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return orgs;
    }
    
    /*
     * 부서삭제시 레거시테이블에는 없으나 사용자오그에 남아있는 부서 목록을 가져옴
     */
    public static Org[] getDelOrgList() {
        Org[] orgs = null;
        List list = null;
        try {
            list = sqlMap.queryForList("Legacy.getDelOrgList");
            orgs = makeOrgs(list);

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return orgs;
    }
    
    /*
     * TEMP테이블에서 orgid로 부서 하나를 찾아서 가져온다.
     */
    public static Org getLeacyOrgTempInfo(String orgid) {
        // Unlike getLegacyOrgInfo, this returns null both when the id is not in the temporary
        // table and when the query fails.
        Org org = null;
        try {
            org = (Org) sqlMap.queryForObject("getLeacyOrgTempInfo", orgid);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return org;
    }

    /*
     * 기존의 오그테이블과 불일치하는 부서를 리스트로 가져온다.
     */
    public static List<Org> getMismatchOrgList(){
        List<Org> returnList = null;
        try {
            returnList = sqlMap.queryForList("getMismatchOrgList");
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return returnList;
    }
    

    /*
     * 임시테이블에 남아있는 부서를 리스트로 가져온다.
     */
    public static List<Org> getRemainingOrgList(){
        // LegacyOrgCreator.insert creates new departments only when this list is empty or null.
        List<Org> returnList = null;
        try {
            returnList = sqlMap.queryForList("getRemainingOrgList");
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return returnList;
    }
    
}
