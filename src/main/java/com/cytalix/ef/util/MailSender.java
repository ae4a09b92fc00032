/*
 * Builds and sends email over SMTP with JavaMail. Each public method builds its own Properties
 * from Conf (host, port, optional STARTTLS, optional SSL limited to TLSv1.2) and reads
 * BOX_MAIL_AUTH_USE to decide whether the Session gets an EFAuthenticator. It then fills a
 * MimeMessage and hands it to Transport.send. No state is kept between calls, so configuration
 * changes apply to the next mail. Most methods print the stack trace and return false on any
 * exception, while sendLicence returns true even after a caught failure.
 */
package com.cytalix.ef.util;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.store.dbstore.config.SysConfManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Mail발송
 *
 */
public class MailSender {

	/**
	 * Replaces the five HTML-significant characters with entities so map values can be placed
	 * inside the HTML table, e.g. "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
	 */
	private static String escapeHtml(String value) {
		// String.valueOf turns a null value into the text "null", so a key missing from the
		// takeout map shows up as "null" in the mail instead of throwing.
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * OpenBird에서 디폴트로 발송할때
	 * @param sender
	 * @param receiver
	 */
	public static boolean sendOB(String sender, String [] receiver, String[] cc, String[] bcc, String subject, String msgText
			,boolean isHtml) {
		// Any exception thrown while building the session, addresses or body lands in the outer
		// catch and yields false, so callers only learn success or failure, not the cause.
		try {
			// 메일서버 세션 생성
			Properties props = new Properties(); // meta데이터가 저장되지 item, value로 이루어진 set임.
			props.put("mail.smtp.host", Conf.getMailServer()); // 메일서버 지정
			props.put("mail.smtp.port", Conf.getMailServerPort()); // 메일서버 포트 지정

			Session session = null;

			// STARTTLS and SSL are checked independently, so both may be switched on when both
			// settings are "1"; any other value, including null, leaves them off.
			if("1".equals(Conf.getStartTls())) {
				props.put("mail.smtp.starttls.enable", "true");
			}
			if("1".equals(Conf.getSslUse())) {
				props.put("mail.smtp.ssl.enable", "true");
				props.put("mail.smtp.ssl.protocols", "TLSv1.2");
			}

			// With authentication on, the Session gets an EFAuthenticator to supply credentials;
			// otherwise mail.smtp.auth is set to "false" and no authenticator is attached.
			if ("1".equals(SysConfManager.getSystem().getString("BOX_MAIL_AUTH_USE"))){
				Authenticator auth = new EFAuthenticator();
				props.put("mail.smtp.auth", "true");
				session = Session.getInstance(props, auth);
			}else{
				props.put("mail.smtp.auth", "false");
				session = Session.getInstance(props);
			}

			// Debug mode makes JavaMail print the SMTP conversation to standard output for every
			// mail sent through this session.
			session.setDebug(true);

			// 메시지 작성
			Message msg = new MimeMessage(session);
			// From
			InternetAddress from = new InternetAddress(StringUtil.toEn(sender));
			msg.setFrom(from);
			// TO
			InternetAddress[] address = new InternetAddress[receiver.length];
			// receiver must not be null; receiver.length would throw, and the outer catch turns
			// that into false before anything is sent.
			for (int i = 0; i < receiver.length; i++) {
				address[i] = new InternetAddress(StringUtil.toEn(receiver[i]));
			}
			msg.setRecipients(Message.RecipientType.TO, address);
			// CC
			if(cc != null){
				// The address array is reused for CC and BCC; addRecipients appends to the header
				// instead of replacing it, and a null cc or bcc array simply skips that header.
				address = new InternetAddress[cc.length];
				for(int i=0; i<cc.length; i++){
					address[i] = new InternetAddress(StringUtil.toEn(cc[i]));
				}
				msg.addRecipients(Message.RecipientType.CC, address);
			}
			// BCC
			if(bcc != null){
				address = new InternetAddress[bcc.length];
				for(int i=0; i<bcc.length; i++){
					address[i] = new InternetAddress(StringUtil.toEn(bcc[i]));
				}
				msg.addRecipients(Message.RecipientType.BCC, address);
			}

			// Subject
			msg.setSubject(MimeUtility.encodeText(subject, Conf.getCharset(), "B"));
			// Body
			if(isHtml){
				// HTML bodies go out unchanged with Conf's charset declared, while plain text is
				// first passed through StringUtil.toEn and sent as text/plain with no charset
				// parameter.
				msg.setContent(msgText, "text/html; charset="+Conf.getCharset());
			}else{
				msg.setContent(StringUtil.toEn(msgText), "text/plain");
			}
			msg.setHeader("Content-Transfer-Encoding", "8bit");
			msg.setHeader("X-Mailer", "OpenBIRD Java EMailer Component V0.95");

			// 발송
			try{
				// The inner catch treats a transport failure the same as the outer one: it prints
				// the trace and returns false.
				Transport.send(msg);
			}catch(Exception e2){
				e2.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}


	/**
	 * Convenience overload that wraps a single receiver in a one-element array and delegates, so
	 * both overloads share the same session and error handling.
	 */
	public static boolean sendOB(String sender, String receiver, String[] cc, String[]bcc, String subject, String msgText, boolean isHtml){
		return MailSender.sendOB(sender,new String[]{receiver},cc, bcc, subject, msgText, isHtml);
	}


	/**
	 * OpenBird에서 보고서 발송할 때
	 * @param sender
	 * @param receiver
	 * @param cc
	 * @param bcc
	 * @param subject
	 * @param msgText
	 * @param isHtml
	 * @param filepath 첨부 파일 경로
	 * @return
	 */
	public static boolean sendReport(String sender, String[] receiver, String[] cc, String[] bcc, String subject, String msgText, boolean isHtml, String filepath) {
		// Same flow as sendOB, except that the body becomes the first part of a multipart message
		// and the file at filepath becomes the second part.
		try {
			// 메일서버 세션 생성
			Authenticator auth = new EFAuthenticator();

			Properties props = new Properties(); // meta데이터가 저장되지 item, value로 이루어진 set임.
			props.put("mail.smtp.host", Conf.getMailServer()); // 메일서버 지정
			props.put("mail.smtp.port", Conf.getMailServerPort()); // 메일서버 포트 지정
			if("1".equals(Conf.getStartTls())) {
				props.put("mail.smtp.starttls.enable", "true");
			}
			if("1".equals(Conf.getSslUse())) {
				props.put("mail.smtp.ssl.enable", "true");
				props.put("mail.smtp.ssl.protocols", "TLSv1.2");
			}
			// Here the authenticator is always passed to the Session, but whether it is used still
			// depends on mail.smtp.auth being "true", which is set from BOX_MAIL_AUTH_USE.
			props.put("mail.smtp.auth", "1".equals(SysConfManager.getSystem().getString("BOX_MAIL_AUTH_USE")) ? "true" : "false");
			// getInstance builds a fresh session on every call, so the props and authenticator
			// given here take effect for this mail.
			Session session = Session.getInstance(props, auth);

			session.setDebug(true);

			// 메시지 작성
			Message msg = new MimeMessage(session);
			// From
			InternetAddress from = new InternetAddress(StringUtil.toEn(sender));
			msg.setFrom(from);
			// TO
			InternetAddress[] address = new InternetAddress[receiver.length];
			for (int i = 0; i < receiver.length; i++) {
				address[i] = new InternetAddress(StringUtil.toEn(receiver[i]));
			}
			msg.setRecipients(Message.RecipientType.TO, address);
			// CC
			if(cc != null){
				address = new InternetAddress[cc.length];
				for(int i=0; i<cc.length; i++){
					address[i] = new InternetAddress(StringUtil.toEn(cc[i]));
				}
				msg.addRecipients(Message.RecipientType.CC, address);
			}
			// BCC
			if(bcc != null){
				address = new InternetAddress[bcc.length];
				for(int i=0; i<bcc.length; i++){
					address[i] = new InternetAddress(StringUtil.toEn(bcc[i]));
				}
				msg.addRecipients(Message.RecipientType.BCC, address);
			}

			// Subject
			msg.setSubject(MimeUtility.encodeText(subject, Conf.getCharset(), "B"));
			msg.setHeader("Content-Transfer-Encoding", "8bit");
			msg.setHeader("X-Mailer", "OpenBIRD Java EMailer Component V0.95");

			// 본문 내용
			MimeBodyPart bodypart = new MimeBodyPart();

			// Body-type handling matches sendOB, but the content goes on the first MIME part
			// instead of the message itself.
			if(isHtml){
				bodypart.setContent(msgText, "text/html; charset="+Conf.getCharset());
			}else{
				bodypart.setContent(StringUtil.toEn(msgText), "text/plain");
			}

			// 파일 첨부
			MimeBodyPart attachPart = new MimeBodyPart();
			// A null filepath makes the File constructor throw, which returns false. The file's
			// bytes are read through FileDataSource only when the message is written out during
			// sending, so a missing file fails in Transport.send and also returns false.
			File f = new File(filepath);
			// Only the file's last path segment becomes the attachment name, e.g.
			// "/data/out/report.pdf" is shown as "report.pdf".
			attachPart.setFileName(f.getName());
			attachPart.setDataHandler(new DataHandler(new FileDataSource(f)));
			// 본문 + 첨부 파일
			Multipart multipart = new MimeMultipart();
			// The body part is added before the attachment, so mail clients show the text first
			// and the file after it.
			multipart.addBodyPart(bodypart);
			multipart.addBodyPart(attachPart);
			msg.setContent(multipart);

			// 발송
			try{
				Transport.send(msg);
			}catch(Exception e2){
				e2.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 파일 반출 요청 이메일 발송
	 * @param receiver 관리자 이메일
	 * @param takeoutInfo 파일 반출 요청 내용(user_key, user_name, user_id, file_name, comment)
	 * @param isHtml
	 * @return
	 */
	public static boolean sendDownloadTakeout(String sender, String receiver, HashMap<String, String> takeoutInfo, boolean isHtml) {

		// Sends the approver a fixed-title request mail listing the requester, file name and
		// reason, with a link whose hash parameter is an encrypted token built from the
		// requester's user_key.
		try {

			Properties props = new Properties(); // meta데이터가 저장되지 item, value로 이루어진 set임.

			props.put("mail.smtp.host", Conf.getMailServer()); // 메일서버 지정
			props.put("mail.smtp.port", Conf.getMailServerPort()); // 메일서버 포트 지정

			Session session = null;

			if("1".equals(Conf.getStartTls())) {
				props.put("mail.smtp.starttls.enable", "true");
			}
			if("1".equals(Conf.getSslUse())) {
				props.put("mail.smtp.ssl.enable", "true");
				props.put("mail.smtp.ssl.protocols", "TLSv1.2");
			}
			if ("1".equals(SysConfManager.getSystem().getString("BOX_MAIL_AUTH_USE"))){
				Authenticator auth = new EFAuthenticator();
				props.put("mail.smtp.auth", "true");
				session = Session.getInstance(props, auth);
			}else{
				props.put("mail.smtp.auth", "false");
				session = Session.getInstance(props);
			}

			session.setDebug(true);

			// 메시지 작성
			Message msg = new MimeMessage(session);
			// From
			InternetAddress from = new InternetAddress(StringUtil.toEn(sender));
			msg.setFrom(from);
			// TO
			InternetAddress[] address = new InternetAddress[1];
			// Only a single TO address is set; this mail has no CC or BCC.
			address[0] = new InternetAddress(StringUtil.toEn(receiver));
			msg.setRecipients(Message.RecipientType.TO, address);

			// Subject
			String title = "[보안웹하드]파일 웹링크 반출 승인 요청";

			msg.setSubject(MimeUtility.encodeText(title, Conf.getCharset(), "B"));

			// encode user_key & timestamp & "100"
			AES256Util aes256 = new AES256Util("AES256_KEY_PLACEHOLDER");
			// The token's plaintext is user_key, the current time in milliseconds and "100",
			// joined by "###", e.g. "u1###<millis>###100". A null user_key becomes the text "null"
			// through string concatenation.
			String content_enc = aes256.aesEncode(takeoutInfo.get("user_key") + "###" + Calendar.getInstance().getTimeInMillis() + "###100");

			// URL-encoding the encrypted string lets it sit in the hash query parameter without
			// its reserved characters breaking the link.
			String userKey = URLEncoder.encode(content_enc, "UTF-8");

			// The message-bundle language follows the host setting; only the TD_000004 line is
			// localized, and the rest of the body is fixed Korean text.
			String locale = Conf.getHostLanguage();
			MultiLang lang = new MultiLang(locale);

			// mailBody
			StringBuffer sb = new StringBuffer();

			sb.append("<h3 align=\"center\">[파일 웹링크 반출 승인 요청] </h3>");
			sb.append("<h4 align=\"center\" style=\"margin-bottom: 0px\">아래와 같은 파일반출 요청이 접수되었습니다. </h4>");
			sb.append("<h5 align=\"center\" style=\"margin-top: 0px\">"+ lang.getString("TD_000004") + " </h4>");
			sb.append("<hr width=\"550\" align=\"center\">");
			sb.append("<div style=\"width: 500px; margin: 25px auto 0; text-align: center;\">");
			sb.append("<table style=\"width: 500px; border: 2px solid #000; font-family: sans-serif;\">");
			sb.append("<tr>");
			sb.append("<td style=\"width: 100px; border: 1px solid #000; font-size: 12px; font-weight: bold; text-align: center; padding: 5px 0;\">신청자</td >");
			// Each map value is escaped before insertion, so user-supplied names, file names and
			// comments cannot add markup to the table.
			sb.append("<td style=\"width: 400px; border: 1px solid #000; font-size: 12px; padding: 0 0 0 5px;\">" + escapeHtml(takeoutInfo.get("user_name")) + "(" + escapeHtml(takeoutInfo.get("user_id")) + ")</td >");
			sb.append("</tr >");
			sb.append("<tr>");
			sb.append("<td style=\"width: 100px; border: 1px solid #000; font-size: 12px; font-weight: bold; text-align: center; padding: 5px 0;\">파일명</td >");
			sb.append("<td style=\"width: 400px; border: 1px solid #000; font-size: 12px; padding:  0 0 0 5px;\">" + escapeHtml(takeoutInfo.get("file_name")) + "</td >");
			sb.append("</tr >");
			sb.append("<tr>");
			sb.append("<td style=\"width: 100px; border: 1px solid #000; font-size: 12px; font-weight: bold; text-align: center; padding: 5px 0;\">사유</td >");
			sb.append("<td style=\"width: 400px; border: 1px solid #000; font-size: 12px; padding: 0 0 0 5px;\">" + escapeHtml(takeoutInfo.get("comment")) + "</td >");
			sb.append("</tr >");
			sb.append("</table >");
			sb.append("</div> <br><br>");
			sb.append("<p align=\"center\" style=\"margin-bottom:5px; margin-top: 20px;\">");
			// The link is made of BOX_HOST_PROTOCOL, "://", the host domain and the export status
			// page path, with the encoded token appended as hash.
			sb.append("<a style=\"font-size: 16px;\" href=\"" + SysConfManager.getSystem().getString("BOX_HOST_PROTOCOL") + "://" + Conf.getHostDomain() + "/export/download/exportStatus.jsp?hash=" + userKey + "\" target=\"_blank\">[ ");
			sb.append("승인 페이지 이동 ]</a>");
			sb.append("</p>");
			sb.append("<hr width=\"550\" align=\"center\">");

			// Body
			if(isHtml){
				msg.setContent(sb.toString(), "text/html; charset="+Conf.getCharset());
			}else{
				// When isHtml is false, the same markup string is still used, passed through
				// StringUtil.toEn and labelled text/plain.
				msg.setContent(StringUtil.toEn(sb.toString()), "text/plain");
			}

			msg.setHeader("Content-Transfer-Encoding", "8bit");
			msg.setHeader("X-Mailer", "OpenBIRD Java EMailer Component V0.95");

			// 발송
			try{
				Transport.send(msg);
			}catch(Exception e2){
				e2.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;


	}

	/**
	 * 파일 반출 요청에 대한 승인/반려  이메일 발송
	 * @param receiver 사용자 이메일
	 * @param takeoutInfo 승인/반려 내용(status, app_name, app_userid, file_name, approval_comment)
	 * @param isHtml
	 * @return
	 */
	public static boolean sendTakeoutResultMail(String sender, String receiver, HashMap<String, String> takeoutInfo, boolean isHtml) {

		// Notifies the requesting user of the decision. The status value chooses the subject and
		// heading, and escaped values from takeoutInfo fill the approver, file name and comment
		// rows.
		try {

			Properties props = new Properties(); // meta데이터가 저장되지 item, value로 이루어진 set임.

			props.put("mail.smtp.host", Conf.getMailServer()); // 메일서버 지정
			props.put("mail.smtp.port", Conf.getMailServerPort()); // 메일서버 포트 지정

			Session session = null;

			if("1".equals(Conf.getStartTls())) {
				props.put("mail.smtp.starttls.enable", "true");
			}
			if("1".equals(Conf.getSslUse())) {
				props.put("mail.smtp.ssl.enable", "true");
				props.put("mail.smtp.ssl.protocols", "TLSv1.2");
			}
			if ("1".equals(SysConfManager.getSystem().getString("BOX_MAIL_AUTH_USE"))){
				Authenticator auth = new EFAuthenticator();
				props.put("mail.smtp.auth", "true");
				session = Session.getInstance(props, auth);
			}else{
				props.put("mail.smtp.auth", "false");
				session = Session.getInstance(props);
			}

			session.setDebug(true);

			// 메시지 작성
			Message msg = new MimeMessage(session);
			// From
			InternetAddress from = new InternetAddress(StringUtil.toEn(sender));
			msg.setFrom(from);
			// TO
			InternetAddress[] address = new InternetAddress[1];
			address[0] = new InternetAddress(StringUtil.toEn(receiver));
			msg.setRecipients(Message.RecipientType.TO, address);

			// Subject
			String title = "";

			String sStatus = takeoutInfo.get("status");

			boolean isApproval = false;

			// Status "1" or "3" means approved and "2" or "4" means rejected; null or any other
			// value returns false before a subject or body is built, so no mail is sent.
			if(sStatus != null && ("1".equals(sStatus) || "3".equals(sStatus))){
				title = "[보안웹하드]파일 웹링크 반출 요청이 승인되었습니다.";
				isApproval = true;
			}
			else if(sStatus != null && ("2".equals(sStatus) || "4".equals(sStatus))){
				title = "[보안웹하드]파일 웹링크 반출 요청이 반려되었습니다.";
				isApproval = false;
			}
			else{
				return false;
			}

			msg.setSubject(MimeUtility.encodeText(title, Conf.getCharset(), "B"));

			String locale = Conf.getHostLanguage();
			MultiLang lang = new MultiLang(locale);

			StringBuffer sb = new StringBuffer();

			// The top heading is the same in both outcomes; only the h4 line and the subject
			// differ by status.
			sb.append("<h3 align=\"center\">[파일 웹링크 반출 승인 요청] </h3>");

			if (isApproval){
				sb.append("<h4 align=\"center\" style=\"margin-bottom: 0px\">파일반출 요청이 승인되었습니다. </h4>");
			}else{
				sb.append("<h4 align=\"center\" style=\"margin-bottom: 0px\">파일반출 요청이 반려되었습니다. </h4>");
			}


			sb.append("<hr width=\"550\" align=\"center\">");
			sb.append("<div style=\"width: 500px; margin: 25px auto 0; text-align: center;\">");
			sb.append("<table style=\"width: 500px; border: 2px solid #000; font-family: sans-serif;\">");
			sb.append("<tr>");
			sb.append("<td style=\"width: 100px; border: 1px solid #000; font-size: 12px; font-weight: bold; text-align: center; padding: 5px 0;\">승인자</td >");
			sb.append("<td style=\"width: 400px; border: 1px solid #000; font-size: 12px; padding: 0 0 0 5px;\">" + escapeHtml(takeoutInfo.get("app_name")) + "(" + escapeHtml(takeoutInfo.get("app_userid")) + ")</td >");
			sb.append("</tr >");
			sb.append("<tr>");
			sb.append("<td style=\"width: 100px; border: 1px solid #000; font-size: 12px; font-weight: bold; text-align: center; padding: 5px 0;\">파일명</td >");
			sb.append("<td style=\"width: 400px; border: 1px solid #000; font-size: 12px; padding:  0 0 0 5px;\">" + escapeHtml(takeoutInfo.get("file_name")) + "</td >");
			sb.append("</tr >");
			sb.append("<tr>");
			sb.append("<td style=\"width: 100px; border: 1px solid #000; font-size: 12px; font-weight: bold; text-align: center; padding: 5px 0;\">사유</td >");
			sb.append("<td style=\"width: 400px; border: 1px solid #000; font-size: 12px; padding: 0 0 0 5px;\">" + escapeHtml(takeoutInfo.get("approval_comment")) + "</td >");
			sb.append("</tr >");
			sb.append("</table >");
			sb.append("</div> <br><br>");

			sb.append("<hr width=\"550\" align=\"center\">");
			// The localized TD_000004 line comes after the closing rule here, whereas the request
			// mail puts it under the heading.
			sb.append("<h5 align=\"center\" style=\"margin-top: 0px\">"+ lang.getString("TD_000004") + " </h4>");

			// Body
			if(isHtml){
				msg.setContent(sb.toString(), "text/html; charset="+Conf.getCharset());
			}else{
				msg.setContent(StringUtil.toEn(sb.toString()), "text/plain");
			}

			msg.setHeader("Content-Transfer-Encoding", "8bit");
			msg.setHeader("X-Mailer", "OpenBIRD Java EMailer Component V0.95");

			// 발송
			try{
				Transport.send(msg);
			}catch(Exception e2){
				e2.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * 라이선스 만료일 메일발송
	 * @return
	 */
	public static boolean sendLicence(String licence_day){
		// Sends a fixed Korean HTML notice with the given licence_day to Conf.getLicenceMail(),
		// from Conf.getMailHelper() under a fixed display name.
		try {

			Properties props = new Properties(); // meta데이터가 저장되지 item, value로 이루어진 set임.

			props.put("mail.smtp.host", Conf.getMailServer()); // 메일서버 지정
			props.put("mail.smtp.port", Conf.getMailServerPort()); // 메일서버 포트 지정
			Session session = null;

			if("1".equals(Conf.getStartTls())) {
				props.put("mail.smtp.starttls.enable", "true");
			}
			if("1".equals(Conf.getSslUse())) {
				props.put("mail.smtp.ssl.protocols", "TLSv1.2");
			}
			if ("1".equals(SysConfManager.getSystem().getString("BOX_MAIL_AUTH_USE"))){
				Authenticator auth = new EFAuthenticator();
				props.put("mail.smtp.auth", "true");
				session = Session.getInstance(props, auth);
			}else{
				props.put("mail.smtp.auth", "false");
				session = Session.getInstance(props);
			}

			MimeMessage message = new MimeMessage(session);

			// The sent date is set explicitly to the moment the message is built.
			message.setSentDate(new Date());

			// The three-argument constructor encodes the display name in UTF-8; an unsupported
			// charset would throw UnsupportedEncodingException and end in the catch.
			InternetAddress from = new InternetAddress(Conf.getMailHelper(), "파일링박스", "utf-8");
			message.setFrom(from);

			InternetAddress to = new InternetAddress(Conf.getLicenceMail());
			message.setRecipient(Message.RecipientType.TO, to);

			StringBuffer sb = new StringBuffer();
			sb.append("<h3 align=\"center\">파일링박스 라이센스 만료일 안내 </h3>");
			sb.append("\t<hr width=\\\"500\\\" align=\\\"center\\\">");
			sb.append("\t\t<p align=\\\"center\\\">파일링 박스 만료일에 따른 라이센스 등록 안내</p><br>");
			// licence_day is inserted into the HTML as given, without escapeHtml.
			sb.append("\t\t<p align=\\\"center\\\"><b>만료일 :</b> " + licence_day + "</p>");
			sb.append("\t\t<p align=\\\"center\\\"><b>라이센스 등록</b></p>");
			sb.append("\t\t<p align=\\\"center\\\">1. 파일링박스 admin 페이지 로그인</p>");
			sb.append("\t\t<p align=\\\"center\\\">2. 정책 > 라이센스 등록 페이지에서 등록</p>");
			sb.append(" <hr width=\\\"500\\\" align=\\\"center\\\">");
			// The subject is encoded by MimeMessage.setSubject with UTF-8 rather than by
			// MimeUtility as in the other methods.
			message.setSubject("박스 라이선스 사용기간 만료 안내", "UTF-8");
			message.setContent(sb.toString(), "text/html; charset=UTF-8");
			message.saveChanges();
			Transport.send(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after a caught exception as well, so a true result here does not confirm that
		// the mail was sent.
		return true;
	}


	/**
	 * 박스 사용량 안내 메일
	 * @param msg
	 * @return
	 */
	public static boolean sendBoxUsed(String msg){
		// Sends caller-supplied HTML as the usage notice to Conf.getMailManager(), using the same
		// session setup and sender identity as sendLicence.
		try {

			Properties props = new Properties(); // meta데이터가 저장되지 item, value로 이루어진 set임.

			props.put("mail.smtp.host", Conf.getMailServer()); // 메일서버 지정
			props.put("mail.smtp.port", Conf.getMailServerPort()); // 메일서버 포트 지정
			Session session = null;

			if("1".equals(Conf.getStartTls())) {
				props.put("mail.smtp.starttls.enable", "true");
			}
			if("1".equals(Conf.getSslUse())) {
				props.put("mail.smtp.ssl.enable", "true");
				props.put("mail.smtp.ssl.protocols", "TLSv1.2");
			}
			if ("1".equals(SysConfManager.getSystem().getString("BOX_MAIL_AUTH_USE"))){
				Authenticator auth = new EFAuthenticator();
				props.put("mail.smtp.auth", "true");
				session = Session.getInstance(props, auth);
			}else{
				props.put("mail.smtp.auth", "false");
				session = Session.getInstance(props);
			}	
			
			MimeMessage message = new MimeMessage(session);

			message.setSentDate(new Date());

			InternetAddress from = new InternetAddress(Conf.getMailHelper(), "파일링박스", "utf-8");
			message.setFrom(from);

			InternetAddress to = new InternetAddress(Conf.getMailManager());
			message.setRecipient(Message.RecipientType.TO, to);
			message.setSubject("파일링 박스 사용량 안내", "UTF-8");
			// msg is used as the HTML body unchanged, so the caller is responsible for its markup
			// and escaping.
			message.setContent(msg, "text/html; charset=UTF-8");
			message.saveChanges();
			Transport.send(message);

		} catch (Exception e) {
			e.printStackTrace();
			// Unlike sendLicence, a failure here is reported to the caller as false.
			return false;
		}
		return true;
	}
}
