/*
 * Serves an administrator JSON API for shared folders, chosen by the "target" request parameter:
 * it lists a root folder with its sub-folders and disk usage, reads one folder's usage, changes a
 * folder's quota or name, creates a sub-folder, and deletes folders. Each request first resolves a
 * login from the session or through AuthenticateMethod. Unless the servlet path contains
 * "/index.jsp", that login must belong to a system administrator. Each branch writes one JSON
 * object to the response, and the write branches also record an audit entry marked as success or
 * failure. Renames and deletes additionally send push messages to affected users.
 */
package com.cytalix.ef.protocol.admin;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.cooperate.CooperateFolderFactory;
import com.cytalix.ef.linkdir.LinkDir;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.protocol.tao.AuthenticateMethod;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.search.AgentSearchMethod;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.session.SessionManager;
import com.cytalix.ef.store.dbstore.cifs.CIFSStore;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirCreator;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirStore;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.perm.PermissionStore;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.QuotaChecker;
import com.cytalix.ef.store.dbstore.resource.QuotaManager;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.RoleChecker;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.PushCommon;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The servlet has no fields, so each branch takes its data from the request, the session's
 * "EF_ADMIN_LOGIN" attribute or the static stores.
 */
public class AdminFolder extends HttpServlet {
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Dispatches on "target"; an unknown or missing target passes authorization and then writes
	 * nothing, leaving an empty body with the JSON content type.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("application/json; charset=UTF-8");
		
