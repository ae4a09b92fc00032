package com.cytalix.ef.store.dbstore.duty;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.corp.InvalidCorpException;
import com.cytalix.ef.duty.Duty;
import com.cytalix.ef.duty.InvalidDutyException;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

/**
 * 이름: DutyCreator Class 내용: 직책 생성, 수정/삭제 Class
 *
 */
public class DutyCreator {
    /**
     * One client shared by every method here; all methods are static synchronized, so calls on
     * this class run one at a time.
     */
    private static SqlMapClient sqlMap = SqlMapConfig
            .getSqlMap(Conf.getEFSqlMapConfig());

    /**
     * 직책을 추가하는 메소드
     *
     * @param duty
     *            Object duty 추가에 필요한 정보를 가진 Advanced Business Object
     */
    public static synchronized void addDuty(Duty duty) {
        // Same as addDuty(duty, false).
        addDuty(duty, false);
    }

    /**
     * 직책을 추가하는 메소드
     *
     * @param duty
     *            Object duty 추가에 필요한 정보를 가진 Advanced Business Object
     */
    public static synchronized void addDutyForLegacy(Duty duty) {
        // Same as addDuty(duty, true).
        addDuty(duty, true);
    }

    /**
     * 직책을 추가하는 메소드
     *
     * @param duty
     *            Object duty
     */
    public static synchronized void addDuty(Duty duty, boolean log) {
        try {
            sqlMap.startTransaction();
            sqlMap.insert("Duty.addDuty", duty);
            sqlMap.commitTransaction();
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        } finally {
            try {
                // Runs on every path: after a commit it only releases the transaction, and without
                // a commit iBATIS rolls it back.
                sqlMap.endTransaction();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * 직책정보를 갱신하는 메소드
     *
     * @param dutys
     *            Object dutys 직책정보
     * @param id
     *            String [] id 삭제 id 정보
     * @exception InvalidDutyException
     * @exception CreateFailureException
     */
    public static synchronized void modifyDutyInfo(Duty[] dutys, String[] id)
            throws InvalidDutyException, CreateFailureException {
        // A null dutys array means only the deletions in id are applied.
        boolean isDutyExist = true;
        int result = 0;
        if (dutys == null) {
            isDutyExist = false;
        }
        try {
            sqlMap.startTransaction();
            // id must not be null. A null id, or a null element in it, throws inside the try, so
            // the whole transaction is logged and rolled back. Empty-string ids are skipped.
            for (int i = 0; i < id.length; i++) {
                if (!id[i].equals("")) {
                    // Deletions run before any insert or update, in the same transaction.
                    result = sqlMap.delete("Duty.modifyDutyInfo", id[i]);
                }
            }
            if (isDutyExist) {
                for (int i = 0; i < dutys.length; i++) {
                    // Mode 1 inserts a new row, mode 2 updates an existing one, and any other mode
                    // is ignored.
                    if (dutys[i].getMode() == 1) {
                        int dutyid = DutyStore.getNewDutyId();
                        // The numeric id is stored as text; for example, 42 becomes "42".
                        dutys[i].setDutyid(dutyid + "");
                        sqlMap.insert("Duty.addDuty", dutys[i]);
                    } else if (dutys[i].getMode() == 2) {
                        result = sqlMap.update("Duty.updateDuty", dutys[i]);
                    }
                }
            }
            // A single commit covers every delete, insert and update above, so a failure anywhere
            // keeps none of them.
            sqlMap.commitTransaction();
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
            throw new CreateFailureException("failed to modify duty info");
        } finally {
            try {
                sqlMap.endTransaction();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Deletes one duty through the same statement modifyDutyInfo uses. Errors are only logged.
     */
    public static synchronized void removeDutyInfoForLegacy(String id) {
        try {
            sqlMap.startTransaction();
            sqlMap.delete("Duty.modifyDutyInfo", id);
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
     * 직책을 갱신하는 메소드
     *
     * @param duty
     *            Object duty 갱신에 필요한 정보를 가진 Advanced Business Object
     */
    public static synchronized void updateDuty(Duty duty) {
        // Same as updateDuty(duty, false).
        updateDuty(duty, false);
    }

    /**
     * 직책을 갱신하는 메소드
     *
     * @param duty
     *            Object duty 갱신에 필요한 정보를 가진 Advanced Business Object
     */
    public static synchronized void updateDutyForLegacy(Duty duty) {
        // Same as updateDuty(duty, true).
        updateDuty(duty, true);
    }

    /**
     * 직책을 갱신하는 메소드
     *
     * @param duty
     *            Object duty 갱신에 필요한 정보를 가진 Advanced Business Object
     */
    public static synchronized void updateDuty(Duty duty, boolean log) {
        // Only SQLException is caught here. A runtime exception reaches the caller after the
        // finally block ends the uncommitted transaction, which rolls it back.
        try {
            sqlMap.startTransaction();
            sqlMap.update("Duty.updateDuty", duty);
            sqlMap.commitTransaction();
        } catch (SQLException sqle) {
            Logger.error(sqle, sqle.fillInStackTrace());
        } finally {
            try {
                sqlMap.endTransaction();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * 직책을 삭제하는 메소드
     *
     * @param corpid
     *            String corpid 삭제에 필요한 회사아이디
     * @exception InvalidCorpException
     * @exception CreateFailureException
     */
    public static synchronized void removeAllDuty(String corpid)
            throws InvalidCorpException, CreateFailureException {
        // An empty corpid is rejected before any database work. A null corpid throws
        // NullPointerException here.
        if (corpid.length() <= 0) {
            throw new InvalidCorpException("invalid corporation id");
        }
        int result = 0;
        try {
            sqlMap.startTransaction();
            result = sqlMap.delete("Duty.removeAllDuty", corpid);
            sqlMap.commitTransaction();
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        } finally {
            try {
                sqlMap.endTransaction();
            } catch (SQLException e) {
            }
        }
        // result stays 0 when no row matched and also when the delete failed. Both cases raise
        // this exception after the transaction has ended.
        if (result == 0) {
            throw new CreateFailureException("failed to remove duty");
        }
    }

    /**
     * 직책을 삭제하는 메소드
     */
    public static synchronized void removeDuty() {
        // Takes no parameter, so the mapped statement alone decides which rows go.
        int result = 0;
        try {
            sqlMap.startTransaction();
            result = sqlMap.delete("Duty.removeDuty");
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
