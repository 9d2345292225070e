/*
 * Removes one unit of the right-half menu of a paired row, read from the adapter's rows at click
 * time.
 */
package com.zensalio.client.ui.menu;

import android.view.View;

import com.zensalio.client.MyApplication;
import com.zensalio.client.http.entities.StoreMenu;

class SubMenuMinusClickListener implements View.OnClickListener {
    final MenuListAdapter adapter;
    final int position;
    final MenuViewHolder holder;

    SubMenuMinusClickListener(MenuListAdapter adapter, int position, MenuViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        StoreMenu menu = adapter.menus.get(position).getSubMenu();
        // A menu with gifts is not decremented; it requests checkout instead.
        if (menu.hasGifts()) {
            MyApplication.getInstance().notifyCheckoutRequested();
        } else {
            menu.deal_num -= 1;
            // The count is clamped at zero, where the right half's minus button and count are
            // hidden and its bar background removed. removeMenu runs in both cases.
            if (menu.deal_num <= 0) {
                menu.deal_num = 0;
                holder.subMinusButton.setVisibility(View.INVISIBLE);
                holder.subCountView.setVisibility(View.INVISIBLE);
                holder.subBar.setBackgroundResource(0);
            }
            holder.subCountView.setText(menu.deal_num + "");
            MyApplication.getInstance().removeMenu(menu, true);
        }
    }
}
