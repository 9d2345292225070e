// Stand-in for the old WeChat SDK's factory. WeChat is not here: a payment answers payErrCode
// (unpaid) to <package>.wxapi.WXPayEntryActivity, a share is kept in lastShare and answered
// shareErrCode (not sent) to <package>.wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    public static int payErrCode = BaseResp.ErrCode.ERR_COMM;
    public static int shareErrCode = BaseResp.ErrCode.ERR_SENT_FAILED;
    public static SendMessageToWX.Req lastShare;
    public static String registeredAppId;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here, while the SDK, when it is true, checks the signature of the
     * installed WeChat package.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            // Always true here, unlike the SDK, which checks whether WeChat is installed on the
            // device.
            public boolean isWXAppInstalled() {
                return true;
            }

            // Never calls req.checkArgs() here, unlike the SDK, which returns false when that
            // check fails.
            public boolean sendReq(BaseReq req) {
                String entry;
                int type, code;
                if (req instanceof PayReq) {
                    entry = ".wxapi.WXPayEntryActivity";
                    type = ConstantsAPI.COMMAND_PAY_BY_WX;
                    code = payErrCode;
                } else if (req instanceof SendMessageToWX.Req) {
                    lastShare = (SendMessageToWX.Req) req;
                    entry = ".wxapi.WXEntryActivity";
                    type = ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
                    code = shareErrCode;
                } else {
                    return false;
                }
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + entry)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("_wxapi_command_type", type)
                        .putExtra("_wxapi_baseresp_errcode", code).putExtra("_wxapi_baseresp_transaction", req.transaction));
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent.getIntExtra("_wxapi_command_type", 0);
                BaseResp resp = type == ConstantsAPI.COMMAND_PAY_BY_WX ? new PayResp()
                        : type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX ? new SendMessageToWX.Resp() : null;
                if (resp == null) {
                    return false;
                }
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
                resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
