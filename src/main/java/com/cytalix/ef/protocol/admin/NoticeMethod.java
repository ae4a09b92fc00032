/*
 * Handles admin bulletin-board requests: creating, listing, editing and deleting posts, and
 * listing or removing their attachments. Each handler parses request or multipart parameters and
 * delegates to NoticeFactory together with the caller's HTTP session. Create and edit both build a
 * MultipartRequest, which writes uploads under the data home's notice_attachfile directory before
 * any field is read. Listing keeps the last fetched page in the session attribute BULLETIN_OBJ and
 * replays it when the same page is requested again. Replies use code "000" for success and "500"
 * with "Server Exception" for failure.
 */
package com.cytalix.ef.protocol.admin;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.notice.NoticeFactory;
import com.cytalix.ef.protocol.DefaultMethod;
import com.cytalix.ef.util.StringUtil;
import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.multipart.DefaultFileRenamePolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeMethod extends DefaultMethod{
	private static Logger logger = Logger.getLogger(NoticeMethod.class);
	
	
	// 게시판 등록
	public ResponseVO insBulletin(HttpServletRequest request, HttpServletResponse response){	
		
		HashMap<String,Object> dataMap = null;
		
		try{
			// The directory is created on every call, before parsing, because MultipartRequest
			// writes each uploaded file into it while it is being constructed.
			String uploadPath = Conf.getDataHome() + File.separator + "notice_attachfile";
			new File(uploadPath).mkdirs();
			// 1024 * 1024 * 100 caps the whole request at 104,857,600 bytes.
			int size = 1024 * 1024 * 100;
			 
			// DefaultFileRenamePolicy gives a clashing upload a new name instead of overwriting
			// the existing file, so the saved name read below can differ from the client's file
			// name.
			MultipartRequest multipartRequest = new MultipartRequest(request, uploadPath, size, "UTF-8", new DefaultFileRenamePolicy());
			
			String title = multipartRequest.getParameter("title");
			String publicType = multipartRequest.getParameter("public_type");
			String expireType = multipartRequest.getParameter("expire_type");
			String expireDate = multipartRequest.getParameter("expire_at");
			String context = multipartRequest.getParameter("context");
			String target = multipartRequest.getParameter("target");
			target = (target==null) ? "" : target;
			
			Enumeration em = multipartRequest.getFileNames();
			
			List<HashMap<String,String>> fileList = new ArrayList<HashMap<String,String>>();
			
			while(em.hasMoreElements()){
				
				HashMap<String, String> fInfo = new HashMap<String, String>();
				String savedName = multipartRequest.getFilesystemName((String)em.nextElement());				
				// A file field the client left empty has no saved name and is skipped, so fileList
				// holds only files that were actually written.
				if(savedName == null){
					continue;
				}
				fInfo.put("name", StringUtil.getFileName(savedName));
				// The path uses the saved, possibly renamed, name. The "name" entry holds whatever
				// StringUtil.getFileName derives from that same saved name.
				fInfo.put("path", uploadPath + File.separator + savedName);
				
				fileList.add(fInfo);
			}
			
			// A missing or non-numeric public_type or expire_type throws here and produces the
			// "500" reply, but by then the uploaded files are already in the upload directory.
			NoticeFactory.addBulletinboard(Integer.parseInt(publicType), Integer.parseInt(expireType)
					, title, expireDate, context, target, fileList, request.getSession());
						

		}catch(Exception e){
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}
		
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	
	/**
	 * 게시판 조회 목록
	 * @param request
	 * @param response
	 * @return bulletin_list : 게시판 목록
	 * 			 has_more : 다음 페이지 존재 여부
	 */
	public ResponseVO inquiryBulletinboard(HttpServletRequest request, HttpServletResponse response){
		
		HashMap<String,Object> dataMap= new HashMap<String,Object>();
		
		int page = super.getIntegerFromParameter(request.getParameter("page"));
		int count = super.getIntegerFromParameter(request.getParameter("count"));
		
		try{
			
			HashMap<String,Object> sessionBulletinMap =(HashMap<String, Object>)request.getSession().getAttribute("BULLETIN_OBJ");
			// With no cached map the current page counts as 1; this value is used only to choose
			// the command below.
			int sessionPage = (sessionBulletinMap==null) ? 1 : (Integer)sessionBulletinMap.get("page");
			
			// 세션 정보가 없거나 세션에 담긴 페이지 번호가 다르거나 첫 페이지에 대한 요청이 들어오면 세션 정보를 초기화한다.
			if(sessionBulletinMap==null || (sessionBulletinMap!=null && sessionPage!=page) || page == 0){
				String command = "";
				if(page != 0){
					if(sessionPage < page){
						command = "next";
					}else if(sessionPage > page){
						command = "prev";
					}
				}
				
				sessionBulletinMap = (sessionBulletinMap==null) ? new HashMap<String,Object>() : sessionBulletinMap;				
				// The first argument is always 0. Which page comes back depends on command and the
				// session, and count is passed on as the page size.
				JSONObject bulletinObj = NoticeFactory.inquiryBulletinboard(0, count, false, command, request.getSession());
									
				JSONArray bulletinList = bulletinObj.getJSONArray("records");
				
				// next 요청시 호출될 경우에는 다음 페이지의 여부를 판단한다.
				if(!"prev".equals(command)){
					boolean hasNext = bulletinObj.getBoolean("has_more");
					dataMap.put("has_more", hasNext);
					sessionBulletinMap.put("has_more", hasNext);
					
				// prev 요청시 호출될때에는 항상 다라다음이 존재하기때문에 true 값을 호출한다.
				}else{
					dataMap.put("has_more", true);
					sessionBulletinMap.put("has_more", true);
				}
				
				
				dataMap.put("bulletin_list", bulletinList);
				
				// The requested page is stored as given, so after a page-0 request the cache holds
				// 0, and a later request for page 1 is treated as "next".
				sessionBulletinMap.put("page", page);
				sessionBulletinMap.put("bulletin_list", bulletinList);
				
				request.getSession().setAttribute("BULLETIN_OBJ", sessionBulletinMap);	
			
			// 세션 정보를 클라이언트에 전달한다.
			}else{
				// When the requested page matches the cached one, the factory is not called; the
				// stored list and has_more are sent again.
				JSONArray bulletinList =(JSONArray)sessionBulletinMap.get("bulletin_list");
				dataMap.put("bulletin_list", bulletinList);
				dataMap.put("has_more", sessionBulletinMap.get("has_more"));
			}

		}catch(Exception e){
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}
		
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	
	/**
	 * 게시판 파일 목록 조회
	 * @param request
	 * @param response
	 * @return attach_list : 파일 목록
	 */
	public ResponseVO getAttachedFilePath(HttpServletRequest request, HttpServletResponse response){
		
		HashMap<String,Object> dataMap = new HashMap<String,Object>();	
		int bulletinid = super.getIntegerFromParameter(request.getParameter("bulletinid"));
		
		// A bulletinid of 0 or less gets a success reply with no attach_list key.
		if(bulletinid > 0){
			dataMap.put("attach_list", NoticeFactory.getAttachedFilePath(bulletinid, request.getSession()));
		}
		
		return new ResponseVO(true, "000", "success", dataMap);		
	}
	
	/**
	 * 게시판 파일 삭제 (개별 파일)
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO removeAttachedFile(HttpServletRequest request, HttpServletResponse response){
		
		int bulletinid = super.getIntegerFromParameter(request.getParameter("bulletinid"));
		int fileid = super.getIntegerFromParameter(request.getParameter("fileid"));
		
		List<Integer> fileids = new ArrayList<Integer>();
		// The single fileid is wrapped in a list for the factory, and the factory's boolean result
		// alone decides between success and "500".
		fileids.add(fileid);
		
		if(NoticeFactory.removeAttachFile(bulletinid, false, fileids, request.getSession())){
			
			return new ResponseVO(true, "000", "success");
		}else{
			return new ResponseVO(false, "500", "Server Exception");
		}
	}
	
	
	
	/**
	 * 게시판 수정
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO updBulletin(HttpServletRequest request, HttpServletResponse response){	
		
		HashMap<String,Object> dataMap = null;
		
		try{
			String uploadPath = Conf.getDataHome() + File.separator + "notice_attachfile";
			new File(uploadPath).mkdirs();
			int size = 1024 * 1024 * 100;
			 
			// The form fields are read from this object once it has consumed the multipart body.
			// The same 100 MB limit and rename policy apply as in insBulletin.
			MultipartRequest multipartRequest = new MultipartRequest(request, uploadPath, size, "UTF-8", new DefaultFileRenamePolicy());
			
			int bulletinid = super.getIntegerFromParameter(multipartRequest.getParameter("bulletinid"));			
			String title = multipartRequest.getParameter("title");
			String publicType = multipartRequest.getParameter("public_type");
			String expireType = multipartRequest.getParameter("expire_type");
			String expireDate = multipartRequest.getParameter("expire_at");
			String context = multipartRequest.getParameter("context");
			String target = multipartRequest.getParameter("target");
			target = (target==null) ? "" : target;		
			
			// As in insBulletin, a bad public_type or expire_type throws NumberFormatException and
			// ends in the "500" reply.
			NoticeFactory.modifyBulletinboard(bulletinid, Integer.parseInt(publicType), Integer.parseInt(expireType)
					, title, expireDate, context, target, request.getSession());					

		}catch(Exception e){
			
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}
		
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	
	/**
	 * 게시판 삭제
	 * @param request
	 * @param response
	 * @return 
	 */
	public ResponseVO removeBulletin(HttpServletRequest request, HttpServletResponse response){
		
		// When bulletinids is absent, this is null, the loop below throws, and the catch returns
		// the "500" reply.
		String[] ids = request.getParameterValues("bulletinids");
		
		int bulletinid = 0;
		
		try{
			// Posts are removed one at a time, so a failure partway through leaves the earlier ids
			// already removed while the reply still reports failure.
			for(String id : ids){
				
				bulletinid = 0;
				
				if(id==null||id.isEmpty()){
					continue;
				}
				
				// Only ids for which getIntegerFromParameter gives a positive value reach the
				// factory; other ids are skipped without affecting the reply.
				bulletinid = super.getIntegerFromParameter(id);
				
				if(bulletinid>0){
					NoticeFactory.removeBulletinboard(bulletinid, false, request.getSession());
				}
			}

			return new ResponseVO(true, "000", "success");
			
		}catch(Exception e){
			logger.error(e, e.fillInStackTrace());
		}
		
		return new ResponseVO(false, "500", "Server Exception");
	}
}
