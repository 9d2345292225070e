/*
 * Fills the membership dialog's price views from the plan list the server returns, or shows the
 * error in a toast.
 */
package com.zensalio.client.ui.menu;

import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.entities.VipServiceDetail;
import com.galdarel.zkyutils.util.ToastUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

class VipDetailCallback implements Callback<BaseResponse<VipServiceDetail>> {
    final VipBuyDialogFragment fragment;

    VipDetailCallback(VipBuyDialogFragment vipBuyDialogFragment) {
        this.fragment = vipBuyDialogFragment;
    }

    @Override
    public void onResponse(Response<BaseResponse<VipServiceDetail>> response, Retrofit retrofit) {
        // Needs both an HTTP success and a success flag in the body; otherwise the body's error or
        // the HTTP message is shown.
        if (response.isSuccess() && response.body().isSuccess()) {
            VipServiceDetail detail = response.body().getResponseParams();

            List<VipServiceDetail.VipServicePlans> plans = detail.getPlans();
            for (int i = 0; i < plans.size(); i++) {
                VipServiceDetail.VipServicePlans plan = plans.get(i);

                int planId = plan.getPlan_id();

                // Plan 1 sets the single-plan price and plan 3 shows its saving; for example,
                // original 180 and price 150 give 30. Other plans are ignored.
                if (planId == 1)
                    ((TextView) fragment.getView().findViewById(R.id.plans1_price)).setText("￥" + plan.getPrice());
                else if (planId == 3) {
                    ((TextView) fragment.getView().findViewById(R.id.plans3_discount)).setText("连续开通180天，可优惠￥" + (plan.getOriginal_price() - plan.getPrice()));
                }
            }
        } else {
            ToastUtils.showToast(fragment.getContext(), response.isSuccess() ? response.body().getError() : response.message());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // A failed call is turned into a message by ErrorMessages.getErrorMessage.
        ToastUtils.showToast(fragment.getContext(), ErrorMessages.getErrorMessage(t));
    }
}
