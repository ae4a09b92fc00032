/*
 * Stand-in for the vendor OTP module's settings holder (com.estorm.intergrated.login.otp), which no
 * registry serves: the public static fields com.cytalix.otp.OtpAuth.init() assigns, nothing more.
 */
package com.estorm.intergrated.login.otp;

public class OtpConstants {

	public static String OTP_SUB_CUSTOM_CODE;
	public static String SERVICE_NAME;
	public static String RELAY_SERVER_PORT;
	public static String RELAY_SERVER_IP;
	public static int SESSION_TERM;
}
