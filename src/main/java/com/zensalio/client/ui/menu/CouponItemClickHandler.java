package com.zensalio.client.ui.menu;

import com.zensalio.client.http.entities.Coupon;
import com.zensalio.client.ui.CheckoutActivity;

/**
 * The coupon is forwarded only when the host is CheckoutActivity. fragment.dismiss() runs in either
 * case.
 */
class CouponItemClickHandler implements OnCouponSelectedListener {
    final CouponDialogFragment fragment;

    CouponItemClickHandler(CouponDialogFragment couponDialogFragment) {
        this.fragment = couponDialogFragment;
    }

    @Override
    public void onCouponSelected(Coupon coupon) {
        if (fragment.getActivity() instanceof CheckoutActivity) {
            ((CheckoutActivity) fragment.getActivity()).onCouponSelected(coupon);
        }
        fragment.dismiss();
    }
}
