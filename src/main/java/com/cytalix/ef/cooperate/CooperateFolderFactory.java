/*
 * Creates and removes project folders, pairing each new folder with a Permission row and,
 * depending on configuration, a `.trash` child folder with its own permission. addFolder builds a
 * folder owned by a given user inside that user's corporation, while addWholeFolder builds one in
 * the default domain owned by the super administrator. Both read the initial disk size from system
 * configuration and persist the folder through ShareFolderFactory.addFolder. They then use the
 * returned folder's id as the permission target and as the trash folder's parent, so the folder
 * must be stored before either of those. All three methods are static synchronized, so calls into
 * this class run one at a time.
 */
package com.cytalix.ef.cooperate;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.user.User;

import java.util.HashMap;

public class CooperateFolderFactory {

    public CooperateFolderFactory() {
    }

    /**
	 * 프로젝트폴더, 개인공유속성, 개인디스크용량
	 * 만약 WEB_HOSTING_SERVER_USE가 1이면 그에 대한 .trash 폴더를 작성하지 않는다.
	 */
    public static synchronized ShareFolder addFolder(String folderName, String fid, String ownerid)
            throws CreateFailureException {
        // The stored name gets a leading dot while the display name keeps the caller's text, e.g.
        // folderName "plan" gives name ".plan" and display "plan".
        ShareFolder folder = new ShareFolder();

        SysConf sysConf = SysConfManager.getSystem();
        long diskSize = 0;

        diskSize = sysConf.getLong("INIT_COOPERATEDISK");

        // The owner's corporation comes from this map; if it has no "corpid" entry, the toString
        // calls below throw NullPointerException before anything is stored.
        HashMap<String, Object> ownerInfo = SysConfManager.getUserInfo(ownerid);
        folder.setType(Resource.PROJECT);
        // The repository is resolved from the corpid as returned, while the folder stores it
        // upper-cased; the permission below also uses the unconverted value.
        folder.setSysid(RepositoryHelper.getRepository(ownerInfo.get("corpid").toString()));
        folder.setCorpid(ownerInfo.get("corpid").toString().toUpperCase());
        folder.setPid(fid);
        folder.setName("." + folderName);
        folder.setDisplay(folderName);
        folder.setDisksize(diskSize);
        folder.setUserid(ownerid);

        // The returned instance replaces the local one because the id used for the permission and
        // the trash parent exists only after storing.
        folder = ShareFolderFactory.addFolder(folder);
        // Grants the owner alone (PRIVATE target, owner id) permission value 1 on the project
        // folder, marked not removable and with descent 0.
        Permission perm = new Permission();
        perm.setCorpid(ownerInfo.get("corpid").toString());
        perm.setFolderid(folder.getId());
        perm.setTarget(Resource.PRIVATE);
        perm.setTargetid(ownerid);
        perm.setRemovable(0);
        perm.setDescent(0);
        perm.setPerm(1);
        PermissionCreator.addPermission(perm);

        // The trash folder is created only when WEB_HOSTING_SERVER_USE is exactly 0, so any other
        // value skips it.
        if (SysConfManager.getSystem().getInt("WEB_HOSTING_SERVER_USE") == 0) {

            MultiLang lang = new MultiLang(Conf.getHostLanguage());

            // The trash folder is a child of the new project folder, lives in the domain
            // repository, and takes its display text from SUC_RECYCLEBIN in the host language.
            ShareFolder trashFolder = new ShareFolder();
            trashFolder.setType(Resource.SYSTEM | Resource.FOLDER | Resource.TRASH);
            trashFolder.setSysid(RepositoryHelper.getDomainRepository(folder.getCorpid()));
            trashFolder.setCorpid(folder.getCorpid());
            trashFolder.setPid(folder.getId());
            trashFolder.setName(".trash");
            trashFolder.setDisplay(lang.getString("SUC_RECYCLEBIN"));
            trashFolder.setUserid(folder.getUserid());
            // A non-numeric keep-term setting throws NumberFormatException here, after the project
            // folder and its permission have already been stored.
            trashFolder.setKeepterm(Integer.parseInt(Conf.getTrashKeepterm()));

            trashFolder = ShareFolderFactory.addFolder(trashFolder);
            perm = new Permission();
            perm.setCorpid(trashFolder.getCorpid().toUpperCase());
            perm.setFolderid(trashFolder.getId());
            perm.setTarget(Resource.PRIVATE);
            perm.setTargetid(ownerid);
            perm.setRemovable(0);
            perm.setDescent(0);
            // The owner gets permission value 15 on the trash folder, compared with 1 on the
            // project folder itself.
            perm.setPerm(15);
            PermissionCreator.addPermission(perm);
        }
        return folder;
    }

