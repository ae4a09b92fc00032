/*
 * Handles web shield folder requests for organizations and returns each outcome as a ResponseVO
 * carrying a success flag, a result code and a message. Code "103" marks a missing parameter and
 * "500" an unexpected exception. Org folders are created under the corp's root project folder,
 * named "<org name>_<name>", and tied to an org props row. The idx of that row later identifies
 * the folder for update and delete, and each of the org's users gets a CIFS mount entry for it.
 * The remaining methods switch the disk mode in the database and on the group server, and manage
 * per-user writable folder paths. The only fields are static constants, so calls share no state
 * through this object.
 */
package com.cytalix.ef.protocol.webshield;

import com.cytalix.ef.cifs.CIFSInfo;
import com.cytalix.ef.cooperate.CooperateFolderFactory;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.org.OrgFactory;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.protocol.DefaultMethod;
import com.cytalix.ef.protocol.NotAvailableException;
import com.cytalix.ef.protocol.admin.ResponseVO;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.cifs.CIFSStore;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.org.OrgCreator;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.resource.QuotaChecker;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.user.User;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class FolderMethod extends DefaultMethod {
	
	private static Logger logger = Logger.getLogger(FolderMethod.class);
	
	//웹쉴드 폴더유형 R/O
	private static String FOLDER_TYPE_WORM = "1";
	
	//웹쉴드 폴더유형 R/W 
	private static String FOLDER_TYPE_MODIFY = "2";
	
	/**
	 * 서버에 사용자가 사용하는 폴더를 생성하여 권한을 설정합니다.
	 *  
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO insFolder(HttpServletRequest request, HttpServletResponse response)
	{
		// Login stored in the session under "EF_LOGIN". It supplies the corp id and user id, and
		// receives the size through setTmp.
		LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");
		
		String name		= request.getParameter("name");
		// The disk type for new folders is always the R/O value; no request parameter selects it.
		String type		= FOLDER_TYPE_WORM;
		String size 	= request.getParameter("size");
		String duration = request.getParameter("duration");
		String orgid 	= request.getParameter("orgid");
		
		// Parameters are checked in the order name, size, duration, orgid, and the first missing
		// or empty one returns 103.
		if(name==null||name.isEmpty()){
			return new ResponseVO(false,"103","parameter are require");
		}
		else if(size==null||size.isEmpty()){
			return new ResponseVO(false,"103","parameter are require");
		}
		else if(duration==null||duration.isEmpty()){
			return new ResponseVO(false,"103","parameter are require");
		}
		else if(orgid==null||orgid.isEmpty()){
			return new ResponseVO(false,"103","parameter are require");
		}
		else{
			
			//폴더,그룹 이름 체크 validation 
			String strRex = "^[A-Za-z0-9\\-\\ ]+$";
			// Letters, digits, hyphen and space pass, so "Team A-1" is accepted, while "a_b" or
			// Hangul text returns 205.
			if(!Pattern.matches(strRex,name)){
				return new ResponseVO(false,"205","폴더명은 영문,숫자,- 만 가능 합니다.");
			}
			
			Org org		= OrgStore.getOrg(orgid);
			
			login.setTmp(size);
			
			//부모 물리 폴더 추출
			ShareFolder rootTaskForce = RootFolderStore.getRootProjectFolder(login.getCorpid());
			
			// For org "Sales" and name "Q1" the folder is "Sales_Q1". An existing child of that
			// name under the root project folder returns 302 before anything is created.
			String folderName = new StringBuilder(String.valueOf(org.getName())).append("_")
					.append(name).toString();
			
			//물리 폴더 유무 검색
			if (!ShareFolderStore.getChildFolder(rootTaskForce.getId(),
					folderName).isEmpty()) {
				return new ResponseVO(false, "302", "중복 폴더 존재");
			}

			try {
				// Duration is parsed before the folder is created, so a non-numeric value lands in
				// the catch below and returns 500 without creating a folder.
				int durationTime = Integer.parseInt(duration);
				// 그룹 폴더 생성
				ShareFolder uploadFolder = CooperateFolderFactory.addFolder(folderName,
						rootTaskForce.getId(), login.getUserid());

				// 폴더 생성 성공 여부 확인
				if (uploadFolder != null) {
					// 성공 후 처리 
					// 조직 도 설정 
					org.setTime(durationTime);
					// 디스크 유형 설정
					org.setDiskType(Integer.parseInt(type));
					// 조직 도 디스크 용량 설정
					if (OrgFactory.addOrgProps(org, uploadFolder)) {
						
						//CIFS Clientlist insert
						
						String path = new StringBuilder("/").append(RepositoryHelper.getDomainIndex(uploadFolder.getCorpid())).append(uploadFolder.getPath()).toString();
						path = path.replace("\\", "/").replace("//", "/");
						User adminInfo = SysConfManager.getSuperAdmin();
						
						// The org's users are listed using the super admin's user id.
						User[]userArray = UserStore.getUserList(orgid, adminInfo.getUserid(), 0, null, null);
						
						if(userArray!=null&&userArray.length>0){
							for(User user : userArray){
								
								CIFSInfo cifsInfo = new CIFSInfo();
								//uploadFolder.getDisplay() >> 폴더명 에서 조직폴더명 split "_" 해서 바꾸기
								String label = "";
								// The label is the part after the first "_", so "Sales_Q1" gives
								// "Q1" and "Sales_Q1_x" also gives "Q1". A display without "_" is
								// used whole.
								String[]tmpDisplay = uploadFolder.getDisplay().split("_");
								if(tmpDisplay!=null&&tmpDisplay.length>=2){
									label = tmpDisplay[1];
								}
								else{
									label = uploadFolder.getDisplay();
								}
								cifsInfo.setUserid(user.getUserid());
								cifsInfo.setPath(path);
								cifsInfo.setLabel(label);
								cifsInfo.setParent(uploadFolder.getId());
								cifsInfo.setType("DEFAULT");
								
								// Z 부터 G 까지 사용하지 않는 드라이브 문자 검색
								for (int ch = 90; ch >= 71; ch--) {
									String drive = String.valueOf((char) ch);
									cifsInfo.setMountpath(drive);
									if (CIFSStore.existMountPath(cifsInfo) <= 0) {
										break;
									}
								}
								
								// The entry is added only when no matching mount info exists, so
								// running this again for the same user does not add a duplicate.
								int existCnt = CIFSStore.existMountInfo(cifsInfo);
								if(existCnt<=0){
									CIFSStore.addCIFSInto(cifsInfo);
								}
							}
						}
						
						// The response data comes from the org props row just linked to the
						// folder: its idx, org id, duration and the folder's physical path.
						HashMap<String, Object> propInfo = OrgStore.getOrgPropsWithFolderid(org.getOrgid(), uploadFolder.getId());
						HashMap<String, Object> dataMap = new HashMap<String,Object>();
						dataMap.put("idx", propInfo.get("idx").toString());
						dataMap.put("orgid", propInfo.get("oi_orgid").toString());
						dataMap.put("duration", propInfo.get("access_duration").toString());
						dataMap.put("folder_path", RepositoryHelper.getPath(uploadFolder));
						return new ResponseVO(true,"000","sucess",dataMap);
					}
					else{
						return new ResponseVO(false,"501","DB insert Error");
					}
				}
				// 예외처리 물리 폴더 생성 실패 케이스!
				else {
					// Reached when CooperateFolderFactory.addFolder returns null.
					return new ResponseVO(false,"502","폴더 생성오류");
				}				
			}
			catch (Exception e) {
				logger.error(e, e);
				return new ResponseVO(false,"500","Server Error");
			}
		}
		
	}
	
	/**
	 * 웹쉴드 폴더를 삭제합니다.
	 *  
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO delFolder(HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			//테넌시 Client 정보 처리
			String orgid = request.getParameter("orgid");
			// A missing orgid is not rejected here, but the equality test below then fails and
			// returns 202.
			String idx = request.getParameter("idx");
			
			if(idx==null ||idx.isEmpty()){
				return new ResponseVO(false,"103","idx is null or empty");
			}
			
			// A non-numeric idx throws NumberFormatException, which the generic catch turns into
			// 500.
			HashMap<String, Object> propsInfo = OrgStore.getOrgPropsWithIdx(Integer.parseInt(idx));
			if(propsInfo==null){
				return new ResponseVO(false,"203","idx is not matching");
			}
			
			// The props row must belong to the requesting org before anything is removed.
			if(!propsInfo.get("oi_orgid").toString().equals(orgid)){
				return new ResponseVO(false,"202","orgid is not matching");
			}

			// Without a folder id in the row, nothing is removed and the method still reports
			// success.
			if(propsInfo.containsKey("fi_folderid")){
				
				//물리 경로를 기반으로 DB 삭제처리 수행
				String folderid = propsInfo.get("fi_folderid").toString();
				ShareFolder contentFolder = ShareFolderStore.getFolder(folderid);
				String folderPath = RepositoryHelper.getPath(folderid);
				// The regex "\\\\" matches one backslash, so Windows separators become "/".
				folderPath = folderPath.replaceAll("\\\\", "/");
				HashMap<String, Object> params = new HashMap<String,Object>();
				params.put("path", folderPath);
				params.put("idx", idx);
				
				// The removal record, holding the path and idx, is inserted before the folder
				// itself is removed.
				OrgCreator.insRemoveOrgProps(params);
				
				// 폴더 삭제
				
				ShareFolderFactory.removeFolder(contentFolder);				
			}
			
		}
		catch(NullPointerException ne){
			// A null from the folder lookups surfaces here and is reported as 501 rather than 500.
			logger.error(ne,ne.fillInStackTrace());
			return new ResponseVO(false,"501","problem with the folderid");
		}
		catch(Exception e){
			logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","Server Exception");
		}
		
		return new ResponseVO(true,"000","sucess");
	}
	
	/**
	 * 존재하는 폴더를 수정하는 메소드 타입 추가 및 이름 변경시 
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO updFolder(HttpServletRequest request, HttpServletResponse response)
	{
		try{
			String orgid 	= request.getParameter("orgid");
			String idx		= request.getParameter("idx");
			String name		= request.getParameter("name");
			String size		= request.getParameter("size");
			String duration = request.getParameter("duration");
			// Stays -1 when size is absent or unchanged; that value is passed to updOrgProps
			// below.
			long changeSize = -1;
			
			if(idx==null ||idx.isEmpty()){
				return new ResponseVO(false,"103","idx is null or empty");
			}
			
			HashMap<String, Object> propsInfo = OrgStore.getOrgPropsWithIdx(Integer.parseInt(idx));
			
			if(propsInfo==null){
				return new ResponseVO(false,"203","idx is not matching");
			}
			
			if(!propsInfo.get("oi_orgid").toString().equals(orgid)){
				return new ResponseVO(false,"202","orgid is not matching");
			}
			
			// The current folder is loaded once and used for both the name and the size
			// comparison.
			ShareFolder folderInfo = ShareFolderStore.getFolder(propsInfo.get("fi_folderid").toString());
			
			String newFolderName = "";
			
			//변경점 추가 폴더 명 변경 속성 업데이트
			if(name!=null&&!name.isEmpty()){
				Org orgInfo = OrgStore.getOrg(orgid);
				newFolderName = new StringBuilder(String.valueOf(orgInfo.getName())).append("_")
						.append(name).toString();

				// The display is renamed only when the composed "<org name>_<name>" differs from
				// the current one.
				if(!newFolderName.equals(folderInfo.getDisplay())){
					ShareFolderFactory.updFolderDisplay(newFolderName, propsInfo.get("fi_folderid").toString());
				}
			}
			
			if(size!=null&&!size.isEmpty()){
				// The request size is multiplied by 1024 before comparing with the folder size.
				// For size "10", 10240 is compared; if it differs, changeSize becomes 10240*1024 =
				// 10485760, while the raw string "10" goes to updFolderDiskSize.
				long newSize = Long.parseLong(size)*1024;
				if(folderInfo.getSize()!=newSize){
					changeSize = newSize*1024;
					ShareFolderFactory.updFolderDiskSize(size, propsInfo.get("fi_folderid").toString());
				}
			}
			
			String changeTime = "";
			// The new duration is used only when it is given and differs from the stored value;
			// otherwise the stored value is passed, so updOrgProps always receives a duration.
			if(duration!=null&&!duration.equals(propsInfo.get("access_duration").toString())){
				changeTime = duration;
			}
			else{
				changeTime = propsInfo.get("access_duration").toString();
			}
			
			// Called on every successful request, even when name, size and duration are all
			// unchanged.
			ShareFolderFactory.updOrgProps(idx , changeTime, null, changeSize);
			
		}
		catch(Exception e){
			logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","Server Exception");
		}
		
		return new ResponseVO(true,"000","success");
	}
	
	/**
	 * 조직에 생성된 폴더 목록을 조회합니다.
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO getFolderList(HttpServletRequest request, HttpServletResponse response)
	{
		
		HashMap<String, Object> dataMap = null;
		
		try{
			
			String orgid = request.getParameter("orgid");
			
			if(orgid==null||orgid.isEmpty()){
				return new ResponseVO(false,"103","orgid is empty or null");
			}
			
			// One row per folder of the org. Each row is enriched below with the folder's physical
			// path and its measured size.
			List<HashMap<String, Object>> orgPropsList = OrgStore.getOrgPropsList(orgid);
			
			ShareFolder orgPropFolder = null;
			
			String folderPath = "";
			
			new GrpFileController(request.getSession());
			
			
			//사용자 사용 용량 체크
			
			long useSize = 0;
			
			for (int i=0;i<orgPropsList.size();i++){
				// These rows carry the folder id under the key "folderid", unlike the
				// "fi_folderid" key read from single props rows.
				orgPropFolder = ShareFolderStore.getFolder(orgPropsList.get(i).get("folderid").toString());
				folderPath = RepositoryHelper.getPath(orgPropFolder);

				SysConfManager.getSuperAdmin();

				// Usage is measured from the physical path rather than read from the folder
				// record.
				useSize = QuotaChecker.getFolderSize(folderPath);
				
				orgPropsList.get(i).put("folder_path", folderPath);
				orgPropsList.get(i).put("use_size", useSize);
			}
			
			dataMap = new HashMap<String,Object>();
			dataMap.put("folder_list", orgPropsList);
			
		}
		catch(Exception e){
			logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","Server Exception");
		}
		
		return new ResponseVO(true,"000","success",dataMap);
	}
	
	/**
	 * 웹쉴드 폴더 유형(R/O, R/W)을 변경 합니다.
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO changeFolderMode(HttpServletRequest request, HttpServletResponse response)
	{
		try{
			
			String userid 	= request.getParameter("userid");
			String type		= request.getParameter("type");
			
			if(userid==null||userid.isEmpty()){
				return new ResponseVO(false,"103","userid is empty or null");
			}
			
			// A missing type defaults to the R/O value.
			if(type==null||type.isEmpty()){
				type = FOLDER_TYPE_WORM;
			}
			
			HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("userid", userid);
			params.put("type",type);
			
			GrpFileController gfc = new GrpFileController(request.getSession());
			
			String mode = "";
			// Only "2" maps to read_write; any other value, including unknown codes, maps to
			// read_only, while the raw type string is what gets stored.
			if(FOLDER_TYPE_MODIFY.equals(type)){
				mode = "read_write";
			}
			else{
				mode = "read_only";
			}
			
			//DB 액션 호출
			if(!OrgCreator.updOrgPropsDiskTypeWithUserid(params)){
				return new ResponseVO(false,"505","failed to change org_props mode");
			}
			
			if(!gfc.changeWebShieldFolderMode(userid, mode)){
				return new ResponseVO(false,"505","GrpServer request failed");	
			}
			
		}
		catch(Exception e){
			logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","Server Exception");
		}
		
		return new ResponseVO(true,"000","success");
	}
	
	/**
	 * 리눅스에서 제어 가능한 계정이 R/W 를 업로드 할 수 있는 폴더를 등록합니다.
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO insWritableFolder(HttpServletRequest request, HttpServletResponse response)
	{
		
		String userid = request.getParameter("userid");
		String path = request.getParameter("path");
		
		if(userid==null||userid.isEmpty()){
			return new ResponseVO(false,"103","parameter are require");
		}
		
		if(path==null||path.isEmpty()){
			return new ResponseVO(false,"103","parameter are require");
		}
		
		try{
			
			if(!OrgFactory.insWritableFolder(userid,path)){
				return new ResponseVO(false,"501","An error occurred while inserting into the database.");	
			}
			
		}
		catch(NotAvailableException nae){
			logger.error("리눅스용 계정만 R/W폴더를 등록 할 수있습니다.");
			return new ResponseVO(false,"204","Only the account for Linux can register the R/W folder.");
		}
		catch(ConflictException ce){
			logger.error("이미 등록 된 경로입니다.");
			return new ResponseVO(false,"302","Already registered.");
		}
		catch(Exception e){
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false,"500","Server Exception");
		}
		
		// After the insert, the row is read back by user and path to return its seq, path and
		// registration date.
		HashMap<String,Object> folderObj = OrgStore.getWritableFolder(userid, path);
		HashMap<String,Object> dataMap = new HashMap<String,Object>();
		
		dataMap.put("seq", folderObj.get("seq").toString());
		dataMap.put("path", folderObj.get("path").toString());
		dataMap.put("regdate", folderObj.get("regdate").toString());
		
		
		return new ResponseVO(true,"000","success",dataMap);
	}
	
	/**
	 * 리눅스에서 제어 가능한 계정이 R/W 를 업로드 할 수 있는 폴더를 삭제합니다.
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO delWritableFolder(HttpServletRequest request, HttpServletResponse response)
	{
		
		String userid = request.getParameter("userid");
		String path = request.getParameter("path");
		String seq = request.getParameter("seq");
		
		if(userid==null||userid.isEmpty()){
			return new ResponseVO(false,"103","parameter are require");
		}
		
		// At least one of path or seq is required. seq is converted by getIntegerFromParameter
		// before both are passed on.
		if((path==null||path.isEmpty())&&(seq==null||seq.isEmpty())){
			return new ResponseVO(false,"103","parameter are require");
		}
		
		try{
			if(!OrgFactory.delWritableFolder(userid,path,getIntegerFromParameter(seq))){
				return new ResponseVO(false,"501","An error occurred while deleting into the database.");	
			}
		}
		catch(Exception e){
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false,"500","Server Exception");
		}
		
		return new ResponseVO(true,"000","success");
	}
	
	/**
	 * 등록된 리눅스 계정이 R/W권한을 가진 폴더 리스트를 반환합니다.
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ResponseVO getWritableFolderList(HttpServletRequest request, HttpServletResponse response)
	{
		
		String userid = request.getParameter("userid");
		List<HashMap<String, Object>> folderList = null;
		HashMap<String,Object> dataMap = new HashMap<String,Object>();
		
		if(userid==null||userid.isEmpty()){
			return new ResponseVO(false,"103","parameter are require");
		}
		
		try {
			
			// The result list is returned under "folder_list", the same key getFolderList uses.
			folderList = OrgStore.getWritableFolderList(userid, null);
			dataMap.put("folder_list", folderList);
			
		} catch (Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false,"500","Server Exception");
		}
		
		return new ResponseVO(true,"000","success",dataMap);
	}	
	
}
