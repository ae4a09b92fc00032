/*
 * Stores shared-folder records through one static iBATIS SqlMapClient. It adds folders with a
 * derived depth, ids and paths, updates, moves and deletes them, rewrites the fixed index ranges
 * of the system folders, and manages secret-folder permissions and folder owners. Most methods
 * open a transaction on the shared client, run one or more named mapped statements, commit, and
 * end the transaction in finally, so work that was never committed is rolled back. Many methods
 * are synchronized on the class and so run one at a time against each other. Failures are mostly
 * only logged: addFolder, updateFolder, updateProjectFolder and removeCalcFolder can raise
 * CreateFailureException, and the two remove methods return a boolean.
 */
package com.cytalix.ef.store.dbstore.resource;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ShareFolderCreator {
	/**
	 * Built once when the class loads and shared by every method here, so all statements in this
	 * class go through the same client.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf
			.getEFSqlMapConfig());
	
	/**
	 * 폴더를 추가하고 추가된 ShareFolder객체를 리턴한다.
	 * 
	 * @param folder
	 * @return
	 */
	
	public static synchronized ShareFolder addFolder(ShareFolder folder) throws CreateFailureException {
		// folder에 depth, idx, id, path를 설정해 넣는다.
		try {
			// The parent lookup, the two sequence queries and the insert all run inside this
			// transaction, so a failure at any step rolls back the insert.
			sqlMap.startTransaction();

			// pid의 정보
			ShareFolder parentFolder = ShareFolderStore.getFolder(folder.getPid());

			// Defaults for a folder with no stored parent: depth 1 and an empty parent path, so
			// the path becomes the separator followed by the name.
			int depth = 1;
			String parentPath = "";
			if (parentFolder != null) {
				// Each level adds one to the depth, e.g. a parent at depth 3 gives a child at
				// depth 4.
				depth = parentFolder.getDepth() + 1;
				
				// 조직폴더이면서 링크폴더도 아니고 subdomain_folder도 아니고 parentFolder도 subdomain_folder가 아니면
				// 부모 폴더의 parent_path를, 그 외에는 부모 폴더의 path를 물리적 경로로 사용한다.
				if (folder.isOrgFolder()
						&& folder.isLinkedFolder() == false
						&& folder.isSubDomainFolder() == false
						&& parentFolder.isSubDomainFolder() == false
					) {
					
					parentPath = parentFolder.getParent_path();
				} else {
					parentPath = parentFolder.getPath();
				}
			}
			folder.setDepth(depth);
			// The corpid is uppercased before the domain root lookup below, so the lookup and the
			// stored value use the same case. A null corpid throws here, and the catch reports it.
			folder.setCorpid(folder.getCorpid().toUpperCase());

			// idx값 설정
			folder.setIdx((Integer) sqlMap.queryForObject("getNextGeneralFolderidx"));
			
			// id값 설정
			folder.setId(String.valueOf((Integer) sqlMap.queryForObject("getNextFolderid")));

			// description를 공백처리한다.
			folder.setDesc("");
		    
			// path 설정
		    String defPath = RepositoryHelper.getDomainRoot(folder.getCorpid());

		    // Slashes in the name become underscores, so a name cannot add path levels. On a
		    // system whose separator is '/', parentPath "/data/corp/docs" and name "a/b" give
		    // "/data/corp/docs/a_b".
		    String path = parentPath + File.separator + folder.getName().replaceAll("/", "_");
			// Only the first occurrence of the domain root is removed, and it is quoted so regex
			// characters in it match literally. With root "/data/corp" the stored path is
			// "/docs/a_b", while parent_path below keeps the full parent path.
			folder.setPath(path.replaceFirst(Pattern.quote(defPath),""));
			
			// 파일의 물리적 경로(parentPath)를 설정한다.
			folder.setParent_path(parentPath);

			// The insert runs only after depth, corpid, idx, id, desc, path and parent_path have
			// all been set on the object.
			sqlMap.insert("insGeneralFolderInfo", folder);

			sqlMap.commitTransaction();
		} catch (Exception ex) {
			// Any exception, including a null name or corpid, is logged and rethrown as
			// CreateFailureException carrying its message.
			Logger.error(ex, ex.fillInStackTrace());
			throw new CreateFailureException(ex.getMessage());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException ex) {
				// not doing anything
			}
		}

		// Returns the caller's own object, now holding the generated idx, id and the derived
		// paths.
		return folder;
	}
	
	/**
	 * 설정한 id를 가진 folder정보를 갱신
	 * 
	 * @param folder
	 * @throws CreateFailureException
	 */
	public static synchronized void updateFolder(ShareFolder folder)
			throws CreateFailureException {
		int rows = 0;

		try {
			sqlMap.startTransaction();
			
			// The stored copy is read before the update, because its old path is needed to detect
			// a move.
			ShareFolder targetFolder =
				ShareFolderStore.getFolder(folder.getId());
			
			// An empty description is passed to the statement as null.
			if ("".equals(folder.getDesc())) {
				folder.setDesc(null);
			}
			rows = sqlMap.update("Resource.updateFolder", folder);
			
			// When the path changed, the old and new paths go to updParentPath in the same
			// transaction as the folder update, so both are committed or rolled back together.
			if (targetFolder != null && !targetFolder.getPath().equals(folder.getPath())) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("old_path", targetFolder.getPath());
				params.put("new_path", folder.getPath());
				sqlMap.update("updParentPath", params);
			}

			sqlMap.commitTransaction();
		} catch (SQLException e) {
			// SQL errors are only logged here. If the update never returned, rows stays 0 and the
			// check below throws.
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				// not doing anything
			}
		}
		
		// Zero rows means the update matched no folder with this id, or failed before it returned.
		if (rows == 0) {
			throw new CreateFailureException("failed to update resources");
		}
	}
	
	/**
	 * 프로젝트 폴더를 갱신한다.
	 * 
	 * @param folder
	 * @throws CreateFailureException
	 */
	public static synchronized void updateProjectFolder(ShareFolder folder, String oldTrash)
			throws CreateFailureException {
		int rows = 0;

		try {
			sqlMap.startTransaction();
			String folderid = folder.getId();
			// A count of 0 makes the method return at once. The finally block still ends the
			// transaction, and no exception is thrown because the rows check is never reached.
			int cnt = (Integer) sqlMap.queryForObject("Resource.getCalFolder", folderid);
			if (cnt==0) return;
			
			rows = sqlMap.update("Resource.updateProjectFolder", folder);

			// oldTrash must not be null. If it differs from the new path, the trash record is
			// moved to the new path plus "/.trash", e.g. "/proj2" gives "/proj2/.trash" on a '/'
			// system.
			if (!oldTrash.equals(folder.getPath())) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("old_trash", oldTrash);
				params.put("new_trash", folder.getPath()+File.separator+".trash");
				sqlMap.update("Resource.updProjectTrashFolder", params);
			}

			sqlMap.commitTransaction();
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				// not doing anything
			}
		}
		
		if (rows == 0) {
			throw new CreateFailureException("failed to update resources");
		}
	}
	
	/**
	 * 설정한 id를 가진 folder를 삭제
	 * 
	 * @param folderid
	 */
	public static synchronized boolean removeFolder(String folderid) {
		int rows = 0;
		try {
			sqlMap.startTransaction();

			// A ShareFolder holding only the id is the statement parameter.
			ShareFolder sf = new ShareFolder();
			sf.setId(folderid);
			
			rows = sqlMap.delete("delGeneralFolderInfo", sf);
			
			sqlMap.commitTransaction();
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				Logger.error(e, e.fillInStackTrace());
			}			
		}
		
		// False when nothing was deleted or the delete failed, since failures only leave rows at
		// 0.
		if (rows == 0) {
			return false;
		}
		
		return true;
	}

	/**
	 * 설정한 path정보의 하위 folder를 모두 삭제
	 *
	 * @param parentPath
	 */
	public static synchronized boolean removeSubFolder(String parentPath) {
		int rows = 0;
		try {
			sqlMap.startTransaction();

			ShareFolder sf = new ShareFolder();
			// Only parent_path is set, so delGeneralFolderInfoSubList gets the parent path as its
			// sole input.
			sf.setParent_path(parentPath);

			rows = sqlMap.delete("delGeneralFolderInfoSubList", sf);

			sqlMap.commitTransaction();
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				Logger.error(e, e.fillInStackTrace());
			}
		}

		// False when no row matched the parent path or the delete failed.
		if (rows == 0) {
			return false;
		}

		return true;
	}

	/**
	 * 설정한 folder를 삭제
	 * 
	 * @param folder
	 */
	public static synchronized void removeCalcFolder(ShareFolder folder) throws CreateFailureException {
		String folderid = folder.getId();
		// One map serves both deletes: first keyed by id, then by path.
		Map map = new HashMap();
		try {
			sqlMap.startTransaction();
			
			int cnt = (Integer) sqlMap.queryForObject("Resource.getCalFolder", folderid);
			// Returns without error or deletion when Resource.getCalFolder counts 0 for this id.
			if (cnt==0) return;
			
			// A linked folder loses only its own row. Project and private folders also lose their
			// trash folder, and only when their own row was actually deleted.
			if (folder.isLinkedFolder()) {
				map.put("id", folderid);
				sqlMap.delete("Resource.removeCalcFolder", map);
			} else if (folder.isProjectFolder()) {
				map.put("id", folderid);
				int delFolder = sqlMap.delete("Resource.removeCalcFolder", map);
				if (delFolder > 0) {
					// 프로젝트 폴더 삭제시 하위에 있는 휴지통 폴더 또한 삭제한다.
					String trash = RepositoryHelper.getDomainRoot(folder.getCorpid())+folder.getPath()+
									File.separator+".trash";
					Logger.debug("=============================================");
					Logger.debug("삭제할 휴지통 패스 : "+ trash);
					Logger.debug("=============================================");
					// The id key is removed so the second delete uses only the path.
					map.remove("id");
					map.put("path", trash);

					sqlMap.delete("Resource.removeCalcFolder", map);
				}
				
			} else if (folder.isPrivateFolder()) {
				map.put("id", folderid);
				int delFolder = sqlMap.delete("Resource.removeCalcFolder", map);
				if (delFolder > 0) {
					// 개인 폴더 삭제시 하위에 있는 휴지통 폴더 또한 삭제한다.
					String trash = RepositoryHelper.getDomainRoot(folder.getCorpid())+folder.getPath()+
									File.separator+".trash";
					Logger.debug("=============================================");
					Logger.debug("삭제할 휴지통 패스 : "+ trash);
					Logger.debug("=============================================");
					map.remove("id");
					map.put("path", trash);

					sqlMap.delete("Resource.removeCalcFolder", map);
				}				
			}
			sqlMap.commitTransaction();
		} catch (SQLException e) {
			// SQL errors are printed and rethrown as CreateFailureException. A folder of none of
			// the three kinds is committed with nothing deleted.
			e.printStackTrace();
			throw new CreateFailureException("failed to remove resources");
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				Logger.error(e, e.fillInStackTrace());
			}
		}		
	}

	/**
	 * 생성된 폴더에 idx를 설정한다.
	 */
	public static void updateIdxs() {
		try {
			sqlMap.startTransaction();
			
			// domain root
			Map map = new HashMap();
			// Each block clears the map and then puts lidx, ridx and depth (plus a name, except
			// for the domain root) for one fixed folder. Clearing the map keeps keys from one
			// block out of the next call.
			map.put("lidx", Conf.getRootlidx());
			map.put("ridx", Conf.getRootridx());
			map.put("depth", 1);
			
			sqlMap.delete("Resource.updateIdxs", map);
			
			// .sync
			map.clear();
			map.put("lidx", Conf.getSynclidx());
			// Most system folders get a range of lidx to lidx+1, with no room for anything inside
			// it.
			map.put("ridx", Conf.getSynclidx()+1);
			map.put("depth", 2);
			map.put("name", ".sync");
			
			sqlMap.delete("Resource.updateIdxs", map);

			// .board
			map.clear();
			map.put("lidx", Conf.getBoardlidx());
			map.put("ridx", Conf.getBoardlidx()+1);
			map.put("depth", 2);
			map.put("name", ".board");
			
			sqlMap.delete("Resource.updateIdxs", map);

			// .private
			map.clear();
			map.put("lidx", Conf.getPrilidx());
			map.put("ridx", Conf.getPrilidx()+1);
			map.put("depth", 2);
			map.put("name", ".private");
			
			sqlMap.delete("Resource.updateIdxs", map);

			// .cooperate		
			map.clear();
			map.put("lidx", Conf.getPartnerlidx());
			// .cooperate spans lidx to lidx+3 so that .commonpartner, at +1 to +2 and depth 3,
			// falls inside it. With partnerlidx 40 these are 40..43 and 41..42.
			map.put("ridx", Conf.getPartnerlidx()+3);
			map.put("depth", 2);
			map.put("name", ".cooperate");
			
			sqlMap.delete("Resource.updateIdxs", map);
			
			// .organized
			map.clear();
			map.put("lidx", Conf.getOrglidx());
			map.put("ridx", Conf.getOrglidx()+1);
			map.put("depth", 2);
			map.put("name", ".organized");
			
			sqlMap.delete("Resource.updateIdxs", map);

			// .email		
			map.clear();
			map.put("lidx", Conf.getEmaillidx());
			map.put("ridx", Conf.getEmaillidx()+1);
			map.put("depth", 2);
			map.put("name", ".email");
			
			sqlMap.delete("Resource.updateIdxs", map);

			// .cctv		
			map.clear();
			map.put("lidx", Conf.getCctvlidx());
			map.put("ridx", Conf.getCctvlidx()+1);
			map.put("depth", 2);
			map.put("name", ".cctv");
			
			sqlMap.delete("Resource.updateIdxs", map);

			// .commonpartner
			map.clear();
			map.put("lidx", Conf.getPartnerlidx()+1);
			map.put("ridx", Conf.getPartnerlidx()+2);
			map.put("depth", 3);
			map.put("name", ".commonpartner");
			
			sqlMap.delete("Resource.updateIdxs", map);

			// .project
			map.clear();
			map.put("lidx", Conf.getSharelidx());
			map.put("ridx", Conf.getSharelidx()+1);
			map.put("depth", 2);
			map.put("name", ".project");
			
			sqlMap.delete("Resource.updateIdxs", map);
			
			// .linkdir
			map.clear();
			map.put("lidx", Conf.getLinkDirlidx());
			map.put("ridx", Conf.getLinkDirlidx()+1);
			map.put("depth", 2);
			map.put("name", ".linkdir");
			
			sqlMap.delete("Resource.updateIdxs", map);

			// All eleven writes share one transaction, so any failure leaves none of them
			// committed.
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException ex) {
				Logger.error(ex, ex.fillInStackTrace());
			}
		}		
	}
	
	/**
	 * backup 폴더 삽입
	 */
	public static void insertBackupFolder(String dest) {
		Map map = new HashMap();
		map.put("path", dest);
		
		// Backup의 보관기간 설정
		map.put("limitdate", Conf.useBackupTerm());
		
		try {
			sqlMap.startTransaction();
			
			sqlMap.insert("Resource.insertBackupFolder", map);

			sqlMap.commitTransaction();
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {}			
		}		
	}
	
	public static void insSecretFolderPermission(HashMap<String, Object> params) {
		
		try {
			// 이미 등록되어있는지 유무를 판별한다.
			int existCnt =
				(Integer) sqlMap.queryForObject("existSecretUser", params);
			
			// The insert runs only when existSecretUser counts no matching row, so a repeated call
			// with the same params adds no duplicate.
			if (existCnt <= 0) {
				sqlMap.insert("insSecretFolderPermission", params);
			}
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException ex) {}			
		}		
		
	}
	
	public static void delSecretFolderUser(HashMap<String, Object> params) {		
		try {
			// Errors are only logged, so callers get no sign that the delete failed.
			sqlMap.delete("delSecretFolderUser", params);
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException ex) {}			
		}		
		
	}
	
	public static void delSecretFolderUserWithUserId(String userid) {
		try {
			// Removes the secret-folder user entries for one user id. Failures are only logged.
			sqlMap.delete("delSecretFolderUserWithUserId", userid);
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException ex) {}			
		}
	}
	
	public static void delSecretFolderUserWithList(HashMap<String, Object> params) {		
		try {
			// The params map is passed unchanged to delSecretFolderUserWithList. Failures are only
			// logged.
			sqlMap.delete("delSecretFolderUserWithList", params);
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException ex) {}			
		}		
		
	}
	
	public static void insSecretFolder(Resource params) {
		try {
			// The whole Resource object is the insert parameter.
			sqlMap.insert("insSecretFolder", params);
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException ex) {}			
		}
	}
	
	public static void delSecretFolderAllUserWithId(HashMap<String, Object> params) {		
		try {
			// delSecretFolderAllUserWithId gets the caller's params as its only input.
			sqlMap.delete("delSecretFolderAllUserWithId", params);
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException ex) {}			
		}
	}	
	
	public static void delSecretFolder(HashMap<String, Object> params) {		
		try {
			// The secret-folder record is deleted using the caller's params. Failures are only
			// logged.
			sqlMap.delete("delSecretFolder", params);
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException ex) {}			
		}
	}

	public static void modifyFolderOrgid(HashMap<String, String> params) {
		try {
			sqlMap.startTransaction();

			// The same params drive both statements in one transaction, so the folder and
			// link-folder orgid changes commit together.
			sqlMap.insert("modifyFolderOrgid", params);
			sqlMap.update("modifyLinkFolderOrgid", params);

			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException ex) {}
		}
	}
	
	public static synchronized void updFolderSizewithType(int type, long size) {
		// Only type codes 137 and 265 write anything. Every other type returns without touching
		// the database.
		boolean isSolo = type == 137 || type == 265;
		if (isSolo == true)  {
			try {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("disksize", size);
				
				// The old type code is converted to five values, used in order as is_folder,
				// is_trash, share_type, group_type and is_sub_domain.
				int[] types = ShareFolderStore.changeOldTypetoNewType(type);
				
				params.put("is_folder", types[0]);
				params.put("is_trash", types[1]);
				params.put("share_type", types[2]);
				params.put("group_type", types[3]);
				params.put("is_sub_domain", types[4]);
				
				sqlMap.update("updFolderSizewithType", params);
				
			} catch (SQLException e) {
				Logger.error(e, e.fillInStackTrace());
			}
		}	
	}
	
	public static synchronized void removeTrashLogWhenDeleteFolder(String trashFolderid) {
		try {
			sqlMap.startTransaction();
			
			sqlMap.delete("removeTrashLogWhenDeleteFolder", trashFolderid);

			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException ex) {
				Logger.error(ex, ex.fillInStackTrace());
			}			
		}
	}

	/**
	 * Desc : 폴더의 보관기간을 수정한다.
	 * @param params
	 * @return
	 */
	public static synchronized boolean updFolderKeepTermWithType(HashMap<String, Object> params) {
		boolean isSucc = false;
		try {
			sqlMap.startTransaction();
			
			int row = (Integer) sqlMap.update("updFolderKeepTermWithType", params);
			// Any row count, including 0, counts as success. False means an exception occurred
			// before this line ran.
			if (row >= 0) isSucc = true;

			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException ex) {
				Logger.error(ex, ex.fillInStackTrace());
			}			
		}
		
		// True once the update returned a count, even if the commit afterwards failed.
		return isSucc;
	}	

	/**
	 * Desc : 폴더의 오너를 수정한다.
	 * @param folderid
	 * @param userid
	 * @return
	 */
	public static synchronized boolean modFolderOwner(String folderid, String userid) {
		boolean isSuc = false;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("folderid", folderid);
			params.put("owner", userid);
			
			sqlMap.startTransaction();
			
			int row = (Integer) sqlMap.update("modFolderOwner", params);
			// As with the keep-term update, matching no folder still returns true.
			if (row >= 0) isSuc = true;

			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException ex) {
				Logger.error(ex, ex.fillInStackTrace());
			}			
		}
		
		return isSuc;
	}
	
	public static synchronized void modifySuperAdminId(User user, String userId) {
		
		try {
			// super admin 이 변경된 경우 orgid가 super admin 으로 설장된 모든 folder의 owner를 변경한다.
			HashMap<String, String> params = new HashMap<String, String>();
			// Ownership moves from this user's id to the given id.
			params.put("from", user.getUserid());
			params.put("to", userId);
			
			sqlMap.update("modifySuperAdminId", params);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		
	}
	
	public static synchronized void modifySuperAdminId(String fromUserId) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("from", fromUserId);
			// The target is whoever SysConfManager currently reports as super admin.
			params.put("to", SysConfManager.getSuperAdmin().getUserid());
			
			sqlMap.update("modifySuperAdminId", params);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
	
	public static synchronized void modifyLinkFolerOwenerToSuperAdmin(String fromUserId) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("from", fromUserId);
			params.put("to", SysConfManager.getSuperAdmin().getUserid());
			
			// Uses the same from/to keys as modifySuperAdminId, but runs a separate statement,
			// modifyLinkFolerOwenerToSuperAdmin.
			sqlMap.update("modifyLinkFolerOwenerToSuperAdmin", params);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
}
