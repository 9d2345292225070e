package com.zensalio.client.ui;

import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.entities.SplashScreenAdv;
import com.zensalio.client.common.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

class SplashActivity$2 implements Callback<BaseResponse<SplashScreenAdv>> {
    final SplashActivity activity;

    SplashActivity$2(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Response<BaseResponse<SplashScreenAdv>> response, Retrofit retrofit) {
        // Both the HTTP result and the body's own flag must report success. Otherwise nothing is
        // saved, and failures are only printed.
        if (response.isSuccess() && response.body().isSuccess()) {
            // 缓存广告数据
            final SplashScreenAdv adv = response.body().getResponseParams();
            UserSession.saveSplashScreenAdv(activity.getApplicationContext(), adv);
            // 预加载广告图片
            ImageLoader.getInstance().loadImage(adv.cover, null);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        t.printStackTrace();
    }
}
