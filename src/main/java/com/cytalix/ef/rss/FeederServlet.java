/*
 * Builds an RSS 2.0 feed of the files in one folder for a user named in encrypted request
 * parameters, and writes it as XML. execute decrypts s, t and u into a folder id, a path inside
 * that folder and a user id. It loads the folder through a LoginSessionListener for that user,
 * lists the path via getResource, and turns each plain file into an entry linking to
 * /mail/download.jsp with the same encrypted user and seq. Folders, password, secure and trash
 * resources are left out, and an empty listing yields a single placeholder entry.
 */
package com.cytalix.ef.rss;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.protocol.NotFoundException;
import com.cytalix.ef.protocol.tao.HttpMethod;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.NotAvailableResourceException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.IconUtil;
import com.cytalix.ef.util.SecurityUtil;
import com.cytalix.ef.util.StringUtil;
import com.sun.syndication.feed.synd.SyndCategory;
import com.sun.syndication.feed.synd.SyndCategoryImpl;
import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndContentImpl;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndFeedImpl;
import com.sun.syndication.io.SyndFeedOutput;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FeederServlet extends HttpServlet {
	/**
	 * All requests share one formatter, and SimpleDateFormat keeps mutable state, so each parse is
	 * done while holding its lock.
	 */
	private static final DateFormat DATE_PARSER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * This listener is read by getVirtualResource and doFilter; execute builds its own local one
	 * per request.
	 */
	private LoginSessionListener login;

	/**
	 * Every HTTP method, not only GET, is routed to execute.
	 */
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		execute(request, response);
	}

	private void execute(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		RequestWrapper req = new RequestWrapper(request);
		String locale = "";

		String parent = "";
		String target = "";
		String userid = "";

		String upParent = "";
		String upTarget = "";
		String seq = "0";
		// A decryption failure lands in the generic catch below, and the response becomes 500.
		try {
			parent = SecurityUtil.decrypt(req.getString("s"));
			target = SecurityUtil.decrypt(req.getString("t"));
			userid = SecurityUtil.decrypt(req.getString("u"));
			seq = req.getString("seq");
			locale = request.getLocale().getLanguage();

			MultiLang lang = new MultiLang(locale); // 다국어
			// This is the base URL for links in the feed. The port is appended only when it is not
			// 80; for example, port 8443 adds ":8443".
			String link = SysConfManager.getSystem().getString("BOX_HOST_PROTOCOL") + "://"
					+ Conf.getHostDomain()
					+ (Conf.getHostPort()==80 ? "" : ":"+Conf.getHostPort());
			User user = UserStore.getUser(userid);

			LoginSessionListener login = new LoginSessionListener(user);
			new HttpMethod(request, response);
			ShareFolder folder = ShareFolderFactory.getOrginFolder(null,
					parent, login);

			if (!(target.equals(""))) {
				upParent = URLEncoder.encode(SecurityUtil.encrypt(parent));
				upTarget = URLEncoder.encode(SecurityUtil.encrypt(StringUtil
						.getParent(target)));
			}
			if (user == null) {
				response.setStatus(403); // 403 Forbidden
				return;
			}

			if (folder == null) {
				response.setStatus(404); // 404 NotFound
				return;
			}

			Resource[] res1 = null;
			Resource[] res2 = null;
			// Lists files

			res2 = getResource(user, folder, target, "1",
					folder.getPermission());

			// res1 is not filled here, so after these null checks res is simply a copy of the
			// getResource listing. A missing path throws NotFoundException instead, which is
			// answered with 404.
			if (res1 == null) {
				res1 = new Resource[0];
			}
			if (res2 == null) {
				res2 = new Resource[0];
			}
			Resource[] res = new Resource[res1.length + res2.length];
			System.arraycopy(res1, 0, res, 0, res1.length);
			System.arraycopy(res2, 0, res, res1.length, res2.length);

			// create the feed
			SyndFeed feed = new SyndFeedImpl();
			feed.setFeedType("rss_2.0");
			feed.setTitle(folder.getDisplay());
			feed.setLink("");
			// The description is the head title plus two localized fragments around "(by userid)".
			feed.setDescription(Conf.getHeadTitle()
					+ lang.getString("AA_000097") + "(by " + user.getUserid()
					+ ")" + lang.getString("AA_000098"));

			int total = 0;
			List entries = new ArrayList();
			SyndEntry entry;
			String thumbnail = "";
			String icon = "";
			for (int i = 0; i < res.length; i++) {
				
				// Password, secure and trash resources never appear in the feed, and they do not
				// count toward total.
				if(PermissionChecker.isType(Resource.PASSWD, res[i].getType()) || PermissionChecker.isType(Resource.SECURE, res[i].getType()) || PermissionChecker.isType(Resource.TRASH, res[i].getType())){
					continue;
				}				
				String s = "";
				String t = "";
				// s is the encrypted parent id and t the encrypted real path, both URL-encoded as
				// UTF-8. t stays empty for system resources.
				s = URLEncoder.encode(SecurityUtil.encrypt(res[i].getPid()), "UTF-8" );
				if(!PermissionChecker.isType(Resource.SYSTEM, res[i].getType()))
					t = URLEncoder.encode(SecurityUtil.encrypt(StringUtil.getRealPath(res[i].getId())), "UTF-8" );
				
				entry = new SyndEntryImpl();
				entry.setTitle(res[i].getDisplay());
				// A date that does not match yyyy-MM-dd HH:mm:ss throws ParseException, which
				// aborts the whole feed with a 500.
				synchronized (DATE_PARSER) {
					entry.setPublishedDate(DATE_PARSER.parse(res[i].getRegdate()));
					entry.setUpdatedDate(DATE_PARSER.parse(res[i].getModdate()));
				}
				entry.setAuthor(res[i].getUid());

				// only files become feed entries
				if (PermissionChecker.isType(Resource.FILE, res[i].getType())) {
					// The raw u parameter, still encrypted, is re-encoded into the link instead of
					// encrypting userid again, and seq is passed through unchanged.
					entry.setLink(link + "/mail/download.jsp?s=" + s +"&t="+ t +"&u="+URLEncoder.encode(req.getString("u"), "UTF-8")+"&seq=" + seq);
					List categories = new ArrayList();
					SyndCategory category = new SyndCategoryImpl();
					category.setName(lang.getString("AA_000099"));
					categories.add(category);
					entry.setCategories(categories);
				} else {
					continue;
				}		

				// thumbnail is declared outside the loop and assigned only when preview is on, so
				// otherwise it stays empty. The image URL carries the unencrypted parent id and
				// name.
				if(Conf.usePreview()) thumbnail = "<img src=\"" + link + "/ImageBroker?mode=3&id="+ res[i].getPid() +"&name="+URLEncoder.encode(res[i].getId())+"\" border='0''>" ;
		        SyndContent description = new SyndContentImpl();
		        description.setType("text/html");
		        
		        icon = "<div style=\"background: url('"+IconUtil.getIcon(res[i].getDisplay(), res[i].getType())+"') no-repeat; padding-left:20px\"></div>";
		        // The display name is HTML-escaped because the description is typed text/html.
		        description.setValue("<div>" + escapeHtml(res[i].getDisplay())+ "</div>" + thumbnail);
		        entry.setDescription(description);

				entries.add(entry);
				total++;
			}

			// An empty listing still produces one entry carrying only a localized title, so the
			// feed always has an item.
			if (total == 0) {
				entry = new SyndEntryImpl();
				entry.setTitle(lang.getString("AA_000100"));

				entries.add(entry);
			}
			feed.setEntries(entries);

			// Writes the feed to the response.
			SyndFeedOutput output = new SyndFeedOutput();
			response.setContentType("text/xml; charset=UTF-8");
			response.getWriter().println(output.outputString(feed));
			return;
		} catch (NotFoundException e) {
			// NotFoundException comes from getResource when the listed path does not exist.
			response.setStatus(404);
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(500);
		}
	}

	// escapes a value placed into the HTML description of an entry
	private static String escapeHtml(String value) {
		if (value == null)
			return null;
		// Ampersands are replaced first so the entities added by the later replacements are not
		// escaped again; a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Returns the subfolders of parent from ShareFolderStore, using the login field for the query.
	 */
	public Resource[] getVirtualResource(User user, String parent) {

		Resource[] res = null;
		ShareFolderStore rm = new ShareFolderStore();
		res = rm.getSubFolderList(parent, 0, 0, 1, this.login);

		return res;
	}

	/**
	 * Lists the entries at target inside the folder's repository directory, joined with
	 * File.separator. Depth "-1" passes true as the last listFiles argument, and any other depth
	 * passes false.
	 */
	public Resource[] getResource(User user, ShareFolder folder, String target, String depth, int permission) throws NotFoundException {
		String path = RepositoryHelper.getPath(folder.getId());
		FileManager fm = new FileManager(user.getUserid());
		path += File.separator + target;
		if (!(new File(path).exists())) {
			throw new NotFoundException();
		}
		return fm.listFiles(folder, path, target, permission, depth.equals("-1"));
	}
	
	/**
	 * Keeps only ShareFolder entries and applies the SYNC_DELETE policy. With "T", a folder is
	 * dropped when it lacks permission 2, or when it lacks permission 32 and is either not flagged
	 * "Y" or of password type. Otherwise every folder is kept, but those password and permission-2
	 * cases get flag "N".
	 */
	public Resource[] doFilter(Resource[] res, User user){
		SysConf sysConf = SysConfManager.getSystem();
		Collection list = new LinkedList();
		
		ShareFolder folder = null;
		String rootId = "";
		try {
			// If the root folder is not available, rootId stays empty and link lookups use that.
			rootId =  RootFolderStore.getRootFolder(this.login).getId();
		} catch (NotAvailableResourceException e1) {
		}
		for (int i = 0; i < res.length; i++) {
			if (res[i] instanceof ShareFolder) {
				// Link folders take their flag and permission from the folder they point to before
				// the checks below.
				if(PermissionChecker.isType(Resource.LINK, res[i].getType())){
					folder =  ShareFolderStore.getFolderPropery(rootId, ((ShareFolder) res[i]).getTarget() +"", this.login);
					((ShareFolder) res[i]).setFlag(folder.getFlag());
					((ShareFolder) res[i]).setPermission(folder.getPermission());
				}
				boolean isGrant = PermissionChecker.canDo(32, ((ShareFolder) res[i]).getPermission());
				boolean isAdd = true;
				if(sysConf.getString("SYNC_DELETE").equals("T")){
					if(!isGrant && !((ShareFolder) res[i]).getFlag().equals("Y"))
						isAdd = false;
					if(!isGrant && PermissionChecker.isType(Resource.PASSWD, ((ShareFolder) res[i]).getType())) //패스워드 읽기권관한ㄴ만 걸렸을때만 필터처리
						isAdd = false;
					if (!PermissionChecker.canDo(2, ((ShareFolder) res[i]).getPermission()))
						isAdd = false;
					if(isAdd)
						list.add(res[i]);
				}else{
					if(!isGrant && PermissionChecker.isType(Resource.PASSWD, ((ShareFolder) res[i]).getType())) //패스워드 읽기권관한ㄴ만 걸렸을때만 플래그처리
						((ShareFolder) res[i]).setFlag("N");
					if (!PermissionChecker.canDo(2, ((ShareFolder) res[i]).getPermission())) 
						((ShareFolder) res[i]).setFlag("N");
					list.add(res[i]);
				}
			} 
			
		}
		return (Resource[]) list.toArray(new Resource[0]);
	}	

}
