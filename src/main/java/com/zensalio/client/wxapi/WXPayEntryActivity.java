/*
 * Reuses the parent's intent handling but replaces onResp, so only payment responses set this
 * class's own errCode.
 */
package com.zensalio.client.wxapi;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付结果回调。payType is set by the paying screen before sendReq (1 VIP, 2 order); errCode
 * holds WeChat's result until that screen reads it on resume (-100 = no result yet).
 */
public class WXPayEntryActivity extends WXEntryActivity {
    public static int payType;
    /**
     * This field hides the parent's errCode, so the two classes hold separate values.
     */
    public static int errCode = -100;

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            errCode = resp.errCode;
        }
        // Every response closes the activity, payment or not.
        finish();
    }
}
