/*
 * Searches one corp's users by name or user ID within an index window, and makeUsers turns the
 * query's result list into an array.
 */
package com.cytalix.ef.store.dbstore.user;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;
import java.util.List;

public class SearchUserStore {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	public static User[] getUserList(String corpid, String searchby, String text, int lidx, int ridx){
		User users[] = null;
		List list = null;
		try{
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			// A searchby other than "username" or "userid" adds no text filter, so only corpid,
			// the two type codes and the LIDX/RIDX bounds reach the statement.
			map.put("USER", new Integer(1));
			map.put("GUEST", new Integer(2));
			map.put("LIDX", new Integer(lidx));
			map.put("RIDX", new Integer(ridx));
			if(searchby.equals("username")) {
				map.put("name", text);
			} else if(searchby.equals("userid")) {
				map.put("userid", text);
			}
			list = sqlMap.queryForList("User.searchList", map);
			users = makeUsers(list);
		}catch(Exception se){
			Logger.error(se, se.fillInStackTrace());
		}
		return users;
	}

	/**
	 * Casts each element into a same-sized array; an empty list gives a zero-length array.
	 */
	public static User[] makeUsers(List list) {
		User[] users = new User[list.size()];
		for (int i = 0; i < list.size(); i++) {
			users[i] = (User)list.get(i);
		}
		return users;
	}
}
