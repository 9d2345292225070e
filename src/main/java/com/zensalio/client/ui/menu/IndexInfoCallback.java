/*
 * Handles the reply to the brand index request for BrandStadiumFragment. A transport failure is
 * only logged under the fragment's tag. An HTTP error, or a body reporting failure, shows a toast
 * with that message, and a successful body's list is passed to addRestaurants.
 */
package com.zensalio.client.ui.menu;

import android.util.Log;

import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.http.BaseResponseList;
import com.zensalio.client.http.entities.BrandRestaurant;
import com.galdarel.zkyutils.util.ToastUtils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

class IndexInfoCallback implements Callback<BaseResponseList<BrandRestaurant>> {
    final BrandStadiumFragment fragment;
    IndexInfoCallback(BrandStadiumFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onFailure(Throwable t) {
        Log.e(fragment.tag, ErrorMessages.getErrorMessage(t));
    }
    @Override
    public void onResponse(Response<BaseResponseList<BrandRestaurant>> response, Retrofit retrofit) {
        // The HTTP status is checked before the body's own success flag.
        if (!response.isSuccess()) ToastUtils.showToast(fragment.getContext(), response.message());
        else if (!response.body().isSuccess()) ToastUtils.showToast(fragment.getContext(), response.body().getError());
        else {
            fragment.addRestaurants(response.body().getResponseParams());
        }
    }
}
