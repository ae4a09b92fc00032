/*
 * Wraps a remote REST service at GRP_SERVER_URL: most public methods build form parameters, send
 * them through HttpConnection, parse the JSON reply, and return a boolean taken from its result
 * field, a map or list of selected fields, or the raw JSONObject. Most of those first ask
 * /isSessionAlive and log in with the web user's credentials from the HttpSession when the answer
 * is not yes; a few use a separate self-login, and some call the server with no session check.
 * Remote login state is held in CookieManager objects kept in the HttpSession under GRP_COOKIE and
 * GRP_SELF_COOKIE, and they are installed as the JVM-wide default CookieHandler. File transfer
 * goes open or create, then repeated reads or writes at a growing byte offset, then close on the
 * handle the server returned. Encrypt and Decrypt instead run a local program, and every public
 * method catches its own failures and reports false, -1, an empty string, null or a map whose
 * result is false.
 */
package com.cytalix.ef.transmit;

import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.HttpConnection;
import com.cytalix.ef.util.HttpParameter;
import com.cytalix.ef.util.SHA256Util;
import com.cytalix.ef.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class GrpFileController {

	private static Logger logger = Logger.getLogger(GrpFileController.class);

    /**
     * Endpoint path suffixes that are appended to GRP_SERVER_URL; logoff builds its URL from
     * GRP_LOGOFF.
     */
    public static final String GRP_LOGOFF = "/logoff";
    public static final String GRP_GET_FILE_SIZE = "/getFileSize";
    public static final String GRP_CHANGE_FOLDER_SIZE = "/setDirectorySize";
    public static final String DOWNLOAD_SECURE_DOC = "/downloadSecureDoc";
    public static final String WRITE_AUDIT_LOG = "/writeAuditLog";

	/**
	 * Declared as instance fields rather than static constants, so reading them requires a
	 * controller object.
	 */
	public final String WS_MODE_READ_ONLY 	= "read_only";
	public final String WS_MODE_READ_WRITE	= "read_write";

	/**
	 * Read once, when the class is initialised, from the system configuration key GRP_RESTFUL_URL.
	 * Later configuration changes are not seen, and an exception here makes class loading fail.
	 * Every endpoint URL below is this value plus a path such as "/login".
	 */
	public static final String GRP_SERVER_URL = SysConfManager.getSystem().getString("GRP_RESTFUL_URL");
	/**
	 * Both begin with the platform separator, so they can be appended to a directory path that
	 * does not end in one.
	 */
	public static final String DECRYPTED_PATH = File.separator+"decrypted";
	public static final String ENCRYPTED_PATH = File.separator+"encrypted";

	/**
	 * uploadFile uses this as its flush threshold. A chunk is sent once the buffered bytes plus
	 * the bytes now available would pass it, so chunks stay close to this size without being
	 * capped at it exactly.
	 */
	public static final int SEND_BYTE_SIZE = 50000;

	/**
	 * Null when the no-argument constructor was used; login(session) then throws inside its try
	 * and returns false, so only the methods that skip the session check or use selfLogin avoid
	 * that path.
	 */
	private HttpSession session = null;

	/**
	 * Does not touch the default CookieHandler, so requests use whatever handler an earlier
	 * constructor, selfLogin or logoff installed.
	 */
	public GrpFileController(){
	}

	/**
	 * Reuses the cookie store that a previous successful login saved in this session, or creates
	 * an empty one. A new store is not written to the session here; only login does that after the
	 * server accepts the credentials.
	 */
	public GrpFileController(HttpSession session) {

		CookieManager cookieManager = (CookieManager) session.getAttribute("GRP_COOKIE");
		if(cookieManager == null){
			cookieManager = new CookieManager();
		}
		// CookieHandler.setDefault applies to the whole JVM, not only to this object or this
		// session.
		CookieHandler.setDefault(cookieManager);
		this.session = session;
	}

	/**
	 * Logs in to the remote service with the current web user's id and password. The session is
	 * accepted as a parameter, so uploadFile can pass the request's session instead of the field.
	 */
	private boolean login(HttpSession session){

		logger.debug("###	Grp Server Login	::	Start	###");

		boolean isLogin = false;
		try{
			// Takes whichever manager is the current JVM default, normally the one the constructor
			// installed. After a selfLogin on this object it is the self-login manager instead.
			CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();

			String url = GRP_SERVER_URL + "/login";

			// Falls back to the admin login attribute. If neither attribute is present, login is
			// null, the next line throws, and the catch returns false.
			LoginSessionListener login = (LoginSessionListener) session.getAttribute("EF_LOGIN");
			if (login == null) {
				login = (LoginSessionListener) session.getAttribute("EF_ADMIN_LOGIN");
			}

			User user = UserStore.getUser(login.getUserid());

			SHA256Util.createGrpIOPasswd(user.getPasswd());
			// The id and pwd form fields both come from the login listener stored in the session.
			HttpParameter params = new HttpParameter("id", login.getUserid()).add("pwd", login.getPasswd());

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			// A reply without a boolean result key, or a body that is not JSON, throws here and
			// the method returns false.
			if(resultObj.getBoolean("result")){
				 isLogin = true;
				 // Storing the manager lets the next constructor call for this session reinstall
				 // the same cookies.
				 session.setAttribute("GRP_COOKIE", cookieManager);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		logger.debug("###	Grp Server Login	::	END	###");
		return isLogin;
	}

	/**
	 * Asks the server whether the current cookie-backed session is still valid. It returns true
	 * only when both result and session_alive are true. A transport error, unparsable reply, or
	 * result of false all give false, which makes callers attempt a login.
	 */
	private boolean isSeesionAlive(){

		logger.debug("###	CHECK SESSION ALIVE	::	Start	###");

		boolean isAlive = false;
		try{

			String url = GRP_SERVER_URL + "/isSessionAlive";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, new HttpParameter());
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				if(resultObj.getBoolean("session_alive")){
					isAlive = true;
				}else{
					isAlive = false;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		logger.debug("###	CHECK SESSION ALIVE	::	END	###");
		return isAlive;
	}


	/**
	 * Logs in through /selfLogin with no user credentials, keeping its cookies apart from the user
	 * login in a second session attribute. A null session is allowed: a fresh manager is used and
	 * nothing is saved.
	 */
	private boolean selfLogin(HttpSession session){

		logger.debug("###	Grp Server Login	::	Start	###");

		boolean isLogin = false;
		try{
			CookieManager cookieManager = null;

			if(session != null){
				cookieManager = (CookieManager)session.getAttribute("GRP_SELF_COOKIE");
			}
			if(cookieManager == null){
				cookieManager = new CookieManager();
			}
			// From here on the JVM default handler is the self-login manager. Because login reads
			// the current default, a later login through this object would save this same manager
			// under GRP_COOKIE.
			CookieHandler.setDefault(cookieManager);

			String url = GRP_SERVER_URL + "/selfLogin";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, new HttpParameter());
System.out.println("selfLogin result::: "+ result);
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				 isLogin = true;
				 if(session != null){
					 session.setAttribute("GRP_SELF_COOKIE", cookieManager);
				 }
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		logger.debug("###	Grp Server Login	::	END	###");
		return isLogin;
	}


	/**
	 * Logs off the remote session using the cookie store saved under GRP_COOKIE in the request's
	 * session.
	 */
	public boolean logoff(HttpServletRequest request){

		logger.debug("###	Grp Server Login	::	Start	###");

		boolean isLogoff = false;
		try{
			CookieManager cookieManager = (CookieManager) request.getSession().getAttribute("GRP_COOKIE");

			// If no manager was saved, this passes null, which removes the JVM default cookie
			// handler for every later request.
			CookieHandler.setDefault(cookieManager);

			String url = GRP_SERVER_URL + GRP_LOGOFF;

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, null);
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				 isLogoff = true;
				 // Writes the same manager object back, so the session still holds it after
				 // logoff.
				 request.getSession().setAttribute("GRP_COOKIE", cookieManager);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		logger.debug("###	Grp Server Login	::	END	###");
		return isLogoff;
	}

	/**
	 * Lists the entries under a remote path. On success the map has result true and file_list set
	 * to the raw "files" value from the reply. An empty or null path returns result false without
	 * any request.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getFiles(String path){

		logger.debug("###	Get File List	::	Start	###");

		HashMap<String, Object> returnMap = new HashMap<String, Object>();

		try{
			if(path == null || path.isEmpty()){
				returnMap.put("result", false);
				return returnMap;
			}
			// Every method with this guard makes one extra request for the session check. Login is
			// tried only when that check says no or fails, and its boolean is not consulted, so
			// the main request below is sent either way.
			if(!isSeesionAlive()){
				login(session);
			}

			String url = GRP_SERVER_URL + "/getFiles";

			HttpParameter params = new HttpParameter("path", path);

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);
			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				returnMap.put("result", true);
				// The value is passed through exactly as JSONObject.get returns it, with no
				// conversion to Java collections.
				returnMap.put("file_list", resultObj.get("files"));
				return returnMap;
			}else{
				returnMap.put("result", false);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			returnMap.put("result", false);
			return returnMap;
		}

		logger.debug("###	Get File List	::	End	###");

		return returnMap;
	}

	/**
	 * Fetches the type, last_modified_at and size of one remote path as raw JSON values. moveFile,
	 * copyFile and removeFile read "type" from this map to choose between folder and file
	 * endpoints.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getFileInfo(String path){

		logger.debug("###	Get File List	::	Start	###");

		HashMap<String, Object> returnMap = new HashMap<String, Object>();

		try{
			if(path == null || path.isEmpty()){
				returnMap.put("result", false);
				return returnMap;
			}
			if(!isSeesionAlive()){
				login(session);
			}
			String url = GRP_SERVER_URL + "/getFileInfo";

			HttpParameter params = new HttpParameter("path", path);

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				returnMap.put("result", true);
				returnMap.put("type", resultObj.get("type"));
				returnMap.put("last_modified_at", resultObj.get("last_modified_at"));
				returnMap.put("size", resultObj.get("size"));
				return returnMap;
			}else{
				returnMap.put("result", false);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			returnMap.put("result", false);
			return returnMap;
		}

		logger.debug("###	Get File List	::	End	###");

		return returnMap;
	}

	/**
	 * Creates a remote folder and returns the server's result. An empty or null path returns false
	 * without a request.
	 */
	public boolean createFolder(String path){

		logger.debug("###	Create Folder	::	Start	###");

		boolean isCreate = false;

		try{
			if(path == null || path.isEmpty()){
				return false;
			}
			if(!isSeesionAlive()){
				login(session);
			}
			String url = GRP_SERVER_URL + "/createFolder";

			HttpParameter params = new HttpParameter("path", path);

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				isCreate = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		logger.debug("###	Create Folder	::	END	###");
		return isCreate;
	}

	/**
	 * Creates a remote file and, on success, returns its numeric handle under "handle". That
	 * handle is what writeFile and closeFile expect.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> createFile(String path, boolean isOverwrite){

		logger.debug("###	Create File	::	Start	###");

		HashMap<String, Object> returnMap = new HashMap<String, Object>();
		try{
			if(path == null || path.isEmpty()){
				returnMap.put("result", false);
				return returnMap;
			}
			if(!isSeesionAlive()){
				login(session);
			}
			String url = GRP_SERVER_URL + "/createFile";

			// The overwrite flag is sent as the string "true" or "false".
			HttpParameter params = new HttpParameter("path", path).add("overwrite", String.valueOf(isOverwrite));

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				returnMap.put("result", true);
				returnMap.put("handle", resultObj.getLong("handle"));
			}else{
				returnMap.put("result", false);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			returnMap.put("result", false);
			return returnMap;
		}

		logger.debug("###	Create File	::	END	###");
		return returnMap;
	}

	/**
	 * Writes one block of bytes to an open handle at byte offset index, sent as multipart form
	 * data through sendFile. A handle of zero or less is rejected before any request. On success
	 * the map carries the count the server reports under bytes_to_written.
	 */
	public HashMap<String, Object> writeFile(long handle, long index, byte[] data){

		logger.debug("###	Write File	::	Start	###");

		HashMap<String, Object> returnMap = new HashMap<String, Object>();
		try{
			if(handle <= 0){
				returnMap.put("result", false);
				return returnMap;
			}
			if(!isSeesionAlive()){
				login(session);
			}
			String url = GRP_SERVER_URL + "/writeFile";

			HttpParameter params = new HttpParameter();
			params.addFormData("handle", String.valueOf(handle))
					.addFormData("start_index", String.valueOf(index));

			HttpConnection con = new HttpConnection();
			String result = con.sendFile(url, params, data);
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				returnMap.put("result", true);
				// uploadFile adds this count to its offset to place the next block, so the offset
				// follows what the server says it stored rather than the length that was sent.
				returnMap.put("bytes_to_written", resultObj.getLong("bytes_to_written"));
			}else{
				returnMap.put("result", false);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			returnMap.put("result", false);
			return returnMap;
		}

		logger.debug("###	Write File	::	END	###");
		return returnMap;
	}

	/**
	 * Opens an existing remote file and returns its handle under "handle". readonly is sent as
	 * "true" or "false"; the download methods always open with true.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> openFile(String path, boolean isReadOnly){

		logger.debug("###	Open File	::	Start	###");

		HashMap<String, Object> returnMap = new HashMap<String, Object>();
		try{
			if(path == null || path.isEmpty()){
				returnMap.put("result", false);
				return returnMap;
			}
			if(!isSeesionAlive()){
				login(session);
			}
			String url = GRP_SERVER_URL + "/openFile";

			HttpParameter params = new HttpParameter("path", path).add("readonly", String.valueOf(isReadOnly));

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				returnMap.put("result", true);
				returnMap.put("handle", resultObj.getLong("handle"));
			}else{
				returnMap.put("result", false);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			returnMap.put("result", false);
			return returnMap;
		}

		logger.debug("###	Open File	::	END	###");
		return returnMap;
	}

	/**
	 * Reads up to byteSize bytes from an open handle starting at byte offset index. The map comes
	 * straight from HttpConnection.receiveFile; the download loops here read its "baFile" bytes
	 * and "length" count.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> readFile(long handle, long index, int byteSize){

		logger.debug("###	Read File	::	Start	###");

		HashMap<String, Object> returnMap = new HashMap<String, Object>();
		try{
			if(handle <= 0){
				returnMap.put("result", false);
				return returnMap;
			}
			if(!isSeesionAlive()){
				login(session);
			}
			String url = GRP_SERVER_URL + "/readFile";

			HttpParameter params = new HttpParameter("handle", String.valueOf(handle))
										.add("start_index", String.valueOf(index))
										.add("bytes_to_read", String.valueOf(byteSize));

			HttpConnection con = new HttpConnection();
			// Replaces the empty map created above. If receiveFile throws, the catch writes result
			// false into the original empty map.
			returnMap = (HashMap<String, Object>) con.receiveFile(url, params);

		}
		catch(Exception e){
			e.printStackTrace();
			returnMap.put("result", false);
			return returnMap;
		}

		logger.debug("###	Read File	::	END	###");
		return returnMap;
	}

	/**
	 * Closes a handle from createFile or openFile. Unlike writeFile and readFile, it sends the
	 * handle without checking that it is positive.
	 */
	public boolean closeFile(long handle){

		logger.debug("###	Close File	::	Start	###");

		boolean isClose = false;
		try{
			if(!isSeesionAlive()){
				login(session);
			}
			String url = GRP_SERVER_URL + "/closeFile";

			HttpParameter params = new HttpParameter("handle", String.valueOf(handle));

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				isClose = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		logger.debug("###	Close File	::	END	###");
		return isClose;
	}

	/**
	 * Moves a file or folder and picks the endpoint from the source's type.
	 */
	public boolean moveFile(String source_path, String dest_path, boolean isOverwrite){

		logger.debug("###	Move File	::	Start	###");

		boolean isMove = false;
		try{
			if(source_path == null || source_path.isEmpty()||dest_path == null || dest_path.isEmpty()){
				return false;
			}
			if(!isSeesionAlive()){
				login(session);
			}
			String url = GRP_SERVER_URL;

			// getFileInfo runs its own session check, so a move costs up to four requests. If the
			// lookup fails the map has no type, String.valueOf gives "null", and the request goes
			// to /moveFile.
			HashMap<String, Object> fileInfo = getFileInfo(source_path);
			// type "2" is a folder
			boolean isDir = "2".equals(String.valueOf(fileInfo.get("type")));
			if(isDir){
				url += "/moveFolder";
			}else{
				url += "/moveFile";
			}
			HttpParameter params = new HttpParameter("source_path", source_path).add("dest_path", dest_path)
					.add("overwrite", String.valueOf(isOverwrite));

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.info(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				isMove = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return isMove;
		}

		logger.debug("###	Move File	::	END	###");
		return isMove;
	}

	public boolean copyFile(String source_path, String dest_path, boolean isOverwrite){

		logger.debug("###	Copy File	::	Start	###");

		boolean isCopy = false;
		try{
			if(source_path == null || source_path.isEmpty()||dest_path == null || dest_path.isEmpty()){
				return false;
			}
			if(!isSeesionAlive()){
				login(session);
			}
			String url = GRP_SERVER_URL;

			// Unlike moveFile, toString() throws when getFileInfo failed and left no type, so the
			// copy is abandoned and false is returned.
			HashMap<String, Object> fileInfo = getFileInfo(source_path);
			// type "2" is a folder
			boolean isDir = "2".equals(fileInfo.get("type").toString());

			if(isDir){
				url += "/copyFolder";
			}else{
				url += "/copyFile";
			}
			HttpParameter params = new HttpParameter("source_path", source_path).add("dest_path", dest_path)
					.add("overwrite", String.valueOf(isOverwrite));

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				isCopy = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return isCopy;
		}

		logger.debug("###	Copy File	::	END	###");
		return isCopy;
	}

	/**
	 * Removes a path through the folder or file endpoint chosen from its type, passing the trash
	 * location and ids along. As in copyFile, a failed type lookup throws and gives false.
	 */
	public boolean removeFile(String path, String trash_path, String folder_id, String trash_id){

		logger.debug("###	Remove Folder	::	Start	###");

		boolean isRemove = false;
		try{
			if(path == null || path.isEmpty()){
				return false;
			}
			if(!isSeesionAlive()){
				login(session);
			}
			String url = GRP_SERVER_URL;

			HashMap<String, Object> fileInfo = getFileInfo(path);
			// type "2" is a folder
			boolean isDir = "2".equals(fileInfo.get("type").toString());

			if(isDir){
				url += "/removeFolder";
			}else{
				url += "/removeFile";
			}

			// folder_id is sent under the form name path_id.
			HttpParameter params = new HttpParameter("path", path).add("trash_path", trash_path)
					.add("path_id", folder_id)
					.add("trash_id", trash_id);

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				isRemove = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		logger.debug("###	Remove Folder	::	END	###");
		return isRemove;
	}

	/**
	 * Asks the server to restore an item from the trash; the argument is sent as trash_path.
	 */
	public boolean recoveryTrash(String path){

		logger.debug("###	RecoveryFile Folder	::	Start	###");

		boolean isCreate = false;

		try{
			if(path == null || path.isEmpty()){
				return false;
			}
			if(!isSeesionAlive()){
				login(session);
			}
			String url = GRP_SERVER_URL + "/recoveryTrash";
			HttpParameter params = new HttpParameter("trash_path", path);

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				isCreate = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		logger.debug("###	RecoveryFile Folder	::	END	###");
		return isCreate;
	}

	/**
	 * Copies a remote file into a fixed local directory, reading it in fixed-size blocks through
	 * openFile, readFile and closeFile. It returns true only when the read loop ends normally.
	 */
	@SuppressWarnings({ "resource", "unchecked" })
	public boolean downloadFile(String path){

		logger.debug("###	download File	::	Start	###");
		// Block size for each readFile call. For a 12000-byte file the loop asks for 5120 at
		// offset 0, 5120 at 5120, gets 1760 at 10240, and then 0 at 12000, which ends the loop
		// after four reads.
		final int BYTE_SIZE = 5120;

		boolean returnMap = false;
		try{
			if(path == null || path.isEmpty()){
				return false;
			}
			if(!isSeesionAlive()){
				login(session);
			}
			HashMap<String, Object> openMap = openFile(path, true);
			String fileName = StringUtil.getPrincipal(path);
			// The local name is whatever StringUtil.getPrincipal returns for path. Opening without
			// append truncates an existing local file of that name.
			String tmpPath = "/jdoe/" + fileName;

			File tmpFile = new File(tmpPath);
			OutputStream fos = new FileOutputStream(tmpFile, false);
			try{
				Map<String, Object> readObj = null;
				long readSize = 0;
				// The do-while writes each returned block before testing its length, so the final
				// zero-length block is also written. The loop advances the offset by the length
				// the server reports.
				do{
					readObj = readFile((long)openMap.get("handle"), readSize, BYTE_SIZE);
					byte[] readByte = (byte[])readObj.get("baFile");
					fos.write(readByte);

					readSize +=  Long.parseLong(readObj.get("length").toString());

				}while(Long.parseLong(readObj.get("length").toString()) > 0);
				// Skipped when anything in the loop throws, for example a missing "baFile" after a
				// failed read, so the method then returns false.
				returnMap = true;
			}catch(Exception e){
				e.printStackTrace();
			}
			// These steps run after the inner catch, so the local stream and the remote handle are
			// closed even when reading failed. If openFile itself failed there is no handle,
			// unboxing null throws at closeFile, and the outer catch returns false.
			fos.flush();
			fos.close();
			closeFile((long)openMap.get("handle"));
		}
		catch(Exception e){
			e.printStackTrace();
			return returnMap;
		}

		logger.debug("###	download File	::	END	###");
		return returnMap;
	}

	/**
	 * Streams a multipart upload to the server without buffering whole files. Each file part
	 * becomes a remote file created with overwrite and written in chunks. A text field named
	 * "path" sets the prefix for the names of the file parts that follow it.
	 */
	public boolean uploadFile(HttpServletRequest request){

		logger.debug("###	Upload File	::	Start	###");

		boolean isUpload = false;
		// Parts are handled in the order they arrive, so the "path" field must come before the
		// file parts; a file part seen earlier is created under its bare name.
		String path = "";
		try{
			if(!isSeesionAlive()){
				// Uses the request's own session for login, not the session field.
				login(request.getSession());
			}

			ServletFileUpload upload = new ServletFileUpload();

		    FileItemIterator iter = upload.getItemIterator(request);
		    while (iter.hasNext()) {
		        FileItemStream item = iter.next();
		        if(item.getName() != null && (!item.getName().isEmpty())){
			        // A failed create stops the whole upload with false; files from earlier parts
			        // stay on the server.
			        HashMap<String, Object> createMap = createFile(path + item.getName(), true);
			        if(!"true".equals(createMap.get("result").toString())){
			        	return false;
			        }

			        InputStream is = item.openStream();
			        ByteArrayOutputStream bos = new ByteArrayOutputStream();

			        long saveIndex = 0;
			        int bufSize = 0;
			        HashMap<String, Object> writeMap = null;
			        byte[] wBuf;

			        try{
			          int len = -1;
			          // Buffer the stream and send it in chunks of about SEND_BYTE_SIZE bytes
			          for(;;){
			        	  // The buffer is sized to the bytes already available and never to zero,
			        	  // because reading into an empty array returns 0 without ever reaching
			        	  // end of stream.
			        	  int available = is.available();
			        	  wBuf = new byte[available > 0 ? available : 1 ];

				          len = is.read(wBuf);

				          // Flushes at end of stream, or before the buffered bytes plus this
				          // read's bytes would pass SEND_BYTE_SIZE. With reads of 30000 bytes: the
				          // first is buffered; the second would make 60000, so 30000 go at offset
				          // 0 and the new 30000 are buffered; end of stream then sends them at
				          // offset 30000. An empty part still sends one zero-length write.
				          if(len == -1 || ((bufSize + available) > SEND_BYTE_SIZE)){
							  writeMap = writeFile((long)createMap.get("handle"), saveIndex, bos.toByteArray());
							  if("true".equals(writeMap.get("result").toString())){
								  saveIndex += Long.parseLong(writeMap.get("bytes_to_written").toString());
								  bufSize = 0;
								  bos.reset();
							  }else{
								  throw new IOException("writeFile result false");
							  }
							  if(len == -1){
								  break;
							  }
				          }
				          // Runs after a size-triggered flush too, so the bytes just read start
				          // the next chunk rather than joining the one already sent.
				          bufSize += len;
				          bos.write(wBuf, 0, len);
			          }

			        }catch(Exception e){
					  // On any read or write failure the streams and the remote handle are closed
					  // and the upload stops with false; bytes already written stay on the server.
					  e.printStackTrace();
			          is.close();
			          bos.close();
			          closeFile((long)createMap.get("handle"));
			          return false;
			        }
			  		is.close();
			  		bos.close();
			  		closeFile((long)createMap.get("handle"));
		        }else{

		        	// A field's value is read line by line with the platform default charset, and
		        	// the lines are joined with no separators, so line breaks in the value are
		        	// dropped.
		        	StringBuffer sbVal = new StringBuffer();
		        	BufferedReader br = new BufferedReader(new InputStreamReader(item.openStream()));

		 			String inputLine;
		 			while ((inputLine = br.readLine()) != null) {
		 				sbVal.append(inputLine);
		 			}
		 			br.close();

		        	// Only the "path" field has an effect; other form fields are read and ignored.
		        	switch(item.getFieldName()){
		        	case "path":
		        		path = sbVal.toString();
		        		break;
		        	}
		        }
		    }
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		// Reached only after every part was handled without an early return.
		isUpload = true;

		logger.debug("###	Upload File	::	END	###");
		return isUpload;
	}

	/**
	 * Sends a takeout request for a list of remote paths with a reason. An empty or null reason or
	 * list returns false before any request.
	 */
	public boolean requestTakeoutDoc(String reason, List<String> reqList){

		logger.debug("###	Request Takeout Doc	::	Start	###");

		boolean isReq = false;
		try{
			if(reason == null || reason.isEmpty()){
				return false;
			}
			if(reqList == null || reqList.size() <= 0){
				return false;
			}

			// For reqList ["/a/b.doc"] the payload is {"files":[{"path": <StringUtil.getPrincipal
			// of "/a/b.doc">, "server_real_path":"/a/b.doc"}]}. It is serialised into the single
			// form field "files".
			JSONObject paramObj = new JSONObject();
			JSONArray filesArray = new JSONArray();

			for(int i = 0; i < reqList.size(); i++){
				JSONObject fileObj = new JSONObject();

				fileObj.put("path", StringUtil.getPrincipal(reqList.get(i)));
				fileObj.put("server_real_path", reqList.get(i));

				filesArray.put(fileObj);
			}

			paramObj.put("files", filesArray);

			// The session check comes after validation and payload building, so invalid input
			// costs no request.
			if(!isSeesionAlive()){
				login(session);
			}

			String url = GRP_SERVER_URL + "/requestTakeoutDocuments";

			logger.debug("param : " + reason + "  || " + "files : " + paramObj.toString());

			// command_set is always "download".
			HttpParameter params = new HttpParameter("reason", reason).add("files", paramObj.toString()).add("command_set", "download");

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				isReq = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

		logger.debug("###	Request Takeout Doc	::	END	###");
		return isReq;
	}

	/**
	 * Sends an approval decision for takeout request id with a comment. id and comment are not
	 * validated.
	 */
	public boolean responseTakeoutDoc(String type, String id, String comment){

		logger.debug("###	Response Takeout Doc	::	Start	###");

		boolean isReq = false;
		try{
			// Any other type, including null, sends "false".
			String approved = "false";

			// type "2" means the request is accepted
			if("2".equals(type)){
				approved = "true";
			}else{
				approved = "false";
			}

			if(!isSeesionAlive()){
				login(session);
			}

			String url = GRP_SERVER_URL + "/approvalTakeoutDocuments";

			logger.debug("Parameter -  id: " + id + "  ||  " +  "approval: " + approved + "   ||  " +  "comment: " + comment);

			HttpParameter params = new HttpParameter("takeout_id", id).add("approved", approved).add("comment", comment);

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				isReq = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

		logger.debug("###	Response Takeout Doc	::	END	###");
		return isReq;
	}

	/**
	 * Sends a mode string for a user with no session check or login, logging the reply at info
	 * level.
	 */
	public boolean changeWebShieldFolderMode(String userid, String mode){

		logger.info("###	change Web Shield Folder mode	:: Start	###");

		boolean isSuc = false;
		try{
			String url = GRP_SERVER_URL + "/ws_mode_change";

			HttpParameter params = new HttpParameter("user_id", userid).add("mode", mode);
			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.info(result);

			JSONObject resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				isSuc = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

		logger.info("###	change Web Shield Folder mode	:: END	###");
		return isSuc;
	}

	/**
	 * Returns the server's reply unchanged; its result field is not inspected. It returns null
	 * when the request or the JSON parse fails.
	 */
	public JSONObject getActiveSession(){

		logger.debug("###	GRP ACTIVE SESSIONS	::	Start	###");

		JSONObject resultObj = null;
		try{
			if(!isSeesionAlive()){
				login(session);
			}

			String url = GRP_SERVER_URL + "/getActiveSessions";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, new HttpParameter());
			logger.debug(result);

			resultObj = new JSONObject(result);
		}
		catch(Exception e){
			e.printStackTrace();
		}

		logger.debug("###	CHECK SESSION ALIVE	::	END	###");
		return resultObj;
	}

	/**
	 * Same pattern as getActiveSession for the /getActiveConnections endpoint.
	 */
	public JSONObject getActiveConnections(){

		logger.debug("###	GRP ACTIVE CONNECTIONS	::	Start	###");

		JSONObject resultObj = null;
		try{
			if(!isSeesionAlive()){
				login(session);
			}

			String url = GRP_SERVER_URL + "/getActiveConnections";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, new HttpParameter());
			logger.debug(result);

			resultObj = new JSONObject(result);
		}
		catch(Exception e){
			e.printStackTrace();
		}

		logger.debug("###	CHECK SESSION CONNECTIONS	::	END	###");
		return resultObj;
	}

	/**
	 * Permanently deletes a trash entry named by path and returns the server's result. A false
	 * result is also logged at error level through the project logger, with the full reply.
	 */
	public boolean removeTrashobject(String path) {
		logger.debug("###	removeTrashobject	::	Start	###");

		JSONObject resultObj = null;
		try{
			if(!isSeesionAlive()){
				login(session);
			}

			String url = GRP_SERVER_URL + "/removeTrashObject";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, new HttpParameter("target_path", path));
			logger.debug(result);

			resultObj = new JSONObject(result);
			if(!resultObj.getBoolean("result")) {
				com.cytalix.ef.util.Logger.error(resultObj.toString());
			}

			return resultObj.getBoolean("result");

		}catch(Exception e){
			e.printStackTrace();
		}

		logger.debug("###	removeTrashobject	::	END	###");
		return false;
	}

	/**
	 * Pages through bulletin-board records. "prev" and "next" send no parameters, so the position
	 * they move from is not passed by this method. Any other command, including null, starts a
	 * listing at startid with count and the active-only flag. It returns the raw reply, or null on
	 * failure.
	 */
	public JSONObject inquiryBulletinboard(int startid, int count, boolean isActiveOnly, String command) {
		logger.debug("###	inquiryBulletinboard	::	Start	###");

		JSONObject resultObj = null;
		try{
			if(!isSeesionAlive()){
				login(session);
			}

			HttpParameter params = new HttpParameter();

			String url = "";

			if("prev".equals(command)) {
				url = GRP_SERVER_URL + "/inquiryBulletinboardPrev";
			}else if("next".equals(command)) {
				url = GRP_SERVER_URL + "/inquiryBulletinboardNext";
			}else {
				url = GRP_SERVER_URL + "/inquiryBulletinboard";

				params.add("start_id", String.valueOf(startid));
				params.add("count", String.valueOf(count));
				params.add("active_only", String.valueOf(isActiveOnly));
			}
			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);
			return resultObj;
		}catch(Exception e){
			e.printStackTrace();
			logger.debug("###	inquiryBulletinboard	::	END	###");
		}

		return null;
	}

	/**
	 * Lists a bulletin-board entry's attachments as maps with file_id (int), name, path and size
	 * (long). It returns null when the server reports failure or anything throws.
	 */
	public List<HashMap<String, Object>> getAttachedFilePath(int bulletinboardId) {
		logger.debug("###	getAttachedFilePath	::	Start	###");

		JSONObject resultObj = null;
		try{
			if(!isSeesionAlive()){
				login(session);
			}

			String url = GRP_SERVER_URL + "/getBulletinboardFiles";

			HttpParameter params = new HttpParameter("id", String.valueOf(bulletinboardId));

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);

			if(resultObj.getBoolean("result")) {
				JSONArray fileArray = resultObj.getJSONArray("files");

				List<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();

				for(int i = 0; i < fileArray.length(); i++) {
					HashMap<String, Object> fileInfo = new HashMap<String, Object>();

					// Each entry must carry all four keys with those types; one bad entry throws
					// and makes the whole call return null.
					fileInfo.put("file_id", fileArray.getJSONObject(i).getInt("file_id"));
					fileInfo.put("name", fileArray.getJSONObject(i).getString("name"));
					fileInfo.put("path", fileArray.getJSONObject(i).getString("path"));
					fileInfo.put("size", fileArray.getJSONObject(i).getLong("size"));

					fileList.add(fileInfo);
				}

				return fileList;
			}

		}catch(Exception e){
			e.printStackTrace();
		}

		logger.debug("###	getAttachedFilePath	::	END	###");
		return null;
	}

	/**
	 * Creates a bulletin-board record and returns the new id the server assigns, or -1 on any
	 * failure.
	 */
	public int insBulletinboard(int publicType, int expireType, String title, String expireAt,
			String context, String target) {
		logger.debug("###	insBulletinboard	::	Start	###");

		JSONObject resultObj = null;
		try{
			if(!isSeesionAlive()){
				login(session);
			}

			HttpParameter params = new HttpParameter();
			params.add("public_type", String.valueOf(publicType));
			params.add("expire_type", String.valueOf(expireType));
			params.add("title", title);
			// Dashes become slashes, so a value shaped YYYY-MM-DD is sent as YYYY/MM/DD. A null
			// expireAt throws here and the method returns -1.
			params.add("expire_at", expireAt.replace("-", "/"));
			params.add("context", context);
			params.add("target", target);

			String url = GRP_SERVER_URL + "/newRecordBulletinboard";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);
			if(!resultObj.getBoolean("result")) {
				return -1;
			}
			return resultObj.getInt("id");
		}catch(Exception e){
			e.printStackTrace();
			logger.debug("###	inquiryBulletinboard	::	END	###");
		}

		return -1;
	}

	/**
	 * Modifies record bulletinboardId with the same fields and date handling as insBulletinboard,
	 * returning the server's result or false on failure.
	 */
	public boolean updBulletinboard(int bulletinboardId, int publicType, int expireType, String title, String expireAt,
			String context, String target) {
		logger.debug("###	updBulletinboard	::	Start	###");

		JSONObject resultObj = null;
		try{
			if(!isSeesionAlive()){
				login(session);
			}

			HttpParameter params = new HttpParameter();
			params.add("id", String.valueOf(bulletinboardId));
			params.add("public_type", String.valueOf(publicType));
			params.add("expire_type", String.valueOf(expireType));
			params.add("title", title);
			params.add("expire_at", expireAt.replace("-", "/"));
			params.add("context", context);
			params.add("target", target);

			String url = GRP_SERVER_URL + "/modifyRecordBulletinboard";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);

			return resultObj.getBoolean("result");
		}catch(Exception e){
			e.printStackTrace();
			logger.debug("###	updBulletinboard	::	END	###");
		}

		return false;
	}

	/**
	 * Removes a bulletin-board record. autoRemove is sent as the auto_remove flag, "true" or
	 * "false".
	 */
	public boolean delBulletinboard(int bulletinboardId, boolean autoRemove) {
		logger.debug("###	updBulletinboard	::	Start	###");

		JSONObject resultObj = null;
		try{
			if(!isSeesionAlive()){
				login(session);
			}

			HttpParameter params = new HttpParameter();
			params.add("id", String.valueOf(bulletinboardId));
			params.add("auto_remove", String.valueOf(autoRemove));

			String url = GRP_SERVER_URL + "/removeRecordBulletinboard";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);

			return resultObj.getBoolean("result");
		}catch(Exception e){
			e.printStackTrace();
			logger.debug("###	updBulletinboard	::	END	###");
		}

		return false;
	}

	/**
	 * Attaches a remote path under a display name to a record and returns the raw reply. It
	 * returns null if the request or parse fails before resultObj is set.
	 */
	public JSONObject addAttachFile(int bulletinboardId, String name, String path) {
		logger.debug("###	addAttachFile	::	Start	###");

		JSONObject resultObj = null;
		try{
			if(!isSeesionAlive()){
				login(session);
			}

			HttpParameter params = new HttpParameter();
			params.add("id", String.valueOf(bulletinboardId));
			params.add("name", name);
			params.add("path", path);

			String url = GRP_SERVER_URL + "/attachFileBulletinboard";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);

			return resultObj;
		}catch(Exception e){
			e.printStackTrace();
			logger.debug("###	addAttachFile	::	END	###");
		}

		return resultObj;
	}

	/**
	 * Detaches one file, by fileId, from a record.
	 */
	public boolean removeAttachFile(int bulletinboardId, int fileId) {
		logger.debug("###	removeAttachFile	::	Start	###");

		JSONObject resultObj = null;
		try{
			if(!isSeesionAlive()){
				login(session);
			}

			HttpParameter params = new HttpParameter();
			params.add("id", String.valueOf(bulletinboardId));
			params.add("file_id", String.valueOf(fileId));

			String url = GRP_SERVER_URL + "/removeAttachedFileBulletinboard";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);

			return resultObj.getBoolean("result");
		}catch(Exception e){
			e.printStackTrace();
			logger.debug("###	removeAttachFile	::	END	###");
		}

		return false;
	}

	/**
	 * Detaches every file from a record in one request.
	 */
	public boolean removeAllAttachFile(int bulletinboardId) {
		logger.debug("###	removeAllAttachFile	::	Start	###");

		JSONObject resultObj = null;
		try{
			if(!isSeesionAlive()){
				login(session);
			}

			HttpParameter params = new HttpParameter();
			params.add("id", String.valueOf(bulletinboardId));

			String url = GRP_SERVER_URL + "/removeAllAttachedFileBulletinboard";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);

			return resultObj.getBoolean("result");
		}catch(Exception e){
			e.printStackTrace();
			logger.debug("###	removeAllAttachFile	::	END	###");
		}

		return false;
	}

	/**
	 * Asks the server to force-unlock a file, using selfLogin instead of the user's session. The
	 * self-login outcome is not checked before the request.
	 */
	public boolean unlockFile(String filePath){
		logger.debug("###	unlockFile	::	Start	###");

		JSONObject resultObj = null;
		try{
			selfLogin(session);

			HttpParameter params = new HttpParameter();
			params.add("file", filePath);

			String url = GRP_SERVER_URL + "/unlockFileForcely";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);
			// If a failed reply has no "message", getString throws and the catch still gives
			// false.
			if(!resultObj.getBoolean("result")){
				logger.info("unlock requset filed message : " + resultObj.getString("message"));
			}

			return resultObj.getBoolean("result");

		}catch(Exception e){
			e.printStackTrace();
			logger.debug("###	unlockFile	::	END	###");
		}

		return false;
	}

	/**
	 * Returns the raw product-info reply after a self-login, or null on failure.
	 */
	public JSONObject getProductInfo(){
		logger.debug("### get Product Info ###");

		JSONObject resultObj = null;
		try{
			selfLogin(session);

			String url = GRP_SERVER_URL + "/getProductInfo";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, new HttpParameter());
			System.out.println("getProductInfo Result :::" + result);
			logger.debug(result);
			resultObj = new JSONObject(result);

		}catch(Exception e){
			e.printStackTrace();
		}

		return resultObj;
	}

	/**
	 * Runs the local server program to decrypt targetPath, either into destPath when isOutFile is
	 * true or in place. It returns the path holding the result, or null when the run fails or
	 * prints an error.
	 */
	public String Decrypt(String targetPath, String destPath, boolean isOutFile){
		try {
			// The program and its config directory are both taken from the value
			// StringUtil.getParent returns for the configured GRP_SERVER_PATH.
			String configPath = StringUtil.getParent(SysConfManager.getSystem().getString("GRP_SERVER_PATH"));
			// Plain concatenation, so configPath must end with a separator for this to name a file
			// inside that directory.
			String serverPath = configPath + "grpserver";

		    Process p = null;
		    if(isOutFile) {
		    	// Missing parent directories are created first. A destPath with no parent
		    	// directory makes getParentFile null; the call throws and the method returns null.
		    	File destDir = new File(destPath);
		    	if(!destDir.getParentFile().exists()) {
		    		destDir.getParentFile().mkdirs();
		    	}
		    	String[] commands = { serverPath, "-config", configPath, "-decrypt", "\"" + targetPath + "\"", "-o", "\"" + destPath + "\"" };
		    	p = Runtime.getRuntime().exec(commands);
		    }else {
		    	String[] commands = { serverPath, "-config", configPath, "-decrypt", "\"" + targetPath + "\"" };
		    	p = Runtime.getRuntime().exec(commands);
		    	// Without an output file the program works on targetPath, so that path is what
		    	// gets returned.
		    	destPath = targetPath;
		    }

			// Scan the process output for errors
	        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
	        String line = "";
	        String outLine = "";
	        boolean isSuc = true;

	        // Standard output is read to its end, which lasts until the program closes it. Any
	        // line containing "ERROR" marks failure; the exit status is not consulted.
	        while((line = br.readLine()) != null) {
	        	outLine = line;
	        	if(outLine.indexOf("ERROR") >= 0) {
	        		isSuc = false;
	        	}
	        }

	        br.close();

	        if(isSuc == false) {
	        	destPath = null;
	        }
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
			destPath = null;
		}

		return destPath;
	}

	/**
	 * Mirror of Decrypt that passes -encrypt instead of -decrypt, with the same output-path,
	 * directory-creation and error-scan rules.
	 */
	public String Encrypt(String targetPath, String destPath, boolean isOutFile){
		try {
			String configPath = StringUtil.getParent(SysConfManager.getSystem().getString("GRP_SERVER_PATH"));
			String serverPath = configPath + "grpserver";

		    Process p = null;
		    if(isOutFile) {
		    	File destDir = new File(destPath);
		    	if(!destDir.getParentFile().exists()) {
		    		destDir.getParentFile().mkdirs();
		    	}
		    	String[] commands = { serverPath, "-config", configPath, "-encrypt", "\"" + targetPath + "\"", "-o", "\"" + destPath + "\"" };
		    	p = Runtime.getRuntime().exec(commands);
		    }else {
		    	String[] commands = { serverPath, "-config", configPath, "-encrypt", "\"" + targetPath + "\"" };
		    	p = Runtime.getRuntime().exec(commands);
		    	destPath = targetPath;
		    }

			// Scan the process output for errors
	        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
	        String line = "";
	        String outLine = "";
	        boolean isSuc = true;

	        while((line = br.readLine()) != null) {
	        	outLine = line;
	        	if(outLine.indexOf("ERROR") >= 0) {
	        		isSuc = false;
	        	}
	        }

	        br.close();

	        if(isSuc == false) {
	        	destPath = null;
	        }
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
			destPath = null;
		}

		return destPath;
	}

	/**
	 * Asks the server, after a self-login, to convert targetPath to PDF within timeLimit, sent as
	 * "timeout". It returns the converted file's path from the reply.
	 */
	public String convertToPDF(String targetPath, int timeLimit){
		logger.debug("###	convertToPDF	::	Start	###");

		JSONObject resultObj = null;
		try{
			selfLogin(session);

			HttpParameter params = new HttpParameter();
			params.add("target", targetPath);
			params.add("timeout", String.valueOf(timeLimit));

			String url = GRP_SERVER_URL + "/convertToPDF";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);
			if(!resultObj.getBoolean("result")){
				logger.info("unlock requset filed message : " + resultObj.getString("message"));
				// An empty string means failure here and in the catch, so callers test for ""
				// rather than null.
				return "";
			}

			return resultObj.getString("converted_file");

		}catch(Exception e){
			e.printStackTrace();
			logger.debug("###	unlockFile	::	END	###");
		}

		return "";
	}

	/**
	 * Returns the server's encrypted flag only when result is true. A server error, logged at info
	 * level, and any exception both give false, which cannot be told apart from "not encrypted".
	 */
	public boolean isEncrypted(String targetPath) {
		logger.debug("###	isEncrypted	::	Start	###");

		boolean isEnd = false;
		JSONObject resultObj = null;
		try{
			if(!isSeesionAlive()){
				login(session);
			}

			HttpParameter params = new HttpParameter();
			params.add("file", targetPath);

			String url = GRP_SERVER_URL + "/isEncrypted";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);

			if(resultObj.getBoolean("result")) {
				isEnd = resultObj.getBoolean("encrypted");
			}else {
				com.cytalix.ef.util.Logger.info("grp api error: " + resultObj.getString("message"));
				return false;
			}

			return isEnd;
		}catch(Exception e){
			e.printStackTrace();
			logger.debug("###	isEncrypted	::	END	###");
		}
		return false;
	}

	/**
	 * Lists sub-folders of basePath with no session check.
	 */
	public JSONArray getSubFolder(String basePath){
		logger.debug("###	getSubFolder	::	Start	###");

		JSONObject resultObj = null;
		try{
			HttpParameter params = new HttpParameter();
			params.add("base_path", basePath);

			String url = GRP_SERVER_URL + "/getSubFolders";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);
			if(resultObj.getBoolean("result")){
				// There are three outcomes: the sub_paths array, an empty array when result is
				// false or the key is absent, and null when the request or parse throws.
				if(resultObj.has("sub_paths")){
				    JSONArray fileArray = resultObj.getJSONArray("sub_paths");

				    return fileArray;
				}
			}
			return new JSONArray();

		}catch(Exception e){
			e.printStackTrace();
			logger.debug("###	unlockFile	::	END	###");
		}

		return null;
	}

	/**
	 * Tells the server that a user's level changed, with no session check, and returns its result.
	 */
	public boolean reportUserLevelChanged(String userid){
		logger.debug("###	reportUserLevelChanged	::	Start	###");

		boolean isSuc = false;
		JSONObject resultObj = null;
		try{
			HttpParameter params = new HttpParameter();
			params.add("user_id", userid);

			String url = GRP_SERVER_URL + "/reportUserLevelChanged";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);
			isSuc = resultObj.getBoolean("result");

		}catch(Exception e){
			e.printStackTrace();
		}
		logger.debug("###	reportUserLevelChanged	::	END	###");
		return isSuc;
	}

	/**
	 * Asks whether fullPath is a secure document.
	 */
	public boolean isSecureDoc(String fullPath){
		logger.debug("###	isSecureDoc	::	Start	###");

		boolean isSecureDoc = false;
		JSONObject resultObj = null;
		try{
			if(!isSeesionAlive()){
				login(session);
			}

			HttpParameter params = new HttpParameter();
			params.add("path", fullPath);

			String url = GRP_SERVER_URL + "/isSecureDoc";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);
			// The reply's result field is the answer itself, so a server error and "not secure"
			// both come back as false.
			isSecureDoc = resultObj.getBoolean("result");

		}catch(Exception e){
			e.printStackTrace();
		}
		logger.debug("###	isSecureDoc	::	END	###");
		return isSecureDoc;
	}


	/**
	 * Follows the same read loop as downloadFile, writing into the same fixed local directory, but
	 * opens the local file for append.
	 */
	@SuppressWarnings({ "resource", "unchecked" })
	public boolean downloadSecureDoc(String path, String passwd){

		logger.debug("###	downloadSecureDoc	::	Start	###");
		final int BYTE_SIZE = 5120;

		boolean returnMap = false;
		try{
			if(path == null || path.isEmpty()){
				return false;
			}
			if(!isSeesionAlive()){
				login(session);
			}
			HashMap<String, Object> openMap = openFile(path, true);
			String fileName = StringUtil.getPrincipal(path);
			String tmpPath = "/jdoe/" + fileName;

			File tmpFile = new File(tmpPath);
			// Append mode means a second download to the same name adds to the existing local file
			// instead of replacing it.
			OutputStream fos = new FileOutputStream(tmpFile, true);
			try{
				Map<String, Object> readObj = null;
				long readSize = 0;
				do{
					readObj = readFile((long)openMap.get("handle"), readSize, BYTE_SIZE);
					byte[] readByte = (byte[])readObj.get("baFile");
					fos.write(readByte);

					readSize +=  Long.parseLong(readObj.get("length").toString());

				}while(Long.parseLong(readObj.get("length").toString()) > 0);
			}catch(Exception e){
				e.printStackTrace();
			}
			fos.flush();
			fos.close();
			closeFile((long)openMap.get("handle"));
		}
		catch(Exception e){
			e.printStackTrace();
			return returnMap;
		}

		logger.debug("###	downloadSecureDoc	::	END	###");
		return returnMap;
	}

	/**
	 * Sends one audit record (operator, action, target object, outcome as "true"/"false") with no
	 * session check, and returns the server's result.
	 */
	public boolean writeAuditLog(String userid, String action, String actionObj, boolean actionResult){
		logger.debug("###	writeAuditLog	::	Start	###");

		boolean isSecureDoc = false;
		JSONObject resultObj = null;
		try{
			HttpParameter params = new HttpParameter();
			params.add("operator", userid)
				  .add("action", action)
				  .add("action_object", actionObj)
				  .add("result", String.valueOf(actionResult));

			String url = GRP_SERVER_URL + "/writeAuditLog";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);
			isSecureDoc = resultObj.getBoolean("result");

		}catch(Exception e){
			e.printStackTrace();
		}
		logger.debug("###	writeAuditLog	::	END	###");
		return isSecureDoc;
	}


	/**
	 * Pushes a program-change payload, sent verbatim as "data", to the surveillance sync endpoint,
	 * and logs the failure message with the URL when the result is false.
	 */
	public boolean syncSurveillancePrograms(String jsonString){
		logger.debug("###	syncSurveillancePrograms	Start	###");
		logger.debug("syncSurveillancePrograms. datae=[ " + jsonString + " ]");

		boolean isSync = false;
		JSONObject resultObj = null;
		try{
			HttpParameter params = new HttpParameter();
			params.add("cmd", "program_change")
				.add("data", jsonString);

			String url = GRP_SERVER_URL + "/syncSurveillance";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);
			isSync = resultObj.getBoolean("result");

			// isSync is set before this read, so a reply without "message" throws here without
			// changing the value returned.
			String msg = resultObj.getString("message");
			if(!isSync) {
				logger.warn("Failure message: [ " + msg + " ], URL [" + url + "]");
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		logger.debug("###	syncSurveillancePrograms	End	###");
		return isSync;
	}

	/**
	 * Forwards the four search arguments unchanged, logging them at info level, and returns the
	 * raw reply or null.
	 */
	public JSONObject getSearchFile(String vpart, String vq, String vpage, String vcount){
		logger.debug("###	getSearchFile	Start	###");

		com.cytalix.ef.util.Logger.info(String.format("getSearchFile '%s' '%s' '%s' '%s'", vpart, vq, vpage, vcount));

		JSONObject resultObj = null;
		try{
			HttpParameter params = new HttpParameter();
			params.add("vpart", vpart)
				.add("vq", vq)
				.add("vpage", vpage)
				.add("vcount", vcount);

			String url = GRP_SERVER_URL + "/getSearchFile";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);

		}catch(Exception e){
			e.printStackTrace();
		}
		logger.debug("###	getSearchFile	End	###");
		return resultObj;
	}


	/**
	 * Requests one page of revisions for a file path and returns the raw reply or null.
	 */
	public JSONObject getSearchRevision(String fileName, String pageNo, String per){
		logger.debug("###	getSearchRevision	Start	###");

		com.cytalix.ef.util.Logger.info(String.format("getSearchRevision '%s' '%s' '%s'", fileName, pageNo, per));

		JSONObject resultObj = null;
		try{
			HttpParameter params = new HttpParameter();
			params.add("filepath", fileName)
				.add("pageno", pageNo)
				.add("per", per);

			String url = GRP_SERVER_URL + "/getRevisionFileList";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);

		}catch(Exception e){
			e.printStackTrace();
		}
		logger.debug("###	getSearchFile	End	###");
		return resultObj;
	}

	/**
	 * Uses GET with no parameters and returns the raw reply, or null on failure.
	 */
	public JSONObject verifyLicenseKey(){
		logger.debug("###	verifyLicenseKey	Start	###");

		JSONObject resultObj = null;
		try{
			HttpParameter params = new HttpParameter();

			String url = GRP_SERVER_URL + "/verifyLicenseKey";

			HttpConnection con = new HttpConnection();
			String result = con.sendGet(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);

		}catch(Exception e){
			e.printStackTrace();
		}
		logger.debug("###	verifyLicenseKey	End	###");
		return resultObj;
	}

	/**
	 * The key itself is replaced by a fixed mask in the info log, while it is sent as "key" in the
	 * request.
	 */
	public JSONObject registerLicenseKey(String licenseKey, String key_server, String cloud_flag){
		logger.debug("###	registerLicenseKey	Start	###");

		com.cytalix.ef.util.Logger.info(String.format("registerLicenseKey '%s' '%s' '%s'", "****", key_server, cloud_flag));

		JSONObject resultObj = null;
		try{
			HttpParameter params = new HttpParameter();
			params.add("key", licenseKey)
				.add("key_server", key_server)
				.add("cloud_flag", cloud_flag);

			String url = GRP_SERVER_URL + "/registerLicenseKey";

			HttpConnection con = new HttpConnection();
			String result = con.sendPost(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);

		}catch(Exception e){
			e.printStackTrace();
		}
		logger.debug("###	registerLicenseKey	End	###");
		return resultObj;
	}

	/**
	 * Sends the count as the single GET parameter revisionLimitCnt and returns the raw reply, or
	 * null on failure.
	 */
	public JSONObject revisionLimit(String revisionLimitCnt){ // Rev 횟수 제한
		logger.debug("###	revisionLimit	Start	###");

		JSONObject resultObj = null;
		try{
			HttpParameter params = new HttpParameter("revisionLimitCnt", revisionLimitCnt);

			String url = GRP_SERVER_URL + "/getRevisionLimit";

			HttpConnection con = new HttpConnection();
			String result = con.sendGet(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);

		}catch(Exception e){
			e.printStackTrace();
		}
		logger.debug("###	revisionLimit	End	###");
		return resultObj;
	}

	/**
	 * Same GET pattern as revisionLimit, with the parameter fileNoEntryTime.
	 */
	public JSONObject fileNoEntryTime(String fileNoEntryTime){
		logger.debug("###	revisionLimit	Start	###");

		JSONObject resultObj = null;
		try{
			HttpParameter params = new HttpParameter("fileNoEntryTime", fileNoEntryTime);

			String url = GRP_SERVER_URL + "/getFileNoEntryTime";

			HttpConnection con = new HttpConnection();
			String result = con.sendGet(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);

		}catch(Exception e){
			e.printStackTrace();
		}
		logger.debug("###	revisionLimit	End	###");
		return resultObj;
	}

	/**
	 * Same GET pattern as revisionLimit, with the parameter fileNoEntryExt.
	 */
	public JSONObject fileNoEntryExt(String fileNoEntryExt){
		logger.debug("###	revisionLimit	Start	###");

		JSONObject resultObj = null;
		try{
			HttpParameter params = new HttpParameter("fileNoEntryExt", fileNoEntryExt);

			String url = GRP_SERVER_URL + "/getFileNoEntryExt";

			HttpConnection con = new HttpConnection();
			String result = con.sendGet(url, params);
			logger.debug(result);

			resultObj = new JSONObject(result);

		}catch(Exception e){
			e.printStackTrace();
		}
		logger.debug("###	revisionLimit	End	###");
		return resultObj;
	}

}
