/*
 * Deletes a stored object named by an HTTP request: the servlet constructor reads the request
 * parameters into fields, and execute() then dispatches on the object and node type flags. Basket
 * objects are removed directly. Otherwise check() verifies permission on the share folder, link
 * folder, secret folder or parent. The matching branch then pushes a removal notice to users
 * holding permissions and removes the folder, link entry, secret folder or trash file. When a
 * branch completes, the trash restore record is removed and an "RM" user log entry is written. The
 * fields set by init(), or by the five-argument execute, are shared state that every later method
 * reads.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.linkdir.LinkDir;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.protocol.ForbiddenException;
import com.cytalix.ef.protocol.InternalServerException;
import com.cytalix.ef.protocol.LengthRequiredException;
import com.cytalix.ef.protocol.LengthTooLongException;
import com.cytalix.ef.protocol.NotAvailableException;
import com.cytalix.ef.protocol.NotFoundException;
import com.cytalix.ef.protocol.OverFlowException;
import com.cytalix.ef.protocol.UnAuthorizedException;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirCreator;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirStore;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.perm.PermissionStore;
import com.cytalix.ef.store.dbstore.resource.BasketCreator;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderCreator;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.resource.TrashCreator;
import com.cytalix.ef.store.dbstore.resource.TrashStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.PushCommon;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class DeleteMethod extends HttpMethod {

	private static Logger logger = Logger.getLogger(DeleteMethod.class);

	private String domain;
	private String userid;
	/**
	 * Type flags tested only against Resource.BASKET to choose the basket path in execute().
	 */
	private int object;
    private String parent;
    private String node;
    private String target;
    private int link;
    private int type;
    /**
     * Type flags that choose both the permission rule in check() and the removal branch in
     * execute().
     */
    private int nodetype;
    private long size;
    /**
     * "0" marks a single-file trash entry and any other value a group id; removeResotrePoint()
     * runs Integer.parseInt on it, so it must stay numeric.
     */
    private String fullPathId;
    
    private HttpMethod method;
    
	public DeleteMethod() {

	}
	
	/**
	 * init() reads request and login, so it can only run after the superclass constructor has been
	 * called.
	 */
	public DeleteMethod(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
		init();
	}
	
	public void init() {
		
		RequestWrapper req = new RequestWrapper(request);
		method = new HttpMethod(request, response);
		
		domain = login.getCorpid();
		userid = login.getUserid();

		object = req.getInt("Object");
	    parent = req.getString("Parent");
	    node = req.getString("Node");
	    
	    // A missing or empty FullPath becomes "0", so remove() and removeResotrePoint() take the
	    // single-file path and parseInt never sees an empty string.
	    fullPathId = request.getParameter("FullPath");
	    if(fullPathId == null || "".equals(fullPathId))
	    	fullPathId = "0";	    
	    	    
	    // If reading or decoding Target throws, the exception is swallowed and this.target keeps
	    // its previous value, which is null on a new instance.
	    try {
			
			// Target을 다른 메소드와 같이 URL 디코딩한다
			String target = req.getString("Target");
			this.target = StringUtil.getRealPath( URLDecoder.decode(target, "UTF-8"));
			System.out.println(target + " | " + this.target);

		} catch (Exception e) {
			e.fillInStackTrace();
		} // catch
	    
	    link = req.getInt("Link");
	    type = req.getInt("Type");
	    nodetype = req.getInt("NodeType");
	    
	    // 보안폴더인 경우 parent에서 ':' 이후를 잘라 폴더 id만 남긴다
	    if(PermissionChecker.isType(Resource.PASSWD, nodetype)) {
	    	// The cut happens only when the colon is past index 0: "123:abc" becomes "123", while
	    	// ":abc" is left unchanged.
	    	if(parent.indexOf(":") > 0)
	    		parent = parent.substring(0, parent.indexOf(":"));	    	
	    }
	    
	    logger.info("#####################\t\tDeleteMethod\t#######################");
	    logger.info(String.format(
	    	"object: %s | parent: %s | node: %s | fullPathId: %s | target: %s | link: %s | type: %s | nodetype: %s ",
	    	object, parent, node, fullPathId, target, link, type, nodetype));
	}


	/**
	 * Share and link folders need mask 32 on the origin folder's permission, secret folders need a
	 * stored permission for this user and path, and every other node needs mask 8 on the parent's
	 * origin folder.
	 */
	public void check() throws UnAuthorizedException, ForbiddenException {
		// 상위 Node에 대해 권한이 있는 지 여부를 체크한다.
		// 객체가 공유폴더 또는 LinkDir일 경우 권한 체크..
		if (PermissionChecker.isType(Resource.SHARE, nodetype) || PermissionChecker.isType(Resource.LINKDIR, nodetype)) {
			String pid = "";
			// A node without ':' is itself the folder id. Otherwise the first LINK_DIR row for the
			// node supplies the folder id, and StringUtil.getFolderid is used only when the lookup
			// returns null.
			if (node.indexOf(":") < 0) {
				pid = node;
			} else {
				List<LinkDir> links = LinkDirStore.getLinkDirs(node);
				if (links == null) {
					pid = StringUtil.getFolderid(node);
				} else {
					pid = links.get(0).getFi_folderid();
				}
			}
			ShareFolder originFolder = ShareFolderFactory.getOrginFolder(null, pid, this.login);
			
			if (!PermissionChecker.canDo(32,  originFolder.getPermission())) {
				throw new ForbiddenException();
			}
		} else if(PermissionChecker.isType(Resource.PASSWD, nodetype)) {
			
			// The path is the repository path of the folder id parsed from the node plus the
			// node's real-path part, and it is matched against stored secret-folder permissions by
			// user id.
			String targetPath = RepositoryHelper.getPath(StringUtil.getFolderid(node)) + "/"
					+ StringUtil.getRealPath(node);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("userid", login.getUserid());
			params.put("path", targetPath);
			// 현재 보안폴더에 대해 권한이 있는지 여부를 체크한다.
			if (!ShareFolderStore.existSecretFolderPermWithPath(params)) {
				throw new ForbiddenException();
			}
		} else {
			ShareFolder originFolder = ShareFolderFactory.getOrginFolder(null, parent, this.login);
	
			if (!PermissionChecker.canDo(8, originFolder.getPermission())) {
				throw new ForbiddenException();
			}
		}
	}
	
	@Override
	public void execute() throws UnAuthorizedException, CreateFailureException, InternalServerException, NotFoundException, ConflictException,
			LengthRequiredException, OverFlowException, LengthTooLongException, com.cytalix.ef.protocol.SecurityException, NotAvailableException, ForbiddenException {
		int dirType = 0;
		// Basket removal skips check(), the push branches, the restore-point removal and the log
		// entry.
		if (PermissionChecker.isType(Resource.BASKET, object)) {
			this.removeBasketResource();
		} else {
			
			// 권한 체크
			this.check();
			
			// 부서 공유 폴더, 보안 폴더 체크
			String tmpFolderid = node.isEmpty() ? parent : node;
			ShareFolder sf = ShareFolderStore.getFolder(tmpFolderid);
						
			if(PermissionChecker.isType(Resource.SHARE, nodetype)) {				
				dirType = 1;
				
				//폴더 삭제 PUSH
				try {
					String dirPath = RepositoryHelper.getPath(sf.getId());
					
					JSONObject headerObj = new JSONObject();
					JSONObject bodyObj = new JSONObject();
					
					headerObj.put("cmd", 28);
					headerObj.put("domain", Conf.getPushDomain());
					headerObj.put("description", "PUSH_TF_REMOVAL");
					
					bodyObj.put("userid", userid);
					bodyObj.put("username", this.login.getUserName());
					bodyObj.put("path", dirPath.replaceFirst(Conf.getRepositoryPrefix(), ""));
					bodyObj.put("dirtype", dirType);
					bodyObj.put("display", sf.getDisplay());
					bodyObj.put("letter", "");
					
					// Each permission on the node yields at most one message per recipient.
					// readonly is rewritten into the shared bodyObj before every makeMessage call,
					// so each message carries the flag of the permission being processed.
					Permission[] permList = PermissionStore.getAllPermissions(node);					
					Map<String, String> permUserInfo = new HashMap<String, String>();
					
					for (Permission perm : permList) {
						if(PermissionChecker.canDo(12, perm.getPerm())) {
							bodyObj.put("readonly", "N");
						} else {
							bodyObj.put("readonly", "Y");
						}	
						String message = PushCommon.makeMessage(headerObj, bodyObj);
						// ORG permissions expand into every user the UserStore returns for that
						// target id, while PRIVATE permissions name a single user by target id.
						if(Resource.ORG == perm.getTarget()) {							
							User[] userArray = UserStore.getUserList(perm.getTargetid(), this.login.getUserid(), 0, null, null);
							for (User user : userArray) {								
								// permUserInfo deduplicates recipients across permissions, so a
								// user reached through several permissions gets one push, with the
								// readonly flag of the first permission that reached them.
								if(!permUserInfo.containsKey(user.getUserid())) {
									permUserInfo.put(user.getUserid(), user.getUserid());
									PushCommon.sendPush(Conf.getPushDomain(), user.getUserid(), message, true);
								}
							}
						} else if(Resource.PRIVATE == perm.getTarget()) {
							if(!permUserInfo.containsKey(perm.getTargetid())) {
								permUserInfo.put(perm.getTargetid(), perm.getTargetid());
								PushCommon.sendPush(Conf.getPushDomain(), perm.getTargetid(), message, true);								
							}
						}						
					}
				} catch(Exception e) {
					// Push failures are only printed, and the folder is still removed below.
					e.printStackTrace();
				}
				
				// The folder is fetched again by node rather than by tmpFolderid, so the removal
				// always targets the node itself.
				ShareFolder delFolderInfo = ShareFolderStore.getFolder(node);
				ShareFolderFactory.removeFolder(delFolderInfo);

			} else if (PermissionChecker.isType(Resource.LINKDIR, nodetype)
					|| PermissionChecker.isType(Resource.ORGLINKDIR, nodetype)) {
				dirType = 0;
				
				// 소속부서 > 적용 or 링크폴더 > 적용 삭제 시
				LinkDir delLinkDir = null;
				// LINK_DIR 테이블에 존재하는 적용or링크인 경우로만 PUSH 처리한다
				if (!sf.getIsSubFolder() && !sf.isLinkedFolder()) {
					List<LinkDir> links = LinkDirStore.getLinkDirs(node);
					delLinkDir = links.get(0);
					sf = ShareFolderStore.getFolder(delLinkDir.getFi_folderid());
				} else {
					delLinkDir = LinkDirStore.getLinkDir(sf.getId());
				}
				
				// Backslashes are normalized so the fullpath matches rootPath, which is normalized
				// the same way below.
				if(delLinkDir.getFullpath() != null) {
					delLinkDir.setFullpath(delLinkDir.getFullpath().replace("\\", "/"));
				}
				if(delLinkDir.getPath() != null) {
					delLinkDir.setPath(delLinkDir.getPath().replace("\\", "/"));
				}
				
				//폴더 삭제 PUSH
				try {
					// 데이터 홈 전체 및 도메인 경로 세팅
					String rootPath = (Conf.getDataHome() + File.separator + RepositoryHelper.getDomainRepository(this.login.getCorpid())).replace("\\", "/");
					// Stripping the domain root yields a domain-relative path. With rootPath
					// "/data/corp" and fullpath "/data/corp/a/b", this gives "/a/b".
					String linkDirPath = delLinkDir.getFullpath().replace(rootPath, "");

					Permission[] permList = PermissionStore.getAllPermissions(node);					
					Map<String, String> permUserInfo = new HashMap<String, String>();
					
					JSONObject headerObj = new JSONObject();
					JSONObject bodyObj = new JSONObject();
					
					headerObj.put("cmd", 24);
					headerObj.put("domain", Conf.getPushDomain());
					headerObj.put("description", "PUSH_SHAREFOLDER_REMOVAL");
					
					bodyObj.put("userid", userid);					
					bodyObj.put("username", this.login.getUserName());
					bodyObj.put("path", linkDirPath.replaceFirst(Conf.getRepositoryPrefix(), ""));
					bodyObj.put("dirtype", dirType);
					bodyObj.put("display", sf.getDisplay());
					bodyObj.put("letter", "");	
					
					for (Permission perm : permList) {						
						if(PermissionChecker.canDo(12, perm.getPerm())) {
							bodyObj.put("readonly", "N");
						} else {
							bodyObj.put("readonly", "Y");
						}	
						String message = PushCommon.makeMessage(headerObj, bodyObj);
						if(Resource.ORG == perm.getTarget()) {
							// 링크폴더의 소속부서는 제외한다
							if(delLinkDir.getOi_orgid().equals(perm.getTargetid())) {
								continue;
							}
							
							User[] userArray = UserStore.getUserList(perm.getTargetid(), this.login.getUserid(), 0, null, null);
							for (User user : userArray) {								
								if(!permUserInfo.containsKey(user.getUserid())) {
									permUserInfo.put(user.getUserid(), user.getUserid());
									PushCommon.sendPush(Conf.getPushDomain(), user.getUserid(), message, true);
								}
							}
						} else if(Resource.PRIVATE == perm.getTarget()) {
							if(!permUserInfo.containsKey(perm.getTargetid())) {
								permUserInfo.put(perm.getTargetid(), perm.getTargetid());
								PushCommon.sendPush(Conf.getPushDomain(), perm.getTargetid(), message, true);								
							}
						}						
					}
				} catch(Exception e) {
					e.printStackTrace();
				}

				// The folder is removed first and then its LINK_DIR row, both after the pushes so
				// the permissions and link data are still readable while messages are built.
				ShareFolderFactory.removeFolder(sf);
				LinkDirCreator.removeLinkDir(delLinkDir);
			} else if (PermissionChecker.isType(Resource.PASSWD, nodetype)) {
				try {
					// 보안폴더 삭제 PUSH
					String pid = StringUtil.getFolderid(node);

					dirType = 2;
					// Forward slashes are forced on the full path so that stripping rootPath, also
					// normalized, leaves a domain-relative path for the push body.
					String fullPath = RepositoryHelper.getPath(ShareFolderStore.getFolder(pid)) + File.separator + StringUtil.getRealPath(node);
					fullPath = fullPath.replaceAll("\\\\", "/");
					
					// 데이터 홈 전체 및 도메인 경로 세팅
					String rootPath = Conf.getDataHome() + File.separator + RepositoryHelper.getDomainRepository(this.login.getCorpid());
					rootPath = rootPath.replaceAll("\\\\", "/");
					String dirPath = fullPath.replace(rootPath, "");		
					
					// Push 보내기
					JSONObject headerObj = new JSONObject();
					JSONObject bodyObj = new JSONObject();
					
					headerObj.put("cmd", 31);
					headerObj.put("domain", Conf.getPushDomain());
					headerObj.put("description", "PUSH_SECRET_REMOVAL");
					
					bodyObj.put("userid", userid);					
					bodyObj.put("username", this.login.getUserName());
					bodyObj.put("path", dirPath.replaceFirst(Conf.getRepositoryPrefix(), ""));
					bodyObj.put("dirtype", dirType);
					bodyObj.put("display", sf.getDisplay());
					bodyObj.put("letter", "");	
					bodyObj.put("readonly", "N");
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("path", fullPath);
					
					// Notification and deletion happen only when exactly one secret folder matches
					// the full path. With zero or several matches, this branch changes nothing.
					List<HashMap<String, Object>> secretList = ShareFolderStore.getSecretFolderList(params);
					// 보안폴더가 정확히 1개일때만 수행				
					if (secretList != null && secretList.size() == 1) {
						// Push 보내기
						List<HashMap<String, Object>> userList = ShareFolderStore.getSecretUserList(params);
						String message = PushCommon.makeMessage(headerObj, bodyObj); 
						
						for (HashMap<String, Object> userObj : userList) {
							PushCommon.sendPush(Conf.getPushDomain(), userObj.get("userid").toString(), message, true);
						}
						
						// The matched record's id is added to params, so both deletes are keyed by
						// path and id. The user list is removed before the folder record.
						params.put("id", secretList.get(0).get("id").toString());
						// 보안폴더 사용자리스트 삭제						
						ShareFolderCreator.delSecretFolderAllUserWithId(params);
						// 보안폴더 삭제
						ShareFolderCreator.delSecretFolder(params);	
						
						ShareFolder targetFolder = ShareFolderStore.getFolder(pid);
						
						// 보안폴더 영역 백업
						FileManager fm = new FileManager("");					
						// The backup name combines the containing folder's display name, the
						// node's real path and an hour-resolution timestamp, so two deletions of
						// the same folder in the same hour produce the same destination.
						String dest = Conf.getBackupPath() + File.separator + "secret" + File.separator + targetFolder.getDisplay() + "_" + StringUtil.getRealPath(node) + "_" + new SimpleDateFormat("yyyyMMddHH").format(new Date());  
						fm.deleteWithSecret(fullPath, dest);
												
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure in this branch, including in the pushes, is reported through
					// makeException with status 500.
					this.makeException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
				
			} else {
				remove();
			}
			
			// Failures to remove the restore record or to write the log are ignored, so the delete
			// already done stands.
			try {
				this.removeResotrePoint();
			} catch (CreateFailureException e) {
			}
			try {
				this.log();
			} catch (CreateFailureException e) {
			}
		}
	}

	/**
	 * Used without init() for a given path: check() is never called, nodetype and node keep
	 * whatever values they already hold, and unlike execute(), a CreateFailureException from log()
	 * propagates.
	 */
	public void execute(String domain, String userid, String parent, String target, String path) throws UnAuthorizedException, CreateFailureException, InternalServerException, NotFoundException, ConflictException,
		LengthRequiredException, OverFlowException, LengthTooLongException, com.cytalix.ef.protocol.SecurityException, NotAvailableException, ForbiddenException {
		
		this.domain = domain;
		this.userid = userid;
		this.parent = parent;
		this.target = target;
	
		if(PermissionChecker.isType(Resource.SHARE, nodetype)) {
			ShareFolder delFolderInfo = ShareFolderStore.getFolder(node);
			ShareFolderFactory.removeFolder(delFolderInfo);
		} else {
			// 해당 폴더를 삭제 한다
			this.remove(path);
		}

		try {
			this.removeResotrePoint();
		} catch (CreateFailureException e) {
		}
		this.log();

	}
	
	/**
	 * Finds the trash entry by parent and target for a single file, or by group id otherwise. If
	 * no entry exists, it returns without touching the file or setting a response status.
	 */
	public void remove() throws InternalServerException, UnAuthorizedException, NotFoundException, ConflictException, LengthRequiredException, OverFlowException,
			LengthTooLongException, com.cytalix.ef.protocol.SecurityException, NotAvailableException, ForbiddenException {
		
		Log trash = null;
		if ("0".equals(fullPathId)) {
			trash = TrashStore.getTrashLog(parent, target);
		} else {
			trash = TrashStore.getTrashGrpLog(fullPathId);
		}

		String trashPath = "";
		if (trash == null) {
			return;
		} else {
			trashPath = trash.getTrashpath();
		}
		this.remove(trashPath);
	}
	
	/**
	 * In backup mode, the file is moved under a trash backup path. Otherwise it is removed through
	 * GrpFileController, falling back to FileManager.delete. The resulting status is applied to
	 * the response and passed to makeException.
	 */
	public void remove(String path) throws InternalServerException, UnAuthorizedException, NotFoundException, ConflictException, LengthRequiredException, OverFlowException,
		LengthTooLongException, com.cytalix.ef.protocol.SecurityException, NotAvailableException, ForbiddenException {
		
		FileManager fm = new FileManager(userid);
		int status = 0;
		if (Conf.useBackupTrash()) {
			// backup trash
			String tmpName = StringUtil.getPrincipal(path);
			// The backup destination uses a folder name derived from the path with its
			// "/.trash/<name>" part removed, and the file name is prefixed with a millisecond
			// timestamp so repeated deletions of the same name do not collide.
			String parentFolderName = StringUtil.getPrincipal(path.replace("/.trash/" + tmpName, ""));
			parentFolderName = StringUtil.getPrincipal(parentFolderName);
			tmpName = "/" + parentFolderName + "/" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "_"
					+ tmpName;

			String dest = Conf.getBackupPath() + File.separator + "trash" + tmpName;
			// The domain root prefix is stripped from the normalized destination before
			// deleteWithBackup is called.
			dest = dest.replaceAll("\\\\", "/").replace(RepositoryHelper.getDomainRoot(domain).replaceAll("\\\\", "/"), "");
			status = fm.deleteWithBackup(path, dest);
		} else {
			// remove trash
			GrpFileController gfc = new GrpFileController(request.getSession());
			// Success and fallback both set status 200. Only the log line records that the trash
			// removal failed.
			if (gfc.removeTrashobject(path)) {
				//deleted
				String m = new String();
				com.cytalix.ef.util.Logger.info(m.format("deleted the file in trash from '%s'.", path));
				status= HttpServletResponse.SC_OK;	// Ok
			} else {
				// 휴지통 객체 삭제에 실패하면 파일을 직접 삭제한다
				fm.delete(path);
				//error
				String m = new String();
				com.cytalix.ef.util.Logger.error(m.format("failed to delete the file '%s'.", path));
				status= HttpServletResponse.SC_OK;	// Ok
			}
		}
		response.setStatus(status);
		this.makeException(status);
	}
	
	/**
	 * Deletes the trash record keyed by parent and target, using TrashCreator.remove for "0" and
	 * removeGrp for a group id. A non-numeric fullPathId makes parseInt throw a
	 * NumberFormatException.
	 */
	public void removeResotrePoint() throws CreateFailureException {
		Log log = new Log();
		
		log.setFolderid(parent);
		log.setPath(target);
		log.setFullpath(Integer.parseInt(fullPathId));	
		
		if("0".equals(fullPathId))
			TrashCreator.remove(log); // 개별파일
		else
			TrashCreator.removeGrp(log); // 멀티파일
	}
	
	/**
	 * The basket entry is identified by parent as pid, target as name and the requesting user id.
	 */
	public void removeBasketResource() throws CreateFailureException {
		Resource r = new Resource();
		r.setPid(parent);
		r.setName(target);
		r.setUid(userid);
		
		BasketCreator.removeBasketResource(r);
	}
	
	@Override
	public void log() throws CreateFailureException {
		Log userLog = new Log();
		userLog.setType("RM");
		userLog.setCorpid(domain);
		userLog.setUserid(userid);
		userLog.setFolderid(parent);
		userLog.setPath(target);
		// The stored size is the size field multiplied by 1024, so a size of 3 is logged as 3072.
		userLog.setSize(size * 1024L);
		userLog.setIp(request.getRemoteAddr());
		
		LogWriter.log(userLog);
	}
}
