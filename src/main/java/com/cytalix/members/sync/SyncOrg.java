/*
 * Handles organisation sync by applying the ORGNZT array from data.json in the received payload
 * through SycFunction.SyncOrgnzt.
 */
package com.cytalix.members.sync;

import com.estorm.sync.proc.SyncProc;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncOrg extends SyncProc {
	
	public boolean doSync(String data) throws Exception {
		JSONObject rcv = new JSONObject(data);
		rcv = rcv.getJSONObject("data");
		JSONObject json = rcv.getJSONObject("json");

		//조직 정보 동기화 
		JSONArray syncOrg = json.getJSONArray("ORGNZT");
		SycFunction.SyncOrgnzt(syncOrg);
		
		return true;
	}
}
