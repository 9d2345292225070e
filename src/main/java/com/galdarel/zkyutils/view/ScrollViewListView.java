/*
 * A ListView that measures itself at the full height of all its items. This lets it sit inside a
 * scrolling parent without being cut down to one row.
 */
package com.galdarel.zkyutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollViewListView extends ListView {

	public ScrollViewListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewListView(Context context) {
		super(context);
	}

	// Measures with an unbounded height so all items are laid out inside a ScrollView
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps sizes in 30 bits, so MAX_VALUE shifted right by two is the largest
		// size it can hold. With AT_MOST, ListView adds up its children's heights.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
