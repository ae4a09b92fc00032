/*
 * Answers a search request with a JSON list of either users or files. With Object set to PRIVATE,
 * it looks up users by keyword within the lidx and ridx range of the caller's org. With Object set
 * to FOLDER, it walks folder trees through FileManager.listFiles and collects entries that match
 * the keyword. Results are appended to the body string, which getBody wraps in the JSON header and
 * tail.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.protocol.UnAuthorizedException;
import com.cytalix.ef.protocol.json.JSONConverter;
import com.cytalix.ef.protocol.json.JSONHelper;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.NotAvailableResourceException;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.org.RootOrgStore;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.SearchStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.SearchUserStore;
import com.cytalix.ef.user.User;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchMethod extends HttpMethod {
	private String			body;

	private String			domain;
	private String			orgid;
	private int				lidx;
	private int				ridx;
	private int				object;
	private String			parent;
	private String			target;
	private String			range;
	private String			keyword;
	private int				type;

	public SearchMethod(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
		init();
	}

	public void init() {
		RequestWrapper req = new RequestWrapper(request);
		body = "";
		domain = login.getCorpid();
		orgid = login.getOrgid();
		object = req.getInt("Object");
		parent = req.getString("Parent");
		// Target and Keyword are URL-decoded with the platform default charset, and Range defaults
		// to all.
		target = URLDecoder.decode(req.getString("Target"));
		type = req.getInt("Type");
		range = req.getString("Range", "all");
		keyword = URLDecoder.decode(req.getString("Keyword"));
	}

	@Override
	public void execute() throws NotAvailableResourceException, UnAuthorizedException {
		if (object == Resource.PRIVATE) {
			Org org = OrgStore.getOrg(orgid);
			// A missing org, or one with an empty id, falls back to the domain's root org and its
			// lidx and ridx.
			if (org == null || org.getOrgid().isEmpty()) {
				org = RootOrgStore.getRootOrg(domain);
			}
			lidx = org.getLidx();
			ridx = org.getRidx();
			// lidx and ridx must be set before getUser runs, because it passes them to
			// SearchUserStore.
			makeBody(getUser());
		}
		if (object == Resource.FOLDER) {
			makeBody(getVirtualResource());
		}
	}

	@Override
	public String getBody() {
		// When Object matches neither case, body stays empty and that empty string is still
		// wrapped.
		StringBuffer str = new StringBuffer();
		str.append(JSONHelper.getJsonHeader());
		str.append(JSONHelper.getJsonString(this.body));
		str.append(JSONHelper.getJsonTail());
		return str.toString();
	}

	public void makeBody(Resource[] res) {
		this.body += JSONConverter.makeBody(res);
	}

	public void makeBody(User[] user) {
		this.body += JSONConverter.makeBody(user);
	}

	/**
	 * With Range all the search starts from the domain's root folder; with any other value it
	 * starts from the Parent folder. Only Range sub with Type FOLDER limits the search to the
	 * Target subfolder. Every other combination searches the start folder's root and then each
	 * folder returned by SearchStore.getFolderList.
	 */
	public Resource[] getVirtualResource() throws NotAvailableResourceException {
		ShareFolder f = null;
		if (range.equals("all")) {
			f = RootFolderStore.getRootFolder(domain);
		} else {
			f = ShareFolderStore.getFolder(parent);
			f.setRealPath(ShareFolderStore.getRelativePath(f, login));
		}
		FileManager fm = new FileManager();
		Collection files = new LinkedList();
		int perm = PermissionChecker.getPermission(f.getId(), login);
		if (range.equals("sub") && type == Resource.FOLDER) {
			String basePath = RepositoryHelper.getPath(f.getId());
			String path = basePath + File.separator + target;
			// A Target that escapes the folder root yields an empty result rather than an error.
			if (!isWithin(basePath, path)) {
				return new Resource[0];
			}
			fm.listFiles(files, f, path, target, keyword, perm, true);
		} else {
			fm.listFiles(files, f, RepositoryHelper.getPath(f.getId()), "", keyword, perm, true); // 일반 파일도 포함.
			// 프라이빗, 공유 공간도 같이 뽑혀야 하므...
			Resource[] rows = SearchStore.getFolderList(f.getId(), 0, 0, 99999, login);
			ShareFolder folder = null;
			boolean isSearch = true;
			for (int i = 0; i < rows.length; i++) {
				folder = (ShareFolder) rows[i];
				isSearch = true;
				// Title, board, password and link folders are always skipped. Private, org, sync
				// and non-org share folders are skipped only when Conf disables them.
				if (PermissionChecker.isType(Resource.TITLE, folder.getType()) || PermissionChecker.isType(Resource.BOARD, folder.getType())) {
					isSearch = false;
				}
				// 	Private 폴더 사용을 금지 했을 경우 > private 폴더는 통합검색을 하지 않습니다.
				if (!Conf.usePrivate() && PermissionChecker.isType(Resource.PRIVATE, folder.getType())) {
					isSearch = false;
				}
				// Group 하위 폴더 사용을 금지 했을 경우
				if (!Conf.useOrg() && PermissionChecker.isType(Resource.ORG, folder.getType())) {
					isSearch = false;
				}
				// Cooperate 폴더 사용을 금지 했을 경우 > corporate 폴더는 통합검색을 하지 않습니다. ( corporate 중
				// 하위 그룹 폴더 때문에 ...
				if (!Conf.useCooperate() && PermissionChecker.isType(Resource.SHARE, folder.getType()) && !PermissionChecker.isType(Resource.ORG, folder.getType())) {
					isSearch = false;
				}
				// Sync 폴더 사용을 금지 했을 경우 > sync 폴더는 통합검색을 하지 않습니다..
				if (!Conf.useSync() && PermissionChecker.isType(Resource.SYNC, folder.getType())) {
					isSearch = false;
				}
				if (PermissionChecker.isType(Resource.PASSWD, folder.getType())) {
						isSearch = false;
				}
				if (PermissionChecker.isType(Resource.LINK, folder.getType())) {
					isSearch = false;
				}
				if (isSearch) {
					folder.setRealPath(ShareFolderStore.getRelativePath(folder, login));
					// Each extra folder is searched with its own permission, not the perm computed
					// for the start folder.
					fm.listFiles(files, folder, RepositoryHelper.getPath(folder.getId()), "", keyword, folder.getPermission(), true); // 일반 파일도 포함.
				}
			}
		}
		return (Resource[]) files.toArray(new Resource[0]);
	}

	/**
	 * Canonical-path containment test: the appended separator keeps /data/a from accepting
	 * /data/ab, and an IOException counts as outside.
	 */
	private static boolean isWithin(String base, String path) {
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			return p.equals(b) || p.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public User[] getUser() throws NotAvailableResourceException {
		User[] users = null;
		// Passes "username" as the field to match against the keyword, limited by the lidx and
		// ridx that execute set.
		users = SearchUserStore.getUserList(domain, "username", keyword, lidx, ridx);
		return users;
	}
}
