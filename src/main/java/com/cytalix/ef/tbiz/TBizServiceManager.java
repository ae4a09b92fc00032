/*
 * Provisions and maintains tenant domains and their users from values in an XMLBean, writing
 * through the corp, org, user, folder and permission factories and stores. Each domain is keyed by
 * the bean's user id uppercased, so every domain lookup here uppercases that id before reading.
 * All methods are static and synchronized on the class, so only one of them runs at a time within
 * a JVM. Each returns true when it finishes; failures surface only as the declared exceptions.
 */
package com.cytalix.ef.tbiz;

import com.cytalix.commons.crypto.exceptions.CryptoException;
import com.cytalix.ef.cert.ExpireLimitException;
import com.cytalix.ef.cert.ServerkeyValidateException;
import com.cytalix.ef.cert.UserLimitException;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.corp.CorpFactory;
import com.cytalix.ef.corp.InvalidCorpException;
import com.cytalix.ef.org.InvalidOrgException;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.org.OrgFactory;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.corp.CorpConfCreator;
import com.cytalix.ef.store.dbstore.corp.CorpCreator;
import com.cytalix.ef.store.dbstore.corp.CorpStore;
import com.cytalix.ef.store.dbstore.org.RootOrgStore;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.tbiz.bean.XMLBean;
import com.cytalix.ef.user.InvalidUserException;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserException;
import com.cytalix.ef.user.UserFactory;

public class TBizServiceManager {

	public TBizServiceManager() {
	}

	/**
	 * Creates a domain in four ordered steps: corp, org, first user, then a permission on the
	 * corp's root folder; later steps look records up by the corp id, so they run only after the
	 * earlier writes.
	 */
	public static synchronized boolean addDomain(XMLBean xmlBean)
			throws InvalidCorpException, CreateFailureException,
			UserException, ConflictException, InvalidOrgException,
			ServerkeyValidateException, ExpireLimitException,
			CryptoException, UserLimitException {

		// 1. 도메인정보 등록
		Corp corp = new Corp();
		// For user id "abc" the corp id becomes "ABC", while the admin and user ids keep "abc".
		corp.setCorpid(xmlBean.getUsr_id().toUpperCase());
		corp.setName(xmlBean.getCust_nm());
		corp.setType("G");
		corp.setAdmin(xmlBean.getUsr_id());
		// The count is multiplied by 1024 twice, so a count of 5 gives a limit of 5,242,880.
		corp.setDisklimit(xmlBean.getEqt_instl_cnt() * 1024 * 1024);
		corp.setUserlimit(xmlBean.getUser_count());

		CorpFactory.addCorp(corp);

		// 2. 조직정보 등록

		Org org = new Org();
		org.setUserid(xmlBean.getUsr_id());
		org.setCorpid(xmlBean.getUsr_id().toUpperCase());
		org.setOrgpid("");
		org.setName(xmlBean.getCust_nm());

		OrgFactory.addOrg(org);

		// 3. 사용자 등록

		User user = new User();

		user.setCorpid(xmlBean.getUsr_id().toUpperCase());
		// Runs after the corp and org writes above; a null root org here would throw a
		// NullPointerException on getOrgid.
		user.setOrgid(RootOrgStore.getRootOrg(xmlBean.getUsr_id().toUpperCase())
				.getOrgid());
		user.setLevel(536);
		user.setAncid(xmlBean.getUsr_id());
		user.setUserid(xmlBean.getUsr_id());
		user.setName(xmlBean.getCust_nm());
		user.setPasswd("1111"); // 초기암호는 1111
		user.setStatus("A");

		SysConf sysConf = SysConfManager.getSystem();

		ShareFolder f1 = new ShareFolder();

		// The user's folder size comes from the system setting INIT_USERDISK, not from the bean.
		f1.setDisksize(sysConf.getInt("INIT_USERDISK"));

		UserFactory.addUser(user, f1);

		// 4. 권한정보 등록

		ShareFolder corpFolder = RootFolderStore.getRootFolder(xmlBean
				.getUsr_id().toUpperCase());

		Permission perm = new Permission();
		perm.setCorpid(xmlBean.getUsr_id().toUpperCase());
		perm.setFolderid(corpFolder.getId());
		perm.setTarget(Resource.PRIVATE);
		perm.setTargetid(xmlBean.getUsr_id());
		perm.setRemovable(0);
		perm.setDescent(1);
		perm.setPerm(0x3f);

		PermissionCreator.addPermission(perm);

		return true;
	}

