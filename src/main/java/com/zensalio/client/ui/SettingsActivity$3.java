package com.zensalio.client.ui;

import com.zensalio.client.common.CacheUtils;

class SettingsActivity$3 implements Runnable {
    final SettingsActivity activity;

    SettingsActivity$3(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The size is worked out on a background thread and then passed to the UI thread.
        final String cacheSize = CacheUtils.getCacheSize(activity);
        activity.runOnUiThread(new SettingsActivity$3$1(this, cacheSize));
    }
}
