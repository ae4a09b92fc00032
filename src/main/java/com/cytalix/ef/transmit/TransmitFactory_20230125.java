/*
 * Builds outgoing file shares: web download links, direct transfers to another user, transfers to
 * an inner server, and RSS feed links. Each flow follows the same path. It resolves a file under a
 * share folder and checks that the file stays inside that folder. It may decrypt the file with
 * server-side encryption, then either copies it into the download repository under a generated id
 * or hands it to the configured external server over HTTP. It then records the link through
 * TransmissionCreator. When takeout control is on, it also stores a takeout record, queues PDF
 * conversion and personal-info checks on a shared thread pool, and either auto-approves or
 * notifies the approver.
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
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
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

/**
 * TransmitFactory 전송공장!
 */
public class TransmitFactory_20230125 {

	/**
	 * Endpoint paths appended to WEBLINK_CREATE_SERVER_URL (takeout update, direct file insert) or
	 * to WEBLINK_INNER_SERVER_URL (download count sync).
	 */
	public static final String URL_UPDATE_TAKEOUTFILE = "/boxAPI/downloadLink/updateTakeoutinfo";
	public static final String URL_INSERT_DIRECT_FILEINFO = "/boxAPI/downloadLink/insDirectFile";
	public static final String URL_UPDATE_DOWNLOAD_INFO = "/boxAPI/downloadLink/updateDonwloadFile";

	/** thread pool */
	private static ExecutorService executorService;
	
