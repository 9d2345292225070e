/*
 * One highlight, shared by the builder and the overlay; a layoutRes of -1 means no tip view.
 */
package com.zensalio.client.common;

import android.graphics.RectF;
import android.view.View;

public class HighlightItem{
	public View view;
	public RectF rect;
	public int layoutRes = -1;
	public TipPositioner callback;
	public TipPosition margins;
}
