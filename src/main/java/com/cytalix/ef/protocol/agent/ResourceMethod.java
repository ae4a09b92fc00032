/*
 * Handles agent-protocol requests about shared folders: emptying a trash folder, changing a
 * folder's owner, listing the folders a logged-in user may reach, and returning one folder's
 * stored fields. Each request method reads servlet parameters or the EF_LOGIN session attribute
 * and answers with a ResponseVO holding a success flag, a code string, a message and sometimes a
 * data map. The folder list comes from makeFolderListResource. It filters the authorized folders,
 * takes cached folder objects from SysConfManager and attaches parent details. It then walks each
 * folder's physical subfolder JSON through setPhysicalFolderResource and makePhsycalResource,
 * adding one Resource per subdirectory. resetPhsycalFolderList takes the same path but resets each
 * cached folder object first.
 */
package com.cytalix.ef.protocol.agent;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.linkdir.LinkDir;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.protocol.DefaultMethod;
import com.cytalix.ef.protocol.admin.ResponseVO;
import com.cytalix.ef.protocol.json.JSONConverter;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirStore;
import com.cytalix.ef.store.dbstore.perm.PermissionStore;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.resource.TrashCreator;
import com.cytalix.ef.store.dbstore.resource.TrashStore;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.util.StringUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list-building helpers are static, so the static resetPhsycalFolderList can use them without
 * an instance; the other request handlers are instance methods that take the request and response
 * pair.
 */
public class ResourceMethod extends DefaultMethod {
	private static Logger logger = Logger.getLogger(ResourceMethod.class);

