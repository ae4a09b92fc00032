/*
 * Quartz job that runs after the licence check and is skipped when the quota type is 2. It walks
 * every corporation four times, resolving the repository path of its root, private, organisation
 * and cooperate folders through RepositoryHelper.getPath. A failure on any folder only clears the
 * result flag, so the remaining folders are still processed, and the daemon log then records N
 * instead of Y.
 */
package com.cytalix.ef.daemon;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.corp.CorpStore;
import com.cytalix.ef.store.dbstore.log.DeamonLog;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class QuotaDaemon implements Job
{
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
	HashMap<String,Object> LicenceInfo = SysConfManager.getLicenceInfo();
	Boolean verify=(Boolean)LicenceInfo.get("validate_product_key");
	if(!verify) 
	
	{Logger.error("Licence verify fail!!!!");return;	}
		
		if(Conf.QuotaType() == 2) return;	
		Logger.debug("StartBatch - QuotaDaemon");
		
		SysConfManager.getSystem();
		
			boolean result = true;
			Corp cp[] = CorpStore.getAllCorp("","","","",0,0);
			for(int i=0;i<cp.length;i++)
			{
				try{
				// Each corporation has its own try block, so a failure for corporation 2 of 5
				// still lets corporations 3 to 5 be resolved in this pass.
				ShareFolder sharefolder = RootFolderStore.getRootFolder(cp[i].getCorpid());
				RepositoryHelper.getPath(sharefolder.getId());						
				}catch(Exception e){result=false;}
			}
			
			for(int i=0;i<cp.length;i++)
			{
				try{
				ShareFolder sharefolder = RootFolderStore.getRootPrivateFolder(cp[i].getCorpid());
				RepositoryHelper.getPath(sharefolder.getId());						
				}catch(Exception e){result=false;}
			}
			for(int i=0;i<cp.length;i++)
			{
				try{
				ShareFolder sharefolder = RootFolderStore.getRootOrgFolder(cp[i].getCorpid());
				RepositoryHelper.getPath(sharefolder.getId());						
				}catch(Exception e){result=false;}
			}
			for(int i=0;i<cp.length;i++)
			{
				try{
				ShareFolder sharefolder = RootFolderStore.getRootCooperateFolder(cp[i].getCorpid());
				RepositoryHelper.getPath(sharefolder.getId());						
				}catch(Exception e){result=false;}
			}
			
			// Y is written only when all four passes over all corporations finished without an
			// exception.
			DeamonLog.writeDemonLog("QuotaDaemon", result==true?"Y":"N");
			
			Logger.debug("EndBatch - QuotaDaemon");
	}
}
