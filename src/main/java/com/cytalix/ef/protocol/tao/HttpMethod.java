/*
 * Base class for the request handlers in this package. It keeps the servlet request and response,
 * picks the login session from the REFERER header and stores that session's root. It also offers
 * an empty XML body, user-name extraction from a base64 auth value, and a status-code-to-exception
 * mapping. Subclasses call the two-argument constructor and override execute and log.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.protocol.ForbiddenException;
import com.cytalix.ef.protocol.InternalServerException;
import com.cytalix.ef.protocol.LengthRequiredException;
import com.cytalix.ef.protocol.LengthTooLongException;
import com.cytalix.ef.protocol.NotAvailableException;
import com.cytalix.ef.protocol.NotFoundException;
import com.cytalix.ef.protocol.OverFlowException;
import com.cytalix.ef.protocol.UnAuthorizedException;
import com.cytalix.ef.protocol.xml.XMLHelper;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.NotAvailableResourceException;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.user.UserException;
import com.cytalix.ef.util.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Base64;

public class HttpMethod {
    
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected String root;
    /**
     * Session chosen by the constructor; it stays null when no matching attribute exists or the
     * fallback below does not apply.
     */
    protected LoginSessionListener login;

    public HttpMethod() {
    }
    
    public HttpMethod(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
        
        try {
        	String[] uri = request.getHeader("REFERER").split("/");
        	// admin pages use the admin login session
        	if ( uri.length > 3 && ("admin".equals(uri[3]) || ("tao".equals(uri[3]) && uri.length > 4 && "explorer.jsp".equals(uri[4]))) )
        	{
               		login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
        	}
        	else
        		login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");
        } catch (NullPointerException e) {
           	// Without a REFERER header, getHeader returns null and split throws
           	// NullPointerException; such requests fall back to the regular login attribute.
           	if(request.getHeader("REFERER") == null) {
                login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");
				Logger.info("agent \ub85c\uadf8\uc778\uc815\ubcf4 \ud655\uc778 : " + (login == null ? null : login.getUserid()));
            }
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
            // For any other exception the regular login is used only when there is no REFERER,
            // otherwise login stays null.
            if(request.getHeader("REFERER") == null) {
                login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");
            }
        }        
        // root is empty when no login was found.
        this.root = login != null ? login.getRoot() : "";
    }

    public void execute() 
	throws NotAvailableResourceException, UnAuthorizedException, 
	CreateFailureException, OverFlowException, InternalServerException, 
	com.cytalix.ef.protocol.SecurityException, NumberFormatException, NotFoundException, ConflictException, 
	LengthRequiredException, LengthTooLongException, NotAvailableException,
	ForbiddenException, UserException, IOException,
	ServletException
	{}

    /**
     * Default body is the XML header followed directly by the tail, with no content between.
     */
    public String getBody() { return XMLHelper.getXmlHeader() + XMLHelper.getXmlTail();  }
    
    public void log() throws CreateFailureException {}
	
	/**
	 * Decodes with the MIME decoder, which skips line breaks, and returns the text before the
	 * first colon. Example: base64 of "user1:pw" yields "user1". A decoding error or a missing
	 * colon is logged and yields an empty string.
	 */
	public String decodeAuth(String auth) {
		try {
			Base64.Decoder decoder = Base64.getMimeDecoder();
			byte[] bytes = decoder.decode(auth);
			String text = new String(bytes).toString();
			
			return text.substring(0, text.indexOf(":"));
		}
		catch(Exception ex) { Logger.error(ex, ex.fillInStackTrace()); }
		
		return "";
	}

    /**
     * Codes below 400 return normally; listed codes throw their own exception, and any other code
     * of 400 or more, such as 405 or 500, throws InternalServerException.
     */
    public void makeException(int code) throws InternalServerException, UnAuthorizedException, NotFoundException, ConflictException, LengthRequiredException, OverFlowException, LengthTooLongException, com.cytalix.ef.protocol.SecurityException, NotAvailableException, ForbiddenException {
        if( code == 401 ) throw new UnAuthorizedException();
        else if( code == 403 ) throw new ForbiddenException();
        else if( code == 404 ) throw new NotFoundException();
        else if( code == 409 ) throw new ConflictException();
        else if( code == 411 ) throw new LengthRequiredException();
        else if( code == 413 ) throw new OverFlowException();
        else if( code == 414 ) throw new LengthTooLongException();
        else if( code == 416 ) throw new com.cytalix.ef.protocol.SecurityException();
        else if( code == 417 ) throw new NotAvailableException();
        else if( code >= 400 ) throw new InternalServerException();
    }
}
