/*
 * Shows order progress steps through the ModelListAdapter base, whose getView must return an
 * OrderProgressItemView. Each row is told whether it is the first, a middle or the last step, so
 * it can draw its connecting line, and only the first row gets the icon URL.
 */
package com.zensalio.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zensalio.client.adapter.base.ModelListAdapter;
import com.zensalio.client.model.OrderProgress;
import com.zensalio.client.ui.OrderProgressItemView;

public class OrderProgressListAdapter extends ModelListAdapter<OrderProgress> {

    /**
     * These values index OrderProgressItemView.Position.values() in getView, so 0, 1 and 2 pick
     * the enum constants by declaration order.
     */
    private int TOP = 0;
    private int MIDDLE = 1;
    private int BOTTOM = 2;
    private String lastIconUrl;

    public OrderProgressListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // The first check wins, so with a single item position 0 is TOP, never BOTTOM.
        if (position == 0) {
            return TOP;
        } else if (position == (getCount() - 1)) {
            return BOTTOM;
        } else {
            return MIDDLE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderProgressItemView view = (OrderProgressItemView) super.getView(position, convertView, parent);
        view.updateLine(OrderProgressItemView.Position.values()[getItemViewType(position)], getCount());
        // Every row other than the first is given an empty string, which also replaces any URL
        // left over from a recycled view.
        view.setImageUrl(position == 0 ? lastIconUrl : "");

        return view;
    }

    public void setLastIconUrl(String lastIconUrl) {
        this.lastIconUrl = lastIconUrl;
    }
}
