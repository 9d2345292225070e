/*
 * Holds two coupon code strings; EMPTY is a shared instance with both left unset.
 */
package com.zensalio.client.http.entities;

public class CouponCode {
    public static CouponCode EMPTY = new CouponCode();

    public String available_coupon_code;
    public String coupon_code;
}
