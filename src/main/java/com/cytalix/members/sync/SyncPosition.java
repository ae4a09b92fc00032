package com.cytalix.members.sync;

import com.estorm.sync.proc.SyncProc;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncPosition extends SyncProc {
	
	public boolean doSync(String received) throws Exception {
		//매개변수가 아닌 상위 클래스의 data 필드를 사용
		JSONObject rcv = new JSONObject(data);
		rcv = rcv.getJSONObject("data");
		JSONObject json = rcv.getJSONObject("json");

		//직위 정보 동기화 
		JSONArray SyncPosition = json.getJSONArray("POSITION");
		SycFunction.SyncPosition(SyncPosition);
		
		return true;
	}
}
