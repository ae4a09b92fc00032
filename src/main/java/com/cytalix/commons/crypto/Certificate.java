/*
 * Holds the fields of a license-style certificate and converts them to and from one delimited
 * string. toString writes the 15 fields in a fixed order, each followed by token. newCertificate
 * splits such a string on token and fills the fields back in that same order. The two methods must
 * therefore change together and use the same token value. This string form is what CertUtil
 * encrypts and decrypts.
 */
package com.cytalix.commons.crypto;

import java.util.StringTokenizer;

public class Certificate {

	private String siteName;
	private String licenseType;
	private String uniqueKey;
	private String issueDate;
	private String rolloverDate;
	private String applyDate;
	private String expireDate;
	private String domain;
	private int rolloverAvailable;
	private int userCount;
    private String namuDomain;
    private short userLimit;
    private short expireLimit;
    private short domainLimit;
    private short serverkeyLimit;
    
	
	/**
	 * Package-visible and settable. StringTokenizer treats every character of this value as a
	 * separate delimiter, so a multi-character value splits on any one of its characters.
	 */
	String token = "|";
	
	public String getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public String getRolloverDate() {
		return rolloverDate;
	}

	public void setRolloverDate(String rolloverDate) {
		this.rolloverDate = rolloverDate;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getRolloverAvailable() {
		return rolloverAvailable;
	}

	public void setRolloverAvailable(int rolloverAvailable) {
		this.rolloverAvailable = rolloverAvailable;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public String getNamuDomain() {
		return namuDomain;
	}

	public void setNamuDomain(String namuDomain) {
		this.namuDomain = namuDomain;
	}

	public short getUserLimit() {
		return userLimit;
	}

	public void setUserLimit(short userLimit) {
		this.userLimit = userLimit;
	}

	public short getExpireLimit() {
		return expireLimit;
	}

	public void setExpireLimit(short expireLimit) {
		this.expireLimit = expireLimit;
	}

	public short getDomainLimit() {
		return domainLimit;
	}

	public void setDomainLimit(short domainLimit) {
		this.domainLimit = domainLimit;
	}

	public short getServerkeyLimit() {
		return serverkeyLimit;
	}

	public void setServerkeyLimit(short serverkeyLimit) {
		this.serverkeyLimit = serverkeyLimit;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * With the tests' sample this yields
	 * 테스트사이트|01|abcdef|20090703|20090803|null|20090903|customer.example|40|400|license.vendor.example|0|1|1|1|
	 * — an unset String field prints as null. The trailing token adds no extra token when the
	 * string is parsed back.
	 */
	public String toString() {
		StringBuffer retVal = new StringBuffer();

		retVal.append(siteName).append(token);
		retVal.append(licenseType).append(token);
		retVal.append(uniqueKey).append(token);
		retVal.append(issueDate).append(token);
		retVal.append(rolloverDate).append(token);
		retVal.append(applyDate).append(token);
		retVal.append(expireDate).append(token);
		retVal.append(domain).append(token);
		retVal.append(rolloverAvailable).append(token);
		retVal.append(userCount).append(token);
		retVal.append(namuDomain).append(token);
		retVal.append(userLimit).append(token);
		retVal.append(expireLimit).append(token);
		retVal.append(domainLimit).append(token);
		retVal.append(serverkeyLimit).append(token);
		
		return retVal.toString();
	}

	public void newCertificate (String certString) throws Exception
	{
		// Empty tokens are skipped, so a field holding an empty string vanishes and leaves 14
		// tokens. A field containing the token character adds one token. Both cases fail the count
		// check below.
		StringTokenizer token_tmp = new StringTokenizer(certString, token);
		
		// Fixes the format at exactly 15 fields and guarantees that every nextToken call below has
		// a token to return.
		if (token_tmp.countTokens() != 15) throw new Exception("올바르지않은 데이터를 입력했습니다");

		siteName = token_tmp.nextToken();
		licenseType = token_tmp.nextToken();
		uniqueKey = token_tmp.nextToken();
		issueDate = token_tmp.nextToken();
		rolloverDate = token_tmp.nextToken();
		applyDate = token_tmp.nextToken();
		expireDate = token_tmp.nextToken();
		domain = token_tmp.nextToken();
		// A non-numeric value, or for the short fields one outside -32768 to 32767, throws
		// NumberFormatException after the fields above have already been overwritten.
		try {
            rolloverAvailable =  Integer.parseInt(token_tmp.nextToken());
            userCount =  Integer.parseInt(token_tmp.nextToken());
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            throw ne;
        }
		namuDomain = token_tmp.nextToken();
		try {
            userLimit =  Short.parseShort(token_tmp.nextToken());
            expireLimit =  Short.parseShort(token_tmp.nextToken());
            domainLimit =  Short.parseShort(token_tmp.nextToken());
            serverkeyLimit =  Short.parseShort(token_tmp.nextToken());
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            throw ne;
        }
		
	}
}
