/*
 * Receives file uploads into a share folder over POST. The request fields are credentials, parent
 * folder id, target file name, size, language and client hints. They come from headers, or from
 * request parameters when no parent header is sent, and target is then decoded, re-encoded and
 * stripped of ../ sequences. The credentials are checked and the user must hold write permission
 * on the parent folder, otherwise the response is 401 or 403. A plain POST is answered with the
 * stored size of the target file. A multipart POST writes each file part into the folder's
 * directory, optionally encrypts it according to server config, and logs one upload entry per
 * file.
 */
package com.cytalix.ef.transfer;

import com.cytalix.ef.log.Log;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserChecker;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.StringUtil;
import com.cytalix.ef.util.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

import java.util.Base64;

public class UploadServlet extends HttpServlet {

    private static Logger log = Logger.getLogger(UploadServlet.class);

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * Handles both the size query and the upload itself, in this order: gather inputs, normalise
     * target, authenticate, check permission, then branch on whether the body is multipart.
     */
    @SuppressWarnings("deprecation")
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        log.debug("Upload Request Start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

        // Must run before the first getParameter or body read, because the container fixes the
        // parameter encoding at that point; the parameter fallback below depends on it.
        request.setCharacterEncoding("UTF-8");

        // The empty-string defaults let the header loop leave a field untouched when its header is
        // absent; the parameter fallback may later replace some of them with null.
        User user = null;
        ShareFolder folder = null;
        String authorization = "";
        String sampleLang = "";
        String filesize = "";
        String parent = "";
        String target = "";
        String userAgent = "";
        String userid = "";

        String key = "";
        // Header names are matched case-insensitively, and headers that are not recognised are
        // only logged; the authorization value is masked as **** in the log.
        for (@SuppressWarnings("rawtypes") Enumeration en = request.getHeaderNames(); en.hasMoreElements();) {
            key = (String) en.nextElement();

            String temp = request.getHeader(key);
            temp = target.replaceAll("%", "%25");

            log.debug("[Header] " + key + ":" + (key.equalsIgnoreCase("authorization") ? "****" : request.getHeader(key)));
            if (key.equalsIgnoreCase("authorization")) {
                authorization = request.getHeader(key);
            } else if (key.equalsIgnoreCase("file-length")) {
                filesize = request.getHeader(key);
            } else if (key.equalsIgnoreCase("parent")) {
                parent = request.getHeader(key);
            } else if (key.equalsIgnoreCase("sample-language")) {
                sampleLang = request.getHeader(key);
                sampleLang = sampleLang.replace("%", "%25");
                // Reinterprets the header text, which the container read as ISO-8859-1, as UTF-8
                // bytes so that multibyte language names survive; percent signs are escaped to %25
                // beforehand and restored afterwards.
                sampleLang = new String(sampleLang.getBytes("ISO-8859-1"), "UTF-8").replace("%25", "%");

            } else if (key.equalsIgnoreCase("target")) {
                target = request.getHeader(key);
            } else if (key.equalsIgnoreCase("user-agent")) {
                userAgent = request.getHeader(key);
            }
        }

        log.debug("--------------------------------------------------");
        log.debug("authorization:" + (authorization == null || authorization.isEmpty() ? "" : "****"));
        log.debug("sampleLang:" + sampleLang);
        log.debug("filesize:" + filesize);
        log.debug("parent:" + parent);
        log.debug("target:" + target);
        log.debug("userAgent:" + userAgent);
        log.debug("userAgent:" + userid);

        // No parent header means the client sent its fields as request parameters, so
        // authorization, file-length and parent are taken from there, and each may be null.
        if (parent.isEmpty() || parent.equals("")) {

            authorization = request.getParameter("authorization");
            filesize = request.getParameter("file-length");
            parent = request.getParameter("parent");

            // Any exception in this block is swallowed and skips the assignments after it. For
            // example, a missing user-agent parameter makes URLDecoder.decode throw, which leaves
            // userAgent at its header value even though target has already been set.
            try {
                String lang = request.getParameter("sample-language");
                if (lang != null)
                    sampleLang = URLDecoder.decode(lang);

                target = request.getParameter("target");
                if (target == null)
                    target = "";
                target = target.replace("%", "%25");
                // Applies the same ISO-8859-1 to UTF-8 reinterpretation used for the header, this
                // time to the target file name.
                target = new String(target.getBytes("ISO-8859-1"), "UTF-8").replace("%25", "%");
                userAgent = URLDecoder.decode(request.getParameter("user-agent"));
            } catch (Exception e) {
            }
        }

        // When the request comes from the sync agent, target is cut down with
        // StringUtil.getChild(target, 1) before use.
        if (UserAgent.isSyncAgent(request)) {
            target = StringUtil.getChild(target, 1);
        }

        // Trimming is guarded because the parameter path above can leave these fields null.
        if (authorization != null)
            authorization = authorization.trim();
        if (parent != null)
            parent = parent.trim();
        if (target != null)
            target = target.trim();

        String managerid = request.getParameter("ApproverID");

        log.debug("--------------------------------------------------");
        log.debug("authorization:" + (authorization == null || authorization.isEmpty() ? "" : "****"));
        log.debug("sampleLang:" + sampleLang);
        log.debug("filesize:" + filesize);
        log.debug("parent:" + parent);
        log.debug("target:" + target);
        log.debug("userAgent:" + userAgent);
        log.debug("userAgent:" + userid);
        log.debug("managerid:" + managerid);

        // If the sample language maps to a non-empty charset, target is re-encoded through
        // StringUtil.encode; an empty mapping leaves target as it is.
        String charset = StringUtil.getCharset(sampleLang);
        if (!charset.equals(""))
            target = StringUtil.encode(target, charset);

        // Removes every literal "../" and its encoded form "..%2F" from target, which is appended
        // to the folder path below; for example, "../../x.txt" becomes "x.txt".
        target = target.replaceAll("\\.\\./", "");
        target = target.replaceAll("\\.\\.%2F", "");

        try {
            // The decoded authorization must have the form userid:password and is split at the
            // first colon; user is set only when UserChecker accepts the pair. A null header, bad
            // Base64 or missing colon throws, the exception is printed, and user stays null, which
            // becomes a 401 below.
            byte[] buf = Base64.getMimeDecoder().decode(authorization);
            String str = new String(buf);
            userid = str.substring(0, str.indexOf(":"));
            if (UserChecker.check(userid, str.substring(str.indexOf(":") + 1)))
                user = UserStore.getUser(userid);
            log.debug("###  " + userid);
        } catch (Exception e) {
            e.printStackTrace();
        }


        folder = ShareFolderStore.getFolder(parent);

        // Resolves the folder's storage directory from the parent id; both the size query and the
        // written files sit directly under this path.
        String path = RepositoryHelper.getPath(parent);

        request.setAttribute("authorization", authorization);
        request.setAttribute("file-length", filesize);
        request.setAttribute("parent", parent);
        request.setAttribute("target", target);
        request.setAttribute("user-agent", userAgent);
        request.setAttribute("userid", userid);
        request.setAttribute("path", path);
        request.setAttribute("user", user);

        response.setHeader("Keep-Alive", "timeout=15, max=99");
        response.setHeader("Connection", "Keep-Alive");

        new RequestVerify();
        // The status is 401 when there is no authenticated user, 200 when the user holds WRITE on
        // the parent folder's permission, and 403 otherwise.
        int status = user == null ? HttpServletResponse.SC_UNAUTHORIZED
                : PermissionChecker.canDo(Permission.WRITE, ShareFolderFactory.getOrginFolder(null, parent, new LoginSessionListener(user)).getPermission()) ? 200 : HttpServletResponse.SC_FORBIDDEN;
        response.setStatus(status);

        log.debug("status : " + status);
        // Both 401 and 403 exceed 300, so the request ends here without any file being read or
        // written.
        if (status > 300)
            return;

        boolean isMultipart = ServletFileUpload.isMultipartContent(request);
        StringBuffer res = new StringBuffer();
        // A non-multipart request only asks how much of target is stored. The reply is filesize:N,
        // where N is the current byte length of path/target, or filesize:0 when that file does not
        // exist.
        if (!isMultipart) {
            long usedsize = 0;
            File f = new File(path + File.separator + target);
            if (f.exists())
                usedsize = f.length();

            log.debug("response message >> filesize:" + usedsize);
            ResponseUtil.makeResponseMsg(response, "filesize:" + usedsize);

        } else {
            log.debug("####\t\tmutipart working");
            if (user == null) {
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }

            try {

                DiskFileItemFactory factory = new DiskFileItemFactory();

                // Parts that are too large to keep in memory are buffered as temporary files
                // inside the folder path itself.
                factory.setRepository(new File(path));
                ServletFileUpload upload = new ServletFileUpload(factory);
                upload.setHeaderEncoding("UTF-8");
                List items = upload.parseRequest(request);
                Iterator iter = items.iterator();
                GrpFileController gfc = new GrpFileController();

                // Encryption runs only when the serverside_encryption element of the grp_server
                // config has both file_encrypt and use_serverside_encryption set to true, compared
                // case-insensitively; if the element is missing, both flags stay false.
                String confPath = SysConfManager.getSystem().
                                        getString("GRP_SERVER_PATH");
                XMLUtil xml = new XMLUtil(confPath);
                boolean fileEncrypt = false;
                boolean serversideEncrypt = false;
                String targetPath = "";
                if (xml != null) {
                    Map<String, String> attrMap = (Map<String, String>) xml.paserXMLAttr("grp_server").get("serverside_encryption");
                    if (attrMap != null) {
                        fileEncrypt = Boolean.valueOf(attrMap.get("file_encrypt"));
                        serversideEncrypt = Boolean.valueOf(attrMap.get("use_serverside_encryption"));
                    }
                }

                while (iter.hasNext()) {
                    FileItem item = (FileItem) iter.next();
                    log.debug("####\t\titex has next");
                    if (item != null) {
                        log.debug("####\t\titem is not null");
                        if (!item.isFormField()) {
                            // FilenameUtils.getName drops any directory part of the client's file
                            // name, so C:\docs\a.txt is written as path/a.txt.
                            item.write(new File(path + File.separator + FilenameUtils.getName(item.getName())));
                            if (fileEncrypt && serversideEncrypt) {
                                com.cytalix.ef.util.Logger.info("[UploadServlet.java] file Encryption start");
                                targetPath = path + File.separator + FilenameUtils.getName(item.getName());
                                // Passes the path of the file just written to
                                // GrpFileController.Encrypt, so this call must follow the write
                                // above.
                                gfc.Encrypt(targetPath, "", false);
                            }
                            // Writes one UP log entry per file part with the user, folder, size
                            // and client IP. The path column holds the form field name, or the
                            // uploaded file name when the user agent contains Board.
                            try {
                                Log userLog = new Log();
                                userLog.setType("UP");
                                userLog.setCorpid(user.getCorpid());
                                userLog.setUserid(user.getUserid());
                                userLog.setFolderid(parent);
                                userLog.setPath(userAgent.indexOf("Board") == -1 ? item.getFieldName() : item.getName());
                                userLog.setSize(new Long(item.getSize()));
                                userLog.setIp(request.getRemoteAddr());

                                LogWriter.log(userLog);
                            } catch (CreateFailureException ce) {
                                // Only a failure to create the log entry is caught here, so later
                                // parts are still processed; any other exception leaves the loop
                                // through the outer catch.
                                ce.printStackTrace();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // A parse, write or encryption error stops the handling of any remaining parts but
                // is only logged; the status set earlier stays 200.
                e.printStackTrace();
                log.error(e, e);
            }
        }
        ResponseUtil.makeResponseMsg(response, res.toString());

    }

}
