/*
 * Handles the server's reply to a repeat-order request sent by OrderDetailsFragment.againOrder. On
 * success it rebuilds a delivery Address and an Order2Submit from the fragment's loaded order and
 * opens CheckoutActivity with that order as an extra. On a transport error, an HTTP error or a
 * body that reports failure, it only shows a short toast and leaves the screen unchanged.
 */
package com.zensalio.client.ui.menu;

import android.content.Intent;
import android.widget.Toast;

import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.http.entities.Order2Submit;
import com.zensalio.client.ui.CheckoutActivity;
import com.zensalio.client.common.UserSession;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

class AgainOrderCallback implements Callback<BaseResponse> {
    /**
     * Host fragment whose order field supplies every value copied into the checkout request;
     * againOrder is only reached after onClick has checked that order is non-null.
     */
    final OrderDetailsFragment fragment;
    AgainOrderCallback(OrderDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Throwable t) {
        Toast.makeText(fragment.getContext(), "网络请求操作失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
        // Both the HTTP status and the body's own success flag must pass before the checkout
        // screen is opened.
        if (response.isSuccess() && response.body().isSuccess()) {
            // 启动checkoutActivity
            Intent intent = new Intent(fragment.getContext(), CheckoutActivity.class);
            Address addr = new Address();
            // address_id arrives as a string and is parsed to the numeric id, so a non-numeric
            // value throws NumberFormatException here.
            addr.setId(Long.parseLong(fragment.order.address_id));
            addr.setConsignee(fragment.order.consignee);
            addr.setDetail(fragment.order.address);
            addr.setLatitude(fragment.order.address_lat.doubleValue());
            addr.setLongitude(fragment.order.address_lng.doubleValue());
            addr.setMobile(fragment.order.consignee_mobile);
            // The token is read from the session at reply time, and the menu string and total come
            // from the order's own helpers, so the new order mirrors the original contents.
            Order2Submit order = new Order2Submit(UserSession.getToken(fragment.getContext()), fragment.order.store_id, fragment.order.getMenusString(), fragment.order.totalPrice(), addr);
            intent.putExtra("Order2Submit", order);
            fragment.startActivity(intent);
        } else {
            // After an HTTP error there may be no body, so the HTTP status message is shown;
            // otherwise the body's error text is shown.
            String errorMsg = response.isSuccess() ? response.body().getError() : response.message();
            Toast.makeText(fragment.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
