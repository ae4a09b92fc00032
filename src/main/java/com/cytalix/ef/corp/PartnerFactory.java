/*
 * Manages partner corps: adding stores the corp and grants it a permission on the root folder of
 * its admin user's corp, deleting the corp again if that fails. Removal strips the corp's and its
 * guests' permissions and users before deleting the corp, and modification hands off to the store.
 * All three public methods are static synchronized on the class, so they never run concurrently
 * with each other.
 */
package com.cytalix.ef.corp;

import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.corp.CorpCreator;
import com.cytalix.ef.store.dbstore.corp.CorpStore;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.user.UserCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserException;
import com.cytalix.ef.util.Logger;

public class PartnerFactory {
	public static synchronized boolean addPartner(Corp partner)
			throws InvalidCorpException, CreateFailureException {
		// The corp is stored first; if any later step throws, the stored corp is removed again.
		CorpCreator.addCorp(partner);

		try {
			// The partner's admin value is looked up as a user id, and that user's corp decides
			// which root folder is shared.
			User ancestor = UserStore.getUser(partner.getAdmin());
			ShareFolder ancestorFolder = RootFolderStore.getRootFolder(ancestor
					.getCorpid());

			// grant the partner corp access to the admin corp's root folder
			Permission perm = new Permission();
			perm.setCorpid(ancestor.getCorpid());
			perm.setFolderid(ancestorFolder.getId());
			perm.setTarget(Resource.CORP);
			perm.setTargetid(partner.getCorpid());
			perm.setRemovable(0);
			perm.setDescent(0);
			perm.setPerm(1);
			PermissionCreator.addPermission(perm);
		} catch (Exception e) {
			undoAddCorp(partner.getCorpid());
			// The original exception is rethrown after the rollback, so the caller still sees the
			// failure.
			throw e;
		}

		// this permission is prepared but never stored
		Permission perm = new Permission();
		perm.setCorpid(partner.getCorpid().toUpperCase());

		return true;
	}

	/**
	 * Any failure while deleting is only logged, so it never replaces the exception addPartner is
	 * rethrowing.
	 */
	private static void undoAddCorp(String corpid) {
		try {
			CorpCreator.removeCorp(corpid);
		} catch (Exception ex) {
			Logger.error(ex, ex.fillInStackTrace());
		}
	}

	public static synchronized boolean removeCorp(String partnerid)
			throws InvalidCorpException, CreateFailureException, UserException {
		// Empty ids are rejected; a null id fails here with NullPointerException.
		if (partnerid.length() <= 0)
			throw new InvalidCorpException("invalid Partner id");
		try {
			// Each cleanup step swallows its own declared exception so the remaining steps still
			// run.
			PermissionCreator.removeSystemPermission(partnerid, Resource.CORP);
		} catch (CreateFailureException e) {
			// ignored so that removal continues
		}
		try {
			User[] guestList = UserStore.getAllGuest(partnerid);
			Logger.debug("guestList : " + guestList);
			if (guestList.length > 0) {
				for (int i = 0; i < guestList.length; i++) {
					PermissionCreator.removeSystemPermission(guestList[i]
							.getUserid(), Resource.PRIVATE);
				}
			}
		} catch (CreateFailureException e) {
			// ignored so that removal continues
		}
		try {
			UserCreator.removeAllUser(partnerid);
		} catch (UserException e) {
			// ignored so that removal continues
		}

		CorpStore.getPartner(partnerid);
		// Only this final deletion lets its failure reach the caller.
		CorpCreator.removeCorp(partnerid);

		return true;
	}

	public static synchronized boolean modifyPartner(Corp partner) {
		// Any failure is logged and reported as false rather than thrown.
		try {
			CorpCreator.modifyPartner(partner);
			return true;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			return false;
		}
	}
}
