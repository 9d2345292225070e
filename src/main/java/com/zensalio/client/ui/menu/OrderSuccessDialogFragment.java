/*
 * A full-screen dialog fragment shown after an order is placed. onCreateView styles the window and
 * inflates the layout. onActivityCreated wires the buttons, fills the coupon block from a coupon
 * set beforehand and sends a local broadcast. Close only dismisses, while share also calls the
 * checkout's showOrderCode. Everything tied to checkout runs only when the host is
 * CheckoutActivity.
 */
package com.zensalio.client.ui.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.http.entities.Coupon;
import com.zensalio.client.ui.CheckoutActivity;
import com.zensalio.client.common.ErrorMessages;

/**
 * Result dialog with an optional coupon. Inside CheckoutActivity it marks the order as submitted
 * on creation and opens the order progress whenever it is dismissed.
 */
public class OrderSuccessDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Package-visible and read only in onActivityCreated; null means no coupon.
     */
    Coupon coupon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the content view exists, so this setup precedes
        // the inflate.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Only a button or back closes the dialog, since touches outside are ignored.
        getDialog().setCanceledOnTouchOutside(false);
        // The slide-in animation is set on the window attributes before the view is shown.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimBottomIn;

        return inflater.inflate(R.layout.view_order_pay_success, container, false);
    }

    /**
     * Must be called before onActivityCreated. A null coupon hides the whole coupon block.
     */
    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);
        getView().findViewById(R.id.btn_share).setOnClickListener(this);
        if (coupon != null) {
            TextView fromView = (TextView) getView().findViewById(R.id.from);
            TextView value = (TextView) getView().findViewById(R.id.value);
            TextView subText = (TextView) getView().findViewById(R.id.sub_txt);
            fromView.setText(coupon.from_desc + "送您");
            // minus_amount and expire_amount are cast to float for formatFloat.
            value.setText(ErrorMessages.formatFloat((float) coupon.minus_amount));
            // Puts the formatted expire_amount between the fixed threshold texts, followed by
            // valid_until as the end of validity.
            subText.setText("满" + ErrorMessages.formatFloat((float) coupon.expire_amount) + "元时使用  有效期至" + coupon.valid_until);
        } else {
            // Hides the whole coupon block rather than leaving empty texts.
            getView().findViewById(R.id.couponView).setVisibility(View.GONE);
        }
        // Set on every creation, including when the dialog is recreated.
        if (getActivity() instanceof CheckoutActivity)
            ((CheckoutActivity) getActivity()).orderSubmitted = true;
        // Sent on every creation, so order lists listening for this action can reload.
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent().setAction("zensalio_OrderListChange"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_close and any other id fall here.
            default:
                dismiss();
                break;
            case R.id.btn_share:
                // orderSubmitted is cleared before dismiss() is called, and showOrderCode runs after it.
                if (getActivity() instanceof CheckoutActivity)
                    ((CheckoutActivity) getActivity()).orderSubmitted = false;
                dismiss();
                if (getActivity() instanceof CheckoutActivity)
                    ((CheckoutActivity) getActivity()).showOrderCode();
                break;

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether from a button or back, so order progress opens each
        // time under CheckoutActivity.
        super.onDismiss(dialog);
        if (getActivity() instanceof CheckoutActivity)
            ((CheckoutActivity) getActivity()).openOrderProgress();
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Set in onStart, once the dialog has its window, so MATCH_PARENT overrides the default
        // dialog size.
        getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
