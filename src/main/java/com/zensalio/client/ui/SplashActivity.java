/*
 * Shows the splash screen and decides where to go next. onCreate starts Bonree monitoring,
 * requests the splash advertisement in the background and schedules NextScreenStarter for two
 * seconds later. The request's callback caches the advertisement and starts loading its cover
 * image. The routing opens the guide when the installed version code is higher than the stored
 * one, otherwise the advertisement screen for a logged-in user or the login screen, and then
 * finishes the splash.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bonree.agent.android.Bonree;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.NoticeOfTeachGuide;
import com.zensalio.client.http.entities.SplashScreenAdv;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.Constants;
import com.zensalio.client.common.PreferenceUtils;
import com.zensalio.client.common.UserSession;
import com.galdarel.zkyutils.util.DensityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SplashActivity extends AnalyticsActivity {

    private void loadSplashAdv() {
        // The request is queued asynchronously, so onCreate does not wait; the two-second timer
        // runs on its own and routing does not depend on the reply.
        APIServices api = RetrofitUtils.getRetrofit().create(APIServices.class);
        api.requestSplashScreenAdv().enqueue(new SplashAdvCallback(this));
    }

    private void initBonree() {
        Bonree.withApplicationToken(MyApplication.getInstance().bonreeAppKey)
                .withLocationServiceEnabled(true)
                .start(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Monitoring starts before super.onCreate and before the layout is set.
        initBonree();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadSplashAdv();
        // The Handler is built on the main thread, so NextScreenStarter runs there after 2000 ms.
        new Handler().postDelayed(new NextScreenStarter(this), 2000);
    }

    static class NextScreenStarter implements Runnable {
        final SplashActivity activity;

        NextScreenStarter(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            int currVersionCode = DensityUtils.getVersionCode(activity.getApplicationContext());

            // The stored code defaults to 0, so the first launch of any build with a version code
            // of 1 or more counts as new: stored 12 and current 13 open the guide and store 13,
            // and the next launch with 13 skips it.
            if (currVersionCode > PreferenceUtils.getInstance(activity.getApplicationContext())
                    .getInt("KE_VERSION_CODE", 0)) {
                PreferenceUtils.getInstance(activity.getApplicationContext())
                        .putInt("KE_VERSION_CODE",currVersionCode);
                // 添加教学指南通知
                NoticeManager.getInstance(activity.getApplicationContext()).addNotice(new NoticeOfTeachGuide());

                activity.startActivity(new Intent(activity.getApplicationContext(),GuideActivity.class));
                activity.finish();
            } else {
                boolean isLogin = PreferenceUtils.getInstance(activity.getApplicationContext())
                        .getBoolean(Constants.KEY_LOGIN, false);
                if (isLogin) {
                    activity.startActivity(new Intent(activity.getApplication(), AdvActivity.class));
                    // For a logged-in user, address data is requested and location started as the
                    // advertisement screen opens.
                    AddressManager.getInstance(activity.getApplicationContext()).requestAddresses();
                    AddressManager.getInstance(activity.getApplicationContext()).startLocation();
                } else {
                    activity.startActivity(new Intent(activity.getApplication(), LoginActivity.class));
                }
                activity.finish();
            }
        }
    }

    static class SplashAdvCallback implements Callback<BaseResponse<SplashScreenAdv>> {
        final SplashActivity activity;

        SplashAdvCallback(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Response<BaseResponse<SplashScreenAdv>> response, Retrofit retrofit) {
            // Both the HTTP status and the body's own success flag must pass; otherwise nothing is
            // cached.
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
            // A failed request only prints its stack trace; the splash routing goes ahead either
            // way.
            t.printStackTrace();
        }
    }
}
