/*
 * Creates and removes corporations. addCorp stores the basic record and its configuration, then
 * creates a dot-named corporation folder under the global root with a corporation-wide permission.
 * It then calls addDefaultFolder for the six special folders and finally creates a .machines
 * directory on disk and updates the collect policy. addDefaultFolder creates each folder through
 * ShareFolderFactory.addFolder and immediately grants the corporation a Permission on the returned
 * id, then rebuilds indexes once. removeCorp deletes configuration, organizations, duties, users,
 * folders and finally the base record, catching each step's exception so the later steps still
 * run. All methods are static synchronized.
 */
package com.cytalix.ef.corp;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.store.dbstore.corp.CorpConfCreator;
import com.cytalix.ef.store.dbstore.corp.CorpCreator;
import com.cytalix.ef.store.dbstore.duty.DutyCreator;
import com.cytalix.ef.store.dbstore.org.OrgCreator;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.policy.PolicyCreator;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.user.UserCreator;
import com.cytalix.ef.user.UserException;
import com.cytalix.ef.util.FileUtil;

import java.io.File;

/**
 * Corporation Administration Class.
 */
public class CorpFactory {

    /**
	 * 새 기업을 추가한다. 기업 폴더와 기본 폴더들을 작성하고
	 * 그들에 대한 접근권한설정도 진행한다.
	 */
    public static synchronized boolean addCorp(Corp corp) throws InvalidCorpException, CreateFailureException {

        // add basic info
        CorpCreator.addCorp(corp);
        // Both records are written before any folder; if either throws, no folders or permissions
        // are created.
        CorpConfCreator.addCorp(corp);

        // add corp folder ("/.corpid")
        ShareFolder corpFolder = new ShareFolder();

        // The folder sits under the global root, not a per-corporation root, and its display is
        // the upper-cased corporation name; a null name throws NullPointerException here.
        corpFolder.setType(Resource.SYSTEM | Resource.FOLDER | Resource.CORP);
        corpFolder.setSysid(RepositoryHelper.getRepository(corp.getCorpid()));
        corpFolder.setCorpid(corp.getCorpid().toUpperCase());
        corpFolder.setPid(RootFolderStore.getRootFolder().getId());
        corpFolder.setName("." + corp.getCorpid());
        corpFolder.setDisplay(corp.getName().toUpperCase());
        corpFolder.setUserid(corp.getAdmin());
        corpFolder.setDisksize(corp.getDisklimit());
        // The stored instance replaces the local one so the permission below refers to a real
        // folder id.
        corpFolder = ShareFolderFactory.addFolder(corpFolder);

        // add permission for corp_folder
        Permission perm = new Permission();
        perm.setCorpid(corp.getCorpid().toUpperCase());
        perm.setFolderid(corpFolder.getId());
        perm.setTarget(Resource.CORP);
        perm.setTargetid(corp.getCorpid().toUpperCase());
        perm.setRemovable(0);
        perm.setDescent(0);
        perm.setPerm(1);
        PermissionCreator.addPermission(perm);

        // add special function folders (.organized, .cooperate, .private, .commonpartner, .project, .linkdir)
        addDefaultFolder(corp);

        // create the .machines folder under the root folder and register the root that holds it for the collect policy
        ShareFolder rootFolder = RootFolderStore.getRootFolder();
        // The machines path joins the root path with the platform separator, e.g. root path
        // "/data/root" gives "/data/root/.machines".
        String rooPath = RepositoryHelper.getPath(rootFolder);
        String machinesPath = rooPath + File.separator + ".machines";
        FileUtil.makeDir(machinesPath);
        // The collect policy is given the root path, not the .machines path.
        PolicyCreator.updCollectPolicyForStorage(rooPath);
        // Returns true whenever no exception was thrown; failures surface only as exceptions.
        return true;

    }

