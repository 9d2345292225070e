package com.zensalio.client.common;

import android.graphics.RectF;

/**
 * Fills TipPosition; called on add and on each relayout.
 */
public interface TipPositioner {
	/**
	 * @param rightMargin parent right margin
	 * @param bottomMargin parent bottom margin
	 * @param rectF
	 * @param marginInfo
	 */
	public void onPositioned(float rightMargin, float bottomMargin, RectF rectF, TipPosition marginInfo);
}
