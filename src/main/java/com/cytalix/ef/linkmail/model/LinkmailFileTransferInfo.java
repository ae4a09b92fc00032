/*
 * Mutable progress snapshot for one file transfer: name, percentage text, last byte increment,
 * bytes written so far and total size, with every size held as a double.
 */
package com.cytalix.ef.linkmail.model;

public class LinkmailFileTransferInfo {
	private String fileName;
	private String persent;
	private double delta;
	private double currentSize; //written size
	private double fileSize;
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getPersent() {
		return persent;
	}
	public void setPersent(String persent) {
		this.persent = persent;
	}
	public double getDelta() {
		return delta;
	}
	/**
	 * Takes a long, which is widened to double on assignment; getDelta returns that double.
	 */
	public void setDelta(long delta) {
		this.delta = delta;
	}
	public double getCurrentSize() {
		return currentSize;
	}
	public void setCurrentSize(double currentSize) {
		this.currentSize = currentSize;
	}
	public double getFileSize() {
		return fileSize;
	}
	public void setFileSize(double fileSize) {
		this.fileSize = fileSize;
	}
	
	
}