		PrintWriter out = response.getWriter();
		// Prints each parameter name, but not its value, to standard output between marker lines.
		Enumeration<String> em = request.getParameterNames();
		String s = "";
		System.out.println("folder************************");
		while (em.hasMoreElements()) {
			s = em.nextElement();
			System.out.println(s);
		}
		System.out.println("************************");
		String target = request.getParameter("target");
		String type = ((request.getParameter("type") != null) ? request.getParameter("type") : "");
		LoginSessionListener login = null;
		// A session already known to SessionManager reuses its stored login; otherwise
		// AuthenticateMethod runs, and the login is read from the session afterwards, so
		// authenticate is expected to store it there on success.
		boolean isValid = SessionManager.getInstance().check(request.getSession().getId());
		if(isValid){
			login = (LoginSessionListener)request.getSession().getAttribute("EF_ADMIN_LOGIN");
		}else{
			isValid = new AuthenticateMethod(request,response).authenticate();
			login = (LoginSessionListener)request.getSession().getAttribute("EF_ADMIN_LOGIN");
		}
		// Only paths without "/index.jsp" are gated: an invalid session yields 401, a valid one
		// whose level RoleChecker does not accept as system admin yields 403, and both return with
		// no body.
		if( request.getServletPath().indexOf("/index.jsp") == -1){
			if(!isValid) 
			{
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
			else
			{
				if(!RoleChecker.isSystemAdmin(login.getLevel()))
				{
					response.setStatus(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
			}
		}

		// Returns the chosen root folder's JSON with a "childNode" array holding one entry per
		// listed sub-folder, each with its size, usage, share date, keep term and organization.
		if ("getFolderTree".equals(target)) {
			ShareFolder folder = null;

			// "org" selects the organization root and "linked" the linked-folder root; any other
			// value, including the empty default, selects the project root, always for the login's
			// corporation.
			if ("org".equals(type)) {
				folder = RootFolderStore.getRootOrgFolder(login.getCorpid());
			} else if ("linked".equals(type)) {
				folder = RootFolderStore.getRootLinkDirFolder(login.getCorpid());
			} else {
				folder = RootFolderStore.getRootProjectFolder(login.getCorpid());
			}

			JSONObject jsonObj = folder.toJSON();
			String fid = "";
			try {
				// If the root JSON has no "id", the error is printed and the sub-folder lookup
				// runs with an empty id.
				fid = jsonObj.get("id").toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			JSONArray jsonArr = new JSONArray();
			// Every returned resource is cast to ShareFolder below, so this list is expected to
			// hold only share folders.
			com.cytalix.ef.resource.Resource resources[] = ShareFolderStore.getSubFolderListForAdmin(fid, 1, login);
			HashMap<String, Object> orgInfo = null;

			for (int i = 0; i < resources.length; i++) {
				JSONObject jsob = new JSONObject();
				ShareFolder cowork = new ShareFolder();
				cowork = (ShareFolder) resources[i];
				String id = cowork.getId();
				String folderName = cowork.getDisplay();
				// The stored disk size is divided by 1024 with integer division, so a stored
				// 3145728 is reported as 3072; modifyFolderSize multiplies by 1024 on the way in,
				// so both stay in one unit.
				long diskSize = cowork.getDisksize() / 1024;
				long diskUsed = 0;
				// A folder whose path or size lookup throws NullPointerException is left out of
				// childNode entirely rather than reported with zero usage.
				try{
					diskUsed = QuotaChecker.getFolderSize(RepositoryHelper.getPath(cowork.getId()));
				}catch(NullPointerException e){
					continue;
				}
				
				// The organization name is added only when SysConfManager finds info for the
				// folder's org id, and orgInfo is reset after each folder so a name cannot carry
				// over to the next one.
				orgInfo = SysConfManager.getOrgInfo(cowork.getOrgid());
				try {
					jsob.put("id", id);
					jsob.put("display", folderName);
					jsob.put("diskSize", diskSize);
					jsob.put("diskUsed", diskUsed);
					jsob.put("sharedate", cowork.getSharedate());
					jsob.put("keepterm" , cowork.getKeepterm());
					jsob.put("orgid", cowork.getOrgid());					
					if(orgInfo!=null) jsob.put("org_name", orgInfo.get("name"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				orgInfo = null;
				jsonArr.put(jsob);
			}
			try {
				jsonObj.put("childNode", jsonArr);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			out.println(jsonObj);

		} else if ("getDiskSize".equals(target)) {
			// Reports the same size fields as a tree entry for the single folder given by "id";
			// lookup and size errors are not caught here and propagate out of the servlet.
			JSONObject jsonObj = new JSONObject();
			RequestWrapper req = new RequestWrapper(request);
			String id = req.getString("id");
			ShareFolder cowork = ShareFolderStore.getFolder(id);
			String cId = cowork.getId();
			String folderName = cowork.getDisplay();
			long diskSize = cowork.getDisksize() / 1024;
			long diskUsed = QuotaChecker.getFolderSize(RepositoryHelper.getPath(cowork.getId()));

			try {
				jsonObj.put("id", cId);
				jsonObj.put("display", folderName);
				jsonObj.put("diskSize", diskSize);
				jsonObj.put("diskUsed", diskUsed);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			out.println(jsonObj);

		} else if ("modifyFolderSize".equals(target)) {
			JSONObject jsonObj = new JSONObject();
			RequestWrapper req = new RequestWrapper(request);
			String fid = req.getString("fid");
			String coworkSize = req.getString("coworkDisk");
			// Commas are stripped before parsing, so "1,024" becomes 1024 and is stored as
			// 1048576; non-numeric input throws NumberFormatException before the try, so no audit
			// entry or result is written.
			coworkSize = coworkSize.replaceAll(",", "");
			long coworkDisk = Long.parseLong(coworkSize) * 1024;
			ShareFolder cowork = ShareFolderStore.getFolder(fid);
			String folderName = cowork.getDisplay();
			//log 남기기용 String
			String tmp = folderName + "[" + cowork.getSize() + " => " + coworkDisk + "]";
			try {
				// The result is true only if the quota update and the success audit entry both
				// complete; any exception writes a failed audit entry and result false.
				QuotaManager.updateDisksize(fid, coworkDisk);
				LogWriter.auditLog(login.getUserid(), "modifyTFFolder", tmp, true);
				jsonObj.put("result", true);
				
			} catch (Exception e) {
				LogWriter.auditLog(login.getUserid(), "modifyTFFolder", tmp, false);
				try {
					jsonObj.put("result", false);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Logger.error(e,e);
				
			}
			
			out.println(jsonObj);

		} else if ("modifyFolderName".equals(target)) {
			JSONObject jsonObj = new JSONObject();
			RequestWrapper req = new RequestWrapper(request);
			String newName = req.getString("changename");
			String fid = req.getString("fid");
			String oldName = req.getString("oldname");
			String tmp = oldName+"[folder_id: "+fid+"] => "+newName+"[folder_id: "+fid+"]";
			Logger.debug(tmp);
			try {
				ShareFolder folder = ShareFolderStore.getFolder(fid);
				folder.setDisplay(newName);
				// The stored path is the parent path, a separator and a dot-prefixed name, so
				// renaming to "Plans" under "/repo/p" gives "/repo/p/.Plans".
				String newPath = folder.getParent_path() + File.separator+"."+newName;
				// Rejects names that do not resolve to an immediate child of the parent, e.g.
				// "a/b" or "../x"; the IOException reaches the outer catch, so nothing is saved
				// and the result is false.
				if (!isDirectChild(folder.getParent_path(), newPath)) {
					throw new IOException("invalid folder name: " + newName);
				}
				folder.setPath(newPath);
				// Lock files are removed under the old name before the database update, and the
				// returned map supplies the push targets as keys, each mapped to a display value.
				HashMap<Object, String> pushList = ShareFolderFactory.removeLockFile(folder, oldName, request);
				// sharedate 날짜 포멧 변경
				SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd");

				// A non-empty share date is parsed and rewritten as yyyy-MM-dd, so a leniently
				// parsed value comes back zero-padded; text that does not parse throws
				// ParseException and fails the whole rename.
				if (folder.getSharedate() != null && !"".equals(folder.getSharedate())) {
					Date date = sDate.parse(folder.getSharedate());

					Logger.debug("====================");
					Logger.debug("date 포맷 변경" + " : " + sDate.format(date));
					Logger.debug("====================");

					if (!"".equals(folder.getSharedate())) {
						folder.setSharedate(sDate.format(date));
					}
				}

				// Steps run in order: the folder record, then the project-folder data with old and
				// new names, then the search tags; a failure stops the remaining steps and reports
				// false, while earlier steps stay applied.
				ShareFolderFactory.updateFolder(folder);
				ShareFolderFactory.updateProjectFolder(folder, oldName,newName);
				AgentSearchMethod search = new AgentSearchMethod();
				search.modTag(folder, oldName, newName);
				// Push failures are caught and logged here, so they never change the rename's
				// result or its audit entry.
				try {
					Iterator<Object> keys = pushList.keySet().iterator();
					while (keys.hasNext()) {
						String key = keys.next().toString();
						JSONObject headerObj = new JSONObject();
						JSONObject bodyObj = new JSONObject();
						headerObj.put("cmd", 41);
						headerObj.put("domain", Conf.getPushDomain());
						headerObj.put("description", "PUSH_PROJECTFOLDER_NAME_CHANGE");
						bodyObj.put("old_name", oldName);
						bodyObj.put("new_name", newName);
						bodyObj.put("display", pushList.get(key));
						String message = PushCommon.makeMessage(headerObj, bodyObj);
						PushCommon.sendPush(Conf.getPushDomain(), key, message, false);
					}
				} catch (Exception e) {
					Logger.error(e, e.fillInStackTrace());
				}
				jsonObj.put("result", true);
				LogWriter.auditLog(login.getUserid(), "modifyTFFolder", tmp, true);
			} catch (Exception e) {
				try {
					LogWriter.auditLog(login.getUserid(), "modifyTFFolder", tmp, false);
					jsonObj.put("result", false);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			out.println(jsonObj);

		} else if ("createFolder".equals(target)) {
			JSONObject jsonObj = new JSONObject();
			RequestWrapper req = new RequestWrapper(request);
			String folderName = req.getString("folderName");
			String ownerid = req.getString("owner");
			// A missing or empty "owner" falls back to the super admin's user id, so every created
			// folder gets an owner.
			if(ownerid==null||ownerid.isEmpty()){
				ownerid = SysConfManager.getSuperAdmin().getUserid();
			}
			String fid = req.getString("fid");
			String tmp = folderName+"[parent folder id : "+fid+"]";
			try {
				// A non-empty return means a child with that name already exists under "fid", so
				// creation is refused with result false and a failed audit entry.
				if (!ShareFolderStore.getChildFolder(fid, folderName).equals("")) {
					LogWriter.auditLog(login.getUserid(), "createTFFolder", tmp, false);
					jsonObj.put("result", false);
				} else {
					CooperateFolderFactory.addFolder(folderName, fid,ownerid);
					LogWriter.auditLog(login.getUserid(), "createTFFolder", tmp, true);
					jsonObj.put("result", true);
				}
			} catch (Exception e) {
				try {
					LogWriter.auditLog(login.getUserid(), "createTFFolder", tmp, false);
					jsonObj.put("result", false);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			out.println(jsonObj);

		} else if ("deleteFolder".equals(target)) {	    
			JSONObject jsonObj = new JSONObject();
			RequestWrapper req = new RequestWrapper(request);
			String fid = req.getString("fid");
			// "fid" may hold several ids separated by "|"; for example, "a1|b2" deletes a1 and
			// then b2, and a caught failure on one does not stop the next.
			String fidArray[] = fid.split("[|]");
			req.getInt("perm");
			for (int i = 0; i < fidArray.length; i++) {
				ShareFolder removeFolder = ShareFolderStore.getFolder(fidArray[i]);
				String tmp = removeFolder.getDisplay()+"["+removeFolder.getId()+"]";
				// Share folders and linked folders (LINKDIR or ORGLINKDIR) take different removal
				// paths; a folder of any other type is skipped without error.
				if (PermissionChecker.isType(Resource.SHARE, removeFolder.getType())) {
					try {
						String dirPath = RepositoryHelper.getPath(removeFolder);

						// 폴더 삭제 푸쉬

						JSONObject headerObj = new JSONObject();
						JSONObject bodyObj = new JSONObject();
						headerObj.put("cmd", 28);
						headerObj.put("domain", Conf.getPushDomain());
						headerObj.put("description", "PUSH_TF_REMOVAL");
						bodyObj.put("userid", login.getUserid());
						bodyObj.put("username", login.getUserName());
						bodyObj.put("orgname", login.getOrgName());
						// The push path is the repository path with its first match of the
						// repository prefix removed, and replaceFirst treats that prefix as a
						// regular expression.
						bodyObj.put("path", dirPath.replaceFirst(Conf.getRepositoryPrefix(), ""));
						bodyObj.put("dirtype", 1);
						bodyObj.put("display", removeFolder.getDisplay());
						bodyObj.put("letter", "");

						// 전체권한 리스트
						Permission permList[] = PermissionStore.getAllPermissions(fidArray[i]);

						Permission permission;
						// Tracks users already sent this folder's push, so someone reached through
						// several permissions, such as an organization and a personal grant, gets
						// one message.
						Map<String, String> permUserInfo = new HashMap<String, String>();

					
						for (Permission permission2 : permList) {
							permission = permission2;
							// 푸쉬 보내기.
							if (PermissionChecker.canDo(12, permission.getPerm())) {
								// bodyObj is shared across permissions and only "readonly"
								// changes, so a deduplicated user keeps the flag from the first
								// permission that reached them.
								bodyObj.put("readonly", "N");
							} else
																								
								bodyObj.put("readonly", "Y");

							String message = PushCommon.makeMessage(headerObj, bodyObj);

							// An organization permission fans out to every user returned for that
							// org id, a personal permission pushes straight to its target id, and
							// any other target kind sends nothing.
							if (Resource.ORG == permission.getTarget()) {
								// 조직일경우. 푸쉬전송.
								User[] userArray = UserStore.getUserList(permission.getTargetid(), login.getUserid(), 0, null, null);								
								for (com.cytalix.ef.user.User user : userArray) {
									if (!permUserInfo.containsKey(user.getUserid())) {
										permUserInfo.put(user.getUserid(), user.getUserid());
										PushCommon.sendPush(Conf.getPushDomain(), user.getUserid(), message, true);
									}
								}
							} else if (Resource.PRIVATE == permission.getTarget()) {
								if (!permUserInfo.containsKey(permission.getTargetid())) {
									permUserInfo.put(permission.getTargetid(), permission.getTargetid());
									PushCommon.sendPush(Conf.getPushDomain(), permission.getTargetid(), message, true);
								}
							}
						}

						// 마운트 정보 삭제
						CIFSStore.delAllMountInfoWithPath(dirPath);
						// Mount records and the folder are removed only after all pushes are sent;
						// any exception in this block writes a failed audit entry and sets the
						// result to false.
						ShareFolderFactory.removeFolder(removeFolder);
						LogWriter.auditLog(login.getUserid(), "removeTFFolder", tmp, true);
						
					} catch (Exception e) {
						try {
							LogWriter.auditLog(login.getUserid(), "removeTFFolder", tmp, false);
							jsonObj.put("result", false);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();					
					}
				}else if(	  PermissionChecker.isType( Resource.LINKDIR, removeFolder.getType() )
						|| PermissionChecker.isType( Resource.ORGLINKDIR, removeFolder.getType() ) ){
	        	try{
		        	//연결폴더 경우 

	        		// 연결폴더 정보 조회
	        		LinkDir delLinkDir = LinkDirStore.getLinkDir(removeFolder.getId());
	        		// Backslashes become forward slashes in both paths so that the root prefix
	        		// below can match.
	        		if(delLinkDir.getFullpath()!=null) delLinkDir.setFullpath(delLinkDir.getFullpath().replace("\\", "/"));
	        		if(delLinkDir.getPath()!=null) delLinkDir.setPath(delLinkDir.getPath().replace("\\", "/"));
	        		String rootPath = new StringBuilder(String.valueOf(Conf.getDataHome())).append(File.separator).append(RepositoryHelper.getDomainRepository(login.getCorpid())).toString();
	        		// The linked path is made relative by removing the data home plus the
	        		// corporation repository, e.g. root "/data/corp1" and full path
	        		// "/data/corp1/team/x" give "/team/x".
	        		String linkDirPath = delLinkDir.getFullpath().replace(rootPath.replace("\\", "/"), "");
	        		
	        		// 전체권한 리스트
	        		Permission permList[] = PermissionStore.getAllPermissions(removeFolder.getId());					
	        		Permission permission;
	        		Map<String, String> permUserInfo = new HashMap<String, String>();
	        		
					JSONObject headerObj = new JSONObject();

					JSONObject bodyObj = new JSONObject();
					headerObj.put("cmd", 24);
					headerObj.put("domain", Conf.getPushDomain());
					headerObj.put("description", "PUSH_SHAREFOLDER_REMOVAL");// folder removal
					bodyObj.put("userid", login.getUserid());
					bodyObj.put("username", login.getUserName());
					bodyObj.put("orgname", login.getOrgName());
					bodyObj.put("path", linkDirPath.replaceFirst(Conf.getRepositoryPrefix(), ""));
					bodyObj.put("dirtype", 0);
					bodyObj.put("display", removeFolder.getDisplay());
					bodyObj.put("letter", "");
					for (int j = 0; j < permList.length; j++) {
						permission = permList[j];
						// 푸쉬 보내기.
						if (PermissionChecker.canDo(12, permission.getPerm())) {
							bodyObj.put("readonly", "N");
						} else
							bodyObj.put("readonly", "Y");

						String message = PushCommon.makeMessage(headerObj, bodyObj);
						// Users of the organization recorded as the linked folder's owner are not
						// notified; other organizations and personal grants are handled as for
						// share folders.
						if (Resource.ORG == permission.getTarget() && !delLinkDir.getOi_orgid().equals(permission.getTargetid())) {
							// 조직일경우. 푸쉬전송.
							User[] userArray = UserStore.getUserList(permission.getTargetid(), login.getUserid(), 0, null, null);								
							for (com.cytalix.ef.user.User user : userArray) {
								if (!permUserInfo.containsKey(user.getUserid())) {
									permUserInfo.put(user.getUserid(), user.getUserid());
									PushCommon.sendPush(Conf.getPushDomain(), user.getUserid(), message, true);
								}
							}
						} else if (Resource.PRIVATE == permission.getTarget()) {
							if (!permUserInfo.containsKey(permission.getTargetid())) {
								permUserInfo.put(permission.getTargetid(), permission.getTargetid());
								PushCommon.sendPush(Conf.getPushDomain(), permission.getTargetid(), message, true);
							}
						}
					}													
					// 마운트 정보 삭제
					CIFSStore.delAllMountInfoWithPath(linkDirPath);
					ShareFolderFactory.removeFolder(removeFolder);
    				// The link definition is removed after the folder record, and this branch
    				// audits under "removeSharedFolder".
    				LinkDirCreator.removeLinkDir(delLinkDir);
					LogWriter.auditLog(login.getUserid(), "removeSharedFolder", tmp, true);
	        	} catch(Exception e){
					try {
						LogWriter.auditLog(login.getUserid(), "removeSharedFolder", tmp, false);
						jsonObj.put("result", false);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();		        		
	        	}
	        }

				try {
					// Runs after each folder: the result becomes true only if nothing set it
					// earlier, and a later failure overwrites it with false, so the final value is
					// false whenever any folder failed.
					if (!jsonObj.has("result")) jsonObj.put("result", true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			out.println(jsonObj);
		}
	}

	/**
	 * GET requests go through the same authorization and dispatch as POST.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		this.doPost(req, resp);
	}

	/**
	 * Compares canonical forms, which resolve "." and ".." segments and, where the file system has
	 * them, symbolic links; it returns true only when the child's canonical parent equals the
	 * canonical parent directory, and throws IOException if canonicalization fails.
	 */
	private static boolean isDirectChild(String parent, String child) throws IOException {
		File parentDir = new File(parent).getCanonicalFile();
		File childFile = new File(child).getCanonicalFile();
		return parentDir.equals(childFile.getParentFile());
	}
}
