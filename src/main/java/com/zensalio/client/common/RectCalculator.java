/*
 * Finds a view's rectangle in an ancestor's coordinate space by adding up hit-rect offsets up the
 * view tree.
 */
package com.zensalio.client.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class RectCalculator {
	final HighLightTipBuilder guide;

	public RectCalculator(HighLightTipBuilder highLightTipBuilder) {
		this.guide = highLightTipBuilder;
	}

	public Rect calculateRect(View parent, View child) {
		if (child == null || parent == null) {
			throw new IllegalArgumentException("parent and child can not be null .");
		}
		Context context = child.getContext();
		View decorView = null;
		if (context instanceof Activity) {
			decorView = ((Activity) context).getWindow().getDecorView();
		}
		Rect viewRect = new Rect();
		Rect tempRect = new Rect();
		// When child is parent, the hit rect is in that view's own parent's coordinates.
		if (child == parent) {
			child.getHitRect(viewRect);
		} else {
			// 向上累加各级父控件的偏移，直到parent或DecorView
			for (View view = child; view != decorView && view != parent; view = (View) view.getParent()) {
				// Offsets add up from the child to just below parent or the decor view. A child at
				// (10,20) in a layout at (0,100) within parent gives (10,120).
				view.getHitRect(tempRect);
				if (!view.getClass().equals("NoSaveStateFrameLayout")) {
					viewRect.left += tempRect.left;
					viewRect.top += tempRect.top;
				}
			}

			// The size comes from the measured size, so an unmeasured child gives an empty rect.
			viewRect.right=viewRect.left+ child.getMeasuredWidth();
			viewRect.bottom=viewRect.top+ child.getMeasuredHeight();
		}
		return viewRect;
	}
}
