/*
 * Handles a request to share a folder, either as a regular shared folder, as a link directory or
 * as a secret (password-type) folder. The constructor calls init, which decodes the hex-encoded
 * Target and Display parameters and fills the fields that check, share and createSecretFolder
 * later read. execute calls check first, so no folder or permission is written unless the request
 * passes. Then, depending on the PASSWD bit of type, it creates a secret folder entry or a share
 * folder with its permissions, and then sends push messages to each user who gains access.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.linkdir.LinkDir;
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
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirCreator;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirStore;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.perm.PermissionStore;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderCreator;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.PushCommon;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;
import org.json.JSONObject;

public class ShareMethod extends HttpMethod {

    private String domain;
    private String userid;
    private String orgid;
    /**
     * Starts as the real path of Target, but init replaces it with the folder id before the colon
     * for link directories, and check does the same for secret folders.
     */
    private String parent;
    private String display;
    private String sharedate;
    private int keepterm;
    private String passwd;
    private int type;
    /**
     * Elements taken from the request XML body; each one's children named targetid, target and
     * permission describe one permission entry.
     */
    private List xml;
    /**
     * Holds the decoded Target unchanged, and for link directories and secret folders it must
     * contain a colon whose prefix is a share folder id.
     */
    private String linkdirid;
    private boolean isLinkDir;

    public ShareMethod(HttpServletRequest request, HttpServletResponse response) throws Exception {
        super(request, response);
        // All request fields are read here, so any decoding or validation failure stops
        // construction before execute can run.
        init();
    }

    /**
     * Copies the login identity and request parameters into the fields, validating the display
     * name before it is stored.
     */
    public void init() throws Exception {
        RequestWrapper req = new RequestWrapper(request);
        domain = login.getCorpid();
        userid = login.getUserid();
        // 이름이 한글로 이루어져 있는 경우를 위해 16진수 문자열로 받아 디코딩
        String Target = new String(hexStringToByteArray(req.getString("Target")), "UTF-8");
        linkdirid = Target;
        System.out.println("linkdirid : " + Target);
        parent = StringUtil.getRealPath(Target);
        System.out.println("parent : " + StringUtil.getRealPath(Target));
        // 이름이 한글로 이루어져 있는 경우 사용가능하도록 16진수 문자열 디코딩
        String Display = new String(hexStringToByteArray(req.getString("Display")), "UTF-8");
        System.out.println("Display : " + Display);
        // A null, blank or illegal name throws before display is assigned, so later methods never
        // see a rejected name.
        if (!this.validName(Display)) {
            throw new Exception("폴더명에러");
        }
        display = Display;
        sharedate = req.getString("ShareDate");
        keepterm = req.getInt("KeepTerm");
        passwd = req.getString("Passwd");
        type = req.getInt("Type");

        xml = XMLHelper.getXmlBody(request);
        // True only when every bit of Resource.LINKDIR is set in type.
        isLinkDir = ((type & Resource.LINKDIR) == Resource.LINKDIR);


        if (isLinkDir) {
            // indexOf returns -1 when there is no colon, which makes substring throw, so
            // link-directory requests depend on the colon being present.
            parent = linkdirid.substring(0, linkdirid.indexOf(":"));
            ShareFolder sf = ShareFolderStore.getFolder(parent);
            // If the parent is itself a link directory its organization comes from the stored
            // link-dir record, and any lookup failure becomes a bare Exception; otherwise the
            // folder's own orgid is used.
            if ((sf.getType() & Resource.LINKDIR) == Resource.LINKDIR) {
                try {
                    orgid = LinkDirStore.getLinkDir(sf.getId()).getOi_orgid();
                } catch (Exception e) {
                    throw new Exception();
                }
            } else {
                orgid = sf.getOrgid();
            }
        }

        Logger.info("####\tShareMethod Init Parameter\t####");
        // The password is shown as-is only when it is null or empty; any other value is logged as
        // ****.
        Logger.info(String.format(
                "domain: %s | userid: %s | linkdirid: %s | parent: %s | display: %s | sharedate: %s | keepterm: %s | passwd: %s | type: %s | isLinkDir: %s | orgid: %s | target %s "
                , domain, userid, linkdirid, parent, display, sharedate, keepterm,
                (passwd == null || passwd.isEmpty()) ? passwd : "****", type, isLinkDir, orgid, linkdirid));
    }

    /**
     * Rejects null, whitespace-only names and any name containing one of : \ / % * ? | " < >; for
     * example "a/b" returns false and "report" returns true.
     */
    public boolean validName(String name) {
        String ILLEGAL_EXP = "[:\\\\/%*?:|\"<>]";
        if (name == null) {
            return false;
        }
        if (name.trim().length() == 0) {
            return false;
        }
        java.util.regex.Pattern pattern = Pattern.compile(ILLEGAL_EXP);
        java.util.regex.Matcher matcher = pattern.matcher(name);
        return (!matcher.find());
    }

    /**
     * Throws before anything is created: Forbidden for missing rights or a path outside the
     * repository, Conflict when the target already exists.
     */
    public void check() throws UnAuthorizedException, ConflictException, ForbiddenException {
        if (PermissionChecker.canDo(Resource.PASSWD, type)) {
            // Secret folders also require the login level to pass canDo with the value 4.
            if (!PermissionChecker.canDo(4, login.getLevel())) {
                throw new ForbiddenException();
            }
            parent = linkdirid.substring(0, linkdirid.indexOf(":"));
            String basePath = RepositoryHelper.getPath(ShareFolderStore.getFolder(parent));
            String fullPath = basePath + File.separator
                    + StringUtil.getRealPath(linkdirid);
            // Backslashes are turned into forward slashes so StringUtil.getParent and the later
            // comparisons work on one separator style.
            fullPath = fullPath.replaceAll("\\\\", "/");
            String selectedPath = fullPath;
            // The target is the selected folder's parent path with display appended, the same path
            // createSecretFolder renames or creates.
            fullPath = StringUtil.getParent(fullPath) + display;
            // Both the selected path and the new name must resolve inside the share folder's base
            // path, so a display or Target that climbs out through .. is refused.
            if (!isWithin(basePath, selectedPath) || !isWithin(basePath, fullPath)) {
                throw new ForbiddenException();
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("orgid", login.getOrgid());
            params.put("path", fullPath);
            // A secret folder already recorded for the same organization and path is a conflict.
            if (ShareFolderStore.existSecretFolder(params)) {
                throw new ConflictException();
            }
        } else {
            ShareFolder parentFolder = ShareFolderStore.getFolder(parent);
            // The share permission is checked only when the BOX_SERVICE_LINKDIR_PRIVATE setting is
            // false and the parent is not a private folder.
            if (!SysConfManager.getSystem().getBoolean("BOX_SERVICE_LINKDIR_PRIVATE")) {
                if (!parentFolder.isPrivateFolder()) {
                    if (!PermissionChecker.canDo(parent, Permission.SHARE, login)) {
                        throw new ForbiddenException();
                    }
                }
            }
            if (isLinkDir) {
                String basePath = RepositoryHelper.getPath(ShareFolderStore.getFolder(parent));
                if (!isWithin(basePath, basePath + File.separator + StringUtil.getRealPath(linkdirid))) {
                    throw new ForbiddenException();
                }
                // Any existing link directory with the same path or with the same last path
                // segment counts as a conflict.
                int existCnt = LinkDirStore.getLinkDirCntByPath(linkdirid);
                // The replaced copy only locates the last separator; since replacing \ by / keeps
                // the length, the index fits the original, e.g. "F1:a\b" gives "b".
                String folderName = linkdirid.substring(linkdirid.replace("\\", "/").lastIndexOf("/") + 1);
                existCnt += LinkDirStore.getLinkDirCntByFolderName(folderName);
                if (existCnt > 0) {
                    throw new ConflictException();
                }
            } else {
                // getChildFolder returns an empty string when the parent has no child with this
                // display name, so any other value means a duplicate.
                if (!ShareFolderStore.getChildFolder(parent, display).equals("")) {
                    throw new ConflictException();
                }
            }
        }
    }

    @Override
    public void execute() throws UnAuthorizedException, CreateFailureException, ConflictException, ForbiddenException {
        check();
        // A request whose type carries PASSWD never reaches share, so it creates no ShareFolder
        // record or trash folder.
        if (PermissionChecker.isType(Resource.PASSWD, type)) {
            createSecretFolder(xml);
        } else {
            share(xml);
        }
    }

    /**
     * Creates the folder record, gathers its permissions, adds a trash folder or a link-dir
     * record, and finally pushes notices; only the folder creation can raise
     * CreateFailureException here, push failures are swallowed.
     */
    public void share(List xml) throws CreateFailureException {
        int target = 0;
        int permission = 0;
        String id = "";
        int dirType = 0;
        String pushMsg = "";
        SysConf sysConf = SysConfManager.getSystem();
        ShareFolder folder = new ShareFolder();
        folder.setCorpid(domain);
        folder.setSysid(RepositoryHelper.getDomainRepository(domain));
        folder.setDisplay(display);
        // The request password is stored in the folder's description field.
        folder.setDesc(passwd);
        folder.setManagerorgid(login.getOrgid());

        String action = "";
        String tmpMsg = "";
        // Link directories are placed under the domain's root link-dir folder with disk size 0;
        // other folders go under parent with a quota chosen by the ORG bit.
        if (isLinkDir) {
            folder.setName("." + display);
            folder.setType(type | Resource.FOLDER);
            folder.setPid(RootFolderStore.getRootLinkDirFolder(domain).getId());
            folder.setDisksize(0L);
            folder.setKeepterm(keepterm);
            action = "createSharedFolder";
            tmpMsg = display + "[" + folder.getPid() + "]";
        } else {
            folder.setName("." + display);
            // The configured DEFAULT_SHARETYPE bits are merged with the requested type, and that
            // merged value decides which disk size setting applies.
            folder.setType(sysConf.getInt("DEFAULT_SHARETYPE") | type);
            folder.setPid(parent);
            if (Resource.ORG == (folder.getType() & Resource.ORG)) {
                folder.setDisksize(SysConfManager.getSystem().getLong("INIT_COOPERATEDISK"));
            } else {
                folder.setDisksize(SysConfManager.getSystem().getLong("INIT_PARTNERDISK"));
            }
            folder.setKeepterm(keepterm);
            action = "createTFFolder";
            tmpMsg = display + "[" + folder.getPid() + "]";
        }
        folder.setUserid(userid);
        // An empty ShareDate is stored as null rather than an empty string.
        if (sharedate.equals("")) {
            sharedate = null;
        }
        folder.setSharedate(sharedate);

        // The folder returned by addFolder supplies the id that every later permission, trash
        // folder and link-dir record points to.
        folder = ShareFolderFactory.addFolder(folder);
        LogWriter.auditLog(login.getUserid(), action, tmpMsg, true);
        Iterator xmlIter = xml.iterator();
        Iterator childIter = null;
        Element ace;
        Element el;
        boolean plink = false;
        String pid = folder.getId();
        ShareFolder pfolder = ShareFolderStore.getParentFolder(pid);
        Permission[] pperms = null;
        int cmd;
        // For link directories the permissions already on the new folder seed the list so XML
        // entries repeating them are skipped; otherwise the parent's id becomes folderpid and
        // plink is set for an organization parent that is neither subdomain nor share folder.
        if (isLinkDir) {
            pperms = PermissionStore.getPermissions(pid);
            dirType = 0;
            // cmd, dirType and pushMsg are only used later to build the push header and body.
            cmd = 26;
            pushMsg = "PUSH_SHAREFOLDER_PRODUCE";
        } else {
            pid = pfolder.getId();
            if (!pfolder.isSubDomainFolder() && pfolder.isOrgFolder() && !pfolder.isShareFolder()) {
                plink = true;
            }
            pperms = new Permission[0];
            dirType = 1;
            cmd = 30;
            pushMsg = "PUSH_TF_PRODUCE";
        }

        List<Permission> permlist = new ArrayList<Permission>();
        Permission perm = null;
        Permission trashPerm = null;
        String trashFolderid = null;
        List<Permission> trashPerms = new ArrayList<Permission>();
        // Seeding permlist makes the duplicate test below also cover inherited entries.
        for (int i = 0; i < pperms.length; i++) {
            permlist.add(pperms[i]);
        }
        xmlIter = xml.iterator();
        while (xmlIter.hasNext()) {
            ace = (Element) xmlIter.next();
            childIter = ace.getChildren().iterator();

            perm = new Permission();

            // Children are matched by name and others ignored; id and target are method-level
            // variables, so the trash permission built below uses the values last read.
            while (childIter.hasNext()) {
                el = (Element) childIter.next();
                if (el.getName().equals("targetid")) {
                    id = el.getValue();
                    perm.setTargetid(id);
                } else if (el.getName().equals("target")) {
                    // A non-numeric target or permission value throws NumberFormatException, which
                    // is not caught in this method.
                    target = new Integer(el.getValue()).intValue();
                    perm.setTarget(target);
                } else if (el.getName().equals("permission")) {
                    permission = new Integer(el.getValue()).intValue();
                    perm.setPerm(permission);
                }
            }
            boolean isExist = false;
            // An entry with the same target and targetid as one already listed, including an
            // earlier XML entry, is dropped along with its trash permission.
            for (Permission tmp : permlist) {
                if (tmp.getTarget() == perm.getTarget() && (tmp.getTargetid().equals(perm.getTargetid()))) {
                    isExist = true;
                    break;
                }
            }
            if (isExist) {
                continue;
            }
            perm.setCorpid(domain);
            perm.setFolderpid(pid);
            perm.setFolderid(folder.getId());
            perm.setRemovable(1);
            perm.setPlink(plink);
            permlist.add(perm);

            /** 권한중에 휴지통권한 설정시 */
            if (SysConfManager.getSystem().getString("BOX_SERVICE_USER_USETRASHFOLDER").equals("1")) {
                if (!isLinkDir) {
                    if (trashFolderid == null) {
                        trashFolderid = ShareFolderStore.getTrashFoler(folder.getId());
                    }
                    trashPerm = new Permission();
                    trashPerm.setTargetid(id);
                    trashPerm.setTarget(target);
                    trashPerm.setPerm(15);
                    trashPerm.setCorpid(domain);
                    trashPerm.setFolderpid(folder.getId());
                    trashPerm.setFolderid(trashFolderid);
                    trashPerm.setRemovable(1);
                    trashPerms.add(trashPerm);
                }
            }
        }

        // The creator's entry is added after all XML entries: the login organization when a link
        // directory sits under a linked folder, otherwise the user, with value 63 and removable 0.
        perm = new Permission();
        if (isLinkDir && pfolder.isLinkedFolder()) {
            perm.setTarget(Resource.ORG);
            perm.setTargetid(login.getOrgid());
        } else {
            perm.setTarget(Resource.PRIVATE);
            perm.setTargetid(userid);
        }
        perm.setCorpid(domain);
        perm.setFolderpid(parent);
        perm.setFolderid(folder.getId());
        perm.setRemovable(0);
        perm.setPerm(63);
        permlist.add(perm);
        // Everything gathered so far, inherited entries included, is passed to a single
        // addPermissions call.
        PermissionCreator.addPermissions(permlist);

        // Each non-link folder gets a .trash child whose display name comes from the host language
        // and whose keep term comes from configuration.
        if (!isLinkDir) {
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
            trashFolder = ShareFolderFactory.addFolder(trashFolder);
            // The collected trash permissions are pointed at the trash folder just created,
            // replacing the id looked up in the loop.
            for (Permission tp : trashPerms) {
                tp.setFolderid(trashFolder.getId());
            }
            if (!trashPerms.isEmpty()) {
                PermissionCreator.addPermissions(trashPerms);
            }

            // The creator always receives value 15 on the trash folder, with removable and descent
            // both 0 and the corpid in upper case.
            perm = new Permission();
            perm.setCorpid(trashFolder.getCorpid().toUpperCase());
            perm.setFolderid(trashFolder.getId());
            perm.setTarget(Resource.PRIVATE);
            perm.setTargetid(userid);
            perm.setRemovable(0);/* 지우지못함 */
            perm.setDescent(0);

            perm.setPerm(15);
            PermissionCreator.addPermission(perm);
        } else {
            // Link directories instead record the folder id, the full repository path of Target,
            // the raw Target string and the login organization.
            LinkDir vo = new LinkDir();
            vo.setFi_folderid(folder.getId());
            vo.setUi_userid(login.getUserid());
            vo.setFullpath(RepositoryHelper.getPath(ShareFolderStore.getFolder(parent)) + File.separator
                    + StringUtil.getRealPath(linkdirid));

            vo.setPath(linkdirid);
            vo.setOi_orgid(login.getOrgid());
            LinkDirCreator.insertLinkDir(vo);
        }
        // Any exception while building or sending pushes is printed and ignored, so the folder and
        // permissions stay in place.
        try {
            String path = RepositoryHelper.getPath(folder.getId());
            JSONObject headerObj = new JSONObject();
            JSONObject bodyObj = new JSONObject();
            headerObj.put("cmd", cmd);
            headerObj.put("domain", Conf.getPushDomain());
            headerObj.put("description", pushMsg);


            bodyObj.put("userid", userid);
            bodyObj.put("username", login.getUserName());
            bodyObj.put("orgname", login.getOrgName());
            // replaceFirst treats the repository prefix as a regular expression when stripping it
            // from the path.
            bodyObj.put("path", path.replaceFirst(Conf.getRepositoryPrefix(), ""));
            bodyObj.put("dirtype", dirType);
            bodyObj.put("display", display);
            bodyObj.put("letter", "");


            User[] userArray = null;
            // 같은 폴더에 대한 권한을 가진 사용자에게 중복해서 푸시하지 않기 위한 목록
            Map<String, String> permUserInfo = new HashMap<String, String>();

            String message = null;
            // Permissions are read back from the store, so the creator's own entry also produces a
            // push.
            Permission[] permList = PermissionStore.getAllPermissions(folder.getId());
            for (Permission pushPerms : permList) {
                // An organization entry notifies every member of that organization; readonly is N
                // when canDo(12, perm) passes, else Y.
                if (Resource.ORG == pushPerms.getTarget()) { // 단체
                    userArray = UserStore.getorgUserList(pushPerms.getTargetid());
                    // 권한(12)이 있으면 readonly N, 없으면 Y
                    if (PermissionChecker.canDo(12, pushPerms.getPerm())) {
                        bodyObj.put("readonly", "N");
                    } else {
                        bodyObj.put("readonly", "Y");
                    }
                    // bodyObj is shared and its readonly value changes per permission, so the
                    // message is rebuilt each time.
                    message = PushCommon.makeMessage(headerObj, bodyObj);
                    for (User user : userArray) {

                        // The first permission that reaches a user decides the readonly flag that
                        // user receives; later ones are skipped.
                        if (!permUserInfo.containsKey(user.getUserid())) {

                            Logger.debug("=========================================================");
                            Logger.debug("푸시타겟(조직 128, 사용자 256) : " + pushPerms.getTarget());
                            Logger.debug("푸시를 보낼 생성된 폴더의 id  : " + pushPerms.getFolderid());
                            Logger.debug("=========================================================");
                            permUserInfo.put(user.getUserid(), user.getUserid());
                            PushCommon.sendPush(Conf.getPushDomain(), user.getUserid(), message, true);
                        }
                    }
                } else if (Resource.PRIVATE == pushPerms.getTarget()) {
                    // 권한(12)이 있으면 readonly N, 없으면 Y
                    if (PermissionChecker.canDo(12, pushPerms.getPerm())) {
                        bodyObj.put("readonly", "N");
                    } else {
                        bodyObj.put("readonly", "Y");
                    }
                    message = PushCommon.makeMessage(headerObj, bodyObj);

                    if (!permUserInfo.containsKey(pushPerms.getTargetid())) {
                        Logger.debug("=========================================================");
                        Logger.debug("푸시타겟(조직 128, 사용자 256) : " + pushPerms.getTarget());
                        Logger.debug("푸시를 보낼 생성된 폴더의 id  : " + pushPerms.getFolderid());
                        Logger.debug("타겟이 사용자일경우 푸시받는 사용자 id   : " + pushPerms.getTargetid());
                        Logger.debug("=========================================================");
                        permUserInfo.put(pushPerms.getTargetid(), pushPerms.getTargetid());
                        PushCommon.sendPush(Conf.getPushDomain(), pushPerms.getTargetid(), message, true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so .. and symbolic links are resolved; e.g. base /data/a accepts
     * /data/a/x but rejects /data/ab, because the prefix tested is /data/a/. An IOException counts
     * as outside.
     */
    private static boolean isWithin(String basePath, String path) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Counts by advancing the iterator, which is exhausted afterwards.
     */
    public int getCount(Iterator iter) {
        int size = 0;
        while (iter.hasNext()) {
            size++;
            iter.next();
        }
        return size;
    }

    /**
     * Renames the selected directory to display, or creates the target when it is missing, then
     * records the secret folder and the users allowed into it.
     */
    public void createSecretFolder(List xml) throws CreateFailureException {
        SysConfManager.getSystem();
        // Builds the same selected and target paths that check already confined to the share
        // folder's base path.
        String selectedPath = RepositoryHelper.getPath(ShareFolderStore.getFolder(parent)) + File.separator
                + StringUtil.getRealPath(linkdirid);
        selectedPath = selectedPath.replaceAll("\\\\", "/");
        String targetPath = StringUtil.getParent(selectedPath) + display;

        File selectedDir = new File(selectedPath);
        File targetDir = new File(targetPath);

        if (selectedDir.exists()) {
            selectedDir.renameTo(targetDir);
        } else {
            targetDir.mkdirs();
        }

        // The id read from params after insSecretFolder keys every user entry below.
        Resource params = new Resource();
        params.setOrgid(login.getOrgid());
        params.setPath(targetPath);
        ShareFolderCreator.insSecretFolder(params);

        Iterator xmlIter = xml.iterator();
        Iterator childIter = null;
        Element ace;
        Element el;

        xmlIter = xml.iterator();
        HashMap<String, Object> userParams = new HashMap<String, Object>();
        userParams.put("id", params.getId());
        // Only targetid is read from each element; userParams is reused, so each element
        // overwrites the userid of the previous one.
        while (xmlIter.hasNext()) {
            ace = (Element) xmlIter.next();
            childIter = ace.getChildren().iterator();

            while (childIter.hasNext()) {
                el = (Element) childIter.next();
                if (el.getName().equals("targetid")) {
                    userParams.put("userid", el.getValue());
                }
            }

            // A user who already has access is neither added again nor notified.
            if (!ShareFolderStore.existSecretUser(userParams)) {
                ShareFolderCreator.insSecretFolderPermission(userParams);
                try {
                    String rootPath = Conf.getDataHome() + File.separator
                            + RepositoryHelper.getDomainRepository(login.getCorpid());
                    String path = targetPath;
                    // The path sent in the push is made relative by removing the data home and
                    // domain repository part.
                    path = path.replace(rootPath.replaceAll("\\\\", "/"), "");

                    JSONObject headerObj = new JSONObject();
                    JSONObject bodyObj = new JSONObject();
                    headerObj.put("cmd", 33);
                    headerObj.put("domain", Conf.getPushDomain());
                    headerObj.put("description", "PUSH_SHAREFOLDER_SECRET");


                    bodyObj.put("userid", userid);
                    bodyObj.put("username", login.getUserName());
                    bodyObj.put("orgname", login.getOrgName());
                    bodyObj.put("path", path.replaceFirst(Conf.getRepositoryPrefix(), ""));
                    bodyObj.put("dirtype", 2);
                    bodyObj.put("display", display);
                    bodyObj.put("letter", "");
                    bodyObj.put("readonly", "N");

                    String message = PushCommon.makeMessage(headerObj, bodyObj);
                    PushCommon.sendPush(Conf.getPushDomain(), userParams.get("userid").toString(), message, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // The requesting user is added last, without a push, unless the XML already included them.
        userParams.put("userid", login.getUserid());
        if (!ShareFolderStore.existSecretUser(userParams)) {
            ShareFolderCreator.insSecretFolderPermission(userParams);
        }
    }

    // 한글 파라미터 처리를 위한 16진수 문자열 디코딩
    public static byte[] hexStringToByteArray(String s) {
        // Each pair of hex digits becomes one byte, high digit first; for example "4142" gives
        // bytes 65 and 66. An odd-length string makes charAt(i + 1) throw on the last pair.
        System.out.println(s);
        int l = s.length();
        byte[] data = new byte[l / 2];
        for (int i = 0; i < l; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
