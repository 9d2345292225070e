/*
 * Runs the settings screen: it shows the disk cache size, clears caches, toggles push notices and
 * Wi-Fi-only pictures, and logs the user out. onCreate binds the views, loads both stored toggles
 * into the switches and starts a worker thread that measures the cache. The static nested
 * listeners and runnables keep a reference to the activity and read or write its fields. The cache
 * runnables measure off the main thread and post the size to cacheSizeView through runOnUiThread.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.Constants;
import com.zensalio.client.common.CacheUtils;
import com.zensalio.client.common.PreferenceUtils;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.widget.OnCheckedChangeListener;
import com.zensalio.client.widget.SlipButton;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingsActivity extends AnalyticsActivity implements View.OnClickListener {

    TextView cacheSizeView;

    /**
     * Last stored state of the push toggle; NoticeSwitchListener compares against it so the
     * preference is saved only when the value changes.
     */
    boolean noticeEnabled;
    /**
     * Inverted from the stored Wi-Fi picture setting: true means pictures load only on Wi-Fi, and
     * WifiSwitchListener writes the negation back.
     */
    boolean wifiOnly;

    private SlipButton noticeSwitch;
    private SlipButton wifiSwitch;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_clear_cache:
                // Clearing runs on a worker thread, and CacheCleaner posts the new size back
                // to the UI.
                new Thread(new CacheCleaner(this)).start();
                break;
            case R.id.tv_logout:
                // 清除地址数据缓存
                AddressManager.getInstance(getApplication()).reset();
                // 清除用户登录信息
                PreferenceUtils.getInstance(getApplicationContext()).putBoolean(Constants.KEY_LOGIN, false);
                // 停止推送服务
                PushManager.getInstance().stopService(getApplicationContext());
                // 广播注销事件
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("zensalio_logout"));
                // 跳转到登录页面
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                // finish takes this screen off the back stack, so going back from the login screen
                // does not return here.
                finish();
                break;
            case R.id.topBar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.topBar_pageTitle).setVisibility(View.GONE);
        findViewById(R.id.layout_clear_cache).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        findViewById(R.id.topBar_back).setOnClickListener(this);

        noticeEnabled = UserSession.isPushNoticeEnabled(this);
        wifiOnly = !UserSession.isWifiPictureEnabled(this);

        noticeSwitch = (SlipButton) findViewById(R.id.slip_btn_notice);
        noticeSwitch.setChecked(noticeEnabled);
        noticeSwitch.setOnChangedListener(new NoticeSwitchListener(this));

        wifiSwitch = (SlipButton) findViewById(R.id.slip_btn_wifi);
        wifiSwitch.setChecked(wifiOnly);
        wifiSwitch.setOnChangedListener(new WifiSwitchListener(this));

        cacheSizeView = (TextView) findViewById(R.id.tv_image_cache_size);
        // cacheSizeView is assigned just above, before this thread starts, because
        // CacheSizeLoader.SizeUpdater reads it.
        new Thread(new CacheSizeLoader(this)).start();
    }

    static class NoticeSwitchListener implements OnCheckedChangeListener {
        final SettingsActivity activity;


        NoticeSwitchListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(boolean isChecked) {
            // The preference is saved only on a real change, but push is switched on or off on
            // every callback, even when the value matches.
            if (activity.noticeEnabled != isChecked) {
                UserSession.savePushNoticeToggle(activity.getBaseContext(), isChecked);
                activity.noticeEnabled = isChecked;
            }
            if (isChecked) {
                PushManager.getInstance().turnOnPush(activity.getApplicationContext());
            } else {
                PushManager.getInstance().turnOffPush(activity.getApplicationContext());
            }
        }
    }

    static class WifiSwitchListener implements OnCheckedChangeListener {
        final SettingsActivity activity;

        WifiSwitchListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (activity.wifiOnly != isChecked) {
                // The switch shows the inverse of the stored flag, so checking it (Wi-Fi only)
                // saves false for Wi-Fi pictures.
                UserSession.saveWifiPictureToggle(activity.getBaseContext(), !isChecked);
                activity.wifiOnly = isChecked;
            }
        }
    }

    static class CacheSizeLoader implements Runnable {
        final SettingsActivity activity;

        CacheSizeLoader(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Measuring runs on the worker thread started in onCreate; the result goes to
            // SizeUpdater on the UI thread, the only thread allowed to touch the TextView.
            final String cacheSize = CacheUtils.getCacheSize(activity);
            activity.runOnUiThread(new SizeUpdater(this, cacheSize));
        }

        /**
         * Carries the measured text until the UI thread applies it, reaching the label through the
         * loader's activity reference.
         */
        static class SizeUpdater implements Runnable {
            final CacheSizeLoader owner;
            final String text;

            SizeUpdater(CacheSizeLoader owner, String text) {
                this.owner = owner;
                this.text = text;
            }

            @Override
            public void run() {
                owner.activity.cacheSizeView.setText(text);

            }
        }
    }

    static class CacheCleaner implements Runnable {
        final SettingsActivity activity;

        CacheCleaner(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The image loader's disc cache and the app's cache are both cleared before measuring,
            // so the label shows the size left afterwards.
            ImageLoader.getInstance().clearDiscCache();
            CacheUtils.clearAllCache(activity.getApplicationContext());
            final String cacheSize = CacheUtils.getCacheSize(activity);
            activity.runOnUiThread(new SizeUpdater(this, cacheSize));
        }

        static class SizeUpdater implements Runnable {
            final CacheCleaner owner;
            final String text;

            SizeUpdater(CacheCleaner owner, String text) {
                this.owner = owner;
                this.text = text;
            }

            @Override
            public void run() {
                owner.activity.cacheSizeView.setText(text);

            }
        }
    }
}