	/**
	 * Only stage C20 ("20") sets status "A"; every other stage, unknown ones included, sets "I". A
	 * null stage throws a NullPointerException because equals is called on it.
	 */
	public static synchronized boolean modifyDomainStatus(XMLBean xmlBean)
			throws InvalidCorpException, CreateFailureException {

		Corp corp = CorpStore.getCorp(xmlBean.getUsr_id().toUpperCase());

		if (xmlBean.getCtrt_stat().equals(XMLConstants.C20)) {
			corp.setStatus("A");
		} else {
			corp.setStatus("I");
		}

		CorpCreator.modifyCorp(corp);

		return true;

	}

	/**
	 * Sets the corp limits and the root folder size from the same scaled count, so a count of 2
	 * gives 2,097,152 for both. The corp is saved through CorpConfCreator, not CorpCreator as in
	 * modifyDomainStatus.
	 */
	public static synchronized boolean modifyDomainService(XMLBean xmlBean)
			throws InvalidCorpException, CreateFailureException {

		Corp corp = CorpStore.getCorp(xmlBean.getUsr_id().toUpperCase());
		corp.setDisklimit(xmlBean.getEqt_instl_cnt() * 1024 * 1024);
		corp.setUserlimit(xmlBean.getUser_count());

		CorpConfCreator.modifyCorp(corp);

		ShareFolder folder = RootFolderStore.getRootFolder(xmlBean.getUsr_id()
				.toUpperCase());
		folder.setDisksize(xmlBean.getEqt_instl_cnt() * 1024 * 1024);

		ShareFolderCreator.updateFolder(folder);

		return true;
	}

	public static synchronized boolean removeDomain(String usr_id)
			throws InvalidCorpException, CreateFailureException, UserException {
		// The id is passed unchanged, without the uppercasing the other methods apply to form the
		// corp id.
		CorpFactory.removeCorp(usr_id);

		return true;
	}

	/**
	 * Adds a user to the domain named by the admin id: the corp id is that id uppercased, the user
	 * joins its root org, and the level is User.USER instead of the fixed level given to a
	 * domain's first user.
	 */
	public static synchronized boolean addUser(XMLBean xmlBean)
			throws UserException, CreateFailureException,
			ServerkeyValidateException, ExpireLimitException,
			CryptoException, UserLimitException {
		User user = new User();

		user.setCorpid(xmlBean.getUsr_admin_id().toUpperCase());
		user.setOrgid(RootOrgStore.getRootOrg(
				xmlBean.getUsr_admin_id().toUpperCase()).getOrgid());
		user.setLevel(User.USER);
		user.setAncid(xmlBean.getUsr_admin_id());
		user.setUserid(xmlBean.getUsr_id());
		user.setName(xmlBean.getCust_nm());
		user.setPasswd("1111");
		user.setStatus("A");

		SysConf sysConf = SysConfManager.getSystem();

		ShareFolder f1 = new ShareFolder();

		f1.setDisksize(sysConf.getInt("INIT_USERDISK"));

		UserFactory.addUser(user, f1);

		return true;
	}

	public static synchronized boolean modifyUser(XMLBean xmlBean)
			throws UserException, InvalidUserException,
			CreateFailureException {
		User user = UserStore.getUser(xmlBean.getUsr_id());

		// Only the name is taken from the bean; the other fields keep their stored values.
		user.setName(xmlBean.getCust_nm());

		UserFactory.modifyUser(user);

		return true;
	}

	public static synchronized boolean removeUser(String usr_id)
			throws CreateFailureException, UserException, InvalidUserException {

		User user = UserStore.getUser(usr_id);

		UserFactory.removeUser(user);

		return true;
	}
}
