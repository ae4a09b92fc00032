/*
 * Authenticates a request from a Base64 "userid:password" credential and, on success, registers
 * the user in the session manager. The constructor takes the credential from the Authorization
 * request parameter or, failing that, from the inherited login object, and execute then sets 401
 * when authentication fails.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.commons.crypto.exceptions.CryptoException;
import com.cytalix.ef.cert.ExpireLimitException;
import com.cytalix.ef.cert.ServerkeyValidateException;
import com.cytalix.ef.cert.UserLimitException;
import com.cytalix.ef.config.InvalidLicenseException;
import com.cytalix.ef.session.SessionManager;
import com.cytalix.ef.store.dbstore.user.UserChecker;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Base64;

public class AuthenticateMethod extends HttpMethod {
	private String userid;
	private String userpass;

	public AuthenticateMethod(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);

		String authorization = request.getParameter("Authorization");

		if (authorization == null) {
			if (login != null) {
				authorization = login.getAuthorization();
			}
		}
		// With no credential anywhere, both fields become empty strings and are checked as such.
		if (authorization == null || authorization.isEmpty()) {
			userid = "";
			userpass = "";
		} else {
			decode(authorization);
		}
	}
	
	@Override
	public void execute() {
		if (!authenticate()) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		}
	}

	/**
	 * Returns the checker's verdict, but any of the listed license, server key, crypto, expiry or
	 * user-limit exceptions raised while loading the user or adding it to the session turns a
	 * matching credential into false.
	 */
	public boolean authenticate() {

		boolean isValid = UserChecker.check(userid, userpass);
		try {
			if (isValid) {
				User user = UserStore.getUser(userid);
				user.setPasswd(userpass);
				SessionManager.getInstance().addUser(user, request);
			}
			return isValid;
		} catch (InvalidLicenseException e) {
			return false;
		} catch (ServerkeyValidateException e) {
			return false;
		} catch (CryptoException e) {
			return false;
		} catch (ExpireLimitException e) {
			return false;
		} catch (UserLimitException e) {
			return false;
		}

	}

	/**
	 * The credential is split at the first colon, so "u1:p:x" gives userid "u1" and password
	 * "p:x". Without a colon, substring throws; the error is logged and both fields stay null.
	 */
	public void decode(String auth) {
		try {
			byte[] b = Base64.getMimeDecoder().decode(auth);
			String str = new String(b).toString();
			userid = str.substring(0, str.indexOf(":"));
			userpass = str.substring(str.indexOf(":") + 1);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
}
