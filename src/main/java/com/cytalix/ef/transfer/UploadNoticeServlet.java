/*
 * Handles upload notices and holds their mail template. service reads the folder id and folder
 * name from the request, URL-decodes the name, and takes the user id from the EF_LOGIN session
 * attribute, keeping all three in instance fields. It writes no response body and only prints
 * exceptions, so a failed read sets no error status.
 */
package com.cytalix.ef.transfer;

import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.RequestWrapper;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <p>Title: 파일 업로드 알림을 처리하는 class</p>
 */
public class UploadNoticeServlet extends HttpServlet {

	private static Logger log = Logger.getLogger(UploadNoticeServlet.class);

	/**
	 * service overwrites these fields on each call, and one servlet instance handles many
	 * requests, so they hold only the most recent request's values.
	 */
	private String parent,absolutePath;
	private ShareFolder shareFolder;
	private String folder, userid;
	
	public UploadNoticeServlet(){
		
	}

	/**
	 * 요청에서 폴더 정보와 로그인 사용자를 읽어온다.
	 */
	public void service(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		log.debug("UploadNoticeServlet Request Start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		try{
			request.setCharacterEncoding("UTF-8");
			response.setCharacterEncoding("UTF-8");
			RequestWrapper req = new RequestWrapper(request);
			parent = req.getParameter("pid");
			folder = req.getParameter("folder");
			LoginSessionListener login = (LoginSessionListener)request.getSession().getAttribute("EF_LOGIN");
			userid = login.getUserid();
			// A null folder parameter makes decode throw after parent and userid have already been
			// stored.
			folder = URLDecoder.decode(folder,"UTF-8");	
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public void sendOB() throws CreateFailureException{
	}
	
	/**
	 * Builds an HTML body with ${SENDER}, ${SUBJECT}, ${MESG}, ${FILELIST}, ${EXPDATE} (a day
	 * count), ${LINK} (used as both href and link text) and ${READ} (the source of a 1x1 image).
	 * None are filled here, so the returned text still holds every placeholder.
	 */
	public String makeMailContents(){
		StringBuffer sb = new StringBuffer();
		sb.append("<b>${SENDER}</b> 님이 파일을 업로드 하였습니다.</b><br>\n");
		sb.append("+++++++++++++++++++++++++++++++++++++++++++<br>\n");
		sb.append("<b>제목</b> : ${SUBJECT}<br><br>\n");	
		sb.append("<b>메세지</b><br>\n");
		sb.append("${MESG}<br>\n");
		sb.append("<br>\n");
		sb.append("<br>\n");
		sb.append("> 첨부파일<br>\n");
		sb.append("${FILELIST}<br>\n");
		sb.append("> 공유 기간 : ${EXPDATE} 일<br>\n");
		sb.append("+++++++++++++++++++++++++++++++++++++++++++<br><br>\n");
		sb.append("* 첨부된 파일을 다운로드 하시려면 아래의 링크를 클릭하시기 바랍니다.<br>\n");
		sb.append("<b><a href=\"${LINK}\" target=\"_blank\">${LINK}</a></b><br><br>\n");
		sb.append("* 첨부된 파일은 공유자가 삭제 또는 취소한 경우 열리지 않을 수 있습니다.<br>\n");
		sb.append("또한 공유 기간에 초과된 경우 해당 링크 주소가 유효하지 않을수 있습니다.<br>\n");
		sb.append("<img src=\"${READ}\" width=\"1\" height=\"1\" alt=\"\">\n");
		return sb.toString();
	}

}
