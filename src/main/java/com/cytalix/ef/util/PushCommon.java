/*
 * Sends notifications to a push server by HTTP POST, at an address built from Conf's self push IP
 * and push port plus a path chosen per call. The paths cover single-user push (sync or async),
 * multi-user push, and a broadcast that skips listed users. makeMessage builds a {header, body}
 * JSON string that can be passed as the message argument. Every send method catches any exception
 * and returns false instead of throwing.
 */
package com.cytalix.ef.util;

import com.cytalix.ef.config.Conf;

import java.util.List;

import org.json.JSONObject;

public class PushCommon {

	private static final String PUSH_DEFAULT_URL = "/push";
	private static final String PUSH_ASYNC_URL = "/pushAsync";
	private static final String PUSH_MULTI_URL = "/pushMultiUser";
	private static final String PUSH_BROAD_CAST_URL = "/broadcast";
	
	/**
	 * Push type codes 21 to 41 and the 1000-range codes are plain ints, and FOLDER_TYPE_* restart
	 * at 0, so the same number can appear in two groups; none of the methods below read any of
	 * these constants.
	 */
	public final static int PUSH_STOP_ACCOUNT = 21;
	public final static int PUSH_EXPIRE_ACCOUNT = 22;
	public final static int PUSH_CHANGE_PASSWORD = 23;
	public final static int PUSH_SHAREFOLDER_REMOVAL = 24;
	public final static int PUSH_CHANGE_SHARE_AUTHORITY = 25;
	public final static int PUSH_SHAREFOLDER_PRODUCE = 26;
	public final static int PUSH_DELETE_ACCOUNT = 27;

	public final static int PUSH_TF_REMOVAL = 28;
	public final static int PUSH_TF_SHARE_AUTHORITY = 29;
	public final static int PUSH_TF_PRODUCE = 30;

	public final static int PUSH_SECRET_REMOVAL = 31;
	public final static int PUSH_SECRET_AUTHORITY = 32;
	public final static int PUSH_SECRET_PRODUCE = 33;
	public final static int PUSH_CHANGE_MACHINE_NAME = 34;
	public final static int PUSH_FORCED_TERMINATION = 35;
	public final static int PUSH_DOWNLOADURL_TAKEOUT_REQUEST = 36;
	
	public final static int PUSH_BOXS_CHANGE_PERMISSION = 37;
	
	public final static int PUSH_ORG_REMOVAL = 38;
	public final static int PUSH_ORG_SHARE_AUTHORITY = 39;
	public final static int PUSH_ORG_PRODUCE = 40;
	
	public final static int PUSH_PROJECTFOLDER_NAME_CHANGE = 41;
	
	public final static int FOLDER_TYPE_LINK = 0;
	public final static int FOLDER_TYPE_TASKFORCE = 1;
	public final static int FOLDER_TYPE_SECRET = 2;
	public final static int FOLDER_TYPE_ORG = 3;
	
	public final static int PUSH_GRPIO_SET_INSTALLMODE = 1000;
	public final static int PUSH_GRPIO_SURVEILLANCEPROGRAM_EVENT = 1001;
	
	/**
	 * Posts domain, userId and message to /pushAsync when isAsync is true, otherwise to /push, and
	 * returns the server's verdict. A null or empty reply counts as success, and a JSON reply
	 * returns its boolean result field. A reply that is not JSON or lacks result throws inside the
	 * try, lands in the catch and yields false.
	 */
	public static boolean sendPush(String domain, String userId, String message, boolean isAsync) {

		String sendUrl = "http://"+Conf.getSelfPushIp()+":"+Conf.getPushPort();

		try {
			
			Logger.debug("################################################################");
			Logger.debug("#############\t\t\t\t\t\tBOX SEND PUSH INFO\t\t\t\t\t\t ###########");
			Logger.debug("userId: " + userId + " || domain: " + domain + " || message: " + message);
			
			HttpParameter params = new HttpParameter();
			params.add( "domain", domain ).add( "userId", userId ).add( "message", message );
			
			if (isAsync) {
				sendUrl += PUSH_ASYNC_URL;
			} else {
				sendUrl += PUSH_DEFAULT_URL;
			}
			
			HttpConnection conn = new HttpConnection();
			String resp = conn.sendPost(sendUrl, params);
			Logger.debug("Send Response: " + resp);
			Logger.debug("################################################################");
			
			if(resp == null || resp.isEmpty()){
				return true;
			}
			
			JSONObject respObj = new JSONObject(resp);
			
			return respObj.getBoolean("result");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Joins the users with commas (e.g. [a, b, c] becomes a,b,c; an empty list sends an empty
	 * users value) and posts them under the default domain from Conf. The reply is only logged, so
	 * true means only that the POST returned without an exception, not that the server accepted
	 * it.
	 */
	public static boolean sendMultiPush(List<String> userList, String message){
		
		String domain = Conf.getDefaultDomain();
		String sendUrl = "http://"+Conf.getSelfPushIp()+":"+Conf.getPushPort() + PUSH_MULTI_URL;
		
		try{
			String users = "";
			for(String user : userList){
				if(users.isEmpty()){
					users = user;
					continue;
				}
				users += ("," + user);
			}
			
			Logger.debug("################################################################");
			Logger.debug("#############\t\t\t\t\t\tBOX SEND MULTI PUSH INFO\t\t\t\t\t\t ###########");
			Logger.debug("users: " + users + " || domain: " + domain + " || message: " + message);
			
			HttpParameter params = new HttpParameter();
			params.add( "domain", domain ).add( "users", users ).add( "message", message );
			
			HttpConnection conn = new HttpConnection();
			String resp = conn.sendPost(sendUrl, params);
			Logger.debug("Send Response: " + resp);
			Logger.debug("################################################################");
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Works like sendMultiPush but takes the domain from the caller and lists, comma-joined in
	 * exceptUserId, the users to leave out; a null or empty list sends an empty value. The return
	 * value again reflects only whether the POST threw.
	 */
	public static boolean sendBroadcast(String domain, List<String> exceptUserList, String message){
		
		String sendUrl = "http://"+Conf.getSelfPushIp()+":"+Conf.getPushPort() + PUSH_BROAD_CAST_URL;
		
		try{
			String users = "";
			if(exceptUserList != null && exceptUserList.size() > 0){
				
				for(String user : exceptUserList){
					if(users.isEmpty()){
						users = user;
						continue;
					}
					users += ("," + user);
				}
			}
			
			Logger.debug("################################################################");
			Logger.debug("#############\t\t\t\t\t\tBOX SEND BROADCAST INFO\t\t\t\t\t\t ###########");
			Logger.debug("exceptUser: " + users + " || domain: " + domain + " || message: " + message);
			
			HttpParameter params = new HttpParameter();
			params.add( "domain", domain ).add( "exceptUserId", users ).add( "message", message );
			
			HttpConnection conn = new HttpConnection();
			String resp = conn.sendPost(sendUrl, params);
			Logger.debug("Send Response: " + resp);
			Logger.debug("################################################################");
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Returns {"header":...,"body":...} as one string; a null header or body is left out because
	 * org.json's put removes a key given null, and if put throws, the exception is printed and the
	 * partly filled object is still returned.
	 */
	public static String makeMessage(JSONObject headerObj, JSONObject bodyObj){
		
		JSONObject msgObj = new JSONObject();
		
		try{
			
			msgObj.put("header", headerObj);
			msgObj.put("body", bodyObj);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return msgObj.toString();
	}
}
