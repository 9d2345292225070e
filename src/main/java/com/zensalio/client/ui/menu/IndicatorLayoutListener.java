/*
 * Shows or hides the page indicator after each layout pass, depending on where bottomBlock now
 * sits. OrderCommentDialogFragment registers it and shares bottomBlock and lastBottomY with it.
 */
package com.zensalio.client.ui.menu;

import android.view.View;
import android.view.ViewTreeObserver;

import com.zensalio.client.R;

class IndicatorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final OrderCommentDialogFragment fragment;

    IndicatorLayoutListener(OrderCommentDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Skips passes before bottomBlock has been measured, so an unmeasured block never changes
        // lastBottomY.
        if (fragment.bottomBlock.getHeight() <= 0) {
            return;
        }
        // lastBottomY only grows, so it holds the largest Y seen; e.g. with 800 recorded, a block
        // at 500 hides the indicator, and back at 800 shows it again.
        if (fragment.bottomBlock.getY() < fragment.lastBottomY) {
            fragment.getView().findViewById(R.id.indicator).setVisibility(View.GONE);
        } else {
            fragment.lastBottomY = fragment.bottomBlock.getY();
            fragment.getView().findViewById(R.id.indicator).setVisibility(View.VISIBLE);
        }
    }
}
