/*
 * Starts sending the second page's rating on a click, and ignores clicks while an earlier request
 * is pending; EvaluationCallback clears submitting when that request returns.
 */
package com.zensalio.client.ui.menu;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final MenuCommentFragment fragment;

    SubmitClickListener(MenuCommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.submitting) {
            fragment.submit();
        }
    }
}
