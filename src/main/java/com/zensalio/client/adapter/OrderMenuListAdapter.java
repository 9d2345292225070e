/*
 * Lists the dishes of one order, one row per dish, showing a name, a portion count, a total price
 * and a thumb icon that reflects the dish's evaluate value. Rows are reused through a Holder kept
 * in each view's tag. Compose dishes get their side dish and drink appended to the name by
 * generateName.
 */
package com.zensalio.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.common.OrderTextFormatter;
import com.zensalio.client.http.entities.Menus;

import java.util.List;

public class OrderMenuListAdapter extends BaseAdapter {
    Context context;
    private List<Menus> data;

    public OrderMenuListAdapter(Context context, List<Menus> data) {
        this.context = context;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_menus2, null);

            holder = new Holder();
            holder.menu_item_name = (TextView) convertView.findViewById(R.id.menu_item_name);
            holder.menu_item_count = (TextView) convertView.findViewById(R.id.menu_item_count);
            holder.menu_item_price = (TextView) convertView.findViewById(R.id.menu_item_price);
            holder.menu_item_thumb_status = (ImageView) convertView.findViewById(R.id.menu_item_thumb_status);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        // An evaluate of 0 hides the icon but keeps its space (INVISIBLE, not GONE); 1 selects
        // ic_thumb_01 and any other value ic_thumb_02.
        holder.menu_item_thumb_status.setVisibility(data.get(position).evaluate == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.menu_item_thumb_status.setImageResource(data.get(position).evaluate == 1 ? R.mipmap.ic_thumb_01 : R.mipmap.ic_thumb_02);
        holder.menu_item_name.setText(generateName(data.get(position)));
        // The amount is followed by a fixed counter word; the price is the string form of
        // price_total passed through OrderTextFormatter.trimTrailingZeros, with a yuan sign in
        // front.
        holder.menu_item_count.setText(data.get(position).amount + "份");
        holder.menu_item_price.setText("¥" + OrderTextFormatter.trimTrailingZeros("" + data.get(position).price_total));

        return convertView;
    }

    class Holder {
        TextView menu_item_name;
        TextView menu_item_count;
        TextView menu_item_price;
        ImageView menu_item_thumb_status;
    }

    /**
     * Swaps the list reference only; the caller must notify the adapter for rows to refresh.
     */
    public void setData(List<Menus> data) {
        this.data = data;
    }

    /**
     * Example: a compose dish "Rice" with side dish "Egg" and drink "Tea" gives "Rice(Egg+Tea)";
     * with only the drink it gives "Rice(Tea)"; with neither it gives plain "Rice". Null and empty
     * parts are both treated as absent, because TextUtils.isEmpty accepts null.
     */
    private String generateName(Menus menu) {
        //普通菜品，直接返回菜品名称
        if (!menu.is_compose) {
            return menu.name;
        }

        //对于compose菜，生成菜品名（加配菜名）
        if (!TextUtils.isEmpty(menu.side_dish_name) && !TextUtils.isEmpty(menu.drink_name)) {
            return menu.name + "(" + menu.side_dish_name + "+" + menu.drink_name + ")";
        } else if (!TextUtils.isEmpty(menu.side_dish_name)) {
            return menu.name + "(" + menu.side_dish_name + ")";
        } else if (!TextUtils.isEmpty(menu.drink_name)) {
            return menu.name + "(" + menu.drink_name + ")";
        }
        return menu.name;
    }
}
