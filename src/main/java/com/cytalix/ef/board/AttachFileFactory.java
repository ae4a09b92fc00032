/*
 * Keeps a post's attachment records and stored files in step. Adding stamps each file with the
 * content id and inserts its record. Modifying deletes every record of the content and re-adds the
 * given set. Removing deletes the stored files under the share folder's repository path, then the
 * records. Every method synchronizes on the class and logs and swallows exceptions, so callers
 * never see a failure.
 */
package com.cytalix.ef.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.protocol.tao.DeleteMethod;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.store.dbstore.board.AttachFileCreator;
import com.cytalix.ef.store.dbstore.board.AttachFileStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.util.Logger;

import java.io.File;

public class AttachFileFactory {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	public static synchronized void addAttachFiles(int boardid, int contentid, AttachFile[] files)
	{
		try{
			
			// A null array adds nothing; an insert failure ends the loop and is only logged.
			if(files != null){
				for(int i=0;i<files.length;i++){
					files[i].setContentid(contentid);
					AttachFileCreator.addAttachFiles(files[i]);
				}
			}
			
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
	}
	
	public static synchronized void modifyAttachFiles(Contents contents)
	{
		try{
			// Clearing first makes the passed array the complete new set, and a null array leaves
			// the content with no records.
			AttachFileCreator.removeAttachFiles(contents.getContentid());
			if(contents.getFiles() != null)
				addAttachFiles(contents.getBoardid(), contents.getContentid(), contents.getFiles());
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		
	}
	public synchronized static void removeAttachFiles(int contentid)
	{
		try{
			AttachFile[] files = AttachFileStore.getAttachFiles(contentid);
			if(files != null){
				// Every file path is built from the first file's folder.
				String path = RepositoryHelper.getPath(ShareFolderStore.getFolder(files[0].getFolderid()));
				DeleteMethod remove = new DeleteMethod();
				for(int i=0; i<files.length ; i++)
				{
					String filePath = path + File.separator + files[i].getPath();
					// A per-file try lets one failed delete leave the other deletes and the record
					// removal to run.
					try{
						remove.remove(filePath);
					}catch(Exception e){
						Logger.error(e,e.fillInStackTrace());
					}
				}
			}
			AttachFileCreator.removeAttachFiles(contentid);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
	}
	
	public synchronized static void removeAttachFile(int afid)
	{
		try{
			AttachFile files = AttachFileStore.getAttachFile(afid);
			if(files != null){
				String path = RepositoryHelper.getPath(ShareFolderStore.getFolder(files.getFolderid()));
				new DeleteMethod();
				path += File.separator + files.getPath();
				FileManager fm = new FileManager();
				fm.delete(path);
			}
			// This runs even when no record was found for afid.
			AttachFileCreator.removeAttachFile(afid);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
	}
}
