package com.cytalix.ef.protocol.agent;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.protocol.DefaultMethod;
import com.cytalix.ef.protocol.admin.ResponseVO;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.approval.ApprovalStore;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.transmit.TransmissionCreator;
import com.cytalix.ef.store.dbstore.transmit.TransmissionStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.transmit.Transmission;
import com.cytalix.ef.transmit.TransmitFactory;
import com.cytalix.ef.user.RoleChecker;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserFactory;
import com.cytalix.ef.util.MailSender;
import com.cytalix.ef.util.PushCommon;
import com.cytalix.ef.util.SecurityUtil;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class TransmitMethod extends DefaultMethod {
	private static Logger logger = Logger.getLogger(TransmitMethod.class);

	
	/**
	 * All four parameters must be non-empty, or the method returns code "202" without logging or
	 * transferring anything. The factory's result code is passed through only for "505" and "000";
	 * any other value, including null, becomes "500".
	 */
	public ResponseVO requestFileTransmit(HttpServletRequest request,HttpServletResponse response){
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");	
		String corpid = request.getParameter("corpid");
		String destid = request.getParameter("destid");
		String parent = request.getParameter("parent");
		String target = request.getParameter("target");
		String comment = request.getParameter("comment");
		
		if(parent==null || parent.isEmpty() ||
		   target==null || target.isEmpty() ||
		   destid==null || destid.isEmpty() ||
		   corpid==null || corpid.isEmpty()) 
			return new ResponseVO(false,"202", "parameter is null");
		
		com.cytalix.ef.util.Logger.info(new StringBuilder().append("File transfer request. userid: ").append(login.getUserid()).append(" | filename :").append(target).toString());
		
		// The session is passed along with the login so the factory can work with session-scoped
		// data for this transfer.
		String resultCode = TransmitFactory.requestFileTransmit(corpid, destid, parent, target, comment, login,request.getSession());
		if("505".equals(resultCode)){
			return new ResponseVO(false,"505", "failed to send file");
		}else if("000".equals(resultCode)){
			return new ResponseVO(true,"000", "success");
		}else{
			return new ResponseVO(false,"500", "server error");
		}		
	}
	
	/**
	 * Builds one filter map for both the page of rows and the total count, so the list and
	 * total_cnt always describe the same set of records.
	 */
	public ResponseVO getDownloadTakeoutList(HttpServletRequest request,HttpServletResponse response){
		HashMap<String,Object> dataMap= new HashMap<String,Object>();

		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");	
		String type = request.getParameter("type");
		String sPage = request.getParameter("page");
		String sOffset = request.getParameter("offset");
		String strDate = request.getParameter("sdate");
		String endDate = request.getParameter("edate");
		String field = request.getParameter("field");
		String val = request.getParameter("val");
		
		int page = 0;
		int offset = 0;
		
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("type", type);
		
		// "all" puts both the approver and requester keys with the caller's id. "approver" and
		// "requester" put one key each. Any other type value, or none, adds neither key, though
		// "type" itself is always passed on.
		if("all".equals(type)){			
			params.put("approver", login.getUserid());
			params.put("requester", login.getUserid());
		}else if("approver".equals(type)){			
			params.put("approver", login.getUserid());
		}else if("requester".equals(type)){			
			params.put("requester", login.getUserid());
		}	
		
		if(strDate!=null && !strDate.isEmpty())
			params.put("str_date",strDate);
		if(endDate!=null && !endDate.isEmpty())
			params.put("end_date",endDate);
		
		//페이징 옵션
		if(sPage!=null && !sPage.isEmpty() && sOffset!=null && !sOffset.isEmpty()){
			// Paging is applied only when both page and offset are given. For example, page 3 with
			// offset 20 gives start (3-1)*20 = 40. If parsing fails, offset stays 0, so start is
			// (page-1)*0 = 0 whichever number failed.
			try{
				page = Integer.parseInt(sPage);
				offset = Integer.parseInt(sOffset);
			}catch(NumberFormatException e){}
		
			params.put("offset", offset);
			params.put("start", (page-1)*offset);			
		}
		
		// The search field is attached only when a value is given, so a field without a value is
		// ignored and a value may arrive with a null field.
		if(val!=null && !val.isEmpty()) {
			params.put("field", field);
			params.put("val", val);
		}
		
		List<HashMap<String,Object>> resultList = TransmissionStore.getDownloadFileAllinfo(params);
		int totalCnt = TransmissionStore.getDownloadFileAllinfoCnt(params);
		
		// approval_list is left out of the response when the store returns null, while total_cnt
		// is always present.
		if(resultList!=null)
		dataMap.put("approval_list", resultList);
		dataMap.put("total_cnt", totalCnt);
		return new ResponseVO(true,"000", "success", dataMap);
	}
	
	/**
	  * @brief 다운로드 테이크아웃 결제 처리
	  * 
	  * @param seq 일련번호 
	  * @param approval_comment 결제 코멘트
	  * @param status 결제상태
	  * 
	  * @return
	  */
	public ResponseVO approvalDownloadTakeout(HttpServletRequest request,HttpServletResponse response){
		// Decides one takeout request. The seq must parse as an integer, or code "103" is returned
		// before any database access.
		String seq = request.getParameter("seq");
		String approvalComment = request.getParameter("approval_comment");
		String sStatus = request.getParameter("status");
		
		if(seq==null || seq.isEmpty())
			return new ResponseVO(false,"103", "parameter is null");		
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");
		HashMap<String,Object> chkParams = new HashMap<String,Object>();
		try{
			chkParams.put("seq", Integer.parseInt(seq));
		}catch(NumberFormatException e){
			return new ResponseVO(false,"103", "parameter is invalid");
		}
		// The record is loaded before the update so that its stored approver can be checked
		// against the caller.
		List<HashMap<String, Object>> chkList = TransmissionStore.getDownloadFileAllinfo(chkParams);
		// The caller is refused when there is no login, no record or no approver on the record.
		// Otherwise the caller passes if its level shares a bit with SYSTEM or DOMAIN, or if it is
		// the approver or that approver's registered agent. A plain user level with neither bit
		// set must therefore be the approver or the agent.
		if(login==null || chkList==null || chkList.isEmpty() || chkList.get(0)==null || chkList.get(0).get("approver")==null ||
		   ((login.getLevel() & (User.SYSTEM | User.DOMAIN)) == 0 && !isTakeoutApprover(login.getUserid(), chkList.get(0).get("approver").toString())))
			return new ResponseVO(false,"500", "permission denied");
		//결제승인 to DB
		TransmitFactory.updDownloadURLTakeoutInfo(seq, "", "", sStatus,approvalComment);			
		
		// The record is read again after the update so the mail shows the stored file name and
		// parties. Any failure from here on is only logged, so once the status has been written
		// the caller still gets "000".
		try{
			HashMap<String,Object> params = new HashMap<String,Object>();
			//결제승인 정보를 이메일에 보여주기위해
			params.put("seq", Integer.parseInt(seq));
			
			List<HashMap<String, Object>> downloadList = TransmissionStore.getDownloadFileAllinfo(params);
			
			//요청자, 결제자 정보 검색
			if(downloadList!=null && downloadList.size()>0 &&
			   downloadList.get(0)!=null && 
			   downloadList.get(0).containsKey("requester") &&
			   downloadList.get(0).get("requester").toString()!=null &&
			   downloadList.get(0).get("approver").toString()!=null){
				
				// A missing user yields a NullPointerException on the following lines. The catch
				// below absorbs it, so no mail is sent but the approval stands.
				HashMap<String,Object> reqInfo = SysConfManager.getUserInfo(downloadList.get(0).get("requester").toString());
				HashMap<String,Object> appInfo = SysConfManager.getUserInfo(downloadList.get(0).get("approver").toString());
				
				HashMap<String,String> takeoutInfo = new HashMap<String, String>();
				takeoutInfo.put("req_name", reqInfo.get("name").toString());				
				takeoutInfo.put("app_name", appInfo.get("name").toString());
				takeoutInfo.put("app_userid", appInfo.get("userid").toString());
				takeoutInfo.put("file_name", downloadList.get(0).get("file_name").toString());
				// The status and comment go into the mail exactly as the client sent them, not as
				// read back from the database.
				takeoutInfo.put("status", sStatus);
				takeoutInfo.put("approval_comment", approvalComment);
				
				//이메일 요청 요청자에게 승인자의 정보를 보내줌
				MailSender.sendTakeoutResultMail(appInfo.get("email").toString(), reqInfo.get("email").toString(),takeoutInfo,true);
			}
		}catch(Exception e){
			com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
		}		
		return new ResponseVO(true,"000", "success");
	}
	
	/**
	 * Returns true immediately when the caller is the approver. Otherwise it looks up an agent
	 * registered for that approver and accepts the caller only if the caller's id equals that
	 * agent's id. For example, if approver "kim" registered agent "lee", then "lee" passes and
	 * "park" does not.
	 */
	private boolean isTakeoutApprover(String userid, String approver){
		if(approver.equals(userid))
			return true;
		HashMap<String,Object> agentParams = new HashMap<String, Object>();
		agentParams.put("approver", approver);
		// The count check comes first so that getTakeoutAgent is called only when at least one
		// agent row exists.
		if(ApprovalStore.existsTakeoutAgent(agentParams)<=0)
			return false;
		HashMap<String,String> agentInfo = ApprovalStore.getTakeoutAgent(agentParams);
		return agentInfo!=null && agentInfo.get("agent")!=null && agentInfo.get("agent").toString().equals(userid);
	}
	
	//takeout후 정보 업데이트. 개인 신상포함, pdfPath
	public ResponseVO updateTakeuotInfo(HttpServletRequest request,HttpServletResponse response){
		// Stores the results that arrive after a takeout: the PDF path, the personal-information
		// flag and the status. The approval comment is passed as an empty string. A missing seq is
		// answered with an empty result code rather than "103".
		String seq = request.getParameter("seq");
		String sPersonalInfo = request.getParameter("personal_info");
		String sStatus = request.getParameter("status");
		String pdfPath = request.getParameter("pdf_path");
		
		if(seq==null || seq.isEmpty())
			return new ResponseVO(false,"", "seq is null");
		
		TransmitFactory.updDownloadURLTakeoutInfo(seq, pdfPath, sPersonalInfo, sStatus,"");
			
		return new ResponseVO(true,"000", "success");
	}
	
	/**
	 * 다운로드용 URL 공유
	 * 
	 * 요청자나 결재자 계정이 없으면
	 * 다운로드용 URL 공유를 하기위해 임시계정을 생성한다
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO insertDirectFileInfo(HttpServletRequest request,HttpServletResponse response){		
		// Registers a download URL for a file in the target user's drive and, if enabled, a
		// takeout request for it. Any exception returns "500". Accounts or the download URL
		// written before the failure are not undone here.
		HashMap<String,Object> dataMap = new HashMap<String,Object>();
		String targetPath = request.getParameter("target_path");
		String userid = request.getParameter("userid");
		String userName = request.getParameter("user_name");
		String targetid = request.getParameter("targetid");
		String expireDate = request.getParameter("expire_date");
		request.getParameter("pw");
		request.getParameter("limit_cnt");
		
		//takeout
		String approver = request.getParameter("approver");
		String approverName = request.getParameter("approver_name");
		String comment = request.getParameter("comment");
		
		//uuid
		String uuid = request.getParameter("uuid");

		try{
			// A missing target_path makes decode throw, which lands in the outer catch as "500".
			targetPath = URLDecoder.decode(targetPath, "UTF-8");
			SysConf sysConf = SysConfManager.getSystem();
		
			Transmission tr = new Transmission();
			
			// An unknown requester is created on the spot in the default domain and org "1". It
			// gets a random password, USER level, status "A" and empty contact fields, so that the
			// download URL can reference an existing user id.
			User reqUserInfo = UserStore.getUser(userid);
			
			//요청자가 없을때
			if(reqUserInfo==null){
				ShareFolder defaultUserFolder = new ShareFolder();
				defaultUserFolder.setDisksize(SysConfManager.getSystem().getLong("INIT_USERDISK"));			
				reqUserInfo = new User();
				reqUserInfo.setCorpid(Conf.getDefaultDomain());
				reqUserInfo.setOrgid("1");			
				reqUserInfo.setUserid(userid);
				reqUserInfo.setAncid(userid);
				reqUserInfo.setName(userName);
				reqUserInfo.setNickname(userName);
				reqUserInfo.setPasswd(SecurityUtil.getRandomPasswd());
				reqUserInfo.setType(String.valueOf(0));
				reqUserInfo.setLevel(User.USER);
				reqUserInfo.setStatus("A");
				reqUserInfo.setInsaSync("T");
				reqUserInfo.setDutyid("");
				reqUserInfo.setEmail("");
				reqUserInfo.setAddr1("");
				reqUserInfo.setAddr2("");
				reqUserInfo.setPhone("");
				reqUserInfo.setCellular("");
				reqUserInfo.setApprovalRoute("");
				com.cytalix.ef.util.Logger.info("requester account create..."+reqUserInfo.getUserid());
				
				UserFactory.addUser(reqUserInfo, defaultUserFolder);				
			}
			
			// The target user must exist, because its drive id gives both the folder id and the
			// repository root used for the relative path.
			User targetInfo = UserStore.getUser(targetid);

			tr.setUserid(reqUserInfo.getUserid());
			tr.setFolderid(targetInfo.getDrive().getId());
			tr.setPw(null);
			// SHARE_LIMITCOUNT must be stored as a numeric string. Otherwise parseInt throws and
			// the whole request fails with "500".
			tr.setLimitcount(Integer.parseInt((String)sysConf.get("SHARE_LIMITCOUNT")));
			
			// The expire date is parsed as midnight at the start of that day, and whole days from
			// now are counted with truncation, plus one. For example, 58 hours before that
			// midnight gives 2 days and a limit of "3". Later on the day before, such as 10 hours
			// earlier, it gives 0 and "1". On the day itself the difference is negative, truncates
			// toward zero, and still gives "1".
			if(expireDate!=null && !expireDate.isEmpty()){
				//오늘날짜과 싸서 계산 해야함
	            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	    		Date beginDate = new Date();
	    		Date endDate = formatter.parse(expireDate);
	    		long diff = endDate.getTime() - beginDate.getTime();
	    		int diffDays = (int) (diff / (24 * 60 * 60 * 1000));
	    			
	    		tr.setLimitdate(new StringBuilder().append(diffDays+1).toString());
			}else{				
			    // Without an expire date, the system default SHARE_LIMITDATE is stored unchanged
			    // as the day limit.
			    tr.setLimitdate((String) sysConf.get("SHARE_LIMITDATE"));	//세부 설정을 안했을때
			}
			
			// Backslashes are turned into slashes before the name is taken, so Windows-style and
			// Unix-style paths yield the same file name.
			String fileName = StringUtil.getPrincipal(targetPath.replace("\\", "/"));
			tr.setFilename(fileName);
			tr.setId(uuid);
			tr.setFile_type(1);
			
			// The stored target is made relative to the drive root by removing the root's absolute
			// path. For example, "/repo/7/docs/a.txt" with root "/repo/7" becomes "/docs/a.txt".
			targetPath = targetPath.replace("\\", "/");
			String parentPath = new File(RepositoryHelper.getPath(targetInfo.getDrive().getId())).getAbsolutePath().replace("\\", "/");
			String target = targetPath.replace(parentPath, "");
			tr.setTarget(target);
			
			// tr.getIdx() is read only after this insert, and nothing in this method sets idx, so
			// the value sent back comes from the insertion.
			TransmissionCreator.insDownloadUrl(tr);
			
			HashMap<String,Object> approverInfo = SysConfManager.getUserInfo(approver);
			
			//해당 결제자 계정이 없을때
			if(approverInfo==null){
				ShareFolder defaultUserFolder = new ShareFolder();
				defaultUserFolder.setDisksize(SysConfManager.getSystem().getLong("INIT_USERDISK"));

				User approverUser = new User();
				approverUser.setCorpid(Conf.getDefaultDomain());
				approverUser.setOrgid("1");
				approverUser.setUserid(approver);
				approverUser.setAncid(approver);
				approverUser.setName(approverName);
				approverUser.setNickname(approver); //닉네임은 걍 계정으로 처리
				approverUser.setPasswd(SecurityUtil.getRandomPasswd());
				approverUser.setType(String.valueOf(0));
				approverUser.setLevel(User.USER);
				approverUser.setStatus("A");
				approverUser.setInsaSync("T");
				approverUser.setDutyid("");
				approverUser.setEmail("");
				approverUser.setAddr1("");
				approverUser.setAddr2("");
				approverUser.setPhone("");
				approverUser.setCellular("");
				approverUser.setApprovalRoute("");
				com.cytalix.ef.util.Logger.info("approver account create..."+approverUser.getUserid());

				UserFactory.addUser(approverUser, defaultUserFolder);
			}
			
			//DB쓰기	
			HashMap<String,Object> params = new HashMap<String, Object>();

			params.put("idx", tr.getIdx());
			params.put("requester", userid);
			params.put("approver", approver);
			params.put("comment", comment);
			
			//_takeout 사용여부
			if(SysConfManager.getSystem().getString("DOWNLOAD_TAKEOUT_USE").equals("1")){
				dataMap.put("seq",String.valueOf(TransmissionCreator.insDownloadURLTakeout(params)));				
			}else{
				dataMap.put("seq","0");
			}
			dataMap.put("idx", tr.getIdx());
		}catch(Exception e){
			com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false,"500", "server exception",dataMap);
		}
		
		return new ResponseVO(true,"000", "success",dataMap);
	}
	
	//다운로드 URL 공유시  테이크 아웃의 결재자 변경
	public ResponseVO changeApprover(HttpServletRequest request,HttpServletResponse response){
		String sSeq = request.getParameter("seq");
		String userid = request.getParameter("userid");
		
		if(sSeq==null || sSeq.isEmpty() || userid==null || userid.isEmpty())
			return new ResponseVO(false,"103", "parameter is null");
		
		HashMap<String,Object> params = new HashMap<String, Object>();
		try{
			params.put("seq", Integer.parseInt(sSeq));
			params.put("approver", userid);
		}catch(Exception e){
			return new ResponseVO(false,"500", "server exception");
		}
		
		try{
			// The same params map, holding seq and the new approver, is used both for the update
			// and for the read that follows.
			TransmissionCreator.updDwonloadURLTakeoutInfo(params);
			List<HashMap<String,Object>> resultList = TransmissionStore.getDownloadFileAllinfo(params);
			
			if(resultList!=null && resultList.size()>0){
				//결재자 정보
				HashMap<String,Object> approverInfo = SysConfManager.getUserInfo(resultList.get(0).get("approver").toString());
				
				//요청자 정보
				HashMap<String,Object> requesterInfo = SysConfManager.getUserInfo(resultList.get(0).get("requester").toString());
				
				if(approverInfo!=null && requesterInfo!=null){
					//푸쉬 날리고, 메일 날리고
					params.put("status", 0);
					HashMap<String, Object> resultMap = TransmissionStore.getDownloadURLTakeout(params);
					
					if(resultMap!=null && "0".equals(resultMap.get("status").toString())){
							try{
								//push 보냄.
								JSONObject headerObj = new JSONObject();
								JSONObject bodyObj = new JSONObject();
																		
								// Push command 36 targets the new approver's user id and carries
								// the file name and requester. The mail then goes from the
								// requester's address to the approver's.
								headerObj.put("cmd", 36);
								headerObj.put("domain", Conf.getPushDomain());				
								headerObj.put("description","PUSH_DOWNLOADURL_TAKEOUT_REQUEST");
								
								bodyObj.put("file_name",resultList.get(0).get("file_name").toString());
								bodyObj.put("requester", requesterInfo.get("userid").toString());
								
								String message = PushCommon.makeMessage(headerObj, bodyObj);
								PushCommon.sendPush(Conf.getPushDomain(), approverInfo.get("userid").toString(), message, true);				
								
								//메일 보냄.
								HashMap<String,String> takeoutInfo = new HashMap<String, String>();
								takeoutInfo.put("user_name", requesterInfo.get("name").toString());
								takeoutInfo.put("file_name", resultList.get(0).get("file_name").toString());
								takeoutInfo.put("comment", resultList.get(0).get("comment")!=null?resultList.get(0).get("comment").toString():"");
								takeoutInfo.put("user_key", approverInfo.get("userid").toString());
								
								MailSender.sendDownloadTakeout(requesterInfo.get("email").toString(),approverInfo.get("email").toString(), takeoutInfo,true);
							}catch(Exception e){
								com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
							}
					}
					
				}else{
					com.cytalix.ef.util.Logger.info("[TransmitMethod.java]failed to send the email. because approver info or receiver info is null");
				}			
			}			
		}catch(Exception e){
			com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false,"500", "server exception");
		}		
		return new ResponseVO(true,"000", "success");
	}
	
	/**
	 * Returns the direct-transmit records of one folder, keyed by their target. If two records
	 * share a target, the later one in the list replaces the earlier.
	 */
	public ResponseVO getDirectTransmitFileList(HttpServletRequest request,HttpServletResponse response){
		String folderid = request.getParameter("parent");
		
		List<HashMap<String,Object>>resultList = TransmissionStore.getDirectTransmitFileInfo(folderid);
		HashMap<String,Object> returnObj = new HashMap<String, Object>();
		if(resultList!=null && resultList.size()>0){
			for(HashMap<String,Object> obj : resultList){				
				returnObj.put(obj.get("target").toString(),obj);
			}
		}		
		HashMap<String,Object> dataMap = new HashMap<String, Object>();
		dataMap.put("target_obj", returnObj);
		
		return new ResponseVO(true,"000", "success",dataMap);
	}
	
	/**
	 * Registers an agent for an approver. When no approver is given, or it equals the caller, the
	 * caller's own id is used. Naming someone else requires a system administrator level.
	 */
	public ResponseVO setTakeoutApproverAgent(HttpServletRequest request,HttpServletResponse response){
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");	
		String agent = request.getParameter("agent");
		String approver = request.getParameter("approver");
		String org_id = request.getParameter("orgid");
		// only a system administrator names another approver
		if(approver!=null && !approver.isEmpty() && !approver.equals(login.getUserid()) && !RoleChecker.isSystemAdmin(login.getLevel()))
			return new ResponseVO(false,"500", "permission denied");
		
		if(UserFactory.insTakeoutAgency((approver!=null && !approver.isEmpty())?approver:login.getUserid(), agent, org_id))
			return new ResponseVO(true,"000", "success");
		else
			return new ResponseVO(false,"500", "server failed");
	}
	
	/**
	 * 결재 대리인이 등록된게 있는지 체크해서 확인 
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO existsTakeoutAgent(HttpServletRequest request,HttpServletResponse response){
		// Reports how many agents are registered for the caller as approver, and the agent id when
		// there is at least one. The agent is fetched only after a positive count, as in
		// isTakeoutApprover.
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");	
		
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("approver", login.getUserid());
		
		int cnt = ApprovalStore.existsTakeoutAgent(params);
		
		HashMap<String,Object> dataMap = new HashMap<String, Object>();
		dataMap.put("count", cnt);
		
		if(cnt>0){
			dataMap.put("agentid", ApprovalStore.getTakeoutAgent(params).get("agent"));
		}
		
		return new ResponseVO(true,"000", "success",dataMap);
	}
	
	/**
	 * Removes an agent registration under the same rule as setTakeoutApproverAgent: only a system
	 * administrator may act for an approver other than the caller.
	 */
	public ResponseVO relTakeoutApproverAgent(HttpServletRequest request,HttpServletResponse response){
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");	
		String agent = request.getParameter("agent");
		String approver = request.getParameter("approver");
		String org_id = request.getParameter("orgid");
		// only a system administrator names another approver
		if(approver!=null && !approver.isEmpty() && !approver.equals(login.getUserid()) && !RoleChecker.isSystemAdmin(login.getLevel()))
			return new ResponseVO(false,"500", "permission denied");
		
		if(UserFactory.delTakeoutAgency((approver!=null && !approver.isEmpty())?approver:login.getUserid(), agent, org_id))
			return new ResponseVO(true,"000", "success");
		else
			return new ResponseVO(false,"500", "server failed");
	}
	
	/**
	 * 웹링크 다운로드 카운트 업데이트
	 * 
	 * @param request  ( idx : 웹링크 다운로드 idx)
	 * @param response
	 * @return
	 */
	public ResponseVO updWebLinkDownloadCnt(HttpServletRequest request,HttpServletResponse response){
		// The idx is passed to the creator as the raw string. A missing idx returns "103", and any
		// store failure is logged and returned as "500".
		String idx = request.getParameter("idx");
		
		try{
			if(idx!=null && !idx.isEmpty()){
				TransmissionCreator.updDownloadCnt(idx);
			}else{
				return new ResponseVO(false,"103", "parameter is empty");
			}
		}catch(Exception e){
			com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false,"500", "server failed");			
		}
		
		return new ResponseVO(true,"000", "success");
	}
	
	/**
	 * 내부망에 파일 전송시
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO transmitInside(HttpServletRequest request,HttpServletResponse response){
		// Sends a file to the inside server. It needs only parent and target, and maps the
		// factory's result code the same way requestFileTransmit does: "505" and "000" pass
		// through, anything else becomes "500".
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");	
		String parent = request.getParameter("parent");
		String target = request.getParameter("target");
		
		if(parent==null || parent.isEmpty() ||
				   target==null || target.isEmpty()) 
				return new ResponseVO(false,"202", "parameter is null");
				
			com.cytalix.ef.util.Logger.info(new StringBuilder().append("File transfit to inside server. userid: ").append(login.getUserid()).append(" | filename :").append(target).toString());
			
			String resultCode = TransmitFactory.transmitInside(parent, target, request.getSession());
			if("505".equals(resultCode)){
				return new ResponseVO(false,"505", "failed to send file");
			}else if("000".equals(resultCode)){
				return new ResponseVO(true,"000", "success");
			}else{
				return new ResponseVO(false,"500", "server error");
			}		
	}
}
