/*
 * Keeps a list of rows, one per network interface, each holding a name, a MAC string, receive and
 * transmit byte rates, and receive and transmit byte and packet totals. It also keeps the time of
 * the latest addition. A caller refreshes the data by calling clear and then add once per
 * interface. add stamps the time, but clear leaves the stamp as it was. Rows keep insertion order
 * and are read back through iterator or get. They can also be rendered as XML, a fixed-width text
 * table or an HTML table, and all three walk the same list.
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

public class NetworkIoUsage {

	/**
	 * Shared by all instances and formats the stamp in the JVM's default time zone.
	 */
	private static final SimpleDateFormat g_sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss.SSS");
	
	private static final DecimalFormat g_ndf = new DecimalFormat("#0.00");
	
	/**
	 * A non-static inner class, so creating one needs an enclosing NetworkIoUsage instance; add
	 * builds rows this way.
	 */
	public class Entry {
		
		private String m_name;
		
		/**
		 * Stored as given and rendered only by toXml; the text and HTML tables leave it out.
		 */
		private String m_mac;
		
		private double m_rxBytesPerSecond;
		
		private double m_txBytesPerSecond;
		
		private long m_rxBytes;
		
		private long m_txBytes;
		
		private long m_rxPackets;
		
		private long m_txPackets;
		
		public Entry(String name, String mac, double rxBps, double txBps, long rxBytes, long txBytes, long rxPackets, long txPackets) {
			m_name = name;
			m_mac = mac;

			m_rxBytesPerSecond = rxBps;
			m_txBytesPerSecond = txBps;

			m_rxBytes = rxBytes;
			m_txBytes = txBytes;
			
			m_rxPackets = rxPackets;
			m_txPackets = txPackets;
		}

		public String getName() {
			return m_name;
		}

		public String getMac() {
			return m_mac;
		}
		
		public double getRxBytesPerSecond() {
			return m_rxBytesPerSecond;
		}

		public double getTxBytesPerSecond() {
			return m_txBytesPerSecond;
		}
		
		public long getRxBytes() {
			return m_rxBytes;
		}
		
		public long getTxBytes() {
			return m_txBytes;
		}
		
		public long getRxPackets() {
			return m_rxPackets;
		}
		
		public long getTxPackets() {
			return m_txPackets;
		}
	}
	
	/**
	 * Holds rows in the order added; duplicate interface names become separate rows.
	 */
	private ArrayList<Entry> m_networkIoUsageEntries;
	
	/**
	 * Holds epoch milliseconds of the latest add; it is 0 until the first add and is kept across
	 * clear.
	 */
	private long m_lastUpdated;
	
	public NetworkIoUsage() {
		m_networkIoUsageEntries = new ArrayList<Entry>();
		
		m_lastUpdated = 0;
	}
	
	public long getLastUpdated() {
		return m_lastUpdated;
	}
	
	/**
	 * Removes every row but keeps m_lastUpdated, so an empty list still reports the time of the
	 * last row added.
	 */
	public void clear() {
		m_networkIoUsageEntries.clear();
	}
	
	public void add(String name, String mac, double rxBps, double txBps, long rxBytes, long txBytes, long rxPackets, long txPackets) {
		m_networkIoUsageEntries.add(new Entry(name, mac, rxBps, txBps, rxBytes, txBytes, rxPackets, txPackets));
		// Updated after every row, so after adding two interfaces it holds the time of the second.
		m_lastUpdated = System.currentTimeMillis();
	}
	
	/**
	 * Returns the list's own iterator, so an add or clear during iteration makes that iterator
	 * throw ConcurrentModificationException on its next step.
	 */
	public Iterator<Entry> iterator() {
		return m_networkIoUsageEntries.iterator();
	}
	
	/**
	 * The index is zero-based in insertion order; an index outside 0 to size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public Entry get(int index) {
		return m_networkIoUsageEntries.get(index);
	}
	
	public String toXml() {
		StringBuffer sbuf = new StringBuffer();
		
		sbuf.append("<network-io-usages>\n");
		
		// Written ahead of the rows; for an empty list it reads 0 and no network-io-usage elements
		// follow.
		sbuf.append("    <entry-count>").append(m_networkIoUsageEntries.size()).append("</entry-count>\n");
		
		Iterator<Entry> itr = iterator();
		while (itr.hasNext()) {
			Entry entry = itr.next();
			
			sbuf.append("    <network-io-usage>\n");
			
			sbuf.append("        <name>").append(entry.getName()).append("</name>\n");	
			sbuf.append("        <mac-address>").append(entry.getMac()).append("</mac-address>\n");	
			// Rates use the two-decimal pattern, while byte and packet totals below are written as
			// plain integers: 2048.5 becomes "2048.50" but 2048 stays "2048".
			sbuf.append("        <rx-bps>").append(g_ndf.format(entry.getRxBytesPerSecond())).append("</rx-bps>\n");	
			sbuf.append("        <tx-bps>").append(g_ndf.format(entry.getTxBytesPerSecond())).append("</tx-bps>\n");	
			sbuf.append("        <rx-bytes>").append(entry.getRxBytes()).append("</rx-bytes>\n");	
			sbuf.append("        <tx-bytes>").append(entry.getTxBytes()).append("</tx-bytes>\n");	
			sbuf.append("        <rx-packets>").append(entry.getRxPackets()).append("</rx-packets>\n");	
			sbuf.append("        <tx-packets>").append(entry.getTxPackets()).append("</tx-packets>\n");	
			
			sbuf.append("    </network-io-usage>\n");
		}

		sbuf.append("    <last-updated>").append(getLastUpdated()).append("</last-updated>\n");
		sbuf.append("    <formatted-last-updated>").append(g_sdf.format(new Date(getLastUpdated()))).append("</formatted-last-updated>\n");
		
		sbuf.append("</network-io-usages>\n");
		return sbuf.toString();
	}
	
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		pw.printf("Device:        RxBytes/s    TxBytes/s              RxBytes              TxBytes            RxPackets            TxPackets\n");
		
		Iterator<Entry> itr = iterator();
		while (itr.hasNext()) {
			Entry entry = itr.next();
			
			// The widths line up under the header: a left-aligned 10-character name, two 12-wide
			// rates and four 20-wide totals. A longer name widens its column and shifts only that
			// row.
			pw.printf("%-10s %12.2f %12.2f %20d %20d %20d %20d\n", entry.getName(), entry.getRxBytesPerSecond(), entry.getTxBytesPerSecond(), entry.getRxBytes(), entry.getTxBytes(), entry.getRxPackets(), entry.getTxPackets());
		}
			
		pw.close();
		// StringWriter.close declares IOException, which is why the catch is empty; the text can
		// still be read after closing.
		try { sw.close(); } catch (IOException ex) { }
		
		return sw.toString();
	}
	
	/**
	 * Builds a header row plus one row per entry, so an empty list yields only the header; the MAC
	 * column is absent here.
	 */
	public String toHtml() {
		String html = "<table width='100%' border='1' cellspacing='0' cellpadding='0'>";
		
			html += "<tr>";
				html += "<td align='center'>Device</td>";
				html += "<td align='center'>RxBytes/s</td>";
				html += "<td align='center'>TxBytes/s</td>";
				html += "<td align='center'>RxBytes</td>";
				html += "<td align='center'>TxBytes</td>";
				html += "<td align='center'>RxPackets</td>";
				html += "<td align='center'>TxPackets</td>";
			html += "</tr>";
		
			Iterator<Entry> itr = iterator();
			while (itr.hasNext()) {
				Entry entry = itr.next();
				
				html += "<tr>";
					// Uses the text-table padding here, so a short name carries trailing spaces
					// inside its right-aligned cell.
					html += "<td align='right'>" + String.format("%-10s", entry.getName()) + "</td>";
					html += "<td align='right'>" + String.format("%12.2f", entry.getRxBytesPerSecond()) + "</td>";
					html += "<td align='right'>" + String.format("%12.2f", entry.getTxBytesPerSecond()) + "</td>";
					html += "<td align='right'>" + String.format("%20d", entry.getRxBytes()) + "</td>";
					html += "<td align='right'>" + String.format("%20d", entry.getTxBytes()) + "</td>";
					html += "<td align='right'>" + String.format("%20d", entry.getRxPackets()) + "</td>";
					html += "<td align='right'>" + String.format("%20d", entry.getTxPackets()) + "</td>";
				html += "</tr>";
			}
			
		html += "</table>";
		
		return html;
	}
}
