/*
 * Stand-in for the vendor OTP module's callback interface (com.estorm.intergrated.login.otp), which
 * no registry serves. The module loads the project's implementation (com.cytalix.otp.OtpAuth) itself;
 * this interface declares only the methods that class implements.
 */
package com.estorm.intergrated.login.otp;

public interface Authentication {

	void init();

	boolean hasId(String id);

	boolean hasMobile(String mobile);

	boolean checkPasswordByID(String id, String password);

	int getLoginType();

	int getMembersUseYN();
}
