/*
 * Turns each download-log row delivered by an iBATIS row callback into one spreadsheet row. The
 * constructor adds four cell styles to the workbook and writes header row 0, so it must be created
 * after the SpreadsheetWriter's beginSheet. Data rows start at 1, and rowNum advances once per
 * handleRow call. Cells are written by column index, each with the index of a style from the map.
 */
package com.cytalix.ef.store.dbstore.log;

import com.ibatis.sqlmap.client.event.RowHandler;
import com.cytalix.ef.excel.SpreadsheetWriter;
import com.cytalix.ef.log.DownloadLog;
import com.cytalix.ef.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class DownloadLogToExcelRowHandler implements RowHandler{
	/**
	 * Next sheet row to write. It starts at 1 because row 0 holds the titles, and it advances even
	 * when writing a row fails, which leaves that row index unused.
	 */
	private int rowNum;
	private XSSFWorkbook workbook;
	/**
	 * path and level hold only the most recent row's values.
	 */
	private String path;
	private String level;
	private SpreadsheetWriter shWriter;
	private Map<String, XSSFCellStyle> styles;
	
	public DownloadLogToExcelRowHandler(XSSFWorkbook workbook, SpreadsheetWriter shWriter) {
		this.workbook = workbook;
		this.shWriter = shWriter; 
		// Styles are created before init because the title row needs the header style's index.
		styles = createStyles(workbook);

		init();
	}
	
	private void init(){
		rowNum = 1;
		createSheetTiles();
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.event.RowHandler#handleRow(java.lang.Object)
	 */
	public void handleRow(Object rowObject) {
		// The cast expects the mapped statement to yield DownloadLog objects; any other type
		// throws ClassCastException out of the callback.
		DownloadLog log = (DownloadLog)rowObject;
		addRow(log);
	}
	
	/**
	 * Writes the five column titles into row 0, in the same order addRow fills its columns: name,
	 * user id, category, download count, date.
	 */
	private void createSheetTiles(){
		try{
			shWriter.insertRow(0);

			int styleIndex = styles.get("header").getIndex();
			
			shWriter.createCell(0, "파일/폴더명", styleIndex);
			shWriter.createCell(1, "유저ID", styleIndex);
			shWriter.createCell(2, "분류", styleIndex);
			shWriter.createCell(3, "다운로드 수", styleIndex);
			shWriter.createCell(4, "날짜", styleIndex);
			
			shWriter.endRow();
		} catch (IOException e) {
			Logger.error(e);
		}
	}
	
	private void addRow(DownloadLog log) throws RuntimeException {
		try{
			shWriter.insertRow(rowNum);

			// A null path becomes an empty string and every & becomes _, so "a&b.txt" is shown as
			// "a_b.txt".
			path = log.getPath() == null ? "" : log.getPath().replaceAll("&", "_");
			level = log.getLevel();
			String levelString = "";

			// The four level codes below map to their labels; any other code, or null, leaves the
			// category cell empty.
			if("1".equals(level)) {
				levelString = "유저";
			} else if("5".equals(level)) {
				levelString = "중간관리자";
			} else if("9".equals(level)) {
				levelString = "테스트유저";
			} else if("540".equals(level)) {
				levelString = "시스템관리자";
			}
			
			shWriter.createCell(0, path, styles.get("left").getIndex());
			shWriter.createCell(1, log.getUserid(), styles.get("center").getIndex());
			shWriter.createCell(2, levelString, styles.get("center").getIndex());
			// Column 3, the download count column, takes log.getSize().
			shWriter.createCell(3, log.getSize(), styles.get("center").getIndex());
			shWriter.createCell(4, log.getRegdate(), styles.get("left").getIndex());

			shWriter.endRow();
		}catch(Exception ex){
			Logger.error(ex);
		}
		rowNum++;
	}

    /**
     * Builds four styles keyed header, left, center and right. All have thin black borders on
     * every side. header adds a bold font and a solid 25% grey fill, and the other three differ
     * only in horizontal alignment. Each call adds new styles to the workbook; here it runs once
     * per handler, from the constructor.
     */
    protected static Map<String, XSSFCellStyle> createStyles(XSSFWorkbook wb){ 
        Map<String, XSSFCellStyle> styles = new HashMap<String, XSSFCellStyle>(); 
        
        XSSFCellStyle header = wb.createCellStyle(); 
        XSSFFont headerFont = wb.createFont(); 
        headerFont.setBold(true);
        header.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND); 
        header.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex()); 
        header.setBorderBottom(CellStyle.BORDER_THIN); 
        header.setBottomBorderColor(IndexedColors.BLACK.getIndex()); 
        header.setBorderLeft(CellStyle.BORDER_THIN); 
        header.setLeftBorderColor(IndexedColors.BLACK.getIndex()); 
        header.setBorderRight(CellStyle.BORDER_THIN); 
        header.setRightBorderColor(IndexedColors.BLACK.getIndex()); 
        header.setBorderTop(CellStyle.BORDER_THIN); 
        header.setTopBorderColor(IndexedColors.BLACK.getIndex()); 
        header.setFont(headerFont); 
        styles.put("header", header); 
        
        XSSFCellStyle left = wb.createCellStyle(); 
        left.setFillPattern(XSSFCellStyle.NO_FILL); 
        left.setAlignment(CellStyle.ALIGN_LEFT);
        left.setBorderBottom(CellStyle.BORDER_THIN); 
        left.setBottomBorderColor(IndexedColors.BLACK.getIndex()); 
        left.setBorderLeft(CellStyle.BORDER_THIN); 
        left.setLeftBorderColor(IndexedColors.BLACK.getIndex()); 
        left.setBorderRight(CellStyle.BORDER_THIN); 
        left.setRightBorderColor(IndexedColors.BLACK.getIndex()); 
        left.setBorderTop(CellStyle.BORDER_THIN); 
        left.setTopBorderColor(IndexedColors.BLACK.getIndex()); 
        styles.put("left", left); 

        XSSFCellStyle center = wb.createCellStyle(); 
        center.setFillPattern(XSSFCellStyle.NO_FILL); 
        center.setAlignment(CellStyle.ALIGN_CENTER);
        center.setBorderBottom(CellStyle.BORDER_THIN); 
        center.setBottomBorderColor(IndexedColors.BLACK.getIndex()); 
        center.setBorderLeft(CellStyle.BORDER_THIN); 
        center.setLeftBorderColor(IndexedColors.BLACK.getIndex()); 
        center.setBorderRight(CellStyle.BORDER_THIN); 
        center.setRightBorderColor(IndexedColors.BLACK.getIndex()); 
        center.setBorderTop(CellStyle.BORDER_THIN); 
        center.setTopBorderColor(IndexedColors.BLACK.getIndex()); 
        styles.put("center", center); 

        XSSFCellStyle right = wb.createCellStyle(); 
        right.setFillPattern(XSSFCellStyle.NO_FILL); 
        right.setAlignment(CellStyle.ALIGN_RIGHT);
        right.setBorderBottom(CellStyle.BORDER_THIN); 
        right.setBottomBorderColor(IndexedColors.BLACK.getIndex()); 
        right.setBorderLeft(CellStyle.BORDER_THIN); 
        right.setLeftBorderColor(IndexedColors.BLACK.getIndex()); 
        right.setBorderRight(CellStyle.BORDER_THIN); 
        right.setRightBorderColor(IndexedColors.BLACK.getIndex()); 
        right.setBorderTop(CellStyle.BORDER_THIN); 
        right.setTopBorderColor(IndexedColors.BLACK.getIndex()); 
        styles.put("right", right); 

        return styles; 
    } 
    
	/**
	 * Returns the workbook passed to the constructor, the one the styles were added to.
	 */
	public XSSFWorkbook getWorkbook() {
		return workbook;
	}

}
