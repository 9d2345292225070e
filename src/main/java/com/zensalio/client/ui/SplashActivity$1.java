package com.zensalio.client.ui;

import android.content.Intent;

import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.http.entities.NoticeOfTeachGuide;
import com.zensalio.client.Constants;
import com.zensalio.client.common.PreferenceUtils;
import com.galdarel.zkyutils.util.DensityUtils;

class SplashActivity$1 implements Runnable {
    final SplashActivity activity;

    SplashActivity$1(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int currVersionCode = DensityUtils.getVersionCode(activity.getApplicationContext());

        // The stored code defaults to 0, so a first install or any higher version code counts as
        // new. The guide then shows once per version.
        if (currVersionCode > PreferenceUtils.getInstance(activity.getApplicationContext())
                .getInt("KE_VERSION_CODE", 0)) {
            // The version is stored before moving on, so the guide and its notice are added only
            // once per version.
            PreferenceUtils.getInstance(activity.getApplicationContext())
                    .putInt("KE_VERSION_CODE",currVersionCode);
            // 添加教学指南通知
            NoticeManager.getInstance(activity.getApplicationContext()).addNotice(new NoticeOfTeachGuide());

            activity.startActivity(new Intent(activity.getApplicationContext(),GuideActivity.class));
            activity.finish();
        } else {
            boolean isLogin = PreferenceUtils.getInstance(activity.getApplicationContext())
                    .getBoolean(Constants.KEY_LOGIN, false);
            // A logged-in user goes to AdvActivity, and addresses and location are requested at
            // the same time. Anyone else goes to LoginActivity.
            if (isLogin) {
                activity.startActivity(new Intent(activity.getApplication(), AdvActivity.class));
                AddressManager.getInstance(activity.getApplicationContext()).requestAddresses();
                AddressManager.getInstance(activity.getApplicationContext()).startLocation();
            } else {
                activity.startActivity(new Intent(activity.getApplication(), LoginActivity.class));
            }
            // Finishing keeps the back button from returning to the splash screen.
            activity.finish();
        }
    }
}
