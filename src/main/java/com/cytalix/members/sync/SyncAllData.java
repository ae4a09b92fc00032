/*
 * Runs a full synchronisation, extracting data.json from the payload and applying policy,
 * positions, organisations, external corporations, then users in that order. An exception in any
 * step propagates and stops the later steps. The boolean from SyncUser is ignored, so true is
 * returned whenever no exception occurs.
 */
package com.cytalix.members.sync;

import com.estorm.sync.proc.SyncProc;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncAllData extends SyncProc {
	
	public boolean doSync(String data) throws Exception {
		JSONObject rcv = new JSONObject(data);
		rcv = rcv.getJSONObject("data");
		JSONObject json = rcv.getJSONObject("json");

		//정책 동기화
		JSONArray policylist = json.getJSONArray("POLICY");
		SycFunction.SyncPolicy(policylist);
		
		//직위 정보 동기화
		JSONArray SyncPosition = json.getJSONArray("POSITION");
		SycFunction.SyncPosition(SyncPosition);
		
		//조직 정보 동기화
		JSONArray syncOrg = json.getJSONArray("ORGNZT");
		SycFunction.SyncOrgnzt(syncOrg);
		
		//외부 기관 정보 동기화
		JSONArray syncCorp = json.getJSONArray("CORP");
		SycFunction.SyncCorp(syncCorp);
		
		//조직 구성원 정보 동기화
		JSONArray syncUser = json.getJSONArray("USER");
		SycFunction.SyncUser(syncUser);
		
		return true;
	}
}
