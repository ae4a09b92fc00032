/*
 * Keeps a list of rows, one per block device, each holding a name, major and minor numbers,
 * transfers per second, read and write byte rates, and read and written byte totals. It also keeps
 * the time of the latest addition. A caller rebuilds the table by calling clear and then add once
 * per device. Because add stamps the time and clear does not, the stamp reflects the last row
 * added. Rows keep insertion order and are read back through iterator or get. They can also be
 * rendered as an XML document, a fixed-width text table or an HTML table, and all three walk the
 * same list.
 */
package com.cytalix.ef.cpu.entry;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class DiskIoUsage {

	/**
	 * Shared by all instances and formats the stamp in the JVM's default time zone.
	 */
	private static final SimpleDateFormat g_sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss.SSS");
	
	private static final DecimalFormat g_ndf = new DecimalFormat("#0.00");
	
	/**
	 * A non-static inner class, so creating one needs an enclosing DiskIoUsage instance; add is
	 * the route this class itself uses.
	 */
	public class Entry {
		
		private String m_name;
		
		private int m_major;
		
		private int m_minor;
		
		private double m_tps;
		
		private double m_readBytesPerSecond;
		
		private double m_writeBytesPerSecond;
		
		private long m_readBytes;
		
		private long m_writtenBytes;
		
		public Entry(String name, int major, int minor, double tps, double readBps, double writeBps, long readBytes, long writtenBytes) {
			m_name = name;
			m_major = major;
			m_minor = minor;
			
			m_tps = tps;
			m_readBytesPerSecond = readBps;
			m_writeBytesPerSecond = writeBps;
			m_readBytes = readBytes;
			m_writtenBytes = writtenBytes;
		}

		public String getName() {
			return m_name;
		}
		
		public int getMajor() {
			return m_major;
		}
		
		public int getMinor() {
			return m_minor;
		}
		
		public double getTps() {
			return m_tps;
		}

		public double getReadBytesPerSecond() {
			return m_readBytesPerSecond;
		}

		public double getWriteBytesPerSecond() {
			return m_writeBytesPerSecond;
		}
		
		public long getReadBytes() {
			return m_readBytes;
		}
		
		public long getWrittenBytes() {
			return m_writtenBytes;
		}
	}
	
	/**
	 * Holds rows in the order added; two rows with the same name are kept as separate rows.
	 */
	private ArrayList<Entry> m_diskIoUsageEntries;
	
	/**
	 * Holds epoch milliseconds of the latest add; it is 0 until the first add and is not reset by
	 * clear.
	 */
	private long m_lastUpdated;
	
	public DiskIoUsage() {
		m_diskIoUsageEntries = new ArrayList<Entry>();
		
		m_lastUpdated = 0;
	}
	
	public long getLastUpdated() {
		return m_lastUpdated;
	}
	
	/**
	 * Empties the list but keeps m_lastUpdated, so an emptied collection still reports the time of
	 * its last row.
	 */
	public void clear() {
		m_diskIoUsageEntries.clear();
	}
	
	public void add(String name, int major, int minor, double tps, double readBps, double writeBps, long readBytes, long writtenBytes) {
		m_diskIoUsageEntries.add(new Entry(name, major, minor, tps, readBps, writeBps, readBytes, writtenBytes));
		// Set after every row, so after three adds it holds the time of the third.
		m_lastUpdated = System.currentTimeMillis();
	}
	
	/**
	 * Returns the list's own iterator, so calling add or clear while a caller is still iterating
	 * makes that iterator throw ConcurrentModificationException on its next step.
	 */
	public Iterator<Entry> iterator() {
		return m_diskIoUsageEntries.iterator();
	}
	
	/**
	 * The index is zero-based in insertion order; an index outside 0 to size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public Entry get(int index) {
		return m_diskIoUsageEntries.get(index);
	}
	
	public String toXml() {
		StringBuffer sbuf = new StringBuffer();
		
		sbuf.append("<disk-io-usages>\n");
		
		// Written before the rows; for an empty list it is 0 and no disk-io-usage elements follow.
		sbuf.append("    <entry-count>").append(m_diskIoUsageEntries.size()).append("</entry-count>\n");
		
		Iterator<Entry> itr = iterator();
		while (itr.hasNext()) {
			Entry entry = itr.next();
			
			sbuf.append("    <disk-io-usage>\n");
			
			sbuf.append("        <name>").append(entry.getName()).append("</name>\n");	
			
			sbuf.append("        <major>").append(entry.getMajor()).append("</major>\n");	
			sbuf.append("        <minor>").append(entry.getMinor()).append("</minor>\n");	
			
			// Rates go through the two-decimal pattern, while byte totals are written as plain
			// integers: 1536.0 becomes "1536.00" but 1536 stays "1536".
			sbuf.append("        <tps>").append(g_ndf.format(entry.getTps())).append("</tps>\n");	
			sbuf.append("        <read-bps>").append(g_ndf.format(entry.getReadBytesPerSecond())).append("</read-bps>\n");	
			sbuf.append("        <write-bps>").append(g_ndf.format(entry.getWriteBytesPerSecond())).append("</write-bps>\n");	
			sbuf.append("        <read-bytes>").append(entry.getReadBytes()).append("</read-bytes>\n");	
			sbuf.append("        <written-bytes>").append(entry.getWrittenBytes()).append("</written-bytes>\n");	
			
			sbuf.append("    </disk-io-usage>\n");
		}

		sbuf.append("    <last-updated>").append(getLastUpdated()).append("</last-updated>\n");
		sbuf.append("    <formatted-last-updated>").append(g_sdf.format(new Date(getLastUpdated()))).append("</formatted-last-updated>\n");
		
		sbuf.append("</disk-io-usages>\n");
		return sbuf.toString();
	}
	
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		pw.printf("Device:             TPS       Read/s      Write/s                 Read              Written\n");
		
		Iterator<Entry> itr = iterator();
		while (itr.hasNext()) {
			Entry entry = itr.next();
			
			// The widths line up under the header: a left-aligned 10-character name, three 12-wide
			// rates and two 20-wide totals. A name longer than ten characters widens its own
			// column and shifts the rest of that row.
			pw.printf("%-10s %12.2f %12.2f %12.2f %20d %20d\n", entry.getName(), entry.getTps(), entry.getReadBytesPerSecond(), entry.getWriteBytesPerSecond(), entry.getReadBytes(), entry.getWrittenBytes());
		}
			
		pw.close();
		// StringWriter.close declares IOException, which is why the catch is empty; the text can
		// still be read after closing.
		try { sw.close(); } catch (IOException ex) { }
		
		return sw.toString();
	}
	
	/**
	 * Builds one header row plus one row per entry, so an empty list yields a table with only the
	 * header.
	 */
	public String toHtml() {
		String html = "<table width='100%' border='1' cellspacing='0' cellpadding='0'>";
		
			html += "<tr>";
				html += "<td align='center'>Device</td>";
				html += "<td align='center'>TPS</td>";
				html += "<td align='center'>Read/s</td>";
				html += "<td align='center'>Write/s</td>";
				html += "<td align='center'>Read</td>";
				html += "<td align='center'>Written</td>";
			html += "</tr>";
		
			Iterator<Entry> itr = iterator();
			while (itr.hasNext()) {
				Entry entry = itr.next();
				
				html += "<tr>";
					// Uses the text-table padding here, so a name shorter than ten characters
					// carries trailing spaces inside its cell.
					html += "<td align='right'>" + String.format("%-10s", entry.getName()) + "</td>";
					html += "<td align='right'>" + String.format("%12.2f", entry.getTps()) + "</td>";
					html += "<td align='right'>" + String.format("%12.2f", entry.getReadBytesPerSecond()) + "</td>";
					html += "<td align='right'>" + String.format("%12.2f", entry.getWriteBytesPerSecond()) + "</td>";
					html += "<td align='right'>" + String.format("%20d", entry.getReadBytes()) + "</td>";
					html += "<td align='right'>" + String.format("%20d", entry.getWrittenBytes()) + "</td>";
				html += "</tr>";
			}
			
		html += "</table>";
		
		return html;
	}
}
