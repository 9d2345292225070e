package com.zensalio.client.ui;

import com.zensalio.client.common.UserSession;
import com.zensalio.client.widget.OnCheckedChangeListener;
import com.igexin.sdk.PushManager;

class SettingsActivity$1 implements OnCheckedChangeListener {
    final SettingsActivity activity;


    SettingsActivity$1(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        // The preference is written only on a change. Push is still turned on or off on every
        // call, even when the value has not changed.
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
