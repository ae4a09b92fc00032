/*
 * Holds one organization record as mutable fields that are set through setters and read through
 * getters, with a JSON export of a subset of them. The constructor runs init, which gives orgid
 * and orgpid empty strings so they are not null on a fresh object, while every other reference
 * field starts null and every int field starts at zero. toJSON copies sixteen of the fields into a
 * new JSONObject. Fields such as time, diskType, secret, parentid, path, idx, lang and leader are
 * kept only on the object and never reach that output.
 */
package com.cytalix.ef.org;

import com.cytalix.ef.config.MultiLang;

import org.json.JSONObject;

//单个组织信息类
public class Org
{
    /**
     * Named values for diskType; a new Org has diskType 0, which equals DISK_TYPE_WORM until
     * setDiskType changes it.
     */
    public static final int DISK_TYPE_WORM  = 0;
    public static final int DISK_TYPE_EWORM = 1;

    private String          corpid;
    private String          sysid;
    private String          orgid;
    private String          orgpid;
    private String          folderid;
    private String          name;
    private int             depth;
    private int             order;
    private String          desc;
    private String          flag;
    private String          regdate;
    private String          userid;
    private int             lidx;
    private int             ridx;
    /**
     * time, diskType, secret and parentid have getters and setters, but toJSON does not write
     * them, so they are lost when an Org is sent as JSON.
     */
    private int             time;
    private int             diskType;
    private int             total;
    private String          approver;
    private int             secret;
    private String          parentid;

    /**
     * path, parent_path and idx are likewise only reachable through their accessors and are absent
     * from the JSON output.
     */
    private String          path;
    private String          parent_path;

    private int             idx;

    private MultiLang       lang;

    /**
     * leader, agentid, ta_orgid and lang are also left out of toJSON.
     */
    private String          leader;    // 负责人
    private String          agentid;   // 代理ID
    private String          ta_orgid;

    /**
     * Delegates to init, so the empty-string defaults for orgid and orgpid apply to every new
     * instance.
     */
    public Org()
    {
        init();
    }

    /**
     * Resets only orgid and orgpid to empty strings; calling it on a populated object leaves every
     * other field unchanged.
     */
    public void init()
    {
        orgid = "";
        orgpid = "";
    }

    public String getTa_orgid()
    {
        return ta_orgid;
    }

    public void setTa_orgid(String ta_orgid)
    {
        this.ta_orgid = ta_orgid;
    }

    public String getAgentid()
    {
        return agentid;
    }

    public void setAgentid(String agentid)
    {
        this.agentid = agentid;
    }

    public String getLeader()
    {
        return leader;
    }

    public void setLeader(String leader)
    {
        this.leader = leader;
    }

    public MultiLang getLang()
    {
        return lang;
    }

    public void setLang(MultiLang lang)
    {
        this.lang = lang;
    }

    public String getParentid()
    {
        return parentid;
    }

    public void setParentid(String parentid)
    {
        this.parentid = parentid;
    }

    public int getSecret()
    {
        return secret;
    }

    public void setSecret(int secret)
    {
        this.secret = secret;
    }

    public String getApprover()
    {
        return approver;
    }

    public void setApprover(String approver)
    {
        this.approver = approver;
    }

    public int getDiskType()
    {
        return diskType;
    }

    public void setDiskType(int diskType)
    {
        this.diskType = diskType;
    }

    public int getTime()
    {
        return time;
    }

    public void setTime(int time)
    {
        this.time = time;
    }

    public String getCorpid()
    {
        return corpid;
    }

    public String getSysid()
    {
        return sysid;
    }

    public String getOrgid()
    {
        return orgid;
    }

    public String getOrgpid()
    {
        return orgpid;
    }

    public String getFolderid()
    {
        return folderid;
    }

    public int getDepth()
    {
        return depth;
    }

    public String getDesc()
    {
        return desc;
    }

    public String getName()
    {
        return name;
    }

    public int getOrder()
    {
        return order;
    }

    public String getRegdate()
    {
        return regdate;
    }

    public String getUserid()
    {
        return userid;
    }

    public String getFlag()
    {
        return flag;
    }

    public int getTotal()
    {
        return total;
    }

    public int getLidx()
    {
        return lidx;
    }

    public int getRidx()
    {
        return ridx;
    }

    public void setCorpid(String corpid)
    {
        this.corpid = corpid;
    }

    public void setSysid(String sysid)
    {
        this.sysid = sysid;
    }

    public void setOrgid(String orgid)
    {
        this.orgid = orgid;
    }

    public void setOrgpid(String orgpid)
    {
        this.orgpid = orgpid;
    }

    public void setFolderid(String folderid)
    {
        this.folderid = folderid;
    }

    public void setDepth(int depth)
    {
        this.depth = depth;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public void setRegdate(String regdate)
    {
        this.regdate = regdate;
    }

    public void setUserid(String userid)
    {
        this.userid = userid;
    }

    public void setFlag(String flag)
    {
        this.flag = flag;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }

    public void setLidx(int lidx)
    {
        this.lidx = lidx;
    }

    public void setRidx(int ridx)
    {
        this.ridx = ridx;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getParent_path()
    {
        return parent_path;
    }

    public void setParent_path(String parent_path)
    {
        this.parent_path = parent_path;
    }

    public int getIdx()
    {
        return idx;
    }

    public void setIdx(int idx)
    {
        this.idx = idx;
    }

    /**
     * Builds a fresh JSONObject on each call. With org.json, putting a null value removes the key,
     * so null string fields such as name, desc or approver are absent from the result, while orgid
     * and orgpid appear as empty strings unless a setter has made them null. Int fields are
     * written as numbers, so depth, order, lidx, ridx and total show 0 when they were never set.
     */
    public JSONObject toJSON()
    {
        JSONObject result = new JSONObject();

        try
        {
            result.put("corpid", this.corpid);

            result.put("sysid", this.sysid);

            result.put("orgid", this.orgid);

            result.put("orgpid", this.orgpid);

            result.put("folderid", this.folderid);

            result.put("name", this.name);

            result.put("depth", this.depth);

            result.put("order", this.order);

            result.put("desc", this.desc);

            result.put("flag", this.flag);

            result.put("regdate", this.regdate);

            result.put("userid", this.userid);

            result.put("lidx", this.lidx);

            result.put("ridx", this.ridx);

            result.put("total", this.total);

            result.put("approver", this.approver);
        }
        catch (Exception ex)
        {
            // Any exception is printed and not rethrown, so the method still returns the object as
            // filled up to that point.
            ex.printStackTrace();
        }

        return result;
    }
}
