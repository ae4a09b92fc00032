/*
 * Resolves where folders and per-machine collection areas live on disk. getDomainRoot joins the
 * configured data home, a domain's repository id and the upper-cased first letter of its corporate
 * id. Both getPath variants append a folder's relative path to that root, or use a link
 * directory's full path instead. getMachinesPath builds per-machine folders under the collect
 * policy's target storage, and uses the root folder's path when that setting is empty.
 */
package com.cytalix.ef.resource;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.linkdir.LinkDir;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirStore;
import com.cytalix.ef.store.dbstore.policy.PolicyCreator;
import com.cytalix.ef.store.dbstore.policy.PolicyStore;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.util.FileUtil;

import java.io.File;
import java.util.Map;

/***
 * SYS/도메인/리파지터리를 구하는 Helper 
 ***/
public class RepositoryHelper {

	
	/**
	 * Id "0" yields an empty string. Otherwise a linked folder outside a sub-domain uses its link
	 * directory's full path, and every other folder uses domain root plus folder path. A missing
	 * link directory or an empty folder path throws NullPointerException.
	 */
	public static String getPath(String folderid)throws NullPointerException{
		ShareFolder folder=ShareFolderStore.getFolder(folderid);
		String path="";
		if("0".equals(folderid)){
			return path;	
		}else if(folder.isLinkedFolder() &&  !folder.isSubDomainFolder()){//단, 하위도메인 공유방 링크공유는 공유폴더 path값을 취한다.
			LinkDir tmp=LinkDirStore.getLinkDir(folder.getId());
			if(tmp==null)throw new NullPointerException();
			path=tmp.getFullpath();
		}else{
			if(folder.getPath()==null||folder.getPath().isEmpty()){
				throw new NullPointerException();
			}
			path=getDomainRoot(folder.getCorpid())+folder.getPath();
		}
		return path;
	}
	
	/**
	 * Takes an already loaded folder. When its path is empty, the folder is reloaded by id to get
	 * one, though linked folders never use that path.
	 */
	public static String getPath(ShareFolder folder){
		String path="";
		if(folder==null)
			throw new NullPointerException();
		
		String folderPath = "";
		if(folder.getPath()!=null && !folder.getPath().isEmpty()){
			folderPath =  folder.getPath();
		}else{
			ShareFolder pathFolder = ShareFolderStore.getFolder(folder.getId());
			folderPath = pathFolder.getPath();
		}
		if(folder.isLinkedFolder() && !folder.isSubDomainFolder()){//단, 하위도메인 공유방 링크공유는 공유폴더 path값을 취한다.
			LinkDir tmp=LinkDirStore.getLinkDir(folder.getId());
			if(tmp==null)throw new NullPointerException();
			path=tmp.getFullpath();
		}else{
			path=getDomainRoot(folder.getCorpid())+folderPath;
		}
		return path;
	}
	
	public static String getDomainRoot(String corpid){
		// Example: data home /data, repository T2 and corpid "abc" give /data/T2/A, after which
		// any backslashes are turned into slashes.
		String returnPath=Conf.getDataHome()+File.separator+getDomainRepository(corpid)+File.separator+getDomainIndex(corpid);
		if(returnPath!=null && !returnPath.isEmpty())returnPath=returnPath.replace("\\", "/"); 
		return returnPath;
	}
	
	public static String getDomainIndex(String corpid){
		// An empty corpid throws StringIndexOutOfBoundsException from charAt(0).
		return (new Character(corpid.charAt(0))).toString().toUpperCase();
	}
	
	/**
	 * Repository 분산
	 */
	public static String getRepository(String corpid){
		
		// Example: a hash of 10 with a repository count of 4 gives 10 % 4 + 1 = 3, so "T3".
		int hash=Math.abs(corpid.hashCode());
		hash=(hash%Conf.getRepositCount())+1;
		return "T"+hash;
	}
	
	
	public static String getDomainRepository(String corpid){
		ShareFolder corpFolder=RootFolderStore.getRootFolder(corpid);
		// Uses the system-wide default repository setting when the domain has no root folder.
		return corpFolder != null ? corpFolder.getSysid(): SysConfManager.getSystem().getString("REPOSITORY_DEFAULT");
	}
	
	
	/**
	 * Synchronized on the class, so concurrent callers do not both create .machines and update the
	 * policy.
	 */
	synchronized  public static String getMachinesPath(String machineName ,boolean makeDir){
		
		Map<String ,Object> policyInfo = PolicyStore.getCollectPolicy(); 
		String machinesPath = policyInfo.get("target_storage").toString();
		if(machinesPath != null && !machinesPath.isEmpty()){
			machinesPath = machinesPath + File.separator + ".machines" ;
		}else{
			ShareFolder rootFolder = RootFolderStore.getRootFolder();  
			String rooPath = RepositoryHelper.getPath(rootFolder);
			machinesPath = rooPath + File.separator + ".machines" ; 
			FileUtil.makeDir(machinesPath);
			// Stores the root path (the folder holding .machines) in the collect policy, so later
			// calls take the first branch and skip creating it again.
			PolicyCreator.updCollectPolicyForStorage(rooPath);
		}
		
		machinesPath = machinesPath + File.separator+machineName ;
		// Collects and Works are created only when makeDir is set and the machine folder does not
		// exist yet; the path is returned either way.
		if(makeDir&&!new File(machinesPath).exists()){
			FileUtil.makeDir(machinesPath + File.separator + "Collects" );
			FileUtil.makeDir(machinesPath +  File.separator + "Works");
		}
		return machinesPath ;
	}
}
