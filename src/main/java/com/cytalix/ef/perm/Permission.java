/*
 * Holds one permission record in memory: the company and folder it applies to, who it is granted
 * to, and a bit mask of rights. The factories in this package fill one in with setters, setting
 * corpid, folderid, target, targetid, removable, descent and perm, and then pass it to
 * PermissionCreator.addPermission. The int constants are single-bit rights that are OR-ed together
 * into the role presets below.
 */
package com.cytalix.ef.perm;

public class Permission {

  /**
   * Each right is a distinct power of two, so any combination fits in one int without collisions.
   * For example, LIST | SHARE = 1 + 16 = 17.
   */
  public static final int NOTHING = 0;
  public static final int LIST = 1;
  public static final int READ = 2;
  public static final int WRITE = 4;
  public static final int DELETE = 8;
  public static final int SHARE = 16;
  public static final int GRANT = 32;
  public static final int LOG = 64;
  public static final int QUOTA = 128;

  /**
   * Worked values: MANAGER_ORG_PERMISSION = 1+2+4+8+16 = 31, MANAGER_COOPERATE_PERMISSION = 17,
   * and SYSTEM_ADMIN_PERMISSION = 31+32 = 63. LOG and QUOTA are in none of the presets.
   */
  public static final int MANAGER_ORG_PERMISSION = LIST | READ | WRITE | DELETE | SHARE;// 机构管理员权限
  public static final int MANAGER_COOPERATE_PERMISSION = LIST | SHARE;// 合作管理员权限
  public static final int SYSTEM_ADMIN_PERMISSION = LIST | READ | WRITE | DELETE | SHARE | GRANT;// 系统管理员权限

  private String corpid;
  private String orgid;
  private String folderpid;
  private String folderid;
  private int permid;
  private int permpid;
  /**
   * This is the OR-ed mask of the constants above, e.g. 31 for an organization manager.
   */
  private int perm;
  private String targetid; // user, user group, duty group
  private String targetname;
  private String targetcorp;
  private String targetgroup; // Indicates the organization group name of user, not the member user.
  private String targetduty; // Indicates the duty group name of user, not the member user.
  /**
   * The factories shown always set this to Resource.PRIVATE and put a single user's id in
   * targetid.
   */
  private int target;
  private int type;
  /**
   * Both factories store 0 here for the grants they create.
   */
  private int removable;
  /**
   * SystemPermissionFactory stores a fixed 1, while OrgPermissionFactory takes the value from Conf
   * or stores 0.
   */
  private int descent;
  private String regdate;
  private boolean plink;

  public Permission() {
    init();
  }

  /**
   * Only plink is reset here. The constructor calls it so a new record starts with plink false,
   * and calling it again leaves every other field as it is.
   */
  public void init() {
    this.plink = false;
  }

  public String getCorpid() {
    return corpid;
  }

  public String getOrgid() {
    return orgid;
  }

  public String getFolderpid() {
    return folderpid;
  }

  public String getFolderid() {
    return folderid;
  }

  public int getPermid() {
    return permid;
  }

  public int getPermpid() {
    return permpid;
  }

  public int getPerm() {
    return perm;
  }

  public int getType() {
    return type;
  }

  public int getTarget() {
    return target;
  }

  public String getTargetid() {
    return targetid;
  }

  public String getTargetname() {
    return targetname;
  }

  public String getTargetcorp() {
    return targetcorp;
  }

  public String getTargetgroup() {
    return targetgroup;
  }

  public String getTargetduty() {
    return targetduty;
  }

  public int getRemovable() {
    return removable;
  }

  public int getDescent() {
    return descent;
  }

  public String getRegdate() {
    return regdate;
  }

  public boolean getPlink() {
    return plink;
  }

  public void setCorpid(String corpid) {
    this.corpid = corpid;
  }

  public void setOrgid(String orgid) {
    this.orgid = orgid;
  }

  public void setFolderpid(String folderpid) {
    this.folderpid = folderpid;
  }

  public void setFolderid(String folderid) {
    this.folderid = folderid;
  }

  public void setPermid(int permid) {
    this.permid = permid;
  }

  public void setPermpid(int permpid) {
    this.permpid = permpid;
  }

  public void setPerm(int perm) {
    this.perm = perm;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setTarget(int target) {
    this.target = target;
  }

  public void setTargetid(String targetid) {
    this.targetid = targetid;
  }

  public void setTargetname(String targetname) {
    this.targetname = targetname;
  }

  public void setTargetcorp(String targetcorp) {
    this.targetcorp = targetcorp;
  }

  public void setTargetgroup(String targetgroup) {
    this.targetgroup = targetgroup;
  }

  public void setTargetduty(String targetduty) {
    this.targetduty = targetduty;
  }

  public void setRemovable(int removale) {
    this.removable = removale;
  }

  public void setDescent(int descent) {
    this.descent = descent;
  }

  public void setRegdate(String regdate) {
    this.regdate = regdate;
  }

  public void setPlink(boolean plink) {
    this.plink = plink;
  }
}
