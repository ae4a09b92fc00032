/*
 * Reads, pages, updates, deletes and inserts PrivateInfo records keyed by file path, using one
 * SqlMapClient shared by all methods. The read methods log failures and return null or false.
 * updatePrivateInfo and deletePrivateInfo log a failure and then report it, the same way as a
 * zero-row result, as CreateFailureException. insertPrivateInfo runs its insert inside an explicit
 * transaction. getPrivateInfoList runs two queries per call and relies on makePrivateInfos to turn
 * the page rows into an array.
 */
package com.cytalix.ef.store.dbstore.privateinfo;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.corp.InvalidCorpException;
import com.cytalix.ef.org.InvalidOrgException;
import com.cytalix.ef.privateinfo.PrivateInfo;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class PrivateinfoStore {
	
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap( Conf.getEFSqlMapConfig() );

	public static PrivateInfo getPrivateInfo( String path )
    {
		PrivateInfo privateInfo = null;

		try
		{
			privateInfo= (PrivateInfo)sqlMap.queryForObject("PrivateInfo.getPrivateInfo", path);
		}
		catch (Exception e)
		{
		    Logger.error(e, e.fillInStackTrace());
		}

		return privateInfo;
    }

	public static boolean isExistPrivateInfo( String path )
    {
        boolean result = false;
		PrivateInfo privateInfo = null;

		try
		{
			// This uses the same statement as getPrivateInfo. A returned row means true, while no
			// row and a failed query both mean false.
			privateInfo= (PrivateInfo)sqlMap.queryForObject("PrivateInfo.getPrivateInfo", path);

			if( privateInfo != null )
				result = true;
		}
		catch (Exception e)
		{
		    Logger.error(e, e.fillInStackTrace());
		}

		return result;
    }

    public static PrivateInfo[] getPrivateInfoList( String fileName, int page, int pageLen ) 
    {

        PrivateInfo[] privateInfos = null;
    	List list = null;
		
        try 
        {
        	java.util.HashMap map = new java.util.HashMap();

        	map.put( "fileName", fileName );
        	list = sqlMap.queryForList("PrivateInfo.getPrivateInfoList", map);

            // The first query fetches every row for the file name only to count them. The count is
            // kept in total before the list is reused.
            int total = list.size();
            
            Logger.debug( "list size : " + list.size() );

            // 전체 갯수 구했으면 다시 초기화
            list.clear();
        
            // 페이지에 따른 해당 목록만 다시 구함 
            map.put("start", new Integer((page - 1) * pageLen));
            map.put("num", new Integer(pageLen));
            // Page numbers start at 1: page 3 with pageLen 20 gives start 40 and num 20. The map
            // still holds fileName, so the page query filters on the same name.
            list = sqlMap.queryForList("PrivateInfo.getPrivateInfoPageList", map);

            privateInfos = makePrivateInfos(list);
            
            // The overall count is stored only on the first element of the page array. If a query
            // fails, privateInfos is still null and null is returned.
            if(total > 0) {
            	privateInfos[0].setTotal(total);
            }
            
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }

		return privateInfos;
    }    

	public static void updatePrivateInfo(PrivateInfo privateInfo) throws CreateFailureException, InvalidOrgException {
        int rows = 0;


		try
		{
			rows = sqlMap.update("PrivateInfo.updatePrivateInfo", privateInfo);
		}
		catch (Exception e)
		{
		    Logger.error(e, e.fillInStackTrace());
		}

		// rows stays 0 when the update throws. A failure and a record that matches nothing
		// therefore both surface as CreateFailureException.
		if( rows == 0 )
			throw new CreateFailureException("failed to modify PrivateInfo");
	}
	
	public static void deletePrivateInfo(String path) throws InvalidCorpException, CreateFailureException {
        int rows = 0;
		
		try
		{
			rows = sqlMap.delete("PrivateInfo.deletePrivateInfo", path);
		}
		catch (Exception e)
		{
		    Logger.error(e, e.fillInStackTrace());
		}

		// As with update, a thrown delete and a path with no row both leave rows at 0 and raise
		// the same exception.
		if( rows == 0 )
			throw new CreateFailureException("failed to remove PrivateInfo");
	}
	
    /**
     * A failed insert is logged and reported as CreateFailureException.
     */
    public static void insertPrivateInfo(PrivateInfo privateInfo) throws CreateFailureException
    {

		try 
		{
			sqlMap.startTransaction();
			sqlMap.insert("PrivateInfo.insertPrivateInfo", privateInfo);
			sqlMap.commitTransaction();
        } 
		catch (Exception e) 
		{
		    Logger.error(e, e.fillInStackTrace());
		    throw new CreateFailureException(e.getMessage());
		} 
		finally 
		{
		    // After a commit, endTransaction only closes the transaction. If the insert or the
		    // commit failed, ending without a commit makes iBATIS roll back. Errors while ending
		    // are ignored.
		    try { sqlMap.endTransaction(); } catch (SQLException ex) {} 
		}
    }

    public static PrivateInfo[] makePrivateInfos(List list) {
        // The array is sized to the list and filled in list order. Each element must be a
        // PrivateInfo or the cast throws ClassCastException. An empty list gives an empty array.
        PrivateInfo[] privateInfo = new PrivateInfo[list.size()];
        for (int i = 0; i < list.size(); i++) {
        	privateInfo[i] = (PrivateInfo)list.get(i);
        }
		return privateInfo;
    }

}
