/*
 * Callback a NewNoticeBroadcastReceiver makes once per matching notice broadcast.
 */
package com.zensalio.client.receiver;

public interface NewNoticeListener {
    void onNewNotice();
}
