/*
 * Creates, modifies and removes guest accounts. addGuest stores the guest and then builds the
 * guest's private folder, an optional collect folder, and a trash folder inside the private
 * folder, granting the guest a permission on the private and trash folders before refreshing
 * system user info. removeGuest undoes this: it removes permissions, the user record, the drive
 * folder with its CIFS info, and the cached user info. The public methods are static synchronized,
 * so they never run at the same time as each other.
 */
package com.cytalix.ef.user;

import com.cytalix.commons.crypto.exceptions.CryptoException;
import com.cytalix.ef.cert.EFCertificate;
import com.cytalix.ef.cert.ExpireLimitException;
import com.cytalix.ef.cert.ServerkeyValidateException;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.perm.Permission;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.store.dbstore.cifs.CIFSStore;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.perm.PermissionCreator;
import com.cytalix.ef.store.dbstore.policy.PolicyStore;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.store.dbstore.user.UserCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.util.Logger;

import java.util.List;
import java.util.Map;

public class GuestFactory {
	
	/**
	 * Holds the certificate last fetched by isUserLicenseLimited.
	 */
	private static EFCertificate cert;
	
	/**
	 * <p>
	 * Creates a new Guest
	 * </p>
	 * 
	 * @param guest
	 *            Guest
	 * @return 성공시 true, 예외 발생시 false
	 */
	public static synchronized boolean addGuest(User guest) {
		// Returns false when an exception is thrown or addUGuestInfo returns false. Steps already
		// done are not undone.
		try {
			// Elements 0, 1 and 2 of the result go to passwd, salt and passwd_ex respectively.
			String[] passwdObj = UserPasswdHelper.generatePassword(guest, true, false);
			guest.setPasswd(passwdObj[0]);
			guest.setSalt(passwdObj[1]);
			guest.setPasswd_ex(passwdObj[2]);
			
			// Folders and permissions are created only when the insert reports success; otherwise
			// false is returned with nothing else done.
			if (UserCreator.addUGuestInfo(guest)) {
				MultiLang lang = null;
				lang = new MultiLang(Conf.getHostLanguage());
				
				UserCreator.insUserPasswordLog(guest.getUserid(),
						guest.getPasswd(), guest.getSalt(), "0");

				// Create to Users Own Folder
				ShareFolder userFolder = new ShareFolder();
				
				// The fetched root folder object is used as a template: its id is copied into pid
				// before the other fields are overwritten, so the new folder becomes a child of
				// the root.
				userFolder = RootFolderStore.getRootPrivateFolder(Conf.getDefaultDomain());
				userFolder.setDiskused(0);
				userFolder.setPid(userFolder.getId());
				// A guest with userid "g01" gets a folder named ".g01".
				userFolder.setName("." + guest.getUserid());
				userFolder.setDisplay(guest.getName()
						+ lang.getString("SUC_PRIVATEFOLDER"));
				userFolder.setUserid(guest.getUserid());
				userFolder.setType(Resource.FOLDER | Resource.SYSTEM
						| Resource.PRIVATE);
				userFolder.setDisksize(SysConfManager.getSystem().getLong(
						"INIT_USERDISK"));
				// Reassigned so that the permission below uses the id of the folder just stored.
				userFolder = ShareFolderFactory.addFolder(userFolder);

				// Only the "value" of the first white-list entry is used; a null or empty list
				// just logs a line.
				List<Map<String,Object>> whiteList = PolicyStore.getCollectTargetWhiteList("1");
				if(whiteList != null && whiteList.size() > 0){
					UserFactory.createCollectsFolder(guest.getUserid(),whiteList.get(0).get("value").toString());
				}else{
					Logger.info("!!!! no target white collectfolder");
				}
				
				Permission perm = new Permission();
				perm.setCorpid(userFolder.getCorpid().toUpperCase());
				perm.setFolderid(userFolder.getId());
				perm.setTarget(Resource.PRIVATE);
				perm.setTargetid(guest.getUserid());
				perm.setRemovable(0);
				perm.setDescent(0);
				perm.setPerm(15);

				PermissionCreator.addPermission(perm);

				// Create to RecycleBin Folder
				ShareFolder trashFolder = new ShareFolder();
				// The same root template is reused, but its pid is set to the new private folder,
				// so the trash folder sits inside the guest's folder.
				trashFolder = RootFolderStore.getRootPrivateFolder(Conf.getDefaultDomain());
				trashFolder.setPid(userFolder.getId());
				trashFolder.setName(".trash");
				trashFolder.setDisplay(lang.getString("SUC_RECYCLEBIN"));
				trashFolder.setUserid(guest.getUserid());

				trashFolder.setType(Resource.FOLDER | Resource.SYSTEM
						| Resource.TRASH);
				// A non-numeric keep-term setting throws here; the catch then returns false,
				// leaving the user and private folder already created.
				trashFolder.setKeepterm(Integer.parseInt(Conf.getTrashKeepterm()));
				trashFolder.setDisksize(0);
				trashFolder = ShareFolderFactory.addFolder(trashFolder);

				perm = new Permission();
				perm.setCorpid(trashFolder.getCorpid().toUpperCase());
				perm.setFolderid(trashFolder.getId());
				perm.setTarget(Resource.PRIVATE);
				perm.setTargetid(guest.getUserid());
				perm.setRemovable(0);
				perm.setDescent(0);
				perm.setPerm(15);

				PermissionCreator.addPermission(perm);
				// Runs last, after all folders and permissions exist.
				SysConfManager.updUserInfo(guest.getUserid());
				return true;
			}
			return false;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			return false;
		}
	}

