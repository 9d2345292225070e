/*
 * Adds a fixed-height image header as the list's first header in the constructor and installs a
 * PullZoomScrollListener as the real scroll listener. setOnScrollListener is overridden so a
 * caller's listener is only stored in externalScrollListener. The header fields and headerHeight
 * are package-visible, and getScrolledY estimates how far the list has scrolled.
 */
package com.zensalio.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView with an image header that scrolls at a slower pace than the list
 * (PullZoomScrollListener moves it).
 */
public class PullZoomListView extends ListView {
    int headerHeight;
    View headerView;
    View headerContainer;
    AbsListView.OnScrollListener externalScrollListener;
    private final ImageView headerImageView;

    public PullZoomListView(Context context) {
        this(context, null);
    }

    public PullZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 200dp in pixels: at density 3 the header is 600px tall.
        headerHeight = (int) (200 * getResources().getDisplayMetrics().density);
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        headerImageView = new ImageView(context);
        headerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(headerImageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // Both fields refer to the same container.
        headerView = headerContainer = container;
        addHeaderView(container);
        // super is called directly, because this class's own override would only store the
        // listener.
        super.setOnScrollListener(new PullZoomScrollListener(this));
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        externalScrollListener = l;
    }

    public ImageView getHeaderImageView() {
        return headerImageView;
    }

    public int getScrolledY() {
        View c = getChildAt(0);
        // Assumes every row is as tall as the first visible one: position 2 with 150px rows and a
        // top of -40 gives 2*150 + 40 = 340; while the header is that first child, its height is
        // used.
        return c == null ? 0 : getFirstVisiblePosition() * c.getHeight() - c.getTop();
    }
}
