/*
 * Maintains process records and their MD5 and folder entries through ProcessStore lookups and
 * ProcessCreate writes. The add methods check counts first, and most exceptions are printed and
 * turned into false.
 */
package com.cytalix.namucare.process;

import com.cytalix.namucare.store.dbstore.proccess.ProcessCreate;
import com.cytalix.namucare.store.dbstore.proccess.ProcessStore;

public class ProcessFactory {
	
	/*
	 * 프로세스 등록 및 수정
	 * 
	 */
	public static boolean editProcessInfo(String process_name,String description){
		boolean result = false;
		try{
		
			// An existing name gets its description updated, and an unknown name is added.
			if(ProcessStore.getProcessInfoCnt(process_name) > 0){
				result = ProcessCreate.modProcessInfo(process_name, description);
			}else{
				result = ProcessCreate.addProcessInfo(process_name, description);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			result=false;
		}
		
		return result;
	}
	
	/*
	 * 프로세스 삭제
	 * 
	 */
	public static boolean delProcessInfo(String process_name){
		boolean result = false;
		
		// The deletes run in order as separate calls, so an exception skips the rest and leaves
		// false.
		try{
			//프로세스 삭제
			ProcessCreate.delProcessInfo(process_name);
			
			//Process MD5 삭제
			ProcessCreate.delProcessMD5WithProcessName(process_name);
			
			//Process Folder 삭제
			ProcessCreate.delProcessFolder(process_name);
			
			//Process Folder 삭제
			ProcessCreate.delProcessFolder(process_name);
			
			//프로세스 사용여부 삭제
			ProcessCreate.delUseableProcess(process_name);
			
			result = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public static boolean editProcessMd5(String process_name,String md5){
		boolean result = false;
		
		// A hash that is already recorded returns false, and this count call sits outside the try.
		if(ProcessStore.getProcessMD5Cnt(md5)==0){
			try{
				return ProcessCreate.addProcessMD5(process_name, md5);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static boolean editProcessFolder(String process_name,String division,String mode,String target){
		boolean result = false;
		
		try{
			// An identical existing entry is left as it is and yields false.
			if(ProcessStore.getProcessFolderCnt(process_name,division,mode,target)==0){
				result = ProcessCreate.addProcessFolder(process_name,division,mode,target);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			result=false;
		}
		
		return result;
	}
}
