/*
 * Passes each position the rating bar reports to StarTagCommentFragment.selectLevel, which updates
 * the level, the tag grid and the Evaluation.
 */
package com.zensalio.client.ui.menu;

import com.zensalio.client.widget.PositionListener;

class RatingChangeListener implements PositionListener {
    final StarTagCommentFragment fragment;

    RatingChangeListener(StarTagCommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositionChanged(int position) {
        fragment.selectLevel(position);
    }
}
