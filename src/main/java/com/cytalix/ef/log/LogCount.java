package com.cytalix.ef.log;

/**
 * One row of the transmit and chart log statistics. total is set on the first element of a page
 * only.
 */
public class LogCount {
	private int total;

	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
