/*
 * Creates download links and direct file transfers for repository files and runs the takeout
 * approval that follows them. createWeblink and requestFileTransmit turn a folder id and a
 * relative target into a path and check that it stays inside that folder. They may decrypt the
 * file into REPOSITORY_DOWNLOAD_PATH, then either record it locally or, when CREATE_WEBLINK_TYPE
 * is "1", upload it to the server at WEBLINK_CREATE_SERVER_URL, which answers through
 * createWeblinkByPath. When DOWNLOAD_TAKEOUT_USE is "1" they insert an approval row, queue PDF
 * conversion on the shared pool, and then either auto-approve or notify the approver.
 * updDownloadURLTakeoutInfo and updDownloadCnt copy status and counts across to the other server.
 */
package com.cytalix.ef.transmit;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.converter.PDFConverter;
import com.cytalix.ef.customer.Miraeasset;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.approval.ApprovalStore;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.rss.RssCreator;
import com.cytalix.ef.store.dbstore.rss.RssStore;
import com.cytalix.ef.store.dbstore.transmit.TransmissionCreator;
import com.cytalix.ef.store.dbstore.transmit.TransmissionStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.HttpConnection;
import com.cytalix.ef.util.HttpParameter;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.MailSender;
import com.cytalix.ef.util.PushCommon;
import com.cytalix.ef.util.SecurityUtil;
import com.cytalix.ef.util.StringUtil;
import com.cytalix.ef.util.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpSession;

import org.json.JSONException;
import org.json.JSONObject;

public class TransmitFactory {

	/**
	 * Endpoint paths that are appended to a configured server base URL. The first two are joined
	 * to WEBLINK_CREATE_SERVER_URL; URL_UPDATE_DOWNLOAD_INFO is joined to WEBLINK_INNER_SERVER_URL
	 * in updDownloadCnt.
	 */
	public static final String URL_UPDATE_TAKEOUTFILE = "/boxAPI/downloadLink/updateTakeoutinfo";
	public static final String URL_INSERT_DIRECT_FILEINFO = "/boxAPI/downloadLink/insDirectFile";
	public static final String URL_UPDATE_DOWNLOAD_INFO = "/boxAPI/downloadLink/updateDonwloadFile";
	
	/**
	 * Pool shared by the PDF conversion and personal-info tasks. It stays null until getExecutor
	 * first runs.
	 */
	private static ExecutorService executorService = null;

