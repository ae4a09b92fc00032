/*
 * Answers JSON requests about takeout approvals: listing requests, showing one request's files,
 * filing a new request, and approving or rejecting one. doPost accepts the session if
 * SessionManager already knows it and otherwise tries AuthenticateMethod. It then dispatches on
 * the action parameter to one private handler. Each handler returns a ResponseVO with a code such
 * as 000 for success, 103 for bad parameters or 500 for a caught exception, and doPost prints its
 * JSON as the single reply. Data flows through ApprovalStore and a GrpFileController bound to the
 * session.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.protocol.admin.ResponseVO;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.SessionManager;
import com.cytalix.ef.store.dbstore.approval.ApprovalStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.transmit.GrpFileController;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TakeoutBroker extends HttpServlet{
	
	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("application/json; charset=UTF-8");
		PrintWriter out = response.getWriter();
		ResponseVO responseVo = null;
		
		// A session id already registered skips authentication; otherwise the credentials carried
		// by the request are tried.
		boolean isValid = SessionManager.getInstance().check(request.getSession().getId());
		if(!isValid){
			AuthenticateMethod auth = new AuthenticateMethod(request, response);
			isValid = auth.authenticate();
		}
		
		if(!isValid){
			// An authentication failure is reported only in the JSON body, as code 504, with no
			// HTTP status set, and no action runs.
			responseVo = new ResponseVO(false,"504","사용자 계정 인증 실패");
			out.println(responseVo.getResponseJSON());
			return;
		}
		
		String action = request.getParameter("action");
		
		if("takeout_info".equals(action)) {//반출 요청관리 정보
			responseVo = this.getTakeoutMasterInfo(request, response);
		}else if("takeout_file".equals(action)) {//반출요청 파일 정보
			responseVo = this.getApprovalFileList(request, response);
		}else if("takeout_request".equals(action)) {//반출요청
			responseVo = this.requestTakeout(request, response);
		}else if("takeout_response".equals(action)) {//승인요청
			responseVo = this.responseTakeout(request, response);
		}else {
			// A missing or unknown action gets code 103.
			responseVo = new ResponseVO(false, "103", "parameter error");
		}
		
		out.println(responseVo.getResponseJSON());
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET is handled exactly like POST.
		this.doPost(req, resp);
	}

	//반출요청 승인 거절 요청
	private ResponseVO responseTakeout(HttpServletRequest request, HttpServletResponse response) {
		//request param : id, comment, type
		try {
			String id = request.getParameter("id");
			String comment = request.getParameter("comment");
			String type = request.getParameter("type");
			
			if(id == null || id.isEmpty()) {
				return new ResponseVO(false, "103", "parameter error");
			}
			
			if(comment == null) {
				return new ResponseVO(false, "103", "parameter error");
			}
			
			// Only type 2 or 3 is accepted and is passed to responseTakeoutDoc unchanged. comment
			// may be empty but not absent.
			if(type == null || type.isEmpty() || ("2".equals(type) == false && "3".equals(type) == false)) {
				return new ResponseVO(false, "103", "parameter error");
			}
			
			GrpFileController gfc = new GrpFileController(request.getSession());
			// A false result from the controller becomes code 505, while an exception from any
			// step becomes 500.
			boolean isres = gfc.responseTakeoutDoc(type, id, comment);
			if(isres) {
				return new ResponseVO(true, "000", "success");
			}else {
				return new ResponseVO(false, "505", "승인요청 실패");
			}
		}catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false, "500", "서버에러~");
		}
		
	}
	
	//반출 요청 (결재 요청)
	private ResponseVO requestTakeout(HttpServletRequest request, HttpServletResponse response) {
		//request param : reason, target_array

		try {
			//신청 사유
			String reason = request.getParameter("reason");
			
			//file ,folder 리스트
			String[] targetArray = request.getParameterValues("target_array");
			List<String> targetList = new ArrayList<String>();
			// A missing target_array, or a target without a colon, makes this loop throw, and the
			// catch turns that into code 500.
			for(String target : targetArray) {
				String[] targetTmp = target.split((":"));
				// Each target has the form folderId:name, and the folder's repository path is
				// joined to the name with a slash. For example, abc:sub\x.txt becomes the path of
				// folder abc followed by /sub/x.txt once backslashes are replaced. Only the text
				// between the first and second colon is used as the name.
				String path = RepositoryHelper.getPath(ShareFolderStore.getFolder(targetTmp[0])) +"/" + targetTmp[1];
				//윈도우용
				path = path.replaceAll("\\\\", "/");

				targetList.add(path);
			}
			
			GrpFileController gfc = new GrpFileController(request.getSession());
			// The whole list goes to requestTakeoutDoc in one call, and a false result is reported
			// as code 500, the same as an exception.
			boolean isres =gfc.requestTakeoutDoc(reason, targetList);
			if(isres) {
				return new ResponseVO(true, "000", "success");
			}else {
				return new ResponseVO(false, "500", "서버에러");
			}
			
		}catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false, "500", "서버에러~");
		}
	}
	
	//반출 요청 테이블 마스터 정보 (반출요청목록)
	private ResponseVO getTakeoutMasterInfo(HttpServletRequest request, HttpServletResponse response) {
		try {
			// The login stored under EF_LOGIN supplies the user id that scopes the query.
			LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");
			String type = request.getParameter("type");
			String page = request.getParameter("page");
			String sOffset = request.getParameter("offset");
			String sdate = request.getParameter("sdate");
			String edate = request.getParameter("edate");
			String field = request.getParameter("field");
			String val = request.getParameter("val");
			
			// With no page or offset, the defaults return the first 15 rows. start is a zero-based
			// row offset: page 3 with offset 15 gives start 30. Non-numeric values throw and end
			// in code 500.
			int offset = 15;
			int start = 0;
			
			if(sOffset != null && !sOffset.isEmpty()) {
				offset = Integer.parseInt(sOffset);
			}
			
			if(page != null && !page.isEmpty()) {
				start = ((Integer.parseInt(page)) - 1)* offset;
			}
			
			HashMap<String, Object> params = new HashMap<String, Object>();
		
			// type approver filters by the caller as approver; any other value, including none,
			// filters by the caller as requester.
			if("approver".equals(type)) {//결재권자
				params.put("approver", login.getUserid());
			}else {//신청자(user)
				params.put("requester", login.getUserid());
			}
			
			params.put("start", start);
			params.put("offset", offset);
			params.put("field", field);
			params.put("value", val);
			params.put("sdate", sdate);
			params.put("edate", edate);
			
		
			// The list and the count take the same params map, so total_cnt is computed under the
			// same filter as the returned page.
			List<HashMap<String, Object>> takeoutList = ApprovalStore.getTakeoutMasterList(params);
			int takeoutCnt = ApprovalStore.getTakeoutMasterListCount(params);
			
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("takeout_list", takeoutList);
			dataMap.put("total_cnt", takeoutCnt);
			
			return new ResponseVO(true, "000", "success", dataMap);
			
		}catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false, "500", "서버에러~");
		}
	}
	
	//반출요청시 파일 정보 (반출 요청 상세)
	private ResponseVO getApprovalFileList(HttpServletRequest request, HttpServletResponse response) {
		//request param : id
		try {
			String id = request.getParameter("id");//group id
			String type = request.getParameter("type");
			
			LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");
			HashMap<String, Object> params = new HashMap<String, Object>();
			// Both lookups below use this map, which pairs the request id with the caller's id as
			// approver or requester depending on type.
			params.put("id", id);
			
			if("approver".equals(type)) {//결재권자
				params.put("approver", login.getUserid());
			}else {//신청자(user)
				params.put("requester", login.getUserid());
			}
		
			List<HashMap<String, Object>> fileList = ApprovalStore.getApprovalFileList(params);
			HashMap<String, Object> reqinfo = ApprovalStore.getTakeoutMaster(params);
			
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("file_list", fileList);
			dataMap.put("req_info", reqinfo);
			
			return new ResponseVO(true, "000", "success", dataMap);
		}catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false, "500", "서버에러~");
		}
	}

}
