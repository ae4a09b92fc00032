/*
 * Exercises CertUtil by hand rather than through assertions. main writes a sample certificate to
 * mycert.cer, prints an in-memory encrypted copy, then reads mycert.cer back and prints it. The
 * order matters because testCertLoad reads the file that testCert writes. All three steps need
 * des.key, private.key and public.key in the working directory. Errors are printed rather than
 * failing a test.
 */
package com.cytalix.commons.crypto;

import com.cytalix.commons.crypto.exceptions.CryptoException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import junit.framework.TestCase;

public class CertUtilTest extends TestCase {

	public void setUp() throws Exception {
	}

	public void tearDown() throws Exception {
	}

	
	public static void main(String args[]) throws FileNotFoundException, IOException, ClassNotFoundException {
        // Encodes the text as EUC-KR and decodes it with the platform default charset, so the
        // printed result depends on that default.
        String str = new String("하나둘".getBytes("euc-kr"));
        System.out.println(str);
    	
    	CertUtilTest test = new CertUtilTest();
    	
    	// testCert returns this, which lets the export run on the same object right after the file
    	// is written.
    	test.testCert().testCertExport();
    	
    	test.testCertLoad();
	}

	public CertUtilTest testCert() {
		Certificate cert = new Certificate();
        cert.setSiteName("테스트사이트");
        cert.setLicenseType("01");
        cert.setUniqueKey("abcdef");
        cert.setIssueDate("20090703");
        cert.setRolloverDate("20090803");
        cert.setExpireDate("20090903");
        cert.setDomain("customer.example");
        cert.setRolloverAvailable(40);
        cert.setUserCount(400);
        cert.setNamuDomain("license.vendor.example");
        // The short casts are needed because integer literals are int. applyDate is never set, so
        // toString writes it as the text null.
        cert.setUserLimit((short)0);
        cert.setExpireLimit((short)1);
        cert.setDomainLimit((short)1);
        cert.setServerkeyLimit((short)1);
        System.out.println(cert.toString());
        
        CertUtil cu = new CertUtil();
        String symKey = "des.key";
        String rsaPrivKey = "private.key";
        String rsaPubKey = "public.key";
        
        try {
			cu.saveCert("mycert.cer", symKey, rsaPrivKey, rsaPubKey, cert);
		} catch (CryptoException e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		
		return this;
	}
	

	public CertUtilTest testCertExport() throws FileNotFoundException, IOException, ClassNotFoundException {
		Certificate cert = new Certificate();
        cert.setSiteName("테스트사이트");
        cert.setLicenseType("01");
        cert.setUniqueKey("abcdef");
        cert.setIssueDate("20090703");
        cert.setRolloverDate("20090803");
        cert.setExpireDate("20090903");
        cert.setDomain("customer.example");
        cert.setRolloverAvailable(40);
        cert.setUserCount(400);
        cert.setNamuDomain("license.vendor.example");
        cert.setUserLimit((short)0);
        cert.setExpireLimit((short)1);
        cert.setDomainLimit((short)1);
        cert.setServerkeyLimit((short)1);
        System.out.println(cert.toString());
        
        CertUtil cu = new CertUtil();
        String symKey = "des.key";
        String rsaPrivKey = "private.key";
        String rsaPubKey = "public.key";
        
		// Loading keys directly means IOException and ClassNotFoundException escape as they are,
		// instead of becoming CryptoException codes.
		Key sk = KeyUtil.loadKey(symKey);
		PrivateKey privk = (PrivateKey)KeyUtil.loadKey(rsaPrivKey);
		PublicKey pubk = (PublicKey)KeyUtil.loadKey(rsaPubKey);
		
      
		try {
			// The encrypted bytes are turned into text with the platform default charset, only for
			// display.
			System.out.println(">>>>>>>>>>>" + new String(cu.getEncryptedCert(sk, privk, pubk, cert.toString())));
        
		} catch (CryptoException e) {
			System.out.println(e.toString());
			e.printStackTrace();
        }
		
		return this;
	}
	
	

	public void testCertLoad() throws UnsupportedEncodingException {
        CertUtil cu = new CertUtil();
        
        Certificate cert=null;
        try {
            String rsaPrivKey = "private.key";
            cert = cu.loadCert("mycert.cer", rsaPrivKey);
        } catch (CryptoException e) {
            System.out.println(e.toString());
            e.printStackTrace();
        }

        // If loadCert threw, cert is still null here and this line throws NullPointerException.
        System.out.println(cert.toString());
	}
}
