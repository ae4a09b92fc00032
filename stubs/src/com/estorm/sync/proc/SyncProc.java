/*
 * Stand-in for the base class of the vendor Members sync handlers (com.estorm.sync.proc), which no
 * registry serves. It keeps what init() is given and the fetched payload in `data`; the vendor
 * library's fetching and dispatch are not here (nothing in the project calls them).
 */
package com.estorm.sync.proc;

public abstract class SyncProc {

	protected Long sync_code;
	protected String url;
	protected String param;
	protected String code;
	protected String data;

	public void init(Long sync_code, String url, String param, String code) {
		this.sync_code = sync_code;
		this.url = url;
		this.param = param;
		this.code = code;
	}

	public abstract boolean doSync(String data) throws Exception;
}
