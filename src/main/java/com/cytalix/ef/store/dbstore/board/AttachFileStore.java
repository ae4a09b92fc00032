package com.cytalix.ef.store.dbstore.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.board.AttachFile;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.List;

public class AttachFileStore {
	
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * desc : 게시판 첨부파일 객체 리스트 조회 
	 * @param contentid, int, 컨텐츠 id 
	 * @return AttachFile[] , 게시판 첨부파일 객체 리스트 
	 */
	public static AttachFile[] getAttachFiles(int contentid) {

		// Returns null, not an empty array, both when the content has no attachments and when the
		// query fails.
		List list = null;
		AttachFile[] files = null;
		try {			 
			list = sqlMap.queryForList("Board.getAttachFiles", new Integer(contentid));
			// Callers must null-check the result.
			if(list.size() != 0) {
			    files = makeAttachFile(list);
			}
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		return files; 
	}

	/**
	 * desc : 첨부파일 객체 조회
	 * @param afid, int, 첨부파일 id
	 * @return AttachFile, 첨부파일 객체
	 */
	public static AttachFile getAttachFile(int afid) {

		AttachFile file = null;
		try {			 
			file = (AttachFile) sqlMap.queryForObject("Board.getAttachFile", new Integer(afid));
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		return file; 
	}
	
	/**
	 * desc : AttachFile 객체 변환 
	 * @param list
	 * @return AttachFile[], 첨부파일 객체 
	 */
	private static AttachFile[] makeAttachFile(List list) {

		// Each element must already be an AttachFile, as mapped by Board.getAttachFiles, or the
		// cast fails.
		AttachFile[] files = new AttachFile[list.size()];
		
		for(int i=0; i < list.size(); i++) {
			files[i] = (AttachFile)list.get(i);	
		}
		return files;
	}
}
