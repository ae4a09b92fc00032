/*
 * Copies files from a temporary tree into a share folder's repository, keeping each file's path
 * relative to the tree root. The constructor resolves the folder and repository path once from the
 * id. subList walks the tree depth-first and hands each plain file to save.
 */
package com.cytalix.ef.legacy.data;

import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.util.Logger;

import java.io.File;

public class LegacyDataProcess {
	private String id;
	private String userid;
	private String tempRep;
	private String rep;
	private ShareFolder folder;
	
	public LegacyDataProcess(){}
	
	public LegacyDataProcess(String id, String tempRep, String userid){
		this.id = id;
		this.userid = userid;
		this.tempRep = tempRep;
		folder = ShareFolderStore.getFolder(id);
		rep = RepositoryHelper.getPath(id);
	}
	
	/**
	 * Deletes subdirectories bottom-up, children before parents; plain files are never deleted, so
	 * a directory that still holds files stays and its false result is only logged.
	 */
	public void rm(File f){
		try{
			File[] list = f.listFiles();
			// listFiles gives null when f is not a readable directory; the resulting exception is
			// caught and logged.
			for(int i=0;i<list.length;i++)
			{	
				if( list[i].isDirectory() ){
					rm(list[i]);
					boolean isdel = list[i].delete();
					Logger.debug( isdel + " : " + list[i].getAbsolutePath() );
				}
			}				
		}catch(Exception e){
			Logger.error( e, e.fillInStackTrace() );
		}
	}
		
	public void subList(File f){
		try{
			File[] list = f.listFiles();
			for(int i=0;i<list.length;i++)
			{	
				if( list[i].isDirectory() )
					subList(list[i]);
				else{
					save(list[i]);
				}
			}				
		}catch(Exception e){
			Logger.error( e, e.fillInStackTrace() );
		}
	}
	
	public void save(File source){
		Logger.debug( source.getAbsolutePath() );
		// Strips the tempRep prefix, so tempRep must begin the source path; e.g. tempRep "/tmp/up"
		// and "/tmp/up/a/b.txt" give "/a/b.txt", copied to rep + "/a/b.txt".
		String path = source.getAbsolutePath().substring( tempRep.length() );
		File f = new File( rep + path );
		FileManager ofm = new FileManager(userid);
		// Parent directories are created first so the copy has a target directory.
		ofm.mkdir( f.getParent() );
		ofm.copy( source.getAbsolutePath(), f.getAbsolutePath() );
	}
}
