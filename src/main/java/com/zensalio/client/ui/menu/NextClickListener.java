/*
 * Moves the rating dialog to its next page when the star page's next button is clicked; nothing
 * happens if the page's parent is not OrderCommentDialogFragment.
 */
package com.zensalio.client.ui.menu;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final StarTagCommentFragment fragment;

    NextClickListener(StarTagCommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getParentFragment() != null && fragment.getParentFragment() instanceof OrderCommentDialogFragment) {
            ((OrderCommentDialogFragment) fragment.getParentFragment()).goToNextPage();
        }
    }
}
