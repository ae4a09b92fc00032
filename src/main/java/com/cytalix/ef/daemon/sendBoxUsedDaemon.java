/*
 * Quartz job that e-mails an alert about overall box disk usage, at most once per configured
 * number of days. execute reads the day interval and works out usage as a whole percent of the
 * default domain root's allotted size. It keeps the next allowed send time, in epoch seconds, in
 * the global property send_box_used_mail. sendMail then picks the highest configured alarm level
 * the percent exceeds and sends one HTML message for that level.
 */
package com.cytalix.ef.daemon;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.resource.QuotaChecker;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.MailSender;

import java.util.Calendar;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class sendBoxUsedDaemon implements Job{
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try{
		
			String sendDay =SysConfManager.getSystem().getString("BOX_USED_MAIL_TERM");
			// A blank, missing or zero interval turns the alert off; any other value must parse as
			// an integer, or the parse error falls to the catch below.
			if(" ".equals(sendDay)||sendDay==null || "0".equals(sendDay)){ //값이 없는 경우
				return ;
			}
			Date date = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// day is the next allowed send time: now plus the interval in days, as epoch seconds
			// narrowed to int; with an interval of 7 it is one week after this run.
			cal.add(Calendar.DATE, Integer.parseInt(sendDay));
			int day = Long.valueOf(cal.getTimeInMillis()/1000).intValue();
			
			ShareFolder root = RootFolderStore.getRootFolder(SysConfManager.getSystem().getString("DEFAULT_DOMAIN"));
			long size = root.getDisksize(); // 할당용량
			long diskUsed = QuotaChecker.getAllUsed();			 //이 회사의 전체사용량
			
			Logger.debug("전체 할당량(KB) : "+size);
			Logger.debug("전체 사용량(KB) : "+diskUsed);
			
			// Rounded whole percent kept as a double; for example, 450 used of 1000 allotted gives
			// 45.0, and the log labels show both inputs in KB.
			double per = Math.round(((double)diskUsed/size)*100);
			String sendMailDate = SysConfManager.getGlobalProps("send_box_used_mail"); 
			
			// The stored value "false" means no mail was sent yet, so the property is inserted
			// here rather than updated.
			if(sendMailDate.equals("false")){//최초 메일전송
				SysConfManager.insGlobalProps("send_box_used_mail",  String.valueOf(day));
				sendMail(per);
			}else{
			
				// cal was moved forward by the interval above, so it is reset to the current time
				// before now is read.
				cal.setTime(date);
				int now = Long.valueOf(cal.getTimeInMillis()/1000).intValue();
				
				Logger.debug("현재시간 : "+now);
				Logger.debug("비교할시간 : "+sendMailDate);
				// The next send time is stored before sendMail runs, so the schedule advances even
				// when usage is below every alarm level and nothing is sent.
				if(now >= Integer.parseInt(sendMailDate)){
					SysConfManager.updGlobalProps("send_box_used_mail",  String.valueOf(day));
					sendMail(per);
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	private void sendMail(double per){
		StringBuffer sb = new StringBuffer();	
		
		// Levels are tested from 3 down with a strict greater-than, so only the highest exceeded
		// level sends mail, and a percent equal to a threshold falls to the level below; with
		// thresholds 90, 80 and 70, a usage of 85.0 sends the level 2 mail.
		if(per>Integer.parseInt(Conf.getUsedMailAlarm3())){//경고(3단계)
				
			sb.append("<h3 align=\"center\">파일링 박스 사용량 안내 </h3>");	
			sb.append("	<hr width=\"500\" align=\"center\">");	
			sb.append("		<p align=\"center\">[경고]파일링 박스  안내 메일 전송</p><br>");	
			sb.append("		<p align=\"center\"><b>박스 전체 사용량 :</b> "+ per + " %</p>");	
			sb.append("		<p align=\"center\"><b>박스 전체 사용량이 3단계입니다(경고단계).</b></p>");	
			sb.append("		<p align=\"center\"><b>관리 방안</b></p>");	
			sb.append("		<p align=\"center\">1. 서버용량 추가 확보</p>");	
			sb.append("		<p align=\"center\">2. 삭제된 계정 및 조직에 대한 데이터 삭제</p>");	
			sb.append("		<p align=\"center\">3. 사용하지않는 계정 및 조직 삭제</p>");	
			sb.append("		<p align=\"center\">4. 각 사용자 휴지통 안의 파일 삭제</p>");
			sb.append(" <hr width=\"500\" align=\"center\">");	
				
			MailSender.sendBoxUsed(sb.toString());
		}else if(per>Integer.parseInt(Conf.getUsedMailAlarm2())){//주의(2단계)
			
			sb.append("<h3 align=\"center\">파일링 박스 사용량 안내 </h3>");	
			sb.append("	<hr width=\"500\" align=\"center\">");	
			sb.append("		<p align=\"center\">[주의]파일링 박스  안내 메일 전송</p><br>");	
			sb.append("		<p align=\"center\"><b>박스 전체 사용량 :</b> "+ per + " %</p>");	
			sb.append("		<p align=\"center\"><b>박스 전체 사용량이 2단계입니다(주의단계).</b></p>");	
			sb.append("		<p align=\"center\"><b>관리 방안</b></p>");	
			sb.append("		<p align=\"center\">1. 서버용량 추가 확보</p>");	
			sb.append("		<p align=\"center\">2. 삭제된 계정 및 조직에 대한 데이터 삭제</p>");	
			sb.append("		<p align=\"center\">3. 사용하지않는 계정 및 조직 삭제</p>");	
			sb.append("		<p align=\"center\">4. 각 사용자 휴지통 안의 파일 삭제</p>");	
			sb.append(" <hr width=\"500\" align=\"center\">");	
	
			MailSender.sendBoxUsed(sb.toString());
		}else if(per>Integer.parseInt(Conf.getUsedMailAlarm1())){//알림(1단계)
			// The level 1 mail carries only the percent, without the list of remedies that the
			// higher levels include.
			sb.append("<h3 align=\"center\">파일링 박스 사용량 안내 </h3>");	
			sb.append("	<hr width=\"500\" align=\"center\">");	
			sb.append("		<p align=\"center\">[알림]파일링 박스  안내 메일 전송</p><br>");	
			sb.append("		<p align=\"center\"><b>박스 전체 사용량 :</b> "+ per + " %</p>");	
			sb.append("		<p align=\"center\"><b>박스 전체 사용량이 1단계입니다(알림단계).</b></p>");	
			sb.append(" <hr width=\"500\" align=\"center\">");	
			MailSender.sendBoxUsed(sb.toString());
		}
	}
	
	

}
