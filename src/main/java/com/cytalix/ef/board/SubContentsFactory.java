/*
 * Stores a post's per-field values as sub content rows keyed by content id. Changing them deletes
 * all existing rows and re-inserts the given fields.
 */
package com.cytalix.ef.board;

import com.cytalix.ef.store.dbstore.board.SubContentsCreator;
import com.cytalix.ef.util.Logger;

public class SubContentsFactory {
	public static void addSubContents(BoardField[] fields, int contentid)
	{
		for(int i=0;i<fields.length;i++){
			fields[i].setContentid(contentid);
			SubContentsCreator.addSubContents(fields[i]);
		}
	}
	
	public static void modifySubContents(BoardField[] fields, int contentid)
	{
		// Deletion runs first, so a null fields array leaves the content with no sub contents.
		removeSubContents(contentid);
		
		if(fields != null){
			Logger.debug("fields.length : " + fields.length);
			addSubContents(fields, contentid);
		}
	}
	
	public static void removeSubContents(int contentid)
	{
		/*수정 및 삭제의 경우 이전에 속해있던 게시물의 subcontents 삭제*/
		SubContentsCreator.removeSubContents(contentid);
	}
	
	public static void removeAllSubContents(int boardid)
	{
		SubContentsCreator.removeAllSubContents(boardid);
	}
}
