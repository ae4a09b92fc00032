/*
 * Builds a sample certificate and prints its delimited form for inspection by eye. Nothing is
 * asserted, and applyDate, which is never set, prints as null.
 */
package com.cytalix.commons.crypto;

import junit.framework.TestCase;

public class CertificateTest extends TestCase {

	public void testCert(){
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
	}
}
