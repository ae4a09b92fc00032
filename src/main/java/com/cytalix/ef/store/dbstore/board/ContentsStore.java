package com.cytalix.ef.store.dbstore.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.board.BoardField;
import com.cytalix.ef.board.Contents;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class ContentsStore {
	
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	
	/**
	 * desc : 게시판 컨텐츠 객체  조회 
	 * @param contentid, int, 컨텐츠 id
	 * @param mode, int, 게시판 구분 0 - form, 1 - list, 2 - read 
	 * @return Contents, 게시판 컨텐츠 객체 
	 */
	public static Contents getContents(int contentid, int mode) {

		Contents contents = null;
		try {			 
			contents = (Contents) sqlMap.queryForObject("Board.getContents", new Integer(contentid));
			if(contents != null) {
				// The mode (0 form, 1 list, 2 read) selects which sub-content fields are loaded.
				// Files are null when there are none.
				contents.setFields(SubContentsStore.getSubContents(contents.getBoardid(), contentid, mode));
				contents.setFiles(AttachFileStore.getAttachFiles(contentid));
			}
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		return contents; 
	}

	/**
	 * desc : 게시판 컨텐츠 객체 리스트를 검색 조건에 따라 페이지 단위로 조회
	 * 첫 번째 객체에 전체 건수를 담는다.
	 */
	public static Contents[] getContentsList(int boardid, String searchField, String search, int page, int pageLen) {

		Contents[] contents = null;
		List list = null;
		int total = 0;
		Logger.debug("searchField : " + searchField);
		Logger.debug("search : " + search);
		try {			 
			HashMap map = new HashMap();
			map.put("boardid", new Integer(boardid));
			// searchField and search must be non-null. Any searchField other than the three
			// built-in columns must parse as an int keyid, or NumberFormatException propagates.
			if(!searchField.equals("") && !search.equals("")) {
				if(searchField.equals("bc_title") && !search.equals("")) {
					map.put("title", search);
				}
				else if(searchField.equals("bc_writer") && !search.equals("")) {
					map.put("name", search);
				} 
				else if(searchField.equals("bc_content") && !search.equals("")) {
					map.put("content", search);
				} 
				else {
					map.put("keyid", Integer.parseInt(searchField));
					map.put("value", search);
				}
			}

			// Field-value searches use the WithSearch statements. Title, writer and content
			// searches use the plain ones with extra map keys.
			if(!search.equals("") && !searchField.equals("bc_title") && !searchField.equals("bc_writer") && !searchField.equals("bc_content")) {
				list = sqlMap.queryForList("Board.getContentsListWithSearch", map);			  
			}
			else {
				list = sqlMap.queryForList("Board.getContentsList", map);
			}
			// The total comes from the full unpaged result, which is then discarded.
			total = list.size();
			list.clear();
			if(total > 0) {
				// These are 1-based inclusive row bounds. For example, page 3 with pageLen 10
				// gives start 21 and num 30.
				int start = (page - 1) * pageLen + 1;
				int num = start + pageLen - 1;
				map.put("start", new Integer(start));
				map.put("num", new Integer(num));
				if(!search.equals("") && !searchField.equals("bc_title") && !searchField.equals("bc_writer") && !searchField.equals("bc_content")) {
					list = sqlMap.queryForList("Board.getPagedContentsListWithSearch", map);
				}
				else {
					list = sqlMap.queryForList("Board.getPagedContentsList", map);
				}
				// Mode 1 loads list-style fields, with one sub-content query per row.
				contents = makeContents(list, 1);
				if(contents.length > 0) {
					// Only the first element carries the total count.
					contents[0].setTotal(total);	
				}
			}
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		// Returns null, not an empty array, when there are no matches.
		return contents; 
	}
	
	/**
	 * desc : 지정된 게시판 컨텐츠 객체 리스트 조회 
	 * @param boardid, int, 게시판 id
	 * @return Contents[], 게시판 컨텐츠 객체 리스트
	 */
	public static Contents[] getContentsList(int boardid) {

		Contents[] contents = null;
		List list = null;
		try {			 
			list = sqlMap.queryForList("Board.getContentsListWithNotPaging", new Integer(boardid));
			// Unlike the paged overload, no fields are loaded here.
			contents = makeContents(list);		  
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		return contents; 
	}
	
	/**
	 * desc : List 객체를 Contents 객체로 변환
	 * @param list, List, 게시판 컨텐츠 리스트 객체
	 * @param mode, int, 게시판 구분 [ 0, 1, 2 ] - 0 : form, 1 : list, 2 : read
	 * @return Contents[], 게시판 컨텐츠 객체
	 */
	private static Contents[] makeContents(List list, int mode) {

		Contents[] contents = new Contents[list.size()];

		for(int i=0; i < list.size(); i++) {
			contents[i] = (Contents)list.get(i);
			BoardField[] fields = SubContentsStore.getSubContents(contents[i].getBoardid(), contents[i].getContentid(), mode);
			contents[i].setFields(fields);
		}
		return contents;
	}

	private static Contents[] makeContents(List list) {

		Contents[] contents = new Contents[list.size()];

		for(int i=0; i < list.size(); i++) {
			contents[i] = (Contents)list.get(i);	
		}
		return contents;
	}
}
