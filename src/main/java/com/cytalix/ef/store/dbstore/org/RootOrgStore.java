/*
 * Fetches a company's root organization through its own shared SqlMapClient, falling back to a
 * blank Org when none is found.
 */
package com.cytalix.ef.store.dbstore.org;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.util.Logger;

public class RootOrgStore {

  private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

  /**
   * Never returns null, because a missing row and a logged exception both leave the freshly built
   * empty Org in place.
   */
  public static Org getRootOrg(String corpid) {
    Org root = new Org();
    try {
      Org org = (Org) sqlMap.queryForObject("Org.getRootOrg", corpid);
      if (org != null)
        root = org;
    }
    catch (Exception e) {
      Logger.error(e, e);
    }
    return root;
  }
}
