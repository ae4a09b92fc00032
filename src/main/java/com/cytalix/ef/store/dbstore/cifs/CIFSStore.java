/*
 * Stores and reads users' CIFS mount records through the CIFS mapped statements, and sets per-user
 * default folder flags through User statements. getCIFSInfoList marks each record with an orgdir
 * flag by checking the record's organisation path against the user's own organisation.
 * deleteChangedOrgMountInfo chains getChangedOrgMountInfo, deleteCIFSInfoWithType and
 * updateDefaultFolderUse to drop organisation mounts once a user's organisation has changed. Most
 * methods log or print exceptions and return a default such as null, -1, 0 or false instead of
 * throwing.
 */
package com.cytalix.ef.store.dbstore.cifs;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.cifs.CIFSInfo;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class CIFSStore {
	/**
	 * Shared client for all methods, created once when the class is initialised.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	
	/**
	 * Synchronized on the class, so concurrent calls to this method insert one at a time. Returns
	 * the key produced by the insert, or -1 after a logged SQLException.
	 */
	public static synchronized int addCIFSInto(CIFSInfo cifsInfo) {
		try{
 			return (Integer) sqlMap.insert("CIFS.addCIFSInfo",cifsInfo);
 		}
        catch(SQLException e){
           Logger.error(e,e.fillInStackTrace());
        }
		return -1;
	}
		
	public static CIFSInfo[] getCIFSInfoList(String userid){
		CIFSInfo[] cifsInfo = null;
		List<CIFSInfo> list = null;
		
		try{
			HashMap map = new HashMap();
			map.put("userid", userid);
			list = sqlMap.queryForList("CIFS.getCIFSInfoList",map);
			
			// The userid is passed on so that makeCIFSInfo can compare each record's organisation
			// with the user's.
			cifsInfo = makeCIFSInfo(list,userid);
		} catch(SQLException sqle){
			Logger.error(sqle, sqle.fillInStackTrace());
		}
		
		return cifsInfo;
	}
	
	/**
	 * 특정 사용자 ID에 해당하는 마운트 폴더 정보 삭제
	 * @param userid
	 * @param path
	 */
	public static void deleteCIFSInfo(String userid, String path)
	{
		try {
			HashMap map = new HashMap();
			map.put("userid", userid);
			map.put("path", path);
			sqlMap.delete("CIFS.deleteCIFSInfo",map);
		} catch(SQLException sqle){
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	
	/**
	 * 특정 사용자 ID와 유형에 해당하는 마운트 폴더 정보 삭제
	 * @param userid
	 * @param type
	 */
	public static void deleteCIFSInfoWithType(String userid, String type) {
		try {
			HashMap map = new HashMap();
			map.put("userid", userid);
			map.put("type", type);
			// Uses the same statement as deleteCIFSInfo; only the map differs, carrying type
			// instead of path.
			sqlMap.delete("CIFS.deleteCIFSInfo",map);
		} catch(SQLException sqle){
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	
	/**
	 * 해당 사용자 삭제 시
	 * @param userid
	 */
	public static void deleteCIFSInfoWhenDeleteUser(String userid) {
		try {
			HashMap map = new HashMap();
			map.put("userid", userid);
			// The map holds only userid, with neither path nor type.
			sqlMap.delete("CIFS.deleteCIFSInfo",map);
		} catch(SQLException sqle){
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	
	/**
	 * 전체 마운트 정보 삭제
	 */
	public static void deleteAllCIFSInfo()
	{
		try {
			sqlMap.delete("CIFS.deleteAllCIFSInfo");
		} catch(SQLException sqle){
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	
    /**
     * Sets orgdir to "1" only when all three hold: the record has a non-empty orgid, that orgid's
     * configured path equals the record's path, and the orgid is the user's own. Every other
     * record gets "0". For example, a record with orgid A whose path equals getOrgPath(A) is
     * marked 1 for a user in A and 0 for a user in B. Records keep their list order.
     */
    private static CIFSInfo[] makeCIFSInfo(List<CIFSInfo> list, String userid)
	{
    	CIFSInfo[] cifsInfo = new CIFSInfo[list.size()];
    	
    	User    userInfo    =UserStore.getUser(userid);
        int     i = 0;
        String  orgPath     = "";

    	for(CIFSInfo cifsObj : list){
    		if(cifsObj.getOrgid()!=null && !cifsObj.getOrgid().isEmpty()){
                orgPath   = SysConfManager.getOrgPath(cifsObj.getOrgid());
                if(orgPath.equals(cifsObj.getPath())&& userInfo.getOrgid().equals(cifsObj.getOrgid())){
                    cifsObj.setOrgdir("1");
                }
                else{
                    cifsObj.setOrgdir("0");
                }
            }
    		    else{
                cifsObj.setOrgdir("0");
            }
        	cifsInfo[i++] = cifsObj;
    	}

		return cifsInfo;
	}
    
    public static void updateCIFSINFO(int id, String path, String label, String mountpath) {
    	try {
    		HashMap map = new HashMap();
    		map.put("id", id);
			map.put("path", path);
			map.put("label", label);
			map.put("mountpath", mountpath);
			// The number of affected rows is discarded, so the caller cannot tell whether any
			// record matched the id.
			sqlMap.delete("CIFS.updateCIFSInfo", map);
		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
    }
    
    /**
     * Type 0 runs the private-use statement; any other type runs the organisation-use statement.
     */
    public static void updateDefaultFolder(int type,String userid){
        try {
            if(type==0){
                sqlMap.update("User.modifyPrivateUse",userid);
            }
            else{
                sqlMap.update("User.modifyOrgUse",userid);
            }

		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
    }
    public static boolean getDefaultFolderUse(int type,String userid)
    {
        // Both defaults mean "in use", so after a logged SQLException the method returns true.
        String result="Y";
        boolean returnResult=true;
        try
        {
            if(type==0){
                result=(String) sqlMap.queryForObject("User.getPrivateUse", userid);
            }
            else{
                result=(String) sqlMap.queryForObject("User.getOrgUse", userid);
            }
            // Only the exact string Y gives true; null or any other value gives false.
            if("Y".equals(result))
            {
                returnResult=true;
            }
            else
            {
                returnResult=false;
            }
            return returnResult;
        } catch (SQLException sqle) {
            Logger.error(sqle, sqle.fillInStackTrace());
        }

        return returnResult;
    }
    
    /**
     * Type 0 runs User.defaultOrgUse; any other type runs User.defaultPrivateUse.
     */
    public static void updateDefaultFolderUse(int type,String userid){
        try {
            if(type==0){
                sqlMap.update("User.defaultOrgUse",userid);
            }
            else{
                sqlMap.update("User.defaultPrivateUse",userid);
            }

		} catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
    }
    
	
    /**
     * 특정 경로의 마운트 정보 목록 조회
     * @param path
     * @param userid
     * @return
     */
    public static List<CIFSInfo> getMountInfoListByPath(String path, String userid)
    {
    	List<CIFSInfo> cifsInfoList = null;
    	try {
	    	HashMap map = new HashMap();
	    	map.put("path", path);
	    	// A null or empty userid is normalised to the empty string, so the statement always
	    	// receives a non-null userid.
	    	if (userid == null || userid.isEmpty()) {
	    		userid = "";
	    	}
	    	map.put("userid", userid);
	    	cifsInfoList = sqlMap.queryForList("CIFS.getMountInfoListByPath", map);
           } catch (SQLException sqle) {
               Logger.error(sqle, sqle.fillInStackTrace());
           }
    	return cifsInfoList;
    }
    
    /**
     * 부서 정보 변경된 사용자 확인
     * @param userid
     * @return
     */
    public static int getChangedOrgMountInfo(String userid) {
    	int resultCnt=0;

    	try {
    		// Any exception is printed and leaves the count at 0, including a null result that
    		// fails when unboxed.
    		resultCnt = (Integer) sqlMap.queryForObject("getChangedOrgMountInfo",userid);
    	} catch(Exception e) {
    		e.printStackTrace();
    	}

    	return resultCnt;
    }

    /**
     * 부서 정보가 변경된 사용자 마운트 정보 삭제
     * @param userid
     */
    public static void deleteChangedOrgMountInfo(String userid) {
    	try {
    		// A count above 0 means the user's organisation changed. In that case the user's
    		// ORG-type mounts are removed first, then updateDefaultFolderUse(0) runs.
    		boolean isChangedOrg = 0 < getChangedOrgMountInfo(userid);
    		if (isChangedOrg) {
    			deleteCIFSInfoWithType(userid, "ORG");
    			updateDefaultFolderUse(0, userid);
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public static int existMountInfo(CIFSInfo cifsInfo) {
    	 int resultCnt=0;

    	 try {
    		// Returns the count from the statement, or 0 after any printed exception.
    		resultCnt = (Integer) sqlMap.queryForObject("CIFS.existMountInfo",cifsInfo);
    	} catch(Exception e) {
    		e.printStackTrace();
    	}

    	 return resultCnt;
    }
    
    /**
     * 마운트 경로 존재 여부 확인
     * @param cifsInfo
     * @return
     */
    public static int existMountPath(CIFSInfo cifsInfo){
        int returnCnt   =0;

        try{
         // Returns the count from the statement, or 0 after any printed exception.
         returnCnt      = (Integer)     sqlMap.queryForObject("CIFS.existMountPath",cifsInfo);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return returnCnt;
    }
    
    /**
     * 특정 경로 마운트 정보 전체 삭제
     * @param path
     * @return
     */
    public static boolean delAllMountInfoWithPath(String path) {
        boolean isSuc = false;

        try {
            int resultCnt = sqlMap.delete("delAllMountInfoWithPath",path);
            // Any count, including 0, counts as success, so true means only that the delete ran
            // without an exception.
            if(resultCnt>=0)    isSuc = true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return isSuc;
    }
    
    /**
     * 특정 폴더 ID 마운트 정보 삭제
     * @param folderid
     * @return
     */
    public static boolean delMountInfoWithFolderid(String folderid) {
 	   boolean isSuc = false;

 	   try {
 		   int resultCnt = sqlMap.delete("delMountInfoWithFolderid", folderid);
 		   // As in delAllMountInfoWithPath, true means the delete completed, even if it removed no
 		   // rows.
 		   if(resultCnt>=0) isSuc = true;
 	   } catch(Exception e) {
 		   e.printStackTrace();
 	   }
 	  return isSuc;
    }
    
    /**
     * 사용자의 부서 폴더 명 변경 
     * @param label
     * @param path
     * @param header
     * @return
     */
    public static boolean updChangeOrgFolderLabel(String label, String path, String header) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("label", label);
        params.put("path", path);
        params.put("header", header);
        
        boolean isSuc = false;
        
        try {
        	// A count of 0 still returns true; false comes only from an exception.
        	int resultCnt = sqlMap.update("updChangeOrgFolderLabel", params);
            if(resultCnt>=0) isSuc = true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return isSuc;
    }
    
	/**
	 * The update runs inside an explicit transaction. endTransaction in the finally block closes
	 * it whether or not commit was reached, so an exception before commit leaves the update rolled
	 * back. Exceptions are printed, not thrown, and errors from endTransaction are ignored.
	 */
	public static void changeFolderPath(HashMap<String, String> params) {
		try {
			sqlMap.startTransaction();
			sqlMap.update("changeFolderPath", params);
			sqlMap.commitTransaction();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				sqlMap.endTransaction();
			} catch(SQLException e) {}
		}
	}

}
