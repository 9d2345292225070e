package com.zensalio.client;

import android.content.Context;

import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.common.UserSession;
import com.igexin.sdk.PushManager;
import com.galdarel.zkyutils.util.LogUtils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

final class GetuiReceiver$1 implements Callback<BaseResponse> {
    final Context context;

    GetuiReceiver$1(Context context1) {
        context = context1;
    }

    @Override
    public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
        // Push is turned on or off to match the user setting only after the server accepts the
        // binding.
        if (response.isSuccess() && response.body().isSuccess()) {
            LogUtils.debug("GetuiReceiver", (new StringBuilder()).append("个推cid:").append(PushManager.getInstance().getClientid(context)).append("已绑定用户token:").toString());
            if (UserSession.isPushNoticeEnabled(context))
                PushManager.getInstance().turnOnPush(context);
            else
                PushManager.getInstance().turnOffPush(context);
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        // Failures are only logged, with no retry.
        throwable.printStackTrace();
    }
}
