/*
 * Servlet filter that lets a request through only when it already has an HTTP session that the
 * session manager's check accepts. Otherwise it writes an alert script that sends the user to a
 * login page, chosen from the first path segment. The filter never creates a session, and init and
 * destroy hold no state.
 */
package filter;

import com.cytalix.ef.session.SessionManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SessionFilter implements Filter {

	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		// Encoding is set before the chain runs or the writer is taken, because a response
		// encoding set after getWriter has no effect.
		req.setCharacterEncoding("UTF-8");
		res.setCharacterEncoding("UTF-8");
		try {
			boolean authorized = false;
			if (req instanceof HttpServletRequest) {
				// getSession(false) returns null instead of creating a session, so a request
				// without one stays unauthorized.
				HttpSession session = req.getSession(false);
				if (session != null) {
					authorized = SessionManager.getInstance().check(session);
				}
			}
			if (authorized) {
				System.out.println("정상적으로들어오나?");
				chain.doFilter(req, res);
			} else {
				System.out.println("정상적이지않나?");
				PrintWriter out = res.getWriter();
				String uri = req.getRequestURI();
				// For "/admin/list.jsp" the split gives ["", "admin", "list.jsp"], so index 1 is
				// the first path segment. Segments other than mobile and admin get an empty body.
				String[] type = uri.split("/");
				
				if ("mobile".equals(type[1])) {
					out.println("<script>alert('세션이 유효하지 않습니다 재로그인 하시길 바랍니다.');\u00a0location.href='tao/index.jsp';</script>");
				} else if ("admin".equals(type[1])) {
					out.println("<script>alert('세션이 유효하지 않습니다 재로그인 하시길 바랍니다.');\u00a0location.href='/admin/login.jsp';</script>");
				}
				out.flush();
			}
		} catch (Exception e) {
			// Every exception from the check, the chain or the writer reaches the container
			// wrapped as a ServletException.
			throw new ServletException(e);
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

}
