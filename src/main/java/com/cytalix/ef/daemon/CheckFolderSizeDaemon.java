/*
 * Scheduled job that raises storage-usage alarms. The settings USE_STORAGE_ALARM,
 * USE_SHAREFOLDER_ALARM and ALARM_LIMIT_PERCENT pick which checks run and set the percentage
 * threshold. With storage alarms on, the usage of the repository mount and of /private is read
 * from a df shell pipeline. With folder alarms on, three store queries return the folders over the
 * threshold. Every alarm goes through sendAlarm.
 */
package com.cytalix.ef.daemon;

import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CheckFolderSizeDaemon implements Job {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		// Licence 정보 취득
		HashMap<String, Object> LicenceInfo = SysConfManager.getLicenceInfo();
		Boolean verify = (Boolean)LicenceInfo.get("validate_product_key");
		if(!verify) {
			Logger.error("Licence verify fail!!!!");
			return;
		}
		Logger.info("StartBatch - CheckFolderSizeDaemon");
		try {
			
			// 언어설정 로딩
			new MultiLang("ko");
			
			String useStorageAlarm = SysConfManager.getSystem().getString("USE_STORAGE_ALARM");
			String useShareFolderAlarm = SysConfManager.getSystem().getString("USE_SHAREFOLDER_ALARM");
			String alarmLimitPercent = SysConfManager.getSystem().getString("ALARM_LIMIT_PERCENT");
			// A missing or empty setting falls back to "0" (check off) for both switches and to 85
			// for the limit. A non-numeric limit makes parseInt throw, and the outer catch then
			// ends the job with only a stack trace.
			useStorageAlarm = useStorageAlarm != null && !useStorageAlarm.isEmpty() ? useStorageAlarm : "0";
			useShareFolderAlarm = useShareFolderAlarm != null && !useShareFolderAlarm.isEmpty() ? useShareFolderAlarm : "0";
			alarmLimitPercent = alarmLimitPercent != null && !alarmLimitPercent.isEmpty() ? alarmLimitPercent : "85";
			int limitPer = Integer.parseInt(alarmLimitPercent);

			if("1".equals(useStorageAlarm)) {
				// 저장소 전체 용량 체크
				{
					String defPath = SysConfManager.getSystem().getString("REPOSITORY_PATH");
					// Only the first path segment is grepped: "/data/repo" splits into ["",
					// "data", "repo"], which gives "data". A value with no slash, such as "repo",
					// throws here, and the outer catch skips every remaining check.
					String path = defPath.split("/")[1];
					// With df -k, $5 is the Use% column, such as "85%". grep may match several
					// mounts, and the read loop keeps only the last line.
					String command = "df -k | grep " + path + " | awk '{ print $5 \"\\t\" }'";
					int usedPer = 0;
					try {
						ProcessBuilder pb = new ProcessBuilder("/bin/bash", "-c", command);
						pb.redirectErrorStream(true);
						Process p = pb.start();

						BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

						String line = "";
						String outLine = "";
						try {
							while ((line = br.readLine()) != null) {
								outLine = line;
							}
						} finally {
							p.destroy();
							br.close();
						}

						if(outLine != null && !outLine.isEmpty()) {
							outLine = outLine.replace("%", "");
							outLine = outLine.trim();
							// "85%\t" becomes 85. If parsing fails, the inner catch logs it and
							// usedPer stays 0, so no alarm is raised.
							usedPer = Integer.parseInt(outLine);
						}
						else {
							Logger.error("Check Folder Size Error :  Storage folder check error");
						}
					} catch (Exception e) {
						Logger.error(e, e.fillInStackTrace());
					}

					// Equal counts as over: 85 used against a limit of 85 alarms admin.
					if(usedPer >= limitPer) {
						String msg = String.format("[FilingBox] %s의 사용량이 %s를 넘었습니다.", defPath, usedPer+"%");
						sendAlarm("admin", msg);
					}
				}
				
				// /private 저장소 용량 체크
				{
					String privatePath = "/private";
					String commandPrivate = "df -k | grep " + privatePath + " | awk '{ print $5 \"\\t\" }'";
					int usedPerPrivate = 0;
					try {
						ProcessBuilder pb = new ProcessBuilder("/bin/bash", "-c", commandPrivate);
						pb.redirectErrorStream(true);
						Process p = pb.start();

						BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

						String line = "";
						String outLine = "";
						try {
							while ((line = br.readLine()) != null) {
								outLine = line;
							}
						} finally {
							p.destroy();
							br.close();
						}

						if(outLine != null && !outLine.isEmpty()) {
							outLine = outLine.replace("%", "");
							outLine = outLine.trim();
							usedPerPrivate = Integer.parseInt(outLine);
						}
						else {
							Logger.error("Check Folder Size Error :  Storage folder check error");
						}
					} catch (Exception e) {
						Logger.error(e, e.fillInStackTrace());
					}

					if(usedPerPrivate >= limitPer) {
						String msg = String.format("[FilingBox] %s의 사용량이 %s를 넘었습니다.", privatePath, usedPerPrivate+"%");
						sendAlarm("admin", msg);
					}
				}
			}
			
			// 개별폴더 용량 체크
			if("1".equals(useShareFolderAlarm)) {
				// Rows from the first query alarm their own user through ui_userid. Rows from the
				// other two queries alarm admin with the folder's display name.
				List<HashMap<String, Object>> resultPrivateList = ShareFolderStore.getFolderOverSize(265, limitPer);
				for(HashMap<String, Object> privateTmp : resultPrivateList) {
					String msg = "개인폴더 용량이 모자랍니다. 관리자에게 증설을 요청해주세요.";
					sendAlarm(privateTmp.get("ui_userid").toString(), msg);
				}

				List<HashMap<String, Object>> resultOrgList = ShareFolderStore.getFolderOverSize(137, limitPer);
				for(HashMap<String, Object> orgTmp : resultOrgList) {
					String msg = orgTmp.get("display").toString() + "폴더의 용량이 모자랍니다. 할당량을 조정해주세요.";
					sendAlarm("admin", msg);
				}

				List<HashMap<String, Object>> resultTFList = ShareFolderStore.getFolderOverSize(153, limitPer);
				for(HashMap<String, Object> tfTmp : resultTFList) {
					String msg = tfTmp.get("display").toString() + "폴더의 용량이 모자랍니다. 할당량을 조정해주세요.";
					sendAlarm("admin", msg);
				}
			}

		}
		catch(Exception e) {
			e.printStackTrace();
		}
		Logger.info("EndBatch - CheckFolderSizeDaemon");
	}
	
	/**
	 * Looks up the user, pauses 50 ms and logs the message with the user's name. Any exception,
	 * including one from the lookup, ends the call silently, so a failed alarm never stops the
	 * job.
	 */
	public void sendAlarm(String userid, String msg) {
		try {
			User user = UserStore.getUser(userid);

			if(user.getPhone() != null && !user.getPhone().isEmpty()) {
			}
			Thread.sleep(50);
			Logger.info("## [folder_size_over] " + user.getName() + "(" + userid + ") 에게 '" + msg + "' 전송....");
		} 
		catch(Exception e) {
			
		}
	}
}
