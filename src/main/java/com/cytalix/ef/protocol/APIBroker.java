/*
 * Routes JSON API requests of the form /boxAPI/<target>/<action> to shared partner, download-link
 * and account handler objects, then writes the handler's ResponseVO as one JSON line. GET is
 * handled exactly like POST. The URI is split on "/", and only a four-part path with an empty
 * first part and "boxAPI" second is dispatched. Every other path, unknown target or unknown action
 * ends in the 201 reply. Handlers receive the raw request and response and read their own
 * parameters.
 */
package com.cytalix.ef.protocol;

import com.cytalix.ef.protocol.admin.AccountMethod;
import com.cytalix.ef.protocol.admin.ResponseVO;
import com.cytalix.ef.protocol.agent.TransmitMethod;
import com.cytalix.ef.protocol.partner.PartnerMethod;
import com.cytalix.ef.session.SessionManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class APIBroker extends HttpServlet 
{
	/**
	 * One handler instance of each kind is created when the class loads and is shared by every
	 * request and thread this servlet serves.
	 */
	private static PartnerMethod 		partnerMethod		= new PartnerMethod();
	private static TransmitMethod 		transmitMethod		= new TransmitMethod();
	private static AccountMethod 		accountMethod		= new AccountMethod();


	public APIBroker() 
	{
		 
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		// The content type is set before getWriter so that the writer encodes in UTF-8.
		response.setContentType("application/json; charset=UTF-8");
		PrintWriter out = response.getWriter();
		ResponseVO responseVo 			= null;
		boolean sessionFreePass 		= false;
		
		String fp = request.getParameter("session_pass");
		if(fp != null && !fp.isEmpty() && ("true".equals(fp) || "false".equals(fp))) 
		{
			sessionFreePass 	= Boolean.valueOf(fp);
		} else 
		{
			if(request.getRequestURI().indexOf("account/checkUser") >= 0) {
				sessionFreePass 	= true;
			}
		}
		
		boolean isValid = (SessionManager.getInstance().check(request.getSession().getId()) || sessionFreePass);
		// session check result is currently overridden
		isValid = true;
		if(!isValid) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			out.print("");
		}
		else {
			String uri = request.getRequestURI();
			// Example: "/boxAPI/partner/addPartner" splits into "", "boxAPI", "partner",
			// "addPartner", which is length 4. String.split drops trailing empty strings, so
			// "/boxAPI/partner/" yields only three parts and is not dispatched.
			String[] splitUri = uri.split("/");
			if(splitUri.length ==4 && splitUri[0].isEmpty() && "boxAPI".equals(splitUri[1])) {
				String target = splitUri[2];
				String action = splitUri[3];

				if(action.isEmpty()) {
					responseVo = new ResponseVO(false, DefaultMethod.RESP_101, "parameter '4' is empty" );
				}
					
				// This runs after the action check, so an empty target such as "/boxAPI//addUser"
				// leaves 102 in place, because no target branch matches an empty string to replace
				// it.
				if(target.isEmpty()) {
					responseVo = new ResponseVO(false, DefaultMethod.RESP_102, "parameter '3' is empty" );
				}

				// An action with no matching name leaves responseVo null here, and the folder and
				// webhosting targets never set it, so both cases reach the 201 reply below.
				if("partner".equals(target)) {
					if("addPartner".equals(action)) 				responseVo = partnerMethod.addPartner(request, response);
					else if ("modPartner".equals(action)) 			responseVo = partnerMethod.updPartner(request, response);
					else if ("delPartner".equals(action)) 			responseVo = partnerMethod.delPartner(request, response);
					else if ("addUser".equals(action)) 				responseVo = partnerMethod.insUser(request, response);
					else if ("modUser".equals(action)) 				responseVo = partnerMethod.updUser(request, response);
					else if ("delUser".equals(action)) 				responseVo = partnerMethod.delUser(request, response);
				}
				else if("downloadLink".equals(target)) {
					if("updateTakeoutinfo".equals(action)) 			responseVo = transmitMethod.updateTakeuotInfo(request, response);
					else if ("insDirectFile".equals(action)) 		responseVo = transmitMethod.insertDirectFileInfo(request, response);
					else if ("updateDonwloadFile".equals(action)) 	responseVo = transmitMethod.updWebLinkDownloadCnt(request, response);
				}
				else if("account".equals(target)){
					if("checkUser".equals(action)) 					responseVo = accountMethod.checkUser(request, response);
				}
				else if("folder".equals(target)) {
				}
				else if("webhosting".equals(target)) {
				}
			}
			
			if(responseVo == null) {
				responseVo = new ResponseVO(false, DefaultMethod.RESP_201, "No matching method found" );
			}
			out.println(responseVo.getResponseJSON());
		}
	}
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException 
	{
		this.doPost(req, resp);
	}

}
