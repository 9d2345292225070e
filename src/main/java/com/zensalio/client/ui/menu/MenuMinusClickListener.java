/*
 * Removes one unit of a row's main menu from the cart when its minus button is tapped, looking the
 * menu up in the adapter's rows at click time.
 */
package com.zensalio.client.ui.menu;

import android.view.View;

import com.zensalio.client.MyApplication;
import com.zensalio.client.http.entities.StoreMenu;

class MenuMinusClickListener implements View.OnClickListener {
    final MenuListAdapter adapter;
    final int position;
    final MenuViewHolder holder;
    MenuMinusClickListener(MenuListAdapter adapter, int position, MenuViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        StoreMenu menu = adapter.menus.get(position).getMenu();
        // A menu with gifts asks for the checkout through notifyCheckoutRequested instead of
        // decrementing.
        if (menu.hasGifts()) {
            MyApplication.getInstance().notifyCheckoutRequested();
        } else {
            menu.deal_num -= 1;
            // The count never goes below zero. Reaching zero hides the minus button and count and
            // clears the bar background, matching bindView's zero state, and removeMenu is still
            // called afterwards.
            if (menu.deal_num <= 0) {
                menu.deal_num = 0;
                holder.minusButton.setVisibility(View.INVISIBLE);
                holder.countView.setVisibility(View.INVISIBLE);
                holder.bar.setBackgroundResource(0);
            }
            holder.countView.setText(menu.deal_num + "");
            MyApplication.getInstance().removeMenu(menu, true);
        }
    }
}
