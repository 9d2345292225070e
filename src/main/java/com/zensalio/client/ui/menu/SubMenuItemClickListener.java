package com.zensalio.client.ui.menu;

import android.view.View;

import com.zensalio.client.MyApplication;

/**
 * Tapping the right-hand cover passes that row's sub menu to notifyMenuDetailsRequested, looked up at click
 * time.
 */
class SubMenuItemClickListener implements View.OnClickListener {
    final MenuListAdapter adapter;
    final int position;
    SubMenuItemClickListener(MenuListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        MyApplication.getInstance().notifyMenuDetailsRequested(adapter.menus.get(position).getSubMenu());
    }
}
