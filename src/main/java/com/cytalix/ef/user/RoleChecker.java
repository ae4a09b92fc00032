/*
 * Checks a user level against fixed values through PermissionChecker.isType: 16 for domain admin,
 * 8 for system admin, 4 for manager, 512 for guest creation and 4096 for sub-manager. Each method
 * returns exactly what isType returns.
 */
package com.cytalix.ef.user;

import com.cytalix.ef.store.dbstore.resource.PermissionChecker;

public class RoleChecker {

	public static boolean isDomainAdmin(User user){
		boolean domainAdmin = false;
		if(PermissionChecker.isType(16, user.getLevel())){
			domainAdmin = true;
		}else{
			domainAdmin = false;
		}
		return domainAdmin;
	}
	
	/**
	 * Takes a raw level so callers can check it without a User; the User overload below delegates
	 * here.
	 */
	public static boolean isSystemAdmin(int level){
		boolean systemAdmin = false;
		
		if(PermissionChecker.isType(8, level)){
			systemAdmin = true;
		}else{
			systemAdmin = false;
		}
		return systemAdmin;
	}
	
	public static boolean isSystemAdmin(User user){
		return isSystemAdmin(user.getLevel());		
	}
	
	public static boolean isManager(User user){
		boolean manager = false;
		if(PermissionChecker.isType(4, user.getLevel())){
			manager = true;
		}else{
			manager = false;
		}
		return manager;
	}
	
	public static boolean isCreateGuest(User user){
		boolean createGuest = false;
		if(PermissionChecker.isType(512, user.getLevel())){
			createGuest = true;
		}else{
			createGuest = false;
		}
		return createGuest;
	}
	
	public static boolean isSubManager(User user){
		boolean submanager = false;
		if(PermissionChecker.isType(4096, user.getLevel())){
			submanager = true;
		}else{
			submanager = false;
		}
		return submanager;
	}
}
