/*
 * Scheduled job that, after the licence check, removes every shared folder the store reports as
 * expired, together with its link-directory entry, and logs each deletion. The daemon log is
 * written as "Y" once the loop ends, whether or not an exception stopped it. A failed licence
 * check returns before any of this and writes no daemon log.
 */
package com.cytalix.ef.daemon;

import com.cytalix.ef.linkdir.LinkDir;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirCreator;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirStore;
import com.cytalix.ef.store.dbstore.log.DeamonLog;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CheckShareFolderDaemon implements Job {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		// Licence 정보 취득
		HashMap<String, Object> LicenceInfo = SysConfManager.getLicenceInfo();
		Boolean verify = (Boolean)LicenceInfo.get("validate_product_key");
		if(!verify) {
			Logger.error("Licence verify fail!!!!");
			return;
		}
		Logger.info("=====\tStartBatch - CheckShareFolderDaemon");
		List<ShareFolder> shareFolderList = ShareFolderStore.getExpirationShareFolder();
		if(shareFolderList != null) {
			try {
				for(ShareFolder folder : shareFolderList) {

					// Fetched by folder id before the folder is removed, so the object can still
					// be passed to removeLinkDir afterward.
					LinkDir linkdir = LinkDirStore.getLinkDir(folder.getId());

					// The folder goes before its link entry, which removeFolder reads for the
					// folder's path. An exception ends the loop, so the folders after it are not
					// processed in this run.
					ShareFolderFactory.removeFolder(folder);
					LinkDirCreator.removeLinkDir(linkdir);
					
					Logger.info("=====\tThe shared folder has been deleted.... [" + folder.getDisplay() + "]");
				}
			}
			catch(Exception e) {
				Logger.error(e, e);
			}
		}
		Logger.info("=====\tEndBatch - CheckShareFolderDaemon");
		DeamonLog.writeDemonLog("CheckShareFolderDaemon", "Y");
	}
}
