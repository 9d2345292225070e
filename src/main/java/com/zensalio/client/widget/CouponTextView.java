/*
 * Builds one coupon's three lines of text: the giver with a fixed phrase, the amount after a yuan
 * sign, and the spend threshold followed by the expiry.
 */
package com.zensalio.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zensalio.client.common.ErrorMessages;

/**
 * One coupon as text: who gives it, the amount, the threshold and the validity.
 */
public class CouponTextView extends TextView {
    public CouponTextView(Context context) {
        super(context);
    }

    public CouponTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCoupon(String fromDesc, double minusAmount, double expireAmount, String validUntil) {
        // Both amounts are narrowed to float before ErrorMessages.formatFloat formats them, so
        // doubles lose precision past float's range.
        setText(fromDesc + "送您\n￥" + ErrorMessages.formatFloat((float) minusAmount)
                + "\n满" + ErrorMessages.formatFloat((float) expireAmount) + "元时使用  有效期至" + validUntil);
    }
}
