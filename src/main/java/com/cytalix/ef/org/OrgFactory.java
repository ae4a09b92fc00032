/*
 * Creates, renames, moves, deletes and re-identifies organisations, and keeps their share folders,
 * permissions, prohibitions and cached org info in line through the store creator and store
 * classes. Every public mutator is static synchronized, so these calls run one at a time on the
 * class lock. Most mutators refresh or remove the org info held by SysConfManager as their last
 * step. The Legacy variants call the main methods and turn any exception into a false return. A
 * leader listing reads that cached org info back, adds leader and agent names, and sorts it by
 * path.
 */
package com.cytalix.ef.org;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.protocol.NotAvailableException;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.store.dbstore.cifs.CIFSStore;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.org.OrgCreator;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderCreator;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.transmit.TransmissionCreator;
import com.cytalix.ef.store.dbstore.user.UserCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no fields; all state lives in the store and config classes it calls.
 */
public class OrgFactory {

    public OrgFactory() {
    }

    /**
     * Runs in a fixed order: sibling-name conflict check, '/' replacement, org insert, main
     * folder, its permission, optional trash folder, prohibition, then org info. A null from
     * OrgCreator.addOrg raises ConflictException before any folder is made.
     */
    public synchronized static boolean addOrg(Org org) throws ConflictException, CreateFailureException, InvalidOrgException {
        //System Config
        SysConfManager.getSystem();
        // Used only for the trash folder's display name.
        MultiLang lang = new MultiLang(Conf.getHostLanguage());

        //같은 폴더 이름이 존재하는지 체크
        if (org.getOrgpid() != null && !org.getOrgpid().isEmpty() && !org.getOrgpid().equals("0") && !org.getOrgpid().equals("#") && org.getDepth() != 1) {
            Org parent = OrgStore.getOrg(org.getOrgpid());

            if (parent != null) {
                // An org with this fixed name is exempt from the duplicate-name check.
                if (!"대표이사".equals(org.getName())) {
                    Logger.debug("compare exist : " + parent.getFolderid() + " : " + org.getName());

                    // An empty string from getChildFolder means no child folder with this name;
                    // any other value is a conflict.
                    if (!ShareFolderStore.getChildFolder(parent.getFolderid(), org.getName()).equals("")) {
                        throw new ConflictException("Already same name's folder exist !!");
                    }
                }
            }

        }

        // The regex "/" matches a literal slash, so "R/D" becomes "R&D"; this runs before the
        // insert, so the folder display also gets the '&' form.
        if (org.getName().indexOf("/") >= 0) {
            org.setName(org.getName().replaceAll("/", "&"));
            Logger.info("changed to '&' because org name contains '/'");
        }

        // The id gets the same replacement before the org is stored, so the stored org, folder,
        // permissions, prohibition and org info below all use the '&' form.
        if (org.getOrgid() != null && org.getOrgid().indexOf("/") >= 0) {
            org.setOrgid(org.getOrgid().replaceAll("/", "&"));
            Logger.info("changed to '&' because org id contains '/'");
        }
        // The returned org replaces the argument, and all later steps read ids from it.
        org = OrgCreator.addOrg(org);
        if (org == null) {
            throw new ConflictException();
        }

        //Create main folder...
        ShareFolder orgFolder = new ShareFolder();
        // The type is a bit set built by OR-ing the resource flags.
        orgFolder.setType(Resource.SYSTEM | Resource.FOLDER | Resource.ORG);
        orgFolder.setSysid(RepositoryHelper.getDomainRepository(org.getCorpid()));
        orgFolder.setCorpid(org.getCorpid());
        orgFolder.setOrgid(org.getOrgid());

        // The same four root markers as the conflict check choose the corp's root org folder as
        // parent; any other id uses the parent org's folder.
        if (org.getOrgpid() == null || org.getOrgpid().equals("") || org.getOrgpid().equals("#") || org.getOrgpid().equals("0")) {
            orgFolder.setPid(RootFolderStore.getRootOrgFolder(org.getCorpid()).getId());
        } else {
            orgFolder.setPid(ShareFolderStore.getOrgFolder(org.getOrgpid()).getId());
        }

        // Finds a free hidden name. For orgid "A01" it tries ".A01", then ".A01_1", ".A01_2" and
        // so on, until the lookup returns null or an empty id. The lookup path is always under the
        // root org folder, even when the parent is another org's folder.
        String folderName = "." + org.getOrgid();
        int temCnt = 1;
        while (true) {
            ShareFolder folderInfo = ShareFolderStore.getFolder(org.getCorpid(), RootFolderStore.getRootOrgFolder(org.getCorpid()).getPath() + File.separator + folderName);
            if (folderInfo == null || folderInfo.getId().isEmpty()) {
                break;
            } else {
                folderName = "." + org.getOrgid() + "_" + temCnt;
                temCnt++;
            }
        }

        orgFolder.setName(folderName);
        orgFolder.setDisplay(org.getName());
        orgFolder.setUserid(org.getUserid());

        // The initial disk size comes from the INIT_ORGDISK system setting.
        long disksize = SysConfManager.getSystem().getLong("INIT_ORGDISK");

        orgFolder.setDisksize(disksize);
        // The stored folder is reassigned because its id is needed for the permission and as the
        // trash folder's parent.
        orgFolder = ShareFolderFactory.addFolder(orgFolder);

        //Permission 연결하기...
        Permission perm = new Permission();
        // The corp id is upper-cased for the permission but not for the folder.
        perm.setCorpid(org.getCorpid().toUpperCase());
        perm.setFolderid(orgFolder.getId());
        perm.setTarget(Resource.ORG);
        perm.setTargetid(org.getOrgid());
        perm.setRemovable(0);
        perm.setDescent(Conf.getuseDesc());
        // The same perm value 15 and removable 0 are used in all three permission builders in this
        // class.
        perm.setPerm(15);
        PermissionCreator.addPermission(perm);

        //Trash 폴더 생성
        if (SysConfManager.getSystem().getInt("WEB_HOSTING_SERVER_USE") == 0) {
            ShareFolder trashFolder = new ShareFolder();
            trashFolder.setType(Resource.SYSTEM | Resource.FOLDER | Resource.TRASH);
            trashFolder.setSysid(RepositoryHelper.getDomainRepository(org.getCorpid()));
            trashFolder.setCorpid(org.getCorpid());
            trashFolder.setPid(orgFolder.getId());
            trashFolder.setName(".trash");
            trashFolder.setDisplay(lang.getString("SUC_RECYCLEBIN"));
            trashFolder.setUserid(org.getUserid());
            // Integer.parseInt throws an unchecked NumberFormatException on a non-numeric keep
            // term, and it propagates out of addOrg.
            trashFolder.setKeepterm(Integer.parseInt(Conf.getTrashKeepterm()));
            trashFolder = ShareFolderFactory.addFolder(trashFolder);

            // The trash permission is added only when this setting is exactly the string "1".
            if (SysConfManager.getSystem().getString("BOX_SERVICE_USER_USETRASHFOLDER").equals("1")) {
                //Permission 연결
                Permission trashPerm = new Permission();
                trashPerm.setCorpid(org.getCorpid().toUpperCase());
                trashPerm.setFolderid(trashFolder.getId());
                trashPerm.setTarget(Resource.ORG);
                trashPerm.setTargetid(org.getOrgid());
                trashPerm.setRemovable(0);
                trashPerm.setDescent(Conf.getuseDesc());
                trashPerm.setPerm(15);
                PermissionCreator.addPermission(trashPerm);
            }
        }
        // Runs only after the folders and permissions above are done.
        OrgCreator.addOrgProhibition(org.getOrgid());
        SysConfManager.updOrgInfo(org.getOrgid());
        return true;
    }