	/**
	 * Creates a fixed pool of five threads on the first call. Because the method is synchronized,
	 * callers racing on that first call still get a single pool, and later tasks queue once all
	 * five threads are busy.
	 */
	public static synchronized ExecutorService getExecutor(){
		if(executorService == null){
			executorService = Executors.newFixedThreadPool(5);
		}
		return executorService;
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the check.
	 * Appending the separator stops prefix tricks: with base "/data/a", the path "/data/ab/x" is
	 * rejected, and "/data/a/../b" resolves to "/data/b" and is rejected too. If canonicalization
	 * fails, the path is treated as outside.
	 */
	private static boolean isInsideFolder(String basePath, String path) {
		try {
			String base = new File(basePath).getCanonicalPath();
			String resolved = new File(path).getCanonicalPath();
			return resolved.equals(base) || resolved.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns "" when takeout approval is off, when the org has no non-empty leader, or when any
	 * lookup throws. Otherwise it returns the leader's id, or the registered agent's id when
	 * existsTakeoutAgent counts at least one agent for that leader and org.
	 */
	public static String getApproverid(String orgid){
		String approver = "";
		if(SysConfManager.getSystem().getString("DOWNLOAD_TAKEOUT_USE").equals("1"))
		{
			try {
				HashMap<String, Object> orgInfo = SysConfManager.getOrgInfo(orgid);
				if(orgInfo != null && orgInfo.get("leader") != null && !orgInfo.get("leader").toString().isEmpty()){
					approver = orgInfo.get("leader").toString();
					// 등록된 대리결재자가 있으면 그사람에게 결재요청
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("approver", approver);	
					params.put("org_id", orgid);	
					
					if(ApprovalStore.existsTakeoutAgent(params) > 0){
						approver = ApprovalStore.getTakeoutAgent(params).get("agent");
					}
				}	
			} catch (Exception e) {
				e.fillInStackTrace();
			}
		}

		return approver;
	}
	
	/**
	 * Returns the download link, or "" when the target lies outside the folder or the remote
	 * server fails. Local mode builds the link itself; remote mode takes link, idx and seq from
	 * createAnotherServer. In both modes a copy is placed in the download area, a record is
	 * inserted, and then the optional approval and scanning steps run.
	 */
	public static String createWeblink(String parentid, String target,
			String expireDate, String pw, String limitCnt, String userid, String comment, HttpSession session) {

		SysConf sysConf = SysConfManager.getSystem();
		String link = "";
		
		boolean isEnc = false;
		String takeoutSeq = "0";
		try {
			
			Logger.debug("[createWeblink.java] START");
			Transmission tr = new Transmission();
			tr.setUserid(userid);
			tr.setFolderid(parentid);
			
			Logger.debug("[createWeblink.java] set limit count");
			// A non-numeric limitCnt throws NumberFormatException. The outer catch logs it, and
			// the method returns the still-empty link.
			if (limitCnt != null)
				tr.setLimitcount(Integer.parseInt(limitCnt));
			else
				tr.setLimitcount(
						Integer.parseInt(limitCnt == null ? (String) sysConf.get("SHARE_LIMITCOUNT") : limitCnt));
			Logger.debug("[createWeblink.java] set expire date");
			// Converts an absolute expiry day into a count of days from now. For example, if the
			// parsed midnight is 2.5 days ahead, the integer division truncates to 2 and the
			// stored limit is "3". If that midnight has already passed today, a diff of -0.4 days
			// truncates to 0, giving "1".
			if (expireDate != null) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date beginDate = new Date();
				Date endDate = formatter.parse(expireDate);
				long diff = endDate.getTime() - beginDate.getTime();
				int diffDays = (int) (diff / (24 * 60 * 60 * 1000));
				tr.setLimitdate(diffDays + 1 + "");
			} else {
				tr.setLimitdate((String) sysConf.get("SHARE_LIMITDATE"));
			}
			Logger.debug("[createWeblink.java] set password");
			if (pw != null)
				tr.setPw(pw);
			else
				tr.setPw(null);

			// A null comment is turned into "" so that the approval row, the remote request and
			// the approval mail get a string.
			comment = comment == null ? "" : comment;

			Logger.debug("[createWeblink.java] set file uuid");
			String targetPath = RepositoryHelper.getPath(parentid);
			
			java.util.UUID uuid;
			// The id is a name-based UUID of the file name plus the current millisecond, with
			// dashes removed, giving 32 hex characters. The same id names the download record, the
			// subfolder under REPOSITORY_DOWNLOAD_PATH and the idx parameter of the local link.
			String fileName = StringUtil.getPrincipal(target);
			tr.setFilename(fileName);
			uuid = UUID.nameUUIDFromBytes((
					fileName + "_" + new Long(System.currentTimeMillis())
							.toString()).getBytes());
			tr.setId(uuid.toString().replaceAll("-", ""));
			// basePath keeps the folder path from before the target is appended. A target such as
			// "../other/x" therefore fails isInsideFolder and the method returns before anything
			// is copied or recorded.
			String basePath = targetPath;
			targetPath += File.separator + target;
			if (!isInsideFolder(basePath, targetPath)) {
				Logger.info("[createWeblink.java] target is outside of folder [" + targetPath + "]");
				return link;
			}
			// Destination inside the download area named by the record id. Decryption and the
			// plain copy both write here, and the PDF and personal-info tasks later read from it.
			String destPath = sysConf.getString("REPOSITORY_DOWNLOAD_PATH");
			destPath += File.separator + tr.getId();
			Logger.debug("[createWeblink.java] set linit count");
			//파일 암호화 대상 여부 확인
			String confPath = SysConfManager.getSystem()
					.getString("GRP_SERVER_PATH");
			// Decryption happens only when both XML attributes read "true" in any letter case.
			// Boolean.valueOf returns false for a missing attribute or any other text.
			XMLUtil xml = new XMLUtil(confPath);
			if (xml != null) {
				Map<String, String> attrMap = xml.paserXMLAttr("grp_server")
						.get("serverside_encryption");
	
				if (attrMap != null) {
					boolean fileEncrypt = Boolean.valueOf(attrMap
							.get("file_encrypt"));
					boolean serversideEncrypt = Boolean.valueOf(attrMap
							.get("use_serverside_encryption"));
	
					if (fileEncrypt && serversideEncrypt) {
						//파일 정보 암호화가 되어있으면 다운 로드 링크 대상이동 경로에 벗겨내기
						Logger.debug("[createWeblink.java] file decryption start");
						GrpFileController gfc = new GrpFileController(session);
						long st = System.currentTimeMillis();

						// The file is decrypted only when it is actually encrypted. On a non-empty
						// result, targetPath points at the decrypted output and isEnc skips the
						// plain copy further down.
						if (gfc.isEncrypted(targetPath)) {
							String decryptPath = gfc.Decrypt(targetPath, destPath,
									true);
							if (decryptPath != null && !decryptPath.isEmpty()) {
								targetPath = decryptPath;
								isEnc = true;
							}
						}
						Logger.info("[Timer] File decrypte : "
								+ (System.currentTimeMillis() - st));
					}
				}
			}
			
			/*파일 승인자ID 조회*/
			String approver= "";
			//super admin인경우 본인이 결재자
			if(userid.equals(SysConfManager.getSuperAdmin().getUserid()))
			{
				approver = userid;
			}else{
			
				// 요청자 부서의 부서 책임자에게 결재 요청
				approver = getApproverid(SysConfManager.getUserInfo(userid).get("orgid").toString()); 
			}
			
			
			//resultData에 받아오는 값은 link / idx / seq
			//외부서버에서 만들어야되는경우
			if("1".equals(sysConf.getString("CREATE_WEBLINK_TYPE"))){
				Logger.debug("[createWeblink.java] create outside server start");
				Map<String, String> resultData = createAnotherServer(targetPath, userid,  expireDate,  pw, limitCnt, approver, comment, tr.getId(), tr.getFilename());
				
				if(resultData == null)	//외부서버 정보 수집이 실패한 경우
					return "";
				else{
					link = resultData.get("link");
					tr.setIdx(resultData.get("idx"));
					takeoutSeq = resultData.get("seq");
				}
				
			}else{
				Logger.debug("[createWeblink.java] create web link");
				// The port is appended only when it is not 80. The idx parameter carries the same
				// 32-character id that was stored with setId.
				link = sysConf.getString("BOX_HOST_PROTOCOL") + "://" + Conf.getHostDomain() + 
					(Conf.getHostPort() == 80 ? "" : ":" + Conf.getHostPort());
				link += "/newWebLink/download.jsp?idx=" + uuid.toString().replaceAll("-", "");
			}
			// Skipped after a successful decryption, because the decrypted file already serves as
			// the download copy. In remote mode the local copy is still made.
			if(!isEnc){
				FileManager fm = new FileManager(userid);
				fm.copy(targetPath, destPath);
				Logger.debug("Download link file copy | destpat: " + destPath + " | targetPath: " + targetPath);
			}
			Logger.debug("[createWeblink.java] insert download_url_master");
			// file_type 0 marks a download link; requestFileTransmit stores 1 for a direct file.
			tr.setFile_type(0); // file
			tr.setTarget( "/" + target);
			TransmissionCreator.insDownloadUrl(tr);
			
			// In local mode the row just inserted is looked up by its 32-character id, and its
			// database id becomes both idx and the approval seq.
			if(!"1".equals(sysConf.getString("CREATE_WEBLINK_TYPE"))){
				HashMap downObj =  TransmissionStore.getDownloadURL(uuid.toString().replaceAll("-", ""));
				takeoutSeq = downObj.get("id").toString();
				tr.setIdx(takeoutSeq);
			}
			
			/*외부 문서 공유 결재 */
			if(SysConfManager.getSystem().getString("DOWNLOAD_TAKEOUT_USE").equals("1"))
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("idx",tr.getIdx());
				params.put("requester", userid);
				params.put("approver", approver);
				// A takeoutSeq of "0" means no seq is known yet, so seq is left out and the value
				// returned by the insert is used instead when it is not negative. In remote mode
				// the server's seq is passed through.
				if(!"0".equals(takeoutSeq))
					params.put("seq", takeoutSeq);
				params.put("comment", comment);	
			
				int insSeq = TransmissionCreator.insDownloadURLTakeout(params);
				
				//seq받아오기
				if("0".equals(takeoutSeq) && insSeq > -1){
					takeoutSeq = String.valueOf(insSeq);
				}
				
				/*PDF 변환 Seq 추가 시점*/
				 Map<String, Object> makePDFInfo = new HashMap<String, Object>();
				 makePDFInfo.put("requester", userid);
				 makePDFInfo.put("approver", approver);
				 makePDFInfo.put("target_path", destPath);
				 makePDFInfo.put("file_name", fileName);
				 makePDFInfo.put("seq", takeoutSeq );
				 makePDFInfo.put("session", session );
				 ExecutorService executorServce = getExecutor();
				 executorServce.execute(new PDFConverter(makePDFInfo));
				 
				try {
					// An auto-approved requester gets status "1" recorded at once. Otherwise the
					// approver is notified by push and mail. A failure here is logged and does not
					// cancel the link.
					boolean isAuto = Miraeasset.isAutoApproval(SysConfManager.getUserInfo(userid));
					if(isAuto)
					{
						updDownloadURLTakeoutInfo(takeoutSeq,null,null, "1","자동승인");
						
					}
					else{   
						sendApproval(approver, userid, takeoutSeq , fileName , comment);
					}
				}catch (Exception e) {
					Logger.error(e, e.fillInStackTrace());
				}
			}
			
			
			//PIFile 추출 및 업데이트
			if(SysConfManager.getSystem().getString("PERSONAL_INFO_CHECK").equals("1")){
				// 개인정보 검출
				ExecutorService executorServce = getExecutor();
				// Personal-information detection also runs on the shared pool over the download
				// copy, tagged with takeoutSeq.
				executorServce.execute(new CheckPersonalInfo(takeoutSeq, destPath));
			}

			Logger.debug("[createWeblink.java] END");
			
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return link;
	}
	
	/**
	 * Uploads the file with sendAttachment, then posts the uploaded path and link settings to
	 * "/transmit" on the remote server. Null arguments are sent as "", and approver_name is looked
	 * up only for a non-empty approver. Returns link, idx and seq from the response's data object,
	 * or null when the upload, the request or the JSON parsing fails.
	 */
	public static Map<String, String> createAnotherServer(String targetPath, String userid, String expireDate, String pw, String limitCnt, String approver, String comment, String uuid, String fileName){
		Map<String, Object> resultSend 	 = sendAttachment(targetPath, fileName, userid);
		Map<String, String> responseData = new HashMap<String, String>();
		if((Boolean) resultSend.get("result")){
			try {
				HttpConnection conn = new HttpConnection();
				Map <String,String> headerInfo = new HashMap<String, String>();
				headerInfo.put("box_target", "web_link");
				headerInfo.put("box_action", "request_linkurl");
				HttpParameter params = new HttpParameter("target_path", resultSend.get("file_path").toString());
				params.add("userid"		 ,userid);
				params.add("expire_date" ,expireDate==null?"":expireDate);
				params.add("pw"			 ,pw==null?"":pw);
				params.add("limit_cnt"	 ,limitCnt==null?"":limitCnt);
				params.add("approver"	 ,approver);
				params.add("approver_name", (approver==null || approver.isEmpty()) ? "" : SysConfManager.getUserInfo(approver).get("name").toString());
				params.add("comment"	 ,comment);
				params.add("uuid"		 ,uuid);
				params.add("file_name"   ,fileName);
				String anotherUrl = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");
				// A missing URL is only logged here. The request is still attempted, and any
				// exception it raises makes the method return null.
				if(anotherUrl == null || anotherUrl.isEmpty())
					Logger.error("############################\tanother Server Url is NULL!!!!!!! ");
				String resultReq = conn.sendPost(anotherUrl+"/transmit", params , headerInfo);
				// Parses a reply with a boolean "result" and a "data" object holding string link,
				// idx and seq. A missing key throws JSONException and leads to null.
				JSONObject resultObj = new JSONObject(resultReq);
				if(resultObj.getBoolean("result")){
					responseData.put("link", resultObj.getJSONObject("data").getString("link"));			//link
					responseData.put("idx", resultObj.getJSONObject("data").getString("idx"));				//index
					responseData.put("seq", resultObj.getJSONObject("data").getString("seq"));	//approval_seq
				}else{
					responseData = null;
				}
			}catch (Exception e) {
				Logger.error(e, e.fillInStackTrace());
				responseData = null;
			}
		}else{
			Logger.info(resultSend.get("msg").toString());
			responseData = null;
		}
		return responseData;
	}
	
	/**
	 * Every path returns a map with the keys result, file_name, file_path and msg. The file must
	 * exist and the server URL must be set before upload. On success file_path is the path on the
	 * remote server, which createAnotherServer sends back as target_path.
	 */
	public static Map<String, Object> sendAttachment(String targetPath, String fileName, String userid){
		Map<String, Object> returnMap = new HashMap<String, Object>();
		File targetFile = new File(targetPath);
		
		if(!targetFile.exists())
		{
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg"		 , "target file not exists");
			Logger.info("send AttachedFile is not exists ["+targetPath+"]");
			return returnMap;
		}
		String anotherUrl = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");
		if(anotherUrl == null || anotherUrl.isEmpty()) {
			Logger.error("############################\tanother Server Url is NULL!!!!!!! ");
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg"		 , "another Server Url is not set");
			return returnMap;
		}
		HttpConnection conn = new HttpConnection();
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("target", "web_link");
		parameter.put("action", "receive_file");
		Map<String, Object> resultConn = conn.sendFile(anotherUrl+"/transmit", userid, targetFile, targetFile.length(), fileName,parameter);
		
		//전송에 실패
		if(!(Boolean)resultConn.get("result")){
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg"		 , "failed to send an attachment");
			Logger.info("failed to send an attachment");
		}else{
			returnMap.put("result", true);
			returnMap.put("file_name", resultConn.get("file_name").toString());
			returnMap.put("file_path", resultConn.get("file_path").toString());
			returnMap.put("msg"		 , "sucess");
		}
		return returnMap;
	}
	
	/**
	 * Updates one approval row by seq, adding only non-empty arguments to the parameters. When
	 * CREATE_WEBLINK_TYPE is "1" the same change is posted to the remote server. Failures are
	 * logged and never thrown to the caller.
	 */
	public static void updDownloadURLTakeoutInfo(String seq, String pdfPath, String personalInfo, String status, String approvalComment){
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("seq", seq);
			
			
			if(pdfPath != null && !pdfPath.isEmpty()){
				params.put("pdf_path", pdfPath);
			}
			
			if(personalInfo != null && !personalInfo.isEmpty())
			{	
				try {
					params.put("personal_info", personalInfo);
				} catch (Exception e) {
					Logger.error(e, e.fillInStackTrace());
					params.put("personal_info", 0);	// 실패 시 0
				}
			}
			// Status values above 2 mark an admin download and are shifted down by two: "3"
			// becomes 1 with is_admin "1", and "4" becomes 2. Text such as "x" fails parsing and
			// stores 0.
			if(status != null && !status.isEmpty()){
				try {
					int s =Integer.parseInt(status);
					if(s>2){
						s = s-2;
						// 관리자 다운로드
						params.put("is_admin", "1");
					}
					params.put("status", s);	// 0: 승인대기, 1: 승인
				} catch (Exception e) {
					Logger.error(e, e.fillInStackTrace());
					params.put("status", 0);	// 숫자가 아닌 경우 0
				}
			}
			if (approvalComment != null && !approvalComment.isEmpty()){
				params.put("approval_comment", approvalComment);
			}
			
			TransmissionCreator.updDwonloadURLTakeoutInfo(params);
			
			// CREATE_WEBLINK_TYPE = 1 : 외부서버에도 전송
			if("1".equals(SysConfManager.getSystem().getString("CREATE_WEBLINK_TYPE")))
			{
				HttpConnection conn = new HttpConnection();
				HttpParameter httpParams = new HttpParameter("seq", seq);
				
				if(personalInfo != null){
					httpParams.add("personal_info", personalInfo);
				}
				
				if(status != null){
					httpParams.add("status", status);
				}
				if(pdfPath != null){
					httpParams.add("pdf_path", pdfPath);
				}
				
				String anotherUrl = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");
				if(anotherUrl == null || anotherUrl.isEmpty())
					Logger.error("############################\tanother Server Url is NULL!!!!!!! ");
				String resultReq = conn.sendPost(anotherUrl+URL_UPDATE_TAKEOUTFILE, httpParams);
				// The reply must carry a boolean "result", and a string "msg" when the result is
				// false; otherwise parsing throws into the outer catch.
				JSONObject resultObj = new JSONObject(resultReq);
				if(resultObj.getBoolean("result"))
					Logger.info("download_takeout information update request successful");
				else{
					Logger.info("download_takeout information update request falied | " + resultObj.getString("msg"));
				}
			}
		}catch (Exception e)
		{
			Logger.error(e, e.fillInStackTrace());
		}
	}
	
	/** 
	 * create idx link
	 * 외부서버에서 사용되는 함수
	 * @param targetPath
	 * @param userid
	 * @param expireDate
	 * @param pw
	 * @param limitCnt
	 * @param uuid
	 * @param fileName
	 * @return link, idx
	 */
	public static Map<String, String> createWeblinkByPath(String targetPath, String userid, String expireDate, String pw, String limitCnt, String uuid, String fileName) {
		
		SysConf sysConf = SysConfManager.getSystem();
		Map<String,String> returnData = new HashMap<String, String>();
		
		try { 
			Logger.info("$$$$$$$$$$$$$$$$$$$$ file name : " + fileName);
			Transmission tr = new Transmission();
			User reqUserInfo = UserStore.getUser(userid);
			tr.setUserid(reqUserInfo.getUserid());
			tr.setFolderid(reqUserInfo.getDrive().getId());
			// Empty strings count as absent here because createAnotherServer sends "" for null
			// limit, expiry and password.
			if(limitCnt != null && !limitCnt.isEmpty()){
				tr.setLimitcount(Integer.parseInt(limitCnt));
			}else{
				tr.setLimitcount(Integer.parseInt((String)sysConf.get("SHARE_LIMITCOUNT")));
			}
			
			if(expireDate != null && !expireDate.isEmpty()){
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date beginDate = new Date(); 
				Date endDate = formatter.parse(expireDate);
				long diff = endDate.getTime() - beginDate.getTime();
				int diffDays = (int)(diff/(24*60*60*1000));
				tr.setLimitdate(diffDays+1+"");
			}else{
				tr.setLimitdate((String)sysConf.get("SHARE_LIMITDATE"));
			}
			
			if(pw != null && !pw.isEmpty())
				tr.setPw(pw);
			else
				tr.setPw(null);
			
			String destPath = sysConf.getString("REPOSITORY_DOWNLOAD_PATH");
			tr.setFilename(fileName);
			tr.setId(uuid);
			destPath += File.separator + uuid;
			FileManager fm = new FileManager(userid);
			Logger.debug("Download(byPath) link file copy start  | " + targetPath);
			fm.copy(targetPath, destPath); 
			Logger.debug("Download(byPath) link file copy end  | " + destPath);
			
			// Unlike createWeblink, this also leaves the port out when it is 443.
			String link = sysConf.getString("BOX_HOST_PROTOCOL")+"://"+ Conf.getHostDomain() + (Conf.getHostPort() == 80 || Conf.getHostPort() == 443 ? "" : ":" + Conf.getHostPort());
			link += "/newWebLink/download.jsp?idx=" + uuid;
			tr.setFile_type(0); // file
			
			// The target is stored relative to the requester's drive root, with all backslashes
			// turned into slashes first. For example, root "/repo/d1" and path "/repo/d1/in/a.txt"
			// give "/in/a.txt".
			targetPath = targetPath.replace("\\", "/");
			String parentPath = new File(RepositoryHelper.getPath(reqUserInfo.getDrive().getId())).getAbsolutePath().replace("\\", "/");
			String target = targetPath.replace(parentPath, "");
			tr.setTarget(target);
			TransmissionCreator.insDownloadUrl(tr); 
			returnData.put("link", link);
			// idx is read back from tr after the insert and returned to the caller, which passes
			// it on to the sending server.
			returnData.put("idx",  tr.getIdx());
			
		}catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			returnData = null;
		}
		
		//기존 파일 삭제
		if (returnData != null) {
			FileManager fm = new FileManager(userid);
			fm.delete(targetPath);
			Logger.info("deleted to donwload link original file. path: " + targetPath);
		}
		
		return returnData;
	}
	
