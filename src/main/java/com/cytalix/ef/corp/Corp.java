/*
 * Holds one corporation's record as plain fields: identity, contact and address strings, plus
 * integer limits and usage counters for disk, users, transfer speed and transfer capacity, and a
 * total. The constructor calls init, which copies domain and port from the host configuration and
 * sets admin, ceo, phone and fax to empty strings. Every other String field stays null and every
 * other int stays 0 until its setter is called. Getters and setters copy values in and out with no
 * validation.
 */
package com.cytalix.ef.corp;

import com.cytalix.ef.config.Conf;

/**
 * DTO(Data Transfer Object) class for a corporation.
 */

public class Corp {
    /**
     * CorpFactory uses this id both as given and upper-cased, and prefixes it with a dot to name
     * the corporation folder, e.g. "acme" becomes ".acme".
     */
    private String corpid;
    private String name;
    /**
     * CorpFactory records this value as the owning userid of every corporation folder it creates.
     */
    private String admin;
    private String number;
    private String ceo;
    private String conditions;
    private String item;
    private String status;
    private String type;
    private String website;
    private String regdate;
    private String phone;
    private String fax;
    private String email;
    private String regnumber;
    private String searchable;
    private String zipcode;
    private String addr1;
    private String addr2;
    private String updated;
    private String domain;
    private int svrport;
    /**
     * CorpFactory.addCorp passes this value as the disk size of the corporation folder.
     */
    private int disklimit;
    private int diskused;
    private int userlimit;
    private int userused;
    private int upspdlimit;
    private int dnspdlimit;
    private int upcaplimit;
    private int dncaplimit;
    /**
     * Set only through setTotal; no computation in this class fills it.
     */
    private int total;

    public Corp() {
        init();
    }

    /**
     * Public, so calling it again after setters resets domain, svrport, admin, ceo, phone and fax
     * to their defaults and discards the values set earlier.
     */
    public void init() {
    	// Domain and port are read from host configuration at construction time, so an object
    	// built before a configuration change keeps the old values.
    	this.domain = Conf.getHostDomain();
    	this.svrport = Conf.getHostPort();
    	// These four start as empty strings rather than null, unlike the other String fields.
    	this.admin = "";
    	this.ceo= "";
    	this.phone = "";
    	this.fax = "";
    }

    public int getTotal() {
    	return total;
    }

    public String getAdmin() {
    	return admin;
    }

    public String getCeo() {
    	return ceo;
    }

    public String getConditions() {
    	return conditions;
    }

    public String getCorpid() {
    	return corpid;
    }

    public int getDisklimit() {
    	return disklimit;
    }

    public int getDiskused() {
    	return diskused;
    }

    public int getDncaplimit() {
    	return dncaplimit;
    }

    public int getDnspdlimit() {
    	return dnspdlimit;
    }

    public String getDomain() {
    	return domain;
    }

    public String getItem() {
    	return item;
    }

    public String getName() {
    	return name;
    }

    public String getNumber() {
    	return number;
    }

    public String getRegdate() {
    	return regdate;
    }

    public String getStatus() {
    	return status;
    }

    public int getSvrport() {
    	return svrport;
    }

    public String getType() {
    	return type;
    }

    public int getUpcaplimit() {
    	return upcaplimit;
    }

    public int getUpspdlimit() {
    	return upspdlimit;
    }

    public int getUserlimit() {
    	return userlimit;
    }

    public int getUserused() {
    	return userused;
    }

    public String getWebsite() {
    	return website;
    }

    public String getPhone() {
    	return phone;
    }

    public String getFax() {
    	return fax;
    }

    public String getEmail() {
    	return email;
    }

    public String getRegnumber() {
    	return regnumber;
    }

    public void setTotal(int total) {
    	this.total = total;
    }


    public void setAdmin(String admin)
    {
        this.admin = admin;
    }

    public void setCeo(String ceo)
    {
        this.ceo = ceo;
    }

    public void setConditions(String conditions)
    {
        this.conditions = conditions;
    }

    public void setCorpid(String corpid)
    {
        this.corpid = corpid;
    }

    /**
     * Stored as an int, so the disk limit is bounded by Integer.MAX_VALUE.
     */
    public void setDisklimit(int disklimit)
    {
        this.disklimit = disklimit;
    }

    public void setDiskused(int diskused)
    {
        this.diskused = diskused;
    }

    public void setDncaplimit(int dncaplimit)
    {
        this.dncaplimit = dncaplimit;
    }

    public void setDnspdlimit(int dnspdlimit)
    {
        this.dnspdlimit = dnspdlimit;
    }

    /**
     * Replaces the host domain that init set.
     */
    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public void setItem(String item)
    {
        this.item = item;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public void setRegdate(String regdate)
    {
        this.regdate = regdate;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * Replaces the host port that init set; no range check is applied.
     */
    public void setSvrport(int svrport)
    {
        this.svrport = svrport;
    }
   
    public void setType(String type)
    {
        this.type = type;
    }

    public void setUpcaplimit(int upcaplimit)
    {
        this.upcaplimit = upcaplimit;
    }

    public void setUpspdlimit(int upspdlimit)
    {
        this.upspdlimit = upspdlimit;
    }

    public void setUserlimit(int userlimit)
    {
        this.userlimit = userlimit;
    }

    public void setUserused(int userused)
    {
        this.userused = userused;
    }

    public void setWebsite(String website)
    {
        this.website = website;
    }

    public void setPhone(String phone) {
    	this.phone = phone;
    }

    public void setFax(String fax) {
    	this.fax = fax;
    }

    public void setEmail(String email) {
    	this.email = email;
    }

    public void setRegnumber(String regnumber) {
    	this.regnumber = regnumber;
    }

	public String getSearchable() {
		return searchable;
	}

	/**
	 * Kept as text; this class does not interpret or restrict its value.
	 */
	public void setSearchable(String searchable) {
		this.searchable = searchable;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getAddr1() {
		return addr1;
	}

	public void setAddr1(String addr1) {
		this.addr1 = addr1;
	}

	public String getAddr2() {
		return addr2;
	}

	public void setAddr2(String addr2) {
		this.addr2 = addr2;
	}

	public String getUpdated() {
		return updated;
	}

	/**
	 * Kept as a plain String like regdate; no date format is enforced here.
	 */
	public void setUpdated(String updated) {
		this.updated = updated;
	}
}
