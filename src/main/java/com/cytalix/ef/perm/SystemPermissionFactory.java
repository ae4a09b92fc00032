/*
 * Grants and revokes the full system-administrator mask (63) for one user on the root folder of
 * the user's company. When the BOX_USE_FILING_CARE system setting is true, it also sets or clears
 * the user's supervisor flag. The two methods mirror each other, and both run synchronized on the
 * class, so a create and a remove never overlap. A CreateFailureException is logged and rethrown,
 * so true means every step completed.
 */
package com.cytalix.ef.perm;

import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.user.UserCreator;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;

public class SystemPermissionFactory {

  public static synchronized boolean createSystemAdmin(User user) throws CreateFailureException {
    try {
      String corpid = user.getCorpid();
      // removeSystemAdmin repeats this same lookup, so revoking targets the same folder that the
      // grant was stored on.
      ShareFolder corpFolder = RootFolderStore.getRootFolder(corpid);
      Permission perm = new Permission();

      perm.setCorpid(corpid);
      perm.setFolderid(corpFolder.getId());
      perm.setTarget(Resource.PRIVATE);
      perm.setTargetid(user.getUserid());
      perm.setRemovable(0);

      /* 1 if the rights can be inherited by the next layer 0 otherwise */
      perm.setDescent(1);
      perm.setPerm(Permission.SYSTEM_ADMIN_PERMISSION);
      PermissionCreator.addPermission(perm);

      // This runs only after addPermission returns. If the insert throws, the supervisor flag is
      // left unchanged.
      if (SysConfManager.getSystem().getBoolean("BOX_USE_FILING_CARE")) {
        UserCreator.updSupervisor(user.getUserid(), true);
      }
    } catch (CreateFailureException e) {
      // The failure is logged and passed on to the caller.
      Logger.error(e, e.fillInStackTrace());
      throw e;
    }
    return true;
  }

  public static synchronized boolean removeSystemAdmin(User user) throws CreateFailureException {
    try {
      String corpid = user.getCorpid();
      ShareFolder corpFolder = RootFolderStore.getRootFolder(corpid);

      // The call passes the same folder, mask, user id and target kind that createSystemAdmin
      // stored.
      PermissionCreator.removeSystemPermission(corpFolder.getId(), Permission.SYSTEM_ADMIN_PERMISSION, user.getUserid(), Resource.PRIVATE);

      if (SysConfManager.getSystem().getBoolean("BOX_USE_FILING_CARE")) {
        UserCreator.updSupervisor(user.getUserid(), false);
      }
    } catch (CreateFailureException e) {
      // Logged and passed on to the caller here too.
      Logger.error(e, e.fillInStackTrace());
      throw e;
    }
    return true;
  }
}
