package com.cytalix.ef.excel;

import java.io.IOException;
import java.io.Writer;

import org.apache.poi.ss.util.CellReference;

/**
 * Writes the XML of one worksheet (xl/worksheets/sheetN.xml) straight to a Writer, so large sheets
 * are never held in memory. Calls go beginSheet, then for each row insertRow, createCell for each
 * cell and endRow, then endSheet. Cells are inline strings; the style index refers to a cell
 * style of the workbook the sheet is put into.
 */
public class SpreadsheetWriter {
	private Writer out;
	private int rownum;

	public SpreadsheetWriter(Writer out) {
		this.out = out;
	}

	public void beginSheet() throws IOException {
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">\n");
		out.write("<sheetData>\n");
	}

	public void endSheet() throws IOException {
		out.write("</sheetData>\n");
		out.write("</worksheet>\n");
	}

	/**
	 * rownum is 0-based; the sheet numbers rows from 1.
	 */
	public void insertRow(int rownum) throws IOException {
		this.rownum = rownum;
		out.write("<row r=\"" + (rownum + 1) + "\">\n");
	}

	public void endRow() throws IOException {
		out.write("</row>\n");
	}

	/**
	 * Writes a text cell of the current row. columnIndex is 0-based (0 is column A). A null value
	 * gives an empty cell.
	 */
	public void createCell(int columnIndex, String value, int styleIndex) throws IOException {
		String ref = new CellReference(rownum, columnIndex).formatAsString();
		out.write("<c r=\"" + ref + "\" t=\"inlineStr\" s=\"" + styleIndex + "\">");
		out.write("<is><t>" + escape(value) + "</t></is>");
		out.write("</c>");
	}

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
