package com.zensalio.client.ui.menu;

import android.view.View;

import com.zensalio.client.MyApplication;

/**
 * Tapping a row's cover passes that row's main menu to notifyMenuDetailsRequested, looked up at click time.
 */
class MenuItemClickListener implements View.OnClickListener {
    final MenuListAdapter adapter;
    final int position;
    MenuItemClickListener(MenuListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        MyApplication.getInstance().notifyMenuDetailsRequested(adapter.menus.get(position).getMenu());
    }
}
