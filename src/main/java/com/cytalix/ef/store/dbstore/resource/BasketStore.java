/*
 * Builds the basket listing for a logged-in user. getBasketList reads the user's basket rows. For
 * each row it looks up the share folder, the file on disk through FileManager, and the user's
 * permission from PermissionChecker, then fills in the row's id, size, dates, permission and
 * paths. Rows are left out when the folder is missing, when the permission lacks bit 2, or when
 * the file no longer exists.
 */
package com.cytalix.ef.store.dbstore.resource;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.util.Logger;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BasketStore {

	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    public static Resource[] getBasketList( LoginSessionListener login ) 
    {
    	Resource[] res = null;
    	Resource r = null;
    	ArrayList arr = new ArrayList();
    	ShareFolder folder = null;
    	String path = null;
    	int perm = 0;
    	
    	HashMap map = new HashMap();
        map.put("owner", login.getUserid());

    	try 
    	{
    		sqlMap.startTransaction();
    		List list = sqlMap.queryForList("Resource.getBasketList", map);

        	// res holds every row as read. Only rows that pass the checks are copied into arr, and
        	// arr is what the method returns.
        	res = new Resource[list.size()];
	    	FileManager fm = new FileManager();
	    	
	    	for(int i=0; i<list.size(); i++){
	    		res[i] = (Resource)list.get(i);

                folder = ShareFolderStore.getFolder( res[i].getPid() );
                if( folder==null ) continue;

	    		path = RepositoryHelper.getPath(res[i].getPid()) +
                    File.separator + res[i].getName();
                // perm is the OR of every grant that matches this user on the folder, and bit 2 of
                // it is tested below.
                perm = PermissionChecker.getPermission(res[i].getPid(), login);
	    		r = fm.getFile(path);
	    		// The id joins the folder id and the name: pid "f7" and name "a.txt" give
	    		// "f7:a.txt".
	    		res[i].setId( res[i].getPid() + ":" + res[i].getName()  );
	    		res[i].setUid( r.getUid() );
                res[i].setSize( r.getSize() );
                res[i].setRegdate( r.getRegdate() );
                res[i].setModdate( r.getModdate() );
                res[i].setPermission(perm);
                res[i].setPath( "/" +  res[i].getDisplay() );
                res[i].setRealPath(ShareFolderStore.getRelativePath(folder, login ) );
                
                // 권한이 없거나 실제 파일이 없으면 제외함
                if( PermissionChecker.canDo(2,perm)==false ||
                    (new File(path)).exists()==false )
                {
                    continue;
                }

	    		arr.add(res[i]);
	    	}
    		sqlMap.commitTransaction();
        } catch (SQLException sqle) {
            Logger.error(sqle, sqle.fillInStackTrace());

    	    
        } finally {
        	try {
        		sqlMap.endTransaction();
        	} catch (SQLException sqle) {
        	}
    	}
    	
        // The result is never null. After a SQLException it holds the rows accepted before the
        // failure, which may be none.
        return  (Resource[])arr.toArray(new Resource[0]); 
        
    }

}
