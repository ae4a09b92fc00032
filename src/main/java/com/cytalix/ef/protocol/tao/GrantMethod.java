/*
 * Handles a grant request that changes who may reach a share folder. The constructor reads the
 * request parameters and the XML body of ace elements, then execute runs check and picks one of
 * two paths by the Type parameter. modifySecretGrant adds users to a secret folder, pushes a
 * notice to each new user, and deletes stored users missing from the request. grant rewrites the
 * folder's display, description, share date and keep term, replaces its whole permission set, and
 * pushes removal notices. It also writes audit entries for removed targets and for targets that
 * had no permission before.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.protocol.ForbiddenException;
import com.cytalix.ef.protocol.UnAuthorizedException;
import com.cytalix.ef.protocol.xml.XMLHelper;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.perm.PermissionStore;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderCreator;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.PushCommon;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;
import org.json.JSONObject;

public class GrantMethod extends HttpMethod {
	/**
	 * Company and user id come from the login session in init; userid is sent as the sender in
	 * every push body built here.
	 */
	private String domain;
	private String userid;
	/**
	 * Holds the folder id from the Target parameter; on the password path check overwrites it with
	 * the text before the first colon of Target.
	 */
	private String parent;
	private String display;
	private String sharedate;
	private int keepterm;
	private String passwd;
	private int type;
	/**
	 * Child elements of the request body, each read as an ace whose targetid, target and
	 * permission children describe one grant.
	 */
	private List xml;
	
	/**
	 * The superclass resolves the login session first, so init can read company and user id from
	 * it; init depends on a session having been found.
	 */
	public GrantMethod(HttpServletRequest request, HttpServletResponse response) throws UnAuthorizedException{
		super(request, response);
		init();
	}
	
	public void init() {
		RequestWrapper req = new RequestWrapper(request);
		this.domain = login.getCorpid();
		this.userid = login.getUserid();
		// Target and Display arrive URL-encoded; this decode overload uses the platform default
		// charset because none is passed.
		this.parent = StringUtil.getRealPath(URLDecoder.decode(req.getString("Target")));
		this.display = URLDecoder.decode(req.getString("Display"));
		this.sharedate = req.getString("ShareDate");
		this.keepterm = req.getInt("KeepTerm");
		this.passwd = req.getString("Passwd");
		this.type = req.getInt("Type");
		this.xml = XMLHelper.getXmlBody(request);

		Logger.info("####\tGrantMethod Init Parameter\t####");
		// The password is logged as four asterisks, while the raw decoded Target is logged next to
		// the normalized parent.
		Logger.info(String.format("domain: %s | userid: %s | parent: %s | display: %s | sharedate: %s | keepterm: %s | passwd: %s | type: %s | target %s ", domain, userid, parent, display, sharedate, keepterm, "****", type, URLDecoder.decode(req.getString("Target"))));
	}
	
	/**
	 * Runs before execute changes anything. On the password type the caller's level must pass
	 * canDo with 4. Otherwise the folder must not be a subdomain folder, and the caller needs
	 * grant permission or the system level. No sibling under the same parent may already use the
	 * new display name.
	 */
	public void check() throws UnAuthorizedException, ConflictException, ForbiddenException {		
		//modify secret access
		if (PermissionChecker.canDo(Resource.PASSWD, type)) {
			if(PermissionChecker.canDo(4, login.getLevel())) {
				// Target is "<parent>:<display>"
				String target = URLDecoder.decode(request.getParameter("Target"));
				// Example: Target "f100:Secret" gives parent "f100" and display "Secret"; without
				// a colon indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
				this.parent = target.substring(0,target.indexOf(":"));
				this.display = target.substring(target.indexOf(":")+1);
			} else {
				throw new ForbiddenException();
			}
		} else {
			ShareFolder folder = ShareFolderStore.getFolder(parent);
			//domain folder are not allowed to share
			if(folder.isSubDomainFolder()) throw new ForbiddenException();
			// The bitwise test lets through any level that has all bits of User.SYSTEM set, even
			// without grant permission on the folder.
			if(!PermissionChecker.canDo(parent, Permission.GRANT, login) && !((login.getLevel() & User.SYSTEM) == User.SYSTEM)) throw new ForbiddenException();
			// The lookup finds the sibling holding this display name. Keeping the folder's own
			// name returns its own id and passes, while a different sibling's id raises a
			// conflict.
			String id = ShareFolderStore.getChildFolder(ShareFolderStore.getParent(parent), display);
			if(!id.equals("") && !id.equals(parent)) throw new ConflictException();
		}
	}
	
	/**
	 * check runs first, so a ForbiddenException or ConflictException stops the request before any
	 * store update or push; the path is then chosen by isType with Resource.PASSWD.
	 */
	public void execute()  throws UnAuthorizedException, CreateFailureException, ConflictException, ForbiddenException  {
		check();
		
		if (PermissionChecker.isType(Resource.PASSWD, type)){
			modifySecretGrant( xml );
		} else {
		grant(xml);
		}
	}
	
	/**
	 * The repository path of the folder plus the display name must match exactly one secret folder
	 * record. Each targetid in the XML not yet stored is inserted and pushed an authority notice.
	 * After that, the store is asked for the users outside the kept list; they are deleted and
	 * each gets a removal push.
	 */
	public void modifySecretGrant(List xml)  throws CreateFailureException {
		String fullPath = RepositoryHelper.getPath(ShareFolderStore.getFolder(parent)) + File.separator + StringUtil.getRealPath(display);
		// Backslashes become forward slashes so the full path and the root prefix use the same
		// separator before the prefix is cut off.
		fullPath = fullPath.replaceAll("\\\\", "/");

		String rootPath = Conf.getDataHome() + File.separator + RepositoryHelper.getDomainRepository(login.getCorpid());
        rootPath = rootPath.replaceAll("\\\\", "/");
		
        // Example: full path "/data/c1/a/b" with root "/data/c1" gives "/a/b"; replace removes
        // every occurrence of the root text, not only a leading one.
        String simplePath = fullPath.replace(rootPath, "");
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("path", fullPath);
		List<HashMap<String,Object>> secretList = ShareFolderStore.getSecretFolderList(params);
		// With zero or several matching records the method returns without any store change or
		// push.
		if(secretList != null && secretList.size() == 1){
			Iterator aceIterator = xml.iterator();
			Iterator childIterator = null;
			Element ace = null;
			Element el = null;
			// users kept after the update; the requester is always kept
			List<String> regUserList = new ArrayList<String>();
			HashMap<String, Object> userParams = new HashMap<String, Object>();
			userParams.put("id", secretList.get(0).get("id").toString());
			// The requester is put in the kept list before any targetid, so the caller's own id is
			// always passed with the users to keep.
			regUserList.add(login.getUserid());
			
			aceIterator = xml.iterator();
			while(aceIterator.hasNext()) {
	            ace = (Element) aceIterator.next();
	            for(childIterator = ace.getChildren().iterator(); childIterator.hasNext();) {
	                el = (Element) childIterator.next();
	                if(el.getName().equals("targetid")) {
						// userParams is shared by all aces; each targetid overwrites userid, so an
						// ace without a targetid reuses the previous one.
						userParams.put("userid", el.getValue());
						regUserList.add(el.getValue());
	                }else if(el.getName().equals("target")) {
	                }else if(el.getName().equals("permission")) {
	                }
				}
			
				// insert folder permission
				if(!ShareFolderStore.existSecretUser(userParams)){
					ShareFolderCreator.insSecretFolderPermission( userParams );
					
					// send push
					try {
						JSONObject headerObj = new JSONObject();
						JSONObject bodyObj = new JSONObject();
						
			    		headerObj.put("cmd", 32);
			    		headerObj.put("domain", Conf.getPushDomain());
			    		headerObj.put("description", "PUSH_SECRET_AUTHORITY");
			    				    		
			    		bodyObj.put("userid", userid);
			    		bodyObj.put("username", login.getUserName());
			    		bodyObj.put("orgname", login.getOrgName());
	
			    		bodyObj.put("path", simplePath.replaceFirst(Conf.getRepositoryPrefix(), ""));
			    		bodyObj.put("dirtype", 2);
			    		bodyObj.put("display", display);
			    		bodyObj.put("letter", "");
			    		bodyObj.put("readonly", "N");
			    		
			    		String message = PushCommon.makeMessage(headerObj, bodyObj);			     
			    		PushCommon.sendPush(Conf.getPushDomain(), userParams.get("userid").toString(), message, true);		
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// delete Secret Sharefolder access
			try { // Push
				Logger.debug("DELETE ######################################           DELETE ######################################");
				JSONObject headerObj = new JSONObject();
				JSONObject bodyObj = new JSONObject();
	    		headerObj.put("cmd", 24);
	    		headerObj.put("domain", Conf.getPushDomain());
	    		headerObj.put("description", "PUSH_SHAREFOLDER_REMOVAL");
	    		
	    		bodyObj.put("userid", userid);		    		
	    		bodyObj.put("username", login.getUserName());
	    		bodyObj.put("orgname", login.getOrgName());
	    		
	    		bodyObj.put("path", simplePath.replaceFirst(Conf.getRepositoryPrefix(), ""));
	    		bodyObj.put("dirtype", 3);			    		
	    		bodyObj.put("display", display);
	    		bodyObj.put("readonly", "Y");
	    		bodyObj.put("letter", "");

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", secretList.get(0).get("id").toString());
	    		map.put("userList", regUserList);
	    		// The users to delete are fetched before delSecretFolderUserWithList runs, so each
	    		// can still be sent the removal push afterwards.
	    		List<HashMap<String,Object>> delList = ShareFolderStore.getSecretUserListTobeDelete(map);
	    		
	    		ShareFolderCreator.delSecretFolderUserWithList( map );
	    		
	    		String message = PushCommon.makeMessage(headerObj, bodyObj);		    			    		
				for(HashMap<String,Object> delObj : delList) {
		    		PushCommon.sendPush(Conf.getPushDomain(), delObj.get("userid").toString(), message, true);	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Climbs to the nearest ancestor that is a subdomain folder or a non-share org folder, and
	 * writes the display, description, share date and keep term. It then builds one Permission per
	 * ace and reads the existing permissions. Next it removes the folder's permissions with pushes
	 * and audit entries, and finally adds the new set.
	 */
	public void grant(List xml)  throws CreateFailureException {
		boolean plink = false;
		String pid = parent;
		List<String> idList = new ArrayList<String>();
		
		// pid ends as the id of the stopping ancestor, and plink is true only when the stop was an
		// org folder that is not a share folder; the loop has no other exit.
		while(true) {
			ShareFolder pfolder = ShareFolderStore.getParentFolder(pid);
			pid = pfolder.getId();
			if(pfolder.isSubDomainFolder()) break;
			else if(pfolder.isOrgFolder() && !pfolder.isShareFolder()) {
				plink = true;
				break; 
				}
		}
		
		ShareFolder folder = ShareFolderStore.getFolder(parent);
		folder.setDisplay(display);
		// The Passwd parameter is stored as the folder description.
		folder.setDesc(passwd);
		folder.setSharedate(sharedate);
		
		int dirType = 0;
		String pushMsg = "";
		int cmd = 0;
		// This choice also fixes the push command, dirtype and message for the removal notices
		// below. A linked folder gives 24 and keep term 0, a project folder 28, and any other
		// folder 38.
		if(folder.isLinkedFolder()) {
			folder.setKeepterm(0);	
			dirType = 0;
			cmd = 24;
			pushMsg = "PUSH_SHAREFOLDER_REMOVAL";
		} else {
			folder.setKeepterm(keepterm);
			if(folder.isProjectFolder()) {
				dirType = 1;
				cmd = 28;
				pushMsg = "PUSH_TF_REMOVAL";					
			} else {
				dirType = 3;
				cmd = 38;
				pushMsg = "PUSH_ORG_REMOVAL";
			}
		}

		ShareFolderFactory.updateFolder(folder);

		HashMap<String, Object> pushObj = null;
		String id = "";
		int target = 0;
		int permission = 0;
		
		Iterator aceIterator = xml.iterator();
		Iterator childIterator = null;
		Element ace = null;
		Element el = null;
		
		int i=0;
		// getCount consumes the first iterator, so a fresh one is taken below; the array length
		// equals the number of aces.
		Permission[] perms = new Permission[getCount(aceIterator)];
		Permission perm = null;
		aceIterator = xml.iterator();
		while(aceIterator.hasNext()) {
            ace = (Element) aceIterator.next();
            perm = new Permission();
            for(childIterator = ace.getChildren().iterator(); childIterator.hasNext();) {
                el = (Element) childIterator.next();
                pushObj = new HashMap<String, Object>();
                if(el.getName().equals("targetid")) {
                	id = el.getValue();
                	perm.setTargetid(id);
                	pushObj.put("id", id);
                	// Every targetid is collected and passed as idxList to getPermDeleteList when
                	// the old permissions are read for notices.
                	idList.add(id);
                }else if(el.getName().equals("target")) {
                	// A non-numeric target or permission value throws NumberFormatException, which
                	// is not caught here and ends the grant after the folder update.
                	target = new Integer(el.getValue()).intValue();
                	perm.setTarget(target);
                	pushObj.put("target", target);
                }else if(el.getName().equals("permission")) {
                	permission = new Integer(el.getValue()).intValue();
                	perm.setPerm(permission);
                	pushObj.put("permission", permission);	
                }
			}

            // Every permission shares the company, the ancestor id, the folder id and the plink
            // flag computed above.
            perm.setCorpid(domain);
            perm.setFolderpid(pid);
            perm.setFolderid(this.parent);
            perm.setRemovable(1);
            perm.setPlink(plink);

			// The type comes from two counts. user_cnt above 0 with perm_cnt above 0 gives 0,
			// user_cnt above 0 with perm_cnt 0 gives 1, and user_cnt 0 gives 2.
			HashMap<String, Object> existMap = PermissionStore.existPermCnt( perm );
			if( Integer.parseInt(existMap.get("user_cnt").toString()) > 0){
				if( Integer.parseInt(existMap.get("perm_cnt").toString()) > 0){
					perm.setType(0);
				} else {
					perm.setType(1);
				}
			} else {
				perm.setType(2);
			}
			
			perms[i] = perm;
			i++;
		}
		
		String path = RepositoryHelper.getPath(folder.getId()).replaceAll("\\\\", "/");

		// check exist permission for auditing
		Permission[] existingPermList = PermissionStore.getPermissions( folder.getId() );
		HashMap<String, Permission> existingMap = new HashMap<String, Permission>();
		for(int ep=0; ep<existingPermList.length; ep++) {
			existingMap.put(existingPermList[ep].getTargetid(), existingPermList[ep]);
		}
		
		// delete sharefolder access 
		try { // Push
			Logger.debug("DELETE ######################################           DELETE ######################################");
			JSONObject headerObj = new JSONObject();
			JSONObject bodyObj = new JSONObject();
    		headerObj.put("cmd", cmd);
    		headerObj.put("domain", Conf.getPushDomain());
    		headerObj.put("description", pushMsg);
    		
    		bodyObj.put("userid", userid);		    		
    		bodyObj.put("username", login.getUserName());
    		bodyObj.put("orgname", login.getOrgName());
    		
    		bodyObj.put("path", path.replaceFirst(Conf.getRepositoryPrefix(), ""));
    		bodyObj.put("dirtype", dirType);			    		
    		bodyObj.put("display", display);
    		bodyObj.put("readonly", "Y");
    		bodyObj.put("letter", "");

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("folderid", this.parent);
    		map.put("idxList", idList);
    		// The delete list is read before removePermission runs, so its entries can still be
    		// notified and logged.
    		List<Permission> delList = PermissionStore.getPermDeleteList(map);
    		
    		PermissionCreator.removePermission(parent, folder);
    		
    		String message = PushCommon.makeMessage(headerObj, bodyObj);		    			    		
			for(Permission delPerm : delList) {
    			//logging
    			String tmp = "";
    			// An org target notifies every user returned for that org, and a private target
    			// notifies the single id. Other target kinds get an audit entry with an empty
    			// detail.
    			if( Resource.ORG == delPerm.getTarget() ) {
					User[] userArray = UserStore.getUserList(delPerm.getTargetid(), login.getUserid(), 0, null, null);
					for(User user : userArray) {
						PushCommon.sendPush(Conf.getPushDomain(), user.getUserid(), message, true);			
					}
					Org org = OrgStore.getOrg(delPerm.getTargetid());
					tmp = folder.getDisplay()+"||org||"+org.getName();
    			} else if( Resource.PRIVATE == delPerm.getTarget() ) {
					PushCommon.sendPush(Conf.getPushDomain(), delPerm.getTargetid(), message, true);
    				tmp = folder.getDisplay()+"||private||"+delPerm.getTargetid();
    			}
				LogWriter.auditLog(login.getUserid(), "removePrivilege", tmp, true);
			}
		} catch (CreateFailureException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", userid);
			params.put("username", login.getUserName());
			params.put("orgname", login.getOrgName());
			params.put("dirtype", dirType+"");
			params.put("display", display);
			params.put("path", path);

			// The new set is added only after the old one has been removed; params carry the
			// sender and folder data used by addRefreshPermissions.
			PermissionCreator.addRefreshPermissions(perms, params);
			
			// logging
			String tmp = "";
			for ( Permission logPerm : perms ) {
				// Targets present in the earlier permission list are skipped, so only newly
				// granted targets get an addPrivilege entry.
				if( !existingMap.containsKey( logPerm.getTargetid() ) ) {
	    			if( Resource.ORG == logPerm.getTarget() ) {
						Org org = OrgStore.getOrg(logPerm.getTargetid());
	    				tmp = folder.getDisplay()+"||org||"+org.getName();
	    			} 
	    			else {
	    				tmp = folder.getDisplay()+"||private||"+logPerm.getTargetid();
	    			}
	    			LogWriter.auditLog(login.getUserid(), "addPrivilege", tmp, true);
				}
			}

		} catch (CreateFailureException e) {
			throw e;
		}
	}
	
	/**
	 * Counts by consuming the iterator, which is left exhausted.
	 */
	public int getCount(Iterator i) { int size=0; while(i.hasNext()) { size++; i.next(); } return size; }
}
