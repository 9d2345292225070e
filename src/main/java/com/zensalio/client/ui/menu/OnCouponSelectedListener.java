/*
 * Receives the coupon a user picks from the coupon list.
 */
package com.zensalio.client.ui.menu;

import com.zensalio.client.http.entities.Coupon;

public interface OnCouponSelectedListener {
    void onCouponSelected(Coupon coupon);
}
