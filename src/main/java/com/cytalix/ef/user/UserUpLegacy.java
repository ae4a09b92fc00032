/*
 * Subclass of User that adds no members of its own, so it behaves as User.
 */
package com.cytalix.ef.user;

public class UserUpLegacy extends User{
	
}
