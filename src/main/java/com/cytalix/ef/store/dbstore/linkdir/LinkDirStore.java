/*
 * Read-only lookups over the link-folder table, plus type-bit checks on share folders. The query
 * methods turn backslashes into slashes before passing paths to the mapped statements. When a
 * query throws, they log it and return null or 0. The is* checks load the folder through
 * ShareFolderStore and test bits of its type mask.
 */
package com.cytalix.ef.store.dbstore.linkdir;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.linkdir.LinkDir;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.util.Logger;

import java.util.List;

/**
 * 링크폴더 Retrieve Utility
 *
 */
public class LinkDirStore {
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    public static LinkDir getLinkDir(String folderid) {
       	LinkDir result = null;
    	try {
            result = (LinkDir)sqlMap.queryForObject("Resource.getLinkDir", folderid);
        } catch (Exception e) {
       		Logger.error(e, e.fillInStackTrace());
        }
        
        return result;
    }
    
    /**
     * Changes the caller's object: its fullpath and path are rewritten with slashes before the
     * query runs, and they stay rewritten afterwards.
     */
    public static List<LinkDir> getLinkDirs(LinkDir vo) {
    	List<LinkDir> result = null;
    	
		if(vo.getFullpath() != null) {
	    	String fullpath = vo.getFullpath().replace("\\", "/"); 
	    	vo.setFullpath(fullpath);
	    }

		if(vo.getPath() != null) {
	    	String path = vo.getPath().replace("\\", "/"); 
            vo.setPath(path);
	    }
		try {
			result = (List<LinkDir>)sqlMap.queryForList("Resource.getLinkDirs", vo);
        } catch (Exception e) {
       		Logger.error(e, e.fillInStackTrace());
        }
    	
    	return result;
    }
    
    public static List<LinkDir> getLinkDirs(String path) {
    	List<LinkDir> result = null;
		try {
			// Unlike the overload above, a null path throws here; the exception is logged and null
			// is returned.
			result = (List<LinkDir>)sqlMap.queryForList("Resource.getLinkDirsByPath", path.replace("\\", "/"));
        } catch (Exception e) {
       		Logger.error(e, e.fillInStackTrace());
        }
    	
    	return result;
    }
    
    public static int getLinkDirCntByPath(String path) {
    	int result = 0;
  
    	try {
    		String filepath = path.replace("\\", "/"); 
			// A null count from the query unboxes into a NullPointerException, which is logged and
			// leaves the result at 0.
			result = ((Integer)sqlMap.queryForObject("Resource.getLinkDirCntByPath", filepath)).intValue();
        } catch (Exception e) {
       		Logger.error(e, e.fillInStackTrace());
        } 
    	return result;
    	
    }
    
    public static int getLinkDirCntByFolderName(String folderName) {
    	int result = 0;
  
    	try {
			result = ((Integer)sqlMap.queryForObject("Resource.getLinkDirCntByFolderName", folderName)).intValue();
        } catch (Exception e) {
       		Logger.error(e, e.fillInStackTrace());
        }    	  
    	return result;
    	
    }
    
    //기본도메인으로 처리하기 위한 메소드
    public static ShareFolder getRootLinkDir(String path) {
    	// The path argument is not read; the root project folder of the configured default domain
    	// is returned for every call.
    	return RootFolderStore.getRootProjectFolder(Conf.getDefaultDomain());
    }  
    
    //해당 folder가 링크폴더인지 체크 한다.
    public static boolean isLinkDir(String folderid){
    	// True whenever the LINKDIR bit is set, whatever other type bits the folder carries.
    	int folder_type = ShareFolderStore.getFolder(folderid).getType();
 
		if(
				(folder_type & Resource.LINKDIR) == Resource.LINKDIR
			)
			return true;			
		return false;	
	}
    
    //해당 folder가 링크폴더(실제 링크된 루트는 제외) 인지 체크 한다.
    public static boolean isLinkDirExceptRoot(String folderid){
    	ShareFolder sf = ShareFolderStore.getFolder(folderid);
        int folder_type = sf.getType(); 
		// Same LINKDIR test, but folders that also carry the COLLECT bit give false.
		if( (folder_type & Resource.LINKDIR) == Resource.LINKDIR &&
				(folder_type & Resource.COLLECT) == 0)
			return true;			
		return false;	
	}
    
    public static boolean isRootLinkDir(String folderid) {
    	ShareFolder sf = ShareFolderStore.getFolder(folderid);
    	int folder_type = sf.getType(); 
		// All four bits, SYSTEM, FOLDER, COLLECT and LINKDIR, must be set at once. Such a folder
		// therefore passes isLinkDir but fails isLinkDirExceptRoot.
		if( (folder_type & ( Resource.SYSTEM | Resource.FOLDER | Resource.COLLECT | Resource.LINKDIR)) == ( Resource.SYSTEM | Resource.FOLDER | Resource.COLLECT | Resource.LINKDIR))
			return true;			
		return false;		
    }
}
