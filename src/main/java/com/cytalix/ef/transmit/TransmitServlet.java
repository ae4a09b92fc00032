/*
 * Receives Base64-encoded file chunks in POST bodies, appends them to files on disk, and creates
 * download links. doPost picks a handler from the box_target and box_action headers and writes the
 * returned ResponseVO as JSON. The file handlers share one path: they parse the length, offset and
 * count headers, read the whole body, decode it, and check the decoded size against length. They
 * then append the bytes to a file. That file sits in a dated folder of a user's share folder, or,
 * for PDFs, under the download pdf folder. A chunk with count 0 starts a file and picks a free
 * name, and the response returns the final name and path.
 */
package com.cytalix.ef.transmit;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.protocol.admin.ResponseVO;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.transmit.TransmissionCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserFactory;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.SecurityUtil;
import com.cytalix.ef.util.StringUtil;
import com.cytalix.ef.util.XMLUtil;
import com.sun.syndication.io.impl.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Has no fields, so each request depends only on its headers, its body, the database stores and
 * the files already on disk.
 */
public class TransmitServlet extends HttpServlet {
	
	/**
	 * Dispatches on two custom headers, whose values are compared exactly as spelled here,
	 * including "recevie_file" for direct_to_inside. Any other combination leaves responseVo null,
	 * and the response body stays empty.
	 */
	public void doPost(HttpServletRequest  request, HttpServletResponse  response) throws ServletException, IOException {
		ResponseVO responseVo = null;
		String target = request.getHeader("box_target");
		String action = request.getHeader("box_action");
		if ("web_link".equals(target)) {
			if ("receive_file".equals(action)) {
				responseVo = receiveLinkFile(request, response);
			} else if ("request_linkurl".equals(action)) {
				responseVo = createDownloadLink(request, response);
			}
		} else if ("direct".equals(target)) {
			if ("receive_file".equals(action)) {
				responseVo = receiveDirectFile(request, response);
			} else if ("receive_pdf".equals(action)) {
				responseVo = receivePDFFile(request, response);
			}
		} else if ("direct_to_inside".equals(target)) {
			if ("recevie_file".equals(action)) {
				responseVo = recevieFileFromOutside(request, response);
			}
		}
		if (responseVo != null) {
			// Each handler returns a ResponseVO instead of writing to the response itself, so this
			// is the only place a body is written.
			response.getWriter().println(responseVo.getResponseJSON());
		}
	}
	/**
	 * 외부에서 내부로 전송된 파일을 저장한다.
	 * @param request
	 * @param reponse
	 * @return
	 */
	public ResponseVO recevieFileFromOutside(HttpServletRequest  request, HttpServletResponse  reponse) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		try {
			// A missing or non-numeric header throws here and ends in the generic "server fail"
			// reply. length is the decoded size of this chunk. offset is the file size expected
			// once the last chunk is appended, as the check after the write shows.
			int length = Integer.parseInt(request.getHeader("length"));
			long offset = Long.parseLong(request.getHeader("offset"));
			int totalCnt = Integer.parseInt(request.getHeader("count"));
			// getName keeps only the last path element, so a sent name such as "a/b/report.txt" is
			// stored as "report.txt" inside the dated folder.
			String fileName = new File(URLDecoder.decode(request.getHeader("file_name"), "UTF-8")).getName();
			String userid = request.getHeader("userid");
			
			InputStream is = request.getInputStream();
			// The capacity is only a starting size. The buffer grows as needed, since the Base64
			// body is about a third larger than length.
			ByteArrayBuffer bab = new ByteArrayBuffer(length);
			int res = 0;
			byte[] buf = null;
			while(true) {
				// Each read asks for what the stream reports as available, or for 1 byte when that
				// is 0, so a blocking read still makes progress. The loop ends only when read
				// returns -1 at the end of the body.
				buf = new byte[is.available() > 0 ? is.available() : 1];
				res = is.read(buf);
				if (res < 0) {
					break;
				}
				bab.append(buf, 0, res);
			}
			// The whole body is decoded at once, so each request must carry one complete Base64
			// chunk.
			byte[] dBuf = Base64.decode(bab.toByteArray());
		
			// 파일을 생성할 경로 가져오기
			HashMap<String, Object> userMap = SysConfManager.getUserInfo(userid);
			// A user unknown to SysConfManager yields a null map, and the call here throws, which
			// the catch turns into "server fail".
			ShareFolder folder = ShareFolderStore.getFolder(userMap.get("folderid").toString());
			String localPath = RepositoryHelper.getPath(folder);
			Calendar cal = Calendar.getInstance();
			// Builds a zero-padded yyyy-MM-dd folder name. Calendar.MONTH counts from 0, so month
			// index 2 becomes "03", and day 5 becomes "05".
			String month = (cal.get(Calendar.MONTH)+1) > 9 ? String.valueOf(cal.get(Calendar.MONTH)+1) : "0" + String.valueOf(cal.get(Calendar.MONTH)+1);
			String nowDate = cal.get(Calendar.YEAR) + "-" + month + "-" + (cal.get(Calendar.DAY_OF_MONTH) > 9 ? String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) : "0" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
			File file = new File(localPath + File.separator + nowDate + File.separator + fileName);

			// The dated folder may not exist yet for the first upload of the day, and
			// FileOutputStream cannot create missing folders.
			if (!file.getParentFile().exists()) {
		    	file.getParentFile().mkdirs();
		    }
		    
			// Only the first chunk (count 0) looks for a free name. Later chunks append to
			// whatever name they send, so they must send the name this first reply returned.
			if (totalCnt == 0) {
				if (file.exists()) {
					int cnt = 1;
					String tempName = "";
					String oriName = StringUtil.getFileName(fileName);
					String oriExt = StringUtil.getFileExt(fileName);
					File tempFile = null;
					do {
						// With parts "report" and "pdf" from StringUtil, the candidates run
						// report(1).pdf, report(2).pdf, and so on, stopping at the first that does
						// not exist.
						tempName = String.format("%s(%d).%s", oriName, cnt, oriExt);
						tempFile = new File(file.getParent() + File.separator + tempName);
						if (!tempFile.exists()) {
							// On break, tempFile already holds this free file, so the assignment
							// after the loop keeps it.
							file = tempFile;
							break;
						}
						cnt++;
					} while (cnt <= 1000);
					// 빈 이름을 찾지 못하면 마지막 후보 이름을 사용한다.
					file = tempFile;
				}
			}
			
			// A decoded size that differs from the length header rejects the chunk before anything
			// is written. For example, length 1024 with 1000 decoded bytes fails.
			if (dBuf.length == length) {

				// Append mode lets successive chunks extend the same file. The stream is closed in
				// finally even if the write throws.
				OutputStream out = new FileOutputStream(file, true);
				try {
					out.write(dBuf, 0, dBuf.length);
					out.flush();
				} finally {
					out.close();
				}
			} else {
				return new ResponseVO(false, "", "server fail");
			}
			// 파일 수신이 완료되면 설정에 따라 서버측 암호화를 수행한다.
			if (file.length() == offset) {
				GrpFileController gfc = new GrpFileController();
				// The encryption settings come from an XML file whose path is the GRP_SERVER_PATH
				// system setting.
				String confPath = SysConfManager.getSystem().getString("GRP_SERVER_PATH");
				XMLUtil xml = new XMLUtil(confPath);
				String targetPath = "";
				if (xml != null) {
					boolean fileEncrypt = false;
					boolean serversideEncrypt = false;
					// Reads the attributes of the serverside_encryption element under grp_server.
					// A missing element leaves attrMap null, and both flags stay false.
					Map<String, String> attrMap = (Map) xml.paserXMLAttr("grp_server").get("serverside_encryption");
					
					if (attrMap != null) {
						fileEncrypt = Boolean.valueOf(attrMap.get("file_encrypt"));
						serversideEncrypt = Boolean.valueOf(attrMap.get("use_serverside_encryption"));
					}
					// Boolean.valueOf is true only for "true" (any case) and false for a missing
					// attribute, so both attributes must be set to true.
					if (fileEncrypt && serversideEncrypt) {
						targetPath = file.getAbsolutePath();
						// Hands the absolute path of the finished file to
						// GrpFileController.Encrypt.
						gfc.Encrypt(targetPath, "", false);
					}
					
				}
			}

			// Name and path are URL-encoded in UTF-8, so non-ASCII names survive the JSON reply.
			// They reflect any renaming done for a first chunk.
			dataMap.put("file_name", URLEncoder.encode(file.getName(), "UTF-8"));
			dataMap.put("file_path", URLEncoder.encode(file.getAbsolutePath(), "UTF-8"));
		} catch (Exception e) {
			// Every failure, whether a bad header, a missing user, an I/O error or a decode error,
			// collapses into the same reply, and details go only to the log.
			Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "", "server fail");
		}
		return new ResponseVO(true, "", "success", dataMap);
	}
	/**
	 * PDF 파일을 저장한다.
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO receivePDFFile(HttpServletRequest  request, HttpServletResponse  response) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		try {
			// offset and count are parsed only so that a missing or non-numeric header fails the
			// request. Their values are not used.
			int length = Integer.parseInt(request.getHeader("length"));
			Long.parseLong(request.getHeader("offset"));
			Integer.parseInt(request.getHeader("count"));
			// Unlike the other handlers, the sender gives a full path rather than a bare file
			// name.
			String pdfPath = URLDecoder.decode(request.getHeader("pdf_path"), "UTF-8");
			InputStream is = request.getInputStream();
			ByteArrayBuffer bab = new ByteArrayBuffer(length);
			int res = 0;
			byte[] buf = null;
			while(true) {
				buf = new byte[is.available() > 0 ? is.available() : 1];
				res = is.read(buf);
				if (res < 0) {
					break;
				}
				bab.append(buf, 0, res);
			}
			byte[] dBuf = Base64.decode(bab.toByteArray());
		
			File file = new File(pdfPath);
			// the sender names the path of its PDF copy, which stays under this server's download pdf folder
			String pdfRoot = new File(SysConfManager.getSystem().getString("REPOSITORY_DOWNLOAD_PATH"), "pdf").getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(pdfRoot)) {
				return new ResponseVO(false, "", "server fail");
			}
			if (!file.getParentFile().exists()) {
		    	file.getParentFile().mkdirs();
		    }
			
			// There is no count-based renaming here, so every chunk, including the first, appends
			// to the named path as it stands.
			if (dBuf.length == length) {

				OutputStream out = new FileOutputStream(file, true);
				try {
					out.write(dBuf, 0, dBuf.length);
					out.flush();
				} finally {
					out.close();
				}
			} else {
				return new ResponseVO(false, "", "server fail");
			}

			dataMap.put("file_name", URLEncoder.encode(file.getName(), "UTF-8"));
			dataMap.put("file_path", URLEncoder.encode(file.getAbsolutePath(), "UTF-8"));
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "", "server fail");
		}
		return new ResponseVO(true, "", "success", dataMap);
	}
	/**
	 * 다운로드 링크를 생성한다.
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO createDownloadLink(HttpServletRequest  request, HttpServletResponse  response) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		// Unlike the upload handlers, this one reads form or query parameters, not headers.
		String targetPath = request.getParameter("target_path");
		String userid = request.getParameter("userid");
		String expireDate = request.getParameter("expire_date");
		String pw = request.getParameter("pw");
		String limitCnt = request.getParameter("limit_cnt");
		String approver = request.getParameter("approver");
		String approverName = request.getParameter("approver_name");
		String comment = request.getParameter("comment");
		String uuid = request.getParameter("uuid");
		String fileName = request.getParameter("file_name");
		Map<String, String> resultData;
		try {
			// A missing target_path makes decode throw, which the catch reports as "server
			// exception".
			targetPath = URLDecoder.decode(targetPath, "UTF-8");
			// The returned map supplies the "idx" and "link" values used below. A null map means
			// the link could not be created.
			resultData = TransmitFactory.createWeblinkByPath(targetPath, userid, expireDate, pw, limitCnt, uuid, fileName);
			if (resultData == null) {
				return new ResponseVO(false, "", "server exception", dataMap);
			}
			
			// An approver id unknown to SysConfManager is registered as a plain active user in the
			// default domain. It gets org "1", a random password and the INIT_USERDISK quota, so
			// the takeout record below can refer to it. An empty or missing approver id skips
			// registration.
			HashMap<String, Object> approverInfo = SysConfManager.getUserInfo(approver);
			if (approverInfo == null) {
				if (approver != null && approver.isEmpty() == false) {
					ShareFolder defaultUserFolder = new ShareFolder();
					defaultUserFolder.setDisksize(SysConfManager.getSystem().getLong("INIT_USERDISK"));
					User approverUser = new User();
					approverUser.setCorpid(Conf.getDefaultDomain());
					approverUser.setOrgid("1");
					approverUser.setUserid(approver);
					approverUser.setAncid(approver);
					approverUser.setName(approverName);
					approverUser.setNickname(approver);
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
					UserFactory.addUser(approverUser, defaultUserFolder);
				}
			}
			
			// These fields form the takeout request row, tying the new link's idx to the requester
			// and approver.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("idx", resultData.get("idx"));
			params.put("requester", userid);
			params.put("approver", approver);
			params.put("comment", comment);
			
			// Only the setting value "1" records a takeout request and returns its sequence
			// number. Any other value returns "0". A missing setting throws and is caught below.
			if (SysConfManager.getSystem().getString("DOWNLOAD_TAKEOUT_USE").equals("1")) {
				dataMap.put("seq", String.valueOf(TransmissionCreator.insDownloadURLTakeout(params)));
			} else {
				dataMap.put("seq", "0");
			}
			// The client receives the link itself and its idx, plus the takeout seq set above.
			dataMap.put("link", resultData.get("link"));
			dataMap.put("idx", resultData.get("idx"));
			
			
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "", "server exception", dataMap);
		}
		
		return new ResponseVO(true, "", "success", dataMap);
	}
	/**
	 * 파일을 받는다.
	 * @param request
	 * @param response
	 */
	public ResponseVO receiveDirectFile(HttpServletRequest  request, HttpServletResponse  response) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		try {
			// Uses the same chunk headers as recevieFileFromOutside but ignores offset, and it
			// never runs server-side encryption.
			int length = Integer.parseInt(request.getHeader("length"));
			Long.parseLong(request.getHeader("offset"));
			int totalCnt = Integer.parseInt(request.getHeader("count"));
			String fileName = new File(URLDecoder.decode(request.getHeader("file_name"), "UTF-8")).getName();
			String userid = request.getHeader("userid");
			// The user must already exist in UserStore. Otherwise the reply carries code "202",
			// while other failures use "500" and success uses "000".
			User reqUserInfo = UserStore.getUser(userid);
			if (reqUserInfo == null) {
				return new ResponseVO(false, "202", "There is no user information.");
			}
			
			InputStream is = request.getInputStream();
			ByteArrayBuffer bab = new ByteArrayBuffer(length);
			int res = 0;
			byte[] buf = null;
			while(true) {
				buf = new byte[is.available() > 0 ? is.available() : 1];
				res = is.read(buf);
				if (res < 0) {
					break;
				}
				bab.append(buf, 0, res);
			}
			byte[] dBuf = Base64.decode(bab.toByteArray());
		
			// 파일을 생성할 경로 가져오기
			ShareFolder folder = ShareFolderStore.getFolder(reqUserInfo.getDrive().getId());
			String localPath = RepositoryHelper.getPath(folder);
			Calendar cal = Calendar.getInstance();
			String month = (cal.get(Calendar.MONTH)+1) > 9 ? String.valueOf(cal.get(Calendar.MONTH)+1) : "0" + String.valueOf(cal.get(Calendar.MONTH)+1);
			String nowDate = cal.get(Calendar.YEAR) + "-" + month + "-" + (cal.get(Calendar.DAY_OF_MONTH) > 9 ? String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) : "0" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
			File file = new File(localPath + File.separator + nowDate + File.separator + fileName);

			if (!file.getParentFile().exists()) {
		    	file.getParentFile().mkdirs();
		    }
		    
			// The first-chunk renaming and append rules match recevieFileFromOutside, so callers
			// must likewise reuse the returned name for later chunks.
			if (totalCnt == 0) {
				if (file.exists()) {
					int cnt = 1;
					String tempName = "";
					String oriName = StringUtil.getFileName(fileName);
					String oriExt = StringUtil.getFileExt(fileName);
					File tempFile = null;
					do {
						tempName = String.format("%s(%d).%s", oriName, cnt, oriExt);
						tempFile = new File(file.getParent() + File.separator + tempName);
						if (!tempFile.exists()) {
							file = tempFile;
							break;
						}
						cnt++;
					} while (cnt <= 1000);
					// 빈 이름을 찾지 못하면 마지막 후보 이름을 사용한다.
					file = tempFile;
				}
			}
		
			if (dBuf.length == length) {

				OutputStream out = new FileOutputStream(file, true);
				try {
					out.write(dBuf, 0, dBuf.length);
					out.flush();
				} finally {
					out.close();
				}
			} else {
				return new ResponseVO(false, "500", "server fail");
			}

			dataMap.put("file_name", URLEncoder.encode(file.getName(), "UTF-8"));
			dataMap.put("file_path", URLEncoder.encode(file.getAbsolutePath(), "UTF-8"));
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "server fail");
		}
		return new ResponseVO(true, "000", "success", dataMap);
	}
	/**
	 * 웹링크로 받은 파일을 저장한다. 요청한 사용자가 없으면 새로 등록한다.
	 * @param request
	 * @param response
	 */
	public ResponseVO receiveLinkFile(HttpServletRequest  request, HttpServletResponse  response) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		try {
			int length = Integer.parseInt(request.getHeader("length"));
			Long.parseLong(request.getHeader("offset"));
			// Same header contract as receiveDirectFile, plus a URL-encoded user_name header. That
			// header is decoded even for existing users, so a missing one fails the request.
			int totalCnt = Integer.parseInt(request.getHeader("count"));
			String fileName = new File(URLDecoder.decode(request.getHeader("file_name"), "UTF-8")).getName();
			String userid = request.getHeader("userid");
			String userName = URLDecoder.decode(request.getHeader("user_name"), "UTF-8");
			// An unknown user is registered on the spot with the default domain, org "1", the
			// given display name and the INIT_USERDISK quota.
			User reqUserInfo = UserStore.getUser(userid);
			if (reqUserInfo == null) {
				ShareFolder defaultUserFolder = new ShareFolder();
				defaultUserFolder.setDisksize(SysConfManager.getSystem().getLong("INIT_USERDISK"));
				reqUserInfo = new User();
				reqUserInfo.setCorpid(Conf.getDefaultDomain());
				reqUserInfo.setOrgid("1");
				reqUserInfo.setUserid(userid);
				reqUserInfo.setAncid(userid);
				reqUserInfo.setName(userName);
				reqUserInfo.setNickname(userid);
				reqUserInfo.setPasswd(userid);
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
				UserFactory.addUser(reqUserInfo, defaultUserFolder);
				// Reloads the user after addUser so that the drive id read below comes from the
				// stored record rather than the object built here.
				reqUserInfo = UserStore.getUser(userid);
			}
			
			InputStream is = request.getInputStream();
			ByteArrayBuffer bab = new ByteArrayBuffer(length);
			int res = 0;
			byte[] buf = null;
			while(true) {
				buf = new byte[is.available() > 0 ? is.available() : 1];
				res = is.read(buf);
				if (res < 0) {
					break;
				}
				bab.append(buf, 0, res);
			}
			byte[] dBuf = Base64.decode(bab.toByteArray());
		
			// 파일을 생성할 경로 가져오기
			ShareFolder folder = ShareFolderStore.getFolder(reqUserInfo.getDrive().getId());
			String localPath = RepositoryHelper.getPath(folder);
			Calendar cal = Calendar.getInstance();
			String month = (cal.get(Calendar.MONTH)+1) > 9 ? String.valueOf(cal.get(Calendar.MONTH)+1) : "0" + String.valueOf(cal.get(Calendar.MONTH)+1);
			String nowDate = cal.get(Calendar.YEAR) + "-" + month + "-" + (cal.get(Calendar.DAY_OF_MONTH) > 9 ? String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) : "0" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
			File file = new File(localPath + File.separator + nowDate + File.separator + fileName);

			if (!file.getParentFile().exists()) {
		    	file.getParentFile().mkdirs();
		    }
		    
			if (totalCnt == 0) {
				if (file.exists()) {
					int cnt = 1;
					String tempName = "";
					String oriName = StringUtil.getFileName(fileName);
					String oriExt = StringUtil.getFileExt(fileName);
					File tempFile = null;
					do {
						tempName = String.format("%s(%d).%s", oriName, cnt, oriExt);
						tempFile = new File(file.getParent() + File.separator + tempName);
						if (!tempFile.exists()) {
							file = tempFile;
							break;
						}
						cnt++;
					} while (cnt <= 1000);
					// 빈 이름을 찾지 못하면 마지막 후보 이름을 사용한다.
					file = tempFile;
				}
			}
			
			if (dBuf.length == length) {

				OutputStream out = new FileOutputStream(file, true);
				try {
					out.write(dBuf, 0, dBuf.length);
					out.flush();
				} finally {
					out.close();
				}
			} else {
				return new ResponseVO(false, "", "server fail");
			}

			dataMap.put("file_name", URLEncoder.encode(file.getName(), "UTF-8"));
			dataMap.put("file_path", URLEncoder.encode(file.getAbsolutePath(), "UTF-8"));
		} catch (Exception e) {
			Logger.error(e, e);
			return new ResponseVO(false, "", "server fail");
		}
		return new ResponseVO(true, "", "success", dataMap);
	}
}
