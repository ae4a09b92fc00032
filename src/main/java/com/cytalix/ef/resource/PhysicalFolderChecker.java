/*
 * Runs as a background task that scans a share folder's physical subfolders and stores them on its
 * `Resource`. The scan runs only for folders that are not subdomain folders, that are deeper than
 * depth 1 and that are not in trash. A per-id flag in `SysConfManager` makes it skip folders
 * already being checked.
 */
package com.cytalix.ef.resource;

import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.util.Logger;

import org.json.JSONArray;

public class PhysicalFolderChecker implements Runnable{

	private Resource folder;
	
	public PhysicalFolderChecker(Resource shareFolder){
		folder = shareFolder;
	}
	
	@Override
	public void run() {

		String basePath;
		
		if(!folder.isSubDomainFolder() 
				&& folder.getDepth() > 1 && folder.getIs_trash() != 1){

			if(!SysConfManager.getCheckingFolder(folder.getId())){

				SysConfManager.startCheckingFolder(folder.getId());
				try {

				// 실제 물리폴더 체크 시작
				basePath = RepositoryHelper.getPath(folder.getId());
				GrpFileController gfc = new GrpFileController();
				
				Logger.info("###\tStart pysicalfolder check[path " + basePath + "]");
				
				JSONArray subFolders = gfc.getSubFolder(basePath);
				folder.setSubPhysicalFileList(subFolders);
				
				Logger.info("###\tFinish pysicalfolder check[path " + basePath + "]");

				} finally {
					SysConfManager.finishCheckingFolder(folder.getId());
				}
			}
		}
		
		// Registers the folder object whether or not a scan ran.
		SysConfManager.setShareFolderObj(folder);
	}
}
