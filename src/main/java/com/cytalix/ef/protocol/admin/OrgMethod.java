/*
 * Handles admin requests that manage organizations (departments): creating, renaming, deleting,
 * reordering and syncing them with legacy org data, plus the per-org content folders and their
 * properties. Each public method reads servlet parameters and, for several of them, the admin
 * login stored in the session under "EF_ADMIN_LOGIN". It delegates persistence to the Org,
 * ShareFolder, CIFS and legacy store and factory classes, and wraps the outcome in a ResponseVO
 * carrying a success flag, a code and optional data. The hosting branch of addOrg and insFolder
 * share one sequence: check for a duplicate folder, create the "<org>_<name>" folder under the
 * corporation's root project folder, store the org properties, then register a CIFS mount entry
 * for every user of the org. Exceptions are caught per method and mapped to code "500", except a
 * ConflictException, which becomes "302".
 */
package com.cytalix.ef.protocol.admin;

import com.cytalix.ef.cifs.CIFSInfo;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.cooperate.CooperateFolderFactory;
import com.cytalix.ef.legacy.org.LegacyOrgProcess;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.org.OrgFactory;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.protocol.DefaultMethod;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.cifs.CIFSStore;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.legacy.LegacyOrgCreator;
import com.cytalix.ef.store.dbstore.legacy.LegacyOrgStore;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.org.OrgCreator;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.org.RootOrgStore;
import com.cytalix.ef.store.dbstore.resource.QuotaChecker;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Request handler methods with the (request, response) signature, each returning a ResponseVO
 * rather than writing to the response directly.
 */
public class OrgMethod extends DefaultMethod{
	
	private static Logger logger = Logger.getLogger(OrgMethod.class);
	
