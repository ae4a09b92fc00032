/*
 * Sends selected repository files as one multipart post to an email adapter URL from Conf, along
 * with sender, recipients, subject and body. init copies identity from the inherited login and
 * reads Target, Receiver, InBound, Subject, Contents and the XML body. execute runs the permission
 * check and then sendOB. sendOB collects path and name elements from the XML children, confines
 * each path to the target repository with resolveInside, and streams each file as its own part. A
 * session-keyed flag in LinkmailSAC is set to "S" before the upload and to "E" in the finally
 * block.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.linkmail.model.LinkmailSAC;
import com.cytalix.ef.linkmail.stream.LinkmailFileBody;
import com.cytalix.ef.linkmail.stream.LinkmailStreamClass;
import com.cytalix.ef.protocol.ForbiddenException;
import com.cytalix.ef.protocol.UnAuthorizedException;
import com.cytalix.ef.protocol.xml.XMLHelper;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.util.StringUtil;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jdom.Element;

public class SendLinkMailMethod extends HttpMethod
{
	private String domain;
	private String userid;
	private String username;
	private String parent;
	private String sender;
	/**
	 * Every Receiver value; sendOB joins them with ';' for the MailTo part.
	 */
	private String[] receiver;
	private boolean inbound;

	private String subject;
	private String contents;

	/**
	 * Top-level elements parsed from the request body. Only their child elements named path or
	 * name are used by sendOB; other names are ignored.
	 */
	private List xml;

	public SendLinkMailMethod(HttpServletRequest request,
			HttpServletResponse response) throws UnAuthorizedException
	{
		super(request, response);
		init();
	}

	public void init()
	{
		RequestWrapper req = new RequestWrapper(request);
		domain = login.getCorpid();
		userid = login.getUserid();
		username = login.getUserName();
		parent = req.getString("Target");
		sender = login.getUserEmail();
		receiver = req.getParameterValues("Receiver");
		inbound = req.getBoolean("InBound");

		// Subject and Contents are URL-decoded here and URL-encoded again as UTF-8 when they
		// become multipart parts.
		subject = URLDecoder.decode(request.getParameter("Subject"));
		contents = URLDecoder.decode(request.getParameter("Contents"));
		xml = XMLHelper.getXmlBody(request);
	}

	/**
	 * Loads the origin folder for Target through the login and asks PermissionChecker.canDo with 2
	 * against its permission. A refusal throws ForbiddenException, and since execute calls this
	 * first, nothing is uploaded.
	 */
	public void check() throws UnAuthorizedException, ForbiddenException
	{
		//해당 공유주소 권한 확인
		ShareFolder originFolder = ShareFolderFactory.getOrginFolder(null,
				parent, login);
		if (!PermissionChecker
				.canDo(2, originFolder.getPermission()))
			throw new ForbiddenException();
	}

	@Override
	public void execute() throws UnAuthorizedException,
			CreateFailureException, ForbiddenException
	{
		check();
		sendOB(xml);
	}

	public void sendOB(List xml) throws CreateFailureException
	{
		Iterator i = xml.iterator();
		Element child = null;
		Iterator j = null;

		Element el;
		String path = "";
		ShareFolderStore.getFolder(parent);
		String absolutePath = RepositoryHelper.getPath(parent);

		ArrayList<String> filePath = new ArrayList<String>();
		ArrayList<String> fileName = new ArrayList<String>();

		String toAddr = "";

		// Two receivers give 'a@x;b@y;' here; the trailing ';' is cut off below.
		for (int r = 0; r < receiver.length; r++)
		{
			toAddr += receiver[r] + ";";
		}
		// drop the trailing separator
		if (toAddr.lastIndexOf(";") > 0){
			// With no receivers toAddr stays empty and lastIndexOf returns -1, so this substring
			// is skipped.
			toAddr = toAddr.substring(0, toAddr.lastIndexOf(";"));
		}

		// Both lists grow in document order, so the k-th path pairs with the k-th name when every
		// child holds one of each.
		while (i.hasNext())
		{
			child = (Element) i.next();
			j = child.getChildren().iterator();

			while (j.hasNext())
			{
				el = (Element) j.next();
				if (el.getName().equals("path"))
				{
					// Each path goes through StringUtil.getRealPath and then resolveInside. An
					// escaping path throws IllegalArgumentException here, before the try block, so
					// it leaves sendOB as that exception rather than as CreateFailureException.
					path = StringUtil.getRealPath(el.getValue());
					filePath.add(resolveInside(absolutePath, path));
				}
				else if (el.getName().equals("name"))
				{
					fileName.add(el.getValue());
				}
			}
		}

		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost postRequest = new HttpPost(Conf.getEmailAdapterLinkUrl());
	    postRequest.setHeader("Connection", "Keep-Alive");
		postRequest.setHeader("Accept-Charset", "UTF-8");
		postRequest.setHeader("ENCTYPE", "multipart/form-data");

	    try {
	    	// The key is the session id plus '_'. "S" is stored before any part is built, and the
	    	// finally block overwrites it with "E" whether the post succeeds or fails.
	    	LinkmailSAC.getInstance().setData(request.getSession().getId()+"_", "S");

	        // Browser-compatible mode with a UTF-8 charset decides how part headers such as
	        // non-ASCII file names are written.
	        MultipartEntity multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));

 	        multiPartEntity.addPart("MailFrom", new StringBody(URLEncoder.encode(sender,"UTF-8")));
	        multiPartEntity.addPart("MailUserName", new StringBody(URLEncoder.encode(username,"UTF-8")));
 	        multiPartEntity.addPart("MailTo", new StringBody(URLEncoder.encode( toAddr,"UTF-8")));
	        multiPartEntity.addPart("MailTitle", new StringBody(URLEncoder.encode(subject,"UTF-8")));
	        multiPartEntity.addPart("MailContent", new StringBody(URLEncoder.encode(contents,"UTF-8")));

	        // For File Parameters
    		LinkmailFileBody[] disks = new LinkmailFileBody[filePath.size()];
	        // Each file body gets a listener built from the request, the file's display name and
	        // its length in bytes. File.length returns 0 for a missing file.
	        for( int k=0; k < filePath.size(); k++){
	        	File transferFile = new File( filePath.get(k));
	        	disks[k] = new LinkmailFileBody( transferFile);
	        	disks[k].setListener(new LinkmailStreamClass(request, fileName.get(k), transferFile.length()));
	        }
	        for( int l=0; l < filePath.size(); l++){
	        	// Parts are named by file name rather than a fixed field name, so two files with
	        	// the same name produce two parts with that name.
	        	multiPartEntity.addPart(fileName.get(l), disks[l]);
	        }

	        postRequest.setEntity( multiPartEntity);

	        HttpResponse response = client.execute( postRequest);

	        /* Checking response */
	        HttpEntity entity = response.getEntity();
	        // Reading the entity to a string consumes it. The text is discarded; only the status
	        // code is printed.
	        EntityUtils.toString( entity, "UTF-8");
	        if( response != null) {
	            System.out.println("SERVER RESPONSE CODE : " + response.getStatusLine().getStatusCode());
	        }

	    }catch (Exception ex){
	        // Any failure while building or posting is rethrown as CreateFailureException with the
	        // original message. This includes an index error when there are fewer names than
	        // paths.
	        ex.printStackTrace();
	        throw new CreateFailureException(ex.getMessage());
	    }finally{
	    	LinkmailSAC.getInstance().setData(request.getSession().getId()+"_", "E");
	    	// A new client is made per call, so its connection manager is shut down here on every
	    	// path out of the try.
	    	client.getConnectionManager().shutdown();
	    }
	}

	/**
	 * Returns base + separator + relative unchanged, but only after comparing normalized absolute
	 * forms. With base '/repo', 'a/../b.txt' normalizes to '/repo/b.txt' and passes, while
	 * 'a/../../etc/x' normalizes to '/etc/x' and throws. Path.startsWith compares whole name
	 * elements, so '/repo2/x' does not count as inside '/repo'.
	 */
	private static String resolveInside(String base, String relative)
	{
		String joined = base + File.separator + relative;
		Path baseDir = Paths.get(base + File.separator).toAbsolutePath().normalize();
		Path target = Paths.get(joined).toAbsolutePath().normalize();
		if (!target.startsWith(baseDir))
			throw new IllegalArgumentException("path outside repository: " + relative);
		return joined;
	}
}
