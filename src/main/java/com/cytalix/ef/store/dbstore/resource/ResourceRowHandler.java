/*
 * Collects folder rows streamed by an iBATIS query into an insertion-ordered map keyed by folder
 * id, normalizing each row before storing it. handleRow trims dates, merges duplicate ids by
 * OR-ing their permissions and derives the application type from the group, share, collect and
 * trash flags. getReturnList then copies the map into an array.
 */
package com.cytalix.ef.store.dbstore.resource;

import com.ibatis.sqlmap.client.event.RowHandler;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ResourceRowHandler implements RowHandler {
    private LinkedHashMap map;
    
    public ResourceRowHandler() {
        map = new LinkedHashMap();
    }

	/**
	 * Any exception, such as a date shorter than 19 characters, is printed and that row never
	 * enters the map.
	 */
	public void handleRow(Object rowObject) {
		ShareFolder sf = null;
        try{
        	ShareFolder folder = (ShareFolder)rowObject;
        	//처리 날짜 표시 형식을 통일 한다.
        	if ( folder.getRegdate() != null) folder.setRegdate(folder.getRegdate().substring(0, 19));
        	if ( folder.getModdate() != null) folder.setModdate(folder.getModdate().substring(0, 19));
        	
        	//중복을 제거하는 로직
            if(map.containsKey(folder.getId())){
            	// The later row replaces the earlier one but carries the combined permission bits,
            	// and LinkedHashMap keeps the id at its first position.
            	sf = (ShareFolder)map.get(folder.getId());
            	folder.setPermission(folder.getPermission() | sf.getPermission());
            }
            
            //애플리케이션(ShareFolder) 타입 설정
            int type = folder.getType();
            
            if ( folder.getGroup_type() == 2 && folder.getShare_type() == 1){	//링크 부서 
            	type = Resource.LINKDIR | Resource.FOLDER;
            } else if ( folder.getGroup_type() == 2 ) { // 부서 폴더
            	type = Resource.ORG |Resource.SYSTEM|Resource.FOLDER;
            } else if ( folder.getGroup_type() == 3 ) { // 개인폴더
            	type = Resource.PRIVATE |Resource.SYSTEM|Resource.FOLDER;
            } else if ( folder.getGroup_type() == 4 ) { // 전사 공유
            	type = Resource.ORG|Resource.SHARE | Resource.SYSTEM|Resource.FOLDER;
            } 
            if(folder.getIs_sub_domain() == 1) {		//모아보기 설정
            	type = type | Resource.COLLECT;
            	if ( folder.getGroup_type() == 2 && folder.getShare_type() == 1){
            		type = type | Resource.SYSTEM;
            	} 
            } 
            // Trash overrides every type chosen above, including the COLLECT bit.
            if(folder.getIs_trash() == 1){			//휴지통 설정
            	type = Resource.TRASH | Resource.SYSTEM|Resource.FOLDER;
            } 
            if(type != folder.getType()){
            	folder.setType(type);	//쿼리 결과를 이용해서 애플리케이션(ShareFolder) 타입 설정
            } 

            map.put(folder.getId(), folder);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
      
    /**
     * The array follows the first appearance of each folder id.
     */
    public Resource[] getReturnList() {
        int i = 0;
        Resource[] res = new Resource[map.size()];
        Collection c = map.values();
        Iterator iter = c.iterator();
        while(iter.hasNext())
          res[i++] = (ShareFolder)iter.next();
        return res;
      }
}
