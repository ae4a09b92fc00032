/*
 * Records file-share actions and moves deleted files into trash. service reads the action letter
 * and the path, name, target and ip parameters, takes the user id from the login session, and
 * looks up the user's corp id and the share folder. For actions R, M, C and U it writes one audit
 * log entry whose size comes from FileManager.getQuota. For action D it moves the file into the
 * folder's trash directory, records a restore point through TrashCreator, and then logs. Request
 * values pass from service to the helpers through instance fields, so service is synchronized and
 * one request runs at a time.
 */
package com.cytalix.ef.transfer;

import com.cytalix.ef.log.Log;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.protocol.ForbiddenException;
import com.cytalix.ef.protocol.InternalServerException;
import com.cytalix.ef.protocol.LengthRequiredException;
import com.cytalix.ef.protocol.LengthTooLongException;
import com.cytalix.ef.protocol.NotAvailableException;
import com.cytalix.ef.protocol.NotFoundException;
import com.cytalix.ef.protocol.OverFlowException;
import com.cytalix.ef.protocol.UnAuthorizedException;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.resource.TrashCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CIFSAction extends HttpServlet
{
  private static final long serialVersionUID = -3209873131749870890L;
  private static Logger log = Logger.getLogger(CIFSAction.class);

  /**
   * Id of the share folder named by the "parent" parameter; it is also the folder id in every log
   * entry.
   */
  private String parent;
  private String filePath;
  private String userid;
  private String action;
  private String fileName;
  /**
   * Corp id of the requesting user, copied into each log entry.
   */
  private String domain;
  /**
   * Id of the trash folder for the current share folder; only processTrash sets it.
   */
  private String dparent;
  /**
   * Value from FileManager.getQuota; it is multiplied by 1024 when logged.
   */
  private long size;
  private ShareFolder folder;
  private String ip;
  /**
   * Path of the trashed item relative to the share folder's root, built in processTrash.
   */
  private String dest;
  private String target;


  public synchronized void service(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    log.debug("CIFSAction Request Start >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    try
    {
      request.setCharacterEncoding("UTF-8");
      response.setCharacterEncoding("UTF-8");
      RequestWrapper req = new RequestWrapper(request);
      this.action = req.getParameter("action");
      this.parent = req.getParameter("parent");
      this.filePath = req.getParameter("path");


      // A request without an "EF_LOGIN" session attribute fails here, and the catch below answers
      // 500; an empty user id returns with no body.
      LoginSessionListener login = (LoginSessionListener)request.getSession().getAttribute("EF_LOGIN");
      this.userid = login.getUserid();
      if ((this.userid == null) || ("".equals(this.userid))) return;


      this.fileName = req.getParameter("name");
      this.target = req.getParameter("target");
      this.ip  = req.getParameter("ip");
      // Only path, name and target are URL-decoded; parent, action and ip are used as they arrive.
      if (this.filePath != null) this.filePath = URLDecoder.decode(this.filePath, "UTF-8");
      if (this.fileName != null) this.fileName = URLDecoder.decode(this.fileName, "UTF-8");
      if (this.target != null) { this.target = URLDecoder.decode(this.target, "UTF-8");
      }


      User user = null;
      if ((this.userid != null) && (!"".equals(this.userid))) {
        user = UserStore.getUser(this.userid);
      }
      this.domain = user.getCorpid();
      this.folder = ShareFolderStore.getFolder(this.parent);


      // Action letters are matched case-insensitively; any other value, or none, does nothing and
      // sends an empty response.
      if ("R".equalsIgnoreCase(this.action)) {
        processRead();
      } else if ("M".equalsIgnoreCase(this.action)) {
        processMove();
      } else if ("C".equalsIgnoreCase(this.action)) {
        processMakeDir();
      } else if ("U".equalsIgnoreCase(this.action)) {
        processUpload();
      } else if ("D".equalsIgnoreCase(this.action)) {
        processTrash();
      }
    }
    catch (Exception e)
    {
      // Any failure in lookup or in an action is answered with 500, including the checked
      // exceptions that processTrash declares.
      e.printStackTrace();
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }


  private void processRead()
    throws CreateFailureException
  {
    FileManager fm = new FileManager(this.userid);
    this.size = fm.getQuota(this.filePath);

    Log userLog = new Log();
    userLog.setType("FR");
    userLog.setCorpid(this.domain);
    userLog.setUserid(this.userid);
    userLog.setFolderid(this.parent);
    // For reads the entry's path is the file name and its destination path is the full path;
    // uploads use the same layout.
    userLog.setPath(this.fileName);
    userLog.setDestid(this.parent);
    userLog.setDestpath(this.filePath);
    userLog.setSize(this.size * 1024L);
    userLog.setIp(this.ip);

    LogWriter.log(userLog);
  }

  private void processMove()
    throws CreateFailureException
  {
    FileManager fm = new FileManager(this.userid);
    this.size = fm.getQuota(this.filePath);

    Log userLog = new Log();
    userLog.setType("MV");
    userLog.setCorpid(this.domain);
    userLog.setUserid(this.userid);
    userLog.setFolderid(this.parent);
    // For moves the source is the path parameter and the destination is the target parameter;
    // processMakeDir fills the fields the same way.
    userLog.setPath(this.filePath);
    userLog.setDestid(this.parent);
    userLog.setDestpath(this.target);
    userLog.setSize(this.size * 1024L);
    userLog.setIp(this.ip);

    LogWriter.log(userLog);
  }


  private void processMakeDir()
    throws CreateFailureException
  {
    FileManager fm = new FileManager(this.userid);
    this.size = fm.getQuota(this.filePath);

    Log userLog = new Log();
    userLog.setType("MD");
    userLog.setCorpid(this.domain);
    userLog.setUserid(this.userid);
    userLog.setFolderid(this.parent);
    userLog.setPath(this.filePath);
    userLog.setDestid(this.parent);
    userLog.setDestpath(this.target);
    userLog.setSize(this.size * 1024L);
    userLog.setIp(this.ip);

    LogWriter.log(userLog);
  }

  private void processUpload()
    throws CreateFailureException
  {
    FileManager fm = new FileManager(this.userid);
    this.size = fm.getQuota(this.filePath);

    Log userLog = new Log();
    userLog.setType("UP");
    userLog.setCorpid(this.domain);
    userLog.setUserid(this.userid);
    userLog.setFolderid(this.parent);
    userLog.setPath(this.fileName);
    userLog.setDestid(this.parent);
    userLog.setDestpath(this.filePath);
    userLog.setSize(this.size * 1024L);
    userLog.setIp(this.ip);

    LogWriter.log(userLog);
  }


  private void processTrash()
    throws NotFoundException, NumberFormatException, InternalServerException, UnAuthorizedException, ConflictException, LengthRequiredException, OverFlowException, LengthTooLongException, com.cytalix.ef.protocol.SecurityException, NotAvailableException, ForbiddenException, CreateFailureException
  {
    // If the share folder has no trash folder, nothing is moved and NotFoundException propagates
    // to the 500 handler.
    this.dparent = ShareFolderStore.getTrashFoler(this.folder.getId());
    if (this.dparent == null) {
      throw new NotFoundException();
    }
    // Keeps the last directory segment after any dot in the path, e.g. "/a/b/c.txt" becomes
    // "/a/b", then "a/b", so dest is "a/b/" plus the name; "/x.y/z/f" becomes ".y/z", then "z";
    // "/a.b/f" leaves ".b", which contains a dot, so dest is just the name.
    String dir = this.filePath;
    dir = dir.substring(0, dir.lastIndexOf("/"));
    dir = dir.substring(Math.max(0, dir.lastIndexOf(".")));
    dir = dir.substring(dir.indexOf("/") + 1);
    if (dir.contains(".")) this.dest = this.fileName;
    else {
      this.dest = (dir + "/" + this.fileName);
    }

    // trash() runs first because it sets size and may rename fileName, and the restore point must
    // store the name the file has inside the trash.
    trash();
    try
    {
      makeResotrePoint();
    }
    catch (CreateFailureException e)
    {
      throw e;
    }


    Log userLog = new Log();
    userLog.setType("TR");
    userLog.setCorpid(this.domain);
    userLog.setUserid(this.userid);
    userLog.setFolderid(this.parent);
    userLog.setPath(this.fileName);
    // The destination id is the trash folder and the destination path is the original path
    // parameter.
    userLog.setDestid(this.dparent);
    userLog.setDestpath(this.filePath);
    userLog.setSize(this.size * 1024L);
    userLog.setIp(this.ip);

    LogWriter.log(userLog);
  }

  private void trash()
    throws InternalServerException, NumberFormatException, UnAuthorizedException, NotFoundException, ConflictException, LengthRequiredException, OverFlowException, LengthTooLongException, com.cytalix.ef.protocol.SecurityException, NotAvailableException, ForbiddenException
  {
    String targetPath = RepositoryHelper.getPath(this.parent);
    String destPath = RepositoryHelper.getPath(this.dparent);
    // The item keeps its bare file name at the top of the trash folder, while dest locates it
    // under the share folder.
    String dpath = destPath + File.separator + this.fileName;
    String path = targetPath + File.separator + this.dest;

    // On a name collision in the trash, StringUtil.renamePolicy picks a new name, and fileName is
    // overwritten so later steps use it.
    if (new File(dpath).exists()) {
      this.fileName = StringUtil.renamePolicy(destPath, this.fileName);
      dpath = destPath + File.separator + this.fileName;
    }

    FileManager fm = new FileManager(this.userid);
    // Size is read from the source path before fm.trash runs.
    this.size = fm.getQuota(path);
    fm.trash(path, dpath);
  }

  private void makeResotrePoint() throws CreateFailureException {
    // Pairs the item's place in the trash (trash folder id and file name) with its origin (share
    // folder id and dest).
    Log log = new Log();
    log.setUserid(this.userid);
    log.setFolderid(this.dparent);
    log.setPath(this.fileName);
    log.setDestid(this.folder.getId());
    log.setDestpath(this.dest);
    TrashCreator.create(log);
  }
}
