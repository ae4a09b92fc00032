/*
 * Loads legacy departments into the legacy organization table, creates the ones the organization
 * store does not know yet, and parks any it could not create in a temporary table for a later
 * pass. All methods share one static SqlMapClient and wrap their statements in startTransaction,
 * commitTransaction and endTransaction. A failure before the commit therefore leaves the batch
 * rolled back when endTransaction runs in the finally block. init is meant to run before insert so
 * that both the legacy table and the temporary table start empty. delLegacyOrgTemp removes single
 * entries from the temporary table once they have been dealt with.
 */
package com.cytalix.ef.store.dbstore.legacy;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.org.OrgFactory;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.org.RootOrgStore;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/* 레거시 조직 테이블 초기화, 레거시 부서와 사용자오그 부서의 비교 및 생성,
 * TEMP테이블의 값을 입력 및 삭제해주는 클래스입니다.
 */
public class LegacyOrgCreator {
    
    /**
     * Built once, when the class loads, from the configured SQL map; every method of this class
     * runs its statements through it.
     */
    private static SqlMapClient sqlMap = SqlMapConfig
            .getSqlMap(Conf.getEFSqlMapConfig());
    
    /**
     * Clears the legacy organization table and its temporary table in one transaction; errors are
     * only logged, so callers cannot tell whether the tables were emptied.
     */
    public static void init(){
        try{
            sqlMap.startTransaction();
            int result=sqlMap.delete("Legacy.orgInit");
            Logger.error("\n[TABLE INIT] : LEGACYORG TABLE 초기화 ");
            sqlMap.delete("Legacy.orgTempInit");
            
            sqlMap.commitTransaction();
        }catch(Exception e){
            Logger.error(e, e.fillInStackTrace());
        }finally{
            try{
                sqlMap.endTransaction();
            }catch(Exception e){
                
            }
        }
    }
    
    /*
     * 레거시 부서를 입력하고, 사용자오그에 없는 부서는 생성하거나 TEMP테이블에 넣는다.
     * 생성되지 않은 부서가 남으면 true를 리턴한다.
     */
    public static boolean insert(Org[] legacy) throws CreateFailureException{
        // Ends up true when some new department was not created or when a database step failed.
        boolean orgidMismatch=false;
        List<Org> newOrgs=new ArrayList<Org>();
        List<Org> madeOrgs=new ArrayList<Org>();
        List<Org> noMadeOrgs=new ArrayList<Org>();
        //1. DB에 없는 orgid 존재 확인
        String corpId = (String) SysConfManager.getSystem().get("DEFAULT_DOMAIN");
        Org rootOrg=RootOrgStore.getRootOrg(corpId);
        try{
            sqlMap.startTransaction();
            // Every legacy department is written to the legacy table; the lookup only decides
            // whether it also needs creating in the organization store.
            for(Org tempOrg:legacy){
                String orgid=(String) sqlMap.queryForObject("existOrgid",tempOrg);
                if(orgid!=null && !orgid.isEmpty()){
                    sqlMap.insert("Legacy.orgInsert", tempOrg);
                }else{
                    newOrgs.add(tempOrg);
                    orgidMismatch=true;
                    sqlMap.insert("Legacy.orgInsert", tempOrg);
                }
            }
            sqlMap.commitTransaction();
        }catch(Exception e){
            Logger.error(e, e.fillInStackTrace());
            orgidMismatch=true;
            // Returns early when the load fails, so no department is created and nothing goes to
            // the temporary table.
            return orgidMismatch;
        }finally{
            try {
                sqlMap.endTransaction();
            } catch (SQLException e) {
            }
        }
        //2. 새롭게 추가된 부서 생성 (부모가 없으면 루트 부서 아래에 생성)
        if(orgidMismatch){
            List<Org> remainingOrgList=LegacyOrgStore.getRemainingOrgList();
            // 임시테이블에 남은 부서가 없을 때만 부서를 생성하고, 있으면 모두 임시테이블로 보낸다.
            if(remainingOrgList==null || remainingOrgList.size()==0){
                for(int i=0;i<newOrgs.size();i++){
                    Org newOrg=newOrgs.get(i);
                    newOrg.setCorpid(corpId);
                    newOrg.setUserid(SysConfManager.getSuperAdmin().getUserid());
                    // An orgpid that names an existing organization keeps that organization's id;
                    // an empty, null or unknown orgpid puts the department under the root
                    // organization of the default domain.
                    if(newOrg!=null && newOrg.getOrgpid()!=null && !newOrg.getOrgpid().isEmpty()){
                        Org parentOrg=OrgStore.getOrg(newOrg.getOrgpid());
                        if(parentOrg!=null && !parentOrg.getOrgid().isEmpty()){
                            newOrg.setOrgpid(parentOrg.getOrgid());    
                        }else{
                            newOrg.setOrgpid(rootOrg.getOrgid());    
                        }
                    }else{
                        newOrg.setOrgpid(rootOrg.getOrgid());
                    }
                    try{
                        boolean result=OrgFactory.addOrg(newOrg);
                        if(!result){
                            throw new Exception("fail to make org.");
                        }
                        madeOrgs.add(newOrg);
                        // Reset on each success, so the flag reads false if the loop runs to the
                        // end.
                        orgidMismatch=false;
                    }catch(Exception e){
                        Logger.error(e, e.fillInStackTrace());
                        // The failing department and every one after it go to the temporary table;
                        // with five new departments and a failure at the third (i = 2), items 2, 3
                        // and 4 are kept, three in all.
                        noMadeOrgs=newOrgs.subList(i, newOrgs.size());
                        orgidMismatch=true;
                        break;
                    }
                }
            }else{
                // Departments left over from an earlier run block creation, so all the new ones
                // wait in the temporary table.
                noMadeOrgs=newOrgs;
            }
        }
        //3. 새롭게 등록하지 않은부서들을 임시테이블에 넣는다.
        try{
            sqlMap.startTransaction();
            // Empty when nothing was new, in which case this transaction writes nothing.
            for(Org tempOrg:noMadeOrgs){
                sqlMap.insert("insLegacyOrgTemp",tempOrg);
            }
            sqlMap.commitTransaction();
        }catch(Exception e){
            Logger.error(e, e.fillInStackTrace());
            orgidMismatch=true;
        }finally{
            try {
                sqlMap.endTransaction();
            } catch (SQLException e) {
            }
        }
        
        return orgidMismatch;
    }

    /**
     * Removes one department from the temporary table by its id; errors are logged and swallowed.
     */
    public static void delLegacyOrgTemp(String orgid){
        try{
            sqlMap.startTransaction();
            sqlMap.delete("delLegacyOrgTemp",orgid);
            sqlMap.commitTransaction();
        }catch(Exception e){
            Logger.error(e, e.fillInStackTrace());
        }finally{
            try {
                sqlMap.endTransaction();
            } catch (SQLException e) {
            }
        }
    }
}
