package com.zensalio.client.widget;

import android.util.Log;
import android.widget.AbsListView;

// A listener set to ourself that responds to scroll events by using the current scroll width
// of the ListView to scroll the contained image view, creating the stretch effect
class PullZoomScrollListener implements AbsListView.OnScrollListener {

    final PullZoomListView zoomListView;

    PullZoomScrollListener(PullZoomListView zoomlistview) {
        zoomListView = zoomlistview;
    }

    /**
     * scrollVal is how far the header bottom has moved up. Example: headerHeight 300 and bottom
     * 200 give scrollVal 100, so the container scrolls to -30.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        float scrollVal = zoomListView.headerHeight - zoomListView.headerView.getBottom();
        if (scrollVal > 0 && scrollVal < zoomListView.headerHeight) {
            double scale = 0.3;
            zoomListView.headerContainer.scrollTo(0, -(int) ((scrollVal) * scale));
        } else if (zoomListView.headerContainer.getScrollY() != 0) {
            zoomListView.headerContainer.scrollTo(0, 0);
        }
        Log.v("PullZoomListView", "=========height===" + zoomListView.getScrolledY());

        // The external listener gets each event after the header has been handled.
        if (null != zoomListView.externalScrollListener) {
            zoomListView.externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (null != zoomListView.externalScrollListener) {
            zoomListView.externalScrollListener.onScrollStateChanged(view, scrollState);
        }

    }

}
