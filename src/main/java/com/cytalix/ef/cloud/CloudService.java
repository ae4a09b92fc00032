/*
 * Provisions and tears down cloud units on the host by copying a template folder tree and running
 * shell scripts. moveServiceFolder() and createDatabase() return maps with the obj_path,
 * storage_path, database_name and update_database_name keys that changeConfig() and reset() read.
 * changeConfig() also needs port keys supplied alongside those. startBoxMini() launches a prepared
 * unit, and reset() removes a unit's folders and databases. Each script's output is read line by
 * line into the log.
 */
package com.cytalix.ef.cloud;

import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class CloudService {
	
	/**
	 * Resolves both paths canonically, so ".." segments and symlinks are followed, and requires
	 * the target to lie strictly below base. For example, "/storage/../etc" resolves to /etc and
	 * is rejected.
	 */
	private static boolean isInside(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public static Map<String, String> moveServiceFolder(String name) {
		
		Map<String, String> returnMap = new HashMap<String, String>();
		
		// The name is checked against both roots because it becomes a folder under each.
		if (name == null || !isInside("/storage", "/storage/" + name) || !isInside("/FBOX", "/FBOX/" + name)) {
			returnMap.put("result", "false");
			return returnMap;
		}
		
		String unitName = name;
		int i = 0;
		String storagePath = "";
		File storageDir = null;
		// Probes name, name_1, name_2 and so on until an unused /storage folder turns up. For
		// example, with /storage/a and /storage/a_1 present, the name a yields unit a_2. Only
		// /storage is probed, not /FBOX.
		do {
			if (i == 0) {
				unitName = name;
				storagePath = "/storage/" + unitName;
			}
			else {
				unitName = String.format("%s_%d", name, i);
				storagePath = "/storage/" + unitName;
			}
			storageDir = new File(storagePath);
			i++;
		}while(storageDir.exists());

		// 유니트 임시 저장소 생성
		storageDir.mkdirs();

		String copyPath = "/FBOX/Titanium";
		// 생성될 유니트 폴더 패스
		String objPath = "/FBOX/" + unitName;
		// 복사 하기(objPath)
		FileManager fm = new FileManager(SysConfManager.getSuperAdmin().getUserid());
		// /FBOX/Titanium -> /FBOX/mini 복사
		fm.copy(copyPath, objPath);
		// The _temp and _backup siblings sit next to the unit copy; reset() deletes the same three
		// paths.
		String tempPath = objPath + "_temp";
		String backupPath = objPath + "_backup";
		File tempFile = new File(tempPath);
		tempFile.mkdir();
		File backupFile = new File(backupPath);
		backupFile.mkdir();

		returnMap.put("result", "true");
		returnMap.put("obj_path", objPath);
		returnMap.put("storage_path", storagePath);
		returnMap.put("unit_name", unitName);
		return returnMap;
	}
	
	public static Map<String, String> createDatabase(String name) {
		Map<String, String> returnMap = new HashMap<String, String>();
		// Both database names derive from the unit name; for example, unit a_2 gives a_2_box and
		// a_2_updateclient.
		String databaseName = name+"_box";
		String updateDatabaseName = name+"_updateclient";

		// boxdb 생성 및 설정
		boolean isSuccess = true;
		try {
			String outLine = "";
			String[] cmds = {"/FBOX/Cytalix/script/createDatabase.sh", databaseName, updateDatabaseName};
			String command = "";
			for (String s : cmds) {
				command += s + " ";
			}
			Logger.info("command: " + command);
			// Stderr is merged into stdout so one reader drains both. The exit code is not read,
			// so the result is false only when starting or reading the process throws.
			Process p = new ProcessBuilder(cmds).redirectErrorStream(true).start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = "";
			while( (line = br.readLine()) != null ) {
				outLine = line;
				Logger.info(outLine);
			}
			br.close();
			
		} catch (Exception e) {
			isSuccess = false;
		}
		
		if(isSuccess) { // 성공
			returnMap.put("result", "true");
		} else { // 실패
			returnMap.put("result", "false");
		}
		// The names are returned on failure too, which lets the caller pass them to reset().
		returnMap.put("database_name", databaseName);
		returnMap.put("update_database_name", updateDatabaseName);
		return returnMap;
	}
	
	public static boolean changeConfig(Map<String, String> data) {
		
		String objPath = data.get("obj_path");
		String storagePath = data.get("storage_path");
		String databaseName = data.get("database_name");
		String updateDatabaseName = data.get("update_database_name");
		String grpserverPort = data.get("grpserver_port");
		String grpwebPort = data.get("grp_web_port");
		String pushserverPort = data.get("pushserver_port");
		String pushclientPort = data.get("pushclient_port");

		// A missing key makes isEmpty() throw NullPointerException outside the try, and it
		// propagates; only empty values return false.
		if(objPath.isEmpty() || storagePath.isEmpty() || databaseName.isEmpty() || updateDatabaseName.isEmpty() || grpserverPort.isEmpty() || grpwebPort.isEmpty() || pushserverPort.isEmpty() || pushclientPort.isEmpty()) {
			return false;
		}
		
		try {
			String outLine = "";
			String[] cmds = {"/FBOX/Cytalix/script/changeConfig.sh", objPath, storagePath, databaseName, updateDatabaseName, grpserverPort, grpwebPort, pushserverPort, pushclientPort};
			String command = "";
			for (String s : cmds) {
				command += s + " ";
			}
			Logger.info("command: " + command);
			// Stderr is not merged here; success requires the script to exit with 0 after its
			// stdout is fully read.
			Process p = Runtime.getRuntime().exec(cmds);
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = "";
			while( (line = br.readLine()) != null ) {
				outLine = line;
				Logger.info(outLine);
			}
			br.close();
			return p.waitFor() == 0;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return false;
	}

	public static boolean startBoxMini(String objPath) {
		try {
			String outLine = "";
			String[] cmds = {"/FBOX/Cytalix/script/startup.sh", objPath};
			String command = "";
			for (String s : cmds) {
				command += s + " ";
			}
			Logger.info("command: " + command);
			// Returns true once the script's stdout closes, without reading its exit code.
			Process p = Runtime.getRuntime().exec(cmds);
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = "";
			while( (line = br.readLine()) != null ) {
				outLine = line;
				Logger.info(outLine);
			}
			br.close();
			Logger.info("start close");
			return true;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return false;
	}
	
	public static boolean reset(Map<String, String> data) {
		
		String objPath = data.get("obj_path");
		String storagePath = data.get("storage_path");
		String databaseName = data.get("database_name");
		String updateDatabaseName = data.get("update_database_name");
		
		// Paths are validated before any deletion, and only when present; null or empty values are
		// skipped rather than rejected.
		if(objPath != null && !objPath.isEmpty() && !isInside("/FBOX", objPath)) {
			return false;
		}
		
		if(storagePath != null && !storagePath.isEmpty() && !isInside("/storage", storagePath)) {
			return false;
		}
		
		FileManager fm = new FileManager(SysConfManager.getSuperAdmin().getUserid());
		
		if(objPath != null && !objPath.isEmpty()) {
			fm.delete(objPath);
			fm.delete(objPath + "_temp");
			fm.delete(objPath + "_backup");
		}
		
		if(storagePath != null && !storagePath.isEmpty()) {
			fm.delete(storagePath);
		}
		
		// Without both database names, only the folders are removed and the call reports success.
		if(databaseName == null || databaseName.isEmpty() || updateDatabaseName == null || updateDatabaseName.isEmpty()) {
			return true;
		}
		
		try {
			String outLine = "";
			String[] cmds = {"/FBOX/Cytalix/script/dropDatabase.sh", databaseName, updateDatabaseName};
			String command = "";
			for (String s : cmds) {
				command += s + " ";
			}
			Logger.info("command: " + command);
			// Success here depends on the drop script exiting with 0.
			Process p = new ProcessBuilder(cmds).redirectErrorStream(true).start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = "";
			while( (line = br.readLine()) != null ) {
				outLine = line;
				Logger.info(outLine);
			}
			br.close();
			return p.waitFor() == 0;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return false;
	}
}
