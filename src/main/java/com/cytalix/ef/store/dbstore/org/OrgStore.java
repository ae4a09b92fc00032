/*
 * Looks up organizations, their properties and their folders by running named iBATIS mapped
 * statements through one shared SqlMapClient. Each method passes its arguments to a statement
 * either directly or in a HashMap. Several methods first call getOrg to turn an id into its stored
 * path, then query by that path. Most methods catch exceptions, log them and return a fallback
 * (null, 0, an empty string or an empty map) instead of throwing.
 */
package com.cytalix.ef.store.dbstore.org;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.org.Orgdel;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgStore {

  /**
   * Built once, when the class loads, from the EF sql-map configuration, and shared by every
   * static method; the class keeps no other state.
   */
  private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

  /**
   * Returns the row mapped by "Org.getOrg", or null when no row matches or the query throws.
   * getSubOrgList, getSubOrgCount, getSubOrgSearchList and getAllSubList use it to get the path
   * they query by.
   */
  public static Org getOrg(String orgid) {
    Org org = null;
    try {
      Org o = (Org) sqlMap.queryForObject("Org.getOrg", orgid);
      if (o == null)
        org = null;
      else
        org = o;
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return org;
  }

  public static List<Org> getSubOrgList(String orgid) {
    List<Org> list = null;
    try {
      Org targetOrg = getOrg(orgid);
      // When the org is unknown the path query never runs, so the result stays null rather than
      // becoming an empty list.
      if (targetOrg != null) {
        list = sqlMap.queryForList("Org.getSubOrgList", targetOrg.getPath());
      }
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return list;
  }
  public static int getSubOrgCount(String orgid) {
    int count = 0;
    try {
      Org targetOrg = getOrg(orgid);
      // If getOrg found nothing, getPath throws inside the try, and the method returns the initial
      // 0.
      count = (Integer)sqlMap.queryForObject("Org.getSubOrgCount", targetOrg.getPath());
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return count;
  }

  /**
   * Runs the unpaged search only to learn the total, then runs the paged search and stores that
   * total on the first row of the page, so callers get the page and the count from one list.
   */
  public static List<Org> getSubOrgSearchList(String corpid, String orgid, String search, int page, int pageLen) {
    List<Org> list = null;
    try {
      Org targetOrg = getOrg(orgid);
      HashMap map = new HashMap();
      map.put("parent_path", targetOrg.getPath());
      map.put("search", search);
      list = sqlMap.queryForList("Org.getSubOrgSearchList", map);
      int total = list.size();
      // 새로이 갱신한다.
      list.clear();
      // Pages are 1-based: page 3 with pageLen 10 gives start 20 and num 10.
      map.put("start", new Integer((page - 1) * pageLen));
      map.put("num", new Integer(pageLen));
      list = sqlMap.queryForList("Org.getSubOrgSearchPageList", map);
      // With no matches, no row carries a total, so callers must read an empty list as a total of
      // zero.
      if (total > 0) {
        list.get(0).setTotal(total);
      }
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return list;
  }

  public static List<Org> getAllOrgTreeList(String orgid) {
    List<Org> list = null;
    try {
      list = sqlMap.queryForList("Org.getAllOrgTreeList", orgid);
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return list;
  }
  /**
   * Starts from an empty Org, so an exception returns that blank object. A query that finds no row
   * replaces it with null.
   */
  public static Org getParent(String orgid, String corpid){
    Org parent = new Org();
    try {
      HashMap map = new HashMap();
      map.put("orgid", orgid);
      map.put("corpid", corpid);
      parent = (Org) sqlMap.queryForObject("Org.getParent", map);
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return parent;
  }

  /**
   * Returns "" both when no org matches and when the query fails, so callers cannot tell the two
   * cases apart.
   */
  public static String getOrgPath(String orgid) {

    Org targetOrg = null;
    try {
      targetOrg = (Org) sqlMap.queryForObject("Org.getOrg", orgid);
      if (targetOrg == null)
        return "";
      return targetOrg.getPath();
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return "";
  }

  public static String getOrgPath(String orgid, String delim) {
    Org targetOrg = null;
    try {
      targetOrg = (Org) sqlMap.queryForObject("Org.getOrg", orgid);
      if (targetOrg == null)
        return "";
      // Replaces every "/" separator, so a path "/a/b" with delim "|" becomes "|a|b".
      return targetOrg.getPath().replace("/", delim);
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return "";
  }

  public static int getOrgCount(String corpid) {
    int orgCnt = 0;
    try {
      HashMap map = new HashMap();
      map.put("corpid", corpid);
      orgCnt = (Integer) sqlMap.queryForObject("Org.getOrgCount", map);
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return orgCnt;
  }

  /**
   * Each id returned by the name search becomes its "|"-delimited path, and an id whose lookup
   * fails contributes "". The method returns null if the search itself throws.
   */
  public static String[] getOrgSearch(String name) {
    String[] orgs = null;
    List list = null;
    try {
      list = sqlMap.queryForList("Org.getOrgSearch", name);
      orgs = new String[list.size()];
      for (int i = 0; i < list.size(); i++) {
        orgs[i] = OrgStore.getOrgPath( (String) list.get(i), "|");
      }
      return orgs;
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return orgs;
  }

  /**
   * Only SQLException is caught here; on that failure the method returns 0.
   */
  public static int getMaxOrder(String parent_path){
    int maxOrder = 0;
    try{
      HashMap map = new HashMap();
      map.put("parent_path", parent_path);
      maxOrder = (Integer)sqlMap.queryForObject("Org.getMaxOrder",map);
    }catch(SQLException sqle){
      Logger.error(sqle, sqle.fillInStackTrace());
    }
    return maxOrder;
  }

  /**
   * Uses the same 1-based paging as getSubOrgSearchList, and returns null rather than an empty
   * array when the query fails.
   */
  public static Orgdel[] getDeleteOrgList(int page, int pageLen) {
    Orgdel[] orgs = null;
    List list = null;
    Map map = new HashMap();
    map.put("start", new Integer((page - 1) * pageLen));
    map.put("num", new Integer(pageLen));
    try {
      list = sqlMap.queryForList("Org.getDeleteOrgList", map);
      orgs = makeOrgsdel(list);
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return orgs;
  }

  /**
   * Casts each element, so a list holding anything other than Orgdel throws ClassCastException,
   * which getDeleteOrgList catches and logs.
   */
  public static Orgdel[] makeOrgsdel(List list) {
    Orgdel[] orgs = new Orgdel[list.size()];

    for (int i = 0; i < list.size(); i++) {
      orgs[i] = (Orgdel) list.get(i);
    }
    return orgs;
  }

  public static int getDeleteOrgListCnt() {
    int cnt = 0;
    try {
      cnt = (Integer) sqlMap.queryForObject("Org.getDeleteOrgListCnt");
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return cnt;
  }

  public static List<HashMap<String, Object>> getOrgPropsList(String orgid) {
    List<HashMap<String, Object>> orgPropsList = null;
    try {
      orgPropsList = sqlMap.queryForList("Org.getOrgPropsList", orgid);
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return orgPropsList;
  }

  public static HashMap<String, Object> getOrgPropsWithIdx(int idx) {
    HashMap<String, Object> orgProps = null;
    try {
      orgProps = (HashMap<String, Object>) sqlMap.queryForObject("Org.getOrgPropsWithIdx", idx);
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return orgProps;
  }

  /**
   * Both ids travel in one map, so the statement must read them under the keys "orgid" and
   * "folderid".
   */
  public static HashMap<String, Object> getOrgPropsWithFolderid(String orgid, String folderid) {
    HashMap<String, Object> orgProps = null;
    try {
      HashMap<String, String> params = new HashMap();
      params.put("orgid", orgid);
      params.put("folderid", folderid);
      orgProps = (HashMap<String, Object>) sqlMap.queryForObject("Org.getOrgPropsWithFolderid", params);
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return orgProps;
  }

  public static HashMap<String, Object> getOrgPropsFromOrg(String orgid) {
    HashMap<String, Object> orgProps = null;
    try {
      orgProps = (HashMap<String, Object>) sqlMap.queryForObject("Org.getOrgPropsFromOrg", orgid);
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return orgProps;
  }

  public static List<HashMap<String, Object>> getWritableFolderList(String userid, String path) {
    List<HashMap<String, Object>> folderList = null;
    try {
      HashMap<String, String> params = new HashMap();
      params.put("userid", userid);
      // A null path and an empty path both leave the key out, so the statement only ever sees a
      // non-empty path or none at all.
      if (path != null && !path.isEmpty()) {
        params.put("path", path);
      }

      folderList = sqlMap.queryForList("getWritableFolderList", params);
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return folderList;
  }

  public static HashMap<String, Object> getWritableFolder(String userid, String path) {
    HashMap<String, Object> folderObj = null;
    try {
      HashMap<String, String> params = new HashMap();
      params.put("userid", userid);
      params.put("path", path);

      folderObj = (HashMap<String, Object>) sqlMap.queryForObject("getWritableFolder", params);
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return folderObj;
  }

  /**
   * A searchType of "1" sets server_name and "2" sets folder_name; any other value, or null, adds
   * no search key. The same start and offset go to both the count query and the list query.
   */
  public static HashMap<String, Object> getOrgPropStatusList(String searchType, String searchVal, int start, int offset) {
    HashMap<String, Object> statusObj = new HashMap();
    try {
      HashMap<String, Object> params = new HashMap();
      params.put("start", start);
      params.put("offset", offset);

      if (searchType != null && searchType.equals("1")) {
        params.put("server_name", searchVal);
      }
      else if (searchType != null && searchType.equals("2")) {
        params.put("folder_name", searchVal);
      }

      // The count runs before the list, and both results are stored only after both queries
      // succeed, so a failure returns an empty map rather than one holding only a count.
      int totalCnt = (Integer) sqlMap.queryForObject("getOrgPropStatusListCnt", params);
      List<HashMap<String, Object>> folderList = sqlMap.queryForList("getOrgPropStatusList", params);
      statusObj.put("status_list", folderList);
      statusObj.put("total_cnt", totalCnt);
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return statusObj;
  }

  // Returns every organization below the given one's path.
  public static List<Org> getAllSubList(String orgid) {
    List<Org> list = null;
    try {
      Org targetOrg = getOrg(orgid);
      if (targetOrg != null) {
        list = sqlMap.queryForList("Org.getAllSubList", targetOrg.getPath());
      }
    }
    catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return list;
  }

  public static List<Org> getOrgInfo(String orgid) {
    List<Org> orgList = null;
    HashMap<String, String> params = new HashMap();
    // A null or empty orgid sends an empty parameter map to the statement.
    if (orgid != null && !orgid.isEmpty()) {
      params.put("orgid", orgid);
    }

    try {
      orgList = sqlMap.queryForList("getOrgInfo", params);
    } catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return orgList;
  }

  /**
   * Returns the row count from "existsOrgLeader", or 0 on failure. The orgid is always passed, and
   * the leader only when it is non-empty.
   */
  public static int existsOrgLeader(String orgid, String leader) {
    int cnt = 0;
    HashMap<String, String> params = new HashMap();
    params.put("orgid", orgid);
    if (leader != null && !leader.isEmpty()) {
      params.put("leader", leader);
    }

    try {
      cnt = (Integer) sqlMap.queryForObject("existsOrgLeader", params);
    } catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return cnt;
  }
}
