/*
 * Holds a list of partition usage rows (name, filesystem, size, used, available, mount point) and
 * renders them as XML or as an HTML table. Rows are appended with add, which also stamps the time
 * of the latest add, while clear empties the list but keeps that time. toXml and toHtml both walk
 * the rows through iterator and end with the last-update time, formatted through one
 * SimpleDateFormat held in a static field.
 */
package com.cytalix.ef.cpu.entry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class PartitionUsage {
	/**
	 * One formatter is shared by every instance and by both renderers; the pattern ends in
	 * milliseconds, matching the precision of the stored timestamp.
	 */
	private static final SimpleDateFormat g_sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss.SSS");
	
	/**
	 * Entry is an inner, non-static class, so an instance can only be built through an enclosing
	 * PartitionUsage, as add does; it has no setters, so a row is fixed once added.
	 */
	public class Entry {
		private String m_name;
		private String m_filesystem;
		private long   m_size;
		private long   m_used;
		private long   m_available;
		private String m_mountedOn;

		public Entry(String name, String fs, long size, long used, long available, String mountedOn) {
			m_name = name;
			m_filesystem = fs;
			m_size = size;
			m_used = used;
			m_available = available;
			m_mountedOn = mountedOn;
		}
		
		public String getName() { return m_name; }
		public String getFilesystem() { return m_filesystem; }
		public long getSize() { return m_size; }
		public long getUsed() { return m_used; }
		public long getAvailable() { return m_available; }
		public String getMountedOn() { return m_mountedOn; }
	}
	
	private ArrayList<Entry> m_partitionUsageEntries = new ArrayList<Entry>();
	/**
	 * Milliseconds since the epoch of the latest add; it stays 0 until the first add, so the
	 * formatted time then shows the epoch instant itself.
	 */
	private long m_lastUpdated = 0;
	
	public long getLastUpdated() {
		return m_lastUpdated;
	}

	/**
	 * Only the rows are dropped; m_lastUpdated keeps the time of the last add.
	 */
	public void clear() {
		m_partitionUsageEntries.clear();
	}

	public void add(String name, String fs, long size, long used, long available, String mountedOn) {
		m_partitionUsageEntries.add(new Entry(name, fs, size, used, available, mountedOn));
		// The time is refreshed on each row, so after a batch of adds it holds the time of the
		// last row added.
		m_lastUpdated = System.currentTimeMillis();
	}
	
	/**
	 * Returns the live list's iterator, so calling remove on it drops rows here, and an add during
	 * iteration makes the next step throw ConcurrentModificationException.
	 */
	public Iterator<Entry> iterator() {
		return m_partitionUsageEntries.iterator();
	}
	
	/**
	 * Throws IndexOutOfBoundsException for any index outside 0 to size minus 1.
	 */
	public Entry get(int index) {
		return m_partitionUsageEntries.get(index);
	}

	/**
	 * The entry-count comes before the rows and the time after them, both as raw milliseconds and
	 * formatted; with no rows the output holds only the count of 0 and the two times.
	 */
	public String toXml() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("<partition-usages>\n");
		sbuf.append("    <entry-count>").append(m_partitionUsageEntries.size()).append("</entry-count>\n");
		Iterator<Entry> itr = iterator();
		while (itr.hasNext()) {
			Entry entry = itr.next();
			sbuf.append("    <partition-usage>\n");
			sbuf.append("        <name>").append(entry.getName()).append("</name>\n");
			sbuf.append("        <filesystem>").append(entry.getFilesystem()).append("</filesystem>\n");			
			sbuf.append("        <size>").append(entry.getSize()).append("</size>\n");
			sbuf.append("        <used>").append(entry.getUsed()).append("</used>\n");			
			sbuf.append("        <available>").append(entry.getAvailable()).append("</available>\n");
			sbuf.append("        <mounted-on>").append(entry.getMountedOn()).append("</mounted-on>\n");
			sbuf.append("    </partition-usage>\n");
		}	
		sbuf.append("    <last-updated>").append(getLastUpdated()).append("</last-updated>\n");			
		sbuf.append("    <formatted-last-updated>").append(g_sdf.format(new Date(getLastUpdated()))).append("</formatted-last-updated>\n");
		sbuf.append("</partition-usages>\n");			
		return sbuf.toString();
	}
	
	/**
	 * Builds a six-column table: a header row, one right-aligned row per entry, then a final row
	 * spanning all six columns with the formatted last-update time.
	 */
	public String toHtml() {
		String html = "<table width='100%' border='1' cellspacing='0' cellpadding='0'>";
		html += "<tr>";
		html += "<td align='center'>Name</td>";
		html += "<td align='center'>FileSystem</td>";
		html += "<td align='center'>Size</td>";
		html += "<td align='center'>Used</td>";
		html += "<td align='center'>Available</td>";
		html += "<td align='center'>MountedOn</td>";
		html += "</tr>";

		Iterator<Entry> itr = iterator();
		while (itr.hasNext()) {
			Entry entry = itr.next();

			html += "<tr>";
			html += "<td align='right'>" + entry.getName() +"</td>";
			html += "<td align='right'>" + entry.getFilesystem() + "</td>";
			html += "<td align='right'>" + entry.getSize() + "</td>";
			html += "<td align='right'>" + entry.getUsed() + "</td>";
			html += "<td align='right'>" + entry.getAvailable() + "</td>";
			html += "<td align='right'>" + entry.getMountedOn() + "</td>";
			html += "</tr>";
		}
		
		html += "<tr>";
		html += "<td colspan='6'>" + 
			"LastUpdate: " + g_sdf.format(new Date(getLastUpdated())) + "</td>";
		html += "</tr>";

		html += "</table>";
		
		return html;
	}	
}
