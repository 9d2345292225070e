/*
 * Receives clicks from the left, right and center parts of AddressActionBar.
 */
package com.zensalio.client.widget;

public interface MenuClickListener {
    void onLeftClick();

    void onRightClick();

    void onCenterClick();
}
