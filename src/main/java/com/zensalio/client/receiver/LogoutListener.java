/*
 * Callback a LogoutBroadcastReceiver makes once per matching logout broadcast.
 */
package com.zensalio.client.receiver;

public interface LogoutListener {
    void onLogout();
}
