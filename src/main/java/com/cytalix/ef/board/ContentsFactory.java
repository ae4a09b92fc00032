/*
 * Adds, modifies and removes board posts together with their sub contents and attachment records.
 * Each public method except removeAllContents runs its steps in one sqlMap transaction, commits
 * it, and ends it in finally; when a step fails it returns false instead of throwing.
 * removeAllContents opens no transaction of its own, so it works inside the caller's, as in
 * BoardFactory's board removal.
 */
package com.cytalix.ef.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.store.dbstore.board.ContentsCreator;
import com.cytalix.ef.store.dbstore.board.ContentsStore;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

public class ContentsFactory {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	/**
	 * The content row, sub contents and attach files share one transaction. Returns false if any
	 * step fails; the failure is logged.
	 */
	public synchronized static boolean addContent(Contents contents)throws CreateFailureException
	{
		try{
			sqlMap.startTransaction();
			int contentid = ContentsCreator.addContents(contents);
			//첨부파일을 첨부			
			SubContentsFactory.addSubContents(contents.getFields(),contentid);
			// AttachFileFactory logs and swallows its own errors, so an attachment failure never
			// makes this method return false.
			AttachFileFactory.addAttachFiles(contents.getBoardid(), contentid, contents.getFiles());
			sqlMap.commitTransaction();
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
			return false;
		}finally{
			try{
				sqlMap.endTransaction();
			}catch(SQLException e){
			}
		}
		return true;
	}
	
	public synchronized static boolean modifyContent(Contents contents)throws CreateFailureException
	{
		try{
			sqlMap.startTransaction();
			ContentsCreator.modifyContents(contents);
			//첨부파일을 다시 첨부
			AttachFileFactory.modifyAttachFiles(contents);
			SubContentsFactory.modifySubContents(contents.getFields(), contents.getContentid());
			sqlMap.commitTransaction();
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
			return false;
		}finally{
			try{
				sqlMap.endTransaction();
			}catch(SQLException e){
				Logger.error(e,e.fillInStackTrace());
			}			
		}
		return true;
	}
	
	public synchronized static boolean removeContents(Contents contents)throws CreateFailureException
	{
		try{
			sqlMap.startTransaction();
			// Children go first: the attachment files and records, then the sub contents, then the
			// content row.
			AttachFileFactory.removeAttachFiles(contents.getContentid());
			SubContentsFactory.removeSubContents(contents.getContentid());
			ContentsCreator.removeContents(contents.getContentid());
			sqlMap.commitTransaction();
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
			return false;
		}finally{
			try{
				sqlMap.endTransaction();
			}catch(SQLException e){
				Logger.error(e,e.fillInStackTrace());
			}
		}
		return true;
	}
	public synchronized static void removeAllContents(int boardid)throws CreateFailureException
	{
		// A null list is a no-op; each content is cleared in the same order as in removeContents.
		Contents[] contents = ContentsStore.getContentsList(boardid);		
		if(contents != null){
			for(int i=0 ; i<contents.length ; i++){
				AttachFileFactory.removeAttachFiles(contents[i].getContentid());
				SubContentsFactory.removeSubContents(contents[i].getContentid());
				ContentsCreator.removeContents(contents[i].getContentid());
			}
		}
	}
}
