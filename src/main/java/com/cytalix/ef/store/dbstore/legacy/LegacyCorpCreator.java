package com.cytalix.ef.store.dbstore.legacy;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

/**
 * 이름: LegacyCorpCreator Class 내용: 기관 생성, 수정/삭제 Class
 *
 */
public class LegacyCorpCreator {
    private static SqlMapClient sqlMap = SqlMapConfig
            .getSqlMap(Conf.getEFSqlMapConfig());

    /**
     * 기관정보를 초기화 하는 메소드
     */
    public static void init() {
        // Empties the table through Legacy.corpInit in one transaction. The error-level log line
        // marks the reset. Unlike LegacyDutyCreator.init, this method is not synchronized.
        try {
            sqlMap.startTransaction();
            sqlMap.delete("Legacy.corpInit");
            Logger.error("\n[TABLE INIT] : LEGACYCORP TABLE 초기화 ");
            sqlMap.commitTransaction();
        } catch (Exception e) {
        	Logger.error(e, e.fillInStackTrace());
        }
        finally{
            try{
                // Any exception from ending the transaction is discarded.
                sqlMap.endTransaction();
            }
            catch(Exception e){}
        }
    }

    /**
     * 기관정보 입력 메소드
     *
     * @param corps
     *            Object corps 기관정보
     */
    public static void insert(Corp[] corps) throws CreateFailureException {
        // All corps are inserted in one transaction, so one failed row rolls back every row.
        // Errors, including a null array, are logged and thrown as CreateFailureException.
        try {
            sqlMap.startTransaction();
            for (int i = 0; i < corps.length; i++) {
                sqlMap.insert("Legacy.corpInsert", corps[i]);
            }
            sqlMap.commitTransaction();
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
            throw new CreateFailureException(e.getMessage());
        } finally {
            try {
                sqlMap.endTransaction();
            } catch (SQLException e) {
            }
        }
    }

}
