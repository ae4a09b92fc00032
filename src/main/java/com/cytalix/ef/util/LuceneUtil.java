/*
 * Reads search-index settings from the system configuration when constructed, and removes index
 * entries for a path through the engine's deleteIndexFromFile.
 */
package com.cytalix.ef.util;

import com.estorm.lsengine.Engine;
import com.cytalix.ef.store.dbstore.config.SysConfManager;

public class LuceneUtil {
	
	public LuceneUtil() {
		String SEARCH_INDEX_SAVE_PATH = SysConfManager.getSystem().getString("SEARCH_INDEX_SAVE_PATH");
		String SEARCH_INDEX_ROOT_PATH = SysConfManager.getSystem().getString("SEARCH_INDEX_ROOT_PATH");
        // Integer.parseInt throws NumberFormatException for a missing or non-integer value, so any
        // of these settings being bad makes the constructor fail.
        int SEARCH_ANALYZER_TYPE = Integer.parseInt(SysConfManager.getSystem().getString("SEARCH_ANALYZER_TYPE"));
        int SEARCH_HIGHLIGHT_MAX_CNT = Integer.parseInt(SysConfManager.getSystem().getString("SEARCH_HIGHLIGHT_MAX_CNT"));
        int SEARCH_STOPWORD_MAX_CNT = Integer.parseInt(SysConfManager.getSystem().getString("SEARCH_STOPWORD_MAX_CNT"));
        int SEARCH_HIGHLIGHT_FRONT_LENGTH = Integer.parseInt(SysConfManager.getSystem().getString("SEARCH_HIGHLIGHT_FRONT_LENGTH"));
        int SEARCH_HIGHLIGHT_TOTAL_LENGTH = Integer.parseInt(SysConfManager.getSystem().getString("SEARCH_HIGHLIGHT_TOTAL_LENGTH"));
        // The pipe is inside a character class because a bare "|" regex matches the empty string
        // and would split between every character. "a|b|c" gives ["a", "b", "c"].
        String[] SEARCH_STOPWORDS = SysConfManager.getSystem().getString("SEARCH_STOPWORDS").split("[|]");
        String[] SEARCH_STOPFOLDER = SysConfManager.getSystem().getString("SEARCH_STOPFOLDER").split("[|]");
        String[] SEARCH_INDEX_FILE_EXTENSIONS = SysConfManager.getSystem().getString("SEARCH_INDEX_FILE_EXTENSIONS").split("[|]");
        Boolean isLikeSearch = true;
        Boolean isCustomStopWords = true;
        // Only the exact string "0" turns the option off; any other value, including null, leaves
        // it on.
        if("0".equals(SysConfManager.getSystem().getString("SEARCH_LIKE_USE")))
        	isLikeSearch = false;
        else
        	isLikeSearch = true;

        if("0".equals(SysConfManager.getSystem().getString("SEARCH_STOPWORD_USE")))
        	isCustomStopWords = false;
        else
        	isCustomStopWords = true;
        
	}

	public boolean addFile(String indexDestPath) {
		boolean addIndexResult = true;// 파일을 인덱스화할 수 있는지 여부

		return addIndexResult;
	}

	/** 경로에 해당하는 인덱스를 삭제하고 삭제 성공 여부를 반환한다.
	 * @param path 인덱스 경로
	 * @return boolean
	 */
	public boolean deleteFile(String path) {
		// The result is exactly what the engine call returns, and no other index state is changed
		// here.
		boolean deleteIndexResult = Engine.deleteIndexFromFile(path);
		return deleteIndexResult;
	}

}
