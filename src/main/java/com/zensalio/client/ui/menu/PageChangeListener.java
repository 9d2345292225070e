/*
 * Hides the inner edge bar of the current rating page while the user drags the pager, and shows it
 * again once scrolling stops. Only the scroll-state callback does anything.
 */
package com.zensalio.client.ui.menu;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final OrderCommentDialogFragment fragment;

    PageChangeListener(OrderCommentDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The casts rely on the dialog adding StarTagCommentFragment at index 0 and
        // MenuCommentFragment after it; any other index is treated as the menu page.
        int current = fragment.pager.getCurrentItem();
        if (ViewPager.SCROLL_STATE_DRAGGING == state) {
            if (current == 0) {
                ((StarTagCommentFragment) fragment.pagerAdapter.getItem(current)).setRightBarVisible(false);
            } else {
                ((MenuCommentFragment) fragment.pagerAdapter.getItem(current)).setLeftBarVisible(false);
            }
        } else if (ViewPager.SCROLL_STATE_IDLE == state) {
            // SCROLL_STATE_SETTLING is ignored, so bars stay hidden until the pager rests. current
            // is read at that moment, so after a swipe the new page's bar is shown while the page
            // dragged from keeps its bar hidden.
            if (current == 0) {
                ((StarTagCommentFragment) fragment.pagerAdapter.getItem(current)).setRightBarVisible(true);
            } else {
                ((MenuCommentFragment) fragment.pagerAdapter.getItem(current)).setLeftBarVisible(true);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
