/*
 * Shared string keys KEY_LOGIN, KEY_MOBILE and KEY_AVATAR, each equal to its own name, plus
 * payment-type codes 1, 2 and 3 for cash, WXPAY and ALIPAY.
 */
package com.zensalio.client;

public final class Constants {
    public static final String KEY_LOGIN = "KEY_LOGIN";
    public static final String KEY_MOBILE = "KEY_MOBILE";
    public static final String KEY_AVATAR = "KEY_AVATAR";
    public static final int PAY_TYPE_CASH = 1;
    public static final int PAY_TYPE_WXPAY = 2;
    public static final int PAY_TYPE_ALIPAY = 3;
}
