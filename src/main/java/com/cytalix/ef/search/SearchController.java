/*
 * Answers search requests as a servlet. GET is handed to POST, which checks the access_token,
 * drive_letter and search_word parameters, verifies the token as a signed JWT and reads the user
 * id from its claims. It then loads that user's folder list and runs one AgentSearchMethod search
 * per requested search_type. The file, folder and tag results are gathered into one map and
 * returned inside a ResponseVO JSON body. Every reply is a JSON object with result, msg and code:
 * box_001 marks success, and box_002 to box_006 mark the failure cases handled below.
 */
package com.cytalix.ef.search;

import com.cytalix.ef.protocol.admin.ResponseVO;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchController extends HttpServlet {

	private static Logger logger = Logger.getLogger(SearchController.class);
	
	private final String SEARCH_DOC = "/searchFiles";
	private final String SEARCH_PATH = "/searchPath";
	private final String GET_SEARCH_RESULTS = "/getSearchFiles";
	
	private String searchURL = "";

	private LoginSessionListener login = null;
	
	/**
	 * GET and POST share one handler, so the parameters may come from the query string or from a
	 * form body.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}
	
	@SuppressWarnings("unchecked")
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {		
		ResponseVO responseVo = null;
		
		// The request encoding must be set before the first getParameter call; otherwise non-ASCII
		// search words are decoded with the container's default encoding.
		req.setCharacterEncoding("UTF-8");
		resp.setContentType("application/json; charset=UTF-8");
		resp.setCharacterEncoding("UTF-8");
		PrintWriter out = resp.getWriter();
		JSONObject jsonObj = new JSONObject();
		
		//토큰값, access_token
		String access_token = req.getParameter("access_token");
		
		// The literal text "null" is treated like a missing token, so a client that sends a
		// stringified null gets box_004.
		if(access_token==null||"".equals(access_token)||access_token.equals("null")) {
			try {
				jsonObj.put("result", false).put("msg", "parameter null").put("code", "box_004");
				out.print(jsonObj);
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		String drive_letter = req.getParameter("drive_letter");
		
		if(drive_letter==null||"".equals(drive_letter)||drive_letter.equals("null")) {
			try {
				jsonObj.put("result", false).put("msg", "parameter null").put("code", "box_004");
				out.print(jsonObj);
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Only the first search_word value is checked for emptiness; any further values are passed
		// to the searches unchanged.
		String[] search_word = req.getParameterValues("search_word")!=null?req.getParameterValues("search_word"):null;
		
		try {
			if(search_word==null||search_word[0]==null||"".equals(search_word[0])) {
				jsonObj.put("result", false).put("msg", "no searchData").put("code", "box_005");
				out.print(jsonObj);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//private key 값 - 토큰값
		String secretKey = "PLACEHOLDER-boxsearch-token-signing-key-0000";
		
		Claims claims = null;
		
		// Parsing checks the signature against the key bytes and also checks the expiry claim. An
		// expired token gets box_002, and any other parse or signature failure gets box_003.
		try {
			claims = Jwts.parserBuilder().setSigningKey(secretKey.getBytes())
										.build().parseClaimsJws(access_token).getBody();
		} catch (ExpiredJwtException e) {
			com.cytalix.ef.util.Logger.error("토큰 만료에러 ::::::::::::::"+e);
			
			try {
				jsonObj.put("result", false).put("msg", "token timeout").put("code", "box_002");
				out.print(jsonObj);
				return;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error("토큰 에러 ::::::::::::::"+e);
			
			try {
				jsonObj.put("result", false).put("msg", "token fail").put("code", "box_003");
				out.print(jsonObj);
				return;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		try {
			// A token without a userid claim makes get() return null, so toString() throws and the
			// outer catch replies with box_006.
			String userid = claims.get("userid").toString();
			User user = UserStore.getUser(userid);
			
			Map<String,Object> fileList;
			Map<String,Object> folderList;
			Map<String, Object> tagList;
			
			//doc, folder 페이지 넘버
			int filePageNum = Integer.parseInt(req.getParameter("filePageNum"));
			int folderPageNum = Integer.parseInt(req.getParameter("folderPageNum"));
			int tagPageNum = Integer.parseInt(req.getParameter("tagPageNum"));
			
			//페이지 사이즈
			int pageSize = Integer.parseInt(req.getParameter("pageSize"));
			// File searches are paged with fileOffsetSize, while folder and tag searches use
			// pageSize.
			int fileOffsetSize = Integer.parseInt(req.getParameter("fileOffsetSize"));
			
			//폴더유형 (다중선택 가능)
			String[] folder_type = req.getParameterValues("folder_type")!=null?req.getParameterValues("folder_type"):null;
			
			//검색유형 : file, folder, tag (다중선택 가능)
			String[] search_type = req.getParameterValues("search_type")!=null?req.getParameterValues("search_type"):new String[0];
			
			//정렬순서 : 입력값 없는 경우 빈 값
			String search_sort = (req.getParameter("search_sort")!=null)?req.getParameter("search_sort"):"";
			
			//검색 연산자 : 기본값 OR
			String search_operator = (req.getParameter("search_operator")!=null)?req.getParameter("search_operator"):"OR";
			
			//제외단어
			String[] except_word = req.getParameterValues("except_word")!=null?req.getParameterValues("except_word"):null;
			
			//날짜기간 : 기간검색
			String sdate = req.getParameter("sdate");
			String edate = req.getParameter("edate");
			
			//폴더구분
			Resource[] userfolder = ShareFolderStore.getAllFolderList(user);
			
			//검색방법 객체 호출
			AgentSearchMethod searchMethod = new AgentSearchMethod();
			
			//리턴값
			HashMap<String, Object> data = new HashMap<String, Object>();
			
			//타입별 검색
			for(String type : search_type){
				// If search_type is absent, the array is empty, no search runs and the reply is a
				// success with an empty data map. Unknown types are skipped, and a repeated type
				// runs again and overwrites its own keys.
				if (type.equals("file")) {
					
					fileList = searchMethod.searchFile(userfolder, folder_type, search_sort, search_word, except_word, sdate, edate, filePageNum, fileOffsetSize, drive_letter, search_operator);
					
					// The search method's map is unpacked so that the reply carries the list and
					// its count under flat keys.
					data.put("fileList", fileList.get("fileList"));
					data.put("fileCnt", fileList.get("fileCnt"));
					
				} else if (type.equals("folder")) {
					
					folderList = searchMethod.searchFolder(userfolder, folder_type, search_sort, search_word, except_word, sdate, edate, folderPageNum, pageSize, drive_letter, search_operator);
					
					data.put("folderList", folderList.get("folderList"));
					data.put("folderCnt", folderList.get("folderCnt"));
					
				} else if (type.equals("tag")) {
					
					// Tag results come back under tagFolderList and tagFolderCnt and are exposed
					// to the client as tagList and tagCnt.
					if(search_word!=null&&!"".equals(search_word[0])) {
						tagList = searchMethod.searchTag(userfolder, search_word, drive_letter, search_sort, sdate, edate, tagPageNum, pageSize, search_operator);
						
						data.put("tagList", tagList.get("tagFolderList"));
						data.put("tagCnt", tagList.get("tagFolderCnt"));
						
					} else {
						// 사용자의 모든 태그 리스트 반환
						tagList = searchMethod.userAllTag(userfolder, drive_letter, search_sort, sdate, edate, tagPageNum, pageSize);
						
						data.put("tagList", tagList.get("tagFolderList"));
						data.put("tagCnt", tagList.get("tagFolderCnt"));
					}
				}
			}
			
			responseVo = new ResponseVO(true, "box_001", "success", data);
			
			out.print(responseVo.getResponseJSON());
			out.flush();
			out.close();
		} catch(Exception e) {
			e.printStackTrace();
			
			// Any exception after the token checks, including a failed user lookup or a failed
			// search call, becomes a generic box_006 reply.
			responseVo = new ResponseVO(false, "box_006", "server error!!!");
			
			out.print(responseVo.getResponseJSON());
			out.flush();
			out.close();
		}
	}
	
	/**
	 * Does a reverse lookup: it scans the keys in the map's iteration order and returns the first
	 * key whose value equals the given one, or null when none matches. For {a=1, b=2} and value 2
	 * it returns b. A null value throws NullPointerException at the equals call.
	 */
	public <K, V> K getKey(Map<K, V> map, V value)
	{
	   for (K key : map.keySet())
	   {
	       if (value.equals(map.get(key)))
	       {
	           return key;
	       }
	   }
	   return null;
	}
}
