/*
 * Receives the order-details reply requested by OrderDetailsFragment.loadOrderDetails. A transport
 * failure is logged and toasted, an HTTP error toasts the status message, and a body that reports
 * failure toasts its error text. Only a full success stores the details on the fragment, shares
 * them with an OrderDetailsActivity host and redraws the screen.
 */
package com.zensalio.client.ui.menu;

import android.util.Log;
import android.widget.Toast;

import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.entities.OrderDetails;
import com.zensalio.client.ui.OrderDetailsActivity;
import com.zensalio.client.common.ErrorMessages;
import com.galdarel.zkyutils.util.ToastUtils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

class OrderDetailsCallback implements Callback<BaseResponse<OrderDetails>> {
    final OrderDetailsFragment fragment;
    OrderDetailsCallback(OrderDetailsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onFailure(Throwable t) {
        Log.e("OrderDetailsFragment",ErrorMessages.getErrorMessage(t));
        Toast.makeText(fragment.getContext(),"订单加载失败",Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onResponse(Response<BaseResponse<OrderDetails>> response, Retrofit retrofit) {
        if(!response.isSuccess()){
            ToastUtils.showToast(fragment.getContext(),response.message());
        }else if(!response.body().isSuccess()){
            ToastUtils.showToast(fragment.getContext(),response.body().getError());
        }else{
            // This must be assigned before refreshOrderDetails runs, because that method does
            // nothing while order is null and reads every field from it.
            fragment.order = response.body().getResponseParams();
            // The host's own buttons read the same details.
            if (fragment.getActivity() instanceof OrderDetailsActivity)
                ((OrderDetailsActivity) fragment.getActivity()).orderDetails = fragment.order;
            fragment.refreshOrderDetails();
        }
    }
}
