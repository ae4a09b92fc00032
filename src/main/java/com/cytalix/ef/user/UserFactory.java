/*
 * Manages user accounts against the user, folder, permission, CIFS and approval stores. It adds,
 * modifies and removes users, changes passwords, reports the user-licence limit and registers or
 * releases approval agents. addUser checks the licence and hashes the password before storing the
 * user. It then builds a private folder and a trash folder with permissions, plus optional collect
 * and CIFS mount entries. removeUser records the deletion, then clears folders, tags, CIFS entries
 * and permissions. The account-changing methods are static synchronized, so they run one at a time
 * on the class lock, and licence data comes from GrpFileController's product JSON.
 */
package com.cytalix.ef.user;

import com.cytalix.commons.crypto.exceptions.CryptoException;
import com.cytalix.ef.cert.EFCertificate;
import com.cytalix.ef.cert.ExpireLimitException;
import com.cytalix.ef.cert.ServerkeyValidateException;
import com.cytalix.ef.cert.UserLimitException;
import com.cytalix.ef.cifs.CIFSInfo;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.search.AgentSearchMethod;
import com.cytalix.ef.session.SessionManager;
import com.cytalix.ef.store.dbstore.approval.ApprovalCreator;
import com.cytalix.ef.store.dbstore.approval.ApprovalStore;
import com.cytalix.ef.store.dbstore.cifs.CIFSStore;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.policy.PolicyStore;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.QuotaManager;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderCreator;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.transmit.TransmissionCreator;
import com.cytalix.ef.store.dbstore.user.UserCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.SHA256Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 사용자 조작에 대한 구성을 제공한다.
 */
public class UserFactory {
	private static EFCertificate cert = null;