	/**
	 * Creates an org under parent "orgid" with id "oi_orgid" and name "orgname". When
	 * WEB_HOSTING_SERVER_USE is 2 and a parent is given, it also builds the org's "_contents"
	 * folder and the CIFS entries. Result codes: "503" for a name with '_' on a hosting server,
	 * "302" for a duplicate folder or conflict, "501" and "502" for property and folder failures,
	 * "500" otherwise.
	 */
	public ResponseVO addOrg(HttpServletRequest request, HttpServletResponse response) {
		try {
			LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
			String orgpid = request.getParameter("orgid");
			String newOrg = request.getParameter("orgname");
			String oi_orgid = request.getParameter("oi_orgid");
			// Any positive hosting setting forbids '_' in the name. For example, "Sales_EU"
			// matches ".*_.*" and is rejected before anything is stored.
			if(SysConfManager.getSystem().getInt("WEB_HOSTING_SERVER_USE") > 0) {
				String pattern =  ".*_.*";
				if (Pattern.matches(pattern, newOrg)) {
					com.cytalix.ef.util.Logger.error("호스팅서버에서는 조직(호스팅폴더)는 _를 사용하면 안 됩니다.");
					return new ResponseVO(false,"503","Do not use '_'");
				}
			}
			Org org = new Org();
			org.setUserid(login.getUserid());
			org.setCorpid(login.getCorpid());
			org.setOrgpid(orgpid);
			org.setOrgid(oi_orgid);
			org.setName(newOrg);
			
			//대표이사 조직은 중복 폴더 확인 없이 등록 할수있게 한다.
			if(oi_orgid != null){
				if("대표이사".equals(org.getName())){
					
				}else{
					//기존 폴더와 중복 처리 로직 추가.
					Org existOrg = OrgStore.getOrg(oi_orgid);
					if(existOrg != null){
						com.cytalix.ef.util.Logger.debug("compare exist : " + existOrg.getFolderid() + " : " + org.getName());
						String existOrgid = ShareFolderStore.getChildFolder(existOrg.getFolderid(), org.getName());
						// getChildFolder signals "not found" with an empty string. Any other value
						// is the id of a same-named sibling folder.
						if(!existOrgid.equals("")){
							return new ResponseVO(false,"302","Already same id's folder exist");
						}
					}
				}
			}
			// This check runs before OrgFactory.addOrg, so a clash with an existing
			// "<name>_contents" project folder rejects the request before the org row is created.
			if(SysConfManager.getSystem().getInt("WEB_HOSTING_SERVER_USE") == 2 && orgpid != null && !orgpid.isEmpty()
					&& !ShareFolderStore.getChildFolder(RootFolderStore.getRootProjectFolder(login.getCorpid()).getId(), org.getName() + "_contents").isEmpty()) {
				return new ResponseVO(false, "302", "중복 폴더 존재");
			}
			OrgFactory.addOrg(org);
			if(SysConfManager.getSystem().getInt("WEB_HOSTING_SERVER_USE") == 2) {
				if(orgpid != null && !orgpid.isEmpty()) {
					//호스팅서버인 경우 조직의 상위가 있는 경우에는 업무폴더 하위에 조직폴더가 생성되도록 한다.
					
					String name = "contents";
					// The hosting branch uses fixed values instead of request parameters: size
					// "1024", duration 300 and disk type 1. The folder name is always "<org
					// name>_contents".
					String size = "1024";
					String duration = "300";
					String type = "1";
					
					// The size is stored on the login object before the folder is created, in the
					// same order as insFolder.
					login.setTmp(size);
					ShareFolder rootTaskForce = RootFolderStore.getRootProjectFolder(login.getCorpid());
					
					String folderName = org.getName() + "_" + name;
					String chkFolder = ShareFolderStore.getChildFolder(rootTaskForce.getId(), folderName);
					// The same check runs before the org is added above; this one only catches a name that
					// addOrg changed ('/' to '&').
					if(!chkFolder.isEmpty()) return new ResponseVO(false, "302", "중복 폴더 존재");
					
					ShareFolder uploadFolder = CooperateFolderFactory.addFolder(folderName, rootTaskForce.getId(), login.getUserid());
					if(uploadFolder != null) {
						// Duration and disk type go on the org object so that addOrgProps stores
						// them together with the new folder.
						org.setTime(Integer.parseInt(duration));
						org.setDiskType(Integer.parseInt(type));
						
						if(OrgFactory.addOrgProps(org, uploadFolder)) {
							// The path is built from the domain index plus the folder path, then
							// backslashes become slashes and a doubled slash is collapsed. A
							// single replace of "//" collapses only pairs, so "///" becomes "//".
							String path = "/"+RepositoryHelper.getDomainIndex(uploadFolder.getCorpid()) + uploadFolder.getPath();
							path = path.replace("\\", "/").replace("//","/");
							HashMap<String, Object> hashmap = new HashMap<>();
							// This map is filled but not passed to any call in the method.
							hashmap.put("level", 540);
							User adminInfo = SysConfManager.getSuperAdmin();
							//해당 부서에 속한 모든 사용자에 대해 cifs를 붙여준다.
							User[] userArray = UserStore.getUserList(org.getOrgid(), adminInfo.getUserid(), 0, null, null);
							if(userArray != null && userArray.length > 0) {
								for(User user : userArray) {
									CIFSInfo cifsInfo = new CIFSInfo();
									String label = "";
									// The label is the second '_'-separated part of the folder
									// display name. For example, "Sales_contents" gives "contents"
									// and "A_b_c" gives "b". A display with no '_' is used whole.
									String[] tmpDisplay = uploadFolder.getDisplay().split("_");
									if(tmpDisplay == null || tmpDisplay.length < 2){
										label = uploadFolder.getDisplay();
									}else{
										label = tmpDisplay[1];
									}
									cifsInfo.setUserid(user.getUserid());
									cifsInfo.setPath(path);
									cifsInfo.setLabel(label);
									cifsInfo.setParent(uploadFolder.getId());
									cifsInfo.setType("DEFAULT");
									
									// Tries single letters from 'Z' (90) down to 'G' (71) and
									// keeps the first one existMountPath reports as free for this
									// entry. If every letter is taken, the loop ends with "G"
									// still set.
									for(int i = 90;i>=71;i--) {
										String tmpValue = String.valueOf((char)i);
										cifsInfo.setMountpath(tmpValue);
										int mountCnt = CIFSStore.existMountPath(cifsInfo);
										if(mountCnt <= 0) break;
									}
									
									// An entry is added only when existMountInfo finds no matching
									// record, so running this again for the same user and folder
									// does not duplicate it.
									int mountCnt = CIFSStore.existMountInfo(cifsInfo);
									if(mountCnt <= 0) {
										CIFSStore.addCIFSInto(cifsInfo);
									}
								}
							}
						}else {
							return new ResponseVO(false, "501", "DB insert Error");
						}
					}else {
						return new ResponseVO(false, "502", "폴더 생성오류");
					}
				}
			}
		}catch(ConflictException ce){
			return new ResponseVO(false,"302","Already same id's folder exist");
		}catch (Exception e) {
			logger.error(e, e);
			return new ResponseVO(false,"500","Server Exception");
		} 
		
		return new ResponseVO(true,"000","success");
	}
	
