/*
 * Handles user events by pointing the sync request at the server's syncdata.jsp with type=2, then
 * applying the USER array through SycFunction.SyncUser.
 */
package com.cytalix.members.sync;

import com.estorm.sync.proc.SyncProc;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncUser extends SyncProc {
	
	@Override
	public void init(Long sync_code, String url, String param, String code) {
		int l = url.indexOf("//") + 2;
		String tmpurl = url.substring(0, l);
		url = url.substring(l);
		tmpurl = tmpurl +url.substring(0, url.indexOf("/"));
		url = tmpurl +"/sync/syncdata.jsp";
		
		param = "type=2";
		
		super.init(sync_code, url, param, code);
	}
	
	public boolean doSync(String data) throws Exception {
		JSONObject rcv = new JSONObject(data);
		rcv = rcv.getJSONObject("data");
		JSONObject json = rcv.getJSONObject("json");

		//조직 구성원 정보 동기화 
		JSONArray syncUser = json.getJSONArray("USER");
		// SyncUser's boolean result is discarded, so this returns true even when the member insert
		// fails.
		SycFunction.SyncUser(syncUser);
		
		return true;
	}
}
