package com.cytalix.ef.protocol.admin;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reply of the admin/agent/API brokers, written as
 * {"result":boolean, "code":String, "msg":String, "data":{...}}.
 * Beans, lists and maps in data are written through org.json (beans by their getters).
 */
public class ResponseVO {

	private boolean result;
	private String code;
	private String msg;
	private HashMap<String, Object> data;

	public ResponseVO() {
	}

	public ResponseVO(boolean result, String code, String msg) {
		this.result = result;
		this.code = code;
		this.msg = msg;
	}

	public ResponseVO(boolean result, String code, String msg, HashMap<String, Object> data) {
		this(result, code, msg);
		this.data = data;
	}

	public boolean isResult() {
		return result;
	}

	/**
	 * null 인 code, msg 는 "" 로, data 는 빈 객체로 쓴다.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put("result", result);
		json.put("code", code == null ? "" : code);
		json.put("msg", msg == null ? "" : msg);
		json.put("data", data == null ? new JSONObject() : new JSONObject(data));
		return json;
	}

	public String getResponseJSON() {
		return toJSON().toString();
	}
}
