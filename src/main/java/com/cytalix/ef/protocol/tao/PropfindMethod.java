/*
 * Answers a listing or property request with JSON and with response headers. init reads the
 * parameters and, for Level 1, moves parent, target and type up one level. It then sets the
 * parent, target, type and permission headers and resolves the folder field. execute dispatches on
 * Object, refined by Type, to a loader whose result goes into body through makeBody. For folder
 * listings, check and quota run first, and check sets the permission field that the later steps
 * read. getBody wraps body in the JSON header and tail and cuts out the Start/Limit window.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.protocol.ForbiddenException;
import com.cytalix.ef.protocol.UnAuthorizedException;
import com.cytalix.ef.protocol.json.JSONConverter;
import com.cytalix.ef.protocol.json.JSONHelper;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.NotAvailableResourceException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.corp.CorpStore;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.perm.PermissionStore;
import com.cytalix.ef.store.dbstore.resource.BasketStore;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.QuotaChecker;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.RoleChecker;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PropfindMethod extends HttpMethod {
    /**
     * JSON fragment built during execute. The Resource[] overload appends to it while the other
     * overloads replace it, and init resets it to an empty string.
     */
    private String body;

    private String domain;
    private String userid;

    /**
     * Chooses the branch in execute, while type decides between the choices inside the PRIVATE and
     * FOLDER branches.
     */
    private int object;
    private String parent;
    private String target;
    private String depth;
    private int level;
    private int start;
    private int limit;
    /**
     * Set only by check(), so the folder branch and getTrashResource depend on check having run
     * first; until then it is 0.
     */
    private int permission;

    private int type;

    private ShareFolder folder;

    private boolean admin;
    private boolean board;
    private int collected;

    public PropfindMethod(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
        init();
    }

    public void init() {
        RequestWrapper req = new RequestWrapper(request);

        body = "";

        domain = login.getCorpid();
        userid = login.getUserid();

        object = req.getInt("Object");
        parent = req.getString("Parent");
        target = StringUtil.getRealPath(URLDecoder.decode(req.getString("Target")));
        depth = req.getString("Depth");
        level = req.getInt("Level");
        start = req.getInt("Start");
        limit = req.getInt("Limit");
        type = req.getInt("Type");
        admin = req.getBoolean("Admin");
        board = req.getBoolean("Board");
        collected = req.getInt("Collected");


        String parentTarget = "";

        Logger.debug("Object: "+ object + ", Parent: " + parent + ", Target: " + target + ", Depth: " + depth + ", Level: " + level + ", Start: " + start + ", Limit: " + limit + ", Type: "+type);

        // Level 1 asks for the level above the current one. For a folder, target becomes its
        // parent path. When StringUtil.getParent returns an empty string, target is the folder id
        // in parent, and type is taken from that folder.
        if (level == 1) {
            if (type == Resource.FOLDER) {
                parentTarget = StringUtil.getParent(target, false);
                if (parentTarget.equals("")) {
                    ShareFolder parentFolder = ShareFolderStore.getFolder(parent);
                    target = parent;
                    type = parentFolder.getType();
                } else {
                    target = parentTarget;
                }
            } else {
                // For a non-folder type, parent is replaced by the id of the folder that
                // ShareFolderFactory.getParent returns, and type is taken from that folder. target
                // is cleared, and the check below then sets it to the new parent id.
                ShareFolder parentFolder = ShareFolderFactory.getParent(parent, userid);
                parent = parentFolder.getId();
                target = "";
                type = parentFolder.getType();
            }
            // Applies only inside the Level 1 block: a null or empty target falls back to the
            // parent id.
            if (target == null || "".equals(target))
                target = parent;


        }
        // Folder requests send target as "parent:" followed by the UTF-8 URL-encoded path; other
        // types send target unchanged. Each header is set in its own try block so one failure does
        // not stop init.
        if (type == Resource.FOLDER) {
            try {
                response.setHeader("parent", parent);
            } catch (Exception e) {
            }
            try {
                response.setHeader("target", parent + ":" + URLEncoder.encode(target, "UTF-8"));
            } catch (Exception e) {
            }
            try {
                response.setHeader("type", type + "");
            } catch (Exception e) {
            }
        } else {
            try {
                response.setHeader("parent", parent);
            } catch (Exception e) {
            }
            try {
                response.setHeader("target", target);
            } catch (Exception e) {
            }
            try {
                response.setHeader("type", type + "");
            } catch (Exception e) {
            }
        }
        try {
            // Any exception while looking up the user's permission on parent results in a
            // permission header of "0".
            response.setHeader("permission", PermissionChecker.getPermission(parent, UserStore.getUser(login.getUserid()))
                    + "");
        } catch (Exception e) {
            response.setHeader("permission", 0 + "");
        }


        // folder is resolved only when parent is non-empty; otherwise it stays null.
        if (!parent.equals("")) {
            if (PermissionChecker.isType(Resource.LINKDIR, type)) {
                // A LINKDIR target may carry a "##" suffix, and only the part before it is used as
                // the folder id, e.g. "abc##x" gives "abc".
                String[] spTarget = target.split("##");
                if (spTarget.length > 1) {
                    target = spTarget[0];
                }
                folder = ShareFolderStore.getFolder(target);
            } else {
                folder = ShareFolderStore.getFolder(parent);
            }

            if (folder != null) {
                folder.setRealPath(ShareFolderStore.getRelativePath(folder, login));
            }
        }
    }

    /**
     * Stores the origin folder's permission for later steps and throws ForbiddenException unless
     * canDo passes with 1.
     */
    public void check() throws UnAuthorizedException, ForbiddenException {
        ShareFolder originFolder = ShareFolderFactory.getOrginFolder(null, parent, login);
        permission = originFolder.getPermission();

        if (!PermissionChecker.canDo(1, permission)) {
            throw new ForbiddenException();
        }

    }

    /**
     * Sets the quota headers in one of three modes chosen by Conf.QuotaType. Mode 1 takes the
     * organisation quota and the private quota from their folders, with fallbacks that end in "0".
     * Mode 0 sends fixed private values of 0 and 1 and reads quota and used from the parent
     * folder. Any other mode sends the same private values and computes used from the size on
     * disk.
     */
    public void quota() {
        if (Conf.QuotaType() == 1) {
            String id = "";
            User user = UserStore.getUser(userid);
            // A system admin whose org id is "0" gets the corporation's root org folder quota;
            // other users get the quota of their own org folder, or zeros on any exception.
            if ("0".equals(user.getOrgid()) && RoleChecker.isSystemAdmin(user)) {

                ShareFolder orgRoot = RootFolderStore.getRootOrgFolder(login.getCorpid());
                ShareFolder tmpfolder = QuotaChecker.getFolderQuota(orgRoot.getId());
                response.setHeader("quota", tmpfolder.getDisksize() + "");
                response.setHeader("used", tmpfolder.getDiskused() + "");
            } else {
                try {
                    id = ShareFolderStore.getOrgFolder(login.getOrgid()).getId();
                    ShareFolder tmpfolder = QuotaChecker.getFolderQuota(id);
                    response.setHeader("quota", tmpfolder.getDisksize() + "");
                    response.setHeader("used", tmpfolder.getDiskused() + "");
                } catch (Exception e) {
                    response.setHeader("used", "0");
                    response.setHeader("quota", "0");
                }
            }

            try {
                // The user's private folder is tried first, then the corporation's root private
                // folder; if both fail, the headers are "0".
                id = RootFolderStore.getPrivateFolder(domain, userid).getId();
                ShareFolder tmpfolder = QuotaChecker.getFolderQuota(id);
                response.setHeader("pquota", tmpfolder.getDisksize() + "");
                response.setHeader("pused", tmpfolder.getDiskused() + "");
            } catch (Exception e) {
                try {
                    ShareFolder userRoot = RootFolderStore.getRootPrivateFolder(login.getCorpid());
                    id = userRoot.getId();
                    ShareFolder tmpfolder = QuotaChecker.getFolderQuota(id);
                    response.setHeader("pquota", tmpfolder.getDisksize() + "");
                    response.setHeader("pused", tmpfolder.getDiskused() + "");
                } catch (Exception ee) {
                    response.setHeader("pused", "0");
                    response.setHeader("pquota", "0");
                }

            }
        } else if (Conf.QuotaType() == 0) {
            response.setHeader("pused", "0");
            response.setHeader("pquota", "1");

            ShareFolder tmpfolder = QuotaChecker.getFolderQuota(parent);
            response.setHeader("quota", tmpfolder.getDisksize() + "");
            response.setHeader("used", tmpfolder.getDiskused() + "");
        } else {
            response.setHeader("pused", "0");
            response.setHeader("pquota", "1");

            ShareFolder tmpfolder = QuotaChecker.getFolderQuota(parent);
            if (tmpfolder != null) {

                response.setHeader("quota", tmpfolder.getDisksize() + "");

                // The regex "\\\\" matches a single backslash, so a path such as C:\repo\f1
                // becomes C:/repo/f1 before it is measured.
                String path = RepositoryHelper.getPath(tmpfolder).replaceAll("\\\\", "/");
                try {
                    response.setHeader("used", String.valueOf(QuotaChecker.getFolderSize(path)));
                } catch (Exception e) {

                    e.printStackTrace();
                    response.setHeader("used", "0");

                }
            } else {
                response.setHeader("quota", "0");
                response.setHeader("used", "0");
            }
        }

    }

    public void execute() throws NotAvailableResourceException, UnAuthorizedException, ForbiddenException {

        // The literal target "ROOT" is replaced by the inherited root value, and parent is set to
        // match.
        if (target.equals("ROOT")) {
            target = root;
            parent = target;
        }

        // The PRIVATE checks with ORG or CORP type come before the plain ORG and CORP checks, so a
        // PRIVATE object lists users rather than organisations or partners.
        if (object == Resource.PRIVATE && type == Resource.ORG) {
            makeBody(getOrgUser());
        } else if (object == Resource.PRIVATE && type == Resource.CORP) {
            makeBody(getPartnerUser());
        } else if (object == Resource.ORG) {
            makeBody(getOrg());
        } else if (object == Resource.CORP) {
            makeBody(getPartner());
        } else if (object == Resource.SHARE) {
            // A SHARE request with an empty parent uses target as the folder id.
            parent = parent.equals("") ? target : parent;
            makeBody(ShareFolderFactory.getVirtualResource(parent, login));
        } else if (object == Resource.PERMISSION) {
            // The permission list is allowed when target is "0", when the login level has the
            // SYSTEM bit, or when the folder grants LIST; otherwise ForbiddenException is thrown.
            if (!"0".equals(target) && (login.getLevel() & User.SYSTEM) != User.SYSTEM
                    && !PermissionChecker.canDo(Permission.LIST, ShareFolderFactory.getOrginFolder(null, target, login).getPermission())) {
                throw new ForbiddenException();
            }
            makeBody(getPermission());
        } else if (object == Resource.BASKET) {
            makeBody(getBasketResource());
        } else if (object == Resource.PASSWD) {
            makeBody(getSecretPermission());
        } else if (object == Resource.FOLDER) {
            // check must come first, because it fills permission, which the trash and folder
            // listings below read.
            check();
            quota();

            if (PermissionChecker.isType(Resource.TRASH, type)) {
                makeBody(getTrashResource());
            } else if (object == Resource.FOLDER) {
                // Runs for system-type folders and adds virtual resources. The file listing
                // further down is a separate test, so both can append to body in the same request.
                if (PermissionChecker.isType(Resource.SYSTEM, type)) {
                    if (PermissionChecker.isType(Resource.LINKDIR, type)) {
                        makeBody(ShareFolderFactory.doFilter(ShareFolderFactory.getLinkdirVirtualResource(parent, login),
                                login));

                    } else if (type == 649 && !PermissionChecker.isType(16, login.getLevel())) {
                        Resource[] resources = ShareFolderFactory.getVirtualOrgResource(login);
                        makeBody(ShareFolderFactory.doFilter(resources, login));
                    } else {
                        Resource[] resources = ShareFolderFactory.getVirtualResource(parent, login);
                        // When type is 73 and the login level has bit 16, entries of type 265 are
                        // left out before filtering.
                        if (type == 73 && PermissionChecker.isType(16, login.getLevel())) {
                            List<Resource> filtered = new ArrayList<Resource>();
                            if (type == 73) {
                                for (int i = 0; i < resources.length; i++) {
                                    if (resources[i].getType() != 265) {

                                        filtered.add(resources[i]);
                                    }
                                }
                            }
                            makeBody(ShareFolderFactory.doFilter(filtered.toArray(new Resource[0]), login));
                        } else {
                            makeBody(ShareFolderFactory.doFilter(resources, login));
                        }
                    }
                }

                // Requires bit 1 of permission when file view is enabled, and bit 2 otherwise. An
                // approval-type folder is answered by getApprovalResource, which returns null.
                if (PermissionChecker.isType(Conf.useFileview() ? 1 : 2, permission)) {
                    if (folder != null && PermissionChecker.isType(Resource.APPROVAL, folder.getType())) {
                        makeBody(getApprovalResource());
                    } else {
                        makeBody(ShareFolderFactory.getResource(folder, parent, userid, target, type, permission, depth));
                    }
                }
            }
        }
    }

    /**
     * The JSON-wrapped body is passed to JSONHelper.getPartial with Start and Limit, which chooses
     * the window that is returned.
     */
    public String getBody() {
        StringBuffer str = new StringBuffer();

        str.append(JSONHelper.getJsonHeader());
        str.append(JSONHelper.getJsonString(body));
        str.append(JSONHelper.getJsonTail());
        return JSONHelper.getPartial(str.toString(), start, limit);
    }

    /**
     * Appends, so several Resource lists made in one execute call end up combined in the response.
     */
    public void makeBody(Resource[] res) {
        body += JSONConverter.makeBody(res);
    }

    public void makeBody(User[] user) {
        body = JSONConverter.makeBody(user);
    }

    public void makeBody(List<Org> orgList) {
        body = JSONConverter.makeBody(orgList);
    }

    public void makeBody(Corp[] corp) {
        body = JSONConverter.makeBody(corp);
    }

    public void makeBody(Permission[] perms) {
        body = JSONConverter.makeBody(perms);
    }

    /**
     * For folder types, target is appended to the parent's repository path. A depth of "-1" is
     * passed to listTrashFiles as true.
     */
    public Resource[] getTrashResource() {
        String path = RepositoryHelper.getPath(parent);
        FileManager fm = new FileManager(userid);
        if (type == Resource.FOLDER) {
            path += File.separator + target;
        }
        return fm.listTrashFiles(folder, path, parent, permission, depth.equals("-1"));
    }

    public Resource[] getBasketResource() {
        Resource[] res = null;
        res = BasketStore.getBasketList(login);
        return res;
    }

    public Resource[] getApprovalResource() {
        Resource[] res = null;
        return res;
    }

    public User[] getOrgUser() throws NotAvailableResourceException {
        User[] users = null;
        // Passes target, the requesting user's id, collected and two null arguments on to
        // UserStore.getUserList.
        users = UserStore.getUserList(target, login.getUserid(), collected, null, null);
        return users;
    }

    public User[] getPartnerUser() throws NotAvailableResourceException {
        User[] guest = null;
        guest = UserStore.getAllGuest(target);
        return guest;
    }

    public List<Org> getOrg() throws NotAvailableResourceException {
        List<Org> returnList = null;

        returnList = OrgStore.getSubOrgList(target);
        // A null result from OrgStore becomes an empty list, so makeBody never gets null.
        if (returnList == null)
            returnList = new ArrayList<Org>();
        return returnList;
    }

    public Corp[] getPartner() throws NotAvailableResourceException {
        Corp[] corp = null;
        corp = CorpStore.getPartnerList("", 0, -1);
        return corp;
    }

    public Permission[] getPermission() throws NotAvailableResourceException {
        Permission[] perms = null;

        perms = PermissionStore.getPermissions(target);
        return perms;
    }

    public Permission[] getSecretPermission() throws NotAvailableResourceException {

        // With no parent, the raw Target is read again. The text before the first ":" becomes
        // parent, e.g. "F1:/docs/a" gives "F1". A Target with no colon makes substring(0, -1)
        // throw StringIndexOutOfBoundsException.
        if (this.parent == null || this.parent.isEmpty()) {
            RequestWrapper req = new RequestWrapper(request);

            String tmp = URLDecoder.decode(req.getString("Target"));
            this.parent = tmp.substring(0, tmp.indexOf(":"));
            this.target = StringUtil.getRealPath(tmp);
        }

        // Built from the folder's repository path and the real target path, with backslashes then
        // turned into slashes.
        String fullPath = RepositoryHelper.getPath(ShareFolderStore.getFolder(this.parent)) + File.separator
                + StringUtil.getRealPath(target);
        fullPath = fullPath.replaceAll("\\\\", "/");

        HashMap<String, Object> params = new HashMap<>();
        params.put("path", fullPath);
        params.put("userid", this.login.getUserid());

        List<HashMap<String, Object>> secretList = ShareFolderStore.getSecretUserList(params);

        Permission[] perms = null;
        // Each row becomes a Permission with fixed perm 15, target 256 and type 256, and its other
        // fields are copied from the row through toString. A null or empty result list returns
        // null.
        if (secretList != null && secretList.size() > 0) {
            perms = new Permission[secretList.size()];
            for (int i = 0; i < secretList.size(); i++) {
                perms[i] = new Permission();

                perms[i].setCorpid(this.login.getCorpid());
                perms[i].setFolderid(this.parent);
                perms[i].setPerm(15);
                perms[i].setPermid(Integer.parseInt(secretList.get(i).get("id").toString()));
                perms[i].setRegdate(secretList.get(i).get("regdate").toString());
                perms[i].setTarget(256);
                perms[i].setTargetcorp(secretList.get(i).get("ci_name").toString());
                perms[i].setTargetduty(secretList.get(i).get("di_name").toString());
                perms[i].setTargetgroup(secretList.get(i).get("oi_name").toString());
                perms[i].setTargetid(secretList.get(i).get("userid").toString());
                perms[i].setTargetname(secretList.get(i).get("ui_name").toString());
                perms[i].setType(256);

            }

            return perms;
        }

        return perms;
    }

}
