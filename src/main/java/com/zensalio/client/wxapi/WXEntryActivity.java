/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent both hand the incoming intent to a newly
 * created IWXAPI with this activity as the handler. onResp then records the response code in the
 * static errCode and closes the activity, and requests are ignored.
 */
package com.zensalio.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享结果回调。errCode holds the result until ShareDialogFragment reads it (-100 = none).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static int errCode = -100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled.
        setIntent(intent);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The static field outlives the activity, so another screen can read the result after
        // finish.
        errCode = resp.errCode;
        finish();
    }
}