    /**
     * Any exception, checked or not, is printed and reported as false.
     */
    public synchronized static boolean addOrgForLegacy(Org org) {
        try {
            return addOrg(org);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Grants the org a permission on an upload folder, then stores one props row of orgid, folder
     * id, time, disk type and byte size. The result is insOrgProps's return value. Any exception
     * gives false, even if the permission was already added.
     */
    public synchronized static boolean addOrgProps(Org org, ShareFolder uploadFolder) {
        try {
            Permission perm = new Permission();
            perm.setCorpid(org.getCorpid().toUpperCase());
            perm.setFolderid(uploadFolder.getId());
            perm.setTarget(Resource.ORG);
            perm.setTargetid(org.getOrgid());
            perm.setRemovable(0);
            perm.setDescent(Conf.getuseDesc());
            perm.setPerm(15);
            PermissionCreator.addPermission(perm);

            //유지기간
            if (org.getTime() <= 0) {
                int defaultTime = SysConfManager.getSystem().getInt("WEB_HOSTING_UPLOAD_TIME");
                if (defaultTime == 0) {
                    org.setTime(300);
                } else {
                    org.setTime(defaultTime);
                }
            }

            //업로드폴더 용량은 KB이므로 Byte단위로 변환
            long size = uploadFolder.getDisksize() * 1024L;

            HashMap<String, Object> props = new HashMap<>();
            props.put("orgid", org.getOrgid());
            props.put("folderid", uploadFolder.getId());
            props.put("time", org.getTime());
            props.put("type", org.getDiskType());
            props.put("size", size);

            return OrgCreator.insOrgProps(props);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The parent always comes from the store and overwrites the caller's orgpid. A name clash
     * under the parent folder throws ConflictException. CreateFailureException from the update is
     * logged and rethrown, any other exception gives false, and org info is refreshed only on
     * success.
     */
    public synchronized static boolean modifyOrg(Org org, boolean log) throws ConflictException, CreateFailureException, InvalidOrgException {
        Org temp = OrgStore.getParent(org.getOrgid(), org.getCorpid());
        org.setOrgpid(temp.getOrgid());
        
        if (org.getOrgpid() != null && !org.getOrgpid().isEmpty() && !org.getOrgpid().equals("0") && !org.getOrgpid().equals("#") && org.getDepth() != 1) {
            Org parent = OrgStore.getOrg(temp.getOrgid());

            ShareFolder parentFolder = ShareFolderStore.getFolder(parent.getFolderid());

            if (!ShareFolderStore.getChildFolder(parentFolder.getId(), org.getName()).equals("")) {
                throw new ConflictException("Already same name's folder exist !!");
            }
        }
        
        try {
            ShareFolder orgFolder = ShareFolderStore.getFolder(org.getFolderid());
            // The CIFS label changes only when the display name differs and the org has a
            // non-empty path. Its prefix is the language string in brackets plus a space.
            if (!orgFolder.getDisplay().equals(org.getName())) {
                Logger.info("Start *********************************************************");
                Logger.info("Display [" + orgFolder.getDisplay() + "]  Name [" + org.getName() + "]");
                String orgPath = SysConfManager.getOrgPath(orgFolder.getOrgid());
                Logger.info("orgPath [" + orgPath + "]");
                MultiLang lang = org.getLang();
                if (lang == null) {
                    lang = new MultiLang(Conf.getHostLanguage());
                }
                if (orgPath != null && !orgPath.isEmpty()) {
                    CIFSStore.updChangeOrgFolderLabel(org.getName(), orgPath, "[" + lang.getString("AL_000127") + "] ");
                }

                Logger.info("End *********************************************************");
            }
            // The display is written back even when it did not change.
            orgFolder.setDisplay(org.getName());
            ShareFolderFactory.updateFolder(orgFolder);

            Org targetOrg = OrgStore.getOrg(org.getOrgid());

            String oldPath = targetOrg.getPath();
            // Only the last occurrence of the old name, the org's own segment, is replaced. With
            // "/HQ/Sales/Sales" and new name "Market" the result is "/HQ/Sales/Market".
            int nameIdx = oldPath.lastIndexOf(targetOrg.getName());
            String newPath = nameIdx < 0 ? oldPath : oldPath.substring(0, nameIdx) + org.getName() + oldPath.substring(nameIdx + targetOrg.getName().length());
            
            targetOrg.setPath(newPath);
            targetOrg.setName(org.getName());
            // Copying the order unconditionally would give the same result; the check only skips
            // an equal value.
            if (targetOrg.getOrder() != org.getOrder()) {
                targetOrg.setOrder(org.getOrder());
            }
            OrgCreator.updateOrg(targetOrg);

            // Rewrites descendants whose paths start with the old path. It passes -1 as the depth
            // argument, while the move passes the child depth.
            OrgCreator.updOrgParentPath(oldPath, newPath, -1);
        } catch (CreateFailureException cfe) {
            Logger.error(cfe, cfe.fillInStackTrace());
            throw cfe;
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
            return false;
        }

        // Org info is refreshed only after the update above succeeded.
        SysConfManager.updOrgInfo(org.getOrgid());
        return true;
    }

    /**
     * Same as modifyOrg(org, false); checked exceptions still propagate.
     */
    public synchronized static boolean modifyOrg(Org org) throws ConflictException, CreateFailureException, InvalidOrgException {
        return modifyOrg(org, false);
    }

    /**
     * Any exception gives false, with nothing logged or printed.
     */
    public synchronized static boolean modifyOrgForLegacy(Org org) {
        try {
            return modifyOrg(org, true);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The argument's orgpid is taken as the new parent. If that parent's id is empty or "#",
     * nothing moves, yet org info is refreshed and true is returned. A name clash throws
     * ConflictException, which the catch below turns into false.
     */
    public synchronized static boolean moveOrgForLegacy(Org org) {
        try {
            //부모조직폴더 체크
            Org pOrg = OrgStore.getOrg(org.getOrgpid());

            if (!"".equals(pOrg.getOrgid()) && !"#".equals(pOrg.getOrgid())) {
                ShareFolder parentFolder = ShareFolderStore.getFolder(pOrg.getFolderid());

                // The clash check uses the org's stored name, not the argument's.
                if (!ShareFolderStore.getChildFolder(parentFolder.getId(), OrgStore.getOrg(org.getOrgid()).getName()).equals("")) {
                    throw new ConflictException("Already same name's folder exist !!");
                }

                Org targetOrg = OrgStore.getOrg(org.getOrgid());

                String parentPath = targetOrg.getParent_path();

                String oldPath = targetOrg.getPath();

                // Rebases the path onto the new parent: with parent_path "/HQ", path "/HQ/Sales"
                // and new parent path "/Branch", the result is "/Branch/Sales".
                String newPath = pOrg.getPath() + oldPath.substring(parentPath.length());

                targetOrg.setParent_path(pOrg.getPath());
                targetOrg.setPath(newPath);
                // Depth is the new parent's depth plus one, and descendants are passed one level
                // deeper again.
                targetOrg.setDepth(pOrg.getDepth() + 1);
                OrgCreator.updateOrg(targetOrg);
                OrgCreator.updOrgParentPath(oldPath, newPath, targetOrg.getDepth() + 1);
            }
            SysConfManager.updOrgInfo(org.getOrgid());
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only an empty id is rejected up front; a null orgid fails at equals with a
     * NullPointerException. The deletion record is inserted first, because its index becomes the
     * "did" of the backup transmission entry. Then come the org row, the folders, which return the
     * backup path, the system permissions, any web-hosting upload folders, the prohibition and
     * finally the cached org info.
     */
    public synchronized static boolean removeOrg(String orgid, boolean log) throws CreateFailureException, SQLException {
        if (orgid.equals("")) {
            throw new CreateFailureException("Remove orgid is null");
        }

        int idxDelete = insertRemoveOrg(orgid);

        OrgCreator.removeOrg(orgid);

        String backPath = "";

        backPath = ShareFolderFactory.removeOrg(orgid);
        
        // Type 1 with the backup path from the folder removal is recorded only when backup is
        // enabled.
        if (Conf.useBackup()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("did", idxDelete);
            params.put("type", 1);
            params.put("path", backPath);

            TransmissionCreator.insDeleteFolder(params);
        }
        

        PermissionCreator.removeSystemPermission(orgid, Resource.ORG);
        int webShieldType = SysConfManager.getSystem().getInt("WEB_HOSTING_SERVER_USE");
        // Upload props are cleaned only when WEB_HOSTING_SERVER_USE is above 0, the opposite case
        // to trash creation in addOrg.
        if (webShieldType > 0) {
            List<HashMap<String, Object>> orgPropsList = OrgStore.getOrgPropsList(orgid);

            for (HashMap<String, Object> orgProps : orgPropsList) {
                String folderid = orgProps.get("folderid").toString();

                // Rows without an idx are logged and skipped, and their folders are left in place.
                if (orgProps.containsKey("idx")) {
                    int idx = Integer.parseInt(orgProps.get("idx").toString());
                    if (folderid != null && !folderid.isEmpty()) {
                        ShareFolder contentFolder = ShareFolderStore.getFolder(folderid);
                        String uploadPath = RepositoryHelper.getPath(contentFolder.getId());
                        uploadPath = uploadPath.replaceAll("\\\\", "/");

                        HashMap<String, Object> params = new HashMap<>();
                        params.put("path", uploadPath);
                        params.put("idx", idx);

                        // The removal record is written before the folder itself is removed.
                        OrgCreator.insRemoveOrgProps(params);

                        ShareFolderFactory.removeFolder(contentFolder);
                    }
                } else {
                    Logger.error("org_props테이블에 idx가 없는 정보가있다!!!");
                }

            }

        }

        //불허명령 Prohibition 삭제
        OrgCreator.delOrgProhibition(orgid);
        SysConfManager.removeOrgInfo(orgid);
        return true;
    }

    /**
     * Same as removeOrg(orgid, false).
     */
    public synchronized static boolean removeOrg(String orgid) throws CreateFailureException, SQLException {
        return removeOrg(orgid, false);
    }

    /**
     * Any exception gives false, with nothing logged or printed.
     */
    public synchronized static boolean removeOrgForLegacy(String orgid) {
        try {
            return removeOrg(orgid, true);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An empty or null user id or path returns false without any lookup. The user must exist and
     * have type "2", the string form of 2, or NotAvailableException is thrown. A user-and-path
     * pair that already exists throws ConflictException instead of being inserted twice.
     */
    public synchronized static boolean insWritableFolder(String userid, String path) throws ConflictException, NotAvailableException {
        if (userid == null || userid.isEmpty()) {
            return false;
        } else if (path == null || path.isEmpty()) {
            return false;
        } else {
            User userInfo = UserStore.getUser(userid);
            if (userInfo == null || !String.valueOf(2).equals(userInfo.getType())) {
                throw new NotAvailableException();
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("userid", userid);
            params.put("path", path);

            if (OrgCreator.existsWritableFolder(params)) {
                throw new ConflictException("Already same path information exist !!");
            }

            OrgCreator.insWritableFolder(params);
            return true;
        }
    }

    /**
     * Needs a user id plus a non-empty path or a positive seq. Only the keys actually supplied go
     * into the criteria; with an empty path and seq 3 the map holds only userid and seq 3.
     */
    public synchronized static boolean delWritableFolder(String userid, String path, int seq) {
        if (userid == null || userid.isEmpty()) {
            return false;
        } else if ((path == null || path.isEmpty()) && seq <= 0) {
            return false;
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userid", userid);
            if (path != null && !path.isEmpty()) {
                params.put("path", path);
            }
            if (seq > 0) {
                params.put("seq", seq);
            }

            OrgCreator.delWritableFolder(params);
            return true;
        }
    }

    /**
     * Renames only when no org already has newOrgid, meaning the lookup gives null or an empty id;
     * otherwise it returns false and changes nothing. The org, folder, permission, user and
     * prohibition rows are updated in that order, then the cached info moves from the old id to
     * the new one. A CreateFailureException is logged and reported as false.
     */
    public synchronized static boolean updOrgid(Org targetOrg, String newOrgid) throws ConflictException, CreateFailureException, InvalidOrgException {
        try {
            Org newOrg = OrgStore.getOrg(newOrgid);

            if (newOrg == null || newOrg.getOrgid().isEmpty()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("orgid", targetOrg.getOrgid());
                params.put("new_orgid", newOrgid);
                //orgs
                OrgCreator.updOrgid(params);
                //Folders
                ShareFolderCreator.modifyFolderOrgid(params);
                //Permissions
                PermissionCreator.modifyPermissionOrgid(params);
                //Users
                UserCreator.modifyUserOrgid(params);
                //Prohibitions
                OrgCreator.updOrgProhibition(params);
                SysConfManager.removeOrgInfo(targetOrg.getOrgid());
                SysConfManager.updOrgInfo(newOrgid);
                return true;
            } else {
                return false;
            }
        } catch (CreateFailureException cfe) {
            Logger.error(cfe, cfe.fillInStackTrace());
            return false;
        }
    }

    /**
     * The returned int is the deletion index that removeOrg stores as "did".
     */
    private static int insertRemoveOrg(String orgid) {
        return OrgCreator.insertRemoveOrg(orgid);
    }

    /**
     * 중복되지 않는 조직 아이디를 리턴함
     *
     * @param id
     * @return String
     */
    private static String getUniqOrgID(String id) {
        String orgID = "";
        // A numeric id is zero-padded to eight digits, so "42" gives "00000042", while a longer
        // one such as "123456789" keeps all its digits. An id that does not parse as an int
        // becomes the current epoch milliseconds in decimal.
        try {
            //8자리 숫자로 조직 아이디를 생성
            orgID = String.format("%08d", Integer.parseInt(id));

        } catch (Exception e) {
            //조직의 아디디에 숫자가 아닌 문자열이 포함되어 있다면..
            orgID = String.format("%d", Calendar.getInstance().getTimeInMillis());
            e.printStackTrace();
        }
        return orgID;
    }

    /**
     * Adds leader_name and agent_name to each map from getAllOrgInfo in place. A name is "" when
     * its id is empty or getUserInfo finds no user. The list is then sorted by comparing path
     * strings, so a prefix such as "/HQ" sorts before "/HQ/Sales".
     */
    public static List<HashMap<String, Object>> getOrgIncludingLeader() {
        HashMap<String, HashMap<String, Object>> orgInfo = SysConfManager.getAllOrgInfo();
        List<HashMap<String, Object>> orgList = new ArrayList<>();
        Iterator<String> keyIt = orgInfo.keySet().iterator();
        String key = "";
        while (keyIt.hasNext()) {
            key = keyIt.next();
            String leader = orgInfo.get(key).get("leader").toString();
            if (leader != null && !leader.isEmpty()) {
                orgInfo.get(key).put("leader_name", (SysConfManager.getUserInfo(leader) != null ? SysConfManager.getUserInfo(leader).get("name").toString() : ""));
            }else{
                orgInfo.get(key).put("leader_name", "");
            }
            String agentid = orgInfo.get(key).get("agentid").toString();
            if (agentid != null && !agentid.isEmpty()) {
                orgInfo.get(key).put("agent_name", (SysConfManager.getUserInfo(agentid) != null ? SysConfManager.getUserInfo(agentid).get("name").toString() : ""));
            }else{
                orgInfo.get(key).put("agent_name", "");
            }
            orgList.add(orgInfo.get(key));
        }

        Collections.sort(orgList, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                return o1.get("path").toString().compareTo(o2.get("path").toString());
            }
        });
        return orgList;
    }

}
