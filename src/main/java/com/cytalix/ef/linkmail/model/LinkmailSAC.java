/*
 * Process-wide singleton that maps string keys to arbitrary objects in one HashMap and offers
 * synchronized get, put and remove.
 */
package com.cytalix.ef.linkmail.model;

import java.util.HashMap;

/**
 * Server Application Context<br>
 * <br>
 * * SessionID 를 KEY 값으로 사용
 *
 */
public class LinkmailSAC {
	private static LinkmailSAC instance = null;
	
	private static HashMap<String, Object> tranData = null;
	
	
	private LinkmailSAC() {}
	
	/**
	 * The map is created together with the instance here, so the accessors below work only after
	 * getInstance has run. Synchronizing the accessors on the instance keeps concurrent puts from
	 * corrupting the HashMap.
	 */
	public static synchronized LinkmailSAC getInstance() {
		if(instance == null) {
			instance = 	new LinkmailSAC();
			tranData = new HashMap<String, Object>();
		}
		
		return instance;
	}
	
	private HashMap<String, Object> getSAC() {
		return tranData;
	}
	
	public synchronized Object getData(String key) {
		return getSAC().get(key);
	}
	
	public synchronized void setData(String key, Object data) {
		getSAC().put(key, data);
	}
	
	public synchronized void remove(String key) {
		getSAC().remove(key);
	}
}
