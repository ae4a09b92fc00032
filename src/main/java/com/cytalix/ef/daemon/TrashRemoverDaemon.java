/*
 * Removes trash files older than the TRASH_KEEP_DAY setting, either deleting them or moving them
 * to a backup area. Both the Quartz execute and the static execute check the licence flag, call
 * removeTrashFile, and write Y or N to the daemon log depending on whether it threw. For each
 * expired record, removeTrashFile resolves a file path and deletes or backs up the file through
 * FileManager as the super admin. It then removes the trash record and writes an RM log entry
 * through logdel.
 */
package com.cytalix.ef.daemon;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.log.DeamonLog;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.resource.TrashCreator;
import com.cytalix.ef.store.dbstore.resource.TrashStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class TrashRemoverDaemon implements Job
{
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		HashMap<String,Object> LicenceInfo = SysConfManager.getLicenceInfo();
		Boolean verify=(Boolean)LicenceInfo.get("validate_product_key");
		if(!verify) 
		{Logger.error("Licence verify fail!!!!");return;	}
		
				
		boolean result = true;
		Logger.info("StartBatch - Trash Remover");
		
		// removeTrashFile throws after its loop when an entry failed, so N is logged then too.
		try
		{
			removeTrashFile();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result=false;
		}
			
		DeamonLog.writeDemonLog("TrashRemoverDaemon", result==true?"Y":"N");
		Logger.info("EndBatch - Trash Remover");
	}
	
	
	
	/**
	 * Static entry point with the same steps as the Quartz execute, callable without a
	 * JobExecutionContext.
	 */
	public static void execute() 
	{
		HashMap<String,Object> LicenceInfo = SysConfManager.getLicenceInfo();
		Boolean verify=(Boolean)LicenceInfo.get("validate_product_key");
		if(!verify) 
		{Logger.error("Licence verify fail!!!!");return;	}
		
		boolean result = true;
				
		Logger.info("StartBatch - Trash Remover");
		
		try
		{
			removeTrashFile();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result=false;
		}
			
		DeamonLog.writeDemonLog("TrashRemoverDaemon", result==true?"Y":"N");
		Logger.info("EndBatch - Trash Remover");
	}
	
	

	
	//휴지통 파일을 삭제하는 메소드
	public static void removeTrashFile()
	{
		
		List<Log> trashFileList;
		
		// A keep term of 0 or less turns removal off; the method then returns without touching any
		// file, and the daemon logs Y.
		int keepTerm = SysConfManager.getSystem().getInt("TRASH_KEEP_DAY");
		
		User asuperAdminInfo = SysConfManager.getSuperAdmin();
		String rootPath = RepositoryHelper.getDomainRoot(asuperAdminInfo.getCorpid());
		// Backslashes become forward slashes so that rootPath can match the backup destination,
		// which is normalised the same way below.
		rootPath = rootPath.replaceAll("\\\\", "/");
		
		if(keepTerm>0)
		{
			trashFileList = TrashStore.getTrashTermFileList(keepTerm);
			
			if(trashFileList == null || trashFileList.size() <=0)
				return;
			
			File file = null;
			String tmpPath = "";
			String parentFolderName = "";
						
			Exception failed = null;
			Logger.info("## delete_trash_count  :: "+trashFileList.size());
			for(int i=0; i<trashFileList.size(); i++)
			{
				try
				{
					String filePath = "";		
					// The stored trash path wins when present; otherwise the path is the folder
					// id's repository path plus the entry's relative path. An entry with neither
					// is skipped, and its record is kept.
					if(trashFileList.get(i).getTrashpath()!=null && !trashFileList.get(i).getTrashpath().isEmpty() )
					{
						filePath = trashFileList.get(i).getTrashpath();
					}
					else
					{					
						String trashid = trashFileList.get(i).getFolderid();
						if(trashid == null || trashid.isEmpty())
						{
							Logger.info("## delete_trahs_error "+" || folderid "+trashid+" || path  : "+trashFileList.get(i).getPath());
							continue;
						}
						
						filePath = RepositoryHelper.getPath(trashid) + File.separator + trashFileList.get(i).getPath();
					}
					
					file = new File(filePath);	
					// A path without ".trash" after its first character is never deleted, and its
					// record stays in place.
					if(filePath.indexOf(".trash") > 0 ) 
					{
						if(file.exists())
						{
							FileManager fm = new FileManager(asuperAdminInfo.getUserid());

							if(Conf.useBackupTrash())
							{
								tmpPath = StringUtil.getPrincipal(filePath.replaceAll("\\\\", "/"));							
								
								parentFolderName = filePath.replaceAll("\\\\", "/")
																.replace("/.trash/"+tmpPath, "");								
								parentFolderName = StringUtil.getPrincipal(parentFolderName);

								
								// The backup name joins the parent folder name, a
								// yyyyMMddHHmmssSSS timestamp and tmpPath, so deleting the same
								// name twice yields distinct backups unless both happen in the
								// same millisecond.
								tmpPath = "/"+parentFolderName+"/"+new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())+"_"+tmpPath; 
																				
								String dest = Conf.getBackupPath()+File.separator+"trash" + tmpPath;
								// Every occurrence of the domain root is stripped from dest, with
								// rootPath read as literal text.
								dest = dest.replaceAll("\\\\", "/").replace(rootPath, "");
								fm.deleteWithBackup(filePath,dest);
							}
							else
							{
								try {
									// A failed plain delete is logged and the entry skipped with
									// its record kept; it does not set failed, so the daemon can
									// still log Y.
									fm.delete(filePath);
								} catch (Exception e) {
									Logger.error(e, e.fillInStackTrace());
									continue;
								}
							}
							Logger.info("## Deleted File  || file path - ["+filePath+"]");								
							// The record is removed only after the delete or backup call returned;
							// an exception from this call or from logdel marks the whole run as
							// failed.
							TrashCreator.removeTrashLogWithTrashPath(trashFileList.get(i));
							
							logdel(trashFileList.get(i).getFolderid(),trashFileList.get(i).getTrashpath(),trashFileList.get(i).getSize());//log
						}
						else
						{
							// A file that is already gone still has its record removed, so the
							// entry is not selected again on the next run.
							Logger.info("## file does not exists  || file path - ["+filePath+"]");
							TrashCreator.removeTrashLogWithTrashPath(trashFileList.get(i));
						}
					}
					else
						Logger.info("## trash_info is incorrect information.  path : "+filePath);
					
					// A 50 ms pause follows each fully processed entry, so 1,000 entries add about
					// 50 seconds; skipped entries do not pause.
					Thread.sleep(50);
				}
				catch(Exception e)
				{
					// A failing entry is logged and its record kept; the entries after it still run.
					Logger.error(e, e.fillInStackTrace());
					failed = e;
				}
			}
			// Reported once every entry has run, so the daemon log records N.
			if(failed != null)
				throw new RuntimeException(failed);
		}
		
	}
	
	//delete log
	public static void logdel(String parent,String target, long size) throws CreateFailureException
	{
		Log userLog = new Log();		
		userLog.setType("RM");
				
		SysConf sysConf = SysConfManager.getSystem();
		userLog.setCorpid(sysConf.getString("DEFAULT_DOMAIN"));
		userLog.setUserid("system");
		userLog.setFolderid(parent);
		userLog.setPath(target);
		userLog.setSize(size*1024);
		userLog.setIp("127.0.0.1");
		
		LogWriter.log(userLog);
	}

	//trash log
		public void log(String parent,String target,String dparent,String destination, long size) throws CreateFailureException
		{
			// Builds a TR entry like logdel, adding the destination folder id and path; unlike
			// logdel, it is an instance method.
			Log userLog = new Log();		
			userLog.setType("TR");			
			SysConf sysConf = SysConfManager.getSystem();
			userLog.setCorpid(sysConf.getString("DEFAULT_DOMAIN"));
			userLog.setUserid("system");
			userLog.setFolderid(parent);
			userLog.setPath(target);
			userLog.setDestid(dparent);
			userLog.setDestpath(destination);
			userLog.setSize(size*1024);
			userLog.setIp("127.0.0.1");
			
			LogWriter.log(userLog);
		}
}