	/**
	 * Empties the trash folder given by the "folderid" parameter.
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO emptyingTrash(HttpServletRequest request,
			HttpServletResponse response) {

		// A missing or unknown folderid gives code 202 before any removal starts.
		String folderid = request.getParameter("folderid");
		ShareFolder folder = ShareFolderStore.getFolder(folderid);
		if (folder == null) {
			return new ResponseVO(false, "202", "folderid does not exist");
		}
		// Both tests must pass: the is_trash flag must be 1 and ".trash" must appear after the
		// first character of the path, since indexOf must be above 0.
		if (folder.getIs_trash() == 1 && folder.getPath().indexOf(".trash") > 0) {
			GrpFileController gfc = new GrpFileController(request.getSession());
			// Each trash log entry is removed in two steps: its trash path is removed through
			// GrpFileController, then its record is removed through TrashCreator.
			Log[] trashListInDB = TrashStore.getTrashList(folderid);
			if (trashListInDB != null && trashListInDB.length > 0) {
				try {
					for (Log trashLog : trashListInDB) {
						gfc.removeTrashobject(trashLog.getTrashpath());
						logger.info("emptying trash path : "
								+ trashLog.getTrashpath());
						// A fullpath of "0" selects TrashCreator.remove; any other value selects
						// removeGrp.
						if ("0".equals(trashLog.getFullpath())) {
							TrashCreator.remove(trashLog);
						} else {
							TrashCreator.removeGrp(trashLog);
						}
						// Pauses 10 ms per entry, so emptying 100 entries takes at least one
						// second.
						Thread.sleep(10);
					}
				} catch (Exception e) {
					logger.error(e, e.fillInStackTrace());
					return new ResponseVO(false, "500", "server error");
				}
			}
			// A trash folder with no log entries still reports success.
			return new ResponseVO(true, "000", "success");
		} else {
			return new ResponseVO(false, "203",
					"this folder is not a trash folder");
		}
	}

	/**
	 * Changes the owner of a folder ("folderid" and "owner" parameters).
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO modifyFolderOwner(HttpServletRequest request,
			HttpServletResponse response) {
		String folderid = request.getParameter("folderid");
		String owner = request.getParameter("owner");

		// Both parameters must be non-null and non-empty; otherwise code 103 is returned and the
		// factory is not called.
		if (folderid != null && !folderid.isEmpty() && owner != null
				&& !owner.isEmpty()) {
			Map<String, Object> resultObj = ShareFolderFactory
					.modifyFolderOwner(folderid, owner);
			// The factory's map reports a boolean-like "result"; on failure its "error_code" of
			// "2" (user) or "3" (folder) maps to code 202, and any other code maps to 500.
			if (Boolean.parseBoolean(resultObj.get("result").toString())) {
				return new ResponseVO(true, "000", "success");
			} else {
				if ("2".equals(resultObj.get("error_code").toString())) {
					return new ResponseVO(false, "202",
							"userid does not exist");
				} else if ("3".equals(resultObj.get("error_code").toString())) {
					return new ResponseVO(false, "202",
							"folderid does not exist");
				} else {
					return new ResponseVO(false, "500", "server error");
				}

			}
		} else {
			return new ResponseVO(false, "103", "parameter is null");
		}
	}

	/**
	 * get folder list to user has
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO getFolderList(HttpServletRequest request,
			HttpServletResponse response) {
		logger.info("#######	The client requests a folder list.	#####");
		LoginSessionListener login = (LoginSessionListener) request
				.getSession().getAttribute("EF_LOGIN");
		List<Resource> folderObjList = new ArrayList<Resource>();

		// Authorized folders are fetched for categories 1 to 4 and added in that order; doReset is
		// false, so cached folder objects are used as they are.
		folderObjList.addAll(makeFolderListResource(
				ShareFolderStore.getAuthFolderList(login.getUserid(),
						1), login.getUserid(), false));
		folderObjList.addAll(makeFolderListResource(
				ShareFolderStore.getAuthFolderList(login.getUserid(),
						2), login.getUserid(), false));
		folderObjList.addAll(makeFolderListResource(
				ShareFolderStore.getAuthFolderList(login.getUserid(),
						3), login.getUserid(), false));
		
		folderObjList.addAll(makeFolderListResource(
				ShareFolderStore.getAuthFolderList(login.getUserid(),
						4), login.getUserid(), false));
		JSONArray resultResourceList = new JSONArray();
		// The session "locale" attribute is used when it is present and non-empty; otherwise "ko"
		// is passed to the JSON converter.
		String locale = (request.getSession().getAttribute("locale") != null && !request
				.getSession().getAttribute("locale").toString().isEmpty()) ? request
				.getSession().getAttribute("locale").toString() : "ko";
		JSONConverter.makeJSON(resultResourceList, folderObjList,
				login.getUserid(), locale);

		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("folder_list", resultResourceList);

		return new ResponseVO(true, "000", "sucess", dataMap);

	}

	/**
	 * Reset Physical Folder List
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public static ResponseVO resetPhsycalFolderList(HttpServletRequest request,
			HttpServletResponse response) {
		// Same flow as getFolderList, except doReset is true, so
		// SysConfManager.resetShareFolderObj runs for each listed folder before its object is
		// read.
		LoginSessionListener login = (LoginSessionListener) request
				.getSession().getAttribute("EF_LOGIN");
		List<Resource> folderObjList = new ArrayList<Resource>();

		folderObjList.addAll(makeFolderListResource(
				ShareFolderStore.getAuthFolderList(login.getUserid(),
						1), login.getUserid(), true));
		folderObjList.addAll(makeFolderListResource(
				ShareFolderStore.getAuthFolderList(login.getUserid(),
						2), login.getUserid(), true));
		folderObjList.addAll(makeFolderListResource(
				ShareFolderStore.getAuthFolderList(login.getUserid(),
						3), login.getUserid(), true));
		folderObjList.addAll(makeFolderListResource(
				ShareFolderStore.getAuthFolderList(login.getUserid(),
						4), login.getUserid(), true));
		JSONArray resultResourceList = new JSONArray();
		String locale = (request.getSession().getAttribute("locale") != null && !request
				.getSession().getAttribute("locale").toString().isEmpty()) ? request
				.getSession().getAttribute("locale").toString() : "ko";
		JSONConverter.makeJSON(resultResourceList, folderObjList,
				login.getUserid(), locale);

		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("folder_list", resultResourceList);

		return new ResponseVO(true, "000", "sucess", dataMap);
	}

	/**
	 * Turns authorized folders into the flat list sent to the client, followed by the physical
	 * subfolders of each folder. A null array gives an empty list. isLinkDirGroup becomes true
	 * once a linked sub-domain folder is seen and stays true for later entries. So a group entry
	 * for a linked folder is only added if such a folder came earlier in the array. linkParentObj
	 * records the ids of group entries already added, so each is added once.
	 */
	public static List<Resource> makeFolderListResource(
			Resource[] authFolders, String requesterid, boolean doReset) {
		List<Resource> folderObjList = new ArrayList<Resource>();
		Resource authFolder = null;
		boolean isLinkDirGroup = false;
		HashMap<String, Object> linkParentObj = new HashMap<String, Object>();
		if (authFolders == null) {
			return folderObjList;
		}
		for (int i = 0; i < authFolders.length; i++) {
			authFolder = authFolders[i];
			// Depth-1 folders are skipped. So are folders whose principal path component is .cctv,
			// .cooperate, .commonpartner or .mail.
			if (authFolder.getDepth() == 1
					|| ".cctv".equals(StringUtil.getPrincipal(authFolder
							.getPath()))
					|| ".cooperate".equals(StringUtil.getPrincipal(authFolder
							.getPath()))
					|| ".commonpartner".equals(StringUtil
							.getPrincipal(authFolder.getPath()))
					|| ".mail".equals(StringUtil.getPrincipal(authFolder
							.getPath()))) {
				continue;
			} else {
				if(doReset)
					SysConfManager.resetShareFolderObj(authFolder.getId());
				Resource r = SysConfManager.getShareFolderObj(authFolder.getId());
				// The permission comes from the authorized-folder row, not from the cached object.
				r.setPermission(authFolder.getPermission());
				if (authFolder.isSubDomainFolder()) {
					r.setIsSubFolder(true);
					folderObjList.add(r);
					if (authFolder.isLinkedFolder()) {
						isLinkDirGroup = true;
					}
				} else {
					// For a linked non-sub-domain folder, the parent id comes from the LinkDir
					// path, or is the folder's own id when no LinkDir record exists.
					if (r.isLinkedFolder() && !r.isSubDomainFolder()) {
						LinkDir tmp = LinkDirStore.getLinkDir(r.getId());
						String pid = (tmp == null) ? r.getId() : StringUtil
								.getFolderid(tmp.getPath());
						ShareFolder pFolder = ShareFolderStore
								.getFolder(pid);

						if (isLinkDirGroup && pFolder != null
								&& !linkParentObj.containsKey(Resource.LINKDIR
										+ pFolder.getId())) {
							linkParentObj.put(
									makeAuthLinkedFolder(folderObjList, tmp),
									"");
						}

						if (pFolder != null) {
							// The pid is prefixed with Resource.LINKDIR so it points at the group
							// entry built by makeAuthLinkedFolder rather than at the real parent.
							r.setPid(Resource.LINKDIR + pid);
							r.setParentType(pFolder.getType());
							r.setParentDisplay(pFolder.getDisplay());
							r.setOrgid(pFolder.getOrgid());
							r.setLinkdired(true);
						}
					} else if (r.getPid() != null && !r.getPid().isEmpty()) {
						Resource parentRes = SysConfManager.getShareFolderObj(r.getPid());
						if (parentRes != null) {
							r.setParentType(parentRes.getType());
							r.setParentDisplay(parentRes.getDisplay());
						} else {
							logger.info(authFolder.getPid());
						}
					}
					if (r.getSubPhysicalFileList() != null
							&& r.getSubPhysicalFileList().length() > 0)
						r.setIsSubFolder(true);
					folderObjList.add(r);
					// trash folders are not expanded into physical subfolders
					if(!PermissionChecker.isType(Resource.TRASH, r.getType())){
						// The walk starts with an empty relative path, so first-level subfolders
						// get the folder id itself as their pid.
						setPhysicalFolderResource(folderObjList, r,"",
								r.getSubPhysicalFileList(),requesterid);
					}
				}
			}
		}
		return folderObjList;
	}

