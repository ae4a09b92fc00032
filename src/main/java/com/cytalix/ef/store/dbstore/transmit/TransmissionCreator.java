/*
 * Writes transmission and download-URL records through the shared SqlMapClient. transmit,
 * transmitByRss and insDownloadUrl log failures and then rethrow them as CreateFailureException;
 * the other methods only log. Most writers are static synchronized, so within one JVM they
 * serialize on the class. insDownloadUrl alone opens an explicit transaction, so its insert and
 * follow-up update commit or roll back together. The others run each statement without an explicit
 * transaction.
 */
package com.cytalix.ef.store.dbstore.transmit;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.transmit.Transmission;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class TransmissionCreator {
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    /**
     * Failures are logged, then thrown as the declared exception.
     */
    public static void transmit(Transmission tm) throws CreateFailureException {
        try {
            // The Transmission bean is passed as is, and its properties supply the statement
            // parameters.
            sqlMap.insert("Transmission.addTransmission", tm);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
            throw new CreateFailureException(ex.getMessage());
        }
    }

    /**
     * Records an RSS-driven transmission by combining the caller's identifiers with the system
     * share limits.
     */
    public static void transmitByRss(String fid, String target, String link, String id, String idx, String di_seq,String di_s,String di_u, String di_t) throws CreateFailureException {
    	SysConf sysConf = SysConfManager.getSystem();
    	Map map = new HashMap();
		 map.put("id", id);
		 map.put("idx", idx);
		 // di_seq must be a decimal integer string; otherwise NumberFormatException is thrown
		 // before the try and is not turned into CreateFailureException.
		 map.put("di_seq", Integer.parseInt(di_seq));
		 map.put("di_s", di_s);
		 map.put("di_u", di_u);
		 map.put("di_t", di_t);
		 map.put("di_t", di_t);
		 map.put("si_downcount", 1);
		 // limitcount is parsed to an int, while limitdate is passed as the raw SHARE_LIMITDATE
		 // string.
		 map.put("limitcount", Integer.parseInt((String)sysConf.get("SHARE_LIMITCOUNT")));
		 map.put("limitdate", (String)sysConf.get("SHARE_LIMITDATE"));
		 map.put("target", target);
		 map.put("fid", fid);
		 map.put("link", link);
        try {
            sqlMap.insert("Transmission.transmitByRss", map);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
            throw new CreateFailureException(ex.getMessage());
        }
    }

    /**
     * Sets status 2 on the caller's object before the update, so the object changes even if the
     * update fails; errors are only logged despite the throws clause.
     */
    public static synchronized void modify(Transmission tm) throws CreateFailureException {
        try {
        	tm.setStatus(2);
            sqlMap.update("Transmission.modifyTransmission", tm);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }
    }

    /**
     * Unlike modify, leaves status as the caller set it; errors are logged, not thrown.
     */
    public static synchronized void update(Transmission tm) throws CreateFailureException {
        try {
            sqlMap.update("Transmission.updateTransmission", tm);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }
    }    

    /**
     * Chooses between two insert statements by whether the bean carries a non-empty idx; both
     * paths commit once at the end.
     */
    public static void insDownloadUrl(Transmission tm) throws CreateFailureException {
    	
        try {
        	sqlMap.startTransaction();
        	
        	// idx 가 들어오면 해당 idx 로 등록
        	if(tm.getIdx() != null && !tm.getIdx().isEmpty() ) {
        		sqlMap.insert("Transmission.insDownloadUrlwithIdx", tm);
        		
        		HashMap<String, Object> params = new HashMap<String, Object>();
        		// The idx string is supplied to updDownloadTakeoutid under the key seq.
        		params.put("seq",tm.getIdx());
        		// Runs only if the insert above succeeded. An insert failure jumps to the catch
        		// and skips this update; an update failure rolls the insert back.
        		sqlMap.update("updDownloadTakeoutid", params);

        	}else {
        		sqlMap.insert("Transmission.insDownloadUrl", tm);
        	}
        	sqlMap.commitTransaction();
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
            // Only the message survives; the original exception type and cause are not attached to
            // CreateFailureException.
            throw new CreateFailureException(ex.getMessage());
        }
        finally {
        	// Rolls back when commit was not reached; its own failure is ignored so it cannot
        	// replace the CreateFailureException being thrown.
        	try { sqlMap.endTransaction(); } catch (SQLException ex) {}
        }
    }    
    
    
    /**
     * idx itself is the statement parameter; errors are logged and not rethrown.
     */
    public static synchronized void updDownloadCnt(String idx) throws CreateFailureException {
    	
        try {
        	sqlMap.update("Transmission.updDownloadCnt", idx);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }
    }    
    
    

    /*
	 *  공유 폴더 삭제시 저장
	 */
    public static synchronized void insDeleteFolder(HashMap<String, Object> params) {
    	
        try {
        	sqlMap.insert("insDeleteFolder", params);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }
    }    
    
    
    /*
	 *  전송완료된 데이터를 삭제유효기간 부여
	 */
    public static synchronized void updDeleteTransferSuc(HashMap<String, Object> params) {
    	
        try {
        	// Run through insert with its result discarded; failures are only logged.
        	sqlMap.insert("updDeleteTransferSuc", params);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }
    }        
    
    /*
     * 
     * 다운로드 URL  생성 시퀀스 획득 ( KEY 값 용도 )
     * 
     */
    public static synchronized int insDownloadURLTakeout(HashMap<String, Object> params) {
    	// -1 is returned when the insert fails and also on the seq branch, where no key is read
    	// back.
    	int seq = -1 ;
        try {
        	if(!params.containsKey("seq")) {
            	// Without a seq key, the generated key returned by insert becomes the result; a
            	// null key throws on unboxing, is logged, and leaves -1.
            	seq = (Integer)sqlMap.insert("insDownloadURLTakeout", params);
        	}else {
        		// With seq supplied, the row is inserted under that value and the same params
        		// drive updDownloadTakeoutid. The two statements share no explicit transaction, so
        		// a failed update leaves the insert committed.
        		sqlMap.insert("insDownloadURLTakeoutwithSeq", params);
        		sqlMap.update("updDownloadTakeoutid", params);
        	}
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }
        
        return seq;
    }        
    
    
    /**
     *  트랜젝션 결과에 따른 파일 다운로드 상태
     */
    public static synchronized void updDownloadFileState(HashMap<String, Object> params) {
        // Errors are logged only, so callers cannot tell whether the file state changed.
        try {
        	sqlMap.update("updDownloadFileState", params);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }
    }        
    
    
    /**
     *  트랜젝션 결과에 따른 다운로드 바구니 상태
     */
    public static synchronized void updDwonloadURLTakeoutInfo(HashMap<String, Object> params) {
        // Like updDownloadFileState, a failed update is logged and otherwise invisible to the
        // caller.
        try {
        	sqlMap.update("updDwonloadURLTakeoutInfo", params);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }
    }     
    
    
}
