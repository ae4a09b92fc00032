/*
 * Clears and refills the legacy duty table through a shared static iBATIS SqlMapClient. The
 * class-level synchronized methods cannot overlap. Errors are logged and swallowed, so callers are
 * not told of a failure.
 */
package com.cytalix.ef.store.dbstore.legacy;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.duty.Duty;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

/**
 * 이름: LegacyDutyCreator Class 내용: 직책 생성, 수정/삭제 Class
 *
 */
public class LegacyDutyCreator {
    private static SqlMapClient sqlMap = SqlMapConfig
            .getSqlMap(Conf.getEFSqlMapConfig());

    /**
     * 직책정보를 초기화 하는 메소드
     */
    public static synchronized void init() {
        try {
            sqlMap.startTransaction();
            sqlMap.delete("Legacy.dutyInit");
            // Logged at error level after the delete succeeds but before the commit.
            Logger.error("\n[TABLE INIT] : LEGACYDUTY TABLE 초기화 ");
            sqlMap.commitTransaction();
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        } finally {
            try {
                sqlMap.endTransaction();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * 직책정보를 insert 하는 메소드
     *
     * @param legacy
     *            Object legacy 직책정보
     */
    public static synchronized void insert(Duty[] legacy) {
        try {
            sqlMap.startTransaction();
            // All rows share one transaction; if any insert fails, or the array is null, the
            // commit is skipped and endTransaction ends it uncommitted.
            for (int i = 0; i < legacy.length; i++) {
                sqlMap.insert("Legacy.dutyInsert", legacy[i]);
            }
            sqlMap.commitTransaction();
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        } finally {
            try {
                sqlMap.endTransaction();
            } catch (SQLException e) {
            }
        }
    }

}
