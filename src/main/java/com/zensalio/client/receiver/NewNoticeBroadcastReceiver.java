/*
 * Turns each broadcast with ACTION_NEW_NOTICE into one NewNoticeListener.onNewNotice call. The
 * caller supplies the listener at construction and registers the receiver with the filter from
 * getFilter, so the action check in onReceive repeats what the filter already admits.
 */
package com.zensalio.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class NewNoticeBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_NOTICE = "zensalio_new_notice";
    private NewNoticeListener listener;
    private IntentFilter intentFilter;

    public NewNoticeBroadcastReceiver(NewNoticeListener listener) {
        this.listener = listener;
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction(ACTION_NEW_NOTICE);
    }

    public IntentFilter getFilter() {
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_NEW_NOTICE)) {
            // Runs on the thread the receiver was registered to deliver on, which is the main
            // thread by default.
            listener.onNewNotice();
        }
    }
}
