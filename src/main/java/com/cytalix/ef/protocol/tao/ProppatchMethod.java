/*
 * Handles a property-update request for the logged-in user in one of two ways, chosen by the
 * Object parameter: it either saves an XML list of entries as basket resources or changes the
 * user's password. The constructor reads every request value into fields through init, so execute
 * works only on that captured state. When Conf.useMembers() is set, password changes go through
 * the external member service. Otherwise they go through a local old-password check. Both password
 * paths end in modify, which writes the password through UserFactory.
 */
package com.cytalix.ef.protocol.tao;

import com.estorm.sync.url.MemberData;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.protocol.ForbiddenException;
import com.cytalix.ef.protocol.UnAuthorizedException;
import com.cytalix.ef.protocol.xml.XMLHelper;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.resource.BasketCreator;
import com.cytalix.ef.store.dbstore.user.UserChecker;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserException;
import com.cytalix.ef.user.UserFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;
import org.json.JSONObject;

public class ProppatchMethod extends HttpMethod {
	private String					domain;
	private String					userid;
	private int						object;
	private String					target;
	private String					oldpasswd;
	private String					newpasswd;
	private List					xml;

	public ProppatchMethod(HttpServletRequest request,
			HttpServletResponse response) throws UnAuthorizedException {
		super(request, response);
		init();
	}

	public void init() {
		RequestWrapper req = new RequestWrapper(request);
		domain = login.getCorpid();
		userid = login.getUserid();
		object = req.getInt("Object");
		target = req.getString("Target");
		oldpasswd = req.getString("OldPassword");
		newpasswd = req.getString("NewPassword");
		// make reads this body later, and each top-level element becomes one basket resource.
		xml = XMLHelper.getXmlBody(request);
	}

	public void check() throws UnAuthorizedException, ForbiddenException {
		if (!UserChecker.check(userid, oldpasswd)) {
			throw new ForbiddenException();
		}
	}

	@Override
	public void execute() throws UnAuthorizedException,
			CreateFailureException, UserException, ForbiddenException {
		if (object == Resource.BASKET) {
			make(xml);
		} else {

			// 판별로직 구성.
			User user = UserStore.getUser(userid);
			SysConf sysconf = SysConfManager.getSystem();
			boolean isPartner = true;
			if (user.getCorpid().equals(sysconf.getString("DEFAULT_DOMAIN"))) {
				isPartner = false;
			} else {
				isPartner = true;
			}

			if (Conf.useMembers()) {
				String result = MemberData.changePassword(userid, oldpasswd,
						newpasswd);
				try {
					JSONObject json = new JSONObject(result);
					if (!json.getBoolean("result")) {
						throw new ForbiddenException();
					}
					newpasswd = userid;

					modify();

				} catch (Exception e) {
					throw new ForbiddenException();
				}
			} else {
				check();
				modify();
			}
		}
	}

	/**
	 * A first pass over the list sizes the array. A second pass fills one Resource per top-level
	 * element from its child tags. Unknown tags are ignored, and an absent tag leaves that field
	 * unset. For example, children folderid=F1, path=/a.txt and size=12 give pid F1, id /a.txt and
	 * size 12.
	 */
	public void make(List xml) throws CreateFailureException {
		int i = 0;
		Resource[] rows = new Resource[getCount(xml.iterator())];
		Iterator p = xml.iterator();
		Iterator c = null;
		Resource row = null;
		while (p.hasNext()) {
			Element ace = (Element) p.next();
			for (c = ace.getChildren().iterator(), row = new Resource(); c
					.hasNext();) {
				Element el = (Element) c.next();
				if (el.getName().equals("folderid")) {
					row.setPid((el.getValue()));
				} else if (el.getName().equals("path")) {
					row.setId((el.getValue()));
				} else if (el.getName().equals("name")) {
					row.setDisplay((el.getValue()));
				} else if (el.getName().equals("size")) {
					// A non-numeric size or obj_type value throws NumberFormatException, which
					// aborts the whole batch before anything is stored.
					row.setSize((new Integer(el.getValue()).intValue()));
				} else if (el.getName().equals("regdate")) {
					row.setRegdate((el.getValue()));
				} else if (el.getName().equals("obj_type")) {
					row.setType(new Integer(el.getValue()));
				}
			}
			// Owner and domain come from the login, never from the XML body.
			row.setCorpid(domain);
			row.setUid(userid);
			rows[i++] = row;
		}
		// All rows are stored in a single call, and only after every element has been parsed.
		BasketCreator.addBasketResources(rows);
	}

	/**
	 * Throws CreateFailureException when the map returned by UserFactory holds false under
	 * "result".
	 */
	public void modify() throws CreateFailureException, UserException {
		User user = new User();
		user.setUserid(userid);
		user.setPasswd(newpasswd);
		HashMap<String, Object> resultObj = UserFactory.modifyUserpassword(
				userid, newpasswd, false);
		boolean result = ((Boolean) resultObj.get(("result"))).booleanValue();
		if (!result) {
			throw new CreateFailureException();
		}
	}

	/**
	 * Consumes the iterator it is given, so callers must take a fresh iterator afterwards, as make
	 * does.
	 */
	public int getCount(Iterator i) {
		int size = 0;
		while (i.hasNext()) {
			size++;
			i.next();
		}
		return size;
	}
}
