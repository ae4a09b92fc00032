/*
 * Serves a paged list of revisions for one file in a repository. The constructor reads pid, path,
 * pageNo and per from the request. execute rejects any path that has a '..' segment. It then joins
 * the repository root looked up by pid with the path, asks GrpFileController for the revision page
 * on the current session, and stores the JSON text in body, which getBody returns. Until execute
 * runs, body is the empty string set by init. testData returns a fixed JSON string with result,
 * list and cnt keys and reads no request data.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.transmit.GrpFileController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class SearchRevisionMethod extends HttpMethod {	
	/**
	 * Response text. init sets it to empty, and execute replaces it with either the rejection
	 * object or the controller's JSON.
	 */
	private String body;
	private String pid; 
	private String path; 
	/**
	 * pageNo and per stay raw strings and are handed unparsed to getSearchRevision, so this class
	 * applies no number parsing or defaults.
	 */
	private String pageNo; 
	private String per; 
	
	private static Logger logger = Logger.getLogger(SearchRevisionMethod.class);
	
	/**
	 * The superclass must be constructed first because init reads parameters through the inherited
	 * request field.
	 */
	public SearchRevisionMethod(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
		init();
	}
	public void init() {
		body = "";
		
		pid = request.getParameter("pid"); //repository unique id (key)
  		path = request.getParameter("path"); //path inside the repository
  		pageNo = request.getParameter("pageNo");
  		per = request.getParameter("per");
	}
	@Override
	public void execute() {
		logger.debug("pid : " + pid + " path : "+path+ " pageNo : "+pageNo+" per : "+per);	
		
		// Rejects a '..' segment bounded by a slash, a backslash or either end of the string. So
		// '../x', 'a/..', 'a\..\b' and '..' all match, while 'a..b' and '...' do not. (?s) lets
		// '.*' span newlines, so a line break cannot hide the segment. A null path skips this
		// test.
		if (path != null && path.matches("(?s)(^|.*[/\\\\])\\.\\.([/\\\\].*|$)")) {
			// The rejection is a JSON object whose result is the string "false", not a boolean.
			// execute returns before any repository lookup.
			body = new JSONObject().put("result", "false").toString();
			return;
		}
		String fileName = RepositoryHelper.getPath(pid);
		// The path is appended with no separator added. A root of '/repo' with '/docs/a.txt' gives
		// '/repo/docs/a.txt', but with 'a.txt' it gives '/repoa.txt'.
		fileName = fileName + path;
		
		// A new controller is created on every call and is given the request's current HTTP
		// session.
		GrpFileController gfc = new GrpFileController(request.getSession());		
		
					
    	JSONObject json =  gfc.getSearchRevision(fileName, pageNo, per);
    	
    	logger.debug("json 데이터 : " + json.toString());
    	body = json.toString();
 
	}
	
	@Override
	public String getBody() {
		return body;
	}
	
	/**
	 * Returns a hard-coded JSON string with result "true", a list of ten entries sharing one
	 * filepath, and a cnt of 112 that is independent of the list length. seq and cnt are numbers
	 * while size is a string, and created uses an offset timestamp form in the first two entries
	 * and a space-separated form in the rest.
	 */
	public String testData() {
		String data = "{ \r\n"+
				"\"result\":\"true\",\r\n"+
				"\"list\":[\r\n"+
				"{\r\n"+
				"\"filepath\":\"/storage/T1/N/.SAMPLECORP.EXAMPLE/.private/.log2/"+
				"robots - 복사본 (10).txt"+"\","+"\r\n"+
				"\"seq\":1,"+"\r\n"+
				"\"revision_path\":\"\"," +"\r\n"+
				"\"created\":\"2022-02-02T11:21:11+09:00\","+"\r\n"+
				"\"userId\":\"test\","+"\r\n"+
				"\"name\":\"테스트\","+"\r\n"+
				"\"comment\":\"1번리비전\","+"\r\n"+
				"\"size\":\"123123123\""+"\r\n"+
				"}, \r\n"+
				"{\r\n"+
				"\"filepath\":\"/storage/T1/N/.SAMPLECORP.EXAMPLE/.private/.log2/"+
				"robots - 복사본 (10).txt"+"\","+"\r\n"+
				"\"seq\":2,"+"\r\n"+
				"\"revision_path\":\"\"," +"\r\n"+
				"\"created\":\"2022-02-02T11:21:11+09:00\","+"\r\n"+
				"\"userId\":\"test\","+"\r\n"+
				"\"name\":\"테스트\","+"\r\n"+
				"\"comment\":\"2번리비전\","+"\r\n"+
				"\"size\":\"123123123123\""+"\r\n"+
				"}, \r\n"+
				"{\r\n"+
				"\"filepath\":\"/storage/T1/N/.SAMPLECORP.EXAMPLE/.private/.log2/"+
				"robots - 복사본 (10).txt"+"\","+"\r\n"+
				"\"seq\":1,"+"\r\n"+
				"\"revision_path\":\"\"," +"\r\n"+
				"\"created\":\"2022-02-02 11:21:11\","+"\r\n"+
				"\"userId\":\"test\","+"\r\n"+
				"\"name\":\"테스트\","+"\r\n"+
				"\"comment\":\"1번리비전\","+"\r\n"+
				"\"size\":\"123123123123\""+"\r\n"+
				"}, \r\n"+
				"{\r\n"+
				"\"filepath\":\"/storage/T1/N/.SAMPLECORP.EXAMPLE/.private/.log2/"+
				"robots - 복사본 (10).txt"+"\","+"\r\n"+
				"\"seq\":2,"+"\r\n"+
				"\"revision_path\":\"\"," +"\r\n"+
				"\"created\":\"2022-02-02 11:21:11\","+"\r\n"+
				"\"userId\":\"test\","+"\r\n"+
				"\"name\":\"테스트\","+"\r\n"+
				"\"comment\":\"2번리비전\","+"\r\n"+
				"\"size\":\"123123\""+"\r\n"+
				"}, \r\n"+
				"{\r\n"+
				"\"filepath\":\"/storage/T1/N/.SAMPLECORP.EXAMPLE/.private/.log2/"+
				"robots - 복사본 (10).txt"+"\","+"\r\n"+
				"\"seq\":1,"+"\r\n"+
				"\"revision_path\":\"\"," +"\r\n"+
				"\"created\":\"2022-02-02 11:21:11\","+"\r\n"+
				"\"userId\":\"test\","+"\r\n"+
				"\"name\":\"테스트\","+"\r\n"+
				"\"comment\":\"1번리비전\","+"\r\n"+
				"\"size\":\"123123\""+"\r\n"+
				"}, \r\n"+
				"{\r\n"+
				"\"filepath\":\"/storage/T1/N/.SAMPLECORP.EXAMPLE/.private/.log2/"+
				"robots - 복사본 (10).txt"+"\","+"\r\n"+
				"\"seq\":2,"+"\r\n"+
				"\"revision_path\":\"\"," +"\r\n"+
				"\"created\":\"2022-02-02 11:21:11\","+"\r\n"+
				"\"userId\":\"test\","+"\r\n"+
				"\"name\":\"테스트\","+"\r\n"+
				"\"comment\":\"2번리비전\","+"\r\n"+
				"\"size\":\"123123\""+"\r\n"+
				"}, \r\n"+
				"{\r\n"+
				"\"filepath\":\"/storage/T1/N/.SAMPLECORP.EXAMPLE/.private/.log2/"+
				"robots - 복사본 (10).txt"+"\","+"\r\n"+
				"\"seq\":2,"+"\r\n"+
				"\"revision_path\":\"\"," +"\r\n"+
				"\"created\":\"2022-02-02 11:21:11\","+"\r\n"+
				"\"userId\":\"test\","+"\r\n"+
				"\"name\":\"테스트\","+"\r\n"+
				"\"comment\":\"2번리비전\","+"\r\n"+
				"\"size\":\"123123123\""+"\r\n"+
				"}, \r\n"+
				"{\r\n"+
				"\"filepath\":\"/storage/T1/N/.SAMPLECORP.EXAMPLE/.private/.log2/"+
				"robots - 복사본 (10).txt"+"\","+"\r\n"+
				"\"seq\":2,"+"\r\n"+
				"\"revision_path\":\"\"," +"\r\n"+
				"\"created\":\"2022-02-02 11:21:11\","+"\r\n"+
				"\"userId\":\"test\","+"\r\n"+
				"\"name\":\"테스트\","+"\r\n"+
				"\"comment\":\"2번리비전\","+"\r\n"+
				"\"size\":\"123123123123\""+"\r\n"+
				"}, \r\n"+
				"{\r\n"+
				"\"filepath\":\"/storage/T1/N/.SAMPLECORP.EXAMPLE/.private/.log2/"+
				"robots - 복사본 (10).txt"+"\","+"\r\n"+
				"\"seq\":2,"+"\r\n"+
				"\"revision_path\":\"\"," +"\r\n"+
				"\"created\":\"2022-02-02 11:21:11\","+"\r\n"+
				"\"userId\":\"test\","+"\r\n"+
				"\"name\":\"테스트\","+"\r\n"+
				"\"comment\":\"2번리비전\","+"\r\n"+
				"\"size\":\"123123\""+"\r\n"+
				"}, \r\n"+
				"{\r\n"+
				"\"filepath\":\"/storage/T1/N/.SAMPLECORP.EXAMPLE/.private/.log2/"+
				"robots - 복사본 (10).txt"+"\","+"\r\n"+
				"\"seq\":2,"+"\r\n"+
				"\"revision_path\":\"\"," +"\r\n"+
				"\"created\":\"2022-02-02 11:21:11\","+"\r\n"+
				"\"userId\":\"test\","+"\r\n"+
				"\"name\":\"테스트\","+"\r\n"+
				"\"comment\":\"2번리비전\","+"\r\n"+
				"\"size\":\"123123\""+"\r\n"+
				"} \r\n"+
				"],\r\n"+
				"\"cnt\":112\r\n"+
				"}";
		return data;
	}
}
