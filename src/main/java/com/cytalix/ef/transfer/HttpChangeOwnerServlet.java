/*
 * Transfers ownership of share folder "pid" to user "userid", and does the same for the folder's
 * first trash child, replying with {"RESULT":true} or {"RESULT":false}. The caller must be logged
 * in and pass one of three checks: every bit of 536 set in the level, permission 62 held on the
 * folder, or the bits of 5 set in the level together with a matching manager org while the current
 * owner lacks permission 62 or no longer exists. On success the old owner's permission is removed
 * and the owner record is updated. A new non-removable, non-descending PRIVATE permission is then
 * added: 63 on the folder and 15 on the trash. service is synchronized because parent and userid
 * are instance fields.
 */
package com.cytalix.ef.transfer;

import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.perm.PermissionStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class HttpChangeOwnerServlet extends HttpServlet {
	private static Logger log = Logger.getLogger(HttpChangeOwnerServlet.class);
	private String parent;
	private String userid;

	public synchronized void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		log.debug("HttpChangeOwnerServlet Request Start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		try {
			request.setCharacterEncoding("UTF-8");
			response.setCharacterEncoding("UTF-8");
			RequestWrapper req = new RequestWrapper(request);
			LoginSessionListener login = (LoginSessionListener) req.getSession().getAttribute("EF_LOGIN");
			this.parent = req.getParameter("pid");
			this.userid = req.getParameter("userid");
			ShareFolder folder = ShareFolderStore.getFolder(this.parent);
			String managerorgid = ShareFolderStore.getFoldermanagerOrgid(this.parent);
			// A folder id that matches nothing throws here, and the outer catch writes no body.
			String owner = folder.getUserid();
			// The check "536 == (level & 536)" requires all of 536's bits (512, 16 and 8) in the
			// level, not just any one of them. The same holds for 5 (4 and 1).
			if ((login != null)
					&& ((536 == (login.getLevel() & 536))
							|| (PermissionStore.getPermission(this.parent, 62, login.getUserid(), Resource.PRIVATE) != null)
							|| ((5 == (login.getLevel() & 0x5)) && ((PermissionStore.getPermission(this.parent, 62, owner, Resource.PRIVATE) == null ) || (UserStore.getUser(owner) == null))
									&& (managerorgid.equals(login.getOrgid()))))) {
				try {
					// An unknown target user throws here, before any change is made, and the reply
					// is RESULT false.
					String userorgid = UserStore.getUser(this.userid).getOrgid();
					
					// owner 권한 삭제
					try{
						// A failure to remove the old owner's permission is only printed, so the
						// ownership change still goes ahead.
						PermissionCreator.removePartnerFolderPermission(owner, this.parent);
					}catch(Exception e){
						e.printStackTrace();
					}

					PermissionCreator.updateFolderOwner(this.parent, this.userid, userorgid);
					Permission perm = new Permission();
					perm.setCorpid(folder.getCorpid());
					perm.setFolderid(folder.getId());
					perm.setTarget(Resource.PRIVATE);
					perm.setTargetid(this.userid);
					perm.setRemovable(Integer.valueOf(0));
					perm.setDescent(Integer.valueOf(0));
					perm.setPerm(63);
					PermissionCreator.addPermission(perm);
					// Only the first child whose type matches the TRASH | FOLDER mask is updated,
					// and a folder without one is left as is.
					List<ShareFolder> childList = ShareFolderStore.getChildFolderbyType(this.parent, Resource.TRASH | Resource.FOLDER);
					if ((childList != null) && (childList.size() > 0)) {
						ShareFolder trash = childList.get(0);
						
						// owner 권한 삭제
						try{
							PermissionCreator.removePartnerFolderPermission(owner, trash.getId());
						}catch(Exception e){
							e.printStackTrace();
						}
						
						PermissionCreator.updateFolderOwner(trash.getId(), this.userid, userorgid);
						perm = new Permission();
						// The trash's corp id is upper-cased before the permission is stored.
						perm.setCorpid(trash.getCorpid().toUpperCase());
						perm.setFolderid(trash.getId());
						perm.setTarget(Resource.PRIVATE);
						perm.setTargetid(this.userid);
						perm.setRemovable(Integer.valueOf(0));
						perm.setDescent(Integer.valueOf(0));
						perm.setPerm(15);

						PermissionCreator.addPermission(perm);
					}
					// This line is reached only if every step succeeded. A failure partway leaves
					// the earlier changes in place and reports false.
					response.getWriter().write("{\"RESULT\":true}");
				} catch (Exception ex) {
					ex.printStackTrace();
					response.getWriter().write("{\"RESULT\":false}");
				}
			} else {
				response.getWriter().write("{\"RESULT\":false}");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
