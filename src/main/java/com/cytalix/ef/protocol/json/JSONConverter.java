/*
 * Turns domain objects into JSON for the protocol layer in two styles: the makeBody overloads
 * hand-build text, emitting each object as "{...}," with quote() escaping every value, while
 * makeJSON filters a resource list and adds JSONObject entries to an array the caller supplies.
 * Both resource paths take the data home plus the default domain's root folder sysid as a prefix
 * to cut from repository paths. For folders they look up the parent ShareFolder through
 * ShareFolderStore and build its path with RepositoryHelper. makeJSON also localizes system folder
 * names through MultiLang, reads requester and owner details from SysConfManager, and decides for
 * each entry whether it may be mounted.
 */
package com.cytalix.ef.protocol.json;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONConverter {

	/**
	 * Output is a run of objects each ending in "}," with no surrounding brackets, so the caller
	 * adds the array brackets and drops the trailing comma; a null or empty array gives "".
	 */
	public static String makeBody(Resource[] res) {

		if (res == null)
			return "";

		StringBuffer result = new StringBuffer();

		// Prefix cut from folder paths below; backslashes are turned into slashes so it matches
		// folder paths normalised the same way.
		String rootFolderPath = Conf.getDataHome().replace("\\", "/") + "/" + RootFolderStore.getRootFolder(Conf.getDefaultDomain()).getSysid();
		
		for (int i = 0; i < res.length; i++) {
			StringBuffer str = new StringBuffer();
			str.append("{");
			
			str.append( " \"parent\":" + quote(res[i].getPid()) + ",\n" );
			str.append( " \"parent_type\":" + quote(res[i].getParentType()) + ",\n" );
			str.append( " \"parent_display\":" + quote(res[i].getParentDisplay()) + ",\n" );
			
			str.append( " \"href\":" + quote(res[i].getId()) + ",\n" );
			str.append( " \"displayname\":" + quote(res[i].getDisplay()) + ",\n" );
			str.append( " \"path\":" + quote(res[i].getRealPath()) + ",\n" );
			str.append( " \"getcontentlength\":" + quote(res[i].getSize()) + ",\n" );
			str.append( " \"owner\":" + quote(res[i].getUid()) + ",\n" );
			str.append( " \"creationdate\":" + quote(res[i].getRegdate()) + ",\n" );
			str.append( " \"modificationdate\":" + quote(res[i].getModdate()) + ",\n" );
			str.append( " \"permission\":" + quote(res[i].getPermission()) + ",\n" );
			str.append( " \"order\":" + quote(res[i].getOrder()) + ",\n" );
			str.append( " \"flag\":" + quote(res[i].getFlag()) + ",\n" );
			// Written unquoted, so it becomes a JSON boolean, while the other fields, numbers
			// included, come out as strings.
			str.append( " \"linkdired\":" + res[i].isLinkdired() + ",\n" );
			str.append( " \"obj_type\":" + quote(res[i].getType()) + ", \n" );
			str.append( " \"is_folder\":" + quote(res[i].getIs_folder()) + ", \n" );
			str.append( " \"is_trash\":" + quote(res[i].getIs_trash()) + ", \n" );
			str.append( " \"share_type\":" + quote(res[i].getShare_type()) + ", \n" );
			str.append( " \"group_type\":" + quote(res[i].getGroup_type()) + ", \n" );
			str.append( " \"is_sub_domain\":" + quote(res[i].getIs_sub_domain()) + ", \n" );
			
			// Kept as the last plain field, with no trailing comma, so the folder block below can
			// open with its own comma; the value is always "2" here.
			str.append( " \"export_state\":\"2\" \n" );
			
			if(res[i].isFolder())
			{
				// An id containing a colon names a sub-path of the parent folder: for id "f1:docs"
				// the path is the parent's path, a separator, then "docs".
				int pos = res[i].getId().indexOf(":");
				String orginalpath = "";
				ShareFolder parentFolder = ShareFolderStore.getFolder(res[i].getPid());
				try {
					if (pos < 0) {
						orginalpath = RepositoryHelper.getPath(parentFolder);
					} else {
						orginalpath = RepositoryHelper.getPath(parentFolder)+File.separator+res[i].getId().substring(pos + 1);
					}	
				}
				catch(Exception e)
				{
					System.out.println("공유폴더 에러 폴더(linkdir 에 없음)::"+parentFolder.getId());
					// Skips the whole resource, not just its path: the partly built str is dropped
					// and nothing for this entry is appended.
					continue;
				}
				 
				// Maps the repository location to the share root: with rootFolderPath "/data/R1"
				// and path "/data/R1/team/docs", the result is "/" + Conf.getSambaRoot() +
				// "/team/docs".
				orginalpath = orginalpath.replace("\\", "/").replace(rootFolderPath, "/"+Conf.getSambaRoot() );
				str.append( ",\n \"original_path\":" + quote(orginalpath) );				
				str.append( ",\n \"orgid\":" + quote(parentFolder.getOrgid()) );
			}
			
			str.append("},");
			result.append(str);

		}
		return result.toString();
	}
	
	public static String makeBody(User[] user) {
		if (user == null)
			return "";

		StringBuffer str = new StringBuffer();
		for (int i = 0; i < user.length; i++) {
			str.append("{");
			str.append( " \"href\":" + quote(user[i].getUserid()) + ",\n" );
			str.append( " \"name\":" + quote(user[i].getName()) + ",\n" );
			// Falls back to the company name when the user has no organization name.
			str.append( " \"group\":" + quote(user[i].getOrgname() == null ? user[i].getCorpname():user[i].getOrgname()) + ",\n" );
			str.append( " \"duty\":" + quote(user[i].getDutyname()) + ",\n" );
			str.append( " \"orgid\":" + quote(user[i].getOrgid()) );
			str.append("},");
		}
		return str.toString();
	}	
	
	public static String makeBody(List<Org> orgList) {
		if (orgList == null)
			return "";

		StringBuffer str = new StringBuffer();
		for (int i = 0; i < orgList.size(); i++) {
			
			str.append("{");
			str.append( " \"parent\":" + quote(orgList.get(i).getFolderid()) + ",\n" );
			str.append( " \"href\":" + quote(orgList.get(i).getOrgid()) + ",\n" );
			str.append( " \"displayname\":" + quote(orgList.get(i).getName()) );
			str.append("},");
			
		}
		return str.toString();
	}
	
	public static String makeBody(Corp[] corp) {
		if (corp == null)
			return "";

		StringBuffer str = new StringBuffer();
		for (int i = 0; i < corp.length; i++) {
			
			str.append("{");
			str.append( " \"href\":" + quote(corp[i].getCorpid()) + ",\n" );
			str.append( " \"displayname\":" + quote(corp[i].getName()) );
			str.append("},");
			
		}
		return str.toString();
	}

	public static String makeBody(Permission[] perms) {
		if (perms == null)
			return "";

		StringBuffer str = new StringBuffer();
		for (int i = 0; i < perms.length; i++) {
			str.append("{");
			str.append( " \"href\":" + quote(perms[i].getTargetid()) + ",\n" );
			str.append( " \"name\":" + quote(perms[i].getTargetname()) + ",\n" );
			str.append( " \"corp\":" + quote(perms[i].getTargetcorp()) + ",\n" );
			// A null group is written as "" rather than the quoted "null" that quote would give.
			str.append( " \"group\":" + quote((perms[i].getTargetgroup() == null) ? "":perms[i].getTargetgroup()) + ",\n" );
			str.append( " \"duty\":" + quote(perms[i].getTargetduty()) + ",\n" );
			str.append( " \"permission\":" + quote(perms[i].getPerm()) + ",\n" );
			str.append( " \"obj_type\":" + quote(perms[i].getTarget()) );
			str.append("},");
		}
		return str.toString();
	}

	/**
	 * Appends one JSONObject for each visible resource to resultArray; a null or empty list leaves
	 * it unchanged. Display names of system folders are set on the Resource objects themselves, so
	 * the caller's list changes too. Any exception ends the loop: entries already appended stay,
	 * the rest are dropped, and the failing index is logged.
	 */
	public static void makeJSON(JSONArray resultArray, List<Resource> res, String requesterUserid, String locale) {

		if (res == null || res.size() <= 0)
			return;
		
		String rootFolderPath = Conf.getDataHome().replace("\\", "/") + "/" + RootFolderStore.getRootFolder(Conf.getDefaultDomain()).getSysid();
		
		// A missing locale falls back to Korean for every MultiLang lookup.
		if(locale == null || locale.isEmpty() )
			locale = "ko";
		MultiLang lang = new MultiLang(locale);		
		
		HashMap<String, Object> requesterInfo = SysConfManager.getUserInfo(requesterUserid);
		
		int i = 0;
		try
		{
			// The requester's level drives the hidden-folder bypass and the mount rules; a missing
			// user or level throws here, before any entry is added.
			int level = Integer.parseInt(requesterInfo.get("level").toString());
			
			for (i = 0; i < res.size(); i++) {
				
				JSONObject resourceObj =  new JSONObject();
				
				/*
				 * 개인폴더 노출 설정이 꺼져 있으면 해당 권한 레벨이 아닌 경우 개인폴더 제외
				 */
				if(!Conf.displayPrivate() && PermissionChecker.isType(Resource.PRIVATE | Resource.SYSTEM, res.get(i).getType()) ){
					// A level that passes PermissionChecker.isType with 540 bypasses the
					// displayPrivate setting; the same check guards organization folders below.
					if(!PermissionChecker.isType(540 , level) ) continue;
				}

				/*
				 * 조직폴더 노출 설정이 꺼져 있으면 해당 권한 레벨이 아닌 경우 조직폴더 제외
				 */
				if(!Conf.displayOrg() && PermissionChecker.isType(Resource.ORG | Resource.SYSTEM, res.get(i).getType()) && !PermissionChecker.isType(Resource.SHARE, res.get(i).getType()) ){
					if(!PermissionChecker.isType(540 , level) ) continue;
				}
				
				// The value StringUtil.getPrincipal derives from the path is compared with the
				// special group folder names, which are never listed.
				String lastPath = StringUtil.getPrincipal(res.get(i).getPath());
				
				/**
				 * 특수 그룹함은 노출 시키지 않음
				 */				
				if(".cooperate".equals(lastPath) || ".email".equals(lastPath) || ".cctv".equals(lastPath) || ".board".equals(lastPath)  )
					continue;
				
				// Unlike the display checks above, these feature switches hide every type carrying
				// the PRIVATE or ORG bit, whatever the requester's level.
				if(!Conf.usePrivate() 
							&& (res.get(i).getType() & Resource.PRIVATE) != 0 )
						continue;

				if(!Conf.useOrg() 
							&& (res.get(i).getType() & Resource.ORG) != 0 )
						continue;
				
				// 파티션 볼륨 폴더 노출시 예외처리
				if( "System Volume Information".equals(res.get(i).getDisplay()) )
					continue;
				
				// Branch order matters: ORG-only, SHARE-only and ORG-plus-SHARE folders each get
				// their own localized name before PRIVATE is tested, and a LINKDIR folder is
				// renamed only when it is the root link folder.
				if(PermissionChecker.isType(Resource.COLLECT | Resource.SYSTEM | Resource.FOLDER, res.get(i).getType()) )
				{
					if( PermissionChecker.isType(Resource.ORG,res.get(i).getType()) && !PermissionChecker.isType(Resource.SHARE,res.get(i).getType())  )
						res.get(i).setDisplay(lang.getString("AM_000015"));
					else if( !PermissionChecker.isType(Resource.ORG,res.get(i).getType()) && PermissionChecker.isType(Resource.SHARE,res.get(i).getType())  )
						res.get(i).setDisplay(lang.getString("AM_000016"));
					else if( PermissionChecker.isType(Resource.ORG,res.get(i).getType()) && PermissionChecker.isType(Resource.SHARE,res.get(i).getType())  )
						res.get(i).setDisplay(lang.getString("SUC_PROJECTFOLDER") );
					else if(PermissionChecker.isType(Resource.PRIVATE,res.get(i).getType()))
						res.get(i).setDisplay(lang.getString("AM_000014"));
					else if(PermissionChecker.isType(Resource.LINKDIR,res.get(i).getType()))
					{
						if( res.get(i).getId().equals(SysConfManager.getRootLinkdirFolder().getId()) )
							res.get(i).setDisplay(lang.getString("SUC_LINKOLDER"));
					}
					// 상의함
					else if( PermissionChecker.isType( Resource.COMMONPARTNER, res.get(i).getType() ) ){
						res.get(i).setDisplay(lang.getString("SUC_COMMONPARTNER"));
					}
				}
				else if( PermissionChecker.isType(Resource.PRIVATE | Resource.SYSTEM | Resource.FOLDER, res.get(i).getType())  )
					res.get(i).setDisplay(res.get(i).getUid() + lang.getString("SUC_PRIVATEFOLDER"));
				else if( PermissionChecker.isType(Resource.TRASH | Resource.SYSTEM | Resource.FOLDER, res.get(i).getType()) )
					res.get(i).setDisplay(lang.getString("AL_000039"));

				resourceObj.put("parent", res.get(i).getPid()); 
				resourceObj.put("parent_type", res.get(i).getParentType()); 
				resourceObj.put("parent_display", res.get(i).getParentDisplay());
				resourceObj.put("parent_org", res.get(i).getOrgid());
				resourceObj.put("href", res.get(i).getId());
				resourceObj.put("displayname", res.get(i).getDisplay());
				resourceObj.put("path", res.get(i).getRealPath());
				resourceObj.put("vir_path", res.get(i).getPath());				
				resourceObj.put("getcontentlength", res.get(i).getSize());
				
				// Owner lookups fill user_orgname and parent_orgname; "-" marks missing data, but
				// parent_orgname stays "" when the owner exists with no orgid.
				HashMap<String, Object> ownerInfo = SysConfManager.getUserInfo(res.get(i).getUserid());
				
				String userOrgName = "";
				String userParentOrgName = "";
				if(ownerInfo != null){
					userOrgName = ownerInfo.get("orgname") != null ? ownerInfo.get("orgname").toString():"-";
					if(ownerInfo.get("orgid") != null && !ownerInfo.get("orgid").toString().isEmpty()){
						HashMap<String, Object> uParentOrg = SysConfManager.getOrgInfo(ownerInfo.get("orgid").toString());
						if(uParentOrg != null){
							// This is the name getOrgInfo returns for the owner's own orgid.
							userParentOrgName = uParentOrg.get("name").toString();
						}else{
							userParentOrgName = "-";
						}
					}
				}else{
					userOrgName = "-";
					userParentOrgName = "-";
				}
				
				resourceObj.put("owner", res.get(i).getUid());
				resourceObj.put("userid", res.get(i).getUserid());
				resourceObj.put("user_orgname", userOrgName);
				resourceObj.put("parent_orgname", userParentOrgName);
				resourceObj.put("creationdate", res.get(i).getRegdate());
				resourceObj.put("modificationdate", res.get(i).getModdate());
				// A null share date or restore path is sent as "", so these keys are still
				// written.
				resourceObj.put("sharedate", res.get(i).getSharedate()==null? "":res.get(i).getSharedate());
				resourceObj.put("permission", res.get(i).getPermission());
				resourceObj.put("order", res.get(i).getOrder());
				resourceObj.put("flag", res.get(i).getFlag());
				resourceObj.put("linkdired", res.get(i).isLinkdired());
				resourceObj.put("linkdir_org", res.get(i).getOrgname()); // 링크폴더의 조직 이름
				resourceObj.put("obj_type", res.get(i).getType());
				resourceObj.put("export_state", res.get(i).getState());
				resourceObj.put("restore_path", res.get(i).getRestorePath()==null? "":res.get(i).getRestorePath());
				resourceObj.put("is_sub_folder", res.get(i).getIsSubFolder());
				
				resourceObj.put("is_folder", res.get(i).getIs_folder());
				resourceObj.put("is_trash", res.get(i).getIs_trash());
				resourceObj.put("share_type", res.get(i).getShare_type());
				resourceObj.put("group_type", res.get(i).getGroup_type());
				resourceObj.put("is_sub_domain", res.get(i).getIs_sub_domain());
				

				// 공유폴더인 경우 경로를 만든다.
				if (res.get(i).isFolder()) {
					String orginalpath = "";
					int pos = res.get(i).getId().indexOf(":");
					// For a linked folder the decimal text of Resource.LINKDIR is removed from the
					// parent id before the lookup; the parent folder supplies orgid and the
					// fallback org name whether or not the id has a colon.
					ShareFolder parentFolder = ShareFolderStore.getFolder( res.get(i).isLinkedFolder() ? res.get(i).getPid().replace(String.valueOf(Resource.LINKDIR), "") : res.get(i).getPid() );
					if (pos < 0) {
						// Without a colon the path comes from the resource's own id, whereas
						// makeBody uses the parent folder's path.
						orginalpath = RepositoryHelper.getPath(res.get(i).getId());
					} else {
						orginalpath = RepositoryHelper.getPath(parentFolder)+File.separator+res.get(i).getId().substring(pos + 1);
					}	
					 
					// Cuts the repository root and collapses doubled slashes:
					// "D:\data\R1\team\docs" with rootFolderPath "D:/data/R1" becomes
					// "//team/docs" and then "/team/docs".
					orginalpath = orginalpath.replace("\\", "/").replace(rootFolderPath, "/" ).replace("//", "/");
					resourceObj.put("original_path", orginalpath);				
					resourceObj.put("orgid", parentFolder.getOrgid());
					
					// Organization path with forward slashes, or "" when the resource has no
					// orgid.
					String parentOrgPath = (res.get(i).getOrgid()==null||res.get(i).getOrgid().isEmpty()) ? "" : SysConfManager.getOrgPath(res.get(i).getOrgid()).replace("\\", "/");
					String orgName = "";
					
					if(res.get(i).getOrgname() != null && !res.get(i).getOrgname().isEmpty()){
						orgName = res.get(i).getOrgname();
					}else{
						orgName = parentFolder.getOrgname() != null && !parentFolder.getOrgname().isEmpty() ? parentFolder.getOrgname():"-";
					}
					
					// virtual_path swaps every occurrence of the org path for the org name, e.g.
					// "/team/docs" with org path "/team" and name "Sales" gives "Sales/docs".
					if(!parentOrgPath.isEmpty()){
						 
						 resourceObj.put("virtual_path", orginalpath.replace(parentOrgPath, orgName));
					 }else{
						 resourceObj.put("virtual_path", orginalpath);
					 }
					
					
				}
				
				/*
				 * 사용자 자원 마운트 처리
				 */
				String mount = "Y";
				// The first matching rule wins: COLLECT folders never mount; next, a level with
				// every bit of 0x218 (536) set mounts; next, parent type 13, or a permission with
				// none of bits 8, 4 and 2, blocks it; otherwise organization or private system
				// folders mount only if they also carry SHARE.
				if( Resource.COLLECT == (Resource.COLLECT & res.get(i).getType()) )
					mount = "N";//마운트 불가 - 자원 요청 폴더
				else if( 536 == (level & 0x218) )
					mount = "Y";
				else if( res.get(i).getParentType() == 13 )
					mount = "N";//마운트 불가
				else if( (res.get(i).getPermission() & 8) != 8 && (res.get(i).getPermission() & 4) != 4 && (res.get(i).getPermission() & 2) != 2 )
					mount = "N";//마운트 불가
				else{
					if( ( PermissionChecker.isType(Resource.ORG | Resource.SYSTEM, res.get(i).getType()) || PermissionChecker.isType(Resource.PRIVATE | Resource.SYSTEM, res.get(i).getType()) ) && !PermissionChecker.isType(Resource.SHARE,res.get(i).getType()) )
						mount = "N";
					else
						mount = "Y";
				}
				resourceObj.put("mount", mount);				
				resultArray.put(resourceObj);

			}
		}
		catch(Exception e)
		{
			// Records the index of the resource being processed when the failure happened.
			Logger.error("################## "+i);
			Logger.error(e, e.fillInStackTrace());
		}
	}

	/**
	 * Converts to a string before quoting, so null becomes the quoted text "null" and numbers
	 * become JSON strings.
	 */
	public static String quote(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}
	
}
