/*
 * Base list-row view: a LinearLayout whose model, position and selection setters do nothing here,
 * so subclasses override whichever they need to render.
 */
package com.zensalio.client.adapter.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseItemView<T> extends LinearLayout {

	public BaseItemView(Context context) {
		super(context);
	}

	public BaseItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsSelected(boolean isSelected) {
	}

	public void setModel(T model) {
	}

	public void setPosition(final int position) {
	}

}
