/*
 * Reports the name of a file that appears to be open inside a folder named by the request, so a
 * client can tell whether that folder is in use. service reads the login from session attribute
 * "EF_LOGIN", decodes the "path" parameter and resolves a folder under the repository path of
 * "parent". It then calls getFolderDeleteStatus, which leaves any file name it finds in the
 * fileName field. On non-Windows systems that method asks lsof; on Windows it walks the tree and
 * probes each file with isFileOpened. service is synchronized, so the instance fields are touched
 * by one request at a time and are cleared at the start of each one.
 */
package com.cytalix.ef.transfer;

import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class FileCheck extends HttpServlet {
	private static final long serialVersionUID = -7676054568835529071L;
	private static Logger log = Logger.getLogger(TrashPath.class);
	private String path;
	private String fileName = "";
	private String parent;

	public synchronized void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		log.debug("FileCheck Request Start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		// Clear the results of the previous request so that a stale file name is never written
		// back.
		this.fileName = "";
		this.path = "";
		this.parent = "";
		try {
			LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");
			String userid = login.getUserid();
			// An empty user id ends the request with an empty body. A missing login throws at
			// getUserid and is caught below, which also writes no body.
			if(userid == null || "".equals(userid)) return;
			request.setCharacterEncoding("UTF-8");
			response.setCharacterEncoding("UTF-8");
			RequestWrapper req = new RequestWrapper(request);
			this.path = req.getParameter("path");
			this.parent = req.getParameter("parent");
			if (this.path != null) {
				this.path = URLDecoder.decode(this.path, "UTF-8");
			}
			String dir = this.path;
			// Keeps the text from the last dot onward, then drops everything up to and including
			// the first "/" after it. For example, "docs/a.v2/sub" becomes ".v2/sub" and then
			// "sub". If no "/" follows the dot, the ".ext" part stays whole. A path with no dot
			// makes substring(-1) throw, which is caught below.
			dir = dir.substring(dir.lastIndexOf("."));
			dir = dir.substring(dir.indexOf("/") + 1);
			ShareFolderStore.getFolder(this.parent);
			String realPath = RepositoryHelper.getPath(this.parent) + "/" + dir;
			
			File targetFolder = new File(realPath);
				getFolderDeleteStatus(targetFolder);
			
			// Writes the found name, or an empty string when no open file was detected.
			response.getWriter().write(this.fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores its result in fileName instead of returning it. On Windows it recurses into
	 * subfolders. The early return ends only the current level, so a match found deeper does not
	 * stop the loop in its caller.
	 */
	public void getFolderDeleteStatus(File targetFolder) throws IOException {
		String os = System.getProperty("os.name");
		if (!os.startsWith("Windows")) {
			ArrayList<String> result = new ArrayList<String>();
			// With +D, lsof lists open files anywhere under the directory, recursing into it.
			String[] command = { "lsof", "+D", targetFolder.getAbsolutePath() };
			Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;

			try {
				while ((line = br.readLine()) != null) {
					result.add(line);
				}
			} finally {
				br.close();
				process.destroy();
			}

			// lsof prints a header line first, so index 1 is the first open file. Only that file's
			// last path segment is kept.
			if (result.size() >= 2) {
				String commandResult = result.get(1);
				fileName = commandResult.substring(commandResult.lastIndexOf("/") + 1);
				
			}
		} else {
			// listFiles returns null when the target is not a directory or cannot be read, and the
			// folder is then skipped.
			File[] childFile = targetFolder.listFiles();
			if (childFile != null) {
				int size = childFile.length;
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						if (childFile[i].isFile()) {
							if (isFileOpened(childFile[i].getAbsolutePath())) {
								fileName = childFile[i].getName();
								return;
							}
						} else {
							getFolderDeleteStatus(childFile[i]);
						}
					}
				}
			}
		}
	}

	/**
	 * Opening the file read-write succeeds for a file that is not held, and that case returns
	 * false. If opening throws, the result is canWrite, so true means the file looks writable but
	 * could not be opened. The channel is closed in finally, and errors on close are ignored.
	 */
	public boolean isFileOpened(String filePath) throws IOException {
		boolean opened = false;
		FileChannel channel = null;
		try {
			channel = new RandomAccessFile(new File(filePath), "rw").getChannel();
			opened = false;
		} catch (Exception ex) {
			opened = new File(filePath).canWrite();
		} finally {
			if (channel != null)
				try {
					channel.close();
				} catch (IOException e) {
				}
		}
		return opened;
	}
}
