/*
 * Servlet that provisions and removes mini cloud units through /miniCloud/<action> URIs, answering
 * every GET or POST with one JSON ResponseVO. createUnit checks four requested ports, then builds
 * a unit step by step through CloudService (service folder, database, config change, start). It
 * records the unit and its ports through CloudMapper only after the start succeeds, and any failed
 * step hands the collected cloudInfo to CloudService.reset and returns an error code. deleteUnit
 * removes a unit's records, kills its processes and passes its paths and database names to
 * CloudService.reset.
 */
package com.cytalix.ef.protocol;

import com.cytalix.ef.cloud.CloudMapper;
import com.cytalix.ef.cloud.CloudService;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.protocol.admin.ResponseVO;
import com.cytalix.ef.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MiniBroker extends HttpServlet {

	public MiniBroker() 
	{}
		
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		response.setContentType("application/json; charset=UTF-8");
		PrintWriter out = response.getWriter();
		ResponseVO responseVo = null;

		String uri = request.getRequestURI();
		String[] splitUri = uri.split("/");
		// Only a three-part path is dispatched; for example, "/miniCloud/deleteUnit" splits into
		// "", "miniCloud", "deleteUnit". Any other shape or any unknown action ends in the 201
		// reply.
		if(splitUri.length ==3 && splitUri[0].isEmpty() && "miniCloud".equals(splitUri[1])) {

			String action = splitUri[2];
			if(action.isEmpty()) {
				responseVo = new ResponseVO(false, "101", "parameter '3' is empty" );
				out.println(responseVo.getResponseJSON());
			}
				
			if ("createUnit".equals(action)) 		
				responseVo = this.createUnit(request, response);
			else if ("coludList".equals(action))
				responseVo = this.getList(request, response);
			else if ("deleteUnit".equals(action))
				responseVo = this.deleteUnit(request, response);
		}
		
		if(responseVo == null) {
			responseVo = new ResponseVO(false, "201", "No matching method found" );
		}
		out.println(responseVo.getResponseJSON());
	}
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException 
	{
		this.doPost(req, resp);
	}

	private ResponseVO createUnit(HttpServletRequest request, HttpServletResponse response)
	{
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		String name = request.getParameter("name");
		String grpserver = request.getParameter("grpserver");
		String grpserverWeb = request.getParameter("grpserver_web");
		String pushserver = request.getParameter("pushserver");
		String pushclient = request.getParameter("pushclient");
		// Rejects any two of the four port parameters that are equal as strings, before any
		// parsing; for example, grpserver "9000" with pushclient "9000" gives 205. A null
		// parameter is skipped here and fails later at parsing.
		if(grpserver != null && (grpserver.equals(grpserverWeb) || grpserver.equals(pushserver) || grpserver.equals(pushclient))
				|| grpserverWeb != null && (grpserverWeb.equals(pushserver) || grpserverWeb.equals(pushclient))
				|| pushserver != null && pushserver.equals(pushclient) )
			return new ResponseVO(false, "205", "port is samesame");
		
		int portGrp = 0;
		int portGrpWeb = 0;
		int portPush = 0;
		int portPushClient = 0;
		
		// Ports are checked in the fixed order grpserver, grpserver_web, pushserver, pushclient,
		// and the first failure is returned. A null or non-numeric value gives 205, and a port
		// that CloudMapper already counts or that existsPort rejects gives 305. Because the catch
		// takes any Exception, an error thrown by CloudMapper.existsPort is also reported as 205.
		try {
			portGrp = Integer.parseInt(grpserver);
			if(CloudMapper.existsPort(portGrp) > 0 || this.existsPort(portGrp))
				return new ResponseVO(false, "305", "grpserver port already exists");
		}
		catch ( Exception e ) {
			Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "205", "grpserver port an invalid parameter");
		}
		
		try {
			portGrpWeb = Integer.parseInt(grpserverWeb);
			if(CloudMapper.existsPort(portGrpWeb) > 0 || this.existsPort(portGrpWeb))
				return new ResponseVO(false, "305", "grpserver web port already exists");
		}
		catch ( Exception e ) {
			Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "205", "grpserver web port an invalid parameter");
		}		

		try {
			portPush = Integer.parseInt(pushserver);
			if(CloudMapper.existsPort(portPush) > 0 || this.existsPort(portPush))
				return new ResponseVO(false, "305", "pushserver port already exists");
		}
		catch ( Exception e ) {
			Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "205", "pushsherver port an invalid parameter");
		}		

		try {
			portPushClient = Integer.parseInt(pushclient);
			if(CloudMapper.existsPort(portPushClient) > 0 || this.existsPort(portPushClient))
				return new ResponseVO(false, "305", "push client port already exists");
		}
		catch ( Exception e ) {
			Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "205", "push client port an invalid parameter");
		}		
		
		HashMap<String, String> cloudInfo = new HashMap<String, String>();	
		
		// Each step's result map is merged into cloudInfo before its "result" entry is tested, so
		// reset receives every value collected so far. A missing entry or any value other than
		// "true" counts as failure.
		Map<String, String> resultFolder = CloudService.moveServiceFolder(name);
		cloudInfo.putAll(resultFolder);
		if( !Boolean.valueOf(resultFolder.get("result")) )
		{
			CloudService.reset(cloudInfo);
			return new ResponseVO(false, "502", "failed to create an folder");	
		}
		
		// This must run after the folder step, because the database name comes from the
		// "unit_name" entry that step put into cloudInfo.
		Map<String, String> resultDatabase = CloudService.createDatabase(cloudInfo.get("unit_name"));
		cloudInfo.putAll(resultDatabase);
		if( !Boolean.valueOf(resultDatabase.get("result")) )
		{
			CloudService.reset(cloudInfo);
			return new ResponseVO(false, "501", "failed to create an Database");	
		}
		
		// The raw port strings, not the parsed ints, go into cloudInfo together with the host IP
		// before changeConfig receives the map.
		cloudInfo.put("grpserver_port"	, grpserver);
		cloudInfo.put("grp_web_port"	, grpserverWeb);
		cloudInfo.put("pushserver_port"	, pushserver);
		cloudInfo.put("pushclient_port"	, pushclient);
		cloudInfo.put("ip", Conf.getHostIP());
		
		if( CloudService.changeConfig(cloudInfo) ) {
			// A failed start is reported with the same 503 code and message as a failed config
			// change.
			if ( !CloudService.startBoxMini(cloudInfo.get("obj_path")) )
			{
				CloudService.reset(cloudInfo);
				return new ResponseVO(false, "503", "failed to change configFile");
			}
			// CloudMapper writes happen only on this path, after a successful start; the reply
			// carries the "idx" value that cloudInfo holds after insCloudInfo.
			CloudMapper.insCloudInfo(cloudInfo);
			CloudMapper.insColudPort(grpserver);
			CloudMapper.insColudPort(grpserverWeb);
			CloudMapper.insColudPort(pushserver);
			CloudMapper.insColudPort(pushclient);
			
			dataMap.put("idx", cloudInfo.get("idx"));
		}	
		else {	
			CloudService.reset(cloudInfo);	
			return new ResponseVO(false, "503", "failed to change configFile");	
		}
		
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	// reserved ports (mysql, tomcat) and ports up to 1000 are not allowed
	private boolean existsPort(int port)
	{
		// Any port at or below 1000 is rejected, including 0 and negative values, so 80 or -1 both
		// count as existing.
		if(port == 3306 || port == 8009 || port == 8005 || port <= 1000)
			return true;
		
		return false;
	}
	/**
	 * Wraps CloudMapper.getList under "cloud_list", with "result" set to true, inside a 000
	 * success reply.
	 */
	private ResponseVO getList(HttpServletRequest request, HttpServletResponse response)
	{
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("result", true);
		dataMap.put("cloud_list", CloudMapper.getList());
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	private ResponseVO deleteUnit(HttpServletRequest request, HttpServletResponse response)
	{
		String idx = request.getParameter("idx");
		// A missing or empty idx gives 103, while an idx with no stored unit skips all cleanup and
		// still returns 000.
		if(idx == null || idx.isEmpty())
			return new ResponseVO(false, DefaultMethod.RESP_103, "parameter is null" );
		
		Map<String, String> resultUnit = CloudMapper.getCloudInfo(idx);
		if(resultUnit != null)
		{
			CloudMapper.delCloudPort(String.valueOf(resultUnit.get("grpserver_port")));
			CloudMapper.delCloudPort(String.valueOf(resultUnit.get("grpserver_web_port")));
			CloudMapper.delCloudPort(String.valueOf(resultUnit.get("pushserver_port")));
			CloudMapper.delCloudPort(String.valueOf(resultUnit.get("pushclient_port")));
			
			
			// The info row is removed before the processes are killed. Each kill block logs and
			// swallows its own error, so the remaining steps still run.
			CloudMapper.delCloudInfo(idx);			
			try {
	            String outLine 		= "";
	            // The command array goes straight to exec, so no shell parses bin_path, and the
	            // joined command string is used only for the log. killall's output is read to the
	            // end and logged line by line.
	            String[] cmds 		= { "killall", "-9", resultUnit.get("bin_path") + "/grpserver"};
	            String command 		= "";
	            for(String s : cmds)
	            {
	            	command += s+" ";
	            }
	            Logger.info("command: "+command);
	            Process p = Runtime.getRuntime().exec(cmds);
	            BufferedReader br 	= new BufferedReader(new InputStreamReader(p.getInputStream()));
	            String line 		= "";
	            while( (line = br.readLine()) != null ) {
		            outLine = line; 
		            Logger.info(outLine);
		        }
		        br.close();
			} catch (Exception e) {
				 Logger.error(e, e.fillInStackTrace());
			}
			
			try {
	            String outLine 		= "";
	            // Same kill sequence, applied to the pushserver binary under bin_path.
	            String[] cmds 		= { "killall", "-9", resultUnit.get("bin_path") + "/pushserver"};
	            String command 		= "";
	            for (String s : cmds) {
	            	command += s+" ";
	            }
	            Logger.info("command: "+command);
	            Process p = Runtime.getRuntime().exec(cmds);
	            BufferedReader br 	= new BufferedReader(new InputStreamReader(p.getInputStream()));
	            String line 		= "";
	            while( (line = br.readLine()) != null ) {
		            outLine = line; 
		            Logger.info(outLine);
		        }
		        br.close();
			} catch (Exception e) {
		        Logger.error(e, e.fillInStackTrace());
			}
			
			// Stored columns are renamed into reset's map: bin_path becomes obj_path (the key
			// createUnit passes to startBoxMini), box_database becomes database_name, and
			// update_database becomes update_database_name.
			Map<String, String> delObj = new HashMap<String, String>();
			delObj.put("obj_path"			, resultUnit.get("bin_path"));
			delObj.put("storage_path"		, resultUnit.get("storage_path"));
			delObj.put("database_name"		, resultUnit.get("box_database"));
			delObj.put("update_database_name", resultUnit.get("update_database"));
			CloudService.reset(delObj);	
		}
		
		return new ResponseVO(true, "000", "success");
	}
}
