/*
 * Writes and removes link-folder rows through the shared iBATIS SqlMapClient, and removes every
 * link folder registered against an original folder path. Paths are converted to forward slashes
 * before any statement runs. Each pair of statements runs in one transaction. The methods are
 * static synchronized on the class, so they never run at the same time as each other.
 */
package com.cytalix.ef.store.dbstore.linkdir;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.linkdir.LinkDir;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.util.Logger;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

/**
 * 링크폴더 Create Utility
 *
 */
public class LinkDirCreator {
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
    
    /**
     * Runs the update statement, then the insert, in one transaction. Any exception is logged and
     * not rethrown, and endTransaction in finally rolls back whatever was not committed.
     */
    public static synchronized void insertLinkDir(LinkDir linkdir) throws CreateFailureException { 
    	try{ 
    		if(linkdir.getFullpath() != null) {
		    	// Backslashes become slashes, so "a\b" is stored as "a/b", the same form
		    	// LinkDirStore lookups use.
		    	String fullpath = linkdir.getFullpath().replace("\\", "/"); 
		    	linkdir.setFullpath(fullpath);
		    }
    		
    		if(linkdir.getPath() != null) {
    			String path = linkdir.getPath().replace("\\", "/"); 
                linkdir.setPath(path);
    		}			    	
    		
    		sqlMap.startTransaction();
	       	sqlMap.insert("Resource.updateInsertLinkDir", linkdir);
	    	sqlMap.insert("Resource.insertLinkDir", linkdir);
	       	sqlMap.commitTransaction();
    	}
    	catch(Exception e){ 
    		Logger.error(e, e);
    	}finally{ 
    		try{
    			sqlMap.endTransaction();
    		}catch(SQLException se){ }
    	}
    }
    
    /**
     * Same path conversion as insertLinkDir, then the update and delete statements in one
     * transaction; errors are only logged.
     */
    public static synchronized void removeLinkDir(LinkDir linkdir) {
    	if(linkdir.getFullpath() != null) {
	    	String fullpath = linkdir.getFullpath().replace("\\", "/"); 
	    	linkdir.setFullpath(fullpath);
	    }
    	
	    if(linkdir.getPath() != null) {
	    	String path = linkdir.getPath().replace("\\", "/"); 
            linkdir.setPath(path);
	    }	
	    
        try {
        	sqlMap.startTransaction();
         	sqlMap.delete("Resource.updateDeleteLinkDir", linkdir);
       		sqlMap.delete("Resource.removeLinkDir", linkdir);
           	sqlMap.commitTransaction();
        } 
	   	catch (Exception e) {
	   		Logger.error(e, e.fillInStackTrace());
	   	}finally{
	   		try{
     			sqlMap.endTransaction();
	   		}catch(SQLException se){ }
	   	}	
    }
    
    /**
     * 링크폴더와 링크된 원본폴더를 삭제한다.
     * @param parent
     * @param target
     */
    public static synchronized void deleteLinkedFolder(String parent, String target) {
    	
    	// Joins the parent's repository path and the target name with the platform separator;
    	// getLinkDirs later turns that separator into a slash.
    	String path = RepositoryHelper.getPath(parent) +  File.separator + target;
    	
    	deleteLinkedFolder(path);
    	
    }
    
    /**
     * path로  원본폴더의 폴더를 찾은 후 링크폴더들에 대한 작업을 수행한다.
     * @param path
     */
    public static synchronized void deleteLinkedFolder(String path) {
    	
    	LinkDir linkdir = new LinkDir();
		linkdir.setFullpath(path);
		
		// A null list means the lookup failed and was already logged, so nothing is removed.
		List<LinkDir> list = LinkDirStore.getLinkDirs(linkdir);
		if(list != null){
			//링크 폴더 테이블에서 링크폴더 삭제
			for(LinkDir tmp : list){
				try{
				// Removes the shared folder first, then its link row by folder id. An exception in
				// either step skips that entry and the loop moves on to the next.
				ShareFolderFactory.removeFolder(ShareFolderStore.getFolder(tmp.getFi_folderid()));
				removeLinkDir(new LinkDir(tmp.getFi_folderid()));
				}catch(Exception e){
					
				}
			}
		}
    	
    }
    
}
