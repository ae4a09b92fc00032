/*
 * Servlet whose GET requests go to POST, with private helpers that build queries and send them to
 * an external search service over HTTP. The mount-path helper gathers the server-side folders a
 * user may search: CIFS entries, the user's drive, the organisation folder, a system-wide shared
 * folder and collector machines. The document and result helpers encode their parameters into a
 * query string appended to searchURL plus an endpoint path. Both send the request through sendGet
 * and parse the body as JSON, and both return an empty JSONObject on any failure, so a caller sees
 * missing keys rather than an exception.
 */
package com.cytalix.ef.search;

import com.cytalix.ef.cifs.CIFSInfo;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.policy.Collector;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.cifs.CIFSStore;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.policy.PolicyStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.HttpParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class SearchController_20230825 extends HttpServlet {

	private static Logger logger = Logger.getLogger(SearchController_20230825.class);
	
	private final String SEARCH_DOC = "/searchFiles";
	private final String SEARCH_PATH = "/searchPath";
	private final String GET_SEARCH_RESULTS = "/getSearchFiles";
	
	private String searchURL = "";

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method checkMountPathData() is undefined for the type SessionManager\n\tThe method getMountPath(String) is undefined for the type SessionManager\n\tThe method checkMountPath(String) is undefined for the type SessionManager\n\tThe method getMountPath(String) is undefined for the type SessionManager\n\tThe method removeToken(String) is undefined for the type SessionManager\n\tThe method removeToken(String) is undefined for the type SessionManager\n\tThe method removeSessionToken(String) is undefined for the type SessionManager\n\tThe method removeToken(String) is undefined for the type SessionManager\n\tThe method removeToken(String) is undefined for the type SessionManager\n\tThe method removeSessionToken(String) is undefined for the type SessionManager\n");
	}

	private JSONObject getSearchDoc(String searchKey, String path, String exceptKey, String findOption, String excludeFoldername) {
		JSONObject docObj = null;
		
		try {
			HttpParameter cntParams = new HttpParameter("search_string", searchKey).add("target_paths", path).add("find_option", findOption)
													.add("exclude_foldername", excludeFoldername).add("exclude_string", exceptKey);
			logger.info("search doc parameter : "+cntParams.getParams());
			
			// The encoded query is appended after "?", so the request reads searchURL +
			// /searchFiles?search_string=... with the other parameters chained on.
			String urlPath = searchURL + SEARCH_DOC + "?" + cntParams.getParams();
			URL obj = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
			
			String searchCntResp = sendGet(conn);
			logger.info(searchCntResp);
			docObj = new JSONObject(searchCntResp);
			return docObj;
			
		} catch (Exception e) {
			// Malformed URLs, connection or HTTP errors and non-JSON bodies all end up here, so
			// the caller gets an empty object.
			e.printStackTrace();
			return new JSONObject();
		}
	}
	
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
	
	@SuppressWarnings("unchecked")
	private List getMountPath(LoginSessionListener login, HttpServletRequest req) {
		List pathList = new ArrayList();
		
		CIFSInfo cifsInfo[] = CIFSStore.getCIFSInfoList(login.getUserid());
		
		if(cifsInfo.length > 0) {
			for(int i = 0; i < cifsInfo.length ; i++) {
				String path = cifsInfo[i].getPath();
				pathList.add(path);
			}
		}
		
		User user = UserStore.getUser(login.getUserid());
		// Repository paths are returned relative to the T1 root: backslashes become slashes and
		// the data-home/T1 prefix is cut off. For example, with a data home of /data, the path
		// /data/T1/u1 becomes /u1.
		String rootFolderT1 = Conf.getDataHome() +"/" +  "T1";
		if(user != null)
		{
			String parent = user.getDrive().getId();
			ShareFolder folder = ShareFolderStore.getFolder(parent);
			String path = RepositoryHelper.getPath(folder);
			String serverDir = path.replace("\\", "/");
			serverDir = serverDir.replace(rootFolderT1, "");
			pathList.add(serverDir);
		}
		
		Org userOrg = (user != null) ? OrgStore.getOrg(user.getOrgid()) : null;
		
		if(userOrg != null) {
			String parent = userOrg.getFolderid();
			String path = RepositoryHelper.getPath(parent);
			String serverDir = path.replace("\\", "/");
			serverDir = serverDir.replace(rootFolderT1, "");
			pathList.add(serverDir);
		}
		
		// The whole-shared folder is added only when the system setting holds a non-blank folder
		// id.
		String wholeId = SysConfManager.getSystem().getString("BOX_SERVICE_WHOLE_SHARED_FOLDERID");
		if(wholeId != null && !wholeId.trim().isEmpty()) {
			ShareFolderStore.getFolder(wholeId);
			String path = RepositoryHelper.getPath(wholeId);
			String serverDir = path.replace("\\", "/");
			serverDir = serverDir.replace(rootFolderT1, "");
			pathList.add(serverDir);
		}
		
		HashMap<String,Object> p = new HashMap<String,Object>();
		p.put("enabled", 1);
		List<Collector> macList = PolicyStore.getCollectorMachineList(p);
		for(int i = 0; i < macList.size(); i++) {
			// A collector is included when it is enabled and either has status 0 or belongs to
			// this user. The enabled filter was already passed to the query, and this check
			// repeats it for each item.
			if(macList.get(i).getEnabled() == 1 && 
					(macList.get(i).getStatus() == 0 ||
					 macList.get(i).getUser_id().equals(login.getUserid())))
			{
				String MachinePath = null;
				String originMachinesPath = RepositoryHelper.getMachinesPath(macList.get(i).getMachine_name(), true);
				originMachinesPath = originMachinesPath.replaceAll("\\\\", "/");
				// The machines path is cut down by removing the data home plus the corporation's
				// domain repository prefix, and then the Collects subfolder is appended.
				String defPath = (Conf.getDataHome() + File.separator + RepositoryHelper.getDomainRepository(login.getCorpid())).replaceAll("\\\\", "/");
				MachinePath = originMachinesPath.replaceAll(defPath, "");
				MachinePath = MachinePath + File.separator + "Collects";
				pathList.add(MachinePath);
			}
 	    }
		
		for(int i = 0; i < pathList.size(); i++) {
			logger.debug("서버에서 받아온 패스 : " + pathList.get(i));
		}
		
		return pathList;
	}
	
	/**
	 * Converts a 1-based page into a start index and a record count. For page 3 of size 10 with 25
	 * hits, start is 20 and records is 25 - 20 = 5. When the total is at or below the start,
	 * records comes out as zero or a negative number.
	 */
	private JSONObject getSearchResult(int pageNum, int pageSize, int totalCnt) {
		try {
			int start = (pageNum - 1) * pageSize;
			pageSize = (totalCnt < (pageSize * pageNum)) ? totalCnt - (pageSize * (pageNum - 1)) : pageSize;
			
			HttpParameter searchParams = new HttpParameter("start_index", start + "").add("records", pageSize + "");
			logger.info("search result parameter : "+searchParams.getParams());
			
			URL searchUrl = new URL(searchURL + GET_SEARCH_RESULTS + "?" + searchParams.getParams());
			HttpURLConnection conn = (HttpURLConnection) searchUrl.openConnection();
			
			String searchResp = sendGet(conn);
			
			return new JSONObject(searchResp);
			
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	/**
	 * Performs a blocking GET and returns the whole body with its line breaks removed, which still
	 * parses as JSON. For error statuses, HttpURLConnection's getInputStream throws, and that
	 * exception passes to the caller.
	 */
	private String sendGet(HttpURLConnection con) throws Exception {

		con.setRequestMethod("GET");
		con.setRequestProperty("User-Agent", "Mozilla/5.0");
		BufferedReader in = null;
		try {
			// Reading the response code sends the request before the body stream is opened.
			con.getResponseCode();
			
			in = new BufferedReader(
			        new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}

			return response.toString();
		} finally {
			if (in != null) {
				in.close();
			}
			con.disconnect();
		}
	}
	
}
