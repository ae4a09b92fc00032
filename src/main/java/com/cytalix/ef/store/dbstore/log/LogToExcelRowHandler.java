/*
 * Turns each Log row that iBATIS passes to handleRow into one six-column spreadsheet row: user,
 * group, event type, path, date and IP. Construction builds the cell styles in the caller's
 * workbook, loads MultiLang messages for the given or default locale, and writes the header as row
 * 0. Data rows then follow from row 1, and rowNum advances after every record, even one that
 * failed. The workbook is used only for styles, so it has to be saved after all rows are handled
 * for those styles to be present.
 */
package com.cytalix.ef.store.dbstore.log;

import com.ibatis.sqlmap.client.event.RowHandler;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.excel.SpreadsheetWriter;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class LogToExcelRowHandler implements RowHandler {
	/**
	 * Index of the next data row; row 0 holds the header.
	 */
	private int rowNum;

	// 스타일 및 엑셀 papersize 설정을 위한 workbook
	private XSSFWorkbook workbook;

	/**
	 * Per-row scratch values: init resets them and addRow overwrites them for every record.
	 */
	private String printSize;
	private String path;
	private String folderDisplay;
	private String type;
	private long fileSize;
	private String userIP;
	private MultiLang lang;

	// 엑셀 파일 관리를 위한 Writer
	private SpreadsheetWriter shWriter;

	// 스타일 매핑을 위한 Map
	private Map<String, XSSFCellStyle> styles ;

	/**
	 * Uses MultiLang's no-argument constructor for the header and event labels.
	 */
	public LogToExcelRowHandler(XSSFWorkbook workbook, SpreadsheetWriter shWriter) {
		this.workbook = workbook;
		this.shWriter = shWriter;
		this.styles = createStyles(this.workbook);
		lang = new MultiLang();
		init();
	}
	
	public LogToExcelRowHandler(XSSFWorkbook workbook, SpreadsheetWriter shWriter, String locale) {
		this.workbook = workbook;
		this.shWriter = shWriter;
		this.styles = createStyles(this.workbook);
		lang = new MultiLang(locale);
		init();
	}

	private void init(){
		rowNum = 1;
		fileSize = 0;
		printSize = "";
		path = "";
		folderDisplay = "";
		type = "";
		userIP = "";
		//첫번째 Row생성(엑셀 상단 컬럼명)
		createSheetTiles();
	}
	
	@Override
	public void handleRow(Object rowObject) {
		// A non-Log row throws ClassCastException out of handleRow into the running query, which
		// ends the export in createSheetFile.
		Log log = (Log) rowObject;
		addRow(log);
	}

	/**
	 * An IOException here is logged, and data rows still start at row 1.
	 */
	private void createSheetTiles(){
		try {
			this.shWriter.insertRow(0);
			int styleIndex = styles.get("header").getIndex();
			this.shWriter.createCell(0, lang.getString("AL_000043"), styleIndex); //사용자
			this.shWriter.createCell(1, lang.getString("AL_000029"), styleIndex); //그룹
			this.shWriter.createCell(2, lang.getString("AL_000045"), styleIndex); //타입
			this.shWriter.createCell(3, lang.getString("AN_000034"), styleIndex); //이름/경로
			this.shWriter.createCell(4, lang.getString("AL_000046"), styleIndex); //날짜
			this.shWriter.createCell(5, lang.getString("AL_000048"), styleIndex); //IP
			this.shWriter.endRow();
		} catch (IOException e) {
			Logger.error(e);
		}
	}



	@SuppressWarnings("deprecation")
	private void addRow(Log log) throws RuntimeException {
		// Tracks whether insertRow succeeded, so the catch ends the row only if it was started.
		boolean rowStarted = false;
		try{
			this.shWriter.insertRow(rowNum);
			rowStarted = true;

			// Replaces "&" with "_" in path and folder name, so "a&b.doc" becomes "a_b.doc".
			path = log.getPath()==null?"":log.getPath().replaceAll("&", "_");
			folderDisplay = log.getFolderName()==null?"":log.getFolderName().replaceAll("&", "_");

			//폴더 경로 표시
			if(!folderDisplay.equals("")){
				// Folder "Reports" and path "q1.xlsx" give "Reports/q1.xlsx".
				path = folderDisplay +"/"+ path;
			}
			// A null type throws at the first equals call below; the catch then ends the row with
			// no cells.
			type = log.getType();

			//파일크기를 표시(단위표시를 해줌)
			fileSize = log.getSize();
			printSize = StringUtil.printFileSize(fileSize);
			userIP = log.getIp();

			if(type.equals("IN") || type.equals("MD")){
				printSize = "";
			}

			//이벤트 종류 설정
	        if(type.equals("CP")){
        		// A code with no matching branch, such as "XX", is written as the raw code.
        		type = lang.getString("AL_000037");
        	}else if(type.equals("DN")){
        		type = lang.getString("AL_000032");		//문서 다운로드
        	}else if(type.equals("MD")){
        		type = lang.getString("AL_000034");		//문서 수정
        	}else if(type.equals("RN")){
        		type = lang.getString("AL_000038");		//문서 이름변경
        	}else if(type.equals("RM")){
        		type = lang.getString("AL_000035");		//문서 삭제
        	}else if(type.equals("RN")){
        		type = lang.getString("AL_000036");		//문서 이동
			}else if(type.equals("RS")){
        		type = lang.getString("AL_000031");		//문서 열람
        	}else if(type.equals("UP")){
        		type = lang.getString("AL_000033");		//문서 등록
        	}else if(type.equals("VI")){
        		type = lang.getString("AL_000155");		//Online Preview
        	}else if(type.equals("TR")){
        		type = lang.getString("AL_000039");		//관리자 권한위임
        	}else if(type.equals("IN")){
        		type = lang.getString("AL_000031");		//문서 열람
			}else if(type.equals("WD")){
				type = lang.getString("AL_000292");		//문서 휴지통 이동
			}else if(type.equals("WU")){
				type = lang.getString("AL_000304");		//문서 휴지통 복원
			}else if(type.equals("FR")){
				type = lang.getString("AL_000303");		//문서 휴지통 비우기
	        }
			String id = log.getUserid()==null?"":log.getUserid();
			String name = log.getUsername()==null?"":log.getUsername();
			String colName;
			// The user cell falls back to the AN_000035 message when the id or the name is null,
			// or when the type resolved to the AL_000292 label. Otherwise it reads "id (name)",
			// for example "u01 (Admin)".
			if(lang.getString("AL_000292").equals(type) || log.getUserid()==null || log.getUsername()==null){
				colName = lang.getString("AN_000035");
			}else{
				colName = id+" ("+name +")";
			}
			// A null org name gets the same AN_000035 message.
			String orgName = log.getOrgname()==null?lang.getString("AN_000035"):log.getOrgname();

			this.shWriter.createCell(0, colName, styles.get("left").getIndex()); //사용자
			this.shWriter.createCell(1, orgName, styles.get("left").getIndex()); //그룹
			this.shWriter.createCell(2, type, styles.get("center").getIndex()); //타입
			this.shWriter.createCell(3, path, styles.get("left").getIndex()); //이름/경로
			// Keeps the first 19 characters. A shorter or null regdate throws, and the row is
			// closed with the cells written so far.
			this.shWriter.createCell(4, log.getRegdate().substring(0, 19), styles.get("left").getIndex()); //날짜
			this.shWriter.createCell(5, userIP, styles.get("left").getIndex()); //IP
			this.shWriter.endRow();

		}catch(Exception ex){
			Logger.error(ex);
			// Ends the partly written row so that the next insertRow starts a new one.
			if(rowStarted){
				try{
					this.shWriter.endRow();
				}catch(Exception e2){
					Logger.error(e2);
				}
			}
		}
		// Runs even after a failure, so a failed record still uses up its row number.
		rowNum++;
	}

	/**
	 * Builds four styles in wb so their indexes are valid in the saved workbook: "header" (bold,
	 * 25% grey fill), "left", "center" and "right". All four have thin black borders on every
	 * side.
	 */
	protected static Map<String, XSSFCellStyle> createStyles(XSSFWorkbook wb){
    	Map<String, XSSFCellStyle> styles = new HashMap<String, XSSFCellStyle>();
        XSSFCellStyle style;

        style = wb.createCellStyle();
        XSSFFont headerFont = wb.createFont();
        headerFont.setBold(true);
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
		style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		style.setBorderBottom(CellStyle.BORDER_THIN);
		style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderLeft(CellStyle.BORDER_THIN);
		style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setRightBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderTop(CellStyle.BORDER_THIN);
		style.setTopBorderColor(IndexedColors.BLACK.getIndex());
        style.setFont(headerFont);
        styles.put("header", style);

        style = wb.createCellStyle();
        style.setFillPattern(CellStyle.NO_FILL);
		style.setAlignment(CellStyle.ALIGN_LEFT);
		style.setBorderBottom(CellStyle.BORDER_THIN);
		style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderLeft(CellStyle.BORDER_THIN);
		style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setRightBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderTop(CellStyle.BORDER_THIN);
		style.setTopBorderColor(IndexedColors.BLACK.getIndex());
        styles.put("left", style);

        style = wb.createCellStyle();
        style.setFillPattern(CellStyle.NO_FILL);
		style.setAlignment(CellStyle.ALIGN_CENTER);
		style.setBorderBottom(CellStyle.BORDER_THIN);
		style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderLeft(CellStyle.BORDER_THIN);
		style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setRightBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderTop(CellStyle.BORDER_THIN);
		style.setTopBorderColor(IndexedColors.BLACK.getIndex());
        styles.put("center", style);

        style = wb.createCellStyle();
        style.setFillPattern(CellStyle.NO_FILL);
		style.setAlignment(CellStyle.ALIGN_RIGHT);
		style.setBorderBottom(CellStyle.BORDER_THIN);
		style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderLeft(CellStyle.BORDER_THIN);
		style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setRightBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderTop(CellStyle.BORDER_THIN);
		style.setTopBorderColor(IndexedColors.BLACK.getIndex());
        styles.put("right", style);

        return styles;
    }

	public XSSFWorkbook getWorkbook() {
		return workbook;
	}
}
