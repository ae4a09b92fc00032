/*
 * Answers "DUP" when the name in "target" already exists as a file inside the share folder given
 * by "parent", and answers with an empty body otherwise. The name is URL-decoded, joined to the
 * folder's repository path, and checked with isWithin before the existence test.
 */
package com.cytalix.ef.transfer;

import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class FileDupCheckServlet extends HttpServlet {
	private static Logger log = Logger.getLogger(FileDupCheckServlet.class);

	public void init(ServletConfig config) throws ServletException {
		super.init(config); // 이게 빠지면 sevlet config를 prase 못한다.
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		String parent = "";
		String target = "";
		String result = ""; 
			parent = request.getParameter("parent");
			target = request.getParameter("target");
			target = URLDecoder.decode(target, "UTF-8");
		ShareFolder folder = com.cytalix.ef.store.dbstore.resource.ShareFolderStore.getFolder(parent);
		
		
		String path = RepositoryHelper.getPath(folder);
		String filePath = path + File.separator + target;
		
		// The containment check runs first, so a target such as "../x" that resolves outside the
		// folder never gets a "DUP" answer.
		if(isWithin(new File(path + File.separator), new File(filePath)) && FileUtil.isExistFile(filePath)){
			result = "DUP";
		}
		response.getWriter().write(result); 
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before comparing. The separator is
	 * appended so that a base of "/data/a" does not match "/data/ab". A file equal to the base
	 * counts as within.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String canonicalFile = file.getCanonicalPath();
		if (canonicalFile.equals(basePath)) {
			return true;
		}
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return canonicalFile.startsWith(basePath);
	}
}
