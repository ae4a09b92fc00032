/*
 * Turns a sync link on or off for the logged-in user on the folder named by the Parent parameter.
 * The constructor runs init, which reads the corp and user id from the login, reads the Parent and
 * Flag parameters and loads the target folder. execute then calls check before sync, so every
 * rejection happens before anything is written. Flag T creates a hidden link folder and a
 * permission under the user's sync root, and any other Flag removes the user's existing link.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.protocol.ForbiddenException;
import com.cytalix.ef.protocol.UnAuthorizedException;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SyncMethod extends HttpMethod {
    private String domain;
    private String userid;
    private String parent;
    private String flag;
    /**
     * Loaded from Parent in init; sync uses its display name to name the new link folder.
     */
    private ShareFolder folder;

    public SyncMethod(HttpServletRequest request, HttpServletResponse response) throws UnAuthorizedException {
        super(request, response);
        init();
    }

    public void init() {
        RequestWrapper req = new RequestWrapper(request);
        this.domain = this.login.getCorpid();
        this.userid = this.login.getUserid();
        this.parent = req.getString("Parent");
        this.flag = req.getString("Flag");
        this.folder = ShareFolderStore.getFolder(this.parent);
    }

    /**
     * Throws ForbiddenException unless canDo(2, ...) passes on the origin folder's permission,
     * sync is enabled, and the folder's type falls in an enabled sync area. Throws
     * ConflictException when Flag asks for the state the link already has.
     */
    public void check() throws UnAuthorizedException, ConflictException, ForbiddenException {
        ShareFolder originFolder = ShareFolderFactory.getOrginFolder(null, this.parent, this.login);
        if (!PermissionChecker.canDo(2, originFolder.getPermission())) {
            throw new ForbiddenException();
        }
        User user = UserStore.getUser(this.userid);
        SysConf sysConf = SysConfManager.getSystem();
        // SYNC_AREA is tested with 1, 2 and 4 for the private, org and cooperate areas, each flag
        // read on its own.
        boolean useSyncPrivate = PermissionChecker.isType(1, sysConf.getInt("SYNC_AREA"));
        boolean useSyncOrg = PermissionChecker.isType(2, sysConf.getInt("SYNC_AREA"));
        boolean useSyncCooperate = PermissionChecker.isType(4, sysConf.getInt("SYNC_AREA"));
        boolean useSync = Conf.useSync();
        // Sync needs both the global switch from Conf and SYNC_USE equal to A. When either is off,
        // the user's settings below are never consulted.
        if (useSync) {
            useSync = sysConf.getString("SYNC_USE").equals("A");
        }
        // With a user policy of A, the user's own switch and sync area replace the system values,
        // so a user can turn sync off or pick different areas.
        if (useSync && user.getUseSyncPolicy().equals("A")) {
            useSync = user.getUseSync().equals("A");
            useSyncPrivate = PermissionChecker.isType(1, user.getSyncArea());
            useSyncOrg = PermissionChecker.isType(2, user.getSyncArea());
            useSyncCooperate = PermissionChecker.isType(4, user.getSyncArea());
        }
        if (!useSync) {
            throw new ForbiddenException();
        } else if ((PermissionChecker.isType(Resource.PRIVATE, originFolder.getType()) && useSyncPrivate) || ((PermissionChecker.isType(Resource.ORG + Resource.SHARE, originFolder.getType()) && !PermissionChecker.isType(Resource.COLLECT, originFolder.getType()) && useSyncOrg) || (PermissionChecker.isType(Resource.SHARE, originFolder.getType()) && !PermissionChecker.isType(Resource.ORG, originFolder.getType()) && !PermissionChecker.isType(Resource.COLLECT, originFolder.getType()) && useSyncCooperate))) {
            // An existing link for this user means the folder is already synced, so another T is a
            // conflict. With no link, F has nothing to remove.
            if (ShareFolderStore.getFolderByLink(this.parent, this.userid) != null) {
                if (this.flag.equals("T")) {
                    throw new ConflictException();
                }
            } else if (this.flag.equals("F")) {
                throw new ConflictException();
            }
        } else {
            throw new ForbiddenException();
        }
    }

    @Override
    public void execute() throws UnAuthorizedException, CreateFailureException, ConflictException, ForbiddenException {
        check();
        sync();
    }

    /**
     * T builds and stores a link folder; every other Flag value deletes the user's link to Parent.
     */
    public void sync() throws CreateFailureException {
        if (this.flag.equals("T")) {
            String pid = RootFolderStore.getSyncFolder(this.domain, this.userid).getId();
            String path = RepositoryHelper.getPath(pid);
            // The name comes from StringUtil.renamePolicy applied to the sync root's path and the
            // folder's display name. The display field keeps that name plain, while the stored
            // name gets a leading dot.
            String name = StringUtil.renamePolicy(path, this.folder.getDisplay(), ".");
            ShareFolder syncFolder = new ShareFolder();
            syncFolder.setCorpid(this.domain);
            syncFolder.setSysid(RepositoryHelper.getDomainRepository(this.domain));
            syncFolder.setType((Resource.SYSTEM | Resource.FOLDER) | Resource.LINK | Resource.SYNC);
            syncFolder.setDisplay(name);
            syncFolder.setName("." + name);
            syncFolder.setPid(pid);
            syncFolder.setTarget(this.parent);
            syncFolder.setUserid(this.userid);
            // addFolder returns the stored folder, whose id the permission below needs.
            syncFolder = ShareFolderFactory.addFolder(syncFolder);
            Permission perm = new Permission();
            perm.setCorpid(this.domain);
            perm.setTarget(Resource.PRIVATE);
            perm.setTargetid(this.userid);
            perm.setFolderpid(this.parent);
            perm.setFolderid(syncFolder.getId());
            // The permission ties the user to the new link with Parent as folderpid, removable set
            // to 0 and the fixed permission value 15.
            perm.setRemovable(0);
            perm.setPerm(15);
            PermissionCreator.addPermission(perm);
            return;
        }
        ShareFolderFactory.removeFolder(ShareFolderStore.getFolderByLink(this.parent, this.userid));
    }
}
