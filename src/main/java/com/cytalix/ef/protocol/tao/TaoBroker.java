/*
 * Front end for the file protocol actions: the Action parameter selects an HttpMethod subclass,
 * which is constructed, optionally license-checked and executed. The method's body is written as
 * the reply, in XML unless the action is Search. The caller must hold a registered session or pass
 * AuthenticateMethod first. Exceptions from construction, verification or execution become HTTP
 * status codes with no body, so a body is written only when execute returns normally.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.commons.crypto.exceptions.CryptoException;
import com.cytalix.ef.cert.DomainValidateException;
import com.cytalix.ef.cert.EFCertificate;
import com.cytalix.ef.cert.ExpireLimitException;
import com.cytalix.ef.cert.ServerkeyValidateException;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.protocol.ForbiddenException;
import com.cytalix.ef.protocol.LengthRequiredException;
import com.cytalix.ef.protocol.LengthTooLongException;
import com.cytalix.ef.protocol.NotAvailableException;
import com.cytalix.ef.protocol.NotFoundException;
import com.cytalix.ef.protocol.OverFlowException;
import com.cytalix.ef.protocol.UnAuthorizedException;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.NotAvailableResourceException;
import com.cytalix.ef.session.SessionManager;
import com.cytalix.ef.util.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TaoBroker extends HttpServlet {

   public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
	   response.setContentType("text/xml; charset=UTF-8");
	   PrintWriter out = response.getWriter();
	   // Only parameter names are printed between marker lines as a per-request trace.
	   Enumeration<String> em = request.getParameterNames();
	   System.out.println("Tao************************");
	   while(em.hasMoreElements()) {
	   	String s = em.nextElement();
	   	// only parameter names, values may carry credentials
	   	System.out.println(s);
	   }
	   System.out.println("************************");
	   String action = request.getParameter("Action");
	   // A missing Action becomes empty, so the comparisons below cannot throw and it falls
	   // through to 501.
	   if (action == null) {
		   action = "";
	   }
	   // A session id already registered skips authentication; otherwise the request's credentials
	   // are tried.
	   boolean isValid = SessionManager.getInstance().check(request.getSession().getId());
	   if (!isValid) {
		   AuthenticateMethod auth = new AuthenticateMethod(request, response);
		   isValid = auth.authenticate();
		}
	   if (isValid) {
	   	HttpMethod method = null;
		   Logger.debug("Tao Broker Start AAction :: "+action);
		   try {
	    		System.currentTimeMillis();
			    // Constructors run inside the try, so a constructor that throws
			    // UnAuthorizedException, as SyncMethod's can, maps to 401 like a failure in
			    // execute.
			    if (action.equals("Mkcol")) {
	              method = new MkcolMethod(request, response);
	            }
			    else if (action.equals("Rename")) {
				   method = new RenameMethod(request, response);
				} else if (action.equals("Move")) {
				  method = new MoveMethod(request, response);
				} else if (action.equals("Copy")) {
				  method = new CopyMethod(request, response);
				} else if (action.equals("Delete")) {
				  method = new DeleteMethod(request, response);
				} else if (action.equals("Restore")) {
				  method = new RestoreMethod(request, response);
				} else if (action.equals("Propfind")) {
					method = new PropfindMethod(request, response);
				} else if (action.equals("revisionfind")) {
					method = new SearchRevisionMethod(request, response);
				} else if (action.equals("Proppatch")) {
					method = new ProppatchMethod(request, response);
				} else if (action.equals("Sync")) {
					method = new SyncMethod(request, response);
				} else if (action.equals("Get")) {
		  		method = new GetMethod(request, response);
				} else if (action.equals("Share")) {
		  		method = new ShareMethod(request, response);
				} else if (action.equals("SendMail")) {
					method = new SendMailMethod(request, response);
				} else if (action.equals("SendLinkMail")) {
					method = new SendLinkMailMethod(request, response);
				} else if (action.equals("Grant")) {
					method = new GrantMethod(request, response);
				} else if (action.equals("Search")) {
					// Search is the only action that switches the reply to JSON.
					response.setContentType("application/json; charset=UTF-8");
					method = new SearchMethod(request, response);
				} else if (action.equals("Trash")) {
				  method = new TrashMethod(request, response);			  
				} else if (action.equals("Authenticate")) {
			  		method= new AuthenticateMethod(request, response);	  	
		    	} else {
					// Unknown actions get 501 and no body.
					response.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
					return;
				}
				try {
					// Verification runs only when licensing is enabled, and after construction so
					// it can see the chosen method. A NullPointerException from it is reported as
					// 406.
					if(Conf.useLicense()) {
						EFCertificate.getInstance().verify(request, method);
					}
				} catch (NullPointerException e) {
					Logger.error(e, e.fillInStackTrace());
					response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
					return;
				}
				// For Sync, execute runs check and then sync, so its ForbiddenException and
				// ConflictException arrive below as 403 and 409.
				method.execute();
		}catch(ExpireLimitException e) {
				// These four certificate and crypto exceptions all map to 406 after being logged.
				Logger.error(e, e.fillInStackTrace());
				response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
				return;
			}catch (ServerkeyValidateException e) {
				Logger.error(e, e.fillInStackTrace());
				response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
				return;
			}catch (DomainValidateException e) {
				Logger.error(e, e.fillInStackTrace());
				response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
				return;
			}catch (CryptoException e) {
				Logger.error(e, e.fillInStackTrace());
				response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
				return;
			}catch(CreateFailureException e) {
				// CreateFailureException returns without setting a status or writing a body.
				return;
			} catch(UnAuthorizedException e) {
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			} catch(ForbiddenException e) {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return ;
			} catch(NotFoundException e) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			} catch (NotAvailableResourceException e) {
				// NotFoundException and NotAvailableResourceException both give 404.
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
		    } catch(ConflictException e) {
				response.setStatus(HttpServletResponse.SC_CONFLICT);
				return;
			} catch(LengthRequiredException e) {
				response.setStatus(HttpServletResponse.SC_LENGTH_REQUIRED);
				return;
			} catch(OverFlowException e) {
				response.setStatus(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE);
				return;
			} catch(LengthTooLongException e) {
				response.setStatus(HttpServletResponse.SC_REQUEST_URI_TOO_LONG);
				return;
			} catch(com.cytalix.ef.protocol.SecurityException e) {
				// The protocol's own SecurityException is reported as 416, and
				// NotAvailableException as 417.
				response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
			   return;
			} catch(NotAvailableException e) {
				response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
			   return;
			} catch(Exception e) {
				// Any other exception is printed, logged and reported as 500.
				e.printStackTrace();
				Logger.error(e, e.fillInStackTrace());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
		  // Reached only after execute returns normally; the reply is whatever body the method
		  // built.
		  out.println(method.getBody());
		  return;
	   }
	   // Failed authentication gets 401 with no body.
	   response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
   }
   
   protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	   // GET requests take the same path as POST.
	   this.doPost(req, resp);
   }
}
