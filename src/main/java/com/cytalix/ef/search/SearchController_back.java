/*
 * Serves a search request by calling a remote search server and answers with one page of hits as
 * JSON. doPost builds the server address from system configuration and joins the requested folders
 * into a ';'-separated list. When the request is for page 1, or the key, exclusion key or type
 * differs from the last ones kept in the session, it starts a new search through getSearchDoc. It
 * then fetches a page through getSearchResult and rewrites each hit's location into a display path
 * and a name. Both remote calls go through sendGet, which reads and stores cookies in a per-thread
 * CookieManager that doPost loads from the HTTP session and saves back to it, so the page fetch
 * reaches the search that getSearchDoc started.
 */
package com.cytalix.ef.search;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.util.HttpParameter;
import com.cytalix.ef.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchController_back extends HttpServlet {

	private static Logger logger = Logger.getLogger(SearchController_back.class);
	
	/**
	 * Endpoint suffixes appended to searchURL: SEARCH_DOC when searchType is 0, SEARCH_PATH for
	 * any other type, and GET_SEARCH_RESULTS for fetching a page.
	 */
	private final String	SEARCH_DOC = "/searchDoc";
	private final String	SEARCH_PATH = "/searchPath";
	private final String	GET_SEARCH_RESULTS = "/getSearchResults";
	
	/**
	 * Host and port of the search server, rebuilt at the start of every doPost and read by
	 * getSearchDoc and getSearchResult; as an instance field it is shared by all requests to this
	 * servlet.
	 */
	private String searchURL = "";
	
	/**
	 * Lets sendGet reach the session's CookieManager without a parameter; doPost sets it on the
	 * current thread before any remote call.
	 */
	private static final ThreadLocal<CookieManager> SEARCH_COOKIES = new ThreadLocal<CookieManager>();
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {	
		// GET requests take exactly the same path as POST.
		doPost(req, resp);
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		SysConf sysConf = SysConfManager.getSystem();
		searchURL = new StringBuilder().append(sysConf.getString("SEARCH_SERVER_IP")).append(":").append(sysConf.getString("SEARCH_SERVER_PORT")).toString();
		
		JSONObject respObj = new JSONObject();
		req.setCharacterEncoding("UTF-8");
		resp.setContentType("application/json; charset=UTF-8");
		resp.setCharacterEncoding("UTF-8");
		PrintWriter out = resp.getWriter();
		
		try {
			
			// get parameter
			int searchType = Integer.parseInt(req.getParameter("searchType"));
			// A missing or non-numeric value in any of the four numeric parameters makes parseInt
			// throw, and the final catch answers with "Server Error".
			int pageNum = Integer.parseInt(req.getParameter("pageNum"));
			int pageSize = Integer.parseInt(req.getParameter("pageSize"));
			int totalCnt = Integer.parseInt(req.getParameter("totalCnt"));
			
			String searchKey = req.getParameter("searchKey");
			String exceptKey = req.getParameter("exceptKey");
			// A missing exclusion key becomes empty, so it compares equal to the session's empty
			// default and is sent as an empty except_string.
			exceptKey = exceptKey == null ? "" : exceptKey;
			
			String[] pathArray = req.getParameterValues("path");
			
			CookieManager cookieManager = null;
			
			// Null on the first search of a session; afterwards it is the manager saved after the
			// previous document search.
			cookieManager = (CookieManager)req.getSession().getAttribute("SEARCH_COOKIE");
			
			// get path info
			String repPath = new StringBuilder().append(Conf.getDataHome()).append("/").append(Conf.getDefaultReposit()).toString();
			// Collects the full folder paths sent as folders_result_includes, for example
			// "/data/rep/docs;/data/rep/img".
			StringBuilder pathBuilder = new StringBuilder();
			// Maps each full folder path to its display prefix "label:", used later to rewrite hit
			// locations.
			HashMap<String, String> pathMap = new HashMap<String, String>();
			
			// Without any path parameter the server is never contacted.
			if(pathArray == null) {
				respObj.put("result", false).put("msg", "path empty");	
				out.print(respObj.toString());
				out.flush();
				out.close();
				return;
			}
			
			String preFix = "";
			for(String path : pathArray) {
				
				// Each value has the form "relative|label", split on a literal '|' (escaped
				// because split takes a regex); e.g. "/docs|D" with repPath "/data/rep" maps
				// "/data/rep/docs" to "D:". A value without '|' makes splitPath[1] throw, which
				// ends in "Server Error".
				String[] splitPath = path.split("\\|");
				pathBuilder.append(preFix);
				// The prefix is empty only for the first folder, so the list has no leading ';'.
				preFix = ";";
				
				pathBuilder.append(repPath).append(splitPath[0]);
				
				pathMap.put(new StringBuilder().append(repPath).append(splitPath[0]).toString(), new StringBuilder().append(splitPath[1]).append(":").toString());
			}
			
			// Criteria stored in the session after the last page that returned items; empty
			// strings and type 0 before any.
			String beforeKey = req.getSession().getAttribute("SEARCH_KEY") != null ? (String)req.getSession().getAttribute("SEARCH_KEY") : "";
			String beforeExcept = req.getSession().getAttribute("EXCEPT_KEY") != null ? (String)req.getSession().getAttribute("EXCEPT_KEY") : "";
			int beforeType = req.getSession().getAttribute("SEARCY_TYPE") != null ? (int)req.getSession().getAttribute("SEARCY_TYPE") : 0;
			
			// Any change restarts at page 1, which forces a new document search below; a null
			// searchKey also lands here because equals(null) is false.
			if(!beforeKey.equals(searchKey) || !beforeExcept.equals(exceptKey) || beforeType != searchType) {
				pageNum = 1;
			}
			
			JSONObject searchObj = null;
			
			// A missing or empty key leaves searchObj null, which ends in "Server Error".
			if(searchKey != null && !searchKey.isEmpty()) {
				
				// Start Search
				logger.debug("###########################################################################");

				logger.debug("##########################		Start Search");
				
				// A new manager is created only when the session holds none; either way it is
				// placed on this thread for sendGet.
				if(cookieManager == null) {
					cookieManager = new CookieManager();
					SEARCH_COOKIES.set(cookieManager);
				} else {
					SEARCH_COOKIES.set(cookieManager);
				}
				
				// Page numbers of 0 or below are treated as page 1.
				if(pageNum <= 1) {
					
					pageNum = 1;
					
					//SEARCH DOC
					JSONObject cntObj = getSearchDoc(searchKey, pathBuilder.toString(), exceptKey, searchType);
					
					// Saving the manager after getSearchDoc keeps the cookies the server set for
					// this search for later page requests in the session.
					req.getSession().setAttribute("SEARCH_COOKIE", cookieManager );
					
					if(!cntObj.getBoolean("result")) {
						respObj.put("result", false).put("msg", cntObj.getString("message"));	
						out.print(respObj.toString());
						out.flush();
						out.close();
						return;
					}
					
					if(cntObj.getLong("founds") <= 0) {
						respObj.put("result", false).put("msg", "search count empty").put("code", "001");	
						out.print(respObj.toString());
						out.flush();
						out.close();
						return;
					}
					
					// The server's count replaces the client's totalCnt; the cast truncates counts
					// beyond the int range.
					totalCnt = (int)cntObj.getLong("founds");
					
					// Shrinks the last page to the remaining hits: totalCnt 25, pageSize 10, page
					// 1 gives 10, since 25 < 10 is false.
					pageSize = totalCnt < pageSize*pageNum ? totalCnt-(pageSize*(pageNum-1)) : pageSize;
					
					//SEARCH RESULT
					searchObj = getSearchResult(pageNum, pageSize);
					
				} else {
					
					// Uses the client's totalCnt: totalCnt 25, pageSize 10, page 3 gives 25 - 20 =
					// 5; a totalCnt below the page start gives zero or a negative size.
					pageSize = totalCnt < pageSize*pageNum ? totalCnt-(pageSize*(pageNum-1)) : pageSize;
					
					//SEARCH RESULT
					searchObj = getSearchResult(pageNum, pageSize);
					
					// An empty object (getSearchResult's failure value) or result false leads to
					// rerunning the document search with the same criteria and fetching the same
					// page again; pageSize is not recomputed from the new count.
					if(!searchObj.keys().hasNext() || !searchObj.getBoolean("result")) {
						//SEARCH NEW DOC
						JSONObject cntObj = getSearchDoc(searchKey, pathBuilder.toString(), exceptKey, searchType);

						req.getSession().setAttribute("SEARCH_COOKIE", cookieManager );
						
						if(!cntObj.getBoolean("result")) {
							respObj.put("result", false).put("msg", cntObj.getString("message"));	
							out.print(respObj.toString());
							out.flush();
							out.close();
							return;
						}
						
						if(cntObj.getLong("founds") <= 0) {
							respObj.put("result", false).put("msg", "search count empty").put("code", "001");	
							out.print(respObj.toString());
							out.flush();
							out.close();
							return;
						}
						
						totalCnt = (int)cntObj.getLong("founds");
						
						searchObj = getSearchResult(pageNum, pageSize);
					}
				}
			}
		
			if(searchObj != null) {
				
				JSONArray itemArray = null;
				
				// A response without "items" is reported as an empty result with code "001".
				if(searchObj.has("items")) {
					itemArray = searchObj.getJSONArray("items");

					for(int i=0; i<itemArray.length(); i++) {
						
						String location = itemArray.getJSONObject(i).getString("location");
						
						// Every folder key found in the location is replaced and slashes become
						// backslashes, e.g. "/data/rep/docs/a.txt" with "/data/rep/docs" to "D:"
						// gives "D:\a.txt"; with no match the item gets no "path", and with
						// several the last in HashMap iteration order wins.
						Iterator<String> it = pathMap.keySet().iterator();  
						
						while(it.hasNext()){  
							String key = it.next(); 

							if(location.indexOf(key) > -1) {
								itemArray.getJSONObject(i).put("path", location.replace(key, pathMap.get(key)).replace("/", "\\"));
							}
						}

						String fileName = StringUtil.getPrincipal(location);
						itemArray.getJSONObject(i).put("name", fileName);
					}
					
					// Criteria are saved only after a page with items, so a failed search leaves
					// the earlier criteria for the next comparison.
					req.getSession().setAttribute("SEARCH_KEY", searchKey);
					req.getSession().setAttribute("SEARCY_TYPE", searchType);
					req.getSession().setAttribute("EXCEPT_KEY", exceptKey);
					
					respObj.put("contents", itemArray);
					respObj.put("searchKey", searchKey);
					// pageNum may have been reset to 1 above, so the client learns which page was
					// actually returned.
					respObj.put("pageNum", pageNum);
					respObj.put("totalCnt", totalCnt);
					
					respObj.put("result", true);	
					
				} else {
					respObj.put("result", false).put("msg", "search count empty").put("code", "001");	
					out.print(respObj.toString());
					out.flush();
					out.close();
					return;
				}
				
				out.print(respObj.toString());
				out.flush();
				out.close();
				return;
			} else {
				respObj.put("result", false).put("msg", "Server Error");	
				out.print(respObj.toString());
				out.flush();
				out.close();
				return;
			}
			
		} catch (Exception e) {
			// Parse, JSON and I/O failures alike end in a generic "Server Error" response.
			e.printStackTrace();
			
			try {
				respObj.put("result", false).put("msg", "Server Error");	
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			out.print(respObj.toString());
			out.flush();
			out.close();
			return;
		}
	}
	
	/**
	 * Starts a server-side search and returns its parsed JSON, which doPost reads for result,
	 * message and founds. The query carries search_string, folders_result_includes and
	 * except_string; any failure returns an empty object, on which doPost's getBoolean("result")
	 * throws and the request ends in "Server Error".
	 */
	private JSONObject getSearchDoc(String searchKey, String path, String exceptKey, int searchType) {
		
		JSONObject docObj = null;
		
		try {
			
			logger.info("##########################		search doc parameter ");
			logger.info(new StringBuilder().append("searchKey : ").append(searchKey).append(" ||| path ").append(path).toString());
			
			HttpParameter cntParams = (new HttpParameter("search_string", searchKey)).add("folders_result_includes",path).add("except_string", exceptKey);
			
			logger.info(new StringBuilder().append("cntParams parameter : ").append(cntParams.getParams()).toString());
			
			String urlPath = "";
			
			if(searchType == 0) {
				urlPath =  new StringBuilder().append(searchURL).append(SEARCH_DOC).append("?").append(cntParams.getParams()).toString();
			} else {
				urlPath =  new StringBuilder().append(searchURL).append(SEARCH_PATH).append("?").append(cntParams.getParams()).toString();
			}
			
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			String searchCntResp = sendGet(conn);
			
			logger.info(searchCntResp);
			
			docObj = new JSONObject(searchCntResp);	
			return docObj;
			
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
	
	/**
	 * Fetches one page of the search started by getSearchDoc; only the offset and length are sent,
	 * so the server relies on the session cookies to know which search. Returns an empty object on
	 * any failure.
	 */
	private JSONObject getSearchResult(int pageNum, int pageSize) {
		
		try {
			
			// Zero-based offset of the page's first hit: page 3 with pageSize 10 gives start 20.
			int start = (pageNum - 1)*pageSize;
			
			logger.info("##########################		GET_SEARCH_RESULTS parameter ");
			logger.info(new StringBuilder().append("start : ").append(start).append(" ||| pageSize ").append(pageSize).toString());
			
			HttpParameter searchParams = new HttpParameter("start_index", new StringBuilder().append(start).toString()).add("length", new StringBuilder().append(pageSize).toString());
			
			logger.info(new StringBuilder().append("parameter : ").append(searchParams.getParams()).toString());
			
			URL searchUrl = new URL(new StringBuilder().append(searchURL).append(GET_SEARCH_RESULTS).append("?").append(searchParams.getParams()).toString());
			HttpURLConnection conn = (HttpURLConnection) searchUrl.openConnection();	
			
			String searchResp = sendGet(conn);
			
			logger.info("##########################		search results cookie cutiebrowserid");
			logger.info(new StringBuilder().append("search result cutiebrowserid : ").append(conn.getHeaderField("Set-Cookie")).toString());
			
			logger.info(searchResp);
			
			return new JSONObject(searchResp);
			
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
	
	/**
	 * Sends a GET and returns the body lines joined without line separators.
	 */
	private String sendGet(HttpURLConnection con) throws Exception {

		con.setRequestMethod("GET");

		con.setRequestProperty("User-Agent", "Mozilla/5.0");

		CookieManager cookies = SEARCH_COOKIES.get();
		if(cookies != null) {
			// CookieManager.get returns header names mapped to cookie values for this URL; each
			// header's values are joined with "; ".
			for(Map.Entry<String, List<String>> entry : cookies.get(con.getURL().toURI(), con.getRequestProperties()).entrySet()) {
				StringBuilder cookieValue = new StringBuilder();
				for(String value : entry.getValue()) {
					if(cookieValue.length() > 0) {
						cookieValue.append("; ");
					}
					cookieValue.append(value);
				}
				if(cookieValue.length() > 0) {
					con.setRequestProperty(entry.getKey(), cookieValue.toString());
				}
			}
		}

		// getResponseCode sends the request; the response headers, including Set-Cookie, are
		// stored in the manager right after so later calls send them back.
		int responseCode = con.getResponseCode();
		
		if(cookies != null) {
			cookies.put(con.getURL().toURI(), con.getHeaderFields());
		}
		
		logger.info(new StringBuilder().append("##########################		Response Code : ").append(responseCode).toString());

		BufferedReader in = null;
		// getInputStream throws for error status codes, so those reach the caller's catch and
		// become an empty JSONObject; the reader uses the platform default charset.
		try {
			in = new BufferedReader(
					new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			return response.toString();
		} finally {
			if(in != null) {
				in.close();
			}
			// In finally so the connection is released even when reading fails.
			con.disconnect();
		}

	}
}
