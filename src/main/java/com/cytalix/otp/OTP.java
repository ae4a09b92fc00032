/*
 * Client for an OTP relay server. Each static method builds a URL from the configured relay host,
 * port and one of the path constants, posts form parameters that include the configured subcustom
 * code, and returns the server's reply as raw text. The user methods (get, insert, update, delete,
 * error reset) send user fields. The service-OTP and check methods put the identifier into
 * private_id, tel1 to tel3, or serial, according to the check type. Any exception, such as an
 * encoding error, a null argument or a failed connection, is swallowed, and a null reply is
 * replaced by a fixed JSON failure message with RESULT false, so callers always get a string.
 */
package com.cytalix.otp;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.util.HttpConnection;
import com.cytalix.ef.util.HttpParameter;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class OTP {
	
	private static String INSERT = "/rest/client/user/insert";
	private static String UPDATE = "/rest/client/user/update";
	private static String DELETE = "/rest/client/user/delete";
	private static String INITERR = "/rest/client/user/initerr";
	private static String GETSERVICEOTP = "/rest/client/check/getRotpWihtMsg";
	private static String CHECKOTP ="/rest/client/check/check";
	private static String CHECKOTPWITHSESSION = "/rest/client/check/check"; 
	private static String INITCD ="/rest/client/check/release";
	private static String GETUSERINFO ="/rest/client/user/get";
	
	/**
	 * The check type decides where private_id goes: type 1 sends it as private_id, type 2 splits
	 * it into tel1 to tel3, and type 3 sends it URL-encoded as serial.
	 */
	private static int CHECKTYPE_IDOTP = 1;
	private static int CHECKTYPE_TELOTP = 2;
	private static int CHECKTYPE_SERIALOTP = 3;
	
	public static String getUserInfo(String userid) {
		String result = null;
		try {

			String url = "http://" +Conf.getOtpRelayServerIp()+ ":" + Conf.getOtpRelayServerPort() + GETUSERINFO;
			HttpParameter params = new HttpParameter()
			.add("private_id", 			URLEncoder.encode(userid,"UTF-8"))
			.add("subcustom_code", 		Conf.getOtpSubcustomCode())
			;

			// private_id is URL-encoded before posting, while subcustom_code is taken from
			// configuration as is.
			result = new HttpConnection().sendPost(url, params);
			
		}
		catch (Exception e) {	}
		
		// A null reply, whether from the exception path or from sendPost itself, becomes the fixed
		// failure JSON so callers can parse it the same way as a server reply.
		if(result == null) {
			result = "{\"RESULT\":false, \"MSG\":\"NETWORK ERROR\", \"CODE\":\"7\"}";
		}
		
		return  result;
	}
	
	public static String regUser(String private_id, String user_name,  String mobile_1, String mobile_2, String mobile_3, String tele_corp, String userpw)
	{
		String result = null;
		try
		{
			String url = "http://" +Conf.getOtpRelayServerIp()+ ":" + Conf.getOtpRelayServerPort() + INSERT;
			// user_name is URL-encoded twice and the other fields once: "a b" becomes "a+b" and
			// then "a%2Bb". auth is fixed at "0" and use_yn at "Y", and both email fields are sent
			// empty.
			HttpParameter params = new HttpParameter()
										.add("private_id", URLEncoder.encode(private_id,"UTF-8"))
										.add("user_name", URLEncoder.encode(URLEncoder.encode(user_name, "UTF-8"),"UTF-8"))
										.add("mobile_1", URLEncoder.encode(mobile_1,"UTF-8"))
										.add("mobile_2", URLEncoder.encode(mobile_2,"UTF-8"))
										.add("mobile_3", URLEncoder.encode(mobile_3,"UTF-8"))
										.add("tele_corp", URLEncoder.encode(tele_corp,"UTF-8"))
										.add("auth", "0")
										.add("use_yn", "Y")
										.add("userpw", URLEncoder.encode(userpw,"UTF-8"))
										.add("email_1", "")
										.add("email_2", "")
										.add("subcustom_code", Conf.getOtpSubcustomCode());
			result = new HttpConnection().sendPost(url, params);
		}
		catch (Exception e) {}
		
		if(result == null)
		{
			result = "{\"RESULT\":false, \"MSG\":\"NETWORK ERROR\", \"CODE\":\"7\"}";
		}
		
		return result;
	}

	
	public static String delUser(String private_id)
	{
		String result = null;
		try
		{
			String url = "http://" +Conf.getOtpRelayServerIp()+ ":" + Conf.getOtpRelayServerPort() + DELETE;
			HttpParameter params = new HttpParameter()
										.add("private_id", URLEncoder.encode(private_id,"UTF-8"))
										.add("subcustom_code", Conf.getOtpSubcustomCode());
			result = new HttpConnection().sendPost(url, params);
		}
		catch (Exception e) {}
		
		if(result == null)
		{
			result = "{\"RESULT\":false, \"MSG\":\"NETWORK ERROR\", \"CODE\":\"7\"}";
		}
		
		return result;
	}
	
	public static String modUser(String private_id, String user_name,  String mobile_1, String mobile_2, String mobile_3, String tele_corp, String userpw)
	{
		String result = null;
		try
		{
			String url = "http://" +Conf.getOtpRelayServerIp()+ ":" + Conf.getOtpRelayServerPort() + UPDATE;
			// Sends the same fields as regUser except use_yn, which is not sent on update.
			HttpParameter params = new HttpParameter()
										.add("private_id", URLEncoder.encode(private_id,"UTF-8"))
										.add("user_name", URLEncoder.encode(URLEncoder.encode(user_name, "UTF-8"),"UTF-8"))
										.add("mobile_1", URLEncoder.encode(mobile_1,"UTF-8"))
										.add("mobile_2", URLEncoder.encode(mobile_2,"UTF-8"))
										.add("mobile_3", URLEncoder.encode(mobile_3,"UTF-8"))
										.add("tele_corp", URLEncoder.encode(tele_corp,"UTF-8"))
										.add("auth", "0")
										.add("userpw", URLEncoder.encode(userpw,"UTF-8"))
										.add("email_1", "")
										.add("email_2", "")
										.add("subcustom_code", Conf.getOtpSubcustomCode());
			result = new HttpConnection().sendPost(url, params);
		}
		catch (Exception e) {}
		
		if(result == null)
		{
			result = "{\"RESULT\":false, \"MSG\":\"NETWORK ERROR\", \"CODE\":\"7\"}";
		}
		
		return result;
	}
	
	/**
	 * Although declared to throw, it catches every exception inside, so callers receive the
	 * failure JSON instead.
	 */
	public static String initErr(String private_id) throws Exception
	{
		String result = null;
		try
		{
			String url = "http://" +Conf.getOtpRelayServerIp()+ ":" + Conf.getOtpRelayServerPort() + INITERR;
			HttpParameter params = new HttpParameter()
										.add("private_id", URLEncoder.encode(private_id,"UTF-8"))
										.add("subcustom_code", Conf.getOtpSubcustomCode());
			result = new HttpConnection().sendPost(url, params);
		}
		catch (Exception e) {}
		
		if(result == null)
		{
			result = "{\"RESULT\":false, \"MSG\":\"NETWORK ERROR\", \"CODE\":\"7\"}";
		}
		
		return result;
	}
	
	public static String getServiceOTP(String private_id, int type, String sessionid, int servertype, 
			String userip, int sessionterm, String service_name, String ahead) 
	{
		String result = null;
		try
		{
			String url = "http://" +Conf.getOtpRelayServerIp()+ ":" + Conf.getOtpRelayServerPort() + GETSERVICEOTP;
			// Of the values here, only serial is URL-encoded further down; sessionid, userip,
			// service_name and ahead are sent as given.
			HttpParameter params = new HttpParameter()
										.add("subcustom_code", Conf.getOtpSubcustomCode())
										.add("servertype", servertype+"")
										.add("type", type+"")
										.add("sessionid", sessionid)
										.add("userip", userip)
										.add("sessionterm", sessionterm+"")
										.add("service_name", service_name)
										.add("ahead", ahead);
			
			System.out.println(sessionid);
			System.out.println(sessionid);
			System.out.println(sessionid);
			System.out.println(sessionid);
			System.out.println(sessionid);
			System.out.println(sessionid);
			System.out.println(sessionid);
			System.out.println(sessionid);
			System.out.println(sessionid);
			
				// For a type other than 1, 2 or 3, none of private_id, tel1 to tel3 or serial is
				// added before posting.
				if(type == CHECKTYPE_IDOTP)
				{
					params.add("private_id", private_id)
					.add("tel1", "")
					.add("tel2", "")
					.add("tel3", "")
					.add("serial", "");
				}
				else if(type == CHECKTYPE_TELOTP)
				{
					String[] tel = null;
					// A hyphenated number is split on "-". Otherwise the first three digits, the
					// last four and everything between are taken, so "01012345678" gives "010",
					// "1234", "5678" and "0111234567" gives "011", "123", "4567". A hyphenated
					// value with fewer than three parts makes tel[2] throw, and a value too short
					// for these substrings also throws; both end in the failure JSON.
					if(private_id.indexOf("-") > -1) tel = private_id.split("-");
					else
					{
						tel = new String[3];
						tel[0] = private_id.substring(0,3);
						tel[1] = private_id.substring(3, private_id.length() - 4);
						tel[2] = private_id.substring(private_id.length() - 4);
					}
					
					params.add("private_id", "")
					.add("tel1", tel[0])
					.add("tel2", tel[1])
					.add("tel3", tel[2])
					.add("serial", "");
				}
				else if(type == CHECKTYPE_SERIALOTP)
				{
					params.add("private_id", "")
					.add("tel1", "")
					.add("tel2", "")
					.add("tel3", "")
					.add("serial", URLEncoder.encode(private_id,"UTF-8"));
				}
			result = new HttpConnection().sendPost(url, params);
		}
		catch (Exception e) {}
		
		if(result == null)
		{
			result = "{\"RESULT\":false, \"MSG\":\"NETWORK ERROR\", \"CODE\":\"7\"}";
		}
		
		return result;
	}
	
	public static String checkOTP(String private_id, int type, String auth_token, boolean session)
	{
		String result = null;
		try
		{
			String url = "http://" +Conf.getOtpRelayServerIp()+ ":" + Conf.getOtpRelayServerPort() + CHECKOTP;
						
			// The token is URL-encoded and the session flag is sent as "Y" or "N".
			HttpParameter params = new HttpParameter()
										.add("subcustom_code", Conf.getOtpSubcustomCode())
										.add("otp_token", URLEncoder.encode(auth_token,"UTF-8"))
										.add("session", session? "Y" : "N")
										.add("type", type+"");

			if(type == CHECKTYPE_IDOTP)
			{
				params.add("private_id", private_id)
				.add("tel1", "")
				.add("tel2", "")
				.add("tel3", "")
				.add("serial", "");
			}
			else if(type == CHECKTYPE_TELOTP)
			{
				String[] tel = null;
				if(private_id.indexOf("-") > -1) tel = private_id.split("-");
				else
				{
					tel = new String[3];
					tel[0] = private_id.substring(0,3);
					tel[1] = private_id.substring(3, private_id.length() - 4);
					tel[2] = private_id.substring(private_id.length() - 4);
				}
				
				params.add("private_id", "")
				.add("tel1", tel[0])
				.add("tel2", tel[1])
				.add("tel3", tel[2])
				.add("serial", "");
			}
			else if(type == CHECKTYPE_SERIALOTP)
			{
				params.add("private_id", "")
				.add("tel1", "")
				.add("tel2", "")
				.add("tel3", "")
				.add("serial", URLEncoder.encode(private_id,"UTF-8"));
			}
			result = new HttpConnection().sendPost(url, params);
			System.out.println("RESULT : " + result);
		}
		catch (Exception e) {}
		
		if(result == null)
		{
			result = "{\"RESULT\":false, \"MSG\":\"NETWORK ERROR\", \"CODE\":\"7\"}";
		}
		
		return result;
	}
	
	
/**
 * Posts the same check as checkOTP, except that the token is sent without URL-encoding and an
 * unhyphenated phone number is cut at fixed positions.
 */
public static String checkOTPByOneIdPW(String private_id, int type, String auth_token, boolean session, HttpServletRequest request)
{
	String result = null;
	try
	{
		String url = "http://" +Conf.getOtpRelayServerIp()+ ":" + Conf.getOtpRelayServerPort() + CHECKOTP;
					
		HttpParameter params = new HttpParameter()
									.add("subcustom_code", Conf.getOtpSubcustomCode())
									.add("otp_token", auth_token)
									.add("session", session? "Y" : "N")
									.add("type", type+"");

		if(type == CHECKTYPE_IDOTP)
		{
			params.add("private_id", private_id)
			.add("tel1", "")
			.add("tel2", "")
			.add("tel3", "")
			.add("serial", "");
		}
		else if(type == CHECKTYPE_TELOTP)
		{
			String[] tel = null;
			if(private_id.indexOf("-") > -1) tel = private_id.split("-");
			else
			{
				tel = new String[3];
				tel[0] = private_id.substring(0,3);
				// The cuts are fixed at 3 and 7 instead of measured from the end: "0111234567"
				// gives "011", "1234", "567", where checkOTP would give "011", "123", "4567".
				tel[1] = private_id.substring(3,7);
				tel[2] = private_id.substring(7);
			}
			
			params.add("private_id", "")
			.add("tel1", tel[0])
			.add("tel2", tel[1])
			.add("tel3", tel[2])
			.add("serial", "");
		}
		else if(type == CHECKTYPE_SERIALOTP)
		{
			params.add("private_id", "")
			.add("tel1", "")
			.add("tel2", "")
			.add("tel3", "")
			.add("serial", URLEncoder.encode(private_id,"UTF-8"));
		}
		result = new HttpConnection().sendPost(url, params);
	}
	catch (Exception e) {}
	
	if(result == null)
	{
		result = "{\"RESULT\":false, \"MSG\":\"NETWORK ERROR\", \"CODE\":\"7\"}";
	}
	
	return result;
}

}
