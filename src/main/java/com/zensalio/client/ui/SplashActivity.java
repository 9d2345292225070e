package com.zensalio.client.ui;

import android.os.Bundle;
import android.os.Handler;

import com.bonree.agent.android.Bonree;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.interfaces.APIServices;

public class SplashActivity extends AnalyticsActivity {

    private void loadSplashAdv() {
        APIServices api = RetrofitUtils.getRetrofit().create(APIServices.class);
        api.requestSplashScreenAdv().enqueue(new SplashActivity$2(this));
    }

    private void initBonree() {
        Bonree.withApplicationToken(MyApplication.getInstance().bonreeAppKey)
                .withLocationServiceEnabled(true)
                .start(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Monitoring starts before super.onCreate, so it is running before anything the base class
        // does.
        initBonree();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The ad request and the 2-second timer run independently. Moving on does not wait for the
        // response, which only saves the ad.
        loadSplashAdv();
        // The Handler is built on the main thread, so SplashActivity$1 runs there after 2000 ms.
        new Handler().postDelayed(new SplashActivity$1(this), 2000);
    }
}
