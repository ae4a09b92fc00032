/*
 * Holds one snapshot of five CPU time figures (user, kernel, idle, I/O wait and stolen) together
 * with the wall-clock time they were last stored. Callers write all five at once through set,
 * which also records the time. The values come back through the getters or in one of three forms:
 * an XML fragment, a single text line, or a two-row HTML table. All three forms read through the
 * getters, so they show the same values as of the last set.
 */
package com.cytalix.ef.cpu.entry;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CpuUsage {

	/**
	 * Shared by all instances and renders the millisecond stamp in the JVM's default time zone; a
	 * stamp of 0 prints as the epoch instant in local time.
	 */
	private static final SimpleDateFormat g_sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss.SSS");
	
	/**
	 * Prints two fixed decimals and at least one integer digit, so 0.5 becomes "0.50" and 3.14159
	 * becomes "3.14".
	 */
	private static final DecimalFormat g_ndf = new DecimalFormat("#0.00");
	
	private double m_userModeTime;
	
	private double m_kernelModeTime;
	
	private double m_idleTime;
	
	private double m_ioWaitTime;
	
	private double m_stolenTime;
	
	/**
	 * Holds epoch milliseconds of the last set and stays 0 until then.
	 */
	private long m_lastUpdated;
	
	public CpuUsage() {
		m_userModeTime = 0;
		m_kernelModeTime = 0;
		m_idleTime = 0;
		m_ioWaitTime = 0;
		m_stolenTime = 0;
		
		m_lastUpdated = 0;
	}
	
	public double getUserModeTime() {
		return m_userModeTime;
	}

	public double getKernelModeTime() {
		return m_kernelModeTime;
	}

	public double getIdleTime() {
		return m_idleTime;
	}

	public double getIoWaitTime() {
		return m_ioWaitTime;
	}

	public double getStolenTime() {
		return m_stolenTime;
	}
	
	public long getLastUpdated() {
		return m_lastUpdated;
	}
	
	/**
	 * Replaces all five figures together and records the current time, so this class offers no
	 * partial update.
	 */
	public void set(double user, double kernel, double idle, double iowait, double stolen) {
		m_userModeTime = user;
		m_kernelModeTime = kernel;
		m_idleTime = idle;
		m_ioWaitTime = iowait;
		m_stolenTime = stolen;
		
		m_lastUpdated = System.currentTimeMillis();
	}
	
	public String toXml() {
		StringBuffer sbuf = new StringBuffer();
		
		sbuf.append("<cpu-usage>\n");
		
		sbuf.append("    <user-mode>").append(g_ndf.format(getUserModeTime())).append("</user-mode>\n");
		sbuf.append("    <kernel-mode>").append(g_ndf.format(getKernelModeTime())).append("</kernel-mode>\n");
		sbuf.append("    <idle>").append(g_ndf.format(getIdleTime())).append("</idle>\n");
		sbuf.append("    <io-wait>").append(g_ndf.format(getIoWaitTime())).append("</io-wait>\n");
		sbuf.append("    <stolen>").append(g_ndf.format(getStolenTime())).append("</stolen>\n");
		
		sbuf.append("    <last-updated>").append(getLastUpdated()).append("</last-updated>\n");
		// Before any set this prints the epoch date rather than an empty value.
		sbuf.append("    <formatted-last-updated>").append(g_sdf.format(new Date(getLastUpdated()))).append("</formatted-last-updated>\n");
		
		sbuf.append("</cpu-usage>\n");
		return sbuf.toString();
	}
	
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		
		// Each value takes six characters with two decimals, so 5.0 prints as "  5.00" and
		// repeated lines stay aligned.
		pw.printf("User:%6.2f, Kernel:%6.2f, Idle:%6.2f, [IoWait:%6.2f, Stolen:%6.2f]", getUserModeTime(), getKernelModeTime(), getIdleTime(), getIoWaitTime(), getStolenTime());
		
		pw.close();
		// StringWriter.close declares IOException, which is why the catch is empty; the text can
		// still be read after closing.
		try { sw.close(); } catch (IOException ex) { }
		
		return sw.toString();
	}
	
	public String toHtml() {
		String html = "<table width='100%' border='1' cellspacing='0' cellpadding='0'>";
		
			html += "<tr>";
				html += "<td align='center'>User</td>";
				html += "<td align='center'>Kernel</td>";
				html += "<td align='center'>Idle/s</td>";
				html += "<td align='center'>IoWait/s</td>";
				html += "<td align='center'>Stolen</td>";
			html += "</tr>";
		
			html += "<tr>";
				// The HTML cells add a percent sign after each value, which toXml and toString do
				// not.
				html += "<td align='right'>" + String.format("%6.2f", getUserModeTime()) + "%</td>";
				html += "<td align='right'>" + String.format("%6.2f", getKernelModeTime()) + "%</td>";
				html += "<td align='right'>" + String.format("%6.2f", getIdleTime()) + "%</td>";
				html += "<td align='right'>" + String.format("%6.2f", getIoWaitTime()) + "%</td>";
				html += "<td align='right'>" + String.format("%6.2f", getStolenTime()) + "%</td>";
			html += "</tr>";
		
		html += "</table>";
		
		return html;
	}
}