	/**
	 * Each element of subFolderList is an object that maps a folder name to an array of children
	 * of the same shape. For example, [{"a":[{"b":[]}]}] with path "" adds "a" marked as having
	 * subfolders, then recurses with path "a" and adds "a/b" marked as a leaf. Every Resource is
	 * appended to list in depth-first order. Names starting with "." are left out, together with
	 * their children.
	 */
	public static void setPhysicalFolderResource(List<Resource> list,
			Resource parentFolder, String path, JSONArray subFolderList , String requesterid) {
		String tPath = path;
		if (subFolderList.length() > 0) {
			try {
				for (int i = 0; i < subFolderList.length(); i++) {
					// The path is reset to the caller's path for each array element, so siblings
					// in different elements do not build on each other's names.
					path = tPath;
					JSONObject subFolder = subFolderList.getJSONObject(i);
					Iterator<String> it = subFolder.keys();
					while (it.hasNext()) {
						String key = it.next();
						// hidden entries are skipped
						if (key.startsWith(".")){
							continue;
						}
						if (path.isEmpty()) {
							path = key;
						} else {
							path += ("/" + key);
						}
						logger.info("### current path : " + path);
						JSONArray subList = subFolder.getJSONArray(key);
						Resource r = makePhsycalResource(parentFolder, path,
								key , requesterid);
						if (subList != null && subList.length() > 0) {
							r.setIsSubFolder(true);
							list.add(r);
							setPhysicalFolderResource(list, parentFolder, path,
									subList, requesterid);
						} else {
							r.setIsSubFolder(false);
							list.add(r);
						}
					}
				}
			} catch (Exception e) {
				logger.error(e, e.fillInStackTrace());
			}
		}
		return;
	}

