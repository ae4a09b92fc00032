/*
 * Runs the box-search statements against a separate SqlMapClient built from the box search
 * configuration. These cover file, folder and tag name searches with their counts, a tree search,
 * and tag path updates and deletes. Every method starts a transaction, runs one mapped statement,
 * commits, and ends the transaction in finally. Statement exceptions are logged and swallowed, so
 * on failure lists come back null and counts or affected rows come back 0. Only an SQLException
 * from endTransaction reaches the caller through the declared throws clause.
 */
package com.cytalix.ef.store.dbstore.search;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.search.SearchDto;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class SearchStore {

	/**
	 * Shared by all instances and threads; unlike the other stores it comes from getSearchSqlMap
	 * with the box search configuration.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.getSearchSqlMap(Conf.getBoxSearchConfig());

	/*
	 * 검색 관련 쿼리
	 */
	// 파일이름 검색
	public List searchFile(HashMap para) throws SQLException {
		List<SearchDto> rows = null;

		try {
			sqlMap.startTransaction();
			// rows stays null when the query throws, so callers get null rather than an empty list
			// on failure.
			rows = sqlMap.queryForList("BoxSearch.fileSearch",para);
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			// Not guarded by its own try, so a failure here propagates as the declared
			// SQLException, possibly after a query error was already logged.
			sqlMap.endTransaction();
		}

		return rows;
	}

	// 파일이름 검색 카운트
	public int searchFileCnt(HashMap para) throws SQLException {
		int rows = 0;

		try {
			sqlMap.startTransaction();
			// A null result throws NullPointerException on unboxing; the catch logs it and rows
			// stays 0.
			rows = (Integer) sqlMap.queryForObject("BoxSearch.fileSearchCnt",para);
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			sqlMap.endTransaction();
		}

		return rows;
	}

	// 폴더이름 검색
	public List searchFolder(HashMap para) throws SQLException {
		List<SearchDto> rows = null;

		try {
			sqlMap.startTransaction();
			rows = sqlMap.queryForList("BoxSearch.folderSearch",para);
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			sqlMap.endTransaction();
		}

		return rows;
	}

	// 폴더이름 검색  카운트
	public int searchFolderCnt(HashMap para) throws SQLException {
		int rows = 0;

		try {
			sqlMap.startTransaction();
			rows = (Integer) sqlMap.queryForObject("BoxSearch.folderSearchCnt",para);
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			sqlMap.endTransaction();
		}

		return rows;
	}

	// 태그  검색
	public List searchTag(HashMap para) throws SQLException {
		List<SearchDto> rows = null;

		try {
			sqlMap.startTransaction();
			rows = sqlMap.queryForList("BoxSearch.TagSearch",para);
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			sqlMap.endTransaction();
		}

		return rows;
	}

	// 트리 검색
	public List folderDirSearch(HashMap para) throws SQLException {
		List<SearchDto> rows = null;

		try {
			sqlMap.startTransaction();
			rows = sqlMap.queryForList("BoxSearch.folderDirSearch",para);
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			sqlMap.endTransaction();
		}

		return rows;
	}

	// 태그 검색 카운트
	public int tagSearchCnt(HashMap para) throws SQLException {
		int rows = 0;

		try {
			sqlMap.startTransaction();
			rows = (Integer) sqlMap.queryForObject("BoxSearch.TagSearchCnt",para);
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			sqlMap.endTransaction();
		}

		return rows;
	}

	/**
	 * Rewrites stored tag paths from oldPath to newPath and returns the row count that update
	 * reports, or 0 when the statement fails.
	 */
	public int modTag(String oldPath,String newPath) throws SQLException{
		int rows = 0;
		HashMap<String, String> para = new HashMap<String, String>();
		para.put("old_path",oldPath);
		para.put("new_path",newPath);
		try{
			sqlMap.startTransaction();
			rows = Integer.valueOf(sqlMap.update("BoxSearch.modTag",para));
			sqlMap.commitTransaction();
		}catch (Exception ex){
			Logger.error(ex, ex.fillInStackTrace());
		}finally{
			sqlMap.endTransaction();
		}

		return rows;
	}

	/**
	 * The value goes in under the capitalized key Path, so the mapped statement reads it by that
	 * exact name.
	 */
	public int delTag(String Path) throws SQLException{
		int rows = 0;
		HashMap<String, String> para = new HashMap<String, String>();
		para.put("Path",Path);
		try{
			sqlMap.startTransaction();
			rows = Integer.valueOf(sqlMap.delete("BoxSearch.delTag",para));
			sqlMap.commitTransaction();
		}catch (Exception ex){
			Logger.error(ex, ex.fillInStackTrace());
		}finally{
			sqlMap.endTransaction();
		}

		return rows;
	}

	/**
	 * Deletes the tag rows selected by userid and returns the deleted count, or 0 when the delete
	 * fails.
	 */
	public int delUserTag(String userid) throws SQLException{
		int rows = 0;
		HashMap<String, String> para = new HashMap<String, String>();
		para.put("userid",userid);
		try{
			sqlMap.startTransaction();
			rows = Integer.valueOf(sqlMap.delete("BoxSearch.delUserTag",para));
			sqlMap.commitTransaction();
		}catch (Exception ex){
			Logger.error(ex, ex.fillInStackTrace());
		}finally{
			sqlMap.endTransaction();
		}

		return rows;
	}
}
