/*
 * Handles admin requests about folders: each public method reads servlet parameters, calls static
 * store, creator and manager classes, and returns a ResponseVO made of a success flag, a status
 * code, a message and sometimes a data map. Most methods that need the acting administrator read a
 * LoginSessionListener from the session attribute "EF_ADMIN_LOGIN"; removeWholeShared reads
 * "EF_LOGIN" instead. The two backup-folder methods share a state rule: a backup record must have
 * transfer "0", and moving it sets 1 while deleting it sets 2. Apart from the static logger, the
 * class holds no state, so calls need no set order.
 */
package com.cytalix.ef.protocol.admin;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.org.OrgFactory;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.protocol.DefaultMethod;
import com.cytalix.ef.protocol.NotAvailableException;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.cifs.CIFSStore;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.org.RootOrgStore;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.perm.PermissionStore;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.QuotaChecker;
import com.cytalix.ef.store.dbstore.resource.QuotaManager;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderCreator;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.transmit.TransmissionCreator;
import com.cytalix.ef.store.dbstore.transmit.TransmissionStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.PushCommon;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 폴더관련 클래스
 * 
 */
public class FolderMethod extends DefaultMethod {

	/**
	 * Shared by every instance; the two backup-folder methods log their errors through
	 * com.cytalix.ef.util.Logger instead of this one.
	 */
	private static Logger logger = Logger.getLogger(FolderMethod.class);

	/**
	 * 폴더 할당량 수정.
	 * */
	public ResponseVO modifyFolderSize(HttpServletRequest request, HttpServletResponse response) {
		// Any failure, a bad number in foldersize included, falls through to the 500 response.
		try {
			RequestWrapper req = new RequestWrapper(request);
			String fid = req.getString("fid");
			// The admin value is scaled by 1024 before it is stored. For example, 500 becomes
			// 512000, and getFolderTree divides disksize by 1024 to show 500 again.
			long folderSize = req.getLong("foldersize") * 1024;

			ShareFolderStore.getFolder(fid);
			QuotaManager.updateDisksize(fid, folderSize);
		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}

		return new ResponseVO(true, "000", "success");
	}

	/*
	 * 백업된 폴더를 원하는 경로로 이동한다. idx,type 삭제정보 orgid 이동위치
	 */
	public ResponseVO startTransferBackupFoler(HttpServletRequest request, HttpServletResponse response) {
		try {

			// The language comes from the host configuration, not the request, and is used only to
			// format the destination folder name.
			MultiLang lang = new MultiLang(Conf.getHostLanguage());

			String idx = request.getParameter("idx");
			String type = request.getParameter("type");
			String orgid = request.getParameter("orgid");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("idx", idx);
			params.put("type", type);

			// The backup record is looked up by the idx and type pair; a missing record gives code
			// 202.
			HashMap<String, Object> delInfo = TransmissionStore.getBackupInfo(params);
			// 삭제된 폴더 이동이 완료 된 정보인지 체크한다.

			if (null == delInfo) {
				return new ResponseVO(false, "202", "삭제 정보없음");
			}
			// Only records still at transfer "0" may be moved. After a move (1) or a delete (2),
			// the same idx and type get 305, so one backup cannot be handled twice.
			if (!"0".equals(delInfo.get("transfer").toString())) {
				return new ResponseVO(false, "305", "delete_info is state information does not match.");
			}
			// Backslashes become forward slashes, so Windows-style stored paths match the slash
			// form used for destPath.
			String backPath = delInfo.get("path").toString().replaceAll("\\\\", "/");
			// The destination is the repository folder of the organization given by orgid; the
			// backup is placed directly inside it.
			Org org = OrgStore.getOrg(orgid);
			ShareFolder orgFolder = ShareFolderStore.getFolder(org.getFolderid());
			String destPath = RepositoryHelper.getPath(orgFolder);
			// 이동 폴더명을 다국어 형식(AL_000433)으로 생성한다.
            String name = String.format(lang.getString("AL_000433"), delInfo.get("name") != null ? delInfo.get("name").toString() : "");
			// When the record has no name, an empty string goes into the template. The result is
			// joined with File.separator and then slash-normalized.
			destPath = new StringBuilder(destPath).append(File.separator).append(name).toString().replaceAll("\\\\", "/");
			//카운트를 증가하면서 중복 폴더명에 숫자를 붙인다.
			int i = 1;
			// Adds a numeric suffix until the path does not exist, removing the previous suffix
			// first. For example, if "X" exists it tries "X_1"; if that exists it strips "_1" and
			// tries "X_2".
			while (true) {
				File f = new File(destPath);
				if (!f.exists())
					break;

				String prevSuffix = "_" + (i - 1);
				if (destPath.endsWith(prevSuffix)) {
					destPath = destPath.substring(0, destPath.length() - prevSuffix.length());
				}

				destPath = new StringBuilder(destPath).append("_").append(i).toString();
				i++;
			}
			i = 1;
			// FileManager runs as the logged-in administrator, so this needs an admin session.
			LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
			// 백업된 폴더를 이동한다. FileManager.move
			FileManager fm = new FileManager(login.getUserid());
			// The status is updated only after the move returns. If the move throws, the record
			// stays at 0 and the request can be sent again.
			fm.move(backPath, destPath);
			logger.info(String.format("the backup folder has been moved. backupPath: %s || destPath: %s", backPath, destPath));
			params.put("transfer", 1);
			// 폴더 이동이 완료된 후 이동 상태를 업데이트 한다.
			TransmissionCreator.updDeleteTransferSuc(params);

		} catch (Exception e) {
			com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}
		return new ResponseVO(true, "000", "success");
	}

