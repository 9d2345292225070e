/*
 * Closes the rating dialog when the button it is bound to is clicked, by dismissing the
 * OrderCommentDialogFragment it was built with.
 */
package com.zensalio.client.ui.menu;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final OrderCommentDialogFragment fragment;

    CloseClickListener(OrderCommentDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
