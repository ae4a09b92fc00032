package com.cytalix.ef.perm;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.perm.PermissionStore;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.user.User;

import java.util.HashMap;
import java.util.List;

public class OrgPermissionFactory {

  /**
   * Grants the user org-manager rights on their organization folder and cooperation rights on the
   * project root folder. Both grants, and the trash grant, are added only when the user lacks
   * MANAGER_ORG_PERMISSION on the org folder. Returns true whenever no exception escapes.
   */
  public static synchronized boolean createOrgManager(User user) throws CreateFailureException {
    ShareFolder orgFolder = ShareFolderStore.getOrgFolder(user.getOrgid());
    // The project root folder is looked up by the default domain, not by the user's corp.
    ShareFolder projectRootFolder = RootFolderStore.getRootProjectFolder(Conf.getDefaultDomain());

    // do not own the folder 'Manage Organization'?
    if (!PermissionChecker.canDo(orgFolder.getId(), Permission.MANAGER_ORG_PERMISSION, new LoginSessionListener(user))) {
      Permission perm = new Permission();
      // The corp id is stored upper-cased.
      perm.setCorpid(user.getCorpid().toUpperCase());
      perm.setFolderid(orgFolder.getId());
      // PRIVATE targets the single user named by targetid.
      perm.setTarget(Resource.PRIVATE);
      perm.setTargetid(user.getUserid());
      perm.setRemovable(0);

      // 1 if the rights can be inherited by the next layer 0 otherwise
      perm.setDescent(Conf.getUseMiddleAdminDesc());
      perm.setPerm(Permission.MANAGER_ORG_PERMISSION);
      // add permission as the admin of "Manage Organization" folder
      PermissionCreator.addPermission(perm);

      // List, Share on the project root folder
      perm = new Permission();
      perm.setCorpid(user.getCorpid().toUpperCase());
      perm.setFolderid(projectRootFolder.getId());
      perm.setTarget(Resource.PRIVATE);
      perm.setTargetid(user.getUserid());
      perm.setRemovable(0);

      // 1 if the rights can be inherited by the next layer 0 otherwise
      perm.setDescent(Conf.getUseMiddleAdminDesc());
      perm.setPerm(Permission.MANAGER_COOPERATE_PERMISSION);
      // add permission on the project root folder
      PermissionCreator.addPermission(perm);

      // Trash Can gets the manager permission of the organization folder
      if (Conf.getuseDesc() == 0 // not inherit
              && Conf.getUseMiddleAdminDesc() == 0 // not inherit
              && Conf.isUseDescTrash()) {
        // Trash gets its own grant only when neither setting lets rights inherit downward. Only
        // the first child matching TRASH | FOLDER receives it.
        List<ShareFolder> childList = ShareFolderStore.getChildFolderbyType(orgFolder.getId(), Resource.TRASH | Resource.FOLDER);
        if (childList != null && childList.size() > 0) {
          ShareFolder trashFolder = childList.get(0);
          Permission trashperm = new Permission();
          trashperm.setCorpid(user.getCorpid().toUpperCase());
          trashperm.setFolderid(trashFolder.getId());
          trashperm.setTarget(Resource.PRIVATE);
          trashperm.setTargetid(user.getUserid());
          trashperm.setRemovable(0);
          // Descent is fixed at 0, so the trash grant never spreads to trash contents.
          trashperm.setDescent(0);
          trashperm.setPerm(Permission.MANAGER_ORG_PERMISSION);
          PermissionCreator.addPermission(trashperm);
        }
      }
    }

    // list, share on 'Cooperate with outer person'
    if (Conf.useCooperate()) {
      ShareFolder cooperateFolder = RootFolderStore.getRootCooperateFolder(user.getCorpid());
      // This check is independent of the org-folder check, so the cooperate grant is still added
      // for a user who already manages the org folder.
      if (!PermissionChecker.canDo(cooperateFolder.getId(), Permission.MANAGER_COOPERATE_PERMISSION, new LoginSessionListener(user))) {
        Permission perm = new Permission();
        perm.setCorpid(user.getCorpid().toUpperCase());
        perm.setFolderid(cooperateFolder.getId());
        perm.setTarget(Resource.PRIVATE);
        perm.setTargetid(user.getUserid());
        perm.setRemovable(0);

        // 1 if the rights can be inherited by the next layer 0 otherwise
        perm.setDescent(0);
        perm.setPerm(Permission.MANAGER_COOPERATE_PERMISSION);
        // add permission as the admin of "Manage Cooperate" folder
        PermissionCreator.addPermission(perm);
      }
    }
    return true;
  }

  /**
   * Removes system permissions on the org folder, the project root folders and, under the same
   * settings as the create path, the trash folder. Always returns true when no exception escapes.
   */
  public static synchronized boolean removeOrgManager(User user) throws CreateFailureException {
    String orgFolderId = ShareFolderStore.getOrgFolder(user.getOrgid()).getId();
    ShareFolder projectRootFolder = RootFolderStore.getRootProjectFolder(Conf.getDefaultDomain());

    PermissionCreator.removeSystemPermission(orgFolderId, Permission.MANAGER_ORG_PERMISSION, user.getUserid(), Resource.PRIVATE);
    PermissionCreator.removeSystemPermission(RootFolderStore.getRootProjectFolder(user.getCorpid()).getId(), Permission.MANAGER_COOPERATE_PERMISSION, user.getUserid(),
            Resource.PRIVATE);

    // Trash Can gets the manager permission of the organization folder
    if (Conf.getuseDesc() == 0 // not inherit
            && Conf.getUseMiddleAdminDesc() == 0 // not inherit
            && Conf.isUseDescTrash()) {
      List<ShareFolder> childList = ShareFolderStore.getChildFolderbyType(orgFolderId, Resource.TRASH | Resource.FOLDER);
      if (childList != null && childList.size() > 0) {
        ShareFolder trashFolder = childList.get(0);
        // The first list element may be null, so it is checked before use.
        if (trashFolder != null) {
          PermissionCreator.removeSystemPermission(trashFolder.getId(), Permission.MANAGER_ORG_PERMISSION, user.getUserid(), Resource.PRIVATE);
        }
      }
    }
    PermissionCreator.removeSystemPermission(projectRootFolder.getId(), Permission.MANAGER_COOPERATE_PERMISSION, user.getUserid(), Resource.PRIVATE);
    return true;
  }

  /**
   * Returns false when the privilege already exists. Any exception from the lookup or insert
   * is printed, and the result is then false.
   */
  public static synchronized boolean insSecretFolderManager(String folderpath, String userid) throws CreateFailureException {
    try {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("folder", folderpath);
      params.put("userid", userid);
      int exist = PermissionStore.existScretFolderPrivilege(params);
      if (exist > 0) {
        return false;
      }
      PermissionCreator.insSecretFolderPrivilege(params);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Returns false when no privilege exists. Exceptions are printed, giving
   * false.
   */
  public static synchronized boolean delSecretFolderManager(String folderpath, String userid) throws CreateFailureException {
    try {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("folder", folderpath);
      params.put("userid", userid);
      int exist = PermissionStore.existScretFolderPrivilege(params);
      if (exist <= 0) {
        return false;
      }
      PermissionCreator.delSecretFolderPrivilege(params);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }
}
