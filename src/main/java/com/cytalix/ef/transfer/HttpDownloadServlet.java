/*
 * Serves file downloads from a share folder to a logged-in user over POST. It sends either one
 * file as is or several files packed into a temporary zip. doPost reads the session login, the pid
 * folder and the name/path parameters into fields of a per-request instance, and check enforces
 * the folder's download permission before any file is touched. Each requested path is joined to
 * the folder's repository directory and must resolve inside it through isInside. A single file may
 * first be decrypted to a temporary copy when the server XML config turns that on; download writes
 * headers and bytes, and createLog records one "DN" entry per file served.
 */
package com.cytalix.ef.transfer;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.NotAvailableResourceException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.StringUtil;
import com.cytalix.ef.util.XMLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class HttpDownloadServlet extends HttpServlet {

	private static Logger log = Logger.getLogger(HttpDownloadServlet.class);

	/**
	 * Request state, filled in by doPost on the per-request handler and read by check, makeZip,
	 * zipEntry, download and createLog, so those helpers only work after doPost has set these
	 * fields.
	 */
	private User user;
	private String domain;
	private String userid;
	private String ip;
	private String parent;
	private String userAgent;
	private String range;
	/**
	 * One folder prefix per name value; path[i] is joined with the i-th name, and path[0] is also
	 * used in the log path.
	 */
	private String[] path;

	/**
	 * Repository directory of the pid folder; every file served or zipped must canonicalize inside
	 * it.
	 */
	private String absolutePath;

	private String pname;

	private ShareFolder shareFolder;
	private HttpServletResponse response;

	/**
	 * False on the instance the container creates, true only on the handler built for a single
	 * request.
	 */
	private boolean perRequest;

	/** compression level from 0 to 9 */
	static final int COMPRESSION_LEVEL = 8;

	/** file buffer size */
	static final int BUFFER_SIZE = 64 * 1024; // 64K;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The container calls one servlet instance for all requests, so the request is handed to a
		// fresh instance marked perRequest; the fields above then hold the state of one request
		// only.
		if (!perRequest) {
			HttpDownloadServlet handler = new HttpDownloadServlet();
			handler.perRequest = true;
			handler.doPost(request, response);
			return;
		}
		log.debug("HttpDownload Request Start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		try {
			this.response = response;

			request.setCharacterEncoding("UTF-8");

			File file = null;
			String target = null;
			RequestWrapper req = new RequestWrapper(request);
			LoginSessionListener listener = (LoginSessionListener) req.getSession().getAttribute("EF_LOGIN");
			userAgent = req.getHeader("User-Agent");
			range = req.getHeader("range");

			domain = listener.getCorpid();
			userid = listener.getUserid();
			parent = req.getParameter("pid");
			pname = req.getParameter("pname");
			path = req.getParameterValues("path");
			ip = request.getRemoteAddr();
			String[] targets = req.getParameterValues("name");

			shareFolder = ShareFolderStore.getFolder(parent);
			absolutePath = RepositoryHelper.getPath(parent);

			log.debug("domain:" + domain);
			log.debug("range:" + range);
			log.debug("userid:" + userid);
			log.debug("parent:" + parent);
			log.debug("userAgent:" + userAgent);

			// A failed user lookup is only printed; user stays null, and createLog and the
			// decryption path read it later.
			try {
				user = UserStore.getUser(userid);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			if (!check(listener)) {
				return;
			}

			// makeZip pairs each name with path[i], so path needs at least as many values as name.
			// A missing name parameter throws and is answered with 500 below.
			if (targets.length > 1) {
				String fileName = null;
				// Zip naming: path "/" means the folder root, so the share folder name minus its
				// first character is used, for example "/docs" gives "docs". Otherwise the last
				// character of path[0] is dropped before StringUtil.getPrincipal is applied.
				if (path[0].equals("/")) {
					fileName = shareFolder.getName().substring(1, shareFolder.getName().length());
				} else {
					fileName = StringUtil.getPrincipal(path[0].substring(0, path[0].length() - 1));
				}
				makeZip(targets, fileName);
				return;
			}

			// Doubling every % keeps existing %XX sequences literal through decoding: "a%20b+c"
			// becomes "a%2520b+c" and decodes to "a%20b c", so the only change decode makes is '+'
			// to a space.
			targets[0] = targets[0].replaceAll("%", "%25"); // 日本語%を含んだファイルをダウンロードする時の問題対策
			target = URLDecoder.decode(targets[0]);
			// "../" and the literal "..%2F" (left undecoded by the step above) are removed from
			// both the name and path[0].
			target = target.replaceAll("\\.\\./", "");
			target = target.replaceAll("\\.\\.%2F", "");

			path[0] = path[0].replaceAll("\\.\\./", "");
			path[0] = path[0].replaceAll("\\.\\.%2F", "");

			target = StringUtil.getRealPath(target);

			String targetPath = absolutePath + path[0] + target; // pid 경로
			// isInside compares canonical paths, so a joined path that still resolves outside
			// absolutePath is answered with 404 before anything is opened.
			if (!isInside(absolutePath, new File(targetPath))) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			// Decryption runs only when the grp_server XML at GRP_SERVER_PATH has a
			// serverside_encryption element whose file_encrypt and use_serverside_encryption
			// attributes are both "true"; Boolean.valueOf makes a missing attribute false.
			String confPath = SysConfManager.getSystem().getString("GRP_SERVER_PATH");
			boolean fileEncrypt = false;
			boolean serversideEncrypt = false;
			boolean decrypted = false;

			XMLUtil xml = new XMLUtil(confPath);

			if (xml != null) {
				Map<String, String> attrMap = (Map) xml.paserXMLAttr("grp_server").get("serverside_encryption");

				if (attrMap != null) {
					fileEncrypt = Boolean.valueOf(attrMap.get("file_encrypt"));
					serversideEncrypt = Boolean.valueOf(attrMap.get("use_serverside_encryption"));

					if (fileEncrypt && serversideEncrypt) {
						com.cytalix.ef.util.Logger.info("[TransmitMethod.java] file decryption start");
						GrpFileController gfc = new GrpFileController();

						// The decrypted copy goes under a per-user directory of DECRYPTED_PATH. A
						// null or empty result from Decrypt leaves targetPath on the stored file
						// and decrypted false.
						String destPath = GrpFileController.DECRYPTED_PATH + File.separator + user.getUserid()
								+ File.separator + StringUtil.getPrincipal(target);

						String decryptPath = gfc.Decrypt(targetPath, destPath, true);

						if (decryptPath != null && !decryptPath.isEmpty()) {
							/*
							 * file 쪽은 createLog() download() 함수에서 처리되어
							 * file의 lenght정보가 필요하므로 복호화한 file의 경로를 target Path에
							 * 넘겨준다.
							 */
							targetPath = decryptPath;
							decrypted = true;
						}
					}
				}
			}

			file = new File(targetPath);

			if (file.exists()) {
				// The log entry is written before streaming and uses the length of the file
				// actually served, which is the decrypted copy when one was made.
				createLog(target, file.length());
				download(file);

				// The temporary copy is deleted only when download returns normally; an exception
				// skips this step.
				if (decrypted) {
					file.delete(); // 다운로드 후 복호화된 임시 파일을 삭제한다.
				}

			} else {

				// 파일이 존재하지 않을 경우
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				// The no-file page URL carries the raw name parameter with spaces replaced by
				// underscores, then URL-encoded.
				response.sendRedirect("/error/nofile/" + URLEncoder.encode(targets[0].replace(" ", "_")));
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Once bytes have been sent the status can no longer change, so 500 is sent only while
			// the response is uncommitted.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

	/**
	 * Reads the pid folder's properties as seen from the user's root. A LINK folder is replaced by
	 * its target, so the target's permission decides. When PermissionChecker.canDo rejects
	 * permission code 2, 403 is set and doPost returns with no body.
	 */
	private boolean check(LoginSessionListener listener) throws NotAvailableResourceException {
		String root = listener.getRoot();

		ShareFolder f = ShareFolderStore.getFolderPropery(root, parent, listener);

		if (PermissionChecker.isType(Resource.LINK, f.getType()))
			f = ShareFolderStore.getFolderPropery(root, f.getTarget() + "", listener);

		// 다운로드 권한 확인
		if (!PermissionChecker.canDo(2, f.getPermission())) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return false;
		}
		return true;
	}

	/**
	 * Builds fileName.zip in the configured temp directory, streams it with download, and deletes
	 * it in finally whether or not streaming succeeded. Entry names are the raw name values.
	 */
	private void makeZip(String[] targets, String fileName) throws IOException {

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ZipOutputStream zos = null;

		String zfileNm = fileName + ".zip";
		File zfile = new File(Conf.getTempPath() + File.separator + zfileNm);

		try {
			fos = new FileOutputStream(zfile);
			zos = new ZipOutputStream(fos);

			zos.setLevel(COMPRESSION_LEVEL);
			File file = null;
			for (int i = 0; i < targets.length; i++) {

				// 외부에서 유입된 경로에서 상위 경로(../) 제거
				file = new File(absolutePath, StringUtil.getRealPath(URLDecoder.decode((path[i] + targets[i]).replaceAll("%", "%25"))
						.replaceAll("\\.\\./", "").replaceAll("\\.\\.%2F", "")));
				// Names that resolve outside absolutePath or are missing on disk are skipped
				// silently; if every name is skipped, an empty zip is still sent.
				if (!isInside(absolutePath, file)) {
					continue;
				}
				if (file.exists() == false) {
					continue;
				}

				if (file.exists()) {
					zipEntry(file, targets[i], zos);
				} else {
					continue;
				}
			}

			// finish writes the zip's central directory, so the temp file is complete before
			// download reads it; the streams are closed only in finally.
			zos.finish();
			download(zfile);

		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			zfile.delete();

			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}
			}
			if (zos != null) {
				try {
					zos.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Both sides are canonicalized, so ".", ".." and symbolic links are resolved first. Adding the
	 * separator stops a sibling prefix from matching: base "/repo/a" accepts "/repo/a" and
	 * "/repo/a/x" but not "/repo/ab/x". A null base becomes the canonical current directory.
	 */
	private static boolean isInside(String base, File file) throws IOException {
		String basePath = new File(base == null ? "" : base).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * Files named ".metadata" in any letter case are left out and not logged. Every other file is
	 * logged first, then copied into an entry stamped with its last-modified time.
	 */
	private void zipEntry(File file, String target, ZipOutputStream zos) throws IOException {
		if (file.getName().equalsIgnoreCase(".metadata"))
			return;
		createLog(target, file.length());
		BufferedInputStream bis = null;
		ZipEntry zentry = null;

		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			zentry = new ZipEntry(target);
			zentry.setTime(file.lastModified());
			zos.putNextEntry(zentry);

			byte[] buffer = new byte[BUFFER_SIZE];
			int cnt = 0;
			while ((cnt = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
				zos.write(buffer, 0, cnt);
			}

			// The entry must be closed before makeZip starts the next one with putNextEntry.
			zos.closeEntry();

		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	private void download(File file) throws IOException {

		FileInputStream fis = null;
		ServletOutputStream sos = null;
		try {
			// Content-Disposition depends on User-Agent: MSIE or Trident gets a URL-encoded name,
			// Firefox and every other agent get the name's UTF-8 bytes.
			if (userAgent.indexOf("MSIE") > -1 || userAgent.indexOf("Trident") >= 0) {

				// For "Mozilla/4.0 (compatible; MSIE 5.5; ...)", searching from index 2 skips the
				// 'M' of "Mozilla" and finds "MSIE"; the three characters five places on read
				// "5.5". Version 5.5 gets a header without "attachment".
				int msieIndex = userAgent.indexOf('M', 2);
				String version = userAgent.substring(msieIndex + 5, msieIndex + 8);
				if (version.equalsIgnoreCase("5.5")) {
					response.setHeader("Content-Disposition", "filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
				} else {

					// URLEncoder writes spaces as '+' and encodes '+', '=' and ';', and these
					// replacements turn them back: "a b+c.txt" encodes to "a+b%2Bc.txt" and is
					// sent as "a b+c.txt".
					if (userAgent.indexOf("Trident") >= 0) {
						// Trident
						response.setHeader("Content-Disposition",
								"attachment;filename=" + URLEncoder.encode(file.getName(), "UTF-8")
										.replaceAll("\\+", " ").replaceAll("%2B", "\\+").replaceAll("%3D", "\\=")
										.replaceAll("%3B", ";"));
					} else {
						response.setHeader("Content-Disposition",
								"attachment; filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
					}
				}
			} else if (userAgent.indexOf("Firefox") > -1) {
				// Re-reading the UTF-8 bytes as ISO-8859-1 maps each byte to one char, so a header
				// written as ISO-8859-1 carries the name's UTF-8 bytes unchanged; Firefox also
				// gets spaces as '+'.
				response.setHeader("Content-Disposition",
						"attachment; filename=" + new String(file.getName().replaceAll(" ", "+").getBytes("UTF-8"),
								"ISO-8859-1") + ";");
			} else
				response.setHeader("Content-Disposition",
						"attachment; filename=" + new String(file.getName().getBytes("UTF-8"), "ISO-8859-1") + ";");

			response.setHeader("Content-Type", "application/octet-stream;");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new IOException(e);
		}

		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			fis = new FileInputStream(file);
			sos = response.getOutputStream();
			int count = 0;
			while ((count = fis.read(buffer, 0, BUFFER_SIZE)) != -1) {
				sos.write(buffer, 0, count);
			}
		} catch (IOException e) {
			// The class name is compared as text, so no Tomcat class is needed to compile. A
			// client abort is only printed; any other IOException is rethrown.
			String name = e.getClass().getName();
			if (name.equals("org.apache.catalina.connector.ClientAbortException")) {
				e.printStackTrace();
			} else {
				e.printStackTrace();
				throw new IOException(e);
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
			if (sos != null) {
				try {
					sos.flush();
				} catch (Exception e) {
				}
			}
			if (sos != null) {
				try {
					sos.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * One leading '/' is stripped, so pname "/share", path[0] "/a/" and name "/f.txt" log
	 * "/share/a/f.txt". Only CreateFailureException is caught here.
	 */
	private void createLog(String filename, long size) {
		try {
			if (filename.charAt(0) == '/')
				filename = filename.substring(1);
			Log userLog = new Log();
			userLog.setType("DN");
			userLog.setCorpid(user.getCorpid());
			userLog.setUserid(userid);
			userLog.setFolderid(parent);
			userLog.setPath(pname + path[0] + filename);
			userLog.setSize(size);
			userLog.setIp(ip);

			LogWriter.log(userLog);
		} catch (CreateFailureException e) {
			log.error(e.fillInStackTrace());
		}
	}
}
