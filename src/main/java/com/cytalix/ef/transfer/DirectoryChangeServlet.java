package com.cytalix.ef.transfer;

import com.cytalix.ef.store.dbstore.linkdir.LinkDirCreator;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DirectoryChangeServlet
  extends HttpServlet
{
  private static Logger log = Logger.getLogger(FileUploadServlet.class);

  public void init(ServletConfig config)
    throws ServletException
  {
    super.init(config);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    request.setCharacterEncoding("UTF-8");

    String remoteArrd = request.getRemoteAddr();

    System.out.println("IP : " + remoteArrd);

    // Compared as an exact string, so only this literal address is accepted.
    if (!"127.0.0.1".equals(remoteArrd)) {
      int status = 401;
      response.setStatus(status);
      log.debug("status : " + status);
      return;
    }

    String action = request.getParameter("action");
    String targetPath = request.getParameter("targetPath");
    String destPath = request.getParameter("destPath");
    // Both cases call the same method; any other action value falls through with no case run.
    switch (action) {
    case "delete":
      LinkDirCreator.deleteLinkedFolder(targetPath);
      break;
    case "modified":
      LinkDirCreator.deleteLinkedFolder(targetPath);
      break;
    }

    response.setContentType("application/json");
    response.setCharacterEncoding("utf-8");
    PrintWriter out = response.getWriter();
    // The reply does not depend on what deleteLinkedFolder did.
    String result = "{\"result\":true}";
    out.print(result);

    out.flush();
  }

  /**
   * Repeats doPost step for step, so both HTTP methods behave alike.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    request.setCharacterEncoding("UTF-8");

    String remoteArrd = request.getRemoteAddr();

    System.out.println("IP : " + remoteArrd);

    if (!"127.0.0.1".equals(remoteArrd)) {
      int status = 401;
      response.setStatus(status);
      log.debug("status : " + status);
      return;
    }


    String action = request.getParameter("action");
    String targetPath = request.getParameter("targetPath");
    String destPath = request.getParameter("destPath");

    switch (action) {
    case "delete":
      LinkDirCreator.deleteLinkedFolder(targetPath);
      break;
    case "modified":
      LinkDirCreator.deleteLinkedFolder(targetPath);
      break;
    }

    response.setContentType("application/json");
    response.setCharacterEncoding("utf-8");
    PrintWriter out = response.getWriter();
    String result = "{\"result\":true}";
    out.print(result);

    out.flush();
  }
}
