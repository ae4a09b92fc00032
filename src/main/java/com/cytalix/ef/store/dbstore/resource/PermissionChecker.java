/*
 * Answers folder permission questions using integer bit masks. getPermission collects every value
 * the Resource.getPermission statement returns for a folder and a user's corporation, organisation
 * and user id, and ORs them together. canDo then tests whether all the requested bits are set. The
 * overloads that take a user id or a LoginSessionListener just build or fetch the User first.
 * getInheritPermission combines values the same way through a separate statement, taking the ids
 * directly from the login.
 */
package com.cytalix.ef.store.dbstore.resource;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class PermissionChecker {

	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    public static boolean canDo( int what, int permission )
    {
        // Every bit of what must also be set in permission. For example, what 2 with permission 6
        // gives 2&6 = 2, which is true, while what 3 with permission 2 gives 3&2 = 2, which is
        // false. A what of 0 is always true.
        if( what==(what&permission) ) return true;
        return false;
    }

    /**
     * This is the same bit test under another name.
     */
    public static boolean isType( int what, int permission ){
        return canDo( what, permission );
    }

    public static boolean canDo( String folderid, int perm, String userid )
    {
        User u = UserStore.getUser(userid);
        int p = getPermission(folderid, u);
        return canDo(perm, p);
    }

    public static boolean canDo( String folderid, int perm, LoginSessionListener login){
        int p = getPermission(folderid, login);
        return canDo(perm, p);
    }

    public static int getPermission( String folderid,  LoginSessionListener login )
    {
        // Only the three ids are copied from the login into a new User, because getPermission
        // reads nothing else from it.
        User u = new User();

        u.setCorpid(login.getCorpid());
        u.setOrgid(login.getOrgid());
        u.setUserid(login.getUserid());

        return getPermission(folderid, u);
    }

    public static int getPermission( String folderid, User u )
    {
        int perm = 0;

        HashMap map = new HashMap();
        map.put("folderid", folderid);
        // The CORP, ORG and PRIVATE constants go into the parameter map next to the matching ids,
        // for the statement to use.
        map.put("CORP", new Integer(Resource.CORP));
        map.put("corpid", u.getCorpid());
        map.put("ORG", new Integer(Resource.ORG));
        map.put("orgid", u.getOrgid());
        map.put("PRIVATE", new Integer(Resource.PRIVATE));
        map.put("userid", u.getUserid());

        try {
            List list = sqlMap.queryForList("Resource.getPermission", map);

            for( int i=0; i<list.size(); i++){
                // Grants are combined with OR: rows 1 and 4 give 5. No rows or a failed query
                // leave 0, which makes canDo false for any non-zero request.
                perm |= ((Integer)list.get(i)).intValue();
            }



        } catch (SQLException sqle) {
            Logger.error(sqle, sqle.fillInStackTrace());

            
        } 

        return perm;
            
    }

    public static int getInheritPermission( String folderid, LoginSessionListener login )
    {
        int perm = 0;

        HashMap map = new HashMap();
        map.put("folderid", folderid);
        map.put("CORP", new Integer(Resource.CORP));
        map.put("corpid", login.getCorpid());
        map.put("ORG", new Integer(Resource.ORG));
        map.put("orgid", login.getOrgid());
        map.put("PRIVATE", new Integer(Resource.PRIVATE));
        map.put("userid", login.getUserid());

        try {
            List list = sqlMap.queryForList("Resource.getInheritPermission", map);

            for( int i=0; i<list.size(); i++){
                // This combines grants the same way as getPermission, but from the inherit
                // statement.
                perm |= ((Integer)list.get(i)).intValue();
            }

        } catch (SQLException sqle) {
            Logger.error(sqle, sqle.fillInStackTrace());

        } 

        return perm;
    }
}
