/*
 * Mutable bean describing one file transmission. It holds sender and recipient, subject, message,
 * size and path, send, receive and limit dates, download counts and limits, status, an attached
 * Resource array, and a set of sequence, receiver and user fields. Every field has a plain getter
 * and setter with no checks, so values come back exactly as they were set.
 */
package com.cytalix.ef.transmit;

import com.cytalix.ef.resource.Resource;

public class Transmission {
    /**
     * The values 1, 2, 4 and 8 each occupy a separate bit, so several can be OR'ed into one int
     * and tested with AND; for example, SEND | REMOVETO = 5, and 5 & RECEIVE = 0.
     */
    public static final int SEND = 1;
    public static final int RECEIVE = 2;
    public static final int REMOVETO = 4;
    public static final int REMOVEFROM = 8;

    /**
     * Shared by the getRes/setRes and getResource/setResource pairs. Both setters keep the
     * caller's array reference, so later changes to that array show through either getter.
     */
    private Resource res[];
    private String id;
    private String idx;
    private String folderid;
    /**
     * Stored as an int, so the largest size it can hold is 2,147,483,647.
     */
    private int size;
    private String to;
    private String from;
    private String subject;
    private String message;
    private String path;
    private int status;
    /**
     * downcount and limitcount are independent ints, and nothing here compares them or stops
     * downcount from passing limitcount.
     */
    private int downcount;
    private int limitcount;
    /**
     * Dates are plain strings with no format checked here, so whatever text is set is returned
     * unchanged.
     */
    private String senddate;
    private String recvdate;
    private String limitdate;

    private String di_seq;
    private String ri_s;
    private String ri_u;
    private String ri_t;
    private String pw;
    private String userid;
    private String filename;
    private String username;
    private String orgname;
    
    private int file_type;
    private String target;
    private String seq;

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public Resource[] getRes() {
        return res;
    }

    public void setRes(Resource[] res) {
        this.res = res;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDi_seq() {
        return di_seq;
    }

    public void setDi_seq(String di_seq) {
        this.di_seq = di_seq;
    }

    public String getRi_s() {
        return ri_s;
    }

    public void setRi_s(String ri_s) {
        this.ri_s = ri_s;
    }

    public String getRi_u() {
        return ri_u;
    }

    public void setRi_u(String ri_u) {
        this.ri_u = ri_u;
    }

    public String getRi_t() {
        return ri_t;
    }

    public void setRi_t(String ri_t) {
        this.ri_t = ri_t;
    }

    public String getIdx() {
        return idx;
    }

    public String getFolderid() {
        return folderid;
    }

    public String getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }

    public String getFrom() {
        return from;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getRecvdate() {
        return recvdate;
    }

    public Resource[] getResource() {
        return res;
    }

    public String getSenddate() {
        return senddate;
    }

    public int getStatus() {
        return status;
    }

    public String getTo() {
        return to;
    }

    public int getDowncount() {
        return downcount;
    }

    public String getId() {
        return id;
    }

    public int getLimitcount() {
        return limitcount;
    }

    public String getLimitdate() {
        return limitdate;
    }

    public String getPw() {
        return pw;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setFolderid(String folderid) {
        this.folderid = folderid;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRecvdate(String recvdate) {
        this.recvdate = recvdate;
    }

    public void setResource(Resource[] res) {
        this.res = res;
    }

    public void setSenddate(String senddate) {
        this.senddate = senddate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setDowncount(int downcount) {
        this.downcount = downcount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLimitcount(int limitcount) {
        this.limitcount = limitcount;
    }

    public void setLimitdate(String limitdate) {
        this.limitdate = limitdate;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

}
