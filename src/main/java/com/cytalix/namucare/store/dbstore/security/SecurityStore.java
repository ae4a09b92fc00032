/*
 * Runs read queries for security master records: a list selected by this server's own address
 * taken from Conf, and a single record found by MD5. Errors are logged and yield null.
 */
package com.cytalix.namucare.store.dbstore.security;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;
import com.cytalix.namucare.security.Security;

import java.util.HashMap;
import java.util.List;

public class SecurityStore {
  private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
  
  public static List<Security.SecurityMaster> getProcessFolderListForUser() {
    List<Security.SecurityMaster> result = null;
    try {
      HashMap<String, Object> params = new HashMap<String, Object>();
      // Joins http, the host domain, a colon and the port; this string is the only parameter
      // passed to Security.getGWPMaster.
      String domain = "http://" + Conf.getHostDomain() + ":" + Conf.getHostPort();
      params.put("domain", domain);
      result = sqlMap.queryForList("Security.getGWPMaster",params);
    } catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return result;
  }
  
  public static Security.SecurityMaster getGWPFile(String gwp_md5) {
    Security.SecurityMaster result = null;
    try {
      Object oRet = sqlMap.queryForObject("Security.getGWPFile", gwp_md5);
      // Null when no row matches, because queryForObject returns null then, and also when the
      // query fails.
      result = (Security.SecurityMaster)oRet;
    } catch (Exception e) {
      Logger.error(e, e.fillInStackTrace());
    }
    return result;
  }
}
