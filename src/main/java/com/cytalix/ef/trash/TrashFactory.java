/*
 * Deletes files from a trash folder's directory on disk when their path is not a key of a supplied
 * map, and records each deletion as an "RM" log entry. removeNonexistentFile walks the top-level
 * entries of the directory and deletes them through a FileManager opened as the super admin.
 * Depending on configuration, each file is either backed up to a timestamped path and then
 * deleted, or deleted outright. After each deletion, logdel writes the log entry.
 */
package com.cytalix.ef.trash;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class TrashFactory {
	
	public boolean cleanupTrashFolder(){
		Logger.info("Start - Remove the Non existent Trash File");
		boolean isSuc = false;
		Logger.info("End - Remove the Non existent Trash File");
		return isSuc;
	}
	
	private void removeNonexistentFile(ShareFolder trashFolderInfo, HashMap<String, Object> trashMap){
		String trashPath = RepositoryHelper.getPath(trashFolderInfo.getId());
		// Backslashes become forward slashes so the path has the same separator form as the lookup
		// keys built below.
		trashPath = trashPath.replaceAll("\\\\", "/");
		File trashDir = new File(trashPath);
		// If the path is not a directory, nothing is deleted and nothing is logged.
		if(trashDir.isDirectory()){
			File[] subFile = trashDir.listFiles();
			String tmpPath = "";
			String parentFolderName = "";
			String folderid = "";
			String path="";
			long size =0;
			// One exception ends the whole loop: files already deleted stay deleted, the rest are
			// left alone, and the error is only logged.
			try{
				User adminInfo = SysConfManager.getSuperAdmin();
				for(File file : subFile){
					Logger.info("#####\tfile Path ::  "+file.getAbsolutePath());

					// .metadata, 점으로 시작하는 파일, hidden 파일은 제외
				    if ( !file.getName().equals(".metadata")&&
				    		!file.getName().substring(0, 1).equals(".") &&
				    		!file.isHidden())
					{
						// The lookup key is the absolute path with forward slashes, compared by
						// exact string match. A file whose key is in trashMap is kept.
						String tmp = file.getAbsolutePath().replace("D:\\", "\\").replaceAll("\\\\", "/");
						if(!trashMap.containsKey(tmp)){
							
							FileManager fm = new FileManager(adminInfo.getUserid());
							// The size is read before the delete because the file no longer exists
							// afterwards.
							size = file.length();
							folderid = trashFolderInfo.getId();
							path = file.getAbsolutePath();
							if(Conf.useBackupTrash()){
								tmpPath = StringUtil.getPrincipal(file.getAbsolutePath().replaceAll("\\\\", "/"));
								parentFolderName = file.getAbsolutePath().replaceAll("\\\\", "/").replace("/.trash/" + tmpPath, "");
								parentFolderName = StringUtil.getPrincipal(parentFolderName);
								// The backup name becomes "/" + parent name + "/" + a 17-digit
								// millisecond timestamp + "_" + original name, so the same name
								// deleted in different milliseconds gets separate backup entries.
								tmpPath ="/"+ parentFolderName + "/" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) +"_"+ tmpPath;
								String dest = Conf.getBackupPath()+File.separator+"trash"+tmpPath;
								dest = dest.replaceAll("\\\\", "/");

								fm.deleteWithBackup(file.getAbsolutePath(), dest);
							}else{
								fm.delete(file.getAbsolutePath());
							}
							Logger.info("Deleted File  || file path - ["+path+"]");
							logdel(folderid,path,size);	
						}					
					}				

				}
				
			}catch(Exception e){
				Logger.error(e, e.fillInStackTrace());
			}
		}
	}
	
	private void logdel(String parent, String target, long size)
			throws CreateFailureException {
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

}
