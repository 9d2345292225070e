package com.zensalio.client.ui;

import com.zensalio.client.common.UserSession;
import com.zensalio.client.widget.OnCheckedChangeListener;

class SettingsActivity$2 implements OnCheckedChangeListener {
    final SettingsActivity activity;

    SettingsActivity$2(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        // Saves the preference and updates the activity field only when the value actually
        // differs.
        if (activity.wifiOnly != isChecked) {
            UserSession.saveWifiPictureToggle(activity.getBaseContext(), !isChecked);
            activity.wifiOnly = isChecked;
        }
    }
}