    /**
	 * 기업의 기본 폴더들(.organized, .cooperate, .private, .commonpartner, .project, .linkdir)을
	 * 작성하고 각각의 접근권한을 설정한다.
	 */
    public static synchronized void addDefaultFolder(Corp corp) throws CreateFailureException {

        // All six display names below come from this host-language lookup.
        MultiLang lang = new MultiLang(Conf.getHostLanguage());

        ShareFolder corpFolder = new ShareFolder();

        // Unlike addCorp, these folders hang under the corporation's own root and use the domain
        // repository, and the folder's corpid is not upper-cased while the permission's is.
        corpFolder.setType(Resource.SYSTEM | Resource.FOLDER | Resource.COLLECT | Resource.ORG);
        corpFolder.setSysid(RepositoryHelper.getDomainRepository(corp.getCorpid()));
        corpFolder.setCorpid(corp.getCorpid());
        corpFolder.setPid(RootFolderStore.getRootFolder(corp.getCorpid()).getId());
        corpFolder.setName(".organized");
        corpFolder.setDisplay(lang.getString("SUC_ORGFOLDER"));
        corpFolder.setUserid(corp.getAdmin());
        corpFolder = ShareFolderFactory.addFolder(corpFolder);

        Permission perm = new Permission();
        perm.setCorpid(corp.getCorpid().toUpperCase());
        perm.setFolderid(corpFolder.getId());
        perm.setTarget(Resource.CORP);
        perm.setTargetid(corp.getCorpid().toUpperCase());
        perm.setRemovable(0);
        perm.setDescent(0);
        perm.setPerm(1);
        PermissionCreator.addPermission(perm);

        corpFolder = new ShareFolder();
        corpFolder.setType(Resource.SYSTEM | Resource.FOLDER | Resource.COLLECT | Resource.SHARE);
        corpFolder.setSysid(RepositoryHelper.getDomainRepository(corp.getCorpid()));
        corpFolder.setCorpid(corp.getCorpid());
        corpFolder.setPid(RootFolderStore.getRootFolder(corp.getCorpid()).getId());
        corpFolder.setName(".cooperate");
        corpFolder.setDisplay(lang.getString("SUC_COOPERATEFOLDER"));
        corpFolder.setUserid(corp.getAdmin());
        corpFolder = ShareFolderFactory.addFolder(corpFolder);

        perm = new Permission();
        perm.setCorpid(corp.getCorpid().toUpperCase());
        perm.setFolderid(corpFolder.getId());
        perm.setTarget(Resource.CORP);
        perm.setTargetid(corp.getCorpid().toUpperCase());
        perm.setRemovable(0);
        perm.setDescent(0);
        perm.setPerm(1);
        PermissionCreator.addPermission(perm);

        corpFolder = new ShareFolder();
        // The .private folder is the only one of the six where the corporation gets permission
        // value 0.
        corpFolder.setType(Resource.SYSTEM | Resource.FOLDER | Resource.COLLECT | Resource.PRIVATE);
        corpFolder.setSysid(RepositoryHelper.getDomainRepository(corp.getCorpid()));
        corpFolder.setCorpid(corp.getCorpid());
        corpFolder.setPid(RootFolderStore.getRootFolder(corp.getCorpid()).getId());
        corpFolder.setName(".private");
        corpFolder.setDisplay(lang.getString("SUC_TOPPRIVATEFOLDER"));
        corpFolder.setUserid(corp.getAdmin());
        corpFolder = ShareFolderFactory.addFolder(corpFolder);

        perm = new Permission();
        perm.setCorpid(corp.getCorpid().toUpperCase());
        perm.setFolderid(corpFolder.getId());
        perm.setTarget(Resource.CORP);
        perm.setTargetid(corp.getCorpid().toUpperCase());
        perm.setRemovable(0);
        perm.setDescent(0);
        perm.setPerm(0);
        PermissionCreator.addPermission(perm);

        corpFolder = new ShareFolder();
        corpFolder.setType(Resource.SYSTEM | Resource.FOLDER | Resource.COLLECT | Resource.COMMONPARTNER);
        corpFolder.setSysid(RepositoryHelper.getDomainRepository(corp.getCorpid()));
        corpFolder.setCorpid(corp.getCorpid());
        // The parent comes from getRootCooperateFolder, so this folder is nested differently from
        // the other five, which sit directly under the corporation root.
        corpFolder.setPid(RootFolderStore.getRootCooperateFolder(corp.getCorpid()).getId());
        corpFolder.setName(".commonpartner");
        corpFolder.setDisplay(lang.getString("SUC_COMMONPARTNER"));
        corpFolder.setUserid(corp.getAdmin());
        corpFolder = ShareFolderFactory.addFolder(corpFolder);

        perm = new Permission();
        perm.setCorpid(corp.getCorpid().toUpperCase());
        perm.setFolderid(corpFolder.getId());
        perm.setTarget(Resource.CORP);
        perm.setTargetid(corp.getCorpid().toUpperCase());
        perm.setRemovable(0);
        perm.setDescent(0);
        // The corporation gets permission value 15 here, while the other folders get 1 or 0.
        perm.setPerm(15);
        PermissionCreator.addPermission(perm);

        corpFolder = new ShareFolder();
        // .project combines both the SHARE and ORG type bits, which .cooperate and .organized
        // carry separately.
        corpFolder.setType(Resource.SYSTEM | Resource.FOLDER | Resource.COLLECT | Resource.SHARE | Resource.ORG);
        corpFolder.setSysid(RepositoryHelper.getDomainRepository(corp.getCorpid()));
        corpFolder.setCorpid(corp.getCorpid());
        corpFolder.setPid(RootFolderStore.getRootFolder(corp.getCorpid()).getId());
        corpFolder.setName(".project");
        corpFolder.setDisplay(lang.getString("SUC_PROJECTFOLDER"));
        corpFolder.setUserid(corp.getAdmin());
        corpFolder = ShareFolderFactory.addFolder(corpFolder);

        perm = new Permission();
        perm.setCorpid(corp.getCorpid().toUpperCase());
        perm.setFolderid(corpFolder.getId());
        perm.setTarget(Resource.CORP);
        perm.setTargetid(corp.getCorpid().toUpperCase());
        perm.setRemovable(0);
        perm.setDescent(0);
        perm.setPerm(1);
        PermissionCreator.addPermission(perm);

        corpFolder = new ShareFolder();
        corpFolder.setType(Resource.SYSTEM | Resource.FOLDER | Resource.COLLECT | Resource.LINKDIR);
        corpFolder.setSysid(RepositoryHelper.getDomainRepository(corp.getCorpid()));
        corpFolder.setCorpid(corp.getCorpid());
        corpFolder.setPid(RootFolderStore.getRootFolder(corp.getCorpid()).getId());
        corpFolder.setName(".linkdir");
        corpFolder.setDisplay(lang.getString("SUC_LINKOLDER"));
        corpFolder.setUserid(corp.getAdmin());
        corpFolder = ShareFolderFactory.addFolder(corpFolder);

        perm = new Permission();
        perm.setCorpid(corp.getCorpid().toUpperCase());
        perm.setFolderid(corpFolder.getId());
        perm.setTarget(Resource.CORP);
        perm.setTargetid(corp.getCorpid().toUpperCase());
        perm.setRemovable(0);
        perm.setDescent(0);
        perm.setPerm(1);
        PermissionCreator.addPermission(perm);

        // Index rebuilding runs once, after all six folders exist, rather than after each insert.
        corpFolder = ShareFolderFactory.updateIdxs();
    }

