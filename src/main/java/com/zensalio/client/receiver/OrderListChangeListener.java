/*
 * Callback an OrderListChangeBroadcastReceiver makes once per matching order-list broadcast.
 */
package com.zensalio.client.receiver;

public interface OrderListChangeListener {
    void onOrderListChanged();
}
