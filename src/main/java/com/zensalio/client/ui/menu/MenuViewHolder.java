/*
 * Holds the views of one list row, cached in the row's tag by MenuListAdapter.getView. The sub
 * fields belong to the right half and stay null when the layout has no subContainer.
 */
package com.zensalio.client.ui.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 菜单列表项视图控制器
 */
class MenuViewHolder {
    final MenuListAdapter adapter;
    MenuViewHolder(MenuListAdapter adapter) {
        this.adapter = adapter;
    }
    SimpleDraweeView coverImage, subCoverImage;
    TextView title, subTitle;
    TextView price, subPrice;
    ImageView minusButton, subMinusButton;
    ImageView addButton, subAddButton;
    TextView countView, subCountView;
    LinearLayout bar, subBar;
    View subContainer;
}
