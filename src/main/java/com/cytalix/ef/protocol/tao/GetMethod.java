/*
 * Answers a read request for a folder's properties, a folder password check, a new web download
 * link, or a new RSS feed link, chosen by the Object request parameter. The constructor reads the
 * request into fields through init, then execute picks one branch. Folder, link and RSS requests
 * first pass check, which needs read permission on the folder's origin. Each branch leaves its
 * result in body, and getBody returns body unchanged for link and RSS requests and wrapped in JSON
 * for the rest. A password request writes no body and throws UnAuthorizedException on a mismatch.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.protocol.ForbiddenException;
import com.cytalix.ef.protocol.UnAuthorizedException;
import com.cytalix.ef.protocol.json.JSONConverter;
import com.cytalix.ef.protocol.json.JSONHelper;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.NotAvailableResourceException;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.QuotaChecker;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.rss.RssCreator;
import com.cytalix.ef.store.dbstore.rss.RssStore;
import com.cytalix.ef.store.dbstore.transmit.TransmissionCreator;
import com.cytalix.ef.store.dbstore.transmit.TransmissionStore;
import com.cytalix.ef.transmit.SecurityHelper;
import com.cytalix.ef.transmit.Transmission;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.SecurityUtil;
import com.cytalix.ef.util.StringUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetMethod extends HttpMethod {

	/**
	 * Holds the one response payload for this request: folder JSON, a download URL or an RSS URL,
	 * depending on the branch execute took.
	 */
	private String body;
	private String domain;
	private String userid;
	private int object;
	private String parent;
	private String target;
	private String passwd;
	private int type;
	/**
	 * Filled only by check, from the origin folder, so it stays zero for password requests.
	 */
	private int permission;

    /**
    * 
    * 생성자.
    *
    * @param request ,response
    */	
	public GetMethod(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
		// init needs the request and login fields that the superclass constructor has already set.
		init();
    }

    /**
    * 
    * 요청 파라미터를 읽어 초기화한다.
    */	
	public void init() {
		
		RequestWrapper req = new RequestWrapper(request);
		
		// Reset to empty so that a password request, which never sets body, is wrapped as an empty
		// JSON value.
		body = "";		
		domain =  login.getCorpid();
		userid = login.getUserid();
		object = req.getInt("Object");
		parent = req.getString("Parent");
		// The Target parameter is URL-decoded with the platform default charset before
		// StringUtil.getRealPath turns it into a path.
		target = StringUtil.getRealPath(URLDecoder.decode(req.getString("Target")));
		passwd =  req.getString("Passwd");
		type = req.getInt("Type");
	}
	
    /**
    * 
    * 폴더 접근 권한을 확인한다.
    *
    * @exception ForbiddenException 권한이 없을 때.
    */	
	public void check() throws UnAuthorizedException, ForbiddenException {
		//폴더 권한 확인//
		ShareFolder originFolder = ShareFolderFactory.getOrginFolder(null, parent, login);
		// Permission is taken from the folder that getOrginFolder resolves for parent, not from
		// parent's own record, and canDo then tests it for access code 1.
		permission = originFolder.getPermission();
		
		//폴더 접근 확인//
		if(!PermissionChecker.canDo(1, permission))
			throw new ForbiddenException();
	}
	
    /**
    * 
    * 요청 객체 종류에 따라 처리한다.
    */		
	@Override
	public void execute() throws NotAvailableResourceException, UnAuthorizedException, CreateFailureException, ForbiddenException
	{
		// Object values outside these four branches do no work and leave body empty.
		if(object == Resource.FOLDER)
		{
			check();
			makeBody(getVirtualResource());
		}
		else if(object == Resource.PASSWD)
		{
			// Password requests skip check; the supplied Passwd must equal the folder's desc field
			// exactly.
			ShareFolder f = ShareFolderStore.getFolder(parent);
			if(!passwd.equals(f.getDesc()))
				throw new UnAuthorizedException();
		}
		else if(object == Resource.LINK)
		{
			check();
			makeBody();
		}
		
		else if(object == Resource.RSS)
		{
			check();
			makeRSSBody();
		}
	}

    /**
    * 
    * 응답 본문을 반환한다.
    *
    * @return 응답 본문.
    */	
	@Override
	public String getBody() {
		
		StringBuffer str = new StringBuffer();

		//JSON PROTOCOL

		if(object == Resource.LINK || object == Resource.RSS)
		{
			// Link and RSS bodies are bare URLs, so they go out without the JSON header and tail.
			str.append(body);
		}

		else
		{
			str.append(JSONHelper.getJsonHeader());
			str.append(JSONHelper.getJsonString(body));            
			str.append(JSONHelper.getJsonTail());
		}
		
		return str.toString();		
	}	
	
	/**
	 * 
	 * 폴더의 JSON 형식 표시.
	 *
	 * @param    folder 
	 */	
	public void makeBody(ShareFolder folder) {
		
		Logger.debug("######################################################################################");
		Logger.debug("Make");
		Logger.debug(folder.getId());
		
		if(folder == null)
			return;
		
		StringBuffer str = new StringBuffer();		
		
		str.append("{");

		str.append(" \"parent\":" +JSONConverter.quote(folder.getPid())+ ",\n");
		str.append(" \"href\":" +JSONConverter.quote(folder.getId())+ ",\n");
		str.append(" \"displayname\":" +JSONConverter.quote(folder.getDisplay())+ ",\n");
		// desc is always written as an empty string, whatever the folder holds.
		str.append(" \"desc\":\"\",\n");
		str.append(" \"path\":" +JSONConverter.quote(folder.getPath())+ ",\n");
		str.append(" \"realpath\":" +JSONConverter.quote(folder.getRealPath())+ ",\n");
		str.append(" \"getcontentlength\":" +JSONConverter.quote(folder.getSize())+ ",\n");
		str.append(" \"diskused\":" +JSONConverter.quote(folder.getDiskused())+ ",\n");
		str.append(" \"disksize\":" +JSONConverter.quote(folder.getDisksize())+ ",\n");
		str.append(" \"owner\":" +JSONConverter.quote(folder.getUid())+ ",\n");
		str.append(" \"creationdate\":" +JSONConverter.quote(folder.getRegdate())+ ",\n");
		str.append(" \"modificationdate\":" +JSONConverter.quote(folder.getModdate())+ ",\n");
		str.append(" \"permission\":" +JSONConverter.quote(folder.getPermission())+ ",\n");
		str.append(" \"sharedate\":" +JSONConverter.quote(folder.getSharedate())+ ",\n");
		str.append(" \"keepterm\":" +JSONConverter.quote(folder.getKeepterm())+ ",\n");
		str.append(" \"obj_type\":" +JSONConverter.quote(folder.getType()));
		
		str.append("},");
		
		body = str.toString();
	}	

    /**
    * 
    * 웹 링크를 응답 본문으로 만든다.
    */		
	public void makeBody() throws CreateFailureException {
		body = createWeblink();
	}

    /**
    * 
    * RSS 링크를 응답 본문으로 만든다.
    */		
	public void makeRSSBody() throws CreateFailureException {
		body = createRSSlink();
	}
	
	/**
	* 대상 파일의 다운로드 링크를 생성하고 전송 정보를 등록한다.
	*
	* @return	다운로드 링크.
	*/
	public String createWeblink() throws CreateFailureException {
        
		// The same idx goes into the link and onto the Transmission record below, which ties the
		// URL to the stored transfer.
		String idx = SecurityHelper.getKey((TransmissionStore.getSequence())); 		//---- 인덱스 생성----
		String link = SysConfManager.getSystem().getString("BOX_HOST_PROTOCOL")+"://" + Conf.getHostDomain() + ((Conf.getHostPort() == 80) ? "" : ":"+Conf.getHostPort()) + "/mail/download.jsp?idx=" + idx;
		
		Transmission tr = new Transmission();
		// The record id is a key made from the current time in milliseconds, separate from the
		// sequence-based idx.
		tr.setId(SecurityHelper.getKey((new Long(System.currentTimeMillis())).toString()));
		tr.setIdx(idx);
		tr.setFolderid(parent);
		tr.setPath(target);
		tr.setStatus(1);
		SysConf sysConf = SysConfManager.getSystem();
		// SHARE_LIMITCOUNT must be a numeric string, or parseInt throws NumberFormatException and
		// no transmission is stored.
		tr.setLimitcount(Integer.parseInt((String)sysConf.get("SHARE_LIMITCOUNT")));
		tr.setLimitdate((String)sysConf.get("SHARE_LIMITDATE"));
				
		// The transmission is stored before the link is returned, so if transmit fails with
		// CreateFailureException the caller gets no URL.
		TransmissionCreator.transmit(tr);		

		return link;		
	}
    
    public String createRSSlink() throws CreateFailureException {

        // These locals shadow the target and userid fields; this.target and this.userid below
        // refer to the plain, unencrypted values.
        String id = "", target = "", userid = "";
		try {	    
            System.out.println(parent);
            id = URLEncoder.encode(SecurityUtil.encrypt(parent), "UTF-8");
            System.out.println(id);
            
            System.out.println(this.target);
            target = URLEncoder.encode(SecurityUtil.encrypt(this.target), "UTF-8");
            System.out.println(target);
            
            System.out.println(this.userid);
            userid = URLEncoder.encode(SecurityUtil.encrypt(this.userid), "UTF-8");
            System.out.println(userid);
        }
		catch(Exception e) {
			e.printStackTrace();
			Logger.error(e, e.fillInStackTrace());
		}

        // The new feed's sequence is one above RssStore.getSeq, and the same number is stored and
        // placed in the URL.
        int s = RssStore.getSeq();
        s += 1;

        // System-type requests leave out the t parameter, so the feed is keyed only by folder and
        // user; other types also carry the encrypted target.
        if(PermissionChecker.isType(Resource.SYSTEM, type)){
            // The stored feed URL uses a fixed http scheme, while the returned URL uses
            // BOX_HOST_PROTOCOL.
            RssCreator.addRssInfo(s, userid, id, target, this.target, "http://" + Conf.getHostDomain() + ((Conf.getHostPort() == 80) ? "" : ":"+Conf.getHostPort()) + "/rss/Feed?s=" + id + "&u=" + userid + "&seq=" + s);
    
            return SysConfManager.getSystem().getString("BOX_HOST_PROTOCOL")+"://" + Conf.getHostDomain() + ((Conf.getHostPort() == 80) ? "" : ":"+Conf.getHostPort())+"/rss/Feed?s=" + id + "&u=" + userid + "&seq=" + s;
        } else {
            RssCreator.addRssInfo(s, userid, id, target, this.target, "http://" + Conf.getHostDomain() + ((Conf.getHostPort() == 80) ? "" : ":"+Conf.getHostPort()) + "/rss/Feed?s=" + id + "&t=" + target + "&u=" + userid + "&seq=" + s);
    
            return SysConfManager.getSystem().getString("BOX_HOST_PROTOCOL")+"://" + Conf.getHostDomain() + ((Conf.getHostPort() == 80) ? "" : ":"+Conf.getHostPort())+ "/rss/Feed?s=" + id + "&t=" + target + "&u=" + userid + "&seq=" + s;
        }

	}

	/**
	 * 
	 * 링크 폴더에서 폴더정보 변조 및 링크 확인.
	 *
	 * @return   폴더.
	 */		
	public ShareFolder getVirtualResource() throws NotAvailableResourceException {
		
		ShareFolder folder = null;

		Logger.debug("######################################################################################");
		Logger.debug("getVirTualResource");
		
		// Loads parent's properties under the inherited root for the logged-in user; execute
		// passes the result to makeBody.
		folder = ShareFolderStore.getFolderPropery(root, parent, login);
		
		// For a link folder, disk usage is counted against the origin folder's id and disk size is
		// copied from the origin; for any other type, usage is counted against parent itself.
		if(PermissionChecker.isType(Resource.LINK, folder.getType())){  
			
			Logger.debug("######################################################################################");
			Logger.debug("getLNK");
			
			ShareFolder originFolder = ShareFolderFactory.getOrginFolder(null, parent, login);
			folder.setDiskused(QuotaChecker.getUsed(originFolder.getId(), userid));
			folder.setDisksize(originFolder.getDisksize());
		}else{
			
			Logger.debug("######################################################################################");
			Logger.debug("getDEFAULT");
			
			folder.setDiskused(QuotaChecker.getUsed(parent, userid));
			folder.setDisksize(folder.getDisksize());			
		}
		return folder;

	}
}
