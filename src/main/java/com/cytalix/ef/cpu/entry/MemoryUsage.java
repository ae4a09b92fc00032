/*
 * Tracks one named memory figure set: total, used and free counts, the highest used value seen,
 * and the time of the last update. set replaces the three counts, raises the peak when needed and
 * stamps the time. toXml and toHtml render the current values, with the HTML dividing counts by
 * 1024.
 */
package com.cytalix.ef.cpu.entry;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MemoryUsage {

	private static final SimpleDateFormat g_sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss.SSS");
	
	private String m_name;
	
	/**
	 * Holds the highest used value passed to set since construction and is never lowered; used
	 * values of 500 then 300 leave it at 500.
	 */
	private long m_peak;
	
	private long m_total;
	
	private long m_used;
	
	private long m_free;
	
	/**
	 * Holds epoch milliseconds of the last set and stays 0 until the first call.
	 */
	private long m_lastUpdated;
	
	public MemoryUsage(String name) {
		m_name = name;
		m_peak = 0;
		m_total = 0;
		m_used = 0;
		m_free = 0;
		m_lastUpdated = 0;
	}
	
	public String getName() {
		return m_name;
	}
	
	public long getPeak() {
		return m_peak;
	}
	
	public long getTotal() {
		return m_total;
	}
	
	public long getUsed() {
		return m_used;
	}
	
	public long getFree() {
		return m_free;
	}
	
	public long getLastUpdated() {
		return m_lastUpdated;
	}
	
	/**
	 * The three counts are stored as given, with no check that used plus free equals total.
	 */
	public void set(long total, long used, long free) {
		m_total = total;
		m_used = used;
		m_free = free;
		
		// The comparison is strict, so a repeated maximum changes nothing, and a negative used
		// value never lifts the peak above its starting 0.
		if (m_peak < used) {
			m_peak = used;
		}
		
		m_lastUpdated = System.currentTimeMillis();
	}
	
	public String toXml() {
		StringBuffer sbuf = new StringBuffer();
		
		sbuf.append("<memory-usage>\n");
		
		sbuf.append("    <name>").append(getName()).append("</name>\n");
		sbuf.append("    <total>").append(getTotal()).append("</total>\n");
		sbuf.append("    <used>").append(getUsed()).append("</used>\n");
		sbuf.append("    <free>").append(getFree()).append("</free>\n");
		sbuf.append("    <peak>").append(getPeak()).append("</peak>\n");
		
		sbuf.append("    <last-updated>").append(getLastUpdated()).append("</last-updated>\n");
		sbuf.append("    <formatted-last-updated>").append(g_sdf.format(new Date(getLastUpdated()))).append("</formatted-last-updated>\n");
		
		sbuf.append("</memory-usage>\n");
		return sbuf.toString();
	}
	
	public String toHtml() {
		String html = "<table width='100%' border='1' cellspacing='0' cellpadding='0'>";
		
			html += "<tr>";
				html += "<td align='center'>Total</td>";
				html += "<td align='center'>used</td>";
				html += "<td align='center'>Free</td>";
				html += "<td align='center'>Peak</td>";
				html += "<td align='center'>LastUpdate</td>";
			html += "</tr>";
		
			html += "<tr>";
				// Integer division truncates, so 2048000 shows as "2000k" and any value under 1024
				// shows as "0k".
				html += "<td align='right'>" + (getTotal() / 1024) + "k</td>";
				html += "<td align='right'>" + (getUsed() / 1024) + "k</td>";
				html += "<td align='right'>" + (getFree() / 1024) + "k</td>";
				html += "<td align='right'>" + (getPeak() / 1024) + "k</td>";
				// Before the first set this cell shows the epoch in local time.
				html += "<td align='center'>" + g_sdf.format(new Date(getLastUpdated())) + "</td>";
			html += "</tr>";
		
		html += "</table>";
		
		return html;
	}
}
