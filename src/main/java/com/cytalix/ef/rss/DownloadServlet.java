/*
 * Serves a file download for a link whose s, t and u parameters are encrypted and whose seq
 * parameter is plain text; they decrypt to a folder id, a path inside that folder and a user id.
 * doGet resolves the user and the folder, and can check a private permission. It then locates the
 * file in the repository and, when crypto is on, decrypts it to a temporary copy. Next it checks
 * the link's RSS record and transmission count, and either rejects the request with a script alert
 * or records the download. It then sets Content-Disposition, writes a log entry through createLog
 * and streams the bytes.
 */
package com.cytalix.ef.rss;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.perm.PermissionStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.rss.RssStore;
import com.cytalix.ef.store.dbstore.transmit.TransmissionCreator;
import com.cytalix.ef.store.dbstore.transmit.TransmissionStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.transmit.SecurityHelper;
import com.cytalix.ef.transmit.Transmission;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.SecurityUtil;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DownloadServlet extends HttpServlet {

	private static Logger log = Logger.getLogger(DownloadServlet.class);
	/**
	 * 64 KiB (65536 bytes) are read and written on each pass of the streaming loop.
	 */
	private final int BUF_SIZE = 64 * 1024;
	/**
	 * These per-request values are copied here only so createLog can read them. All requests share
	 * the servlet instance, which is why doGet sets and uses them under one lock.
	 */
	private User user;
	private String parent;
	

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * POST is handled exactly like GET.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setCharacterEncoding("UTF-8");
		RequestWrapper req = new RequestWrapper(request);
		ShareFolder folder = null;
		File file = null;	
		String target = "";
		String userid = "";
		String fileName = "";
		String seq = "0";
		User user = null;
		String parent = null;
		String s = req.getString("s");
		String t = req.getString("t");
		String u = req.getString("u");
		// If a decryption fails, the remaining assignments are skipped and the values keep their
		// defaults. For example, seq stays "0" and target stays "" when decrypting s fails.
		try{
			parent = SecurityUtil.decrypt(s);
			target = SecurityUtil.decrypt(t);
			userid = SecurityUtil.decrypt(u);
			seq = req.getString("seq");
			fileName = StringUtil.getPrincipal(target);
		} catch(Exception e){
			
		}
	
		//1. 사용자 정보 query
		user = UserStore.getUser(userid);
		
		//2. 폴더 정보 query
		folder =  ShareFolderStore.getFolder(parent);
		
		//permission check
		if("1".equals(SysConfManager.getSystem().getString("USE_WEBLINK_ACCOUNT"))){
			// This applies only when USE_WEBLINK_ACCOUNT is "1". A null permission for this user
			// on the folder, queried with 2 and Resource.PRIVATE, ends the request with a script
			// that shows an alert and closes the window.
			if(PermissionStore.getPermission(parent, 2, userid, Resource.PRIVATE) == null){
				response.setContentType("text/html;charset=utf-8");
				PrintWriter out = null;
				try {
					out = response.getWriter();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String errMsg = "접근권한이 없습니다.";
				out.println("<script type='text/javascript'>");
				out.println("\talert('"+errMsg+"');");
				out.println("\tself.close();");
				out.println("</script>");
				return;
			}
		}
		
		//3. 리소스 read
		String path = RepositoryHelper.getPath(parent);
        // The target is resolved under the folder's repository directory before the user and
        // existence checks, so an unknown user gets 403 even when the file is missing.
        file = new File(path, target);
                
        if(user == null){
        	response.setStatus(403); //403 Forbidden
        	return;
        }
        
        if(!file.exists()){
        	response.setStatus(404); //404 NotFound
        	return;
        }
        
		// With encrypted storage, the file is decrypted into a sibling named with the current
		// millisecond time appended (for example a.doc.<millis>), and that copy is what gets sent
		// and later deleted.
		if(Conf.useCrypto()){
			String rand = new Long(System.currentTimeMillis()).toString();
        	File dec = new File(file.getAbsolutePath() + "." + rand);
        	SecurityUtil.decryptFileByARIA(file, dec);
        	file = dec;
        }
        
		//2. 다운로드 횟수 및 기간 제한 체크
		RssVO vo = RssStore.getRssBySeq(Integer.parseInt(seq));
		// A missing RSS record for seq is reported to the user as an expired download period.
		if (vo != null){
			Transmission tr = TransmissionStore.getTrByRss(vo.getSeq(), s, u, t);
			if(tr != null)
			{
				try {
					// The download is refused once the count reaches the limit. With a limit of 3,
					// a count of 3 is refused, while a count of 2 proceeds and the transmission is
					// updated.
					if(tr.getLimitcount() <= tr.getDowncount())
					{
						response.setContentType("text/html;charset=utf-8");
						PrintWriter out = null;
						try {
							out = response.getWriter();
						} catch (IOException e) {
							e.printStackTrace();
						}
						String errMsg = "다운로드 제한 횟수가 넘었습니다.";
						out.println("<script type='text/javascript'>");
						out.println("\talert('"+errMsg+"');");
						out.println("\tself.close();");
						out.println("</script>");
						// Removes the decrypted temporary copy, because nothing will be streamed.
						if(Conf.useCrypto()) file.delete();
						return;
					}
					else{
						TransmissionCreator.update(tr);
					}
				} catch (CreateFailureException e) {
					e.printStackTrace();
				}
			}
			else {
				// This is the first download through this link. The download.jsp URL is built from
				// the still-encrypted request parameters, and the port is left out when it is 80
				// (port 8080 gives host:8080).
				String maxid = TransmissionStore.getSequence();
				String link = SysConfManager.getSystem().getString("BOX_HOST_PROTOCOL") + "://"
					+ Conf.getHostDomain()
					+ (Conf.getHostPort()==80 ? "" : ":"+Conf.getHostPort())
					+ "/mail/download.jsp"
					+ "?seq="+URLEncoder.encode(seq) 
					+ "&s="+ URLEncoder.encode(s)
					+ "&u="+ URLEncoder.encode(u)
					+ "&t="+ URLEncoder.encode(t);
			
				try {
					// Two keys are derived, one from the current time and one from the new
					// sequence value.
					TransmissionCreator.transmitByRss(parent , target , link, SecurityHelper.getKey(new Long(System.currentTimeMillis()).toString()), SecurityHelper.getKey(maxid), seq, s, u, t);
				} catch (CreateFailureException e) {
					e.printStackTrace();
				}
			}
		}
		else{
			response.setContentType("text/html;charset=utf-8");
			PrintWriter out = null;
			try {
				out = response.getWriter();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String errMsg = "다운로드 제한 기간이 지났습니다.";
			out.println("<script type='text/javascript'>");
			out.println("\talert('"+errMsg+"');");
			out.println("\tself.close();");
			out.println("</script>");
			if(Conf.useCrypto()) file.delete();
			return;
		}
		
		response.setContentType("application/octet-stream");
        // For a user agent like "Mozilla/4.0 (compatible; MSIE 5.5; ...)", searching for 'M' from
        // index 2 skips "Mozilla" and lands on "MSIE". The three characters after "MSIE " give the
        // version, here "5.5".
        if(req.getHeader("User-Agent") != null && req.getHeader("User-Agent").indexOf("MSIE")>=0){ //IE인 경우,
        	int msieIndex = req.getHeader("User-Agent").indexOf('M', 2);
        	String ieVersion = req.getHeader("User-Agent").substring(msieIndex + 5, msieIndex + 8);
        	// Version 5.5 gets the header without the attachment; prefix.
        	if ( ieVersion.equalsIgnoreCase ("5.5")   ) {
                response.setHeader( "Content-Disposition",
                                        "filename="+URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+"," ")
                                    );
        	} else { //나머지는 UTF-8로 appending 시킴.
        		response.setHeader( "Content-Disposition", 
        				"attachment;filename=" +URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+"," ")
        				      );
        	}
        } else {
        	// URLEncoder writes spaces as '+', and every branch turns them back into spaces. A
        	// literal '+' in the name is already %2B and stays intact, so "my file.txt" is sent as
        	// "my file.txt".
        	response.setHeader("Content-Disposition", "attachment;filename=" +URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+"," "));
        }
		FileInputStream fis = null;
        ServletOutputStream sos = null;
		try {
			// Setting the shared fields and logging under one lock keeps another request's user or
			// folder from being logged with this target. The log entry is written before any bytes
			// are sent.
			synchronized (this) {
				this.user = user;
				this.parent = parent;
				this.createLog(target, file.length());
			}
			byte[] buffer = new byte[BUF_SIZE];
			fis = new FileInputStream(file);
			sos = response.getOutputStream();
			for (int len; (len = fis.read(buffer, 0, BUF_SIZE)) != -1;) {
				sos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null stream means the failure came before getOutputStream, so the writer can still
			// be used for an alert page.
			if (sos == null) {
			response.setContentType("text/html;charset=utf-8");
			PrintWriter out = null;
			try {
				out = response.getWriter();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			String errMsg = "다운로드 제한 횟수가 넘었습니다.";
			out.println("<script type='text/javascript'>");
			out.println("\talert('"+errMsg+"');");
			out.println("\tself.close();");
			out.println("</script>");				
			}
		} finally {
			if (fis!=null) try {fis.close();} catch (Exception ex) {}
			if (sos!=null) try {sos.flush();} catch (Exception ex) {}
			if (sos!=null) try {sos.close();} catch (Exception ex) {}
			// Runs on success and failure alike, so the decrypted temporary copy does not stay on
			// disk.
			if(Conf.useCrypto()){
				if(file.exists())
					file.delete();
			}
		}
	}
	
	/**
	 * Writes one "WD" log entry from the user and parent fields, so it must run after doGet
	 * assigns them. A CreateFailureException is only logged.
	 */
	private void createLog(String target, long size) {

		try {
			Log userLog = new Log();
			userLog.setType("WD");
			userLog.setCorpid(user.getCorpid());
			userLog.setUserid(user.getUserid());
			userLog.setFolderid(parent);
			userLog.setPath(target);
			userLog.setSize(size);
			LogWriter.log(userLog);

		} catch (CreateFailureException e) {
			log.error(e.fillInStackTrace());
		}
	}

}