    /**
     * Loads the stored folder by id and delegates its removal; no permission or trash cleanup is
     * done in this method.
     */
    public static synchronized void removeFolder(String folderid) throws CreateFailureException {
        ShareFolder removeFolder = ShareFolderStore.getFolder(folderid);
        ShareFolderFactory.removeFolder(removeFolder);
    }

    /**
	 * 서버측 프로젝트폴더, 돌려보기속성, 전체디스크용량
	 * WEB_HOSTING_SERVER_USE와 무관하게 언제나 각각의 .trash 폴더를 작성한다. 
	 */
    public static synchronized ShareFolder addWholeFolder(String folderName, String fid) throws CreateFailureException {
        // Unlike addFolder, the corporation is always DEFAULT_DOMAIN and the owner is the super
        // administrator, and the trash folder is created without checking any setting.
        ShareFolder folder = new ShareFolder();

        SysConf sysConf = SysConfManager.getSystem();
        String corpid = sysConf.getString("DEFAULT_DOMAIN");
        long diskSize = sysConf.getLong("INIT_COOPERATEDISK");
        User adminInfo = SysConfManager.getSuperAdmin();

        int type = Resource.PROJECT | Resource.WHOLESHARED;
        // DEFAULT_SHARETYPE bits are OR-ed onto PROJECT | WHOLESHARED, so configuration can add
        // type flags but cannot remove these two.
        folder.setType((type) | sysConf.getInt("DEFAULT_SHARETYPE"));
        folder.setSysid(RepositoryHelper.getRepository(corpid));
        folder.setCorpid(corpid.toUpperCase());
        folder.setPid(fid);
        folder.setName("." + folderName);
        folder.setDisplay(folderName);
        folder.setDisksize(diskSize);
        folder.setUserid(adminInfo.getUserid());

        folder = ShareFolderFactory.addFolder(folder);
        // The grant targets SHARE with the domain id as target, so it applies to the domain rather
        // than to a single user.
        Permission perm = new Permission();
        perm.setCorpid(corpid);
        perm.setFolderid(folder.getId());
        perm.setTarget(Resource.SHARE);
        perm.setTargetid(corpid);
        perm.setRemovable(0);
        perm.setDescent(0);
        perm.setPerm(1);

        PermissionCreator.addPermission(perm);

        MultiLang lang = new MultiLang(Conf.getHostLanguage());

        ShareFolder trashFolder = new ShareFolder();
        trashFolder.setType(Resource.SYSTEM | Resource.FOLDER | Resource.TRASH);
        trashFolder.setSysid(RepositoryHelper.getDomainRepository(folder.getCorpid()));
        trashFolder.setCorpid(folder.getCorpid());
        trashFolder.setPid(folder.getId());
        trashFolder.setName(".trash");
        trashFolder.setDisplay(lang.getString("SUC_RECYCLEBIN"));
        trashFolder.setUserid(folder.getUserid());
        trashFolder.setKeepterm(Integer.parseInt(Conf.getTrashKeepterm()));

        // The trash permission goes to the super administrator, who owns the parent folder.
        trashFolder = ShareFolderFactory.addFolder(trashFolder);
        perm = new Permission();
        perm.setCorpid(trashFolder.getCorpid().toUpperCase());
        perm.setFolderid(trashFolder.getId());
        perm.setTarget(Resource.PRIVATE);
        perm.setTargetid(adminInfo.getUserid());
        perm.setRemovable(0);
        perm.setDescent(0);
        perm.setPerm(15);
        PermissionCreator.addPermission(perm);

        return folder;
    }

}