	/**
	 * 비밀폴더 리스트를 반환한다.
	 * */
	public ResponseVO getSecretTree(HttpServletRequest request, HttpServletResponse response) {
		// Stays null unless the query succeeds; every failure path returns its own response first.
		ResponseVO respVO = null;
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		try {

			String orgid = request.getParameter("orgid");

			// Empty and missing orgid are both rejected before any query, with code 103.
			if (orgid == null || orgid.isEmpty()) {
				return new ResponseVO(false, "103", "orgid is empty");
			}

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("orgid", orgid);

			// The list is returned under "secret_list" exactly as the store gives it.
			List<HashMap<String, Object>> secretList = ShareFolderStore.getSecretFolderList(params);
			dataMap.put("secret_list", secretList);

			respVO = new ResponseVO(true, "000", "success", dataMap);

		} catch (Exception e) {
			e.printStackTrace();
			return new ResponseVO(false, "500", "Server Exception");
		}
		return respVO;
	}

	/**
	 * 비밀폴더 권한 유저를 등록한다.
	 * */
	public ResponseVO insSecretAuth(HttpServletRequest request, HttpServletResponse response) {

		try {

			// user_array is a multi-valued parameter; each value is one userid to grant.
			String[] userArray = request.getParameterValues("user_array");
			String secretId = request.getParameter("id");
			String secretOrgId = "";

			// Both a non-empty user list and a secret folder id are required; otherwise code 103
			// is returned.
			if (!(userArray == null || userArray.length <= 0 || secretId == null || secretId.isEmpty())) {

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("id", secretId);
				// The same list query used by getSecretTree is filtered here by folder id; only
				// the first row is used, for its orgid.
				List<HashMap<String, Object>> secretList = ShareFolderStore.getSecretFolderList(params);

				if (secretList == null || secretList.size() <= 0) {
					return new ResponseVO(false, "203", "false");
				}

				HashMap<String, Object> secretMap = secretList.get(0);
				secretOrgId = secretMap.get("orgid").toString();
				// The params map is reused, so each pass overwrites "userid" while "id" stays the
				// same for every insert.
				for (String userid : userArray) {
					User userInfo = UserStore.getUser(userid);
					// Unknown userids are skipped without error, and the call still reports
					// success.
					if (null == userInfo)
						continue;
					// A user is granted access only if they belong to the secret folder's own
					// organization; others are logged and skipped, not rejected.
					if (secretOrgId.equals(userInfo.getOrgid())) {
						params.put("userid", userid);
						ShareFolderCreator.insSecretFolderPermission(params);
					} else {
						logger.error("Failed to register permissions in the secret folder. Because the orgid is different.");
					}
				}
			} else {
				return new ResponseVO(false, "103", "false");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return new ResponseVO(false, "500", "Server Exception");
		}

		return new ResponseVO(true, "000", "success");
	}

	/**
	 * 비밀폴더 등록사용자 리스트.
	 * */
	public ResponseVO getSecretUserList(HttpServletRequest request, HttpServletResponse response) {
		ResponseVO respVO = null;
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		try {
			// The id is passed on without validation; only exceptions from the store give a 500.
			String id = request.getParameter("id");

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);

			List<HashMap<String, Object>> secretUserList = ShareFolderStore.getSecretUserList(params);
			dataMap.put("user_list", secretUserList);
			respVO = new ResponseVO(true, "000", "success", dataMap);

		} catch (Exception e) {
			e.printStackTrace();
			return new ResponseVO(false, "500", "Server Exception");
		}
		return respVO;
	}