	/**
	 * Builds the Resource for one physical subfolder. Its id joins the parent id and the relative
	 * path with ":". For example, parent id F1 with display Docs and path a/b gives id "F1:a/b"
	 * and path "/Docs/a/b".
	 */
	public static Resource makePhsycalResource(Resource parentFolder,
			String path, String folderName, String requesterid) {
		Resource returnResource = new Resource();
		String pPath;
		if(path ==null || path.isEmpty()){
			returnResource.setPid(parentFolder.getId());
		}else{
			pPath = StringUtil.getParent(path);
			if(pPath!=null && !pPath.isEmpty()){
				pPath = pPath.substring(0, pPath.lastIndexOf("/"));
			}
			// The pid is the parent folder id alone when the path or its trimmed parent is empty;
			// otherwise it is the parent id, ":", then the trimmed parent path.
			returnResource.setPid((pPath!=null &&! pPath.isEmpty())?parentFolder.getId() + ":" + pPath:parentFolder.getId());
		}
		returnResource.setParentDisplay(parentFolder.getDisplay());
		returnResource.setParentType(parentFolder.getType());
		returnResource.setOrgid(parentFolder.getOrgid());

		returnResource.setPath("/" + parentFolder.getDisplay() + "/" + path);
		returnResource.setId(parentFolder.getId() + ":" + path);
		returnResource.setDisplay(folderName);
		returnResource.setSize(0L);
		returnResource.setFlag(parentFolder.getFlag());
		returnResource.setRealPath("/" + parentFolder.getDisplay() + "/"
				+ path);
		// The subfolder counts as linked when any LinkDir record exists for its id; only the first
		// record returned is used.
		boolean isLinkDir = LinkDirStore.getLinkDirCntByPath(returnResource.getId())!=0?true:false;
		boolean isLinkPerm = false;
		try {
			if (isLinkDir) {
				LinkDir linkDir = LinkDirStore.getLinkDirs(
						returnResource.getId()).get(0);
				new PermissionStore();
				// When the requester has permission on the link's folder, uid, orgid and orgname
				// come from the link; otherwise orgname is taken from the parent folder.
				isLinkPerm = PermissionStore.getPermission(linkDir.getFi_folderid(), parentFolder.getPermission(), requesterid);
				if(isLinkPerm){
					returnResource.setUid(linkDir.getUi_userid());
					returnResource.setOrgid(linkDir.getOi_orgid());
					returnResource.setOrgname(linkDir.getOi_name());
				}else{
					returnResource.setOrgname(parentFolder.getOrgname());
				}
				returnResource.setSharedate(linkDir.getShared_at());
			} else {
				returnResource.setOrgname(parentFolder.getOrgname());

			}
			// uid is then set to the requester's name from SysConfManager, replacing any value set
			// from the link; if any step in the try throws, uid becomes an empty string.
			HashMap<String, Object> userObj = SysConfManager.getUserInfo(requesterid);
			returnResource.setUid(userObj.get("name").toString());
		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			returnResource.setUid("");

		}
		returnResource.setRegdate("");
		returnResource.setModdate("");
		returnResource.setPermission(parentFolder.getPermission());
		// Type selection: a linked subfolder with permission is a plain FOLDER. When the
		// SECRET_FOLDER_USE setting is on and the name starts with "SECRET_", the secret-folder
		// permission is checked against the repository path. A grant gives flag "Y" and type
		// PASSWD|FOLDER. Without a grant, or on an error, the flag is "N" and no type is set here.
		if(isLinkDir && isLinkPerm)
			returnResource.setType(Resource.FOLDER);
		else if (SysConfManager.getSystem().getBoolean("SECRET_FOLDER_USE") && folderName.indexOf("SECRET_") == 0) { // PWD
			try {
				HashMap<String, Object> secretParam = new HashMap<String, Object>();

				secretParam.put("userid", requesterid);
				secretParam.put("path",
						RepositoryHelper.getPath(parentFolder.getId()) + "/"
								+ path);
				if (ShareFolderStore.existSecretFolderPermWithPath(secretParam)) {
					returnResource.setFlag("Y");
					returnResource.setType(Resource.PASSWD | Resource.FOLDER);
				}else{
					returnResource.setFlag("N");
				}
			} catch (Exception e) {
				logger.error(e, e.fillInStackTrace());
				returnResource.setFlag("N");
			}

		} else {
			returnResource.setType(Resource.FOLDER);
		}

		// linkdired records whether a link exists, whether or not the requester had permission on
		// it.
		returnResource.setLinkdired(isLinkDir);
		return returnResource;
	}

