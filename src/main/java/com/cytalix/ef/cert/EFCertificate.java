/*
 * Loads the licence certificate and private key from the configured licence directory into one
 * shared instance, then checks requests against it. getInstance() triggers loadCert(), which reads
 * the files through a CertValidation kept in a static field. loadCert() then rebuilds the
 * certificate as this subclass and runs the expiry and server-key checks. verify() and the static
 * checks read that same validator state, so a successful load must come first. When Conf turns
 * licensing off, nothing is loaded and getInstance() returns null.
 */
package com.cytalix.ef.cert;

import com.cytalix.commons.crypto.Certificate;
import com.cytalix.commons.crypto.exceptions.CryptoException;
import com.cytalix.commons.crypto.validator.CertValidation;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.protocol.tao.CopyMethod;
import com.cytalix.ef.protocol.tao.DeleteMethod;
import com.cytalix.ef.protocol.tao.GetMethod;
import com.cytalix.ef.protocol.tao.GrantMethod;
import com.cytalix.ef.protocol.tao.HttpMethod;
import com.cytalix.ef.protocol.tao.MkcolMethod;
import com.cytalix.ef.protocol.tao.MoveMethod;
import com.cytalix.ef.protocol.tao.ProppatchMethod;
import com.cytalix.ef.protocol.tao.RenameMethod;
import com.cytalix.ef.protocol.tao.RestoreMethod;
import com.cytalix.ef.protocol.tao.SearchMethod;
import com.cytalix.ef.protocol.tao.SendMailMethod;
import com.cytalix.ef.protocol.tao.ShareMethod;
import com.cytalix.ef.protocol.tao.TrashMethod;
import com.cytalix.ef.util.Logger;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Certificate wrapper for Enterprise Folder (the wrapper object made by singleton-pattern)
 *
 */
public class EFCertificate extends Certificate {
	/**
	 * Singleton instance; set by the private constructor and again by loadCert().
	 */
	private static EFCertificate cert = null;
	/**
	 * Validator that loaded the files; its expiry and server-key results are read by verify() and
	 * the static checks.
	 */
	private static CertValidation cv;
	/**
	 * Certificate as returned by the validator; checkExpireDate() reads its expire-limit flag from
	 * here, not from the singleton.
	 */
	private static Certificate c;

	/**
	 * Rebuilds this object from the string form of the loaded certificate; a failure is only
	 * printed, so construction still completes.
	 */
	private EFCertificate(Certificate c) {
		try {
			super.newCertificate(c.toString());
			cert = this;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads on the first call and returns the cached instance afterwards.
	 */
	public static EFCertificate getInstance()throws ExpireLimitException,ServerkeyValidateException, CryptoException {
		if (cert == null) {
			loadCert();
		}
		return cert;
	}

	/**
	 * The certificate is read from certificate.cer and the key from private.key, both in the
	 * licence path.
	 */
	private static void loadCert() throws ExpireLimitException,ServerkeyValidateException,CryptoException {
		if (Conf.useLicense()) {
			try {
				cv = new CertValidation();
				String certfile = Conf.getLicensePath() + File.separator + "certificate.cer";
				String keyfile = Conf.getLicensePath() + File.separator + "private.key";
				c = cv.loadCert(certfile, keyfile);
			} catch (IOException e) {
				e.printStackTrace();
			}

			cert = new EFCertificate(c);

			// Expiry is checked before the server key, so an expired licence reports
			// ExpireLimitException even when the key is also invalid.
			checkExpireDate();
			checkServerKey();
		}
	}

	public void verify(HttpServletRequest req, HttpMethod method)  throws ExpireLimitException, DomainValidateException, ServerkeyValidateException {

		// Once expired, expire limit 1 blocks every request and limit 2 blocks only the listed
		// methods. For example, an expired limit-2 licence lets any method outside the list go on
		// to the server-key and domain checks. Limit 0 blocks nothing.
		if (!cv.getIsOkExpiredate()) {
			if (cert.getExpireLimit() == 1) {
				throw new ExpireLimitException();
			} else if (cert.getExpireLimit() == 2) {
				if (method instanceof MkcolMethod
						|| method instanceof RenameMethod
						|| method instanceof MoveMethod
						|| method instanceof CopyMethod
						|| method instanceof DeleteMethod
						|| method instanceof RestoreMethod
						|| method instanceof ProppatchMethod
						|| method instanceof GetMethod
						|| method instanceof ShareMethod
						|| method instanceof SendMailMethod
						|| method instanceof GrantMethod
						|| method instanceof SearchMethod
						|| method instanceof TrashMethod
					) {
					throw new ExpireLimitException();
				}
			}
		}

		checkServerKey();
		checkDomain(req);
	}


	/**
	 * Prints the licence summary: expire limit 0, 1 and 2 appear as unlimit, limit and fragment,
	 * and licence type "0" appears as trial, any other type as formal.
	 */
	private void printCertInfo() {

		String expireType = "";

		if (this.getExpireLimit() == 0)
			expireType = "unlimit";
		else if (this.getExpireLimit() == 1)
			expireType = "limit";
		else if (this.getExpireLimit() == 2)
			expireType = "fragment";

		Logger.error("=================================================================");
		System.out.println( " - site name : " + this.getSiteName());
		System.out.println();
		System.out.println("=================================================================");
		System.out.println("      Enterprise Folder v2.1 License Information - " + ( this.getLicenseType().equals("0") ? "trial" : "formal" ));
		System.out.println("-----------------------------------------------------------------");
		System.out.println( " - site name : " + this.getSiteName());
		System.out.println( " - site domain : " + this.getDomain());
		System.out.println( " - site code : " + this.getUniqueKey());
		System.out.println( " - create date : " + this.getIssueDate());
		System.out.println( " - expire date : " + this.getExpireDate());
		System.out.println( " - rollover date : " + this.getRolloverDate());
		System.out.println( " - user count : " + this.getUserCount());
		System.out.println();
		System.out.println( " - domain : " + (this.getDomainLimit()==0? "unlimit" : "limit"));
		System.out.println( " - expiredate : " + expireType );
		System.out.println( " - user : " + (this.getUserLimit() == 0 ? "unlimit" : "limit" ));
		System.out.println("-----------------------------------------------------------------");
		System.out.println();
	}

	/**
	 * Unlike verify(), this rejects an expired licence for both limit 1 and limit 2, so an already
	 * expired limit-2 licence fails at load time.
	 */
	public static void checkExpireDate() throws ExpireLimitException {
		if ( !cv.getIsOkExpiredate() ) {
			if ( c.getExpireLimit() == 1 || c.getExpireLimit() == 2)   {
				throw new ExpireLimitException();
			}
		}
	}

	public static void checkServerKey()
		throws ServerkeyValidateException
	{
		// Any non-zero status from the validator counts as a failed server key.
		short status = cv.getIsOkServerkey();

		if ( status != 0 ) {
			throw new ServerkeyValidateException();
		}
	}

	public static void checkDomain(HttpServletRequest req)
		throws DomainValidateException
	{
		// Only when the domain limit is 1, the host name the request was addressed to must equal
		// the licensed domain exactly, including case.
		String domain = req.getServerName();

		if  ( cert.getDomainLimit() == 1 && !domain.equals(cert.getDomain()) ) {
			throw new DomainValidateException();
		}
	}
}
