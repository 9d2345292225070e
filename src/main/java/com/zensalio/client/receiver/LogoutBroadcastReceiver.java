/*
 * Relays one broadcast action to a LogoutListener. The owner builds the receiver with a listener
 * and registers it through getFilter, which matches only LOGOUT_ACTION, so each matching intent
 * becomes exactly one onLogout call.
 */
package com.zensalio.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class LogoutBroadcastReceiver extends BroadcastReceiver {

    /**
     * Senders must use exactly this string as the intent action, or the listener never fires.
     */
    public static final String LOGOUT_ACTION = "zensalio_logout";

    private LogoutListener listener;
    private IntentFilter intentFilter;

    public LogoutBroadcastReceiver(LogoutListener listener) {
        this.listener = listener;
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction(LOGOUT_ACTION);
    }

    public IntentFilter getFilter() {
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(LOGOUT_ACTION)) {
            listener.onLogout();
        }
    }
}
