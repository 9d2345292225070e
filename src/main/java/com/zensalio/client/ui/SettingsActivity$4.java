package com.zensalio.client.ui;

import com.zensalio.client.common.CacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

class SettingsActivity$4 implements Runnable {
    final SettingsActivity activity;

    SettingsActivity$4(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Both caches are cleared before the size is measured, so the shown size reflects the
        // cleared state.
        ImageLoader.getInstance().clearDiscCache();
        CacheUtils.clearAllCache(activity.getApplicationContext());
        final String cacheSize = CacheUtils.getCacheSize(activity);
        activity.runOnUiThread(new SettingsActivity$4$1(this, cacheSize));
    }
}
