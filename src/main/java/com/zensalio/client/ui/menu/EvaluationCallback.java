package com.zensalio.client.ui.menu;

import com.zensalio.client.http.BaseResponse;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Every outcome ends in notifyResult, so the dialog always closes after a submit attempt.
 */
class EvaluationCallback implements Callback<BaseResponse> {
    final MenuCommentFragment fragment;

    EvaluationCallback(MenuCommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Throwable t) {
        t.printStackTrace();
        // The flag is cleared before closing so the fragment never stays locked.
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
