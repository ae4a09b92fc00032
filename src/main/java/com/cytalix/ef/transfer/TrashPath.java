/*
 * Returns, as the plain response body, the samba-side path of the trash folder for the folder
 * named by the parent parameter. The trash folder's repository path has its domain-root prefix,
 * minus the last element, replaced with the configured samba root, and two File.separator
 * characters are put in front. Unlike the same step in HttpPathServlet, doubled separators are not
 * collapsed and slashes are not turned into backslashes. Failures, including an unknown or missing
 * parent, give a 500 if the response is still uncommitted.
 */
package com.cytalix.ef.transfer;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: 선택한 폴더에 해당하는 휴지통 폴더의 samba 경로를 돌려주는 class
 * </p>
 */
public class TrashPath extends HttpServlet {

	private static final long serialVersionUID = -7676054568835529071L;
	private static Logger log = Logger.getLogger(TrashPath.class);

	/**
	 * parent 폴더의 휴지통 폴더 경로를 samba 경로로 바꾸어 응답한다.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log.debug("TrashPath Request Start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		try {
			request.setCharacterEncoding("UTF-8");
			response.setCharacterEncoding("UTF-8");
			RequestWrapper req = new RequestWrapper(request);
			String parent = req.getParameter("parent");
			ShareFolder folderTemp = ShareFolderStore.getFolder(parent);
			String idTrash = ShareFolderStore.getTrashFoler(folderTemp.getId());
			String pathTrash = RepositoryHelper.getPath(idTrash);
			String UNCTrash = RepositoryHelper.getDomainRoot(folderTemp.getCorpid());
			// Dropping the last element makes the samba root stand in for the parent of the domain
			// root; a root without a separator throws here.
			UNCTrash = UNCTrash.substring(0, UNCTrash.lastIndexOf(System.getProperty("file.separator")));
			String sambaTrash = Conf.getSambaRoot();
			pathTrash = File.separator + File.separator + pathTrash.replace(UNCTrash, sambaTrash);
			response.getWriter().write(pathTrash);
		} catch (Exception e) {
			e.printStackTrace();
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

}