	/**
	 * Sends a file to user destid and returns "000" on success, "500" for a path outside the
	 * folder or an exception, and "505" when the transfer or the remote insert is rejected.
	 * Expiry, password and limit are fixed to "", so configured defaults apply locally and empty
	 * values are sent remotely.
	 */
	public static String requestFileTransmit(String corpid, String destid, String parent, String target, String comment, LoginSessionListener login,  HttpSession session){
		String expireDate = "";
		String pw = "";
		String limitCnt ="";
		
		//파일 암호화 되어있을경우 다시 벗겨내기 위해서
		boolean isEnc = false;
		
		//URL decode
		target = target.replace("%", "%25").replace("+", "%2B");
		try {
			target = StringUtil.getRealPath(URLDecoder.decode(target, "UTF-8"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		ShareFolder parentFolder = ShareFolderStore.getFolder(parent);
		String folderPath = RepositoryHelper.getPath(parentFolder).replace("\\", "/");
		String domainRoot = RepositoryHelper.getDomainRoot(login.getCorpid()).replace("\\", "/");
		String tempPath =  "/" + RepositoryHelper.getDomainIndex(login.getCorpid());
		
		// Maps a leading "/<domain index>" to the domain root on disk, then strips the folder path
		// and a leading slash, which leaves the target relative to the parent folder. Both calls
		// treat their first argument as a regular expression.
		target = target.replaceFirst(tempPath, domainRoot);
		target = target.replaceFirst(folderPath, "");
		if(target.startsWith("/")){
			target = target.substring(1);
		}
		
		String targetPath = folderPath + File.separator + target;
		if (!isInsideFolder(folderPath, targetPath)) {
			Logger.info("transmit file is outside of folder [" + targetPath + "]");
			return "500";
		}

		String fileName = StringUtil.getPrincipal(targetPath.replace("\\", "/"));
		
		UUID uuid = UUID.nameUUIDFromBytes((
				fileName + "_" + new Long(System.currentTimeMillis())
						.toString()).getBytes());
		
		String destPath = SysConfManager.getSystem().getString("REPOSITORY_DOWNLOAD_PATH");
		destPath += File.separator + uuid.toString().replaceAll("-", "");
		
		//파일 암호화 대상 여부 확인
		String confPath = SysConfManager.getSystem()
				.getString("GRP_SERVER_PATH");
		XMLUtil xml = new XMLUtil(confPath);
		if (xml != null) {
			Map<String, String> attrMap = xml.paserXMLAttr("grp_server")
					.get("serverside_encryption");

			if (attrMap != null) {
				boolean fileEncrypt = Boolean.valueOf(attrMap
						.get("file_encrypt"));
				boolean serversideEncrypt = Boolean.valueOf(attrMap
						.get("use_serverside_encryption"));

				if (fileEncrypt && serversideEncrypt) {
					//파일 정보 암호화가 되어있으면 다운 로드 링크 대상이동 경로에 벗겨내기
					Logger.debug("[TransmitMethod.java] file decryption start");
					// Unlike createWeblink, this calls Decrypt without an isEncrypted check and
					// builds the controller without the session.
					GrpFileController gfc = new GrpFileController();
					String decryptPath = gfc.Decrypt(targetPath, destPath,
							true);
					if (decryptPath != null && !decryptPath.isEmpty()) {
						targetPath = decryptPath;
						isEnc = true;
					}
				}
			}
		}

		/*파일 승인자ID 조회*/
		String approver= "";
		// The approver comes from the sender's org with no super-admin shortcut; it is "" when
		// takeout approval is off.
		approver = getApproverid(login.getOrgid());
		
		Transmission tr = new Transmission();
		tr.setUserid(login.getUserid());
		tr.setPw(null);
		// The limit count always uses SHARE_LIMITCOUNT here. The folder id is set later, once the
		// branch is known: parent in remote mode, the recipient's drive in local mode.
		tr.setLimitcount(Integer.parseInt((String)SysConfManager.getSystem().get("SHARE_LIMITCOUNT")));
		tr.setFilename(fileName);
		tr.setId(uuid.toString().replaceAll("-", ""));
		tr.setFile_type(1); // direct_file
		tr.setTarget("/" + target);
		
		try {
			// expireDate is always "" in this method, so the else branch stores SHARE_LIMITDATE.
			if (expireDate != null && !expireDate.isEmpty()) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date beginDate = new Date();
				Date endDate = formatter.parse(expireDate);
				long diff = endDate.getTime() - beginDate.getTime();
				int diffDays = (int) (diff / (24 * 60 * 60 * 1000));
				tr.setLimitdate(diffDays + 1 + "");
			} else {
				tr.setLimitdate((String) SysConfManager.getSystem().get("SHARE_LIMITDATE"));
			}
		
		} catch (Exception e1) {
			Logger.error(e1, e1.fillInStackTrace());
		}

		// CREATE_WEBLINK_TYPE = 1 : 외부서버로 전송
		if("1".equals(SysConfManager.getSystem().getString("CREATE_WEBLINK_TYPE"))){
			// Remote mode uploads the file as a "direct" transfer to destid. The server then
			// registers it and returns idx and seq, which are put on tr before the local insert so
			// both sides share them.
			Map<String, Object> resultSend = TransmitFactory.directTransmitFile(targetPath, fileName, destid);
			if((Boolean) resultSend.get("result")){
				HttpConnection conn = new HttpConnection();
				HttpParameter httpParams = new HttpParameter("target_path", resultSend.get("file_path").toString());
				httpParams.add("userid"		 ,login.getUserid());
				httpParams.add("user_name"		 ,login.getUserName());
				httpParams.add("targetid"		 ,destid);	
				httpParams.add("expire_date" ,expireDate);
				httpParams.add("pw"			 ,pw);
				httpParams.add("limit_cnt"	 ,limitCnt);
				httpParams.add("approver"	 ,approver);
				httpParams.add("approver_name", (approver==null || approver.isEmpty())? "" : SysConfManager.getUserInfo(approver).get("name").toString());
				httpParams.add("comment"	 ,comment);
				httpParams.add("uuid"		 ,uuid.toString().replaceAll("-", ""));
				String anotherUrl = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");
				if(anotherUrl == null || anotherUrl.isEmpty())
					Logger.error("############################\tanother Server Url is NULL!!!!!!! ");
				try {
					String resultReq = conn.sendPost(anotherUrl+URL_INSERT_DIRECT_FILEINFO, httpParams);
					JSONObject resultObj = new JSONObject(resultReq);
					if(resultObj.getBoolean("result")){
						Logger.debug("direct file information insert request successful");
						tr.setIdx(resultObj.getJSONObject("data").getString("idx"));
						tr.setSeq(resultObj.getJSONObject("data").getString("seq"));
						tr.setFolderid(parent);
						TransmissionCreator.insDownloadUrl(tr);
					}else{
						Logger.info("direct file infomation insert  request falied | " + resultObj.getString("msg"));
						return "505";
					}
				}catch (JSONException e) {
					Logger.error(e, e.fillInStackTrace());
					return "500";
				}catch (Exception e) {
					Logger.error(e, e.fillInStackTrace());
					return "500";
				}
			}else{
				return "505";
			}
		}else{
			// Local mode copies the file into the recipient's drive. The stored target is the
			// copy's path with the recipient drive root removed.
			Map<String, Object> resultSend = TransmitFactory.directMoveFile(targetPath, fileName, destid);

			try {
				if((Boolean) resultSend.get("result")){
					tr.setFolderid(UserStore.getUser(destid).getDrive().getId());
					// file_path is the dated folder and file_name is the possibly renamed name
					// from directMoveFile.
					String t = resultSend.get("file_path") + File.separator + resultSend.get("file_name");
					t = t.replace(RepositoryHelper.getPath(tr.getFolderid()).replace("\\", "/"), "");
					tr.setTarget(t);
					TransmissionCreator.insDownloadUrl(tr);
					
				}else{
					return "505";
				}
			}catch (Exception e) {
				Logger.error(e, e.fillInStackTrace());
				return "500";
			}
		}

		// The copy into the download area happens after the record insert, in both modes, unless
		// decryption already wrote it.
		if(!isEnc){
			FileManager fm = new FileManager(login.getUserid());
	        fm.copy(targetPath, destPath);
		}
        
		/*외부문서공유 결재*/
		 if(SysConfManager.getSystem().getString("DOWNLOAD_TAKEOUT_USE").equals("1"))
			{
			 	
			 	HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("idx",tr.getIdx());
				params.put("requester", login.getUserid());
				params.put("approver", approver);
				params.put("comment", comment);	
				
				// A seq received from the remote server is reused so the local approval row
				// matches it; in local mode seq is absent and the insert supplies one.
				if((tr.getSeq() != null) && (!tr.getSeq().isEmpty())){
					params.put("seq", tr.getSeq());
				}
				
				int seq = TransmissionCreator.insDownloadURLTakeout(params);
				
				if(seq > -1){
					tr.setSeq(String.valueOf(seq));
				}
			 	
			 	/*PDF 변환*/
				 Map<String, Object> makePDFInfo = new HashMap<String, Object>();
				 makePDFInfo.put("requester", login.getUserid());
				 makePDFInfo.put("approver", approver);
				 makePDFInfo.put("target_path", destPath);
				 makePDFInfo.put("file_name", fileName);
				 makePDFInfo.put("seq", tr.getSeq() );
				 makePDFInfo.put("session", session );
				 ExecutorService executorServce = getExecutor();
				 executorServce.execute(new PDFConverter(makePDFInfo));
				 
				 try {
						boolean isAuto = Miraeasset.isAutoApproval(SysConfManager.getUserInfo(login.getUserid()));
						if(isAuto)
						{
							// Passes "" rather than null for the PDF path and personal info.
							// updDownloadURLTakeoutInfo skips both locally but forwards them
							// remotely.
							updDownloadURLTakeoutInfo(tr.getSeq(),"","", "1", "자동승인");
						}else{   
							sendApproval(approver, login.getUserid(), tr.getSeq() , fileName , comment);
						}
					}catch (Exception e) {
						Logger.error(e, e.fillInStackTrace());
					}
				
				
			}

		//PIFile 추출 및 업데이트 (the takeout's seq is known from here on)
		if(SysConfManager.getSystem().getString("PERSONAL_INFO_CHECK").equals("1")){
			// 개인정보 검출
			ExecutorService executorServce = getExecutor();
			executorServce.execute(new CheckPersonalInfo(tr.getSeq(), destPath));
		}
		return "000";
	}
	
	/** 
	 * 외부서버로 file 전송 (file_name, file_path)
	 * @param targetPath
	 * @param fileName
	 * @param userid
	 * @return
	 */
	public static Map<String, Object> directTransmitFile(String targetPath, String fileName, String userid){
		Map<String, Object> returnMap = new HashMap<String, Object>();
		File targetFile = new File(targetPath);
		
		if(!targetFile.exists())
		{
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg"		 , "target file not exists");
			Logger.info("send AttachedFile is not exists ["+targetPath+"]");
			return returnMap;
		}
		String anotherUrl = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");
		if(anotherUrl == null || anotherUrl.isEmpty()) {
			Logger.error("############################\tanother Server Url is NULL!!!!!!! ");
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg"		 , "another Server Url is not set");
			return returnMap;
		}
		HttpConnection conn = new HttpConnection();
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("target", "direct");
		parameter.put("action", "receive_file");
		Map<String, Object> resultConn = conn.sendFile(anotherUrl+"/transmit", userid, targetFile, targetFile.length(), fileName,parameter);
		
		//전송에 실패
		if(!(Boolean)resultConn.get("result")){
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg"		 , "failed to send an attachment");
			Logger.info("failed to send an direct file");
		}else{
			returnMap.put("result", true);
			returnMap.put("file_name", resultConn.get("file_name").toString());
			returnMap.put("file_path", resultConn.get("file_path").toString());
			returnMap.put("msg"		 , "sucess");
		}
		return returnMap;
	}
	
	

	/** 
	 * 수신자 드라이브로 파일만 복사
	 * @param targetPath
	 * @param fileName
	 * @param userid
	 * @return
	 */
	public static Map<String, Object> directMoveFile(String targetPath, String fileName, String userid){
		Map<String, Object> returnMap = new HashMap<String, Object>();
		File targetFile = new File(targetPath);
		
		if(!targetFile.exists())
		{
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg"		 , "target file not exists");
			Logger.info("send AttachedFile is not exists ["+targetPath+"]");
			return returnMap;
		}
		
		ShareFolder destFolder = ShareFolderStore.getFolder(UserStore.getUser(userid).getDrive().getId());
		String destPath = RepositoryHelper.getPath(destFolder);
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, hence the +1. Month and day are padded to two digits, so
		// the third month's fourth day gives a folder ending in "-03-04".
		String month = cal.get(Calendar.MONTH)+1 > 9 ? String.valueOf(cal.get(Calendar.MONTH)+1) :"0"+String.valueOf(cal.get(Calendar.MONTH)+1);
		String nowDate = cal.get(Calendar.YEAR)+"-"+month+"-"+(cal.get(Calendar.DATE) > 9 ? String.valueOf(cal.get(Calendar.DATE)) :"0"+String.valueOf(cal.get(Calendar.DATE)));
		destPath +=  File.separator + nowDate;
		File file = new File(destPath + File.separator + fileName);
		
		// Creates the dated folder, and any missing parents, on the first transfer of the day.
		if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        
		//파일 이름 중복시 이름변경
		if (file.exists()) {
			int cnt = 1;
			String tempName = "";
			String oriName = StringUtil.getFileName(fileName);
			String oriExt = StringUtil.getFileExt(fileName);
			File tempFile = null;
			do {
				tempName = String.format("%s(%d).%s", oriName,  cnt, oriExt);
				tempFile = new File(file.getParent() + File.separator + tempName); 
				if (!tempFile.exists()) {
					break;
				}
			} while (++cnt <= 1000);
			// 빈 이름을 못 찾으면 마지막 후보 이름을 사용
			file = tempFile;
			fileName = tempName;
		}
		
		 // The copy is made on behalf of the recipient, whose id is the userid argument.
		 FileManager fm = new FileManager(userid);
	     fm.copy(targetPath, file.getAbsolutePath());
		
		
		//파일 저장소 암호화 사용 시 암호화
		String confPath = SysConfManager.getSystem()
				.getString("GRP_SERVER_PATH");
		XMLUtil xml = new XMLUtil(confPath);
		if (xml != null) {
			Map<String, String> attrMap = xml.paserXMLAttr("grp_server")
					.get("serverside_encryption");

			if (attrMap != null) {
				boolean fileEncrypt = Boolean.valueOf(attrMap
						.get("file_encrypt"));
				boolean serversideEncrypt = Boolean.valueOf(attrMap
						.get("use_serverside_encryption"));

				// The copy is encrypted in place at its final, possibly renamed, path when both
				// XML flags read "true", so the recipient's drive stays encrypted like the rest of
				// the repository.
				if (fileEncrypt && serversideEncrypt) {
					GrpFileController gfc = new GrpFileController();
					long st = System.currentTimeMillis();
					gfc.Encrypt(destPath + File.separator + fileName, "", false);
					Logger.info("[Timer] File ecrypted : "
							+ (System.currentTimeMillis() - st));
				}
			}
		}
		
		returnMap.put("result", true);
		returnMap.put("file_name", fileName);
		returnMap.put("file_path", destPath);
		returnMap.put("msg"		 , "success");
		
		return returnMap;
	}

	/**
	 * 외부문서공유 결재 요청 PUSH 및 이메일
	 * @param approverid
	 * @param requesterid
	 * @param seq
	 * @param fileName
	 * @param comment
	 * @return
	 */
	public static boolean sendApproval(String approverid, String requesterid, String  seq, String fileName, String comment){
		HashMap<String, Object> approver = null, requester = null;
		if(approverid != null && !approverid.isEmpty())
		{
			approver = SysConfManager.getUserInfo(approverid);
		}else{
			approver = null;
		}
		requester = SysConfManager.getUserInfo(requesterid);
		if(approver != null && requester != null){
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("seq", seq);
			params.put("status", 0);
			HashMap<String, Object> resultMap = TransmissionStore.getDownloadURLTakeout(params);
			if(resultMap != null && "0".equals(resultMap.get("status").toString())){
				try {
					//PUSH 전송
					JSONObject headerObj = new JSONObject();
					JSONObject bodyObj = new JSONObject();
					String message = "";
					headerObj.put("cmd", 36);
					headerObj.put("domain", Conf.getPushDomain());
					headerObj.put("description", "PUSH_DOWNLOADURL_TAKEOUT_REQUEST");
					
					bodyObj.put("file_name", StringUtil.getPrincipal(fileName));
					bodyObj.put("requester", requester.get("userid").toString());
					
					message = PushCommon.makeMessage(headerObj, bodyObj);
					PushCommon.sendPush(Conf.getPushDomain(), approver.get("userid").toString(), message, true);
					
					//결재 Mail전송
					HashMap<String, String> takeoutInfo = new HashMap<String, String>();
					takeoutInfo.put("user_name", requester.get("name").toString());
					takeoutInfo.put("user_id", requester.get("userid").toString());
					takeoutInfo.put("file_name", StringUtil.getPrincipal(fileName));
					takeoutInfo.put("comment", (comment == null || comment.isEmpty() ? "-" : comment));
					takeoutInfo.put("user_key", approver.get("userid").toString());
					MailSender.sendDownloadTakeout(requester.get("email").toString(), approver.get("email").toString() , takeoutInfo, true);
					
				}catch (Exception e) {
					Logger.error(e, e.fillInStackTrace());
				}
			}else{
				Logger.info("failed to send the email. because approver info or receiver info is null");
			}
		}
		return false;		
	}
	
	
	/**
	 * Uploads a file from the caller's folder to the server at WEBLINK_INNER_SERVER_URL as a
	 * "direct_to_inside" transfer. It reads the login stored under "EF_LOGIN" in the session.
	 * Returns "500" for a path outside the folder or a missing file, "505" for a failed upload and
	 * "000" on success.
	 */
	public static String transmitInside(String parent, String target, HttpSession session){
		LoginSessionListener login = (LoginSessionListener) session.getAttribute("EF_LOGIN");
		ShareFolder parentFolder = ShareFolderStore.getFolder(parent);
		String parentPath = RepositoryHelper.getPath(parentFolder).replace("\\", "/");
		String target1 = StringUtil.getRealPath(target);
		String targetPath = parentPath + File.separator + target1;
		File targetFile = new File(targetPath);
		
		if(!isInsideFolder(parentPath, targetPath))
		{
			Logger.info("transmif file is outside of folder ["+targetPath+"]");
			return "500";
		}
		
		if(!targetFile.exists())
		{
			Logger.info("transmif file is not exists ["+targetPath+"]");
			return "500";
		}
		//내부서버 URL
		String url = SysConfManager.getSystem().getString("WEBLINK_INNER_SERVER_URL")+"/transmit";
		
		HttpConnection conn = new HttpConnection();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("target", "direct_to_inside");
		params.put("action", "recevie_file");
		
		Map<String, Object> resultConn = conn.sendFile(url, login.getUserid(), targetFile, targetFile.length(), targetFile.getName(),params);
		if((Boolean)resultConn.get("result")){
			return "000";
		}
		return "505";
	}

	//RSS LINK 생성
	public static String createRSSlink(String parent, String target, String userid, int type)
	{
		String id = "";

		try {
			id = URLEncoder.encode(SecurityUtil.encrypt(parent), "UTF-8");
			target = URLEncoder.encode(SecurityUtil.encrypt(target), "UTF-8");
			userid = URLEncoder.encode(SecurityUtil.encrypt(userid), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The seq is the current value from RssStore plus one. It appears in both the stored
		// record and the URL, so the two stay in step.
		int seq = RssStore.getSeq() + 1;
		
		/** 작성된 피드를 RSS 피드 링크로 만든다 */
		if(PermissionChecker.isType(Resource.SYSTEM, type))
		{
			RssCreator.addRssInfo(seq ,userid, id, target , target, SysConfManager
						.getSystem().getString("BOX_HOST_PROTOCOL")
						+ "://"
						+ Conf.getHostDomain()
						+ (Conf.getHostPort() == 80 ? "" : ":"
								+ Conf.getHostPort()) + "/rss/Feed?s=" + id
						+ "&u=" + userid
						+"&seq="+seq
				);
			 return	SysConfManager.getSystem().getString("BOX_HOST_PROTOCOL") + "://"
						+ Conf.getHostDomain()
						+ (Conf.getHostPort() == 80 ? "" : ":"
								+ Conf.getHostPort()) + "/rss/Feed?s=" + id
						+ "&u=" + userid
						+"&seq="+seq;
		}else{
			RssCreator.addRssInfo(seq ,userid, id, target , target, SysConfManager
					.getSystem().getString("BOX_HOST_PROTOCOL")
					+ "://"
					+ Conf.getHostDomain()
					+ (Conf.getHostPort() == 80 ? "" : ":"
							+ Conf.getHostPort()) + "/rss/Feed?s=" + id
					+ "&t=" + target + "&u="
					+ userid+"&seq="+seq);
			
			return	SysConfManager.getSystem().getString("BOX_HOST_PROTOCOL") + "://"
					+ Conf.getHostDomain()
					+ (Conf.getHostPort() == 80 ? "" : ":"
							+ Conf.getHostPort()) + "/rss/Feed?s=" + id
					+ "&t=" + target + "&u="
					+ userid+"&seq="+seq;
		}
		
	}
	
	/**
	 * Increments the count locally. When IS_OUTSIDE_SERVER is "1" it also posts the idx to the
	 * inner server with session_pass, and the remote result decides the return value. Otherwise it
	 * returns true right after the local update, and it returns false on any exception.
	 */
	public static boolean updDownloadCnt(String idx){
		try {
			
			TransmissionCreator.updDownloadCnt(idx);
			
			//외부서버 연동인 경우 다운로드 카운트를 내부서버에도 업데이트해줌
			if(!SysConfManager.getSystem().getString("IS_OUTSIDE_SERVER").equals("1"))
				return true;
				
			HttpConnection conn = new HttpConnection();
			HttpParameter httpParams = new HttpParameter("idx", idx);
			httpParams.add("session_pass", "true");
			String innerServerUrl = SysConfManager.getSystem().getString("WEBLINK_INNER_SERVER_URL");
			if(innerServerUrl == null || innerServerUrl.isEmpty())
				Logger.error("############################\tanother Server Url is NULL!!!!!!! ");
			String resultReq = conn.sendPost(innerServerUrl+URL_UPDATE_DOWNLOAD_INFO, httpParams);
			JSONObject resultObj = new JSONObject(resultReq);
			if(resultObj.getBoolean("result"))
				Logger.info("download conunt information update request successful");
			else{
				Logger.info("download conunt information update request falied | " + resultObj.getString("msg"));
			}
			
			return resultObj.getBoolean("result");
			
			
		}catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			return false;
		}
	}
}
