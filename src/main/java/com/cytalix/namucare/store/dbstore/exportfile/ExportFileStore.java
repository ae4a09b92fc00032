/*
 * Reads download requests and their files for admin and client views through a shared iBATIS
 * SqlMapClient built from Conf. The count methods pair with list methods that take a page number
 * and a page size, which are turned into an offset and a limit. None of the reads use
 * transactions. Any exception is logged, and the method returns 0 for counts or null for lists and
 * single items, so callers must handle null.
 */
package com.cytalix.namucare.store.dbstore.exportfile;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;
import com.cytalix.namucare.exportfile.ExportFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportFileStore {

	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	
	/**
	 * 파일 다운로드 요청 리스트 카운트 (관리자)
	 * @param sdate 요청기간(시작)
	 * @param edate 요청기간(끝)
	 * @return int
	 */
	public static int getExportFileReqListCnt(String sdate,String edate){
		int result=0;
		try{
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("sdate", sdate);
			map.put("edate", edate);

			// The count comes back as an Integer and is unboxed, so if it is null or the query
			// fails, the exception is logged and 0 is returned.
			result = (Integer) sqlMap.queryForObject("ExportFile.getExportFileReqListCnt",map);
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}
		return result;
	}
	
	/**
	 * 파일 다운로드 요청 리스트 (관리자)
	 * @param sdate 요쳥기간(시작)
	 * @param edate 요청기간(끝)
	 * @param nowPg 페이지
	 * @param pageRec 레코드수
	 * @return List<NamucareReqDownloadFile>
	 */
	public static List<ExportFile.NamucareReqDownloadFile> getExportFileReqList(String sdate,String edate,int nowPg,int pageRec){
		List<ExportFile.NamucareReqDownloadFile> result = null;
		
		try{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sdate", sdate);
			map.put("edate", edate);
			// Pages are 1-based: nowPg 3 with pageRec 10 gives start 20 and num 10, which is rows
			// 21 to 30, while nowPg 0 would give a start of -10.
			map.put("start", new Integer((nowPg - 1) * pageRec));
			map.put("num", new Integer(pageRec));
			
			result = sqlMap.queryForList("ExportFile.getExportFileReqList",map);
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}
		
		return result;
	}
	
	/**
	 * 다운로드 파일 카운트
	 * @param req_seq 요청번호
	 * @return int
	 */
	public static int getExportFileListCnt(int req_seq){
		int result=0;
		try{
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("req_seq", req_seq);

			// This uses the same unboxing as the request count, so a failed or null result yields
			// 0.
			result = (Integer) sqlMap.queryForObject("ExportFile.getExportFileListCnt",map);
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}
		return result;
	}
	
	/**
	 * 다운로드 파일 리스트
	 * @param req_seq 요청번호
	 * @param nowPg 페이지
	 * @param pageRec 레코드수
	 * @return List<NamucareDownloadFiles>
	 */
	public static List<ExportFile.NamucareDownloadFiles> getExportFileList(int req_seq,int nowPg,int pageRec){
		List<ExportFile.NamucareDownloadFiles> result = null;
		
		try{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("req_seq", req_seq);
			// The offset rule matches the request list, start = (nowPg - 1) * pageRec, so page 1
			// with a size of 20 starts at 0.
			map.put("start", new Integer((nowPg - 1) * pageRec));
			map.put("num", new Integer(pageRec));
			
			result = sqlMap.queryForList("ExportFile.getExportFileList",map);
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}
		
		return result;
	}
	
	
	/**
	 * 다운로드 파일 인포
	 * @param seq
	 * @param userId
	 * @return NamucareDownloadFiles
	 */
	public static ExportFile.NamucareDownloadFiles getExportFile(int seq,String userId, boolean isAdmin, boolean isApproval){
		ExportFile.NamucareDownloadFiles result = null;
		
		try{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("seq", seq);
			map.put("userid", userId);
			// The flags travel as "Y" or null rather than as booleans, so the statement receives
			// null when a flag is false.
			map.put("isAdmin", isAdmin?"Y":null);
			map.put("isApproval", isApproval?"Y":null);
			
			result = (ExportFile.NamucareDownloadFiles) sqlMap.queryForObject("ExportFile.getExportFile",map);
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}
		
		return result;
	}
	
	/**
	 * Returns the requests from the getExportFileInfoWithFile statement for sdate to edate,
	 * without paging, or null if the query throws.
	 */
	public static List<ExportFile.NamucareReqDownloadFile> getExportFileInfoWithFile(String sdate,String edate){
		List<ExportFile.NamucareReqDownloadFile> result = null;
		
		try{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sdate", sdate);
			map.put("edate", edate);
			
			result = sqlMap.queryForList("ExportFile.getExportFileInfoWithFile",map);
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}
		
		return result;
	}
	
	/**
	 * 파일 다운로드 요청 리스트 (고객사)
	 * @param userid 아이디
	 * @param term 기간
	 * @return List<NamucareReqDownloadFile>
	 */
	public static List<ExportFile.NamucareReqDownloadFile> getExportFileReqListForClient(String userid,int term){
		List<ExportFile.NamucareReqDownloadFile> result = null;
		
		try{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", userid);
			// The term is passed through as given, so the caller chooses the period value.
			map.put("term", term);
			
			result = sqlMap.queryForList("ExportFile.getExportFileReqListForClient",map);
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}
		
		return result;
	}
	
	/**
	 * 파일 다운로드 요청 아이템 
	 * @param seq 시퀀스번호
	 * @return NamucareReqDownloadFile
	 */
	public static ExportFile.NamucareReqDownloadFile getExportFileReq(int seq){
		ExportFile.NamucareReqDownloadFile result = null;
		
		try{
			// The seq goes in as the bare parameter rather than in a map, and both no match and an
			// error give null.
			result = (ExportFile.NamucareReqDownloadFile) sqlMap.queryForObject("ExportFile.getExportFileReq",seq);
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}
		
		return result;
	}
}