	/**
	 * The licence limit surfaces as UserLimitException, but every exception after it is caught and
	 * turned into false, as is a refused insert. Steps are not undone, so a failure midway leaves
	 * earlier rows such as the user, the password log or folders stored. The folder argument is
	 * read only for its disk size, which the new private folder receives.
	 */
	public static synchronized boolean addUser(User user, ShareFolder folder) throws UserException, CreateFailureException, ServerkeyValidateException,
			ExpireLimitException, CryptoException, UserLimitException {

		MultiLang lang = new MultiLang(Conf.getHostLanguage());

		//사용자 라이센스 제한 +1  > isUserLicenseLimited
		boolean isLicense = isUserLicenseLimited(UserStore.getUserCount());
		// When IS_OUTSIDE_SERVER is "1" the licence limit is not enforced, and every new user gets
		// private folders whatever their level.
		boolean isOutside = SysConfManager.getSystem().getString("IS_OUTSIDE_SERVER").equals("1");

		System.out.println("isLicense===================>" + isLicense);
		System.out.println("isOutside===================>" + isOutside);
		if(!isOutside && isLicense)
			throw new UserLimitException("계정생성 라이센스 제한");
			
		try{
			// The three returned values are used in order as hash, salt and extended password;
			// hash and salt also go to the password log, which modifyUserpassword later compares
			// against.
			String [] passwdObj = UserPasswdHelper.generatePassword(user, true, false);
			user.setPasswd(passwdObj[0]);
			user.setSalt(passwdObj[1]);
			user.setPasswd_ex(passwdObj[2]);
	
			user.setUseSync("Y");
	
			boolean isAdd = UserCreator.addUserInfo(user);
			if(!isAdd)
				return false;
			// Flag "0" marks a non-temporary password, matching the isTemp mapping used by the
			// password-change methods.
			UserCreator.insUserPasswordLog(user.getUserid(), user.getPasswd(), user.getSalt(), "0");
			//외부접속서버 권한 추가
			if(isOutside || !PermissionChecker.isType(2, user.getLevel())){
				ShareFolder userFolder = new ShareFolder();;
				// The root private folder is loaded as a template: its id becomes the parent id,
				// and the object returned by addFolder replaces it so its id feeds the permission
				// and the trash folder's parent.
				userFolder = RootFolderStore.getRootPrivateFolder(user.getCorpid());
	
				userFolder.setDiskused(0);
				userFolder.setPid(userFolder.getId());
				// The folder name is "." plus the userid, e.g. ".kim"; the display is the plain
				// name for type "1" and the name plus the localized private-folder suffix
				// otherwise.
				userFolder.setName("." + user.getUserid());
				if(user.getType() != null && !user.getType().isEmpty()) {
					if("1".equals(user.getType())) {
						userFolder.setDisplay(user.getName());
					} else {
						userFolder.setDisplay(user.getName() + lang.getString("SUC_PRIVATEFOLDER"));
					}
				} else {
					userFolder.setDisplay(user.getName() + lang.getString("SUC_PRIVATEFOLDER"));
				}
				userFolder.setUserid(user.getUserid());
				userFolder.setType(Resource.SYSTEM | Resource.FOLDER | Resource.PRIVATE);
				userFolder.setDisksize(folder.getDisksize());
	
				userFolder = ShareFolderFactory.addFolder(userFolder);
	
				// Only the first white-list entry's "value" is used as the collect sub-path; an
				// empty or null list just logs.
				List<Map<String, Object>> whiteList = PolicyStore.getCollectTargetWhiteList("1");
				if(whiteList != null && whiteList.size() > 0) {
					createCollectsFolder(user.getUserid(), whiteList.get(0).get("value").toString());
				} else {
					Logger.info("!!!! no target white collectfolder");
				}
	
				// Both folders get the same grant: target PRIVATE, the user as target id,
				// removable and descent 0, perm 15.
				Permission perm = new Permission();
				perm.setCorpid(userFolder.getCorpid().toUpperCase());
				perm.setFolderid(userFolder.getId());
				perm.setTarget(Resource.PRIVATE);
				perm.setTargetid(user.getUserid());
				perm.setRemovable(0);
				perm.setDescent(0);
				perm.setPerm(15);
	
				PermissionCreator.addPermission(perm);
	
				ShareFolder trashFolder = new ShareFolder();
				trashFolder = RootFolderStore.getRootPrivateFolder(user.getCorpid());
	
				trashFolder.setPid(userFolder.getId());
				trashFolder.setName(".trash");
				trashFolder.setDisplay(lang.getString("SUC_RECYCLEBIN"));
				trashFolder.setUserid(user.getUserid());
				trashFolder.setType(Resource.SYSTEM | Resource.FOLDER | Resource.TRASH);
				// A non-numeric trash keep-term makes parseInt throw, so addUser returns false
				// with the user and private folder already stored.
				trashFolder.setKeepterm(Integer.parseInt(Conf.getTrashKeepterm()));
				trashFolder.setDisksize(0);
	
				trashFolder = ShareFolderFactory.addFolder(trashFolder);
	
				perm = new Permission();
				perm.setCorpid(trashFolder.getCorpid().toUpperCase());
				perm.setFolderid(trashFolder.getId());
				perm.setTarget(Resource.PRIVATE);
				perm.setTargetid(user.getUserid());
				perm.setRemovable(0);
				perm.setDescent(0);
				perm.setPerm(15);
	
				PermissionCreator.addPermission(perm);
			}
	
			// With web hosting enabled, one default CIFS entry is prepared for each property row
			// of the user's org.
			if(SysConfManager.getSystem().getInt("WEB_HOSTING_SERVER_USE") > 0){//webhosting 서버 사용할 경우 기본 CIFS 정보 등록해야한다..
				List<HashMap<String, Object>> orgPropsList = OrgStore.getOrgPropsList(user.getOrgid());
				if(orgPropsList != null){
					for(HashMap<String, Object> orgProps : orgPropsList){
						ShareFolder uploadFolder = ShareFolderStore.getFolder(orgProps.get("folderid").toString());
						String path = "/" + RepositoryHelper.getDomainIndex(uploadFolder.getCorpid()) + uploadFolder.getPath();
						path = path.replace("\\", "/").replace("//", "/");
	
						CIFSInfo cifsInfo = new CIFSInfo();
	
											String label = "";//label 은 표시명에서 추출...없으면 원래 label
											// The label is the text after the first underscore,
											// e.g. "Sales_Upload_2" gives "Upload"; a display with
											// no underscore is used whole.
											String[] tmpDisplay = uploadFolder.getDisplay().split("_");
											if(tmpDisplay != null && tmpDisplay.length >= 2){
													label = tmpDisplay[1];
											}else{
													label = uploadFolder.getDisplay();
											}
	
						cifsInfo.setUserid(user.getUserid());
						cifsInfo.setPath(path);
						cifsInfo.setLabel(label);
						cifsInfo.setParent(uploadFolder.getId());
						cifsInfo.setType("DEFAULT");
						//mount path 중복체크
						for(int ch=90; ch >= 71; ch--){
							String drive = String.valueOf((char)ch);
													cifsInfo.setMountpath(drive);
													int existCnt = CIFSStore.existMountPath(cifsInfo);
													if(existCnt <= 0) break;
											}
	
						// The entry is inserted only when existMountInfo finds no match, so
						// repeated runs for the same user and folder add nothing.
						int existCnt = CIFSStore.existMountInfo(cifsInfo);
						if(existCnt <= 0)
							CIFSStore.addCIFSInto(cifsInfo);
	
					}
				}
			}
	
			//사용자 추가시 사용자 정보 처리 해준다.
			SysConfManager.updUserInfo(user.getUserid());
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}

		
		return true;
	}

