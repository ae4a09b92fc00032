/*
 * Servlet that loads the licence certificate as soon as it is created, logging any load or
 * validation failure and then calling shutdown().
 */
package com.cytalix.ef.cert;

import com.cytalix.commons.crypto.exceptions.CryptoException;
import com.cytalix.ef.util.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class EFCertStartupLoader extends HttpServlet
{


	HttpServletResponse response;
	HttpServletRequest requset;

	/**
	 * Calling init() here loads the certificate at construction; a later init() by the container
	 * gets the cached singleton rather than reloading.
	 */
	public EFCertStartupLoader() throws ServletException
	{
		init();
	}

	/**
	 * Every catch branch does the same thing, logging the error and then calling shutdown().
	 */
	public void init()
	{
		try {
			@SuppressWarnings("unused")
			EFCertificate c = EFCertificate.getInstance();
		} catch (ExpireLimitException e) {
			Logger.error(e, e.fillInStackTrace());
			shutdown();
		} catch (ServerkeyValidateException e) {
			Logger.error(e, e.fillInStackTrace());
			shutdown();
		} catch (CryptoException e) {
			Logger.error(e, e.fillInStackTrace());
			shutdown();
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			shutdown();
		}
	}

	public void shutdown() {
	}
}
