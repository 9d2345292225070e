/*
 * Forwards each broadcast with ORDER_LIST_ACTION to an OrderListChangeListener. The listener is
 * fixed at construction, and the receiver is meant to be registered with the filter returned by
 * getFilter, which holds only that action, so onReceive's check passes for every delivered intent.
 */
package com.zensalio.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class OrderListChangeBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action matching is exact and case-sensitive, so senders must reproduce this mixed-case
     * string character for character.
     */
    public static final String ORDER_LIST_ACTION = "zensalio_OrderListChange";

    private OrderListChangeListener listener;
    private IntentFilter intentFilter;

    public OrderListChangeBroadcastReceiver(OrderListChangeListener listener) {
        this.listener = listener;
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction(ORDER_LIST_ACTION);
    }

    public IntentFilter getFilter() {
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ORDER_LIST_ACTION)) {
            listener.onOrderListChanged();
        }
    }
}
