/*
 * Writes and deletes folder permission records through one shared iBATIS SqlMapClient, and for
 * newly granted shares it also pushes change messages to the affected users. Every method is
 * static and synchronized on the class, so calls run one at a time, and nested calls such as
 * addPermissions into addPermission reuse the lock they already hold. Most methods wrap one mapped
 * statement in startTransaction, commitTransaction and endTransaction. addPermission opens no
 * transaction, so its inserts join whatever transaction the caller already has open. SQL errors
 * are mostly logged and swallowed, while some paths turn them into CreateFailureException.
 */
package com.cytalix.ef.store.dbstore.perm;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.PushCommon;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PermissionCreator {
	/**
	 * Shared by every method; the explicit transactions below are the only ones, since none of
	 * them open a session of their own.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig
	.getSqlMap(Conf.getEFSqlMapConfig());
	/**
	 * 增加权限
	 * @param perm 权限对象
	 */
	public static synchronized void addPermission(Permission perm) throws CreateFailureException{				
		int permid = 0;
		// The company id is stored upper-cased, and the caller's object keeps the upper-cased
		// value afterwards.
		perm.setCorpid(perm.getCorpid().toUpperCase());		
		try {					
			// The insert's return value is cast to Integer, so the mapped statement must yield an
			// integer key. Without an outer transaction the insert commits on its own.
			permid = (Integer)sqlMap.insert("Permission.addPermission",perm);			
			// A reference record goes into the parent folder only when the target does not already
			// hold permission value 1 there.
			if (perm.getPlink() && !PermissionStore.getPermission(perm.getFolderpid(),1,perm.getTargetid())){// 需要建立引用
				// The caller's object is reused for the reference record; its folder and perm
				// value are restored after the recursive call.
				String origFolderid = perm.getFolderid();
				int origPerm = perm.getPerm();
				perm.setFolderid(perm.getFolderpid());
				perm.setPermpid(perm.getPermid());
				perm.setPerm(1);
				perm.setRemovable(0);
				// Clearing plink before recursing stops the nested call from creating a further
				// reference. Because the method is synchronized and the lock is reentrant, the
				// recursive call does not block.
				perm.setPlink(false);
				addPermission(perm);
				// Only folderid and perm are put back. permpid, removable and plink keep the
				// values set for the reference record.
				perm.setFolderid(origFolderid);
				perm.setPerm(origPerm);
			}
		} catch (SQLException e) {					
			// SQL failures are logged and reported to the caller as a CreateFailureException.
			Logger.error(e, e.fillInStackTrace());
			throw new CreateFailureException("failed to add permission");
		}				
	}
	/**
	 * 增加多个权限
	 * @param perms
	 */
	public static synchronized void addPermissions(List<Permission> perms) throws CreateFailureException{
		try {
			// All inserts share this transaction. If addPermission throws CreateFailureException,
			// commit is skipped, and endTransaction in finally rolls back the earlier inserts of
			// the batch.
			sqlMap.startTransaction();	
			for (int i = 0;i<perms.size();i++){												
				addPermission(perms.get(i));
			}		
			sqlMap.commitTransaction();
		} catch (SQLException e) {								
			// A SQLException here comes only from starting or committing the transaction. It is
			// logged, not rethrown.
			Logger.error(e, e.fillInStackTrace());									
		}finally{			
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {				
			}			
		}		
	}	
	/**
	 * 修改权限
	 * @param perm 权限对象
	 */
	public static synchronized void modifyPermission(Permission perm) throws CreateFailureException{				
		int rows = 0;
		try {
			sqlMap.startTransaction();										
			rows = sqlMap.update("Permission.modifyPermission",perm);			
			sqlMap.commitTransaction();
			// A zero row count is checked after commit, so the caller gets CreateFailureException
			// even though the transaction has already ended cleanly.
			if (rows==0){
				throw new CreateFailureException("failed to modify permission");
			}			
		} catch (SQLException e) {								
			Logger.error(e, e.fillInStackTrace());									
		}finally{			
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {				
			}			
		}		
	}
	/**
	 * 移除文件夹中的永久权限,被目标目录所引用的权限也会移除
	 * @param folderid 目录ID
	 * @param targetFolder 目标文件夹
	 */
	public static synchronized void removePermission(String folderid,ShareFolder targetFolder) throws CreateFailureException{				
		int rows = 0;
		try {
			sqlMap.startTransaction();																										
			/* 删除被引用的记录 */			
			HashMap map = new HashMap();			
			map.put("folderid",folderid);
			// Loads every permission row of the folder. Each row is then turned into a delete
			// parameter for the records that reference it.
			List list = sqlMap.queryForList("Permission.getPermission",map);
			Permission p = null;
			for (int i = 0;i<list.size();i++){
				/* 查找权限记录*/
				p = (Permission)list.get(i);
				/* 权限记录为引用*/
				p.setPermpid(p.getPermid());
				p.setFolderid("");
				p.setPermid(0);											
				sqlMap.delete("Permission.deletePermission",p);
			}
			/* 删除可移除记录*/		
			if (p != null){
				p.setFolderid(folderid);
				rows = sqlMap.delete("Permission.deletePermissionForRemovable",p);
				// When the trash-folder setting is exactly "1", removable records are also deleted
				// from the trash folder of a non-linked target folder. targetFolder must then be
				// non-null.
				if(SysConfManager.getSystem().getString("BOX_SERVICE_USER_USETRASHFOLDER").equals("1")){                
                    if(!targetFolder.isLinkedFolder()){
                        String trashFolderid = ShareFolderStore.getTrashFoler(targetFolder.getId());
                        p.setFolderid(trashFolderid);
                        sqlMap.delete("Permission.deletePermissionForRemovable",p);
                    }
                }
			}															
			sqlMap.commitTransaction();
		} catch (Exception e) {								
			Logger.error(e, e.fillInStackTrace());									
			throw new CreateFailureException("failed to remove permission");
		}finally{			
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {				
			}			
		}		
	}
	/**
	 * 移除某一个权限记录
	 * @param permid 权限记录ID
	 */
	public static synchronized void removeSinglePermission(String permid) throws CreateFailureException{				
		int rows = 0;
		try {
			sqlMap.startTransaction();
			Permission p = new Permission();
			// A non-numeric permid throws NumberFormatException, which is not caught here. The
			// finally block still ends the transaction.
			p.setPermid(Integer.parseInt(permid));			
			rows = sqlMap.delete("Permission.deletePermission",p);
			sqlMap.commitTransaction();			
		} catch (SQLException e) {								
			Logger.error(e, e.fillInStackTrace());									
		}finally{			
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {				
			}			
		}		
	}
	/**
	 * 移除文件夹中的永久权限,包括被目标目录所引用的权限
	 * @param folderid 目录ID
	 */
	public static synchronized void removeSystemPermission(String folderid) throws CreateFailureException{				
		int rows = 0;
		try {
			sqlMap.startTransaction();
			Permission p = new Permission();
			p.setFolderid(folderid);						
			rows = sqlMap.delete("Permission.deletePermission",p);
			sqlMap.commitTransaction();
		} catch (SQLException e) {								
			Logger.error(e, e.fillInStackTrace());									
		}finally{			
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {				
			}			
		}		
	}
	/**
	 * 移除系统定义的权限
	 * @param targetid 目标ID
	 * @param type 目标类型
	 */
	public static synchronized void removeSystemPermission(String targetid,int type) throws CreateFailureException{				
		int rows = 0;
		try {
			sqlMap.startTransaction();
			Permission p = new Permission();
			p.setTargetid(targetid);
			p.setTarget(type);
			// Deletes by target id and target type only, across all folders.
			rows = sqlMap.delete("Permission.removeSystemPermission",p);
			sqlMap.commitTransaction();
		} catch (SQLException e) {								
			Logger.error(e, e.fillInStackTrace());									
		}finally{			
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {				
			}			
		}		
	}
	/**
	 * 移除系统定义的权限
	 * @param folderid 目录ID
	 * @param perm  权限 Read,CreateFolder.etc
	 * @param targetid 目标ID
	 * @param type 目标类型
	 */
	public static synchronized void removeSystemPermission(String folderid,int perm,String targetid,int type) throws CreateFailureException{				
		int rows = 0;
		try {
			sqlMap.startTransaction();
			Permission p = new Permission();
			p.setFolderid(folderid);
			p.setPerm(perm);
			p.setTargetid(targetid);
			p.setTarget(type);
			// Narrows the delete to one folder and one permission value for the given target.
			rows = sqlMap.delete("Permission.removeSystemPermissionFolderid",p);
			sqlMap.commitTransaction();
		} catch (SQLException e) {								
			Logger.error(e, e.fillInStackTrace());									
		}finally{			
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {				
			}			
		}		
	}
	/**
	 * 移除合作伙伴权限
	 * @param owner 所有者
	 * @param folderid 文件夹
	 */
	public static synchronized void removePartnerFolderPermission(String owner,String folderid)throws CreateFailureException{
		int rows = 0;
		try {
			sqlMap.startTransaction();			
			Permission p = new Permission();
			p.setFolderid(folderid);
			p.setTargetid(owner);
			// Same as the three-argument overload with the target type fixed to Resource.PRIVATE.
			p.setTarget(Resource.PRIVATE);
			rows = sqlMap.delete("Permission.removePartnerFolderPermission",p);
			sqlMap.commitTransaction();
			
		} catch (SQLException e) {								
			Logger.error(e, e.fillInStackTrace());									
		}finally{			
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {				
			}			
		}	
	}
	/**
	 * 移除合作伙伴权限
	 * @param owner 所有者
	 * @param folderid 文件夹
	 * @param target 对象
	 */
	public static synchronized void removePartnerFolderPermission(String owner,String folderid,int target)throws CreateFailureException{
		int rows = 0;
		try {
			sqlMap.startTransaction();			
			Permission p = new Permission();
			p.setFolderid(folderid);
			p.setTargetid(owner);
			p.setTarget(target);
			rows = sqlMap.delete("Permission.removePartnerFolderPermission",p);
			sqlMap.commitTransaction();
			
		} catch (SQLException e) {								
			Logger.error(e, e.fillInStackTrace());									
		}finally{			
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {				
			}			
		}	
	}
	/**
	 * 更新文件夹拥有者权限
	 * @param folderid 文件夹
	 * @param owner 新拥有者
	 * @param orgid 组织ID
	 */
	public static synchronized void updateFolderOwner(String folderid,String owner,String orgid)throws CreateFailureException{
		int rows = 0;
		try {
			sqlMap.startTransaction();
			Map map = new HashMap();
			map.put("orgid", orgid);
			map.put("userid", owner);
			map.put("folderid", folderid);
			
			// The owner change runs through the delete call, using whatever statement is mapped
			// under this id. The orgid, userid and folderid keys must match its parameters.
			rows = sqlMap.delete("Permission.updateFolderOwner",map);
			sqlMap.commitTransaction();
			
		} catch (SQLException e) {								
			Logger.error(e, e.fillInStackTrace());									
		}finally{			
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {				
			}			
		}		
	}

	/**
	 * 增加多个权限并推送权限变更消息
	 * @param perms
	 * @param params
	 */
	public static synchronized void addRefreshPermissions(Permission[] perms,HashMap<String,String> params) throws CreateFailureException{
		try {
			// Inserts, trash-folder grants and pushes for the whole array run inside one
			// transaction. Pushes are sent in the loop before commit.
			sqlMap.startTransaction();
			ShareFolder targetFolder = null;
			for (int i = 0;i<perms.length;i++){												
				addPermission(perms[i]);
				String trashFolderid = null;                
                if(SysConfManager.getSystem().getString("BOX_SERVICE_USER_USETRASHFOLDER").equals("1")){
                    // The folder is looked up once, from the first permission, and reused for
                    // every later element. All elements are therefore treated as belonging to that
                    // folder's trash.
                    if(targetFolder == null){
                        targetFolder = ShareFolderStore.getFolder(perms[i].getFolderid());
                    }
                    if(!targetFolder.isLinkedFolder()){
                        trashFolderid = ShareFolderStore.getTrashFoler(targetFolder.getId());
                        // A matching permission is added to the trash folder with perm 15,
                        // removable 1 and descent 0. It copies the original's corp, target type
                        // and target id.
                        if(trashFolderid != null && !trashFolderid.isEmpty()){
                        	Permission perm = new Permission();
    						perm.setCorpid(perms[i].getCorpid());
    						perm.setFolderid(trashFolderid);
    						perm.setTarget(perms[i].getTarget());
    						perm.setTargetid(perms[i].getTargetid());
    						perm.setRemovable(1);
    						perm.setDescent(0);
    						perm.setPerm(15);  //设置权限，写入回收站
                            addPermission(perm);
                        }
                    }
                }
                JSONObject headerObj = new JSONObject();
				JSONObject bodyObj = new JSONObject();
				headerObj.put("domain", Conf.getPushDomain());
				// type and dirtype pick the push command. Type 1 with dirtype "0", "1" or "3"
				// gives cmd 25, 29 or 39. Type 2 gives 26, 30 or 40. Any other or missing dirtype
				// gives 32 or 33. For example, type 2 with dirtype "1" sends cmd 30.
				if(perms[i].getType() == 1){
					if (String.valueOf(0).equals(params.get("dirtype"))) {
						headerObj.put("cmd",25);
						headerObj.put("description", "PUSH_CHANGE_SHARE_AUTHORITY");
					}else if(String.valueOf(1).equals(params.get("dirtype"))) {
						headerObj.put("cmd",29);
						headerObj.put("description", "PUSH_TF_SHARE_AUTHORITY");
					}else if(String.valueOf(3).equals(params.get("dirtype"))) {
						headerObj.put("cmd",39);
						headerObj.put("description", "PUSH_ORG_SHARE_AUTHORITY");
					}else{
						headerObj.put("cmd",32);
						headerObj.put("description", "PUSH_SECRET_AUTHORITY");
					}
				}else if (perms[i].getType()==2){
					if (String.valueOf(0).equals(params.get("dirtype"))) {
						headerObj.put("cmd",26);
						headerObj.put("description", "PUSH_SHAREFOLDER_PRODUCE");
					}else if(String.valueOf(1).equals(params.get("dirtype"))) {
						headerObj.put("cmd",30);
						headerObj.put("description", "PUSH_TF_PRODUCE");
					}else if(String.valueOf(3).equals(params.get("dirtype"))) {
						headerObj.put("cmd",40);
						headerObj.put("description", "PUSH_ORG_PRODUCE");
					}else{
						headerObj.put("cmd",33);
						headerObj.put("description", "PUSH_SECRET_PRODUCE");
					}
				}
				// The body fields come straight from params. A missing "path" key throws
				// NullPointerException at the next line, which the generic catch reports as
				// CreateFailureException.
				bodyObj.put("userid", params.get("userid"));
				bodyObj.put("username", params.get("username"));
				bodyObj.put("orgname",params.get("orgname") );
				//去掉仓库路径前缀
				bodyObj.put("path", params.get("path").replaceFirst(Conf.getRepositoryPrefix(), ""));
				bodyObj.put("dirtype",params.get("dirtype"));
				bodyObj.put("display",params.get("display"));
				bodyObj.put("letter", "");
				// readonly is "N" only when PermissionChecker accepts the stored perm value for
				// operation 12. Otherwise it is "Y".
				if(PermissionChecker.canDo(12, perms[i].getPerm())) {
					bodyObj.put("readonly", "N");
				} else {
					bodyObj.put("readonly", "Y");
				}
				//用户消息推送
				if(perms[i].getType() > 0){
					
					String message = PushCommon.makeMessage(headerObj, bodyObj);
					// An organisation target sends the same message to every user returned for
					// that org. A private target sends it to the target id. Other target types
					// send nothing.
					if(Resource.ORG == perms[i].getTarget()){
						User[] allUsers = UserStore.getUserList(perms[i].getTargetid(), "0", 0, "", "");
						for(User user : allUsers){
							PushCommon.sendPush(Conf.getPushDomain(), user.getUserid(), message, true);
						}
					}else if(Resource.PRIVATE == perms[i].getTarget()){
						PushCommon.sendPush(Conf.getPushDomain(), perms[i].getTargetid(), message, true);
					}
				}
			}		
			sqlMap.commitTransaction();
		} catch (SQLException e) {								
			// A SQLException is logged and swallowed, and the uncommitted work is rolled back in
			// finally. Any other exception, including CreateFailureException from addPermission,
			// is rethrown as CreateFailureException.
			Logger.error(e, e.fillInStackTrace());									
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());	
			throw new CreateFailureException("failed to add permissions");
		}
		finally{			
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {				
			}			
		}		
	}
	
	public static synchronized void insSecretFolderPrivilege(HashMap<String,String> params)
		throws CreateFailureException {
		try {
			// Runs with no explicit transaction, using an unqualified statement id. Errors are
			// logged only, even though the signature declares CreateFailureException.
			sqlMap.insert("insSecretFolderPrivilege",params);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
	
	public static synchronized void delSecretFolderPrivilege(HashMap<String,String> params)
		throws CreateFailureException {
		try {
			// Mirrors insSecretFolderPrivilege: no explicit transaction, and failures are only
			// logged.
			sqlMap.delete("delSecretFolderPrivilege",params);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}

	/**
	 * 修改权限的组织ID
	 * @param params
	 * @throws CreateFailureException
	 */
	public static synchronized void modifyPermissionOrgid(HashMap<String,String> params)
		throws CreateFailureException{
		try {
			sqlMap.startTransaction();
			// The params map is passed unchanged, so its keys must match the mapped statement.
			sqlMap.update("modifyPermissionOrgid", params);
			sqlMap.commitTransaction();
			
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {				
			}
		}
	}

	public static synchronized void modifyPermToTargetid(Permission perm) {

		try {
			sqlMap.startTransaction();
			// Uses the same statement as modifyPermission. Unlike that method, it does not check
			// the row count and never throws.
			sqlMap.update("Permission.modifyPermission",perm);
			sqlMap.commitTransaction();
			
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {				
			}
		}
		
	}
	// 删除文件夹中指定对象类型的权限
	public synchronized static void removeFolderPermissionToTarget(String folderid,
			int target, int removable) throws CreateFailureException {
		try {
			sqlMap.startTransaction();
			Permission p = new Permission();
			p.setFolderid(folderid);
			p.setTarget(target);
			// removable takes part in the delete parameter alongside folder and target type.
			p.setRemovable(removable);
			sqlMap.delete("Permission.removeFolderPermissionToTarget",p);
			sqlMap.commitTransaction();
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		} finally{			
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {				
			}			
		}	
		
	}
	
	/**
	 * 根据更改后的管理员账号和旧管理员账号置换权限
	 * @param user 旧管理员账号
	 * @param userId 新管理员账号
	 */
	public static synchronized void modifySuperAdminId(User user, String userId) {
		try {
			sqlMap.startTransaction();
			HashMap<String, Object> param = new HashMap<String, Object>();
			// Rows for the old user id are rewritten to the new one, limited to private target
			// records.
			param.put("from", user.getUserid());
			param.put("to", userId);
			param.put("targetType", Resource.PRIVATE);
			sqlMap.update("Permission.modifySuperAdminId", param);
			sqlMap.commitTransaction();
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		} finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {}
		}
	}
	//删除用户的文件夹权限
	public static synchronized void removeFolderPermForUser(String userId) {
		try {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("target", userId);
			param.put("targetType", Resource.PRIVATE);
			// Runs outside any explicit transaction, so the delete commits on its own.
			sqlMap.delete("Permission.removeFolderPerm", param);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
	//删除用户组的文件夹权限
	public static synchronized void removeFolderPermForOrg(String orgId) {
		try {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("target", orgId);
			// Same statement as removeFolderPermForUser, with the target type set to organisation
			// instead of private.
			param.put("targetType", Resource.ORG);
			sqlMap.delete("Permission.removeFolderPerm", param);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
}