	/**
	 * Renames the org "orgid" to "newname" and attaches a MultiLang built from the session or
	 * request locale before calling OrgFactory.modifyOrg. A false result or any exception other
	 * than a conflict gives "500".
	 */
	public ResponseVO modifyOrg(HttpServletRequest request, HttpServletResponse response) {
		try {
			// A session locale containing "en" anywhere maps to "en", and every other non-empty
			// value maps to "ko". For example, "en_US" gives "en" and "ja" gives "ko". Without a
			// session locale, the request's language is used as is.
			String locale = (request.getSession().getAttribute("locale") != null) ? request.getSession().getAttribute("locale").toString() : "";
			if(locale != null && !locale.isEmpty()){
				if(locale.indexOf("en") > -1){
					locale = "en";
				}else{
					locale = "ko";
				}
			}else {
				locale = request.getLocale().getLanguage();
			}
			
			MultiLang lang = new MultiLang(locale);
			
			String orgid = checkNullParameter(request.getParameter("orgid"));
			String newName = checkNullParameter(request.getParameter("newname"));
			
			// The org is loaded fresh and only its name and language are changed, so every other
			// stored field passes to modifyOrg unchanged.
			Org org = OrgStore.getOrg(orgid);
			org.setName(newName);
			org.setLang(lang);

			if(!OrgFactory.modifyOrg(org)) return new ResponseVO(false,"500","Server Exception");
		}catch(ConflictException ce){
			return new ResponseVO(false,"302","Already same id's folder exist");
		}catch (Exception e) {
			logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","Server Exception");
		} 
		return new ResponseVO(true,"000","success");
	}
	
