/*
 * Writes download request and file state changes through one shared iBATIS SqlMapClient built from
 * Conf. Every method is static synchronized, so they all lock on the class and run one at a time.
 * Each one follows the same pattern: start a transaction, run one named statement, commit, and end
 * the transaction in finally. Errors are logged and turned into 0 or false instead of being
 * thrown, and the configured download term is passed to the statements that take it.
 */
package com.cytalix.namucare.store.dbstore.exportfile;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;
import com.cytalix.namucare.exportfile.ExportFile;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ExportFileCreate {
	/**
	 * Created once when the class loads and shared by every method; all the transaction calls
	 * below work on this client.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	
	/**
	 * 다운로드 카운트 갱신
	 * @param seq
	 * @return int
	 * @throws CreateFailureException
	 */
	public static synchronized int modDownloadCnt(int seq) throws CreateFailureException {
		int result = 0;
		try{
			// The result holds the affected row count, and it stays 0 if the update throws.
			sqlMap.startTransaction();
			result = sqlMap.update("ExportFile.modDownloadCnt",seq);
			sqlMap.commitTransaction();
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}finally{
			// endTransaction runs after a commit or after an error, so the transaction is closed
			// either way, and its own SQLException is swallowed.
			try{sqlMap.endTransaction();}catch(SQLException e1){}
		}
		
		return result;
	}
	
	/**
	 * 다운로드 승인요청 상태변경
	 * @param status
	 * @param reason
	 * @param req_seq
	 * @param fromstatus
	 * @return boolean
	 * @throws CreateFailureException
	 */
	public static synchronized boolean modChangeStatus(String status,
			String reason,int req_seq,String fromstatus) throws CreateFailureException {
		boolean result = false;
		try{
			sqlMap.startTransaction();
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("status", status);
			map.put("reason", reason);
			map.put("req_seq", req_seq);
			map.put("fromstatus", fromstatus);
			// True only when at least one row changed; status, reason and fromstatus reach the
			// statement as named map keys.
			result = (sqlMap.update("ExportFile.modChangeStatus", map) > 0);
			sqlMap.commitTransaction();
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}finally{
			try{sqlMap.endTransaction();}catch(SQLException e1){}
		}
		
		return result;
	}
	
	
	/**
	 * 다운로드 요청 파일 추가
	 * @param userid 요청자
	 * @param approver 승인자
	 * @param reason 사유
	 * @return int
	 */
	public static synchronized int addExportFileReq(String userid,
			String approver,
			String reason){
		int result = 0;
		// The request bean carries the requester, approver, reason and the configured term, and
		// the key the insert returns is cast to Integer as the result.
		ExportFile.NamucareReqDownloadFile req = new ExportFile.NamucareReqDownloadFile();
		req.setUserid(userid);
		req.setApprover(approver);
		req.setReason(reason);
		req.setTerm(Conf.getSecurityExportDownloadTerm());
		
		try{
			sqlMap.startTransaction();
			result = (Integer) sqlMap.insert("ExportFile.addExportFileReq", req);
			sqlMap.commitTransaction();
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}finally{
			try{sqlMap.endTransaction();}catch(SQLException e1){}
		}
		
		return result;
	}
	
	/**
	 * 다운로드 요청 파일 추가
	 * @param req_seq 고유번호
	 * @param userid 요청자
	 * @param orgin_filename 원본 파일이름 
	 * @param saved_filename 저장된 파일이름
	 * @param url 다운로드 URL
	 */
	public static synchronized boolean addExportFile(int req_seq,
			String userid,
			String orgin_filename,
			String saved_filename,
			String url){
		boolean result = false;
		try{
			sqlMap.startTransaction();
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("req_seq", req_seq);
			map.put("userid", userid);
			map.put("orgin_filename", orgin_filename);
			map.put("saved_filename", saved_filename);
			map.put("url", url);
			// The allowed download count and the term are read from Conf on every call rather than
			// passed in by the caller.
			map.put("dn_total_cnt", Conf.getSecurityExportDownloadCnt());
			map.put("term", Conf.getSecurityExportDownloadTerm());
			
			// Success is reported when insert returns null, which iBATIS does when the statement
			// defines no generated key; an exception leaves false.
			if(sqlMap.insert("ExportFile.addExportFile", map) == null){
				result = true;
			}
			sqlMap.commitTransaction();
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}finally{
			try{sqlMap.endTransaction();}catch(SQLException e1){}
		}
		
		return result;
	}
	
	/**
	 * 다운로드 요청 승인
	 * @param seq
	 * @param comment
	 * @return boolean
	 */
	public static synchronized boolean modApprovedReq(int seq,
			String comment){
		boolean result = false;
		try{
			sqlMap.startTransaction();
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("seq", seq);
			map.put("comment", comment);
			map.put("term", Conf.getSecurityExportDownloadTerm());
			
			// True when the update changed at least one row; zero changed rows give false, and the
			// commit still runs.
			if(sqlMap.update("ExportFile.modApprovedReq",map)>0){
				result = true;
			}
			sqlMap.commitTransaction();
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}finally{
			try{sqlMap.endTransaction();}catch(SQLException e1){}
		}
		
		return result;
	}
	
	/**
	 * 다운로드 파일 승인
	 * @param req_seq
	 * @return boolean
	 */
	public static synchronized boolean modApprovedFile(int req_seq){
		boolean result = false;
		try{
			sqlMap.startTransaction();
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("req_seq", req_seq);
			map.put("term", Conf.getSecurityExportDownloadTerm());
			
			// Keyed by req_seq, which is the same number ExportFileFactory passes to
			// modApprovedReq as seq.
			if(sqlMap.update("ExportFile.modApprovedFile",map)>0){
				result = true;
			}
			sqlMap.commitTransaction();
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}finally{
			try{sqlMap.endTransaction();}catch(SQLException e1){}
		}
		
		return result;
	}
	
	/**
	 * 다운로드 요청 거부
	 * @param seq
	 * @param comment
	 * @return boolean
	 */
	public static synchronized boolean modRejectedReq(int seq,
			String comment){
		boolean result = false;
		try{
			sqlMap.startTransaction();
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("seq", seq);
			map.put("comment", comment);
			map.put("term", Conf.getSecurityExportDownloadTerm());
			
			// Mirrors modApprovedReq with a different statement, and is true only if a row
			// changed.
			if(sqlMap.update("ExportFile.modRejectedReq",map)>0){
				result = true;
			}
			sqlMap.commitTransaction();
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}finally{
			try{sqlMap.endTransaction();}catch(SQLException e1){}
		}
		
		return result;
	}
	
	/**
	 * 다운로드 파일 거부
	 * @param req_seq
	 * @return boolean
	 */
	public static synchronized boolean modRejectedFile(int req_seq){
		boolean result = false;
		try{
			sqlMap.startTransaction();
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("req_seq", req_seq);
			map.put("term", Conf.getSecurityExportDownloadTerm());
			
			// Counterpart of modApprovedFile keyed by req_seq; ExportFileFactory.modRejected calls
			// only the request update, not this one.
			if(sqlMap.update("ExportFile.modRejectedFile",map)>0){
				result = true;
			}
			sqlMap.commitTransaction();
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}finally{
			try{sqlMap.endTransaction();}catch(SQLException e1){}
		}
		
		return result;
	}

}