	/**
	 * The store update and cached user info come first; the quota is updated only for a non-empty
	 * drive id, and a null drive or id throws.
	 */
	public static synchronized boolean modifyUser(User user) throws UserException, InvalidUserException, CreateFailureException {

		UserCreator.modifyUserInfo(user);
		SysConfManager.updUserInfo(user.getUserid());

		ShareFolder userFolder = user.getDrive();

		if(!userFolder.getId().equals("")) {
			QuotaManager.updateDisksize(userFolder.getId(), userFolder.getDisksize());
		}

		return true;
	}

	/**
	 * Applies the legacy store update and cache refresh without the quota step, reporting any
	 * exception as false instead of throwing.
	 */
	public static synchronized boolean modifyUserForLegacy(User user) {

		try {
			UserCreator.modifyUserInfoForLegacy(user);
			SysConfManager.updUserInfo(user.getUserid());
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * insertRemoveUser runs first because its returned id becomes "did" in the backup record.
	 * Folder, tag, backup and CIFS cleanup happen only when the drive id is non-empty; permission
	 * removal, super-admin reassignment and cache removal happen for every user.
	 */
	public static synchronized boolean removeUser(User user, boolean log) throws UserException, InvalidUserException, CreateFailureException {

			int idx = insertRemoveUser(user.getUserid());

			UserCreator.removeUser(user.getUserid());

			//비밀폴더 관련 사용자 정보도 삭제해줘야한다.
			if(SysConfManager.getSystem().getBoolean("SECRET_FOLDER_USE")){
				ShareFolderCreator.delSecretFolderUserWithUserId(user.getUserid());
			}

			if(user.getDrive().getId() != null && !user.getDrive().getId().isEmpty()){

				ShareFolder userFolder = ShareFolderStore.getFolder(user.getDrive().getId());
				String backup = userFolder.getPath();
				backup = backup.replace("/", "_").replace("\\", "_").replace(".", "");
				// Path "/1/.kim" becomes "_1_kim", so dest is the backup directory, a separator,
				// then "_1_kim_backup_" and a 14-digit timestamp.
				String dest = Conf.getBackupPath() + File.separator + backup + "_backup_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

				// The user's corpid is copied onto the loaded folder before removeFolder is given
				// it.
				userFolder.setCorpid(user.getCorpid());
				ShareFolderFactory.removeFolder(userFolder);

				//삭제한  사람의 태그 등 삭제
				AgentSearchMethod search = new AgentSearchMethod();
				search.delTag(user.getUserid());

				// dest is computed either way, but a deletion record of type 0 with that path is
				// queued only when backup is enabled.
				if(Conf.useBackup()) {

					HashMap<String,Object> params = new HashMap<String,Object>();
					params.put("did", idx);
					params.put("type", 0);
					params.put("path", dest);

					TransmissionCreator.insDeleteFolder(params);
				}


				//cifs 정보 삭제해 주자.
				CIFSStore.deleteCIFSInfoWhenDeleteUser(user.getUserid());
				
					//사용자 삭제할때 기본 공유폴더도 삭제해주자.
				try{
					// Any error loading or removing the sync folder is swallowed, so removal goes
					// on to the permission and admin steps.
					ShareFolder syncFolder = RootFolderStore.getSyncFolder(user.getCorpid(), user.getUserid());
					ShareFolderFactory.removeFolder(syncFolder);
				}catch(Exception ex){}
			}

			PermissionCreator.removeSystemPermission(user.getUserid(), Resource.PRIVATE);

			//사용자를 삭제시 슈퍼관리자 정보를 변경한다.
			ShareFolderCreator.modifySuperAdminId(user.getUserid());

			ShareFolderCreator.modifyLinkFolerOwenerToSuperAdmin(user.getUserid());//사용자 삭제시 연결폴더 소유자를 슈퍼관리자로 변경

			SysConfManager.removeUserInfo(user.getUserid());

		return true;
	}

	public static synchronized boolean removeUser(User user) throws UserException, InvalidUserException, CreateFailureException {
		// Uses false for the log flag; removeUserForLegacy passes true and turns any exception
		// into false.
		return removeUser(user, false);
	}

	public static synchronized boolean removeUserForLegacy(User user) {
		try {
			return removeUser(user, true);
		}catch(Exception ex){
			return false;
		}
	}

	private static int insertRemoveUser(String userid) {
		// Returns the id of the stored deletion record, which removeUser uses as the backup
		// record's "did".
		return UserCreator.insertRemoveUser(userid);
	}

	/**
	 * Not limited only when product info is null, or is valid with user_licenses above the count;
	 * invalid, a missing key or a JSON error count as limited. With user_licenses 5, a count of 4
	 * gives false and a count of 5 gives true.
	 */
	private static boolean isUserLicenseLimited(int currentUserCnt) {
		//사용자 라이센스 제한
		GrpFileController gfc = new GrpFileController();
		JSONObject productObj = gfc.getProductInfo();
		
		//productInfo not set
		if(productObj == null){
			Logger.info("####\tProduct Info is null");
			return false;
		}
		
		try{
			//valid : false
			if(!productObj.has("valid") || !productObj.getBoolean("valid")){
				Logger.info("####\tProduct key is not valid");
				return true;
			}
			//limit important!! "user_licenses"
			//if no exist param, all limited..
			if(!productObj.has("user_licenses")){
				return true;
			}
			int limitCnt = productObj.getInt("user_licenses");
			if(currentUserCnt >= limitCnt) {
				Logger.error("##### user licenses Limited : [current: " + currentUserCnt + " ] [limiteCnt: " + limitCnt + "]");
				return true;
			}
			return false;
		}catch(Exception ex){
			Logger.error(ex, ex.fillInStackTrace());
			return true;
		}
	}
	
	/**
	 * Returns user_licenses from valid product info; null info, invalid product, a missing key and
	 * a JSON error all give 0, so 0 does not tell these cases apart.
	 */
	public static int getUserLicenseCnt() {
			//사용자 라이센스 제한
			GrpFileController gfc = new GrpFileController();
			JSONObject productObj = gfc.getProductInfo();
			
			//productInfo not set
			if(productObj == null){
				return 0;
			}
			
			try{
				//valid : false
				if(!productObj.has("valid") || !productObj.getBoolean("valid")){
					return 0;
				}
				//limit important!! "user_licenses"
				//if no exist param, no licenses..
				if(!productObj.has("user_licenses")){
					return 0;
				}
				
				int limitCnt = productObj.getInt("user_licenses");
				
				return limitCnt;
			}catch(Exception ex){
				Logger.error(ex, ex.fillInStackTrace());
				return 0;
			}
			
	}
	
	/**
	 * Returns the user_id of a connected session on machineName, or "" when there is none or any
	 * call fails.
	 */
	public static String getUseridFromActiveSession(String machineName, HttpSession session) {
		String returnUserId = "";
		try {
			GrpFileController gfc = new GrpFileController(session);
			JSONObject activeSessionObj = gfc.getActiveSession();
			JSONArray sessionArray =  new JSONArray();
			// A missing "result" key throws, so the method logs and returns "".
			if(activeSessionObj != null && activeSessionObj.getBoolean("result")) {
				sessionArray = activeSessionObj.getJSONArray("active_sessions");
			} 
			HashMap<String, JSONObject> sessionMap = new HashMap<>();
			for (int i = 0; i < sessionArray.length(); i++) {
				// Sessions are keyed by machine_name, so a later entry for the same machine
				// replaces an earlier one.
				sessionMap.put(sessionArray.getJSONObject(i).getString("machine_name"), sessionArray.getJSONObject(i)); 
			}
			if(sessionMap.containsKey(machineName) && sessionMap.get(machineName).getBoolean("is_connected")) {
				returnUserId = sessionMap.get(machineName).getString("user_id");
			}
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return returnUserId;
	}
	
	/**
	 * Sets the new password without the history check and leaves the sync flag unchanged. A null
	 * user from getUser fails inside the try and yields result false.
	 */
	public static HashMap<String, Object> modifyUserpasswordNotCheck(String userid, String passwd, boolean isTemp) {
		HashMap<String, Object> returnObj = new HashMap<String, Object>();
		User user = UserStore.getUser(userid);
		
		try{
			// The plain password is placed on the user first because generatePassword reads it,
			// and its outputs overwrite it with the stored forms.
			user.setPasswd(passwd);
			user.setInsaSync("T");
			String [] passwdObj = UserPasswdHelper.generatePassword(user, false, false);
			user.setPasswd(passwdObj[0]);
			user.setSalt(passwdObj[1]);
			user.setPasswd_ex(passwdObj[2]);

			UserCreator.modifyUserPasswd(user);
			UserCreator.insUserPasswordLog(user.getUserid(), user.getPasswd(), user.getSalt(), isTemp ? "1" : "0");

			SessionManager.getInstance().removeUserTable(userid);
		}catch(Exception ex){
			Logger.error(ex, ex.fillInStackTrace());
			returnObj.put("result" , false);
			return returnObj;
		}
		returnObj.put("result" , true);
		return returnObj;
	}

	public static HashMap<String, Object> modifyUserpassword(String userid, String passwd, boolean isTemp) {
		HashMap<String, Object> returnObj = new HashMap<String, Object>();
		// A zero or negative TEMP_PASSWORD_KEEP falls back to 7, passed as keep_term to the
		// history query.
		int keepTerm = SysConfManager.getSystem().getInt("TEMP_PASSWORD_KEEP");
		keepTerm = keepTerm <= 0 ? 7 : keepTerm;
		
		HashMap<String, Object> params = new HashMap<String, Object> ();
		params.put("user_id", userid);
		params.put("keep_term", keepTerm);
		
		List<HashMap<String, Object>> oldPassList = UserStore.getUserPasswordLog(params);
		if(oldPassList != null) {
			// At most three history rows are checked, e.g. five rows returned gives three
			// comparisons, in the order the query returns them.
			int cnt = oldPassList.size() < 3 ? oldPassList.size() : 3;
			boolean isSame = false;
			
			try {
				for (int i = 0; i < cnt; i++) {
					if(SHA256Util.authenticate(passwd, oldPassList.get(i).get("passwd").toString(), oldPassList.get(i).get("salt").toString())) {
						isSame = true;
					}
				}
			} catch (Exception e) {
				// An exception ends the comparisons but keeps isSame as found so far, so the
				// change goes ahead unless a match came first.
				Logger.error(e, e.fillInStackTrace());
			}
			
			// A reused password is refused with result false and msg "password match", before the
			// user is loaded.
			if(isSame) {
				returnObj.put("result", false);
				returnObj.put("msg", "password match");
				return returnObj;
			}
		}
		
		User user = UserStore.getUser(userid);
		try{
			user.setPasswd(passwd);
			user.setInsaSync("T");
			
			String [] passwdObj = UserPasswdHelper.generatePassword(user, false, false);
			user.setPasswd(passwdObj[0]);
			user.setSalt(passwdObj[1]);
			user.setPasswd_ex(passwdObj[2]);
			
			//비밀번호 변경시 동기화 사용자 설정을 해제한다.
			user.setUseSync("");

			UserCreator.modifyUserPasswd(user);
			UserCreator.insUserPasswordLog(user.getUserid(), user.getPasswd(), user.getSalt(), isTemp ? "1" : "0");

			// Runs only after both the password update and the log insert succeed.
			SessionManager.getInstance().removeUserTable(userid);
		}catch(Exception ex){
			Logger.error(ex, ex.fillInStackTrace());
			returnObj.put("result" , false);
			return returnObj;
		}
		returnObj.put("result" , true);
		return returnObj;
	}

	/**
	 * For white-list value "C:\Work" the path becomes the drive's repository path, then
	 * "Collects", then "C\Work", with every backslash turned to a slash. Nothing happens for an
	 * unknown user or an empty drive id, and the mkdirs result is not checked.
	 */
	public static void createCollectsFolder(String userid, String whiteCollectFolderPath) {
		User user = UserStore.getUser(userid);
		if(user != null && user.getDrive() != null && user.getDrive().getId() != null && !user.getDrive().getId().isEmpty()){
			String path = RepositoryHelper.getPath(user.getDrive().getId());
			path += File.separator + "Collects" + File.separator + whiteCollectFolderPath.replace(":", "");
			path = path.replace("\\", "/");

			File dir = new File(path);
			if(!dir.exists()) {
				dir.mkdirs();
				Logger.info("Create Collects Folder User : " + user.getName() + "(" + user.getUserid() + ")");
			}
		}
	}
	
	//결재대행위임등록
		public static boolean insTakeoutAgency(String approver, String agency, String org_id){
			// An empty agent or null org_id returns false before any lookup.
			if(agency == null || agency.isEmpty()) return false;
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			if(org_id == null) {
				Logger.info("orgid info is not match");
				return false;
			}
			
			// Any agency already registered for this org_id is deleted only after the approver
			// and agent are checked, so a false return leaves the existing agency in place.
			params.put("org_id", org_id);
			
			// getUserInfo returning null means the approver is unknown.
			HashMap<String, Object> approverInfo = SysConfManager.getUserInfo(approver);
			if(approverInfo == null){
				Logger.info("approver info is not match");
				return false;
			}
			
			HashMap<String, Object> agencyInfo = SysConfManager.getUserInfo(agency);
			if(agencyInfo == null){
				Logger.info("agent info is not match");
				return false;
			}
			
			//이미 등록된 결재 대행이 존해하면 기존꺼를 지우자!!
			int existsCnt = ApprovalStore.existsTakeoutAgent(params);
			
			if(existsCnt > 0){
				ApprovalCreator.delTakeoutUser(params);
			}
			
			// approver and agent are added only after the existence check and delete, so those
			// calls match on org_id alone.
			params.put("approver", approver);
			params.put("agent", agency);
			
			try{
				ApprovalCreator.insTakeoutUser(params);
				
				// The audit entry is written under the approver's id, then initOrgInfo reloads
				// department data.
				LogWriter.auditLog(approver, "modifyUser", String.format("'%s(%s)' has registered '%s(%s)' as an approving agnet.", approverInfo.get("name").toString(), approverInfo.get("userid").toString(), agencyInfo.get("name").toString(), agencyInfo.get("userid").toString()), true);
				SysConfManager.initOrgInfo();//부서정보 등록하자.
				return true;
			}catch(Exception ex){
				return false;
			}
		}
		
		/**
		 * Deletes by approver, agent and org_id without checking they exist. If a user-info lookup
		 * returns null, the delete has already run when the audit message throws, and the method
		 * returns false.
		 */
		public static boolean delTakeoutAgency(String approver, String agency, String org_id){
			if(agency == null || agency.isEmpty()) return false;
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("approver", approver);
			params.put("agent", agency);
			params.put("org_id", org_id);
			
			HashMap<String, Object> approverInfo = SysConfManager.getUserInfo(approver);
			HashMap<String, Object> agencyInfo = SysConfManager.getUserInfo(agency);
			
			try{
				ApprovalCreator.delTakeoutUser(params);
				
				LogWriter.auditLog(approver, "modifyUser", String.format("'%s(%s)' has released approval agent '%s(%s)'.", approverInfo.get("name").toString(), approverInfo.get("userid").toString(), agencyInfo.get("name").toString(), agencyInfo.get("userid").toString()), true);
				SysConfManager.initOrgInfo();//부서정보 등록하자.
				return true;
			}catch(Exception ex){
				return false;
			}
		}
}
