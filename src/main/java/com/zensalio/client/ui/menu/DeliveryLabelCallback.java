/*
 * Receives the delivery label list that StarTagCommentFragment requests and stores it on that
 * page's Evaluation through setmTags, where selectLevel later looks labels up by star level. An
 * HTTP error or a response body marked unsuccessful only shows a toast, and a network failure is
 * only logged.
 */
package com.zensalio.client.ui.menu;

import com.zensalio.client.http.BaseResponseList;
import com.zensalio.client.http.entities.StarTag;
import com.galdarel.zkyutils.util.ToastUtils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

class DeliveryLabelCallback implements Callback<BaseResponseList<StarTag>> {
    final StarTagCommentFragment fragment;

    DeliveryLabelCallback(StarTagCommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Throwable t) {
        t.printStackTrace();
    }

    @Override
    public void onResponse(Response<BaseResponseList<StarTag>> response, Retrofit retrofit) {
        if (!response.isSuccess()) {
            ToastUtils.showToast(fragment.getContext(), response.message());
        } else if (!response.body().isSuccess()) {
            ToastUtils.showToast(fragment.getContext(), response.body().getError());
        } else {
            // evaluation is the object the dialog shares with both pages, so the labels stay
            // reachable whichever page is showing.
            fragment.evaluation.setmTags(response.body().getResponseParams());
        }
    }
}
