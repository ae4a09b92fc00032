/*
 * Callback that receives the byte count of each write during a transfer.
 */
package com.cytalix.ef.linkmail.stream;

public interface LinkmailStreamListener {
	void counterChanged(final int delta);
}