	/**
	 * Creates the pool lazily on first call. It is a fixed pool of five threads shared by the
	 * PDFConverter and CheckPersonalInfo tasks, so at most five of those run at once and the rest
	 * wait in the queue.
	 */
	public static ExecutorService getExecutor() {
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(5);
		}
		return executorService;
	}

	/**
	 * Containment check used before any file is read or copied. Both paths are made absolute and
	 * normalized first, so ".." segments are resolved before comparing. A path that cannot be
	 * parsed counts as outside.
	 */
	private static boolean isInsideFolder(String basePath, String path) {
		try {
			Path base = Paths.get(basePath).toAbsolutePath().normalize();
			Path resolved = Paths.get(path).toAbsolutePath().normalize();
			// Path.startsWith compares whole name elements, not characters. A base of /repo/a with
			// a target of /repo/a/../b normalizes to /repo/b and fails, and /repo/ab also fails
			// against /repo/a.
			return resolved.startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * 유출문서 반출 승인자 정보 조회. <br>
	 * 해당 조직 조직장 or 대리인
	 */
	public static String getApproverid(String orgid) {
		// # 유출문서 반출
		// 1. 해당 유저가 속한 부서의 부서장을 조회한다.
		// 2. 부서장의 대리인이 있는 경우 해당 대리인을 승인자로 한다.
		String approver = "";
		// 유출문서 반출 기능을 사용하는지 체크한다.
		if (SysConfManager.getSystem().getString("DOWNLOAD_TAKEOUT_USE").equals("1")) {
			// Returns an empty string when takeout control (DOWNLOAD_TAKEOUT_USE) is not "1", when
			// the org has no leader, or when any lookup throws. Otherwise it returns the org
			// leader's id, or the leader's registered agent if one exists.
			try {
				HashMap<String, Object> orgInfo = SysConfManager.getOrgInfo(orgid);
				if (orgInfo != null && orgInfo.get("leader") != null && !orgInfo.get("leader").toString().isEmpty()) {
					approver = orgInfo.get("leader").toString();
					HashMap<String, Object> params = new HashMap<>();
					params.put("approver", approver);// 대리인을 조회하기 위한 approver(기존 approver)
					params.put("org_id", orgid);
					// The agent lookup is keyed by the leader id plus org id. An agent row
					// replaces the leader as approver.
					if (ApprovalStore.existsTakeoutAgent(params) > 0) {
						approver = (String) ApprovalStore.getTakeoutAgent(params).get("agent");
					}
				}
			} catch (Exception e) {
				e.fillInStackTrace();
			}
		}
		return approver;
	}
	
	/**
	 * 웹 다운로드링크 생성.
	 * 
	 * @param parentid
	 * @param target
	 * @param expireDate
	 * @param pw
	 * @param limitCnt
	 * @param userid
	 * @return
	 */
	public static String createWeblink(String parentid, String target, String expireDate, String pw, String limitCnt,
			String userid, String comment, HttpSession session) {
		// Returns the download link URL, or an empty string when the target escapes the folder or
		// the external server fails. Every exception is logged and swallowed, and the link value
		// reached so far is returned.
		SysConf sysConf = SysConfManager.getSystem();
		String link = "";
		boolean isEnc = false; // 암호화 여부 default
		String takeoutSeq = "0";
		try { 
			Logger.debug("[createWeblink.java] START");
			// set download_url_master's infomation
			Transmission tr = new Transmission();
			tr.setUserid(userid);
			tr.setFolderid(parentid);

			Logger.debug("[createWeblink.java] set limit count");
			/* set limit count */
			if (limitCnt != null) {
				// A null limitCnt falls back to the SHARE_LIMITCOUNT setting. A non-numeric value
				// throws NumberFormatException, which the outer catch logs.
				tr.setLimitcount(Integer.parseInt(limitCnt));
			} else {
				tr.setLimitcount(Integer.parseInt(limitCnt == null ? (String) sysConf.get("SHARE_LIMITCOUNT") : limitCnt));
			}

			Logger.debug("[createWeblink.java] set expire date");
			/* set expire date */
			if (expireDate != null) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date beginDate = new Date();
				Date endDate = formatter.parse(expireDate);
				long diff = endDate.getTime() - beginDate.getTime();
				// The expiry is stored as a day count, not a date. The parsed date is midnight, so
				// with an expiry three calendar days ahead and the current time at noon, diff is
				// 2.5 days. Integer division truncates that to 2, and +1 stores "3", which counts
				// today.
				int diffDays = (int) (diff / (24 * 60 * 60 * 1000));
				tr.setLimitdate("" + (diffDays + 1));
			} else {
				tr.setLimitdate((String) sysConf.get("SHARE_LIMITDATE"));
			}

			Logger.debug("[createWeblink.java] set password");
			/* set password */
			if (pw != null) {
				tr.setPw(pw);
			} else {
				tr.setPw(null);
			}

			/* 코멘트 처리 */
			comment = comment == null ? "" : comment;

			Logger.debug("[createWeblink.java] set file uuid");
			/* set file uuid */
			String targetPath = RepositoryHelper.getPath(parentid);
			String fileName = StringUtil.getPrincipal(target);
			tr.setFilename(fileName);
			// The id is a name-based UUID of the file name plus the current millis, with dashes
			// stripped to 32 hex characters. It names the copy in REPOSITORY_DOWNLOAD_PATH and is
			// the idx in the local link.
			String uuid = UUID.nameUUIDFromBytes((fileName + "_" + new Long(System.currentTimeMillis()).toString())
					.getBytes()).toString().replaceAll("-", "");
			tr.setId(uuid);
			String parentPath = targetPath;
			targetPath = targetPath + File.separator + target;
			// The target comes from the caller, so the joined path is checked against the parent
			// folder before anything is decrypted or copied.
			if (!isInsideFolder(parentPath, targetPath)) {
				Logger.info("weblink target is outside of the folder [" + targetPath + "]");
				return link;
			}
			String destPath = sysConf.getString("REPOSITORY_DOWNLOAD_PATH");
			destPath = destPath + File.separator + tr.getId();
			
			Logger.debug("[createWeblink.java] set linit count");
			// 서버측 암호 해체 및 경로 변경
			String confPath = SysConfManager.getSystem().getString("GRP_SERVER_PATH");
			// The server-side encryption block in the GRP_SERVER_PATH XML decides whether the
			// source must be decrypted. Both file_encrypt and use_serverside_encryption must parse
			// as true.
			XMLUtil xml = new XMLUtil(confPath);
			if (xml != null) {
				Map<String, String> attrMap = (Map<String, String>) xml.paserXMLAttr("grp_server")
						.get("serverside_encryption");
				if (attrMap != null) {
					boolean fileEncrypt = Boolean.valueOf(attrMap.get("file_encrypt"));
					boolean serversideEncrypt = Boolean.valueOf(attrMap.get("use_serverside_encryption"));
					if (fileEncrypt && serversideEncrypt) {
						Logger.debug("[createWeblink.java] file decryption start");
						GrpFileController gfc = new GrpFileController(session);
						long st = System.currentTimeMillis();
						if (gfc.isEncrypted(targetPath)) {
							// Decryption writes straight into destPath. On a non-empty result,
							// targetPath points at the decrypted copy and isEnc skips the later
							// copy step, so destPath is written only once.
							String decryptPath = gfc.Decrypt(targetPath, destPath, true);
							if (decryptPath != null && !decryptPath.isEmpty()) {
								targetPath = decryptPath;
								isEnc = true;
							}
						}
						Logger.info("[Timer] File decrypte : " + (System.currentTimeMillis() - st));
					}
				}
			}
			
			// 유출문서 반출 승인자 조회 : -> weblink 생성시 조회
			String approver = "";
			// The super admin approves their own requests. Everyone else gets the approver of
			// their own org, which may be empty when takeout control is off.
			if (userid.equals(SysConfManager.getSuperAdmin().getUserid())) {
				// 최고관리자일 경우 본인에게 승인요청
				approver = userid;
			} else {
				approver = getApproverid(SysConfManager.getUserInfo(userid).get("orgid").toString());
			}

			// CREATE_WEBLINK_TYPE "1" sends the file to the external server, which returns the
			// link, the record idx and the takeout seq. Any other value builds a link on this
			// host.
			if ("1".equals(sysConf.getString("CREATE_WEBLINK_TYPE"))) {
				Logger.debug("[createWeblink.java] create outside server start");
				// 외부서버 전송
				Map<String, String> resultData = createAnotherServer(targetPath, userid, expireDate, pw, limitCnt,
						approver, comment, tr.getId(), tr.getFilename());
				if (resultData == null) {
					return "";
				} else {
					// The external seq replaces the "0" sentinel, so the takeout insert below
					// reuses the external server's sequence.
					link = resultData.get("link");
					tr.setIdx(resultData.get("idx"));
					takeoutSeq = resultData.get("seq");
				}
			} else {
				// 로컬 내부 
				Logger.debug("[createWeblink.java] create web link");
				// Only port 80 is omitted from the host. Any other port, 443 included, is
				// appended, as in ":8443".
				link = SysConfManager.getSystem().getString("BOX_HOST_PROTOCOL") + "://" + Conf.getHostDomain()
						+ (Conf.getHostPort() == 80 ? "" : ":" + Conf.getHostPort()) + "/newWebLink/download.jsp?idx="
						+ uuid;
			}

			// 파일 카피
			if (!isEnc) {
				// Runs only when no decrypted copy was already written to destPath. The download
				// link serves the copy, not the original.
				FileManager fm = new FileManager(userid);
				fm.copy(targetPath, destPath);
				Logger.debug("Download link file copy | destpat: " + destPath + " | targetPath: " + targetPath);
			}

			// 웹 다운로드링크 정보 생성
			Logger.debug("[createWeblink.java] insert download_url_master");
			tr.setFile_type(0);
			tr.setTarget("/" + target);
			// file_type 0 marks a web link. The target is stored relative to the parent folder
			// with a leading slash.
			TransmissionCreator.insDownloadUrl(tr);

			/* 유출문서 반출 옵션 생성 및 관련 메일/푸시발송 */
			if (SysConfManager.getSystem().getString("DOWNLOAD_TAKEOUT_USE").equals("1")) {

				// 다운로드링크 로그테이블 생성
				HashMap<String, Object> params = new HashMap<>();
				// tr.getIdx() is set only in the external branch. In the local branch it is
				// whatever insDownloadUrl left on the Transmission.
				params.put("idx", tr.getIdx());
				params.put("requester", userid);
				params.put("approver", approver);
				if (!"0".equals(takeoutSeq)) {
					params.put("seq", takeoutSeq);
				}
				params.put("comment", comment);

				// DB 테이블에 반출 정보 Insert Takeout table 저장
				TransmissionCreator.insDownloadURLTakeout(params);
				// With a local link the seq is still "0", so the code reads back the sequence that
				// the insert placed into params. The PDF conversion, approval and personal-info
				// steps below all depend on that value.
				if ("0".equals(takeoutSeq)) {
					takeoutSeq = params.get("seq").toString();
				}
				// 외부 서버에서 전송한 시퀀스 정보 OR Box 시퀀스 정보

				// PDF 변환 작업
				Map<String, Object> makePDFInfo = new HashMap<>();
				makePDFInfo.put("requester", userid);
				makePDFInfo.put("approver", approver);
				makePDFInfo.put("target_path", destPath);
				makePDFInfo.put("file_name", fileName);
				makePDFInfo.put("seq", takeoutSeq);
				makePDFInfo.put("session", session);

				// PDF conversion runs asynchronously on the shared pool against the served copy in
				// destPath, keyed by the takeout seq.
				ExecutorService executorServce = getExecutor();
				executorServce.execute(new PDFConverter(makePDFInfo));

				// 자동승인 대상인 경우 자동승인 처리
				try {

					// Auto-approved users get status "1" with an auto-approval comment and no
					// notification. Others trigger push and mail to the approver. A failure here
					// is logged and does not affect the returned link.
					boolean isAuto = Miraeasset.isAutoApproval(SysConfManager.getUserInfo(userid));
					if (isAuto) {
						// 자동승인 처리.
						updDownloadURLTakeoutInfo(takeoutSeq, null, null, "1", "자동승인");
					} else {
						// 메일 및 PUSH 처리
						sendApproval(approver, userid, takeoutSeq, fileName, comment);
					}

				} catch (Exception e) {
					Logger.error(e, e.fillInStackTrace());
				}
			}

			/* 개인정보 포함 여부 검사 */
			if (SysConfManager.getSystem().getString("PERSONAL_INFO_CHECK").equals("1")) {
				// The personal-info scan is queued separately from the takeout block. When takeout
				// control is off, takeoutSeq is still "0" here.
				ExecutorService executorServce = getExecutor();
				executorServce.execute(new CheckPersonalInfo(takeoutSeq, destPath));
			}

			Logger.debug("[createWeblink.java] END");

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return link;
	}

	/**
	 * @param targetPath
	 * @param userid
	 * @param expireDate
	 * @param pw
	 * @param limitCnt
	 * @return
	 * 
	 */
	public static Map<String, String> createAnotherServer(String targetPath, String userid, String expireDate,
			String pw, String limitCnt, String approver, String comment, String uuid, String fileName) {
		// 첨부파일 전송 
		Map<String, Object> resultSend = sendAttachment(targetPath, fileName, userid);
		// Uploads the file first. Only if the upload succeeds does it post the link metadata,
		// using the remote file_path, to WEBLINK_CREATE_SERVER_URL/transmit. Returns null on
		// upload failure, a false result, a malformed response or any exception.
		Map<String, String> responseData = new HashMap<>();
		if ((boolean) resultSend.get("result")) {
			try {
				HttpConnection conn = new HttpConnection();
				Map<String, String> headerInfo = new HashMap<>();
				headerInfo.put("box_target", "web_link");
				headerInfo.put("box_action", "request_linkurl");
				// target_path is the location the external server reported for the uploaded file,
				// not the local path.
				HttpParameter params = new HttpParameter("target_path", resultSend.get("file_path").toString());
				params.add("userid", userid);
				params.add("expire_date", expireDate == null ? "" : expireDate);
				params.add("pw", pw == null ? "" : pw);
				params.add("limit_cnt", limitCnt == null ? "" : limitCnt);
				params.add("approver", approver);
				params.add("approver_name",
						approver != null && !approver.isEmpty() ? SysConfManager.getUserInfo(approver).get("name")
								.toString() : "");
				params.add("comment", comment);
				params.add("uuid", uuid);
				params.add("file_name", fileName);

				String anotherUrl = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");
				if (anotherUrl == null || anotherUrl.isEmpty()) {
					Logger.error("############################	" + "another Server Url is NULL!!!!!!! ");
				}
				// The box_target and box_action headers tell the remote /transmit endpoint this is
				// a link request rather than a file upload.
				String resultReq = conn.sendPost(anotherUrl + "/transmit", params, headerInfo);

				JSONObject resultObj = new JSONObject(resultReq);
				// getBoolean and getJSONObject throw JSONException when the keys are missing. The
				// catch then turns that into a null result, as for an explicit false.
				if (resultObj.getBoolean("result")) {
					responseData.put("link", resultObj.getJSONObject("data").getString("link"));
					responseData.put("idx", resultObj.getJSONObject("data").getString("idx"));
					responseData.put("seq", resultObj.getJSONObject("data").getString("seq"));
				} else {
					responseData = null;
				}
			} catch (Exception e) {
				Logger.error(e, e.fillInStackTrace());
				responseData = null;
			}
		} else {
			Logger.info(resultSend.get("msg").toString());
			responseData = null;
		}

		return responseData;
	}

	/**
	 * 첨부파일 전송 및 성공여부 리턴
	 * 
	 * @param targetPath
	 * @param fileName
	 * @param userid
	 * @return Map result, file_name, file_path, msg
	 */
	public static Map<String, Object> sendAttachment(String targetPath, String fileName, String userid) {
		// Always returns a map with result, file_name, file_path and msg. On failure the names are
		// empty strings, so callers can check result before reading the paths.
		Map<String, Object> returnMap = new HashMap<>();
		File targetFile = new File(targetPath);
		if (!targetFile.exists()) {
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg", "target file not exists");
			Logger.info("send AttachedFile is not exists [" + targetPath + "]");
			return returnMap;
		}

		String anotherUrl = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");
		if (anotherUrl == null || anotherUrl.isEmpty()) {
			Logger.error("############################	" + "another Server Url is NULL!!!!!!! ");
		}
		HttpConnection conn = new HttpConnection();
		HashMap<String, String> parameter = new HashMap<>();
		parameter.put("target", "web_link");
		parameter.put("action", "receive_file"); // 파일만 전달
																				// 성공시
																				// targetPath
																				// 경로(box2
																				// 경로), fileName
																				// 전달
		Map<String, Object> resultConn = conn.sendFile(anotherUrl + "/transmit", userid, targetFile, targetFile.length(),
				fileName, parameter);
		// The remote server chooses the stored name and path. Those values, not the local ones,
		// are passed on.
		if ((boolean) resultConn.get("result")) {
			returnMap.put("result", true);
			returnMap.put("file_name", resultConn.get("file_name").toString());
			returnMap.put("file_path", resultConn.get("file_path").toString());
			returnMap.put("msg", "sucess");
		} else {
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg", "failed to send an attachment");
			Logger.info("failed to send an attachment");
		}
		return returnMap;
	}

	/**
	 * @param seq
	 * @param pdfPath
	 * @param personalInfo
	 * @param status
	 * @param approvalComment
	 */
	public static void updDownloadURLTakeoutInfo(String seq, String pdfPath, String personalInfo, String status,
			String approvalComment) {

		try {
			// Only non-empty arguments go into the local update, so passing null or "" leaves a
			// column untouched. For example, auto-approval passes only seq, status and comment.
			HashMap<String, Object> params = new HashMap<>();
			params.put("seq", seq);
			if (pdfPath != null && !pdfPath.isEmpty()) {
				params.put("pdf_path", pdfPath);
			}
			if (personalInfo != null && !personalInfo.isEmpty()) {
				try {
					params.put("personal_info", personalInfo);
				} catch (Exception e) {
					Logger.error(e, e.fillInStackTrace());
					params.put("personal_info", 0);
				}
			}
			if (status != null && !status.isEmpty()) {
				try {
					// Values above 2 mark an admin decision. Status "3" is stored as 1 with
					// is_admin "1", and "4" as 2. A non-numeric status is stored as 0.
					int s = Integer.parseInt(status);
					// 2보다 큰 값은 관리자 처리로 보고 2를 뺀 상태로 저장
					if (s > 2) {
						s = s - 2;
						params.put("is_admin", "1");
					}

					params.put("status", s);
				} catch (Exception e) {
					Logger.error(e, e.fillInStackTrace());
					params.put("status", 0);
				}
			}
			if (approvalComment != null && !approvalComment.isEmpty()) {
				params.put("approval_comment", approvalComment);
			}

			// The local takeout record is updated before the external copy is synced.
			TransmissionCreator.updDwonloadURLTakeoutInfo(params);

			// 외부 서버로 값 전송
			if ("1".equals(SysConfManager.getSystem().getString("CREATE_WEBLINK_TYPE"))) {
				// The remote sync uses null checks rather than emptiness checks, so an empty
				// string is still sent. It also sends the raw status, not the admin-adjusted one.
				HttpConnection conn = new HttpConnection();
				HttpParameter httpParams = new HttpParameter("seq", seq);
				if (personalInfo != null) {
					httpParams.add("personal_info", personalInfo);
				}
				if (status != null) {
					httpParams.add("status", status);
				}
				if (pdfPath != null) {
					httpParams.add("pdf_path", pdfPath);
				}

				String anotherUrl = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");
				if (anotherUrl == null || anotherUrl.isEmpty()) {
					Logger.error("############################	" + "another Server Url is NULL!!!!!!! ");
				}

				String resultReq = conn.sendPost(anotherUrl + URL_UPDATE_TAKEOUTFILE, httpParams);
				JSONObject resultObj = new JSONObject(resultReq);
				if (resultObj.getBoolean("result")) {
					Logger.info("download_takeout information update request successful");
				} else {
					Logger.info("download_takeout information update request falied | " + resultObj.getString("msg"));
				}
			}
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}

	/**
	 * create local weblink <br>
	 * @param targetPath : edited file
	 * @param userid : application requester.
	 * @param expireDate
	 * @param pw
	 * @param limitCnt
	 * @param uuid
	 * @param fileName : file name
	 * @return
	 */
	public static Map<String, String> createWeblinkByPath(String targetPath, String userid, String expireDate, String pw,
			String limitCnt, String uuid, String fileName) {
		// Publishes an already prepared file as a link owned by the requester's drive, under the
		// caller's uuid. Returns link and idx, or null when anything throws.
		SysConf sysConf = SysConfManager.getSystem();

		Map<String, String> returnData = new HashMap<>();

		try {

			Logger.info("$$$$$$$$$$$$$$$$$$$$ file name : "+fileName+"");
			Transmission tr = new Transmission();
			User reqUserInfo = UserStore.getUser(userid);
			tr.setUserid(reqUserInfo.getUserid());
			tr.setFolderid(reqUserInfo.getDrive().getId());

			/* set limit count */
			if (limitCnt != null && !limitCnt.isEmpty()) {
				// Unlike createWeblink, an empty string here also falls back to the configured
				// limit.
				tr.setLimitcount(Integer.parseInt(limitCnt));
			} else {
				tr.setLimitcount(Integer.parseInt((String) sysConf.get("SHARE_LIMITCOUNT")));
			}

			/* set expire date */
			if (expireDate != null && !expireDate.isEmpty()) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date beginDate = new Date();
				Date endDate = formatter.parse(expireDate);
				long diff = endDate.getTime() - beginDate.getTime();
				int diffDays = (int) (diff / (24 * 60 * 60 * 1000));
				tr.setLimitdate("" + (diffDays + 1));
			} else {
				tr.setLimitdate((String) sysConf.get("SHARE_LIMITDATE"));
			}

			/* set password */
			if (pw != null && !pw.isEmpty()) {
				tr.setPw(pw);
			} else {
				tr.setPw(null);
			}

			/* set file uuid */
			String destPath = sysConf.getString("REPOSITORY_DOWNLOAD_PATH");
			tr.setFilename(fileName);
			tr.setId(uuid);
			// The copy is named by the caller's uuid, so the same uuid always lands at the same
			// repository path.
			destPath = destPath + File.separator + uuid;
			// 파일 카피
			FileManager fm = new FileManager(userid);
			Logger.debug("Download(byPath) link file copy start  | " + targetPath);
			fm.copy(targetPath, destPath);
			Logger.debug("Download(byPath) link file copy end  | " + destPath);

			// Ports 80 and 443 are both omitted here, unlike in createWeblink and createRSSlink.
			String link = SysConfManager.getSystem().getString("BOX_HOST_PROTOCOL") + "://" + Conf.getHostDomain()
					+ (Conf.getHostPort() == 80 || Conf.getHostPort() == 443 ? ""
							: ":" + Conf.getHostPort()) + "/newWebLink/download.jsp?idx=" + uuid;

			// 웹 다운로드링크 정보 생성
			tr.setFile_type(0);
			// 뷰어 경로
			targetPath = targetPath.replace("\\", "/");
			// The viewer target is the file path with the drive's absolute path removed. Both
			// sides use forward slashes so Windows separators match.
			String parentPath = new File(RepositoryHelper.getPath(reqUserInfo.getDrive().getId())).getAbsolutePath()
					.replace("\\", "/");
			String target = targetPath.replace(parentPath, "");
			tr.setTarget(target);
			TransmissionCreator.insDownloadUrl(tr);

			returnData.put("link", link);
			returnData.put("idx", tr.getIdx());

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			returnData = null;
		}

		// The source file is deleted only after the link record is inserted. When null is
		// returned, the source is kept.
		if (returnData != null) {
			FileManager fm = new FileManager(userid);
			fm.delete(targetPath);
			Logger.info("deleted to donwload link original file. path: " + targetPath);
		}
		
		return returnData;
	}

	/**
	 * request File transmit.
	 * 
	 * @param corpid
	 * @param destid
	 * @param parent
	 * @param target
	 * @param comment
	 * @param login
	 * @return
	 */
	public static String requestFileTransmit(String corpid, String destid, String parent, String target, String comment,
		LoginSessionListener login, HttpSession session) {
		
		// Returns "000" on success, "500" when the target escapes the folder or the remote call
		// throws, and "505" when the file transfer or the remote insert fails.
		String expireDate = "";
		String pw = "";
		String limitCnt = "";
		String targetPath = "";
		String destPath = "";
		String uuid = "";
		String fileName = "";
		String approver = "";
		boolean isEnc = false; // 암호화 여부 default
		// Literal % and + are escaped first so the decode keeps them. "a+b%.txt" becomes
		// "a%2Bb%25.txt", which decodes back to "a+b%.txt" instead of turning + into a space.
		target = target.replace("%", "%25").replace("+", "%2B");
		try {
			// A decoding failure is only printed, and the target keeps its escaped form.
			target = URLDecoder.decode(target, "UTF-8");
			target = StringUtil.getRealPath(target);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ShareFolder parentFolder = ShareFolderStore.getFolder(parent);

		// The target may arrive as an absolute path starting with "/" plus the domain index. That
		// prefix is swapped for the domain root and the share folder path is stripped, leaving a
		// path relative to the folder.
		String folderPath = RepositoryHelper.getPath(parentFolder).replace("\\", "/");
		String domainRoot = RepositoryHelper.getDomainRoot(login.getCorpid()).replace("\\", "/");
		String tempPath = "/" + RepositoryHelper.getDomainIndex(login.getCorpid());
		target = target.replaceFirst(tempPath, domainRoot);
		target = target.replaceFirst(folderPath, "");
		if (target.startsWith("/")) {
			target = target.substring(1);
		}
		targetPath = folderPath + File.separator + target;
		// Checked after prefix stripping so the final joined path is what gets validated.
		if (!isInsideFolder(folderPath, targetPath)) {
			Logger.info("transmit target is outside of the folder [" + targetPath + "]");
			return "500";
		}
		fileName = StringUtil.getPrincipal(targetPath.replace("\\", "/"));
		uuid = UUID.nameUUIDFromBytes((fileName + "_" + new Long(System.currentTimeMillis()).toString()).getBytes())
				.toString().replaceAll("-", "");
		destPath = SysConfManager.getSystem().getString("REPOSITORY_DOWNLOAD_PATH");
		destPath = destPath + File.separator + uuid;

		// 서버측 암호 해체 및 경로 변경
		String confPath = SysConfManager.getSystem().getString("GRP_SERVER_PATH");
		XMLUtil xml = new XMLUtil(confPath);
		if (xml != null) {
			Map<String, String> attrMap = (Map<String, String>) xml.paserXMLAttr("grp_server")
					.get("serverside_encryption");
			if (attrMap != null) {
				boolean fileEncrypt = Boolean.valueOf(attrMap.get("file_encrypt"));
				boolean serversideEncrypt = Boolean.valueOf(attrMap.get("use_serverside_encryption"));
				if (fileEncrypt && serversideEncrypt) {
					Logger.debug("[TransmitMethod.java] file decryption start");
					GrpFileController gfc = new GrpFileController();
					// Decrypts into destPath. When it succeeds, the later copy is skipped, as in
					// createWeblink.
					String decryptPath = gfc.Decrypt(targetPath, destPath, true);
					if (decryptPath != null && !decryptPath.isEmpty()) {
						targetPath = decryptPath;
						isEnc = true;
					}
				}
			}
		}

		// 유출문서 반출 승인자 조회 : -> weblink 생성시 조회
		approver = getApproverid(login.getOrgid());

		// 다운로드링크 우선 설정
		Transmission tr = new Transmission();
		// The link record gets the default limit count and no password. file_type 1 distinguishes
		// direct transfers from web links.
		tr.setUserid(login.getUserid());
		tr.setPw(null);
		tr.setLimitcount(Integer.parseInt((String) SysConfManager.getSystem().get("SHARE_LIMITCOUNT")));
		tr.setFilename(fileName);
		tr.setId(uuid);
		tr.setFile_type(1);
		tr.setTarget("/" + target);
		try {
			// expireDate is set empty above, so this branch always takes the SHARE_LIMITDATE
			// setting.
			if (expireDate != null && !expireDate.isEmpty()) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date beginDate = new Date();
				Date endDate = formatter.parse(expireDate);
				long diff = endDate.getTime() - beginDate.getTime();
				int diffDays = (int) (diff / (24 * 60 * 60 * 1000));
				tr.setLimitdate("" + (diffDays + 1));
			} else {
				tr.setLimitdate((String) SysConfManager.getSystem().get("SHARE_LIMITDATE"));
			}
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		// The transfer mode comes from CREATE_WEBLINK_TYPE, as in createWeblink.
		if ("1".equals(SysConfManager.getSystem().getString("CREATE_WEBLINK_TYPE"))) {
			// 외부서버 전송
			// 첨부파일 전송
			Map<String, Object> resultSend = directTransmitFile(targetPath, fileName, destid);
			// The upload is made under the destination user's id, so the remote side files it for
			// that user.
			if ((boolean) resultSend.get("result")) {
				// 파일전송 성공 // 외부서버 Tr 처리
				HttpConnection conn = new HttpConnection();
				HttpParameter httpParams = new HttpParameter("target_path", resultSend.get("file_path").toString());
				httpParams.add("userid", login.getUserid());
				httpParams.add("user_name", login.getUserName());
				httpParams.add("targetid", destid);
				httpParams.add("expire_date", "");
				httpParams.add("pw", "");
				httpParams.add("limit_cnt", "");
				httpParams.add("approver", approver);
				httpParams.add("approver_name",
						approver != null && !approver.isEmpty() ? SysConfManager.getUserInfo(approver).get("name")
								.toString() : "");
				httpParams.add("comment", comment);
				httpParams.add("uuid", uuid);

				String anotherUrl = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");
				if (anotherUrl == null || anotherUrl.isEmpty()) {
					Logger.error("############################	" + "another Server Url is NULL!!!!!!! ");
				}
				try {
					// On success the external idx and seq are kept on tr. The seq is reused for
					// the takeout record, and parent is recorded as the folder.
					String resultReq = conn.sendPost(anotherUrl + URL_INSERT_DIRECT_FILEINFO, httpParams);
					JSONObject resultObj = new JSONObject(resultReq);
					if (resultObj.getBoolean("result")) {
						Logger.debug("direct file information insert request successful");
						tr.setIdx(resultObj.getJSONObject("data").getString("idx"));
						tr.setSeq(resultObj.getJSONObject("data").getString("seq"));
						tr.setFolderid(parent);
						TransmissionCreator.insDownloadUrl(tr);
					} else {
						Logger.info("direct file infomation insert  request falied | " + resultObj.getString("msg"));
						// 파일전송 실패시
						return "505";
					}
				} catch (JSONException e) {
					Logger.error(e, e.fillInStackTrace());
					return "500";
				} catch (Exception e) {
					Logger.error(e, e.fillInStackTrace());
					return "500";
				}

			} else {
				// The upload failed and nothing was recorded locally.
				return "505";
			}

		} else {
			// 로컬 내부 // 첨부파일 복사
			Map<String, Object> resultSend = directMoveFile(targetPath, fileName, destid);
			// Locally the file is copied into the destination user's drive. The link then belongs
			// to that drive rather than to the sender's folder.
			try {
				if ((boolean) resultSend.get("result")) {
					tr.setFolderid(UserStore.getUser(destid).getDrive().getId());
					// The target becomes the new file's path relative to the destination drive
					// root, such as "/<date>/name.ext".
					String t = resultSend.get("file_path") + File.separator + resultSend.get("file_name");
					t = t.replace(RepositoryHelper.getPath(tr.getFolderid()).replace("\\", "/"), "");
					tr.setTarget(t);
					TransmissionCreator.insDownloadUrl(tr);
				} else {
					return "505";
				}
			} catch (Exception e) {
				Logger.error(e, e.fillInStackTrace());
				return "500";
			}
		}

		// 파일 카피
		if (!isEnc) {
			// This copy into the download repository is separate from the copy into the
			// recipient's drive. It feeds the PDF and personal-info tasks.
			FileManager fm = new FileManager(login.getUserid());
			fm.copy(targetPath, destPath);
		}

		/* 유출문서 반출 옵션 생성 및 관련 메일/푸시발송 */
		if (SysConfManager.getSystem().getString("DOWNLOAD_TAKEOUT_USE").equals("1")) {

			// 다운로드링크 로그테이블 생성
			HashMap<String, Object> params = new HashMap<>();
			params.put("idx", tr.getIdx());
			params.put("requester", login.getUserid());
			params.put("approver", approver);
			params.put("comment", comment);
			if (tr.getSeq() != null && !tr.getSeq().isEmpty()) {
				params.put("seq", tr.getSeq());
			}
			// DB 테이블에 반출 정보 Insert Takeout table 저장
			int seq = TransmissionCreator.insDownloadURLTakeout(params);
			// A negative return means no sequence was produced. tr keeps any seq from the external
			// server or stays null.
			if (seq > -1) {
				tr.setSeq(String.valueOf(seq));
			}

			// PDF 변환 작업
			Map<String, Object> makePDFInfo = new HashMap<>();
			makePDFInfo.put("requester", login.getUserid());
			makePDFInfo.put("approver", approver);
			makePDFInfo.put("target_path", destPath);
			makePDFInfo.put("file_name", fileName);
			makePDFInfo.put("seq", tr.getSeq());
			makePDFInfo.put("session", session);

			// The PDF conversion and approval steps mirror createWeblink, but are keyed by
			// tr.getSeq().
			ExecutorService executorServce = getExecutor();
			executorServce.execute(new PDFConverter(makePDFInfo));

			// 자동승인 대상인 경우 자동승인 처리
			try {

				// Auto-approval passes empty strings, so the local update skips those fields while
				// the remote sync still sends them.
				boolean isAuto = Miraeasset.isAutoApproval(SysConfManager.getUserInfo(login.getUserid()));
				if (isAuto) {
					// 자동승인 처리.
					updDownloadURLTakeoutInfo(tr.getSeq(), "", "", "1", "자동승인");
				} else {
					// 메일 및 PUSH 처리
					sendApproval(approver, login.getUserid(), tr.getSeq(), fileName, comment);
				}

			} catch (Exception e) {
				Logger.error(e, e.fillInStackTrace());
			}
		}

		/* 개인정보 포함 여부 검사 */
		if (SysConfManager.getSystem().getString("PERSONAL_INFO_CHECK").equals("1")) {
			// tr.getSeq() may be null here when takeout control is off.
			ExecutorService executorServce = getExecutor();
			executorServce.execute(new CheckPersonalInfo(tr.getSeq(), destPath));
		}

		// "000" is returned even if the takeout or notification steps logged an error.
		return "000";
	}

	/**
	 * Same upload contract as sendAttachment. The "direct" target tells the remote /transmit
	 * endpoint that the file goes to a user rather than to a web link.
	 */
	public static Map<String, Object> directTransmitFile(String targetPath, String fileName, String userid) {
		Map<String, Object> returnMap = new HashMap<>();
		File targetFile = new File(targetPath);
		if (!targetFile.exists()) {
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg", "target file not exists");
			Logger.info("send AttachedFile is not exists [" + targetPath + "]");
			return returnMap;
		}

		String anotherUrl = SysConfManager.getSystem().getString("WEBLINK_CREATE_SERVER_URL");
		if (anotherUrl == null || anotherUrl.isEmpty()) {
			Logger.error("############################	" + "another Server Url is NULL!!!!!!! ");
		}
		HttpConnection conn = new HttpConnection();
		HashMap<String, String> parameter = new HashMap<>();
		// The userid argument is the recipient, so the remote server stores the file under that
		// user.
		parameter.put("target", "direct");
		parameter.put("action", "receive_file"); // 파일만 전달 성공시 targetPath
																				// 경로(box2 경로), fileName
																				// 전달
		Map<String, Object> resultConn = conn.sendFile(anotherUrl + "/transmit", userid, targetFile, targetFile.length(),
				fileName, parameter);
		if ((boolean) resultConn.get("result")) {
			returnMap.put("result", true);
			returnMap.put("file_name", resultConn.get("file_name").toString());
			returnMap.put("file_path", resultConn.get("file_path").toString());
			returnMap.put("msg", "sucess");
		} else {
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg", "failed to send an attachment");
			Logger.info("failed to send an direct file");
		}
		return returnMap;
	}

	// direct file move
	public static Map<String, Object> directMoveFile(String targetPath, String fileName, String userid) {
		// Copies the file into the recipient's drive under a folder named for today's date. It
		// renames the file on a name clash and re-encrypts the copy when server-side encryption is
		// on. Returns the final name and the folder path.
		Map<String, Object> returnMap = new HashMap<>();
		File targetFile = new File(targetPath);
		if (!targetFile.exists()) {
			returnMap.put("result", false);
			returnMap.put("file_name", "");
			returnMap.put("file_path", "");
			returnMap.put("msg", "target file not exists");
			Logger.info("send AttachedFile is not exists [" + targetPath + "]");
			return returnMap;
		}

		// Resolves the recipient's drive folder. This throws if the user or drive is missing, and
		// the caller's catch returns "500".
		ShareFolder destFolder = ShareFolderStore.getFolder(UserStore.getUser(userid).getDrive().getId());
		String destPath = RepositoryHelper.getPath((ShareFolder) destFolder);

		Calendar cal = Calendar.getInstance();
		// Calendar months start at 0, so 1 is added and values below 10 are zero-padded. March,
		// index 2, becomes "03", and day 7 becomes "07".
		String month = cal.get(Calendar.MONTH) + 1 > 9 ? String.valueOf(cal.get(Calendar.MONTH) + 1) : "0"
				+ String.valueOf(cal.get(Calendar.MONTH) + 1);
		String day = cal.get(Calendar.DAY_OF_MONTH) > 9 ? String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) : "0"
				+ String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		String nowDate = cal.get(Calendar.YEAR) + "-" + month + "-" + day;

		destPath = destPath + File.separator + nowDate;

		File file = new File(destPath + File.separator + fileName);
		// The date folder is created on first use each day.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		// 동명 파일 처리.
		if (file.exists()) {
			// A clash tries "name(1).ext", then "name(2).ext", and so on, keeping the first name
			// that does not exist.
			int cnt = 1;
			String tempName = "";
			String oriName = StringUtil.getFileName(fileName);
			String oriExt = StringUtil.getFileExt(fileName);
			File tempFile = null;
			boolean sw = true;
			// 존재하지 않는 파일명을 찾아 처리.
			do {
				tempName = String.format("%s(%d).%s", oriName, cnt, oriExt);
				tempFile = new File(file.getParent() + File.separator + tempName);
				if (!tempFile.exists()) {
					file = tempFile;
					fileName = tempName;
					sw = false;
				}
			} while (++cnt <= 1000 && sw);
			// 찾지 못한 경우 마지막 후보 이름 사용
			if (sw) {
				// If all 1000 candidates exist, the last one, "name(1000).ext", is used and the
				// copy overwrites it.
				file = tempFile;
				fileName = tempName;
			}
		}

		// 파일 카피
		FileManager fm = new FileManager(userid);
		// The copy goes to the resolved name, so a clash never overwrites the original file of the
		// same name.
		fm.copy(targetPath, file.getAbsolutePath());

		// grp 서버측 암호화 사용 시 복사된 파일 암호화
		String confPath = SysConfManager.getSystem().getString("GRP_SERVER_PATH");
		XMLUtil xml = new XMLUtil(confPath);
		if (xml != null) {
			Map<String, String> attrMap = (Map<String, String>) xml.paserXMLAttr("grp_server")
					.get("serverside_encryption");
			if (attrMap != null) {
				boolean fileEncrypt = Boolean.valueOf(attrMap.get("file_encrypt"));
				boolean serversideEncrypt = Boolean.valueOf(attrMap.get("use_serverside_encryption"));
				if (fileEncrypt && serversideEncrypt) {
					GrpFileController gfc = new GrpFileController();
					// Encrypt(String inputPath, String outputName, boolean
					// isDepth)
					long st = System.currentTimeMillis();
					// Encrypts the copy in place. The path is rebuilt from destPath and the
					// possibly renamed fileName, so it matches the file just copied.
					gfc.Encrypt(destPath + File.separator + fileName, "", false);
					Logger.info("[Timer] File ecrypted : " + (System.currentTimeMillis() - st));
				}
			}
		}
		// Success is reported whenever the file existed, because copy and encryption results are
		// not checked.
		returnMap.put("result", true);
		returnMap.put("file_name", fileName);
		returnMap.put("file_path", destPath);
		returnMap.put("msg", "success");
		return returnMap;
	}

	/**
	 * @param approverid
	 * @param requesterid
	 * @param seq
	 * @param fileName
	 * @param comment
	 * @return
	 */
	public static boolean sendApproval(String approverid, String requesterid, String seq, String fileName,
			String comment) {

		// **** 유출문서반출 메일 및 Push 처리 ***** //
		HashMap<String, Object> approver = null;
		// Notifies the approver only when both user lookups succeed and the takeout record for
		// this seq is still at status 0, that is pending. An already decided request gets no push
		// or mail.
		HashMap<String, Object> requester = null;

		// 결재라인 지정시
		if (approverid != null && !approverid.isEmpty()) {
			// 결재자(조직장 or 대리인) 정보 조회
			approver = SysConfManager.getUserInfo(approverid);
		}
		requester = SysConfManager.getUserInfo(requesterid);
		if (approver != null && requester != null) {
			HashMap<String, Object> params = new HashMap<>();
			params.put("seq", seq);
			params.put("status", 0);
			// 반출 정보 조회
			HashMap<String, Object> resultMap = TransmissionStore.getDownloadURLTakeout(params);
			// The stored status is checked again because the lookup may return a record whose
			// status is no longer 0.
			if (resultMap != null && "0".equals(resultMap.get("status").toString())) {
				try {
					JSONObject headerObj = new JSONObject();
					JSONObject bodyObj = new JSONObject();
					String message = "";
					// The push uses command 36 with a description key. The body carries only the
					// display file name and the requester id, and it goes to the approver.
					headerObj.put("cmd", 36);
					headerObj.put("domain", Conf.getPushDomain());
					headerObj.put("description", "PUSH_DOWNLOADURL_TAKEOUT_REQUEST");
					bodyObj.put("file_name", StringUtil.getPrincipal(fileName));
					bodyObj.put("requester", requester.get("userid").toString());

					// message set
					message = PushCommon.makeMessage(headerObj, bodyObj);

					// request user send push
					PushCommon.sendPush(Conf.getPushDomain(), approver.get("userid").toString(), message, true);

					// 반출승인요청메일 발송.(requester->사용자, receiver->관리자)

					HashMap<String, String> takeoutInfo = new HashMap<String, String>();
					takeoutInfo.put("user_name", requester.get("name").toString());
					takeoutInfo.put("user_id", requester.get("userid").toString());
					takeoutInfo.put("file_name", StringUtil.getPrincipal(fileName));
					takeoutInfo.put("comment", (comment != null && !comment.isEmpty() ? comment : "-"));
					takeoutInfo.put("user_key", approver.get("userid").toString());

					// Mail goes from the requester's address to the approver's. An empty comment
					// is shown as "-".
					MailSender.sendDownloadTakeout(requester.get("email").toString(), approver.get("email").toString(),
							takeoutInfo, true);

				} catch (Exception e) {
					Logger.error(e, e.fillInStackTrace());
				}
			} else {
				Logger.info("failed to send the email. because approver info or receiver info is null");
			}
		}
		return false;
	}

	/**
	 * 내부 서버로 파일 전송 <br>
	 * @param parent
	 * @param target
	 * @param session
	 * @return
	 */
	public static String transmitInside(String parent, String target, HttpSession session) {
		// Expects a login object in the session under EF_LOGIN. Returns "500" when the path
		// escapes the folder or the file is missing, "505" when the upload fails, and "000" on
		// success.
		LoginSessionListener login = (LoginSessionListener) session.getAttribute("EF_LOGIN");
		ShareFolder parentFolder = ShareFolderStore.getFolder(parent);
		String parentPath = RepositoryHelper.getPath((ShareFolder) parentFolder).replace("\\", "/");

		target = StringUtil.getRealPath(target);
		String targetPath = parentPath + File.separator + target;
		// Same containment rule as the other flows, applied after getRealPath rewrites the target.
		if (!isInsideFolder(parentPath, targetPath)) {
			Logger.info("transmit file is outside of the folder [" + targetPath + "]");
			return "500";
		}
		File targetFile = new File(targetPath);
		if (!targetFile.exists()) {
			Logger.info("transmif file is not exists [" + targetPath + "]");
			return "500";
		}

		// The file is uploaded to the inner server, not the create server, under the sender's id
		// and original file name.
		String url = SysConfManager.getSystem().getString("WEBLINK_INNER_SERVER_URL") + "/transmit";
		HttpConnection conn = new HttpConnection();
		HashMap<String, String> params = new HashMap<>();
		params.put("target", "direct_to_inside");
		params.put("action", "recevie_file");
		Map<String, Object> resultConn = conn.sendFile(url, login.getUserid(), targetFile, targetFile.length(),
				targetFile.getName(), params);
		// Only the upload result decides the code. Nothing is recorded locally.
		if ((boolean) resultConn.get("result")) {
			return "000";
		} else {
			return "505";
		}
	}

	/**
	 * 
	 * @param parent
	 * @param target
	 * @param userid
	 * @param type
	 * @return
	 */
	public static String createRSSlink(String parent, String target, String userid, int type) {
		// Encrypts and URL-encodes the folder, target and user, stores an RSS record and returns
		// its feed URL. If encryption throws, id stays empty and the failing value and those after
		// it keep their earlier content.
		String id = "";

		try {
			// Encrypted values can contain characters that are unsafe in a URL, so each one is
			// URL-encoded after encryption.
			id = URLEncoder.encode(SecurityUtil.encrypt(parent), "UTF-8");
			target = URLEncoder.encode(SecurityUtil.encrypt(target), "UTF-8");
			userid = URLEncoder.encode(SecurityUtil.encrypt(userid), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The new seq is one past the store's current value, and the same seq is both stored and
		// put in the URL.
		int seq = RssStore.getSeq() + 1;

		// System-type resources get a feed URL without the t parameter. Other types include the
		// encrypted target, and the stored URL always matches the returned one.
		if (PermissionChecker.isType(Resource.SYSTEM, type)) {
			RssCreator.addRssInfo(seq, userid, id, target, target,
					SysConfManager.getSystem().getString("BOX_HOST_PROTOCOL")
							+ "://"
							+ Conf.getHostDomain()
							+ (Conf.getHostPort() == 80 ? "" : ":" + Conf.getHostPort()) + "/rss/Feed?s=" + id + "&u="
							+ userid + "&seq=" + seq);

			return SysConfManager.getSystem().getString("BOX_HOST_PROTOCOL")
					+ "://"
					+ Conf.getHostDomain()
					+ (Conf.getHostPort() == 80 ? "" : ":" + Conf.getHostPort()) + "/rss/Feed?s=" + id + "&u="
					+ userid + "&seq=" + seq;
		} else {
			RssCreator.addRssInfo(seq, userid, id, target, target, SysConfManager.getSystem().getString(
					"BOX_HOST_PROTOCOL")
					+ "://"
					+ Conf.getHostDomain()
					+ (Conf.getHostPort() == 80 ? "" : ":" + Conf.getHostPort()) + "/rss/Feed?s=" + id + "&t="
					+ target + "&u=" + userid + "&seq=" + seq);

			return SysConfManager.getSystem().getString("BOX_HOST_PROTOCOL")
					+ "://"
					+ Conf.getHostDomain()
					+ (Conf.getHostPort() == 80 ? "" : ":" + Conf.getHostPort()) + "/rss/Feed?s=" + id + "&t="
					+ target + "&u=" + userid + "&seq=" + seq;
		}
	}

	/**
	 * Counts a download locally. When IS_OUTSIDE_SERVER is "1", it also pushes the increment to
	 * the inner server and returns that server's result. Otherwise it returns true.
	 */
	public static boolean updDownloadCnt(String idx) {
		try {
			TransmissionCreator.updDownloadCnt(idx);

			// **** 외부서버 설정시 다운로드 카운트 동기화 ***** //
			if (!SysConfManager.getSystem().getString("IS_OUTSIDE_SERVER").equals("1")) {
				// Without the outside-server flag, the local update alone counts as success.
				return true;
			}
			// session_pass asks the inner server to skip its session check for this
			// server-to-server call.
			HttpConnection conn = new HttpConnection();
			HttpParameter httpParams = new HttpParameter("idx", idx);
			// 세션검사 패스 필요
			httpParams.add("session_pass", "true");

			String innerServerUrl = SysConfManager.getSystem().getString("WEBLINK_INNER_SERVER_URL");
			if (innerServerUrl == null || innerServerUrl.isEmpty()) {
				Logger.error("############################	" + "another Server Url is NULL!!!!!!! ");
			}
			String resultReq = conn.sendPost(innerServerUrl + URL_UPDATE_DOWNLOAD_INFO, httpParams);
			JSONObject resultObj = new JSONObject(resultReq);
			if (resultObj.getBoolean("result")) {
				Logger.info("download conunt information update request successful");
			} else {
				Logger.info("download conunt information update request falied | " + resultObj.getString("msg"));
			}

			// Reports the remote result even though the local count was already incremented. Any
			// exception returns false.
			return resultObj.getBoolean("result");

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			return false;
		}

	}
}
