package com.zensalio.client.ui;

import com.zensalio.client.http.entities.StoreMenu;

/**
 * The cart listener of MyApplication. The notifiers' names are crossed with these:
 * notifyMenuAdded → onMenuSelected, notifyMenuRemoved → onMenuAdded,
 * notifyMenuUpdated → onMenuRemoved, notifyCartCleared → onCancel.
 */
public interface StoreMenuListener {
    void onProgress(int cartSum, float cartPriceSum, boolean needsDestroy);

    void onMessage(String message);

    void onMenuSelected(StoreMenu menu);

    void onMenuAdded(StoreMenu menu);

    void onMenuRemoved(StoreMenu menu);

    void onCancel();
}
