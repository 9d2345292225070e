// Stand-in for the Alipay payment task. Alipay is not here: pay answers resultStatus (4000, failed)
// unless a test sets it (9000 paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    /**
     * Alipay's SDK runs a payment here; this stub only echoes resultStatus and ignores
     * showLoading.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        boolean paid = "9000".equals(status);
        return "resultStatus={" + status + "};memo={" + (paid ? "" : "支付未完成") + "};result={" + (paid ? orderInfo : "") + "}";
    }
}
