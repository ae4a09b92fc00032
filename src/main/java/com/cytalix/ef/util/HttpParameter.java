package com.cytalix.ef.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters for HttpConnection. add() values are URL-encoded (UTF-8) into a query
 * string, a null value is sent as ""; addFormData() values are the form fields of a multipart upload.
 */
public class HttpParameter {

	private StringBuilder params = new StringBuilder();
	private Map<String, String> formData = new LinkedHashMap<String, String>();

	public HttpParameter() {
	}

	public HttpParameter(String name, String value) {
		add(name, value);
	}

	public HttpParameter add(String name, String value) {
		if (params.length() > 0) {
			params.append("&");
		}
		params.append(encode(name)).append("=").append(encode(value == null ? "" : value));
		return this;
	}

	public HttpParameter addFormData(String name, String value) {
		formData.put(name, value == null ? "" : value);
		return this;
	}

	public void clearParams() {
		params.setLength(0);
		formData.clear();
	}

	/**
	 * @return URL 인코딩된 query string (name=value&...)
	 */
	public String getParams() {
		return params.toString();
	}

	Map<String, String> getFormData() {
		return formData;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new IllegalStateException(e);
		}
	}
}
