/*
 * Shared plumbing of the HTTP stand-ins in this folder, on the JDK's com.sun.net.httpserver: the form
 * and query parameters and multipart parts of a request (multipart read by commons-fileupload), the
 * answer (JSON text or raw bytes), and the JSON file in which each stand-in keeps its own store.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

abstract class Stub implements HttpHandler {

	/** One request: its path, parameters (query, form or multipart fields) and multipart files. */
	static class Req {
		HttpExchange ex;
		String path;
		Map<String, String> p = new LinkedHashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();

		String get(String name) {
			String v = p.get(name);
			return v == null ? "" : v;
		}
	}

	final File dir;
	final File storeFile;
	JSONObject store;

	Stub(File dir) throws Exception {
		this.dir = dir;
		storeFile = new File(dir, "store.json");
		store = storeFile.exists() ? new JSONObject(Files.readString(storeFile.toPath())) : new JSONObject();
		save();
	}

	/** The answer to a request: a JSONObject (or other text) or raw bytes; null answers 404. */
	abstract Object answer(Req r) throws Exception;

	void save() throws Exception {
		dir.mkdirs();
		Files.writeString(storeFile.toPath(), store.toString(1));
	}

	/** The list or object under key in the store, made when absent. */
	JSONArray list(String key) {
		if (!store.has(key))
			store.put(key, new JSONArray());
		return store.getJSONArray(key);
	}

	JSONObject obj(String key) {
		if (!store.has(key))
			store.put(key, new JSONObject());
		return store.getJSONObject(key);
	}

	int nextId(String kind) {
		int id = obj("next_id").optInt(kind, 0) + 1;
		obj("next_id").put(kind, id);
		return id;
	}

	static JSONObject find(JSONArray list, String key, String value) {
		for (int i = 0; i < list.length(); i++)
			if (String.valueOf(list.getJSONObject(i).opt(key)).equals(value))
				return list.getJSONObject(i);
		return null;
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static String now() {
		return OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	static JSONObject result(boolean ok) {
		return new JSONObject().put("result", ok);
	}

	static JSONObject refuse(String message) {
		return result(false).put("message", message);
	}

	public synchronized void handle(HttpExchange ex) {
		try {
			Req r = parse(ex);
			Object out = answer(r);
			byte[] body = out == null ? "{}".getBytes() : out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/octet-stream" : "application/json; charset=UTF-8");
			ex.sendResponseHeaders(out == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static Req parse(HttpExchange ex) throws Exception {
		Req r = new Req();
		r.ex = ex;
		r.path = ex.getRequestURI().getPath();
		form(ex.getRequestURI().getRawQuery(), r.p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			FileItemIterator it = new FileUpload().getItemIterator(new RequestContext() {
				public String getCharacterEncoding() { return "UTF-8"; }
				public String getContentType() { return type; }
				public int getContentLength() { return -1; }
				public InputStream getInputStream() { return ex.getRequestBody(); }
			});
			while (it.hasNext()) {
				FileItemStream item = it.next();
				byte[] data = item.openStream().readAllBytes();
				if (item.isFormField())
					r.p.put(item.getFieldName(), new String(data, StandardCharsets.UTF_8));
				else
					r.files.put(item.getFieldName(), data);
			}
		} else {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(body);
			form(body.toString(StandardCharsets.UTF_8), r.p);
		}
		return r;
	}

	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}
}