	/**
	 * Deletes org "orgid" only when it has no users ("303") and no sub-orgs ("304"). The users are
	 * checked first, so an org with both gets "303".
	 */
	public ResponseVO delOrg(HttpServletRequest request, HttpServletResponse response) {
		try {
			
			String orgid = checkNullParameter(request.getParameter("orgid"));
			String orgpid = checkNullParameter(request.getParameter("orgpid"));
			
			int orgUserCnt = 0;
			int lowOrgCnt = 0;
			//해당 부서의 사용자가 있는지 체크한다.
			orgUserCnt = UserStore.getOrgUserCount(orgid);
			//해당 부서의 하위부서가 있는지 확인한다.
			lowOrgCnt = OrgStore.getSubOrgCount(orgid);
			
			if(orgUserCnt > 0) {
				//현재 해당 부서에 소속된 사용자가 있으므로 부서를 삭제 할수 업다.
				return new ResponseVO(false,"303","해당 조직에 아직 사용자 존재");
			}else if(lowOrgCnt > 0) {
				//현재 하위부서가 있으므로 부서를 삭제 할수 업다.
				return new ResponseVO(false,"304","하위조직 존재");
			}
			
			OrgFactory.removeOrg(orgid);
		}catch(CreateFailureException cfe) {
			logger.error(cfe,cfe.fillInStackTrace());
		}catch (Exception e) {
			logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000","success");
	}
	
	/**
	 * Returns the stored property rows and the org record for "orgid". A missing id gives "103".
	 * If either lookup returns null, the response still has success true but code "202" and no
	 * data.
	 */
	public ResponseVO getUploadAccessDuration(HttpServletRequest request, HttpServletResponse response) {
		ResponseVO respVO = null;
		try {
			String orgid = request.getParameter("orgid");
			
			if(orgid == null || orgid.isEmpty()) {
				logger.error("[OrgMethod][getUploadAccessDuration] - orgid is Empty or NULL");
				return new ResponseVO(false,"103","orgid is empty or null");
			}
			List<HashMap<String, Object>> orgPropsList = OrgStore.getOrgPropsList(orgid);
			Org orgInfo = OrgStore.getOrg(orgid);
			
			if(orgPropsList == null || orgInfo == null) {
				respVO = new ResponseVO(true, "202", "조직 정보가 없습니다.");
			}else {
				HashMap<String, Object> dataMap = new HashMap<>();
				dataMap.put("org_props", orgPropsList);
				dataMap.put("org_info", orgInfo);
				respVO = new ResponseVO(true, "000", "success", dataMap);
			}
			
		}catch (Exception e) {
			logger.error(e,e.fillInStackTrace());
			respVO = new ResponseVO(false,"500","Server Exception");
		} 
		return respVO;
	}
	
	/**
	 * Creates one "<org name>_<name>" folder under the corporation's root project folder with the
	 * requested type, size and duration. It then stores the org properties and adds CIFS entries
	 * for the org's users. It follows the same steps and result codes as the hosting branch of
	 * addOrg.
	 */
	public ResponseVO insFolder(HttpServletRequest request, HttpServletResponse response) {
		ResponseVO respVO = null;
		
		try {
			LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
			
			String name = request.getParameter("name");
			String type = request.getParameter("type");
			String size = request.getParameter("size");
			String duration = request.getParameter("duration");
			String orgid = request.getParameter("orgid");
			
			Org org = OrgStore.getOrg(orgid);
			
			login.setTmp(size);
			ShareFolder rootTaskForce = RootFolderStore.getRootProjectFolder(login.getCorpid());
			
			String folderName = org.getName() + "_" + name;
			String chkFolder = ShareFolderStore.getChildFolder(rootTaskForce.getId(), folderName);
			if(!chkFolder.isEmpty()) return new ResponseVO(false, "302", "중복 폴더 존재");
			
			ShareFolder uploadFolder = CooperateFolderFactory.addFolder(folderName, rootTaskForce.getId(), login.getUserid());
			if(uploadFolder != null) {
				// "duration" and "type" are parsed as ints here, after the folder has already been
				// created, so a non-numeric value ends in "500" with the folder left in place.
				org.setTime(Integer.parseInt(duration));
				org.setDiskType(Integer.parseInt(type));
				
				if(OrgFactory.addOrgProps(org, uploadFolder)) {
					String path = "/"+RepositoryHelper.getDomainIndex(uploadFolder.getCorpid()) + uploadFolder.getPath();
					path = path.replace("\\", "/").replace("//","/");
					User adminInfo = SysConfManager.getSuperAdmin();
					//해당 부서에 속한 모든 사용자에 대해 cifs를 붙여준다.
					User[] userArray = UserStore.getUserList(orgid, adminInfo.getUserid(), 0, null, null);
					if(userArray != null && userArray.length > 0) {
						for(User user : userArray) {
							CIFSInfo cifsInfo = new CIFSInfo();
							String label = "";
							String[] tmpDisplay = uploadFolder.getDisplay().split("_");
							if(tmpDisplay == null || tmpDisplay.length < 2){
								label = uploadFolder.getDisplay();
							}else{
								label = tmpDisplay[1];
							}
							cifsInfo.setUserid(user.getUserid());
							cifsInfo.setPath(path);
							cifsInfo.setLabel(label);
							cifsInfo.setParent(uploadFolder.getId());
							cifsInfo.setType("DEFAULT");
							
							// Same letter search as in addOrg: 'Z' down to 'G', stopping at the
							// first mount path reported as unused.
							for(int i = 90;i>=71;i--) {
								String tmpValue = String.valueOf((char)i);
								cifsInfo.setMountpath(tmpValue);
								int mountCnt = CIFSStore.existMountPath(cifsInfo);
								if(mountCnt <= 0) break;
							}
							
							int mountCnt = CIFSStore.existMountInfo(cifsInfo);
							if(mountCnt <= 0) {
								CIFSStore.addCIFSInto(cifsInfo);
							}
						}
					}
					respVO = new ResponseVO(true, "000", "sucess");
				}else {
					respVO = new ResponseVO(false, "501", "DB insert Error");
				}
			}else {
				respVO = new ResponseVO(false, "502", "폴더 생성오류");
			}
		}catch(Exception e) {
			logger.error(e, e.fillInStackTrace());
			respVO = new ResponseVO(false, "500", "Server Exception");
		}
		
		return respVO;
	}
	
	/**
	 * Removes every property row whose index is listed in "idxArray" together with its content
	 * folder. Rows without "fi_folderid" are skipped silently, and the response is "000" unless an
	 * exception occurs.
	 */
	public ResponseVO delFolder(HttpServletRequest request, HttpServletResponse response) {
		ResponseVO respVO = null;
		try {
			String[] idxArray = request.getParameterValues("idxArray");
			for(String idx : idxArray) {
				HashMap<String, Object> propsInfo = OrgStore.getOrgPropsWithIdx(Integer.parseInt(idx));
				if(propsInfo.containsKey("fi_folderid")) {
					String folderid = propsInfo.get("fi_folderid").toString();
					ShareFolder contentFolder = ShareFolderStore.getFolder(folderid);
					
					// The repository path is read while the folder still exists and normalised to
					// forward slashes before being recorded.
					String folderPath = RepositoryHelper.getPath(contentFolder.getId());
					folderPath = folderPath.replaceAll("\\\\", "/");
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("path", folderPath);
					params.put("idx", idx);

					// The removal record, with path and idx, is written before the folder itself
					// is removed.
					OrgCreator.insRemoveOrgProps(params);
					
					ShareFolderFactory.removeFolder(contentFolder);
				}
			}
			
			respVO = new ResponseVO(true, "000", "sucess");
		}catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			respVO = new ResponseVO(false, "500", "Server Exception");
		}
		return respVO;
	}
	
