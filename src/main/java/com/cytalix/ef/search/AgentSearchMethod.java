/*
 * Turns a user's accessible folders and search inputs into a parameter map for SearchStore
 * queries, then rewrites each returned row into a drive-letter path the user sees. The file,
 * folder and tag searches share one flow. They take the domain root from the first resource's
 * corpid and split the resources into one private path plus a list of prefix patterns. They then
 * build keyword and exclusion strings, compute a page offset, run a count query and a page query,
 * and map each row to the first resource whose path contains it. The tag rename and delete methods
 * pass repository paths or a user id straight to the store. Store failures are printed and leave
 * the returned map empty.
 */
package com.cytalix.ef.search;

import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.search.SearchStore;
import com.cytalix.ef.util.Logger;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class AgentSearchMethod {

	
	/**
	 * <pre>
	 * 파일 검색
	 * </pre>
	 * @param userfolder
	 * @param folder_type
	 * @param search_sort
	 * @param search_word
	 * @param except_word
	 * @param sdate
	 * @param edate
	 * @param pageNum
	 * @param pageSize
	 * @param drive_letter
	 * @param search_operator
	 * @return
	 */
	public Map<String, Object> searchFile(Resource[] userfolder,String[] folder_type,String search_sort,String[] search_word,String[] except_word,String sdate,String edate,int pageNum,int pageSize, String drive_letter, String search_operator){
		
		String privatePath = "";

		String domainPath = "";
		List folderpath = new ArrayList();
		
		// An empty userfolder leaves domainPath, privatePath and folderpath empty, and the mapping
		// loop after the query then has no resource to match rows against.
		if(userfolder.length > 0){
			
			// Only the first resource's corpid is read, so every resource path below is joined to
			// this one root.
			domainPath = RepositoryHelper.getDomainRoot(userfolder[0].getCorpid());
			
			for(Resource perm :userfolder){
				// A private, non-sub-domain resource sets privatePath, and if several qualify the
				// last one wins. Every other resource becomes a pattern ending in "%", e.g. root
				// "/root/c1" and path "/team" give "/root/c1/team%".
				if(perm.isPrivateFolder() && perm.getIs_sub_domain()==0){
					privatePath = domainPath+perm.getPath();
				}else{
					folderpath.add(domainPath+perm.getPath()+"%");
				}
			}
		}
		
		
		StringBuffer sb = new StringBuffer("");
		String search = "";
		String[] searchAnd = null;
		// Only the first word decides whether keyword handling runs at all; later null or blank
		// words are skipped one by one. In AND mode each word gets its own slot "word word* ", and
		// blank words leave null slots. Otherwise all words go into one string, so "a" and "b"
		// give "a a* b b* ".
		if(search_word!=null && !"".equals(search_word[0])){
			searchAnd = new String[search_word.length];
			for(int i=0; i<search_word.length; i++){
				if(search_word[i]!=null && !"".equals(search_word[i])){
					if(search_operator.equals("AND")){
						searchAnd[i] = search_word[i].trim() + " " + search_word[i].trim() + "* ";
					}else{
						//AND 가아닐때는 비정형 검색
						//정형검색
						search = sb.append(search_word[i].trim()).append(" ").toString(); 
						//비정형검색, 하나의 검색어로 인정돼서 뒤에 *를 붙여주어야 검색됨
						search = sb.append(search_word[i].trim()).append("* ").toString(); 
					}
				}
			}
		}
		// Clears the buffer so the exclusion terms do not start with the keyword text still held
		// in it.
		sb.setLength(0);

		String except = "";
		// Each exclusion word adds a plain and a starred negated term: "x" and "y" give "-x -x* -y
		// -y* ". As with keywords, an empty first element skips the whole list.
		if(except_word!=null && !"".equals(except_word[0])){
			for(String exceptkey : except_word) {
				if(exceptkey!=null && !"".equals(exceptkey)){
					//정형검색
					except = sb.append("-"+exceptkey.trim()).append(" ").toString();
					//비정형검색
					except = sb.append("-"+exceptkey.trim()).append("* ").toString();
				}
			}
		}

		
		sb.setLength(0);
		
		// Zero-based row offset: page 1 starts at 0, and page 3 with size 20 starts at 40.
		long start = (long)((pageNum-1)*pageSize);
		
		HashMap map = new HashMap();
		
		map.put("FOLDER_PATH", folderpath);
		map.put("PRIVATE_PATH", privatePath);
		map.put("PRIVATE_PATH2", privatePath+"/%");
		map.put("SEARCH_SORT", search_sort);
		map.put("SEARCH_OPERATOR", search_operator);
		// Both modes use the same key: AND hands the store the per-word array, and any other
		// operator value hands it the single joined string.
		if(search_operator.equals("AND")){
			map.put("SEARCH_WORD", searchAnd);
		}else{
			map.put("SEARCH_WORD", search);
		}
		map.put("EXCEPT_WORD", except);
		map.put("SDATE", sdate);
		map.put("EDATE", edate);
		map.put("start", start);
		map.put("offset", pageSize);
		// 폴더 유형 앞에 "." 을 붙임
		for(int i=0;i<folder_type.length;i++){
			
			// The caller's folder_type array is changed in place, e.g. "private" becomes
			// ".private". A value already prefixed, or not one of the three names, is left as it
			// is, so a second call with the same array adds no second dot.
			if(folder_type[i].equals("private")){
				folder_type[i] = "."+folder_type[i];
			}else if(folder_type[i].equals("organized")){
				folder_type[i] = "."+folder_type[i];
			}else if(folder_type[i].equals("project")){
				folder_type[i] = "."+folder_type[i];
			}
		}
		// FOLDER_TYPE is left out of the map entirely when no type is given.
		if(folder_type.length >0){
			map.put("FOLDER_TYPE", folder_type);
		}
		
		List<SearchDto> fileList = null;
		
		SearchStore store = new SearchStore();
		Map<String, Object> searchMap = new HashMap<String, Object>();
		int fileCnt = 0;
		try {
			
			// Both queries read the same map; the count is taken first, then the page chosen by
			// start and offset.
			fileCnt = store.searchFileCnt(map);
			fileList = store.searchFile(map);
			for(SearchDto searchData : fileList) {
				for(Resource perm : userfolder){
					// Appending "/" to both sides makes a resource match only on whole path
					// segments: "/root/c1/team" matches fdir "/root/c1/team/docs" but not
					// "/root/c1/teamX". The first matching resource wins, and rows that match none
					// are left without a pid or realPath set here.
					if((searchData.getFdir()+"/").indexOf(domainPath+perm.getPath()+"/")!=-1){
						searchData.setPid(perm.getPid());
						// The root-plus-path prefix is swapped for the display name and the file
						// name is added: fdir "/root/c1/team/docs", display "Team" and fname
						// "a.txt" give "Team/docs" + separator + "a.txt".
						searchData.setRealPath(searchData.getFdir().replace(domainPath+perm.getPath(),perm.getDisplay()) + File.separator + searchData.getFname());
						// quoteReplacement is needed because on Windows the separator is "\",
						// which replaceAll would otherwise treat as an escape. With drive "Z" the
						// example becomes "Z:\Team\docs\a.txt".
						searchData.setRealPath(drive_letter+":" + File.separator + searchData.getRealPath().replaceAll("/", Matcher.quoteReplacement(File.separator)));
						break;
					}
				}
				
				
			}
			// Results are stored only after the whole loop, so any exception in a query or in the
			// mapping leaves searchMap with no keys.
			searchMap.put("fileCnt", fileCnt);
			searchMap.put("fileList", fileList);
		
		} catch(Exception e) {
			e.printStackTrace();
		}

		return searchMap;
	}

	/**
	 * Builds the same parameter map as searchFile but runs the folder queries and returns
	 * folderCnt and folderList.
	 */
	public Map<String, Object> searchFolder(Resource[] userfolder,String[] folder_type,String search_sort,String[] search_word,String[] except_word,String sdate,String edate,int pageNum,int pageSize, String drive_letter, String search_operator){
		
		String privatePath = "";

		String domainPath = "";
		List folderpath = new ArrayList();
		
		if(userfolder.length > 0){
			
			domainPath = RepositoryHelper.getDomainRoot(userfolder[0].getCorpid());
			
			for(Resource perm :userfolder){
				if(perm.isPrivateFolder() && perm.getIs_sub_domain()==0){
					privatePath = domainPath+perm.getPath();
				}else{
					folderpath.add(domainPath+perm.getPath()+"%");
				}
			}
		}
		
		
		StringBuffer sb = new StringBuffer("");
		//정형, 비정형
		String search = "";
		String[] searchAnd = null;
		if(search_word!=null && !"".equals(search_word[0])){
			searchAnd = new String[search_word.length];
			for(int i=0; i<search_word.length; i++){
				if(search_word[i]!=null && !"".equals(search_word[i])){
					if(search_operator.equals("AND")){
						searchAnd[i] = search_word[i].trim() + " " + search_word[i].trim() + "* ";
					}else{
						//AND 가아닐때는 비정형 검색
						//정형검색
						search = sb.append(search_word[i].trim()).append(" ").toString(); 
						//비정형검색, 하나의 검색어로 인정돼서 뒤에 *를 붙여주어야 검색됨
						search = sb.append(search_word[i].trim()).append("* ").toString(); 
					}
				}
			}
		}
		sb.setLength(0);

		String except = "";
		//정형, 비정형 검색분리
		if(except_word!=null && !"".equals(except_word[0])){
			for(String exceptkey : except_word) {
				if(exceptkey!=null && !"".equals(exceptkey)){
					//정형검색
					except = sb.append("-"+exceptkey.trim()).append(" ").toString();
					//비정형검색
					except = sb.append("-"+exceptkey.trim()).append("* ").toString();
				}
			}
		}

		sb.setLength(0);
		
		long start = (long)((pageNum-1)*pageSize);
		
		HashMap map = new HashMap();
		
		map.put("FOLDER_PATH", folderpath);
		map.put("PRIVATE_PATH", privatePath);
		map.put("PRIVATE_PATH2", privatePath+"/%");
		map.put("SEARCH_SORT", search_sort);
		map.put("SEARCH_OPERATOR", search_operator);
		if(search_operator.equals("AND")){
			map.put("SEARCH_WORD", searchAnd);
		}else{
			map.put("SEARCH_WORD", search);
		}
		map.put("EXCEPT_WORD", except);
		map.put("SDATE", sdate);
		map.put("EDATE", edate);
		map.put("start", start);
		map.put("offset", pageSize);
		// 폴더 유형 앞에 "." 을 붙임
		for(int i=0;i<folder_type.length;i++){
			
			if(folder_type[i].equals("private")){
				folder_type[i] = "."+folder_type[i];
			}else if(folder_type[i].equals("organized")){
				folder_type[i] = "."+folder_type[i];
			}else if(folder_type[i].equals("project")){
				folder_type[i] = "."+folder_type[i];
			}
		}
		if(folder_type.length >0){
			map.put("FOLDER_TYPE", folder_type);
		}
		
		SearchStore store = new SearchStore();
		Map<String, Object> searchMap = new HashMap<String, Object>();
		List<SearchDto> folderList = null;
		int folderCnt = 0;
		try {
			
			folderCnt = store.searchFolderCnt(map);
			
			folderList = store.searchFolder(map);
			for(SearchDto searchData : folderList) {
				for(Resource perm : userfolder){
					if((searchData.getFdir()+"/").indexOf(domainPath+perm.getPath()+"/")!=-1){
						searchData.setPid(perm.getPid());
						// Unlike the file search, no file name is added: fdir "/root/c1/team/docs"
						// with display "Team" becomes "Team/docs", then "Z:\Team\docs" on Windows.
						searchData.setRealPath(searchData.getFdir().replace(domainPath+perm.getPath(),perm.getDisplay()));
						searchData.setRealPath(drive_letter+":" + File.separator + searchData.getRealPath().replaceAll("/", Matcher.quoteReplacement(File.separator)));
						break;
					}
				}
			}
			

			searchMap.put("folderCnt", folderCnt);
			searchMap.put("folderList", folderList);
		

		} catch(Exception e) {
			e.printStackTrace();
		}
		return searchMap;
	}

	/**
	 * <pre>
	 * 태그 검색
	 * </pre>
	 * @param userfolder
	 * @param search_tag
	 * @param drive_letter
	 * @param search_sort
	 * @param sdate
	 * @param edate
	 * @param pageNum
	 * @param pageSize
	 * @param search_operator
	 * @return
	 */
	public Map searchTag(Resource[] userfolder,String[] search_tag,String drive_letter, String search_sort,String sdate,String edate,int pageNum,int pageSize, String search_operator){

		String privatePath = "";

		String domainPath = "";
		List folderpath = new ArrayList();
		
		if(userfolder.length > 0){
			
			domainPath = RepositoryHelper.getDomainRoot(userfolder[0].getCorpid());
			
			for(Resource perm :userfolder){
				if(perm.isPrivateFolder() && perm.getIs_sub_domain()==0){
					privatePath = domainPath+perm.getPath();
				}else{
					folderpath.add(domainPath+perm.getPath()+"%");
				}
			}
			
		}
		
		
		StringBuffer sb = new StringBuffer("");
		//정형, 비정형
		String tag = "";
		String[] tagAnd = null;
		// Tag words follow the same rules as search words, the AND per-word array or one joined "t
		// t* " string, but no exclusion words or folder types are built for tags.
		if(search_tag!=null && !"".equals(search_tag[0])){
			tagAnd = new String[search_tag.length];
			for(int i=0; i<search_tag.length; i++){
				
				if(search_tag[i]!=null && !"".equals(search_tag[i])){
					if(search_operator.equals("AND")){
						tagAnd[i] = search_tag[i].trim() + " " + search_tag[i].trim() + "* ";
					}else{
						//AND 가아닐때는 비정형 검색
						//정형검색
						tag = sb.append(search_tag[i].trim()).append(" ").toString(); 
						//비정형검색, 하나의 검색어로 인정돼서 뒤에 *를 붙여주어야 검색됨
						tag = sb.append(search_tag[i].trim()).append("* ").toString(); 
					}
				}
			}
		}
		
		// Same zero-based offset as the other searches, e.g. page 2 with size 10 starts at 10.
		long start = (long)((pageNum-1)*pageSize);
		
		HashMap map = new HashMap();
		
		
		map.put("FOLDER_PATH", folderpath);
		map.put("PRIVATE_PATH", privatePath);
		map.put("PRIVATE_PATH2", privatePath+"/%");
		map.put("SEARCH_OPERATOR", search_operator);
		if(search_operator.equals("AND")){
			// TAG_NAME takes the array in AND mode and the joined string otherwise, mirroring
			// SEARCH_WORD in the file search.
			map.put("TAG_NAME", tagAnd);
		}else{
			map.put("TAG_NAME", tag);
		}
		map.put("SEARCH_SORT", search_sort);
		map.put("SDATE", sdate);
		map.put("EDATE", edate);
		map.put("start", start);
		map.put("offset", pageSize);
		
		sb.setLength(0);
		
		SearchStore store = new SearchStore();
		Map tagResult = new HashMap();
		int tagSearchCnt = 0;
		List<SearchDto> tagList = null;
		try {
			tagSearchCnt = store.tagSearchCnt(map);
			tagList = store.searchTag(map);
			
			for(SearchDto searchData : tagList) {
				for(Resource perm : userfolder){
					// Tag rows are matched on tag_fdir rather than fdir, with the same
					// whole-segment rule.
					if((searchData.getTag_fdir()+"/").indexOf(domainPath+perm.getPath()+"/")!=-1){
						
						// The name is the last path segment, split on File.separator when one is
						// present, else on "/". For example, "/root/c1/team/docs" gives "docs".
						if(searchData.getTag_fdir().lastIndexOf(File.separator)!=-1){
							searchData.setFname(searchData.getTag_fdir().substring(searchData.getTag_fdir().lastIndexOf(File.separator)+1));
						}else{
							searchData.setFname(searchData.getTag_fdir().substring(searchData.getTag_fdir().lastIndexOf("/")+1));
						}
						
						searchData.setPid(perm.getPid());
						
						searchData.setRealPath(searchData.getTag_fdir().replace(domainPath+perm.getPath(),perm.getDisplay()));
						searchData.setRealPath(drive_letter+":" + File.separator + searchData.getRealPath().replaceAll("/", Matcher.quoteReplacement(File.separator)));
						break;
					}
				}
			}
			
			// These result keys are the same ones userAllTag returns, so callers can read either
			// result the same way.
			tagResult.put("tagFolderCnt",tagSearchCnt);
			tagResult.put("tagFolderList",tagList);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return tagResult;
		}
	
	
	/**
	* <pre>
	*계정의 전체 태그현황
	* </pre>
	* @param userfolder
	* @param drive_letter
	* @param search_sort
	* @param sdate
	* @param edate
	* @param pageNum
	* @param pageSize
	* @return
	 */
	public Map userAllTag(Resource[] userfolder,String drive_letter, String search_sort,String sdate,String edate,int pageNum,int pageSize){

		String privatePath = "";

		String domainPath = "";
		List folderpath = new ArrayList();
		
		if(userfolder.length > 0){
			
			domainPath = RepositoryHelper.getDomainRoot(userfolder[0].getCorpid());
			
			for(Resource perm :userfolder){
				if(perm.isPrivateFolder() && perm.getIs_sub_domain()==0){
					privatePath = domainPath+perm.getPath();
				}else{
					folderpath.add(domainPath+perm.getPath()+"%");
				}
			}
			
		}
		
		long start = (long)((pageNum-1)*pageSize);
		
		HashMap map = new HashMap();
		
		
		// Same map as searchTag but without SEARCH_OPERATOR and TAG_NAME, so the same count and
		// tag queries run with no tag words in the map.
		map.put("FOLDER_PATH", folderpath);
		map.put("PRIVATE_PATH", privatePath);
		map.put("PRIVATE_PATH2", privatePath+"/%");
	
		map.put("SEARCH_SORT", search_sort);
		map.put("SDATE", sdate);
		map.put("EDATE", edate);
		map.put("start", start);
		map.put("offset", pageSize);
		
		
		SearchStore store = new SearchStore();
		Map tagResult = new HashMap();
		int tagSearchCnt = 0;
		List<SearchDto> tagList = null;
		try {
			tagSearchCnt = store.tagSearchCnt(map);
			tagList = store.searchTag(map);
			
			// Row mapping is the same as in searchTag: the segment-matched resource sets pid, name
			// and a drive-letter path.
			for(SearchDto searchData : tagList) {
				for(Resource perm : userfolder){
					if((searchData.getTag_fdir()+"/").indexOf(domainPath+perm.getPath()+"/")!=-1){
						
						if(searchData.getTag_fdir().lastIndexOf(File.separator)!=-1){
							searchData.setFname(searchData.getTag_fdir().substring(searchData.getTag_fdir().lastIndexOf(File.separator)+1));
						}else{
							searchData.setFname(searchData.getTag_fdir().substring(searchData.getTag_fdir().lastIndexOf("/")+1));
						}
						
						searchData.setPid(perm.getPid());
						
						searchData.setRealPath(searchData.getTag_fdir().replace(domainPath+perm.getPath(),perm.getDisplay()));
						searchData.setRealPath(drive_letter+":" + File.separator + searchData.getRealPath().replaceAll("/", Matcher.quoteReplacement(File.separator)));
						break;
					}
				}
			}
			
			tagResult.put("tagFolderCnt",tagSearchCnt);
			tagResult.put("tagFolderList",tagList);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return tagResult;
		}
	
	/**
	 * <pre>
	 * 유저 태그폴더 수정
	 * </pre>
	 * @param folder
	 * @param oldName
	 * @param newName
	 */
	public void modTag(ShareFolder folder,String oldName,String newName){
		
		// The code expects this path, looked up by the folder id, to contain newName; if newName
		// is not found, oldPath stays as returned.
		String oldPath = RepositoryHelper.getPath(folder.getId());
		// The path before the rename is rebuilt by swapping newName back to oldName. Only the
		// last occurrence is replaced, leaving parent segments alone. For example, "/dom/a/new"
		// becomes "/dom/a/old".
		int nameIdx = oldPath.lastIndexOf(newName);
		if(nameIdx!=-1){
			oldPath = oldPath.substring(0, nameIdx) + oldName + oldPath.substring(nameIdx + newName.length());
		}
		Logger.debug("===========================");
		Logger.debug("기존 태그폴더 : "+oldPath);
		Logger.debug("===========================");
		// The new path is taken from the folder as it is, with no domain root added, unlike
		// delTag, which prefixes one.
		String newPath = folder.getPath();
		Logger.debug("===========================");
		Logger.debug("변경된 태그폴더 : "+newPath);
		Logger.debug("===========================");
		
		
		// A SQLException is only printed, so the caller gets no sign that the rename did not reach
		// the store.
		try {
			SearchStore store = new SearchStore();
			store.modTag(oldPath, newPath);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * <pre>
	 * 태그폴더 키워드 삭제
	 * </pre>
	 * @param folder
	 */
	public void delTag(ShareFolder folder){
		
		String oldPath = "";
		
		// The delete key is the domain root plus the folder path, e.g. "/root/c1" + "/team" gives
		// "/root/c1/team".
		String domain = RepositoryHelper.getDomainRoot(folder.getCorpid());
		
		oldPath = domain + folder.getPath();
		
		Logger.debug("===========================");
		Logger.debug("삭제할 태그폴더 : "+oldPath);
		Logger.debug("===========================");
		
		try {
			if(oldPath!=null && !"".equals(oldPath)){
				SearchStore store = new SearchStore();
				store.delTag(oldPath);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * <pre>
	 * 계정의 태그 삭제
	 * </pre>
	 * @param userid
	 */
	public void delTag(String userid){
		
		// A null or empty userid skips the store call, and store errors are only printed, so the
		// caller cannot tell either case from success.
		try {
			if(userid!=null && !"".equals(userid)){
				SearchStore store = new SearchStore();
				store.delUserTag(userid);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
