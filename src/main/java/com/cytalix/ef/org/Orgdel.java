/*
 * Deleted-org record: extends Org with string fields for the org path, a did, the deletion folder
 * path, a deleted-item index and a transfer type. Each field has a plain getter and setter, and
 * the class has no other logic.
 */
package com.cytalix.ef.org;

//삭제된 조직 정보관련 클래스
public class Orgdel extends Org {
    private String orgpath;                 //조직PATH 정보
    private String did;
    private String delete_path;             //삭제폴더 정보
    private String didx;                    //삭제된 파일/폴더 index;
    private String transfer;                //transmit_list에 넣을 유형값


    public String getDidx() {
        return didx;
    }

    public void setDidx(String didx) {
        this.didx = didx;
    }

    public String getOrgpath() {
        return orgpath;
    }

    public void setOrgpath(String orgpath) {
        this.orgpath = orgpath;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDelete_path() {
        return delete_path;
    }

    public void setDelete_path(String delete_path) {
        this.delete_path = delete_path;
    }

    public String getTransfer() {
        return transfer;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }

}
