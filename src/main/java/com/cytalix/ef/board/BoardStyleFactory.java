/*
 * Writes a board's style rows. Creation stamps each style with the board id and inserts it,
 * modification deletes the styles in mode 3 and updates the rest, and removal deletes each style.
 * Insert failures are rethrown as RuntimeException, while delete failures are only logged.
 */
package com.cytalix.ef.board;

import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.store.dbstore.board.BoardStyleCreator;
import com.cytalix.ef.store.dbstore.board.SubContentsStore;
import com.cytalix.ef.util.Logger;

public class BoardStyleFactory {
	public static void makeBoardStyle(BoardStyle[] style, int boardid)
	{
		for(int i=0 ; i<style.length;i++){
			style[i].setBoardid(boardid);
			makeBoardStyle(style[i]);
		}
	}
	private static void makeBoardStyle(BoardStyle style)
	{
		try{
			BoardStyleCreator.makeBoardStyle(style);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
			throw new RuntimeException(e);
		}
	}
	
	public static void modifyBoardStyle(BoardStyle[] styles)throws CreateFailureException
	{
		//스타일 수정
		if(styles != null){
			try{
				for(int i=0 ; i<styles.length;i++){
					//삭제
					if(styles[i].getMode() == 3){
						if(SubContentsStore.isFieldExist(styles[i].getKeyid())){
							// A field still used by sub contents blocks the delete and ends the
							// loop, so the styles after it are not processed.
							throw new CreateFailureException("This field is in use");
						}else{
							//삭제
							Logger.debug("delete style's field" + styles[i].getKeyid());
							removeBoardStyle(styles[i]);
						}
					}else{
						//변경
						if(BoardStyleCreator.modifyBoardStyle(styles[i]) == 0){
							makeBoardStyle(styles[i]);
						}
					}
				}
			}catch(CreateFailureException cfe){
				Logger.error(cfe,cfe.fillInStackTrace());
				throw cfe;
			}
		}
	}
	
	public static void removeBoardStyles(BoardStyle[] styles)
	{
		if(styles != null){
			for(int i=0; i<styles.length ; i++){
				removeBoardStyle(styles[i]);
			}
		}
	}
	private static void removeBoardStyle(BoardStyle style)
	{
		try{
			BoardStyleCreator.removeBoardSytle(style);			
		}catch(CreateFailureException cfe){
			Logger.error(cfe,cfe.fillInStackTrace());
		}
	}
}
