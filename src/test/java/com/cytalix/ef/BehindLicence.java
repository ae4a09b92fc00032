package com.cytalix.ef;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.cytalix.ef.protocol.tao.HttpMethod;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.SessionManager;
import com.cytalix.ef.store.dbstore.user.UserStore;

/**
 * Test servlet at /test/*: leaves what a passed licence check leaves, so that the jobs behind it run
 * through the program's own code. /test/login?userid=&admin= puts the user's LoginSessionListener under
 * EF_LOGIN (or EF_ADMIN_LOGIN) with its SessionManager entry, as SessionManager.addUser does after the
 * licence check; /test/tao?Action=… runs the Method class TaoBroker makes for that Action (execute(),
 * getBody()), as TaoBroker does after EFCertificate.verify, answering "500 ExceptionName" where it throws.
 */
public class BehindLicence extends HttpServlet {

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			if (request.getPathInfo().equals("/login"))
				login(request);
			else {
				String action = request.getParameter("Action");
				String name = "revisionfind".equals(action) ? "SearchRevision" : action;
				HttpMethod method = (HttpMethod) Class.forName("com.cytalix.ef.protocol.tao." + name + "Method")
						.getConstructor(HttpServletRequest.class, HttpServletResponse.class).newInstance(request, response);
				method.execute();
				if (!response.isCommitted())
					response.getWriter().println(method.getBody());
			}
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			cause.printStackTrace();
			if (!response.isCommitted()) {
				response.setStatus(500);
				response.getWriter().print(cause.getClass().getSimpleName());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void login(HttpServletRequest request) throws Exception {
		String name = "1".equals(request.getParameter("admin")) ? "EF_ADMIN_LOGIN" : "EF_LOGIN";
		HttpSession session = request.getSession();
		session.setAttribute(name, new LoginSessionListener(UserStore.getUser(request.getParameter("userid"))));
		Field table = SessionManager.class.getDeclaredField("sessionTable");
		table.setAccessible(true);
		SessionManager.getInstance();
		((Map<String, String>) table.get(null)).put(name + ":" + request.getParameter("userid") + "#" + session.getId(), session.getId());
	}
}
