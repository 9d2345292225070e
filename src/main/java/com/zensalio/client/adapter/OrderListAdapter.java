/*
 * Fills a ListView with one row per order, reusing inflated rows through the Holder tag, showing a
 * fixed title, price, status, time, delivery type and a horizontal strip of menu cover images.
 * Taps on the reorder button and on any cover in the strip both go to the single AdapterCallback
 * with the row position. The strip's width is scaled to the number of covers, using the width in
 * the layout that is captured the first time a row is inflated and kept in the shared width field.
 */
package com.zensalio.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.common.OrderTextFormatter;
import com.zensalio.client.http.entities.MyOrder;
import com.zensalio.client.widget.HorizontalListView;

import java.math.BigDecimal;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    Context context;
    HorizontalListViewAdapter horizontalListViewAdapter;
    List<MyOrder> data;
    /**
     * Full strip width from the row layout, read when a row is first inflated; every row sizes its
     * strip against this one shared value.
     */
    int width = 0;

    /**
     * Receives both reorder-button taps and cover taps; the view passed in tells the receiver
     * which of the two was tapped.
     */
    AdapterCallback mCallback;

    public OrderListAdapter(Context context, List<MyOrder> data, AdapterCallback mCallback) {
        this.context = context;
        this.data = data;
        this.mCallback = mCallback;
    }

    /**
     * Parses the text as a double, then strips zeros and avoids exponent form; for example "12.50"
     * gives "12.5" and "10.00" gives "10", not "1E+1". Text that is not a number throws
     * NumberFormatException.
     */
    public static String getPrettyNumber(String number) {
        return BigDecimal.valueOf(Double.parseDouble(number)).stripTrailingZeros().toPlainString();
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated only when no recycled view is offered; otherwise the Holder stored
        // in the tag supplies the child views without another findViewById pass.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);

            holder = new Holder();
            holder.order_title = (TextView) convertView.findViewById(R.id.order_title);
            holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
            holder.order_status = (TextView) convertView.findViewById(R.id.order_status);
            holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
            holder.order_require = (TextView) convertView.findViewById(R.id.order_require);
            holder.order_again = (TextView) convertView.findViewById(R.id.order_again);
            holder.order_comment_order = (TextView) convertView.findViewById(R.id.order_comment_order);
            holder.horizontalListView = (HorizontalListView) convertView.findViewById(R.id.order_pic_h);
            convertView.setTag(holder);

            // This is read before any row changes the params, so it is the strip width as set in
            // the layout.
            width = holder.horizontalListView.getLayoutParams().width;
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The comment button is hidden on every bind, so recycled rows never keep it visible.
        holder.order_comment_order.setVisibility(View.GONE);

        // A fresh cover adapter is built for each bind; the field keeps only the one for the row
        // bound last.
        horizontalListViewAdapter = new HorizontalListViewAdapter(context, data.get(position).menu_covers);
        holder.horizontalListView.setAdapter(horizontalListViewAdapter);

        holder.order_title.setText("今天的美食");
        holder.order_price.setText("¥" + getPrettyNumber(data.get(position).actual_money));
        holder.order_status.setText(OrderTextFormatter.getOrderStatusText(data.get(position).status));
        holder.order_time.setText(OrderTextFormatter.formatTime(data.get(position).create_time));
        holder.order_require.setText(OrderTextFormatter.getDeliveryTypeText(data.get(position).deliver_method));

        // The reorder button is shown only when status equals 4, and only then does it get a
        // listener; a hidden button keeps whatever listener it had, but it cannot be tapped.
        if (data.get(position).status != 4) {
            holder.order_again.setVisibility(View.GONE);
        } else {
            holder.order_again.setVisibility(View.VISIBLE);
            holder.order_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.OnViewClick(v, position);
                }
            });
        }

        // The listener ignores the tapped cover's index and reports the row position, so any cover
        // in a row reports the same order.
        holder.horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                mCallback.OnViewClick(view, position);
            }
        });


        // Worked example with width 400: one cover gives 100, two give 200 + 20 = 220, three give
        // 300 + 20 = 320, and zero or four or more give the full 400. These params belong to the
        // strip itself, so this width is set again on every bind.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.horizontalListView.getLayoutParams();
        switch (data.get(position).menu_covers.size()) {
            case 1:
                params.width = width / 4;
                holder.horizontalListView.setLayoutParams(params);
                break;
            case 2:
                params.width = width / 2 + width / 20;
                holder.horizontalListView.setLayoutParams(params);
                break;
            case 3:
                params.width = width * 3 / 4 + width / 20;
                holder.horizontalListView.setLayoutParams(params);
                break;
            default:
                params.width = width;
                holder.horizontalListView.setLayoutParams(params);
                break;
        }
        return convertView;
    }

    /**
     * Child views of one row, cached in the row's tag so recycled rows skip the lookups.
     */
    class Holder {
        TextView order_title;
        TextView order_price;
        TextView order_status;
        TextView order_time;
        TextView order_require;
        TextView order_again;
        TextView order_comment_order;
        HorizontalListView horizontalListView;
    }

    public interface AdapterCallback {
        void OnViewClick(View view, int pos);
    }

    /**
     * Only replaces the list reference; nothing here calls notifyDataSetChanged, so the caller
     * must do that before the list redraws.
     */
    public void setData(List<MyOrder> data) {
        this.data = data;
    }
}
