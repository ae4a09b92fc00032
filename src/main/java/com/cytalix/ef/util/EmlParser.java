/*
 * Opens an eml file as a JavaMail MimeMessage, copies its subject into an EmlData and logs the
 * sender and recipients.
 */
package com.cytalix.ef.util;

import com.cytalix.ef.eml.EmlData;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.slf4j.LoggerFactory;

/**
 * eml 파일을 파싱하여 정보를 제공합니다.
 * 
 *
 */
public class EmlParser {
	private org.slf4j.Logger logger = LoggerFactory.getLogger(EmlParser.class);
	public EmlParser() {
	}

	public EmlData parse(String emlFile) {
		return getAttatchFiles(emlFile);
	}
	private EmlData getAttatchFiles(String emlFile) {
		EmlData data = new EmlData();
		try {
			Properties props = java.lang.System.getProperties();
			// These entries go into the JVM-wide system properties object returned above, not a
			// private copy.
			props.put("mail.host", "used.mail.host.name");
			props.put("mail.transports.protocol", "smtp");
			Session mailSession = Session.getDefaultInstance(props, null);
			// The stream is closed by try-with-resources whether or not parsing succeeds.
			try (InputStream source = new FileInputStream(emlFile)) {
			MimeMessage message = new MimeMessage(mailSession, source);
			logger.info("Subject : {}",message.getSubject());
			data.setSubject(message.getSubject());
			// Only the first From address is decoded from MIME encoded-word form before logging.
			String fromAddr = MimeUtility.decodeText(message.getFrom()[0].toString());
			logger.info("From : {}" , fromAddr);
			Address[] toAddrArray = message.getAllRecipients();
			for(Address address:toAddrArray){
				logger.info("TO {} " +  MimeUtility.decodeText(address.toString()));	
			}
			}
		} catch(Exception ex) {
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			logger.error(errors.toString());
			ex.printStackTrace();
		}
		// On any error the EmlData is still returned, holding whatever was set before the failure,
		// e.g. the subject alone.
		return data;
	}
}