	/**
	 * Applies only the fields whose new value differs from the "old_" value the client sent back:
	 * the display name, the disk size, and the time and type in the property row.
	 */
	public ResponseVO updFolder(HttpServletRequest request, HttpServletResponse response) {
		ResponseVO respVO = null;
		try {
			String orgid = request.getParameter("orgid");
			String folderid = request.getParameter("folderid");
			
			String name = request.getParameter("name");
			String oldName = request.getParameter("old_name");
			
			String type = request.getParameter("type");
			String oldType = request.getParameter("old_type");
			
			String size = request.getParameter("size");
			String oldSize = request.getParameter("old_size");
			
			String duration = request.getParameter("duration");
			String oldDuration = request.getParameter("old_duration");
			
			String idx = request.getParameter("idx");
			
			// -1 means "size unchanged". Otherwise it holds the new size in bytes, so size "10"
			// gives 10 * 1024 * 1024 = 10485760.
			long changeSize = -1;
			if(name != null && oldName != null) {
				if(!name.equals(oldName)) {
					Org org = OrgStore.getOrg(orgid);
					// The display name is rebuilt with the org prefix, so for org "Sales" a new
					// name "docs" becomes "Sales_docs".
					String folderName = org.getName() + "_" + name;
					ShareFolderFactory.updFolderDisplay(folderName, folderid);
				}
			}
			
			if(size != null && oldSize != null) {
				if(!size.equals(oldSize)) {
					changeSize = (Long.valueOf(size) * 1024 * 1024); 
					ShareFolderFactory.updFolderDiskSize(size, folderid);
				}
			}
			
			if(duration != null & oldDuration != null || (type != null && oldType != null) || changeSize >= 0) {
				String changeTime;
				String changeType;
				// When a value is unchanged or missing, the old value is sent, so updOrgProps
				// always receives a complete time and type pair.
				if(duration != null && !duration.equals(oldDuration)) {
					changeTime = duration;
				}else {
					changeTime = oldDuration;
				}
				
				if(type != null && !type.equals(oldType)) {
					changeType = type;
				}else {
					changeType = oldType;
				}
				ShareFolderFactory.updOrgProps(idx, changeTime, changeType, changeSize);
			}
			
			respVO = new ResponseVO(true, "000", "sucess");
		}catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			respVO = new ResponseVO(false, "500", "Server Exception");
		}
		return respVO;
	}
	
	/**
	 * Returns one page of org property status rows, adding to each row the current size of its
	 * folder under "use_size".
	 */
	public ResponseVO getOrgPropStatusList(HttpServletRequest request, HttpServletResponse response) {
		ResponseVO respVO = null;
		try {
			String type = request.getParameter("type");
			String value = request.getParameter("value");
			// A page size that parses to 0 falls back to 25. The start row is (page - 1) * offset,
			// so page 3 with 25 rows starts at 50, and a page of 0 or less starts at 0.
			int offset = getIntegerFromParameter(request.getParameter("offset")) == 0 ? 25 : getIntegerFromParameter(request.getParameter("offset"));
			int start = getIntegerFromParameter(request.getParameter("page")) <= 0 ? 0 : (getIntegerFromParameter(request.getParameter("page"))-1) * offset;
			
			HashMap<String, Object> statusObj = OrgStore.getOrgPropStatusList(type, value, start, offset);
			GrpFileController libFactory = new GrpFileController(request.getSession());
			
			String path = "";
			List<HashMap<String, Object>> statusList = (List<HashMap<String, Object>>)statusObj.get("status_list");
			User adminInfo = SysConfManager.getSuperAdmin();
			for(int i = 0;i<statusList.size();i++) {
				// The folder size is measured from the repository path on each call, so the cost
				// grows with the number of rows on the page.
				path = RepositoryHelper.getPath(statusList.get(i).get("folderid").toString());
				long useSize = QuotaChecker.getFolderSize(path);
				statusList.get(i).put("use_size", useSize);
			}
			
			statusObj.put("status_list", statusList);
			
			HashMap<String, Object> dataObj = new HashMap<>();
			dataObj.put("status_obj", statusObj);
			respVO = new ResponseVO(true, "000", "sucess", dataObj);
		}catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			respVO = new ResponseVO(false, "500", "Server Exception");
		}
		
		return respVO;
	}
	
	/**
	 * Lists legacy orgs that do not match and legacy orgs still waiting to be processed. A null
	 * list is replaced by an empty one, so both keys are always present in the data.
	 */
	public ResponseVO getMismatchOrgList(HttpServletRequest request, HttpServletResponse response) {
		ResponseVO respVO = null;
		
		List<Org> mismatchList = LegacyOrgStore.getMismatchOrgList();
		List<Org> remainingOrgList = LegacyOrgStore.getRemainingOrgList();
		
		if(mismatchList == null) mismatchList = new ArrayList<Org>();
		if(remainingOrgList == null) remainingOrgList = new ArrayList<Org>();
		
		HashMap<String, Object> dataObj = new HashMap<String, Object>();
		dataObj.put("mismatch_list", mismatchList);
		dataObj.put("remaining_list", remainingOrgList);
		
		respVO = new ResponseVO(true, "000", "sucess", dataObj);
		
		return respVO;
	}
	
	/**
	 * Applies admin decisions for legacy orgs, given as parallel arrays "new_name", "new_orgid"
	 * and "old_orgid" matched by index. An old id of "new" creates the org, and any other value
	 * renames an existing org to the new id. Individual failures are collected in "failed_list"
	 * instead of stopping the loop.
	 */
	public ResponseVO syncOrg(HttpServletRequest request, HttpServletResponse response) {
		ResponseVO respVO = null;
		try {
			LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
			
			String[] newName = request.getParameterValues("new_name");
			String[] newOrgid = request.getParameterValues("new_orgid");
			String[] oldOrgid = request.getParameterValues("old_orgid");
			
			// Returns null rather than a ResponseVO when any of the three arrays is missing or
			// empty.
			if(newName == null || newOrgid == null || oldOrgid == null || newName.length==0||newOrgid.length==0||oldOrgid.length==0) {
				return null;
			}
			
			boolean isSuccess = true;
			
			List<HashMap<String, String>> failedList = new ArrayList<HashMap<String, String>>();
			
			Org rootOrg = RootOrgStore.getRootOrg(login.getCorpid());
			
			// The loop bound is the length of "new_orgid", so the other two arrays need at least
			// as many entries.
			for(int i = 0;i<newOrgid.length;i++) {
				if("new".equals(oldOrgid[i])) {
					Org newOrg = new Org();
					
					newOrg.setUserid(login.getUserid());
					newOrg.setCorpid(login.getCorpid());
					newOrg.setOrgid(newOrgid[i]);
					newOrg.setName(newName[i]);
					
					Org tempOrg = LegacyOrgStore.getLeacyOrgTempInfo(newOrgid[i]);
					// The parent comes from the legacy temp record when that record names one that
					// exists in OrgStore. Otherwise the corporation's root org is used.
					if(tempOrg == null || (tempOrg.getOrgpid() == null || tempOrg.getOrgpid().isEmpty())) {
						newOrg.setOrgpid(rootOrg.getOrgid());
					}else {
						Org parentOrg = OrgStore.getOrg(tempOrg.getOrgpid());
						if(parentOrg != null && !parentOrg.getOrgid().isEmpty()) {
							newOrg.setOrgpid(parentOrg.getOrgid());
						}else {
							newOrg.setOrgpid(rootOrg.getOrgid());
						}
					}
					
					if(OrgFactory.addOrg(newOrg)) {
						// The legacy temp row is deleted only after a successful insert, so failed
						// entries remain listed as remaining orgs.
						LegacyOrgCreator.delLegacyOrgTemp(newOrg.getOrgid());
					}else {
						isSuccess = false;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("orgid", newOrg.getOrgid());
						map.put("name", newOrg.getName());
						map.put("targetid", "");
						map.put("type", "Failed to insert organization");
						failedList.add(map);
					}
				}else {
					Org targetOrg = OrgStore.getOrg(oldOrgid[i]);
					if(targetOrg != null) {
						if(OrgFactory.updOrgid(targetOrg, newOrgid[i])) {
							LegacyOrgCreator.delLegacyOrgTemp(newOrgid[i]);
						}else {
							isSuccess = false;
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("orgid", newOrgid[i]);
							map.put("name", newName[i]);
							map.put("targetid", oldOrgid[i]);
							map.put("type", "update failed for the target organization");
							failedList.add(map);
						}
					}else {
						isSuccess = false;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("orgid", newOrgid[i]);
						map.put("name", newName[i]);
						map.put("targetid", oldOrgid[i]);
						map.put("type", "No target organization exists.");
						failedList.add(map);
					}
				}
			}
			
			// With Excel legacy enabled, org info is rebuilt directly. Otherwise it is rebuilt
			// only when makeLegacyOrgInfo returns false, and a true result is reported as orgs
			// still waiting for a decision.
			if(Conf.getUseExcellegacy()) {
				LegacyOrgProcess.makeOrgInfo();
			}else if(!LegacyOrgProcess.makeLegacyOrgInfo()){
				LegacyOrgProcess.makeOrgInfo();
			}else {
				isSuccess = false;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "There are some organization to decide.");
				failedList.add(map);
			}
			
			HashMap<String, Object> dataObj = new HashMap<>();
			dataObj.put("failed_list", failedList);
			
			String msg = (isSuccess) ? "sucess" : "There is a failure in the operation.";
			
			// The code is "000" even when some entries failed. The success flag, the message and
			// "failed_list" carry the outcome.
			respVO = new ResponseVO(isSuccess, "000", msg, dataObj);
			
		}catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			respVO = new ResponseVO(false, "500", "Server Exception");
		}
		return respVO;
	}
	
	/**
	 * Each "order_info" value has the form "orgid###order". For example, "D100###3" sets org
	 * D100's order to 3 and saves it. After the loop, an audit entry naming the parent "parentid"
	 * is written.
	 */
	public ResponseVO changeOrder(HttpServletRequest request, HttpServletResponse response){
		String[] orderObj = request.getParameterValues("order_info");
		if(orderObj != null){
			Org targetOrg = null;
			try {
				// Updates are saved one at a time, so an exception partway through leaves the
				// earlier entries already saved and returns "500".
				for(String tmpOrder : orderObj){
					String[] splitObj = null;
					if(tmpOrder != null && !tmpOrder.isEmpty()){
						splitObj = tmpOrder.split("###");
						targetOrg = OrgStore.getOrg(splitObj[0]);
						targetOrg.setOrder(Integer.parseInt(splitObj[1]));
						OrgCreator.updateOrg(targetOrg);
					}
				}
			}catch (Exception e) {
				return new ResponseVO(false,"500","server error");
			}
		}
		String parentid = request.getParameter("parentid");
		Org parentOrg = OrgStore.getOrg(parentid);
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
		//감사로그 추가
		LogWriter.auditLog(login.getUserid(), "modifyDept", String.format("The order of the '%s' sub-departments has changed.", parentOrg.getName()), true);
		return new ResponseVO(true,"000","sucess");
	}
	
	
	
	/**
	 * Returns the whole org tree below the root org of the logged-in admin's corporation under
	 * "treeList".
	 */
	public ResponseVO getOrgTree(HttpServletRequest request, HttpServletResponse response) {
		ResponseVO respVO = null;
		HashMap<String, Object> dataMap = new HashMap<>();
		try {
			LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
			Org org =RootOrgStore.getRootOrg(login.getCorpid());
			List<Org> orgList = OrgStore.getAllOrgTreeList(org.getOrgid());
			dataMap.put("treeList", orgList);
			respVO = new ResponseVO(true, "000", "success", dataMap);
		}catch (Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return respVO;
	}
	
	/**
	 * Returns the org list with leader details from OrgFactory under "org_leader_list".
	 */
	public ResponseVO getOrgLeaderInfo(HttpServletRequest request, HttpServletResponse response) {
		ResponseVO respVO = null;
		HashMap<String, Object> dataMap = new HashMap<>();
		try {
			List<HashMap<String, Object>> orgList = OrgFactory.getOrgIncludingLeader();
			dataMap.put("org_leader_list", orgList);
			respVO = new ResponseVO(true, "000", "success", dataMap);
		}catch (Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return respVO;
	}
	
	/**
	 * Makes "userid" the leader of "orgid" and refreshes the server's org info. The update is
	 * skipped when existsOrgLeader already reports a match, and success is returned in both cases.
	 */
	public ResponseVO changeOrgLeader(HttpServletRequest request, HttpServletResponse response) {
		ResponseVO respVO = null;
		String orgid = request.getParameter("orgid");
		String userid = request.getParameter("userid");
		try {
			int leaderCnt = OrgStore.existsOrgLeader(orgid, userid);
			if(leaderCnt <= 0) {
				OrgCreator.updOrgLeader(orgid, userid);
				//서버에 orgInfo 업데이트
				SysConfManager.updOrgInfo(orgid);
			}
			respVO = new ResponseVO(true, "000", "success");
		}catch (Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return respVO;
	}
	/**
 	 * Org에 속한 사용자 리스트
 	 */
	public ResponseVO getOrgUserList(HttpServletRequest request,
			HttpServletResponse response) {
		// Unlike the CIFS steps in addOrg and insFolder, this lookup passes an empty requester id
		// instead of the super admin's id.
		String orgid = request.getParameter("orgid");
		if(orgid != null && !orgid.isEmpty()) {
			User[] orgUsers = UserStore.getUserList(orgid, "", 0, null, null);
			HashMap<String, Object> dataMap = new HashMap<>();
			dataMap.put("user_list", orgUsers);
			return new ResponseVO(true, "000", "success", dataMap);
		}else {
			return new ResponseVO(false, "103", "parameter is empty");
		}
	}
	
	
}
