package com.zensalio.client.ui;

import com.zensalio.client.http.entities.StoreMenu;

/**
 * The cart listener of MyApplication. The notifiers that call these:
 * notifyLimitReached → onMenuSelected, notifySideDishesRequested → onMenuAdded,
 * notifyMenuDetailsRequested → onMenuRemoved, notifyCheckoutRequested → onCancel.
 */
public interface StoreMenuListener {
    void onProgress(int cartSum, float cartPriceSum, boolean needsDestroy);

    void onMessage(String message);

    void onMenuSelected(StoreMenu menu);

    void onMenuAdded(StoreMenu menu);

    void onMenuRemoved(StoreMenu menu);

    void onCancel();
}
