/*
 * Lazily builds three iBATIS SqlMapClient instances and caches them in static fields. Each is
 * built from a config resource read through Resources on the first call that finds its field null.
 * Later calls return the cached client and ignore the path argument, so the path from the first
 * successful call decides each client. A build failure is logged and rethrown as a
 * RuntimeException.
 */
package com.cytalix.ef.config;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.cytalix.ef.util.Logger;

import java.io.Reader;

public class SqlMapConfig {
	private static SqlMapClient sqlMap;
	private static SqlMapClient legacySqlMap;
	private static SqlMapClient searchSqlMap;
	
	/**
	 * Synchronized on the class, so concurrent first calls build the main client only once.
	 */
	public static synchronized SqlMapClient getSqlMap(String configSqlMap) {
		Reader reader = null;
		try{
			if (sqlMap == null) {
				reader = Resources.getResourceAsReader(configSqlMap);
				sqlMap = SqlMapClientBuilder.buildSqlMapClient(reader);
				// The finally block closes the reader again, which covers the case where building
				// throws before this line.
				reader.close();
			}
		}catch(Exception e) {
			Logger.error(e,e.fillInStackTrace());
			throw new RuntimeException("Error initializing SQLMapConfig class."+"Cause : "+e);
		}finally{
			if (reader != null) try { reader.close(); } catch (Exception ignore) {}
		}
		return sqlMap;
	}
	
	/**
	 * <p>레가시 DB에 접근하는 쿼리가 있는 경우. 설정된 sqlmap을 로딩합니다.
	 * @param configSqlMap
	 * @return 레가시 DB 접근 SQLMapClient
	 */
	public static SqlMapClient getLegacySqlMap(String configSqlMap) {
		Reader reader = null;
		try{
			// When Conf.getUseDblegacy() is false and nothing was built earlier, no client is
			// created and null is returned.
			if (legacySqlMap == null && Conf.getUseDblegacy()) {
				reader = Resources.getResourceAsReader(configSqlMap);
				legacySqlMap = SqlMapClientBuilder.buildSqlMapClient(reader);
				reader.close();
			}
		}catch(Exception e) {
			Logger.error(e,e.fillInStackTrace());
			throw new RuntimeException("Error initializing Legacy SQLMapConfig class."+"Cause : "+e);
		}finally{
			if (reader != null) try { reader.close(); } catch (Exception ignore) {}
		}
		return legacySqlMap;
	}
	
	/**
	 * <p>검색 DB에 접근하는 쿼리가 있는 경우. 설정된 sqlmap을 로딩합니다.
	 * @return 검색 DB SQLMapClient object
	 */
	public static SqlMapClient getSearchSqlMap(String configSqlMap) {
		Reader reader = null;
		try{
			// A null field triggers building regardless of any configuration flag, unlike the
			// legacy getter.
			if (searchSqlMap == null)  {
				reader = Resources.getResourceAsReader(configSqlMap);
				searchSqlMap = SqlMapClientBuilder.buildSqlMapClient(reader);
				reader.close();
			}
		}catch(Exception e) {
			Logger.error(e,e.fillInStackTrace());
			throw new RuntimeException("Error initializing SQLMapConfig class."+"Cause : "+e);
		}finally{
			if (reader != null) try { reader.close(); } catch (Exception ignore) {}
		}
		return searchSqlMap;
	}
}
