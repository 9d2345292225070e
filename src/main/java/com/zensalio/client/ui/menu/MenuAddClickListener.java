/*
 * Adds one unit of a row's main menu to the cart when its plus button is tapped. Checks run in
 * order: an address must exist, it must be in the delivery area, and the menu must pass
 * canBuyMenu; each failure shows a cart message and stops. The menu is read from the adapter's
 * current rows at click time, while the holder is the one bound when the listener was made.
 */
package com.zensalio.client.ui.menu;

import android.view.View;

import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.http.entities.StoreMenu;

class MenuAddClickListener implements View.OnClickListener {
    final MenuListAdapter adapter;
    final int position;
    final MenuViewHolder holder;
    MenuAddClickListener(MenuListAdapter adapter, int position, MenuViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        if (AddressManager.getInstance(adapter.adapterFragment.getContext()).isAddressEmpty()) {
            MyApplication.getInstance().showCartMessage(adapter.adapterFragment.getContext().getString(R.string.address_list_isempty2));
        } else if (!MyApplication.getInstance().isInArea()) {
            MyApplication.getInstance().showCartMessage(adapter.adapterFragment.getContext().getString(R.string.can_not_deliver));
        } else {
            StoreMenu menu = adapter.menus.get(position).getMenu();
            if (!MyApplication.getInstance().canBuyMenu(menu)) {
                // getMenuError supplies the text explaining why canBuyMenu refused.
                MyApplication.getInstance().showCartMessage(MyApplication.getInstance().getMenuError(menu));
            } else {
                // Menus with gifts skip the counter and go to notifySideDishesRequested.
                if (menu.hasGifts()) {
                    MyApplication.getInstance().notifySideDishesRequested(menu);
                } else {
                    // Going from zero to one reveals the minus button and count and sets the bar
                    // background that bindView shows for a non-zero count.
                    if (menu.deal_num == 0) {
                        holder.minusButton.setVisibility(View.VISIBLE);
                        holder.countView.setVisibility(View.VISIBLE);
                        holder.bar.setBackgroundResource(R.drawable.menu_handler_bg);
                    }
                    menu.deal_num += 1;
                    // The count is capped at limits. At the cap it is clamped back and
                    // notifyLimitReached runs instead of addMenu. Example: limits 3, deal_num 3
                    // becomes 4, then back to 3.
                    if (menu.deal_num > menu.limits) {
                        menu.deal_num = menu.limits;
                        MyApplication.getInstance().notifyLimitReached(menu);
                    } else {
                        // Only an accepted increase updates the shown count and calls addMenu.
                        holder.countView.setText(menu.deal_num + "");
                        MyApplication.getInstance().addMenu(menu, true);
                    }
                }
            }
        }
    }
}
