package com.zensalio.client.ui;

import com.zensalio.client.http.entities.StoreMenu;

/**
 * The cart listener of MyApplication. The notifiers' names are crossed with these:
 * notifyMenuAdded → onLimitReached, notifyMenuRemoved → onGiftMenuAdded,
 * notifyMenuUpdated → onMenuImageClicked, notifyCartCleared → onGiftMenuReduced.
 */
public interface StoreMenuListener {
    void onCartChanged(int cartSum, float cartPriceSum, boolean refreshMenus);

    void onMessage(String message);

    void onLimitReached(StoreMenu menu);

    void onGiftMenuAdded(StoreMenu menu);

    void onMenuImageClicked(StoreMenu menu);

    void onGiftMenuReduced();
}