	/**
	 * 그룹에서 링크된것들 하나의 그룹으로 보여지기 위한 폴더 구성
	 * 
	 * @param resultList
	 * @param linkDir
	 */
	private static String makeAuthLinkedFolder(List<Resource> resultList,
			LinkDir linkDir) {
		// Returns "" and adds nothing when linkDir is null or the organization's folder is not
		// found.
		if (linkDir == null)
			return "";

		// The group entry is placed under the root link-dir folder of the default domain. It is
		// taken from the folder named by the link's organization "folderid", re-identified with
		// the LINKDIR prefix, and has its folder, trash, share, group and sub-domain fields
		// cleared.
		ShareFolder rootLinkdir = RootFolderStore
				.getRootLinkDirFolder(Conf.getDefaultDomain());

		Resource r = ShareFolderStore.getFolder(SysConfManager
				.getOrgInfo(linkDir.getOi_orgid()).get("folderid").toString());
		if (r == null)
			return "";
		r.setPid(rootLinkdir.getId());
		r.setId(Resource.LINKDIR + r.getId());
		r.setIs_folder(0);
		r.setIs_trash(0);
		r.setShare_type(0);
		r.setGroup_type(0);
		r.setIs_sub_domain(0);
		// LINKDIR group folders are given permission 1
		r.setPermission(1);
		r.setIsSubFolder(true);
		resultList.add(r);
		// The returned prefixed id becomes the key in the caller's linkParentObj.
		return r.getId();
	}

	public ResponseVO getFolderInfo(HttpServletRequest request,
			HttpServletResponse response) {
		logger.info("#######	get folder info.	#####");
		LoginSessionListener login = (LoginSessionListener) request
				.getSession().getAttribute("EF_LOGIN");
		String folderid = request.getParameter("folderid");

		ShareFolder folder = ShareFolderStore.getFolder(folderid);
		if (folder == null) {
			return new ResponseVO(false, "202", "folderid does not exist");
		}

		// The ShareFolder is written out with Jackson and parsed back into an org.json JSONObject
		// so it can be placed in the data map. If either step throws, "folder_info" holds null
		// while the response still reports success.
		ObjectMapper mapper = new ObjectMapper();
		String folderToString = "";
		JSONObject json = null;
		try {
			folderToString = mapper.writeValueAsString(folder);
			json = new JSONObject(folderToString);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("folder_info", json);

		return new ResponseVO(true, "000", "sucess", dataMap);
	}
	
	/**
	 * Encodes a sample string to URL form with UTF-8, decodes it back, then decodes a fixed
	 * encoded string, printing each stage; exceptions are ignored.
	 */
	public static void  main(String[] args) {
		String t = "미니      테스트시드키정보=+=;.xle";
		try {
			System.out.println(t);
			String e = URLEncoder.encode(t,"UTF-8");
			System.out.println(e);
			String d = URLDecoder.decode(e,"UTF-8");
			System.out.println(d);
			String f="%ED%95%9C%EA%B8%80%2B%2B%3D%3D  %3B%3B";
			System.out.println(URLDecoder.decode(f,"UTF-8"));
					
			
		}catch (Exception e) {

		} 
		
	}

}