    /**
	 * 기업과 그에 딸린 설정, 조직, 직무, 사용자, 폴더 정보를 삭제한다.
	 * 각 단계의 실패는 무시하고 계속 진행한다.
	 */
    public static synchronized boolean removeCorp(String corpid) throws InvalidCorpException, CreateFailureException, UserException {
        // Only an empty id is rejected here; a null corpid throws NullPointerException instead.
        if (corpid.length() <= 0) {
            throw new InvalidCorpException("invalid corporation id");
        }
        // Each step has its own try so a failure does not stop the next; only the named exception
        // type is caught, and any other exception ends the removal.
        try {
            CorpConfCreator.removeCorp(corpid);
        } catch (CreateFailureException ex) {
        }
        try {
            OrgCreator.removeAllOrg(corpid);
        } catch (CreateFailureException ex) {
        }

        try {
            DutyCreator.removeAllDuty(corpid);
        } catch (CreateFailureException ex) {
        }

        try {
            // Users are removed before the folders, and a UserException here is swallowed like the
            // other steps' failures.
            UserCreator.removeAllUser(corpid);
        } catch (UserException ex) {
        }
        try {
            ShareFolderFactory.removeCorpFolder(corpid);
        } catch (CreateFailureException ex) {
        }

        try {
            // The base record is removed last, after every dependent record.
            CorpCreator.removeCorp(corpid);
        } catch (CreateFailureException ex) {
        }
        // Returns true even if every step failed, so callers cannot tell from the result whether
        // anything was removed.
        return true;

    }


}
