/*
 * Answers a folder request with one pipe-separated line that a transfer agent uses to reach that
 * folder over a samba share. service reads the folder id, folder name and share flag from the
 * request and the user from the EF_LOGIN session attribute. It then checks read permission on the
 * origin folder and maps the target folder's repository path and its trash folder's path from the
 * domain root to the configured samba root. The write bit picks a read-write or read-only samba
 * account, and isSubPath guards the appended folder name. Any exception ends in a 500 unless the
 * response is already committed.
 */
package com.cytalix.ef.transfer;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.protocol.tao.HttpMethod;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.resource.QuotaChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: File folder portlet에서 사용자가 선택한 폴더를 기준으로 file transfer(up, down load)용 Agent 인증 코드와 폴더명(실제 폴더 명), 액세스 권한(readonly or readwrite)을 처리하는 class
 * </p>
 */
public class HttpPathServlet extends HttpServlet {
	private static Logger log = Logger.getLogger(HttpPathServlet.class);

	final static int COMPRESSION_LEVEL = 8;
	final static int BUFFER_SIZE = 1024 * 64;

	/**
	 * File folder portlet에서 사용자가 선택한 폴더를 기준으로 file transfer(up, down load)용 Agent 인증 코드와 폴더명(실제 폴더 명), 액세스 권한(readonly or
	 * readwrite)을 처리하도록 한다.
	 * */
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		log.debug("HttpPathServlet Request Start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		String parent, absolutePath;
		ShareFolder shareFolder;
		String folder, userid, isshare;
		try {

			request.setCharacterEncoding("UTF-8");
			response.setCharacterEncoding("UTF-8");
			RequestWrapper req = new RequestWrapper(request);
			parent = req.getParameter("pid");
			folder = req.getParameter("folder");
			LoginSessionListener login = (LoginSessionListener) request
					.getSession().getAttribute("EF_LOGIN");
			userid = login.getUserid();
			isshare = req.getParameter("isshare");
			// A missing folder parameter makes decode throw, which leads to the 500 path even when
			// isshare is true, because decoding happens before that branch.
			folder = URLDecoder.decode(folder, "UTF-8");
			shareFolder = ShareFolderStore.getFolder(parent);

			HttpMethod transmethod = new HttpMethod(request, response);

			// 공유 폴더면 원본 폴더의 권한을 사용한다.
			ShareFolder originfolder = ShareFolderFactory.getOrginFolder(null,
					parent, login);
			// Permission is taken from the folder that getOrginFolder returns, not from the folder
			// with id parent; without the READ bit the request ends with 403 before any path is
			// built.
			int permission = originfolder.getPermission();
			log.info("permission : " + permission);
			if ((permission & Permission.READ) == 0) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}

			// 휴지통 폴더 얻어오기
			ShareFolder folderTemp = ShareFolderStore.getFolder(parent);
			String idTrash = ShareFolderStore.getTrashFoler(folderTemp.getId());
			String pathTrash = RepositoryHelper.getPath(idTrash);
			String UNCTrash = RepositoryHelper.getDomainRoot(folderTemp
					.getCorpid());
			// Cutting at the last separator drops the final element of the domain root, so the
			// replacement below swaps in the samba root one level higher; a root with no separator
			// makes substring throw and yields a 500.
			UNCTrash = UNCTrash.substring(0, UNCTrash
					.lastIndexOf(System.getProperty("file.separator")));
			String sambaTrash = Conf.getSambaRoot();
			pathTrash = File.separator + File.separator
					+ pathTrash.replace(UNCTrash, sambaTrash);
			// Each non-overlapping "//" becomes "/", which collapses doubled separators left by
			// the prefix or the joined parts before the later backslash conversion.
			pathTrash = pathTrash.replace("//", "/");

			String smbRoot = Conf.getSambaRoot();
			String absoluteRoot = RepositoryHelper.getDomainRoot(shareFolder
					.getCorpid());
			absoluteRoot = absoluteRoot.substring(0, absoluteRoot
					.lastIndexOf(System.getProperty("file.separator")));
			// isshare로 읽어서 isshare가 공유버튼을 통해서 가져오는것이면 originpath를 받아온다.
			// isshare값이 false일경우 현재 폴더명을 붙혀서 넘겨준다.
			if ("true".equalsIgnoreCase(isshare)) {
				absolutePath = RepositoryHelper.getPath(parent);
			} else {
				// Only the name appended below is checked; when isshare is true nothing is
				// appended, so no check is needed.
				if (!isSubPath(folder)) {
					throw new IllegalArgumentException("invalid folder : "
							+ folder);
				}
				absolutePath = RepositoryHelper.getPath(parent)
						+ System.getProperty("file.separator") + folder;
			}
			// replace swaps every occurrence of the trimmed domain root, not only a leading one.
			absolutePath = absolutePath.replace(absoluteRoot, smbRoot);
			String trans = "";

			long quota = 0;

			ShareFolder sfolder = QuotaChecker.getFolderQuota(parent);
			// Disk size is multiplied by 1024 in long arithmetic, so 500 gives 512000; the agent
			// receives this limit, not the current usage.
			quota = sfolder.getDisksize() * 1024L;

			// 쓰기 권한이 있으면 읽기/쓰기용 samba 계정, 없으면 읽기 전용 계정을 넘겨준다.
			if ((permission & Permission.WRITE) != 0) {
				// Fields in order: quoted path, samba user, samba password, login user id, folder
				// id, trash id, trash path, quota.
				trans = "\"" + "\\" + absolutePath + "\"" + "|"
						+ Conf.getSambaUserID() + "|" + Conf.getSambaUserPW()
						+ "|" + userid + "|" + parent + "|" + idTrash + "|"
						+ pathTrash + "|" + quota;
			} else {
				trans = "\"" + "\\" + absolutePath + "\"" + "|"
						+ Conf.getSambaReadUserID() + "|"
						+ Conf.getSambaReadUserPW() + "|" + userid + "|"
						+ parent + "|" + idTrash + "|" + pathTrash + "|"
						+ quota;
			}
			// Every slash in the whole line turns into a backslash, so a path "/smb/a/b" sent as
			// quote, backslash, path ends up as "\\smb\a\b" inside quotes, a UNC-style path; the
			// trash path and credentials are converted too.
			trans = trans.replace("/", "\\");
			log.info("smbPath : " + absolutePath);
			response.getWriter().write(trans);
		} catch (Exception e) {
			e.printStackTrace();
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

	/**
	 * 폴더명이 상위 폴더(..)를 가리키는 경로 요소를 포함하지 않는지 확인한다.
	 */
	private static boolean isSubPath(String name) {
		if (name == null) {
			return false;
		}
		// Splitting on either slash kind and trimming each part rejects both "a/../b" and "a\ ..
		// \b". An empty name splits into one empty part and passes.
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part.trim())) {
				return false;
			}
		}
		return true;
	}
}
