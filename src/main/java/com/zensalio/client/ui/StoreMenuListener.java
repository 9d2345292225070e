/*
 * Callback interface for cart and menu events: changed cart totals, messages, reached limits, and
 * requests for side dishes, menu details or checkout.
 */
package com.zensalio.client.ui;

import com.zensalio.client.http.entities.StoreMenu;

/**
 * The cart listener of MyApplication: each of its notifyX methods calls onX here.
 */
public interface StoreMenuListener {
    void onCartChanged(int cartSum, float cartPriceSum, boolean refreshMenus);

    void onMessage(String message);

    void onLimitReached(StoreMenu menu);

    void onSideDishesRequested(StoreMenu menu);

    void onMenuDetailsRequested(StoreMenu menu);

    void onCheckoutRequested();
}
