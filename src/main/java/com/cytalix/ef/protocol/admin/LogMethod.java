/*
 * Serves the admin log screens: each handler reads filter and paging parameters from the HTTP
 * request, passes them to LogStore or LogWriter, and wraps the result in a ResponseVO. Success
 * carries code "000"; any exception is logged and answered with code "500" and "Server Exception".
 * The four list handlers share one paging convention: 25 rows on page 1 unless the request
 * supplies numbers. getConnectionUserList instead asks GrpFileController for the active sessions
 * seen from the caller's session and adds user details from SysConfManager to each one.
 */
package com.cytalix.ef.protocol.admin;

import com.cytalix.ef.protocol.DefaultMethod;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.log.LogStore;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.user.User;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class LogMethod extends DefaultMethod{
	private static Logger logger = Logger.getLogger(LogMethod.class);
	
	public LogMethod() {
		
	}
	
	/* ------------- 관리자 화면 Log 정보 --------------*/	
	public ResponseVO getCollectionLog(HttpServletRequest request, HttpServletResponse response){
		
		String startDate = request.getParameter("str_date");		
		String endDate = request.getParameter("end_date");
		String sOffset = request.getParameter("offset");
		String sPage = request.getParameter("page");				
		String type = request.getParameter("search_type");
		String val = request.getParameter("search_val");	
		
		int offset = 25;
		int page = 1;
		HashMap<String, Object> dataMap = null;
		
		try{
			// A missing or empty parameter falls back to the default. A non-numeric value such as
			// "abc" throws NumberFormatException, which the catch below turns into the "500"
			// reply, so no store query runs.
			offset = (sOffset!=null && !sOffset.isEmpty()) ? Integer.parseInt(sOffset) : 25;
			page = (sPage!=null && !sPage.isEmpty()) ? Integer.parseInt(sPage) : 1;
			// The map returned by the store goes to the client as the response data without
			// further processing.
			dataMap = LogStore.getCollectHistoryLogObj(startDate, endDate, type, val, page, offset);			
		}catch(Exception e){
			logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}
				
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	
	public ResponseVO getRevisionLog(HttpServletRequest request, HttpServletResponse response){
		
		String startDate = request.getParameter("str_date");		
		String endDate = request.getParameter("end_date");
		String sOffset = request.getParameter("offset");
		String sPage = request.getParameter("page");				
		String type = request.getParameter("search_type");
		String val = request.getParameter("search_val");	
		
		int offset = 25;
		int page = 1;
		HashMap<String, Object> dataMap = null;
		
		try{
			offset = (sOffset!=null && !sOffset.isEmpty()) ? Integer.parseInt(sOffset) : 25;
			page = (sPage!=null && !sPage.isEmpty()) ? Integer.parseInt(sPage) : 1;
			// Paging defaults are the same as in getCollectionLog, but this store call takes
			// offset before page in its argument list.
			dataMap = LogStore.getRevisionLog(startDate, endDate, type, val, offset, page);			
		}catch(Exception e){
			logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}
				
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	public ResponseVO getAuditLog(HttpServletRequest request, HttpServletResponse response){
		
		String startDate = request.getParameter("str_date");		
		String endDate = request.getParameter("end_date");
		String sOffset = request.getParameter("offset");
		String sPage = request.getParameter("page");		
		String selAction = request.getParameter("sel_action");
		String table = request.getParameter("log_history");
		
		int offset = 25;
		int page = 1;
		
		HashMap<String, Object> dataMap = null;
		
		try{
			offset = (sOffset!=null && !sOffset.isEmpty()) ? Integer.parseInt(sOffset) : 25;
			page = (sPage!=null && !sPage.isEmpty()) ? Integer.parseInt(sPage) : 1;			
			// The log_history parameter is passed through as the table argument, alongside the
			// sel_action filter.
			dataMap = LogStore.getAuditLogListObj(startDate, endDate, selAction, page, offset, table);			
		}catch(Exception e){
			logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}		
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	
	public ResponseVO sendClientLog(HttpServletRequest request, HttpServletResponse response){
		
		String action = request.getParameter("action");
		String ip = request.getParameter("ip");
		String mac = request.getParameter("mac");
		
		try{
			// action, ip and mac come straight from request parameters and are null when absent.
			// Whatever the writer does with them decides between the success reply and the "500"
			// reply.
			LogWriter.insClientLog(action,ip, mac);
		}catch(Exception e){
			logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}
		
		return new ResponseVO(true, "000", "success");
	}
	
	
	public ResponseVO getClientLog(HttpServletRequest request, HttpServletResponse response){
		
		String startDate = request.getParameter("str_date");		
		String endDate = request.getParameter("end_date");
		String sOffset = request.getParameter("offset");
		String sPage = request.getParameter("page");		
		String selAction = request.getParameter("sel_action");
				
		int offset = 25;
		int page = 1;		
		HashMap<String, Object> dataMap = null;
		
		try{
			offset = (sOffset!=null && !sOffset.isEmpty()) ? Integer.parseInt(sOffset) : 25;
			page = (sPage!=null && !sPage.isEmpty()) ? Integer.parseInt(sPage) : 1;			
			// Same paging rules as the other list handlers, with only the action filter in
			// addition to the date range.
			dataMap = LogStore.getClientLogObj(startDate, endDate, selAction, page, offset);			
		}catch(Exception e){
			logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}		
		return new ResponseVO(true, "000", "success", dataMap);
		
	}
	
	public ResponseVO getConnectionUserList(HttpServletRequest request, HttpServletResponse response){
		
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		
		GrpFileController gfc = new GrpFileController(request.getSession());
		JSONObject sessionObj = gfc.getActiveSession();
		
		// Without an active_sessions key the reply is still a success, but dataMap stays empty, so
		// the client receives no session_list. An empty array has the same result.
		if(sessionObj.has("active_sessions")){
			
			try{
				JSONArray sessionList = sessionObj.getJSONArray("active_sessions");
				
				if(sessionList!=null && sessionList.length() > 0){
					
					// The super admin is fetched once, before the loop. Sessions whose user_id
					// equals the super admin's id are left out, as are sessions with an empty
					// machine_name.
					User superUser = SysConfManager.getSuperAdmin();					
					JSONArray filteredSessionList = new JSONArray();
					
					for(int i=0;i<sessionList.length();i++){
						if(sessionList.getJSONObject(i).getString("machine_name").isEmpty() 
								|| superUser.getUserid().equals(sessionList.getJSONObject(i).getString("user_id"))){
							continue;
						}
						// The session JSON objects are changed in place: user_name, org_name and
						// duty_name are taken from the name, orgname and duty entries of the user
						// info map. Each object is then added by reference to the filtered array.
						HashMap<String, Object> userInfo = SysConfManager.getUserInfo(sessionList.getJSONObject(i).getString("user_id"));
						sessionList.getJSONObject(i).put("user_name", userInfo.get("name"));
						sessionList.getJSONObject(i).put("org_name", userInfo.get("orgname"));
						sessionList.getJSONObject(i).put("duty_name", userInfo.get("duty"));
						
						filteredSessionList.put(sessionList.getJSONObject(i));
					}
					dataMap.put("session_list", filteredSessionList);
				}
			}catch(Exception e){
				// A failure partway through, such as a missing machine_name or user_id key,
				// discards the partial list and returns the "500" reply.
				logger.error(e, e.fillInStackTrace());
				return new ResponseVO(false, "500", "Server Exception");
			}						
		}
		
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
}
