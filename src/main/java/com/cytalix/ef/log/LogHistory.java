package com.cytalix.ef.log;

/**
 * One entry of the log history lists ("getLogHistory", "getAuditLogHistory"): the name of a
 * log table, which is later passed back as the "table" parameter of the log queries.
 */
public class LogHistory {
	private String table;

	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
}
