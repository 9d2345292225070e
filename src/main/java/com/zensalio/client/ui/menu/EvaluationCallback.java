package com.zensalio.client.ui.menu;

import com.zensalio.client.http.BaseResponse;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Every outcome ends in notifyResult, which closes the dialog only after a success.
 */
class EvaluationCallback implements Callback<BaseResponse> {
    final MenuCommentFragment fragment;

    EvaluationCallback(MenuCommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Throwable t) {
        t.printStackTrace();
        // The flag is cleared first so the fragment never stays locked.
        fragment.submitting = false;
        fragment.notifyResult(false);
    }

    @Override
    public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
        fragment.submitting = false;
        if (!response.isSuccess()) {
            fragment.notifyResult(false);
        } else if (!response.body().isSuccess()) {
            fragment.notifyResult(false);
        } else {
            // The order screen is refreshed only when the server accepted the evaluation.
            if (fragment.getParentFragment() != null && fragment.getParentFragment() instanceof OrderCommentDialogFragment) {
                ((OrderCommentDialogFragment) fragment.getParentFragment()).onEvaluationSubmitted();
            }
            fragment.notifyResult(true);
        }
    }
}
