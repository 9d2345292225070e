/*
 * Tip margins set by a TipPositioner and applied by GuideOverlay as int layout margins.
 */
package com.zensalio.client.common;

public class TipPosition {
	public float left;
	public float top;
	public float right;
	public float bottom;
}
