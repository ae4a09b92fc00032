/*
 * Creates, changes and removes boards, each backed by a board row, style rows and a share folder
 * that carries the board id. Writes to the board and style rows share one sqlMap transaction,
 * which commits before the folder is created, updated or removed. Each public method synchronizes
 * on the class and ends the transaction in finally.
 */
package com.cytalix.ef.board;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.store.dbstore.board.BoardCreator;
import com.cytalix.ef.store.dbstore.board.BoardStore;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

public class BoardFactory {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	/**
	 * Returns the id of the new folder, not the board id. An empty folderpid skips the name check
	 * and places the folder under the corporation's root board folder.
	 */
	public synchronized static String addBoard(Board board)throws ConflictException, CreateFailureException
	{
		//동일한 디렉토리가 존재하는지 확인
		if(!board.getFolderpid().equals("")){
			ShareFolder parent = ShareFolderStore.getFolder(board.getFolderpid());
			// getChildFolder yields "" when no child of that name exists, and any other value is a
			// clash.
			if(!ShareFolderStore.getChildFolder(parent.getId(), board.getName()).equals("")){
				throw new ConflictException("Already same name's folder exist !!");
			}
		}
		//게시판 생성
		int boardid = 0;
		ShareFolder boardFolder = null;
		try{
			sqlMap.startTransaction();
			boardid = BoardCreator.addBoard(board);
			//게시판의 스타일을 생성한다.
			if(board.getStyles() != null){
				BoardStyleFactory.makeBoardStyle(board.getStyles(), boardid);
			}
			sqlMap.commitTransaction();
			//게시판 디렉토리 생성
			boardFolder = new ShareFolder();
			// The type flags are OR-ed, so the folder carries the SYSTEM and FOLDER bits plus the
			// board's own type bits.
			boardFolder.setType(Resource.SYSTEM | Resource.FOLDER | board.getType());
			boardFolder.setSysid(RepositoryHelper.getDomainRepository(board.getCorpid()));
			boardFolder.setCorpid(board.getCorpid());
			if(board.getFolderpid().equals("")){
				boardFolder.setPid(RootFolderStore.getRootBoardFolder(board.getCorpid()).getId());
			}else{
				boardFolder.setPid(board.getFolderpid());
			}
			// The stored name gets a leading dot, while the display name stays the plain board
			// name.
			boardFolder.setName("." +board.getName());
			boardFolder.setDisplay(board.getName());
			boardFolder.setUserid("admin");				
			boardFolder.setBoardid(boardid);
			
			boardFolder = ShareFolderFactory.addFolder(boardFolder);
			
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
			throw new CreateFailureException(e.getMessage());
		}finally{
			try{
				// A failure before the commit makes endTransaction roll back, leaving no board or
				// style rows.
				sqlMap.endTransaction();	
			}catch(SQLException e){
				Logger.error(e,e.fillInStackTrace());
			}	
		}
		return boardFolder.getId();
	}
	
	public synchronized static boolean modifyBoard(Board board)throws CreateFailureException,  ConflictException
	{
		//동일한 디렉토리가 존재하는지 확인
		if(!board.getFolderpid().equals("")){
			ShareFolder parentFolder = ShareFolderStore.getFolder(board.getFolderpid());
			// The board's own folder keeps its name, so only another folder of that name conflicts.
			String sameid = ShareFolderStore.getChildFolder(parentFolder.getId(), board.getName());
			if(!sameid.equals("") && !sameid.equals(board.getFolderid())){
				throw new ConflictException("Already same name's folder exist !!");
			}
		}
		try{
			sqlMap.startTransaction();
			BoardCreator.modifyBoard(board);
			//스타일 수정
			BoardStyleFactory.modifyBoardStyle(board.getStyles());			
			sqlMap.commitTransaction();
			
			//디렉토리 수정
			ShareFolder boardFolder = ShareFolderStore.getFolder(board.getFolderid());
			// A folder stored as ".board" keeps that name, and any other folder is renamed to "."
			// plus the new board name; the display name is updated in both cases.
			if(!boardFolder.getName().equals(".board")) boardFolder.setName("." + board.getName());
			boardFolder.setDisplay(board.getName());
			ShareFolderFactory.updateFolder(boardFolder);
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
			throw new CreateFailureException(e.getMessage());
		}finally{
			try{
				sqlMap.endTransaction();
			}catch(SQLException e){
				Logger.error(e,e.fillInStackTrace());
			}
		}
		return true;
	}
	
	public synchronized static boolean removeBoards(Board board)throws CreateFailureException
	{
		//해당게시판, 하위 게시판들의 컨텐츠 삭제 및 게시판 디렉토리 삭제
		Logger.debug(board.getName() + "'s board id : " + board.getBoardid());
		try{
			sqlMap.startTransaction();
			// Folder ids are copied out before removeBoard deletes the board rows that hold them.
			Board[] boards = BoardStore.getChildBoardList(board.getBoardid());
			String[] folders = new String[boards.length];
			for(int i=0; i<boards.length; i++){
				folders[i] = boards[i].getFolderid();
				removeBoard(boards[i]);
			}
			sqlMap.commitTransaction();
			//디렉토리 삭제
			for(int i=0 ; i<folders.length; i++){
				ShareFolderFactory.removeFolder(ShareFolderStore.getFolder(folders[i]));
			}
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}finally{
			try{
				sqlMap.endTransaction();
			}catch(SQLException e){
				Logger.error(e,e.fillInStackTrace());
			}
		}
		// Returns true even when a step failed, because the errors above are only logged.
		return true;
	}
	
	private synchronized static void removeBoard(Board board)throws CreateFailureException
	{
		// Removes the styles, then the contents, then the board row. The first failure skips the
		// remaining steps and is only logged, so the caller's transaction still commits.
		try{
			//스타일 삭제
			BoardStyleFactory.removeBoardStyles(board.getStyles());
			//컨텐츠 삭제
			ContentsFactory.removeAllContents(board.getBoardid());
			//게시판 삭제
			BoardCreator.removeBoard(board.getBoardid());
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
	}
}