	/**
	 * 비밀폴더 권한 해제.
	 * */
	public ResponseVO delSecretUser(HttpServletRequest request, HttpServletResponse response) {
		try {
			String[] userArray = request.getParameterValues("user_array");
			String secretId = request.getParameter("id");

			// Unlike insSecretAuth, removal does not check the secret folder or the users'
			// organization; each listed userid is passed to the delete as is.
			if (null == userArray || userArray.length <= 0 || secretId == null || secretId.isEmpty()) {
				return new ResponseVO(false, "103", "false");
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", secretId);

			for (String userid : userArray) {
				params.put("userid", userid);
				ShareFolderCreator.delSecretFolderUser(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new ResponseVO(false, "500", "Server Exception");
		}
		return new ResponseVO(true, "000", "success");
	}

	/**
	 * 사용자가 R/W 폴더로 등록할 수 있는 폴더의 리스트를 반환한다.
	 * */
	public ResponseVO getWritableFolderList(HttpServletRequest request,
			HttpServletResponse response) {
		// Only userid is checked; folderid is passed straight to the folder lookup.
		String userid = request.getParameter("userid");
		String folderid = request.getParameter("folderid");
		HashMap<String, Object> dataMap = new HashMap<String, Object>();

		if(userid == null || userid.isEmpty()){
			return new ResponseVO(false, "103", "parameter are require");
		}
		try {
			ShareFolder mountFolder = ShareFolderStore.getFolder(folderid);
			String mountPath = RepositoryHelper.getPath(mountFolder);
			// The mount path is slash-normalized before it is used as a query key and returned as
			// "mount_path".
			mountPath = mountPath.replaceAll("\\\\", "/");
			List<HashMap<String, Object>> folderList = OrgStore.getWritableFolderList(userid, mountPath);
			dataMap.put("folder_list", folderList);
			dataMap.put("mount_path", mountPath);
		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}
		return new ResponseVO(true, "000", "success", dataMap);
	}

	/**
	 * 마운트 폴더 하위 경로를 사용자의 R/W 폴더로 등록한다.
	 * */
	public ResponseVO insWritableFolder(HttpServletRequest request, HttpServletResponse response) {

		String folderid = request.getParameter("folderid");
		String userid = request.getParameter("userid");
		String path = request.getParameter("path");
		String mountPath = "";

		// userid and path are checked separately, so the two failures give different messages
		// under the same code 103.
		if(userid == null || userid.isEmpty()){
			return new ResponseVO(false, "103", "userid is require");
		}
		
		if(path == null || path.isEmpty()){
			return new ResponseVO(false, "103", "parameter are require");
		}

		try {
			ShareFolder mountFolder = ShareFolderStore.getFolder(folderid);
			mountPath = RepositoryHelper.getPath(mountFolder);
			mountPath = mountPath.replaceAll("\\\\", "/");
			// Both paths are normalized before the prefix check. For example, mount "/repo/a" with
			// path "../b" resolves to "/repo/b", which does not start with "/repo/a", so 103 is
			// returned.
			Path mountBase = Paths.get(mountPath).normalize();
			Path target = Paths.get(mountPath, path).normalize();
			if(!target.startsWith(mountBase)){
				return new ResponseVO(false, "103", "invalid path");
			}
			// The stored value is mountPath + "/" + path as sent, not the normalized target; the
			// check above only decides whether it is accepted.
			path = new StringBuilder(mountPath).append("/").append(path).toString();
			// A false return means the insert did not happen, reported as 501; the two typed
			// exceptions below map to their own codes.
			if(! OrgFactory.insWritableFolder(userid, path)){
				return new ResponseVO(false, "501", "An error occurred while inserting into the database.");
			}
		}catch(NotAvailableException nae){
			logger.error("리눅스용 계정만 R/W폴더를 등록 할수있습니다.");
			return new ResponseVO(false, "204", "Only the account for Linux can register the R/W folder.");
		}catch(ConflictException ce){
			logger.error("이미 등록 된 경로입니다.");
			return new ResponseVO(false, "302", "Already registered.");
		}catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}

		// The inserted row is read back outside the try block, so a failure here is not turned
		// into a ResponseVO; it reaches the caller.
		HashMap<String,Object> folderObj = OrgStore.getWritableFolder(userid, path);
		HashMap<String,Object> dataMap = new HashMap<String,Object>();
		dataMap.put("seq", folderObj.get("seq").toString());
		dataMap.put("path", folderObj.get("path").toString());
		dataMap.put("regdate", folderObj.get("regdate").toString());
		dataMap.put("mount_path", mountPath);

		return new ResponseVO(true, "000", "success", dataMap);
	}

	/**
	 * 空き容量の状態	
	 * */
	public ResponseVO getStateList(HttpServletRequest request, HttpServletResponse response){
		// Lists folders with their usage state, paged and sorted on the database side.
		RequestWrapper req = new RequestWrapper(request);
		String sType = req.getString("type");	// o: 조직도폴더 p: 개인폴더 s: 공유폴더

		String searchType = req.getString("search_type");
		String name = req.getString("search");		// 폴더명 
		int start = req.getInt("start");			// 시작 페이지 
		int offset= req.getInt("offset");		// 페이지 크기 
		String sort = req.getString("sort");		// 정렬
		String orgid = req.getString("orgid");		// 조직 ID

		// Defaults: empty search text, sort "per_desc", page 1 and page size 25 when start or
		// offset is missing or out of range.
		name = name == null ? "" : name;
		sort = sort == null ? "per_desc" : sort;
		// Page numbers start at 1. With start 3 and offset 25, the query begins at row (3-1)*25 =
		// 50.
		if(start < 1) start = 1;
		if(offset <= 0) offset = 25;
		// 페이지 번호를 조회 시작 위치로 변환한다.
		start = (start - 1) * offset;

		// 조회할 폴더의 타입을 지정한다.
		int groupType = 0;
		// Any type other than "p", "o" or "s" leaves both group and share type at 0 and still runs
		// the query.
		int shareType = 0;
		// Always 0 here; it is sent as is_sub_domain so both queries get the same filter.
		int subDomain = 0;
		if("p".equals(sType)){
			groupType = 3;
			shareType = 0;
		}else if("o".equals(sType)){
			groupType = 2;
			shareType = 0;
		}else if("s".equals(sType)){
			groupType = 4;
			shareType = 1;
		}
		
		//hasMap으로 파라미터 변환
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("group_type", groupType);
		params.put("share_type", shareType);
		params.put("is_sub_domain", subDomain);
		params.put("name", name);
		params.put("start", start);
		params.put("offset", offset);
		params.put("sort", sort);
		params.put("search_type", searchType);
		// For an orgid search, the organization id takes the place of the folder-name search text.
		if("orgid".equals(searchType)) params.put("name", orgid);
		
		// The count and the page come from separate queries with the same params, so total_cnt
		// counts every match and not just the rows returned.
		int listCnt = ShareFolderStore.getFolderStateListCnt(params);
		List<ShareFolder> folderList = ShareFolderStore.getFolderStateList(params);
		
		
        
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("total_cnt", listCnt);
		dataMap.put("state_list", folderList);
		
		return new ResponseVO(true, "000", "success", dataMap);
	}


	// 배열에서 start 위치부터 최대 offset 개를 잘라 리스트로 반환한다.
	private List<ShareFolder> cutFolderStateList(ShareFolder[] array, int start, int offset){

		logger.debug("===========makeList===================");
		
		// size is the smaller of the rows left and offset. With 60 items, start 50 and offset 25,
		// size is 10. start must not exceed array.length, or size goes negative and the array
		// cannot be created.
		int size = array.length-start<offset ? array.length-start : offset;
		ShareFolder[] array2 = new ShareFolder[size];
		System.arraycopy(array, start, array2, 0, size);
		
		// The copy is wrapped in a new ArrayList, so the caller gets a list it can change,
		// separate from the input array.
		return new ArrayList<ShareFolder>(Arrays.asList(array2));
		
	}
	
	// 정렬
	private void sortingFolderStateList(ShareFolder[] folderList, String sort){
		// Sorts the array in place; an unknown or null sort value leaves the order unchanged.
		logger.debug("===========sort===================::"+sort);
		if("per_desc".equals(sort)){
			Arrays.sort(folderList, new Comparator<ShareFolder>() {
				@Override
				public int compare(ShareFolder c1, ShareFolder c2) {
					// The comparison is negated to get descending order of per.
					return Long.compare(c1.getPer(), c2.getPer()) * (-1);
				}
			});
		}else if("per_asc".equals(sort)){
			Arrays.sort(folderList, new Comparator<ShareFolder>() {
				@Override
				public int compare(ShareFolder c1, ShareFolder c2) {
					return Long.compare(c1.getPer(), c2.getPer());
				}
			});
		}else if("folder".equals(sort)){
			Arrays.sort(folderList, new Comparator<ShareFolder>() {
				@Override
				public int compare(ShareFolder c1, ShareFolder c2) {
					// Sorts by display name; every element needs a non-null display, or compareTo
					// throws.
					return c1.getDisplay().compareTo(c2.getDisplay());
				}
			});
		}else if("used_desc".equals(sort)){
			Arrays.sort(folderList, new Comparator<ShareFolder>() {
				@Override
				public int compare(ShareFolder c1, ShareFolder c2) {
					// The comparison is negated to get descending order of disk use.
					return Long.compare(c1.getDiskused(), c2.getDiskused()) * (-1);
				}
			});
		}else if("used_asc".equals(sort)){
			Arrays.sort(folderList, new Comparator<ShareFolder>() {
				@Override
				public int compare(ShareFolder c1, ShareFolder c2) {
					return Long.compare(c1.getDiskused(), c2.getDiskused());
				}
			});
		}
	}
	
	/**
	 * 전사 공유폴더 등록
	 * */
	public ResponseVO setWholeShared( HttpServletRequest request, HttpServletResponse response){

		// Grants full folder access to every organization under the folder's corporate root
		// organization.
		RequestWrapper req = new RequestWrapper(request);
		String folderid = req.getString("folderid");

		// These lookups run outside the try block, so an unknown folderid or corpid is not turned
		// into a 500 response here.
		ShareFolder targetFolder =  ShareFolderStore.getFolder(folderid);
		Org rootOrg = RootOrgStore.getRootOrg(targetFolder.getCorpid());
		List<Org> wholeOrgList = OrgStore.getAllSubList(rootOrg.getOrgid());

		Permission perm = null;
		for(Org org : wholeOrgList){
			perm = new Permission();
			perm.setCorpid(org.getCorpid());
			perm.setFolderid(targetFolder.getId());
			perm.setTarget(Resource.ORG);
			perm.setTargetid(org.getOrgid());
			// Every organization gets permission value 15, marked removable so that
			// removeWholeShared can find and remove these rows.
			perm.setPerm(15);
			perm.setRemovable(1);  // 자동 삭제가능
			perm.setPlink(false);

			// Private-target permissions on the folder are removed again on each pass of the loop,
			// before each organization's permission is written.
			try{
				// 개인 대상 권한을 먼저 제거한다.
				PermissionCreator.removeFolderPermissionToTarget(targetFolder.getId(), Resource.PRIVATE, 1);
				
				HashMap<String,Object> existMap = PermissionStore.existPermCnt(perm);
				// If any permission already exists for this target, it is updated in place;
				// otherwise a new one is added. Running the method again therefore does not
				// duplicate rows.
				if(Integer.parseInt(existMap.get("user_cnt").toString()) > 0){
					PermissionCreator.modifyPermToTargetid(perm);	
				}else{
					PermissionCreator.addPermission(perm);
				}
			}catch(Exception e){
				logger.info("Whole shared folder insert Error  name: "+org.getName());
				logger.error(e, e.fillInStackTrace());
				// The loop stops at the first organization that fails; later organizations are not
				// processed.
				return new ResponseVO(false, "500", "Server Exception");
			}

		}
		return new ResponseVO(true, "000", "success");
	}
	
	/**
	 * 전사 공유폴더 삭제
	 * */
	public ResponseVO removeWholeShared( HttpServletRequest request, HttpServletResponse response){

		// Reads the "EF_LOGIN" attribute, not "EF_ADMIN_LOGIN". Its userid and name go into the
		// push message and into the user lookups below.
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");
		RequestWrapper req = new RequestWrapper(request);
		String folderid = req.getString("folderid");

		ShareFolder targetFolder =  ShareFolderStore.getFolder(folderid);

		try {
			HashMap params = new HashMap();
			params.put("folderid", targetFolder.getId());
			// Limits the pre-fetch to removable permissions, the kind setWholeShared creates.
			params.put("removable", 1);

			if(PermissionChecker.isType(Resource.ORG, targetFolder.getType())){
				List<String> idxList = new ArrayList<String>();
				idxList.add(targetFolder.getOrgid());
			}

			//뒤에 삭제된 권한을 확용하기 위해 미리 데이터만 받아둔다.
			List<Permission> delList = PermissionStore.getPermDeleteList(params);

			// The organization permissions are removed only after the list above is read, because
			// the push targets come from that list.
			PermissionCreator.removeFolderPermissionToTarget(targetFolder.getId(), Resource.ORG, 0);
			
			// Mount records for the folder are also removed, so clients no longer map it.
			CIFSStore.delMountInfoWithFolderid(targetFolder.getId());

			JSONObject headerObj = new JSONObject();
			JSONObject bodyObj = new JSONObject();

			// Push command 29 tells clients a share permission was withdrawn; one message is built
			// and sent to every recipient.
			headerObj.put("cmd", 29);	// 공유폴더 권한해제
			headerObj.put("domain", Conf.getPushDomain());
			headerObj.put("description", "PUSH_TF_SHARE_AUTHORITY");

			bodyObj.put("userid", login.getUserid());
			bodyObj.put("username", login.getUserName());
			String path = RepositoryHelper.getPath(targetFolder.getId()).replaceAll("\\\\", "/");
			// "path" is the repository path with the configured prefix removed. replaceFirst
			// treats the prefix as a regular expression. "display" holds the slash-normalized full
			// path.
			bodyObj.put("path", RepositoryHelper.getPath(targetFolder).replaceFirst(Conf.getRepositoryPrefix(), ""));
			bodyObj.put("dirtype", 1);
			bodyObj.put("display", path);
			bodyObj.put("readonly", "Y");
			bodyObj.put("letter", "");

			String message = PushCommon.makeMessage(headerObj, bodyObj);

			for(Permission delPerm : delList){
				// For an organization permission, each member of that organization gets the push.
				// A private permission goes to its target user directly. Other target types get no
				// push.
				if(Resource.ORG == delPerm.getTarget()){
					User[] userArray = UserStore.getUserList(delPerm.getTargetid(), login.getUserid(), 0, null, null);

					for(User user : userArray){
						PushCommon.sendPush(Conf.getPushDomain(), user.getUserid(), message, true);
					}
				}else if(Resource.PRIVATE == delPerm.getTarget()){
					PushCommon.sendPush(Conf.getPushDomain(), delPerm.getTargetid(), message, true);
				}
			}


		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}

		return new ResponseVO(true, "000", "success");
	}
	
	/**
	 * 폴더 트리 데이터 리턴
	 * */
	public ResponseVO getFolderTree( HttpServletRequest request, HttpServletResponse response){
		// Builds a single-level tree: the root folder as JSON with its direct subfolders under
		// "childNode".
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
		RequestWrapper req = new RequestWrapper(request);

		String type = req.getString("type", "");

		ShareFolder folder = null;

		// "org" and "linked" pick those roots; any other value, empty included, picks the project
		// root.
		if("org".equals(type)){
			folder = RootFolderStore.getRootOrgFolder(login.getCorpid());
		}else if("linked".equals(type)){
			folder = RootFolderStore.getRootLinkDirFolder(login.getCorpid());
		}else {
			folder = RootFolderStore.getRootProjectFolder(login.getCorpid());
		}
		JSONObject jsonObj = folder.toJSON();
		String fid = "";
		HashMap<String, Object> dataMap = new HashMap<String ,Object>();
		try {
			fid = jsonObj.get("id").toString();

			JSONArray jsonArr = new JSONArray();

			Resource[] resources = ShareFolderStore.getSubFolderListForAdmin(fid,1 ,login);
			for(int i=0; i < resources.length;i++){
				JSONObject jsob  = new JSONObject();

				ShareFolder cowork = new ShareFolder();
				cowork = (ShareFolder) resources[i];

				String id = cowork.getId();
				String folderName = cowork.getDisplay();
				// Divides by 1024, the reverse of the scaling in modifyFolderSize.
				long diskSize = cowork.getDisksize()/1024;
				// Usage is measured from the repository path at request time, not read from a
				// stored field.
				long diskUsed = QuotaChecker.getFolderSize(RepositoryHelper
						.getPath(cowork.getId()));

				jsob.put("id", id);
				jsob.put("display", folderName);
				jsob.put("diskSize", diskSize);
				jsob.put("diskUsed", diskUsed);
				jsob.put("sharedate", cowork.getSharedate());
				jsob.put("keepterm", cowork.getKeepterm());
				// Set from the folder's type flags, so folders shared through setWholeShared can
				// be marked in the tree.
				jsob.put("is_whole_shared", PermissionChecker.isType(Resource.WHOLESHARED, resources[i].getType()));

				jsonArr.put(jsob);
			}

			jsonObj.put("childNode", jsonArr);

			dataMap.put("tree_info", jsonObj);

		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}

		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	/*
	 * 백업된폴더를 삭제한다.
	 */
	public ResponseVO deleteTransferBackupFolder(HttpServletRequest request,HttpServletResponse response) {
		try {
			String idx = request.getParameter("idx");
			String type = request.getParameter("type");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("idx", idx);
			params.put("type", type);

			HashMap<String, Object> delInfo = TransmissionStore.getBackupInfo(params);

			// Uses the same guards as startTransferBackupFoler: the record must exist and still be
			// at transfer "0".
			if (null == delInfo) {
				return new ResponseVO(false, "202", "삭제 정보없음");
			}
			if (!"0".equals(delInfo.get("transfer").toString())) {
				return new ResponseVO(false, "305", "delete_info is state information does not match.");
			}

			String backPath = delInfo.get("path").toString().replaceAll("\\\\", "/");

			LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
			// 백업된 폴더를 삭제한다. FileManager.delete
			FileManager fm = new FileManager(login.getUserid());
			// The status becomes 2 only after the delete returns; a failed delete leaves the
			// record at 0.
			fm.delete(backPath);
			logger.info("the backup folder has been deleted. path: " + backPath);
			// 폴더 삭제후 삭제 상태를 업데이트 한다.
			params.put("transfer", 2);
			TransmissionCreator.updDeleteTransferSuc(params);
		} catch (Exception e) {
			com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false, "500", "Server Exception");
		}
		return new ResponseVO(true, "000", "success");
	}
	
	/**
	 * Sets the file retention period in days for all organization folders (group_type 2) or all
	 * private folders (group_type 3), both in system configuration and on the folder records.
	 */
	public ResponseVO changeFolderKeepTerm( HttpServletRequest request, HttpServletResponse response){
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
		String gruopType = request.getParameter("group_type");
		String value = request.getParameter("val");
		String msg = "";

		HashMap<String,Object> params = new HashMap<String, Object>();
		
		try{
			// 숫자로 변환할 수 없으면 0으로 처리한다.
			params.put("keep_term", Integer.parseInt(value));
		}catch(Exception e){
			params.put("keep_term", 0);
			value="0";
		}

		if("2".equals(gruopType)){
			params.put("group_type", 2);

			// If the update reports no change, the key is added; this creates the entry on first
			// use.
			if(!SysConfManager.updateValue("BOX_SERVICE_ORGKEEPTERM", value)){
				SysConfManager.addValue("BOX_SERVICE_ORGKEEPTERM", value, "");
			}
			msg = new StringBuilder("changed the file retention period of organized folder to '").append(value).append("' days.").toString();
		}else if("3".equals(gruopType)){
			params.put("group_type", 3);
			if(!SysConfManager.updateValue("BOX_SERVICE_PRIVATEKEEPTERM", value)){
				SysConfManager.addValue("BOX_SERVICE_PRIVATEKEEPTERM", value, "");
			}
			msg = new StringBuilder("changed the file retention period of private folder to '").append(value).append("' days.").toString();
		}else{
			// Only group types 2 and 3 are accepted; anything else returns 205 before any change
			// is made.
			return new ResponseVO(false, "205", "groyp type invaild");
		}

		// The audit log records whether the folder update succeeded, but the response reports
		// success either way.
		if(ShareFolderCreator.updFolderKeepTermWithType(params)){
			//로그 쓰기
			LogWriter.auditLog(login.getUserid(), "auditActionModifyPolicy", msg, true);
			logger.info(new StringBuilder("Succeeded in changing the file retention period of the organized folder to '").append(value).append("' days").toString());
		}else{
			LogWriter.auditLog(login.getUserid(), "auditActionModifyPolicy", msg, false);
			logger.info(new StringBuilder("failed in changing the file retention period of the organized folder to '").append(value).append("' days").toString());
		}
		return new ResponseVO(true, "000", "sueccess");
	}
	
	
	
	/**
	 * 사용자 별 공유권한을 통해 접근 가능한 공유 폴더 리스트를 반환한다.
	 *
	 */
	public ResponseVO getPermFolderList(HttpServletRequest request, HttpServletResponse response) {

		String userid = request.getParameter("userid");
		// The user is resolved first; their stored userid and orgid, not the raw parameter, are
		// passed to the permission query.
		HashMap<String, Object> userObj = SysConfManager.getUserInfo(userid);
		if(userObj == null) return new ResponseVO(false, "202", "user id .....");
		// The query takes both the user and their organization, so the list can include folders
		// shared with either one.
		List<HashMap<String, Object>> resultList = PermissionStore.getUserPermFolderList(userObj.get("userid").toString(), userObj.get("orgid").toString());
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("perm_folder_list", resultList);

		return new ResponseVO(true, "000", "success", dataMap);
	}

	
}
