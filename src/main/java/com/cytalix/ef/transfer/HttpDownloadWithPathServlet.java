/*
 * Streams one file, or a zip of several, from a share folder to a logged-in user over POST, with a
 * Content-FolderName header carrying the folder's display name. doPost records the request in
 * fields of a per-request instance, resolves the pid folder and its repository directory, and lets
 * check refuse with 403 before any file is read. Every name is joined to the single path parameter
 * and must canonicalize inside that directory. A single file goes straight to download; several
 * are first packed by makeZip in a private temp directory. createLog writes one "DN" entry per
 * file served.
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
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class HttpDownloadWithPathServlet extends HttpServlet{
	private static Logger log = Logger.getLogger(HttpDownloadWithPathServlet.class);
	
	private User user;
	private String domain;
	private String userid;
	private String ip;
	private String parent;
	private String userAgent;
	private String range;
	/**
	 * One folder prefix shared by every name value and used in the log path.
	 */
	private String path;
	
	private String absolutePath;
	
	private String pname;
	
	private ShareFolder shareFolder;
	private HttpServletResponse response;
	
	/**
	 * False on the container's instance, true on the handler built for one request.
	 */
	private boolean perRequest;

	/** compression level from 0 to 9 */
	static final int COMPRESSION_LEVEL = 8;

	/** file buffer size */
	static final int BUFFER_SIZE = 64 *1024; //64K;

	@Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Each request runs on a new instance so that the fields above hold only that request's
		// state.
		if(!perRequest){
			HttpDownloadWithPathServlet handler = new HttpDownloadWithPathServlet();
			handler.perRequest = true;
			handler.doPost(request, response);
			return;
		}
		log.debug("HttpDownload Request Start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		try{
			this.response = response;
			
			request.setCharacterEncoding("UTF-8");
			
			File file = null;
			String target = null;
			RequestWrapper req = new RequestWrapper(request);
			LoginSessionListener listener = (LoginSessionListener)req.getSession().getAttribute("EF_LOGIN");
			userAgent = req.getHeader("User-Agent");
			range = req.getHeader("range");

			domain = listener.getCorpid(); 
			userid = listener.getUserid();
			parent = req.getParameter("pid");
			pname = req.getParameter("pname");
			path = req.getParameter("path");
			ip = request.getRemoteAddr();
			String[]targets = req.getParameterValues("name"); 
					
			shareFolder = ShareFolderStore.getFolder(parent);
			absolutePath = RepositoryHelper.getPath(parent);
			
			// This runs before the permission check. A pid with no folder throws here, and the
			// outer catch answers 500.
			String parentFolderName=shareFolder.getDisplay();
			
			log.debug("domain:"+domain);
			log.debug("range:"+range);
			log.debug("userid:"+userid);
			log.debug("parent:"+parent);
			log.debug("userAgent:"+userAgent);
			
			try {
				user = UserStore.getUser(userid);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			if(!check(listener)){
				return;
			}
			
			// For path "/" the zip is named after the share folder name minus its first character
			// ("/docs" gives "docs"); otherwise the trailing character of path is dropped before
			// StringUtil.getPrincipal.
			if(targets.length>1){
				String fileName = null;
				if(path.equals("/")){
					fileName = shareFolder.getName().substring(1, shareFolder.getName().length());
				} else {
					fileName = StringUtil.getPrincipal(path.substring(0,path.length()-1));	
				}
				makeZip(targets,fileName,parentFolderName);
				return;
			} 
			
			// Doubling % keeps %XX literal through decode: "a%20b+c" becomes "a%2520b+c" and
			// decodes to "a%20b c".
			targets[0] = targets[0].replaceAll("%", "%25"); // 日本語%を含んだファイルをダウンロードする時の問題対策
			target = URLDecoder.decode(targets[0]);
			target = StringUtil.getRealPath(target);
			
			// File(parent, child) joins the repository directory with path+target. Whether the
			// result stays inside rests only on isInside, and a path outside and a missing file
			// both get 404 with no body.
			file = new File(absolutePath,path+target);
			
			if(isInside(absolutePath, file) && file.exists()){
				createLog(target, file.length());
				download(file,parentFolderName);
			} else {
				// 파일이 존재하지 않을 경우
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}
			
		} catch(Exception e){
			e.printStackTrace();
			if(!response.isCommitted()){
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
    }
	
	/**
	 * A LINK folder is swapped for its target, whose permission then decides; without permission
	 * code 2, 403 is set and nothing is streamed.
	 */
	private boolean check(LoginSessionListener listener) throws NotAvailableResourceException{
		
		String root 	 = listener.getRoot();
		
		ShareFolder f = ShareFolderStore.getFolderPropery(root, parent, listener);
		
		if(PermissionChecker.isType(Resource.LINK, f.getType()))
			f = ShareFolderStore.getFolderPropery(root, f.getTarget()+"", listener);
		
		// 다운로드 권한 확인
		if(!PermissionChecker.canDo(2, f.getPermission())){
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return false;
		}
		return true;
	}
	
	private void makeZip(String[] targets, String fileName, String parentFolderName) throws IOException{
		
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ZipOutputStream zos = null;
 
		String zfileNm = fileName + ".zip";
		// createTempFile reserves a unique name, which is deleted and recreated as a directory.
		// Each request therefore writes fileName.zip in its own directory, even when two requests
		// use the same fileName.
		File zdir = File.createTempFile("zip", null, new File(Conf.getTempPath()));
		zdir.delete();
		zdir.mkdir();
		File zfile = new File(zdir, zfileNm);
		
		try{	
			fos = new FileOutputStream(zfile);
	        zos = new ZipOutputStream(fos);
	        
	        zos.setLevel(COMPRESSION_LEVEL);
	        File file = null;
	        for(int i=0; i<targets.length; i++){
	        		    	
	        	// Every name is joined to the same path. Names outside absolutePath are skipped,
	        	// but a missing file reaches zipEntry, where opening it throws and the whole zip
	        	// fails with IOException.
	        	file = new File(absolutePath, StringUtil.getRealPath(URLDecoder.decode((path+targets[i]).replaceAll("%", "%25"))));
	        	if(!isInside(absolutePath, file)){
	        		continue;
	        	}
	        	
	        	zipEntry(file, targets[i], zos);
	        }
	        
	        zos.finish();
	        download(zfile,parentFolderName);
	        
		} catch(Exception e){
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			zfile.delete();
			if(fos != null){
				try {fos.close();} catch(Exception e) {}
			}
			if(bos != null) {
				try {bos.close();} catch(Exception e) {}
			}
			if(zos != null) {
				try {zos.close();} catch(Exception e) {}
			}
			// zfile is deleted again after the streams are closed, then zdir; the directory delete
			// succeeds only once it is empty.
			zfile.delete();
			zdir.delete();
		}
		
	}
	
	/**
	 * Canonical paths resolve "..", "." and links. The trailing separator keeps base "/repo/a"
	 * from accepting "/repo/ab/x" while still accepting "/repo/a" itself.
	 */
	private static boolean isInside(String base, File file) throws IOException{
		String basePath = new File(base == null ? "" : base).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
	
	/**
	 * ".metadata" files in any letter case are skipped and not logged; other files are logged
	 * before copying, so a file that then fails to open has already been logged.
	 */
	private void zipEntry(File file, String target, ZipOutputStream zos) throws IOException{
		if(file.getName().equalsIgnoreCase(".metadata")) return;
		createLog(target, file.length());
		BufferedInputStream bis = null;
		ZipEntry zentry = null;
		
		try{
			bis = new BufferedInputStream(new FileInputStream(file));
			zentry = new ZipEntry(target);
			zentry.setTime(file.lastModified());
			zos.putNextEntry(zentry);
			
			byte[] buffer = new byte[BUFFER_SIZE];
			int cnt = 0;
			while ((cnt = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
		        zos.write(buffer, 0, cnt);
		    }
		    
		   zos.closeEntry();
		   
		} catch(Exception e){
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			if(bis != null){
				try {
					bis.close();
				} catch(Exception e){
					e.printStackTrace();
				}				
			}
		}		
	}
	
	private void download(File file,String parentFolderName) throws IOException {
		
		FileInputStream fis = null;
		ServletOutputStream sos = null;
		String filename=file.getName();
		System.out.println(filename);
		try {	
			// Only a User-Agent containing "MSIE" gets a URL-encoded name. The 'M' found from
			// index 2 is the one in "MSIE", and the characters five to seven places after it give
			// the version, "5.5" for "MSIE 5.5;".
			if (userAgent.indexOf("MSIE") > -1) {
				
				int msieIndex = userAgent.indexOf('M', 2);
				String version = userAgent.substring(msieIndex + 5, msieIndex + 8);
				if (version.equalsIgnoreCase("5.5")) {
					
					response.setHeader("Content-Disposition", "filename=" +
				              URLEncoder.encode(filename, "UTF-8"));
				}			
				else {
					response.setHeader("Content-Disposition", "attachment; filename=" +
				              URLEncoder.encode(filename, "UTF-8"));
				}
			}
			else if (userAgent.indexOf("Firefox") > -1) {			    
			    // The UTF-8 bytes are reinterpreted as ISO-8859-1 so that each byte becomes one
			    // header character; Firefox also gets spaces as '+'.
			    response.setHeader("Content-Disposition", "attachment; filename=" + new String(filename.replaceAll(" ", "+").getBytes("UTF-8"), "ISO-8859-1") + ";");
			}
			
			else 
			    response.setHeader("Content-Disposition", "attachment; filename=" + new String(filename.getBytes("UTF-8"), "ISO-8859-1") + ";");
 
	    	response.setHeader("Content-Type", "application/octet-stream;"); 
	    	
	    	// URLEncoder turns spaces into '+', so the display name "My Docs" is sent as
	    	// "foldername=My+Docs".
	    	response.setHeader("Content-FolderName", "foldername=" +
	    			URLEncoder.encode(parentFolderName, "UTF-8"));
			
		} catch(UnsupportedEncodingException e){
			e.printStackTrace();
			throw new IOException(e);
		}

		try{
			byte[] buffer = new byte[BUFFER_SIZE];
			fis = new FileInputStream(file);		
			sos = response.getOutputStream();
			int count = 0;
			while ((count = fis.read(buffer, 0, BUFFER_SIZE)) != -1) {
				sos.write(buffer, 0, count);
		    }
		} catch (IOException e) {
			// A client abort is only printed; other IOExceptions are rethrown and reach the 500
			// handling in doPost.
			String name = e.getClass().getName();
			if (name.equals("org.apache.catalina.connector.ClientAbortException")) {
				e.printStackTrace();
			}
			else {
				e.printStackTrace();
				throw new IOException(e);
			}
		} finally {
			if(fis != null){try {fis.close();} catch(Exception e) {}}			
			if(sos != null){try {sos.flush();} catch(Exception e) {}}
			if(sos != null){try {sos.close();} catch(Exception e) {}}		
		}
		
	}

	/**
	 * One leading '/' is stripped, so pname "/share", path "/a/" and name "/f.txt" log
	 * "/share/a/f.txt". This needs the user loaded in doPost; only CreateFailureException is
	 * caught.
	 */
	private void createLog(String filename, long size) {
		try{
			if(filename.charAt(0) == '/') filename = filename.substring(1);
			Log userLog = new Log();
			userLog.setType("DN");
			userLog.setCorpid(user.getCorpid());
			userLog.setUserid(userid);
			userLog.setFolderid(parent);
			userLog.setPath(pname+path+filename);
			userLog.setSize(size);
			userLog.setIp(ip);
			
			LogWriter.log(userLog);
		} catch(CreateFailureException e){
			log.error(e.getMessage(), e);
		}
	}
}
