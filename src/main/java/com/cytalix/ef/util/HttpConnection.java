package com.cytalix.ef.util;

import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP client over HttpURLConnection, so the CookieHandler set by the caller keeps the session
 * (GRP server). Also sends files in chunks to the TransmitServlet of another box server.
 */
public class HttpConnection {

	/** raw bytes per chunk of sendFile(url, userid, file, ...) */
	private static final int CHUNK_SIZE = 1024 * 1024;

	public HttpConnection() {
	}

	/**
	 * form POST. params 가 null 이면 빈 body 를 보낸다.
	 * @return 응답 body
	 */
	public String sendPost(String url, HttpParameter params) throws Exception {
		return sendPost(url, params, null);
	}

	/**
	 * form POST with extra request headers.
	 * @return 응답 body
	 */
	public String sendPost(String url, HttpParameter params, Map<String, String> headers) throws Exception {
		return new String(post(url, params, headers), "UTF-8");
	}

	private byte[] post(String url, HttpParameter params, Map<String, String> headers) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				con.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		String body = params == null ? "" : params.getParams();
		OutputStream out = con.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return read(con);
	}

	/**
	 * GET, params 는 query string 으로 붙인다.
	 * @return 응답 body
	 */
	public String sendGet(String url, HttpParameter params) throws Exception {
		String query = params == null ? "" : params.getParams();
		HttpURLConnection con = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
		con.setRequestMethod("GET");
		return new String(read(con), "UTF-8");
	}

	/**
	 * multipart POST: the form data of params as fields and data as the file part "data".
	 * @return 응답 body
	 */
	public String sendFile(String url, HttpParameter params, byte[] data) throws Exception {
		String boundary = "----" + Long.toHexString(System.nanoTime());
		String query = params.getParams();
		HttpURLConnection con = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> field : params.getFormData().entrySet()) {
			body.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
					+ field.getValue() + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"data\"; filename=\"data\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

		OutputStream out = con.getOutputStream();
		body.writeTo(out);
		out.close();
		return new String(read(con), "UTF-8");
	}

	/**
	 * POST and take the body as raw bytes (GRP readFile).
	 * @return result, baFile (byte[]), length (0 = end of file)
	 */
	public Map<String, Object> receiveFile(String url, HttpParameter params) throws Exception {
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		byte[] baFile = post(url, params, null);
		resultMap.put("result", true);
		resultMap.put("baFile", baFile);
		resultMap.put("length", baFile.length);
		return resultMap;
	}

	/**
	 * 파일을 CHUNK_SIZE 단위로 나누어 다른 서버의 TransmitServlet 으로 보낸다.
	 * 청크마다 box_target/box_action(params 의 target/action), length, offset, count, file_name,
	 * userid, user_name 과 나머지 params 를 헤더로, 청크의 Base64 를 body 로 보낸다.
	 * 받는 쪽이 첫 청크에서 이름을 바꾸면 이후 청크는 그 이름으로 보낸다.
	 * @return result (Boolean), file_name, file_path (URL 인코딩된 받는 쪽 값), msg
	 */
	public Map<String, Object> sendFile(String url, String userid, File file, long length, String fileName, HashMap<String, String> params) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("result", false);

		InputStream in = null;
		try {
			User user = UserStore.getUser(userid);
			String userName = URLEncoder.encode(user != null ? user.getName() : userid, "UTF-8");
			String sendName = URLEncoder.encode(fileName, "UTF-8");

			in = new FileInputStream(file);
			byte[] buf = new byte[CHUNK_SIZE];
			long offset = 0;
			int count = 0;
			do {
				int len = 0;
				int max = (int) Math.min(CHUNK_SIZE, length - offset);
				while (len < max) {
					int res = in.read(buf, len, max - len);
					if (res < 0) {
						break;
					}
					len += res;
				}
				offset += len;

				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("box_target", params.get("target"));
				con.setRequestProperty("box_action", params.get("action"));
				con.setRequestProperty("length", String.valueOf(len));
				con.setRequestProperty("offset", String.valueOf(offset));
				con.setRequestProperty("count", String.valueOf(count));
				con.setRequestProperty("file_name", sendName);
				con.setRequestProperty("userid", userid);
				con.setRequestProperty("user_name", userName);
				for (Map.Entry<String, String> param : params.entrySet()) {
					if (!"target".equals(param.getKey()) && !"action".equals(param.getKey())) {
						con.setRequestProperty(param.getKey(), URLEncoder.encode(param.getValue(), "UTF-8"));
					}
				}
				byte[] chunk = new byte[len];
				System.arraycopy(buf, 0, chunk, 0, len);
				OutputStream out = con.getOutputStream();
				out.write(Base64.getEncoder().encode(chunk));
				out.close();

				JSONObject resultObj = new JSONObject(new String(read(con), "UTF-8"));
				resultMap.put("msg", resultObj.optString("msg"));
				if (!resultObj.getBoolean("result")) {
					Logger.info("send file failed [" + fileName + "] " + resultObj.optString("msg"));
					return resultMap;
				}
				JSONObject data = resultObj.getJSONObject("data");
				sendName = data.getString("file_name");
				resultMap.put("file_name", sendName);
				resultMap.put("file_path", data.getString("file_path"));
				count++;
				// 파일이 예상보다 짧으면 더 보낼 것이 없다.
				if (len < max) {
					break;
				}
			} while (offset < length);
			resultMap.put("result", true);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			resultMap.put("result", false);
			resultMap.put("msg", e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.error(e, e.fillInStackTrace());
				}
			}
		}
		return resultMap;
	}

	private byte[] read(HttpURLConnection con) throws IOException {
		InputStream in = con.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		return bos.toByteArray();
	}
}
