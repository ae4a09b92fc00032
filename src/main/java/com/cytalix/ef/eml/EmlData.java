package com.cytalix.ef.eml;

/**
 * What EmlParser reads from an .eml file.
 */
public class EmlData {
	private String subject;

	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
}
