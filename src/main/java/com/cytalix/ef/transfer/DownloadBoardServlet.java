/*
 * Streams a file from a share folder to an authenticated user. Request values come from headers,
 * or from parameters when no "parent" header is present. The Basic-style authorization value is
 * checked against UserChecker, the target is kept inside the folder's directory, and RequestVerify
 * decides the status. Files in encrypted storage are decrypted to a temporary copy, which the
 * finally blocks delete. The response gets a Content-Disposition suited to the browser, honours a
 * "bytes=N-" range, writes a "DN" audit entry and copies the file in 64 KiB chunks.
 */
package com.cytalix.ef.transfer;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserChecker;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.SecurityUtil;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import java.util.Base64;

public class DownloadBoardServlet extends HttpServlet
{
  private static Logger log = Logger.getLogger(DownloadBoardServlet.class);
  private final int BUF_SIZE = 65536;

  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
  }

  /**
   * Canonical paths resolve "..", "." and symbolic links before the comparison. The prefix ends in
   * a separator, so with base "/data/a" the file "/data/a/x" passes but "/data/ab" does not.
   */
  private static boolean isInside(File base, File file) throws IOException
  {
    String basePath = base.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return filePath.equals(basePath) || filePath.startsWith(prefix);
  }





  public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    log.debug("Download Request Start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    request.setCharacterEncoding("UTF-8");
    String authorization = "";
    String sampleLang = "";
    String parent = "";
    String range = "";
    String target = "";
    String userAgent = "";
    String userid = "";

    User user = null;
    ShareFolder folder = null;
    File file = null;
    boolean decrypted = false;


    String key = "";
    Enumeration headerNames = request.getHeaderNames();

    while (headerNames.hasMoreElements()) {
      key = (String)headerNames.nextElement();
      String temp = request.getHeader(key);
      // Escaping "%" as "%25" makes URLDecoder hand back a literal percent sign, and keeps a bare
      // "%" from failing while the header is logged.
      temp = temp.replaceAll("%", "%25");
      log.debug("[Header] " + key + ":" + (key.equalsIgnoreCase("authorization") ? "****" : URLDecoder.decode(temp, "UTF-8")));
      if (key.equalsIgnoreCase("authorization")) {
        authorization = request.getHeader(key);
      } else if (key.equalsIgnoreCase("parent")) {
        parent = request.getHeader(key);
      } else if (key.equalsIgnoreCase("Range")) {
        range = request.getHeader(key);
      } else if (key.equalsIgnoreCase("range")) {
        range = request.getHeader(key);
      } else if (key.equalsIgnoreCase("sample-language")) {
        sampleLang = URLDecoder.decode(request.getHeader(key), "UTF-8");
      } else if (key.equalsIgnoreCase("target")) {
        target = request.getHeader(key);
      } else if (key.equalsIgnoreCase("user-agent")) { userAgent = request.getHeader(key);
      }
    }




    // With no "parent" header, all values are read from parameters instead; a missing
    // sample-language or target parameter makes URLDecoder throw NullPointerException, which is
    // caught, so the empty default stays.
    if (parent.equals("")) {
      authorization = request.getParameter("authorization");
      parent = request.getParameter("parent");
      range = request.getParameter("range");
      try {
        sampleLang = URLDecoder.decode(request.getParameter("sample-language"), "UTF-8");
      } catch (NullPointerException e) {
      }
      try {
        target = URLDecoder.decode(request.getParameter("target"), "UTF-8");
      } catch (NullPointerException e) {
      }
      userAgent = URLDecoder.decode(request.getHeader("user-agent"), "UTF-8");
    }

    // For clients that UserAgent.isSyncAgent accepts, target is replaced by
    // StringUtil.getChild(target, 1).
    if (UserAgent.isSyncAgent(request)) target = StringUtil.getChild(target, 1);

    StringUtil.getCharset(sampleLang);

    log.debug("authorization:" + (authorization == null ? null : "[hidden]"));
    log.debug("parent:" + parent);
    log.debug("range:" + range);
    log.debug("sampleLang:" + sampleLang);
    log.debug("target:" + target);
    log.debug("userAgent:" + userAgent);









    if (authorization != null) {
      authorization = authorization.trim();
    }
    if (parent != null) {
      parent = parent.trim();
    }
    if (target != null) {
      target = target.trim();
    }
    if (userAgent != null) {
      userAgent = userAgent.trim();
    }
    try
    {
      // The value decodes to "userid:password" split at the first colon; user is set only when
      // UserChecker accepts the pair. A null or malformed value throws, gets logged, and leaves
      // user null, which ends in 401 below.
      byte[] buf = Base64.getMimeDecoder().decode(authorization);
      String str = new String(buf);
      userid = str.substring(0, str.indexOf(":"));
      if (UserChecker.check(userid, str.substring(str.indexOf(":") + 1)))
        user = UserStore.getUser(userid);
    }
    catch (Exception e) {
      log.error(e.getMessage(), e.fillInStackTrace());
    }









    folder = ShareFolderStore.getFolder(parent);
    String path = RepositoryHelper.getPath(parent);

    // A target such as "../x" is resolved against the folder's directory here, and the isInside
    // check rejects it with 403.
    file = new File(path, target);
    log.debug("Download Real Path : " + file.getAbsolutePath());

    if (!isInside(new File(path, "."), file)) {
      response.setStatus(HttpServletResponse.SC_FORBIDDEN);
      log.debug("status : " + HttpServletResponse.SC_FORBIDDEN);
      return;
    }


    // These values are set as attributes before RequestVerify runs on this same request.
    request.setAttribute("authorization", authorization);
    request.setAttribute("parent", parent);
    request.setAttribute("range", range);
    request.setAttribute("target", target);
    request.setAttribute("user-agent", userAgent);
    request.setAttribute("userid", userid);
    request.setAttribute("path", path);
    request.setAttribute("user", user);







    if (user == null) {
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    RequestVerify verifier = new RequestVerify();
    // The verifier's status is set on the response, so a 2xx from it becomes the download's
    // status. Anything above 300 stops here, while 300 itself continues.
    int status = verifier.verify(request, response, parent);
    response.setStatus(status);
    log.debug("status : " + status);

    if (status > 300) {
      return;
    }

    // a missing Range header leaves the empty default; treat it as no range
    if (range != null && range.isEmpty()) {
      range = null;
    }

    String downloadName = file.getName();
    // Either crypto mode decrypts to a sibling file named after the stored file plus "." and the
    // current milliseconds. From then on, file points at that copy.
    if (Conf.useCrypto()) {
      String rand = new Long(System.currentTimeMillis()).toString();
      File dec = new File(file.getAbsolutePath() + "." + rand);
      SecurityUtil.decryptFileByARIA(file, dec);
      file = dec;
      decrypted = true;
    } else if (PermissionChecker.isType(Resource.ENCRYPT, folder.getType()))
    {
      String rand = new Long(System.currentTimeMillis()).toString();
      File dec = new File(file.getAbsolutePath() + "." + rand);
      SecurityUtil.decryptFileByARIA(file, dec);
      file = dec;
      decrypted = true;
    }

    try {
    long cursor = 0L;

    if (userAgent != null) {
      // indexOf('M', 2) skips the "Mo" of a leading "Mozilla" and finds "MSIE". The three
      // characters five places on are the version, e.g. "5.5" in "MSIE 5.5;".
      if ((userAgent.indexOf("MSIE") > -1) || (userAgent.indexOf("Trident") >= 0)) {
        int index = userAgent.indexOf('M', 2);
        String ieVersion = userAgent.substring(index + 5, index + 8);
        if (ieVersion.equalsIgnoreCase("5.5")) {
          response.setHeader("Content-Disposition", "filename=" + URLEncoder.encode(downloadName, "UTF-8"));
        } else if (userAgent.indexOf("Trident") >= 0) {
          // For Trident the URL-encoded name has "+" turned back into spaces and %2B, %3D and %3B
          // turned back into "+", "=" and ";".
          response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(downloadName, "UTF-8").replaceAll("\\+", " ").replaceAll("%2B", "\\+").replaceAll("%3D", "\\=").replaceAll("%3B", ";"));

        }
        else
        {
          response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(downloadName, "UTF-8"));
        }
      }
      else if (userAgent.indexOf("Firefox") > -1)
      {
        // The name's UTF-8 bytes are read as ISO-8859-1, so each byte goes into the header as one
        // character; Firefox also gets spaces as "+".
        response.setHeader("Content-Disposition", "attachment; filename=" + new String(downloadName.replaceAll(" ", "+").getBytes("UTF-8"), "ISO-8859-1") + ";");
      }
      else {
        response.setHeader("Content-Disposition", "attachment; filename=" + new String(downloadName.getBytes("UTF-8"), "ISO-8859-1") + ";");
      }
    }
    else
    {
      // Reached only when no User-Agent value was found, and it names the download after the
      // target path, not the stored file name.
      response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(target, "UTF-8"));
    }

    response.setContentType("application/octet-stream");
    if (range != null) {
      long filesize = 0L;
      // Only the start offset is read. "bytes=100-" gives cursor 100, and for a 1000-byte file the
      // header "bytes 100-999/1000"; any end value after "-" is ignored.
      String str = range.substring(range.indexOf('=') + 1, range.indexOf('-'));
      cursor = Long.parseLong(str);
      filesize = file.length() - cursor;
      if (filesize < 0L) {
        filesize = 0L;
      }
      response.setHeader("Content-Range", "bytes " + Long.toString(cursor) + "-" + (file.length() - 1L) + "/" + file.length());
    }


    RandomAccessFile randomFile = null;
    FileInputStream fis = null;
    ServletOutputStream sos = null;
    try {
      // The leading slash is stripped for the log path. An empty target throws here, is only
      // logged, and the download still proceeds.
      String filename = target;
      if (filename.charAt(0) == '/') {
        filename = filename.substring(1);
      }

      Log userLog = new Log();
      userLog.setType("DN");
      userLog.setCorpid(user.getCorpid());
      userLog.setUserid(user.getUserid());
      userLog.setFolderid(parent);
      userLog.setPath(filename);
      // The size is the length of the file being sent, which is the decrypted copy when one was
      // made.
      userLog.setSize(file.length());
      userLog.setIp(request.getRemoteAddr());

      LogWriter.log(userLog);
    }
    catch (Exception e)
    {
      log.error(e.getMessage(), e.fillInStackTrace());
    }

    try {
      byte[] buffer = new byte[65536];
      // A range reads from cursor to the end through RandomAccessFile; without one, the whole file
      // goes out through FileInputStream.
      if (range != null) {
        randomFile = new RandomAccessFile(file, "r");
        randomFile.seek(cursor);
      } else {
        fis = new FileInputStream(file);
      }
      sos = response.getOutputStream();
      int count;
      if (range != null) {
        while ((count = randomFile.read(buffer, 0, 65536)) != -1) {
          sos.write(buffer, 0, count);
        }
      } else while ((count = fis.read(buffer, 0, 65536)) != -1)
        sos.write(buffer, 0, count);
    }
    catch (Exception e) {
      log.error(e.getMessage(), e.fillInStackTrace());
    } finally {
      // Each close runs in its own try so that one failing close does not skip the others or the
      // temp-file removal.
      if (randomFile != null) {
        try { randomFile.close(); } catch (Exception localException) {
        }
      }
      if (fis != null) {
        try { fis.close(); } catch (Exception localException1) {
        }
      }
      if (sos != null) {
        try { sos.flush(); } catch (Exception localException2) {
        }
      }
      if (sos != null) {
        try { sos.close(); } catch (Exception localException3) {
        }
      }
      // remove the temporary decrypted copy
      if (decrypted) {
        if (file.exists()) {
          file.delete();
        }
      }
    }
    } finally {
      // The outer finally also removes the decrypted copy when an exception arises before the
      // inner try, e.g. while parsing the range.
      if (decrypted && file.exists()) {
        file.delete();
      }
    }
  }
}
