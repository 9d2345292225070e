/*
 * Shows one row per dish with a thumbs-up and a thumbs-down image that act as a pair of mutually
 * exclusive toggles. Each bind sets the selected state from the dish's evaluate value (1 up, 2
 * down, anything else neither). Taps write evaluate back into the same Menus objects in data, so
 * the caller can read the user's choices from its list afterwards.
 */
package com.zensalio.client.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.http.entities.Menus;

import java.util.List;

public class OrderMenuWithThumbListAdapter extends BaseAdapter {

    List<Menus> data;

    public OrderMenuWithThumbListAdapter(List<Menus> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The Context for inflating comes from the parent, because this adapter keeps none of its own.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_menu_with_thumb, null);

            holder = new Holder();
            holder.tv_menu_name = (TextView) convertView.findViewById(R.id.menu_name);
            holder.cb_thumb = (ImageView) convertView.findViewById(R.id.thumb);
            holder.cb_unthumb = (ImageView) convertView.findViewById(R.id.unthumb);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv_menu_name.setText(data.get(position).name);

        // Selected state is set on every bind so a recycled row does not keep the previous dish's
        // choice.
        if (data.get(position).evaluate == 1) {
            holder.cb_thumb.setSelected(true);
            holder.cb_unthumb.setSelected(false);
        } else if (data.get(position).evaluate == 2) {
            holder.cb_thumb.setSelected(false);
            holder.cb_unthumb.setSelected(true);
        } else {
            holder.cb_thumb.setSelected(false);
            holder.cb_unthumb.setSelected(false);
        }

        // Listeners are set again on every bind so they capture the current position and holder
        // rather than those of the row's earlier use.
        holder.cb_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: evaluate is 1 and thumbs-up is tapped, so it becomes deselected;
                // thumbs-down is not selected either, so evaluate drops to 0. Tapping thumbs-up
                // while thumbs-down is selected sets evaluate to 1 and clears thumbs-down.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    data.get(position).evaluate = 1;
                    holder.cb_unthumb.setSelected(false);
                } else {
                    if (!holder.cb_unthumb.isSelected()) {
                        data.get(position).evaluate = 0;
                    }
                }
            }
        });

        // Mirror of the thumbs-up handler: selecting writes 2 and clears thumbs-up, and
        // deselecting writes 0 only when thumbs-up is also off.
        holder.cb_unthumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    data.get(position).evaluate = 2;
                    holder.cb_thumb.setSelected(false);
                } else {
                    if (!holder.cb_thumb.isSelected()) {
                        data.get(position).evaluate = 0;
                    }
                }
            }
        });

        return convertView;
    }

    class Holder {
        TextView tv_menu_name;
        ImageView cb_thumb;
        ImageView cb_unthumb;
    }

    /**
     * Replaces the list that taps write into; rows still showing the old list keep writing to it
     * until they are bound again.
     */
    public void setData(List<Menus> data) {
        this.data = data;
    }
}
