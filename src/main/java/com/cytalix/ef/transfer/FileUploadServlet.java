/*
 * Handles an authenticated multipart file upload into a share folder. Upload details come from
 * request headers, and the user comes from a Basic-style Authorization header checked by
 * UserChecker. The parent folder's repository path is resolved, the relative "target" has its ".."
 * sequences stripped, and WRITE permission is checked. Each file part is then written under path
 * plus target, optionally encrypted, and recorded as an "UP" log entry. A missing user gives 401,
 * no write permission gives 403, and a failure gives 500 if the response is not yet committed.
 */
package com.cytalix.ef.transfer;

import com.cytalix.ef.log.Log;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserChecker;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.StringUtil;
import com.cytalix.ef.util.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

import java.util.Base64;

public class FileUploadServlet extends HttpServlet {
	private static Logger log = Logger.getLogger(FileUploadServlet.class);

	public void init(ServletConfig config) throws ServletException {
		super.init(config); // 이게 빠지면 sevlet config를 prase 못한다.
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		User user = null;
		ShareFolder folder = null;
		String authorization = "";
		String sampleLang = "";
		String filesize = "";
		String parent = "";
		String target = "";
		String userAgent = "";
		String userid = "";
		String filename = "";
		String key = "";

		// get an enumeration of all headers in the header
		Enumeration en = request.getHeaderNames();
		while (en.hasMoreElements()) {
			key = (String) en.nextElement();
			String temp = request.getHeader(key);
			temp = target.replaceAll("%", "%25");

			if (key.equalsIgnoreCase("authorization")) {
				authorization = request.getHeader(key);
			} else if (key.equalsIgnoreCase("file-length")) {
				filesize = request.getHeader(key);
			} else if (key.equalsIgnoreCase("parent")) {
				parent = request.getHeader(key);
			} else if (key.equalsIgnoreCase("sample-language")) {
				// Header values arrive as ISO-8859-1 characters, so converting back to those bytes
				// and decoding them as UTF-8 recovers non-ASCII text.
				sampleLang = new String(request.getHeader(key).getBytes("ISO-8859-1"), "UTF-8");
			} else if (key.equalsIgnoreCase("target")) {
				target = request.getHeader(key);
				// The "%" to "%25" swap is undone right after the byte round trip. The net change
				// is re-reading target's platform-charset bytes as UTF-8.
				target = target.replaceAll("%", "%25");
				target = new String(target.getBytes(), "UTF-8").replace("%25", "%");
			} else if (key.equalsIgnoreCase("user-agent")) {
				userAgent = request.getHeader(key);
			} else if (key.equalsIgnoreCase("userid")) {
				userid = request.getHeader(key);
			} else if (key.equalsIgnoreCase("file-name")) {
				filename = request.getHeader(key);
			}
		}

		if (target != null) {
			target = target.trim();
		}

		// Authorization 헤더에서 사용자 아이디를 얻는다.
		try {
			// The MIME decoder ignores line breaks in the value. The decoded "id:password" text is
			// split at the first colon, so "u1:pw:x" gives id "u1" and password "pw:x". An empty
			// or colon-less value throws, is caught, and leaves user null, which leads to 401
			// below.
			Base64.Decoder decoder = Base64.getMimeDecoder();
			byte[] buf = decoder.decode(authorization);
			String str = new String(buf);
			// This overwrites any id taken from the "userid" header, so only the credential's id
			// is used.
			userid = str.substring(0, str.indexOf(":"));
			if (UserChecker.check(userid, str.substring(str.indexOf(":") + 1)))
				user = UserStore.getUser(userid);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    	folder = com.cytalix.ef.store.dbstore.resource.ShareFolderStore.getFolder(parent);
		
		String path = RepositoryHelper.getPath(folder);
		
		// Directory Traversal 방지
		target = URLDecoder.decode(target, "UTF-8");
		// Loops because removing one "../" can expose another. For example, "....//x" becomes
		// "../x" after one pass and "x" after the next. A trailing "/.." loses its dots, so "a/.."
		// becomes "a/".
		while (target.contains("../") || target.contains("..%2F") || target.endsWith("/..") || target.equals("..")) {
			target = target.replaceAll("\\.\\./", "");
			target = target.replaceAll("\\.\\.%2F", "");
			if (target.endsWith("/..") || target.equals("..")) {
				target = target.substring(0, target.length() - 2);
			}
		}

		request.setAttribute("authorization", authorization);
		request.setAttribute("file-length", filesize);
		request.setAttribute("parent", parent);
		request.setAttribute("target", target);
		request.setAttribute("user-agent", userAgent);
		request.setAttribute("userid", userid);
		request.setAttribute("path", path);
		request.setAttribute("user", user);

		if (user == null) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		// The permission is evaluated for the authenticated user by wrapping it in a new
		// LoginSessionListener.
		if (!PermissionChecker.canDo(Permission.WRITE, ShareFolderFactory.getOrginFolder(null, parent, new LoginSessionListener(user)).getPermission())) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		StringBuffer res = new StringBuffer();
		// target is appended directly, with no separator added between it and the folder path.
		path = path + target;
		try {
			// Get the factory
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Parts too large to keep in memory are buffered in the same destination directory
			// while the request is parsed.
			factory.setRepository(new File(path));

			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setHeaderEncoding("UTF-8");

			// Parse the request
			List items = upload.parseRequest(request);

			Iterator iter = items.iterator();
			
			//For File Encryption
			GrpFileController gfc = new GrpFileController();
			String confPath = SysConfManager.getSystem().getString("GRP_SERVER_PATH");
			XMLUtil xml = new XMLUtil(confPath);
			boolean fileEncrypt = false;
			boolean serversideEncrypt = false;
			String targetPath = "";
			if(xml != null){
				// Both flags must read "true", ignoring case, for encryption to run. A missing
				// attribute gives false.
				Map<String, String> attrMap = (Map) xml.paserXMLAttr("grp_server").get("serverside_encryption");
				if(attrMap != null){
					fileEncrypt = Boolean.valueOf(attrMap.get("file_encrypt"));
					serversideEncrypt = Boolean.valueOf(attrMap.get("use_serverside_encryption"));
				}
			}
			
			while (iter.hasNext()) {
				FileItem item = (FileItem) iter.next();
				if (item != null && !item.isFormField()) {
					// getName drops any directory part sent by the client, so "C:\\x\\a.txt"
					// becomes "a.txt" and the file stays inside path.
					String fileOriginalName = FilenameUtils.getName(item.getName());
					item.write(new File(path + File.separator + fileOriginalName));

					if (fileEncrypt && serversideEncrypt) {
						com.cytalix.ef.util.Logger.info("[FileUploadServlet.java] file Encryption start");
						targetPath = 
								path + File.separator
								+ fileOriginalName;
						
						// Runs on the file just written, using the same full path as the write.
						gfc.Encrypt(targetPath, "", false);
					}					
					log.debug("-----+-----+-----+-----+-----+-----+-----+-----");
					log.debug("Field Name : " + item.getFieldName());
					log.debug("File Name : " + item.getName());
					log.debug("ContentType : " + item.getContentType());
					log.debug("File Size : " + item.getSize());
					log.debug("-----+-----+-----+-----+-----+-----+-----+-----");

					try {
						// 업로드 로그 기록
						Log userLog = new Log();
						userLog.setType("UP");
						userLog.setCorpid(user.getCorpid());
						userLog.setUserid(user.getUserid());
						userLog.setFolderid(parent);
						// The logged path joins path and name without File.separator, unlike the
						// write above, and turns backslashes into slashes.
						userLog.setPath((path + fileOriginalName).replace("\\", "/"));
						userLog.setSize(new Long(item.getSize()));
						userLog.setIp(request.getRemoteAddr());
						LogWriter.log(userLog);
					} catch (CreateFailureException e1) {
						e1.printStackTrace();
					}

					// Only clients whose user agent contains "Board" get a reply. They get one
					// object literal per file, appended with no separator between objects. The
					// title is URL-encoded, the name is raw, and path is always "/".
					if (userAgent.indexOf("Board") != -1) {
						res.append("{title:'" + URLEncoder.encode(item.getName(), "UTF-8") + "'," +
								"name:'" + item.getName() + "'," +
								"typeName:'" + StringUtil.getFileExt(item.getName()) + "'," +
								"size:'" + item.getSize() + "'," +
								"path:'" + "/" +
								"'}");
					}
				}
			}

			response.getWriter().print(res.toString());
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e, e.fillInStackTrace());
			// sendError is skipped once the response is committed, because at that point it would
			// throw IllegalStateException.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
}