	/**
	 * <p>
	 * modify Guest informations
	 * </p>
	 * 
	 * @param guest
	 *            Guest
	 * @return 성공시 true
	 * @throws UserException
	 */
	public static synchronized boolean modifyGuest(User guest)
			throws UserException {
		// Always returns true; failures arrive only as UserException.
		UserCreator.modifyUserInfo(guest);
		return true;
	}

	/**
	 * <p>
	 * remove Guest
	 * </p>
	 * 
	 * @param guest
	 *            Guest
	 * @return 성공시 true
	 * @throws UserException
	 * @throws InvalidUserException
	 * @throws CreateFailureException
	 */
	public static synchronized boolean removeGuest(User guest)
			throws UserException, InvalidUserException, CreateFailureException {
		// A failure to remove the permissions of type 2 is ignored, so the rest of the removal
		// still runs.
		try {
			PermissionCreator.removeSystemPermission(guest.getUserid(),
					2);
		} catch (CreateFailureException e) {
		}
		// 사용자 정보를 DB에서 삭제하고 개인폴더와 그에 대한 권한도 삭제한다
		UserCreator.removeUser(guest.getUserid());
		// The drive folder and CIFS info are removed only when the drive id is non-null and
		// non-empty; getDrive() itself must not be null.
		if (guest.getDrive().getId() != null
				&& !guest.getDrive().getId().isEmpty()) {
			ShareFolder userFolder = ShareFolderStore.getFolder(guest.getDrive()
					.getId());
			// The corp id is forced to the default domain before the folder is removed.
			userFolder.setCorpid(Conf.getDefaultDomain());
			
			ShareFolderFactory.removeFolder(userFolder);
			CIFSStore.deleteCIFSInfoWhenDeleteUser(guest.getUserid());
		}
		PermissionCreator.removeSystemPermission(guest.getUserid(),
				Resource.PRIVATE);
		SysConfManager.removeUserInfo(guest.getUserid());

		return true;
	}
	
	/**
	 * description : 사용자 수가 라이센스 제한 수량을 넘는지 검사하는 메소드
	 * return false - 사용자가 적어서 가능, true - 사용자가 많아서 안됨
	 */
	private static boolean isUserLicenseLimited() throws ServerkeyValidateException, ExpireLimitException, CryptoException{
		// With licensing off, the result is always false.
		if(Conf.useLicense()){
			boolean limit = true;
			cert = EFCertificate.getInstance();
			// Not limited when the user limit is 0 or the certificate's user count exceeds users
			// plus guests. With a count of 100, 60 users plus 39 guests (99) is not limited, but
			// 40 guests (100) is.
			if(cert.getUserLimit() == 0 || cert.getUserCount() > UserStore.getUserCount() + UserStore.getGuestCount()){
				limit = false;
			}
			return limit;
		}
		return false;
	}

}
