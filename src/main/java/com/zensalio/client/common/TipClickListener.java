/*
 * Called by the builder after an overlay click has dismissed the guide.
 */
package com.zensalio.client.common;

public interface TipClickListener {
	void onClick();
}
