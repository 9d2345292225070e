/*
 * Presents a list of Gift entries (side dishes or drinks) in a RecyclerView and tracks one chosen
 * row by its index. Both constructors fill the adapter's own list and decide whether a choice is
 * required. Binding shows each row's name, cover and price difference. Clicking a row's background
 * updates selectedPos, redraws every row with notifyDataSetChanged, then calls refresh on the
 * SideDishesDialogFragment, which can read the choice through getSelectGift. Position 0 gets its
 * own layout that carries a header.
 */
package com.zensalio.client.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalio.client.R;
import com.zensalio.client.http.entities.StoreMenu;
import com.zensalio.client.http.entities.StoreMenu.Gift;
import com.zensalio.client.ui.menu.SideDishesDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends RecyclerView.Adapter<GiftListAdapter.ViewHolder> {
    /**
     * Filled with addAll in the constructors and not changed by the adapter afterward.
     */
    List<Gift> DataSet = new ArrayList<>();
    private boolean isSideDishes = true;
    /**
     * Index of the chosen row, or -1 for none; -1 only arises when isRequired is false.
     */
    int selectedPos = 0;
    /**
     * When true, a click can move the selection but never clear it.
     */
    boolean isRequired;

    @Override
    public int getItemCount() {
        return this.DataSet.size();
    }

    // The first item uses the layout with a header.
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    SideDishesDialogFragment sideDishesDialogFragment;

    public GiftListAdapter(SideDishesDialogFragment sideDishesDialogFragment, List<StoreMenu.SideDishes> dataSet, boolean isSideDishes, boolean isRequired) {
        this.DataSet.addAll(dataSet);
        this.isSideDishes = isSideDishes;
        this.sideDishesDialogFragment = sideDishesDialogFragment;
        this.isRequired = isRequired;
        // A required choice starts on the first row; an optional one starts with nothing chosen.
        selectedPos = isRequired ? 0 : -1;
    }

    /**
     * Drinks are always required, and selectedPos keeps its default of 0, so the first drink
     * starts chosen; isSideDishes false makes the header use the second label.
     */
    public GiftListAdapter(SideDishesDialogFragment sideDishesDialogFragment, ArrayList<StoreMenu.Drinks> dataset) {
        this.DataSet.addAll(dataset);
        this.isSideDishes = false;
        isRequired = true;
        this.sideDishesDialogFragment = sideDishesDialogFragment;
    }

    public StoreMenu.Gift getSelectGift() {
        // Returns null when nothing is chosen, otherwise the entry at the chosen index.
        return selectedPos == -1 ? null : DataSet.get(selectedPos);
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        viewHolder.tv_name.setText(DataSet.get(i).name);
        if (!TextUtils
                .isEmpty(DataSet.get(i).cover)) {
            viewHolder.cover.setImageURI(Uri
                    .parse(DataSet.get(i).cover));
        }
        // A zero difference shows a fixed label instead of an amount; otherwise the difference
        // follows a fixed prefix, e.g. difference 3 shows the prefix then 3.
        if (DataSet.get(i).difference == 0) {
            viewHolder.tv_price.setText("免费");
        } else {
            viewHolder.tv_price.setText("加￥" + DataSet.get(i).difference);
        }

        // The background's selected state marks the chosen row, and the click handler reads it
        // back through v.isSelected().
        viewHolder.bg.setSelected(selectedPos == i);

        // Only the type-1 row, position 0, fills the header text.
        if (getItemViewType(i) == 1) {
            viewHolder.tv_header.setText(isSideDishes ? "搭配一" : "搭配二");
        }

        viewHolder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: when required with row 2 chosen, clicking row 2 changes nothing and
                // clicking row 4 moves the choice to 4; when optional, clicking the chosen row
                // sets -1. refresh runs after every click, even one that changed nothing.
                if (isRequired) {
                    if (!v.isSelected()) {
                        selectedPos = i;
                        notifyDataSetChanged();
                    }
                } else {
                    selectedPos = v.isSelected() ? -1 : i;
                    notifyDataSetChanged();
                }
                if (sideDishesDialogFragment != null)
                    sideDishesDialogFragment.refresh();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // View type 1 (position 0) inflates the layout with the header; every other row uses the
        // plain layout.
        View v = i == 1 ? LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_dish_or_drink3, viewGroup, false) : LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_dish_or_drink2, viewGroup, false);
        return new ViewHolder(v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView tv_name;
        TextView tv_price;
        TextView tv_header;
        LinearLayout bg;

        public ViewHolder(View v) {
            super(v);
            tv_header = (TextView) v.findViewById(R.id.header);
            tv_name = (TextView) v.findViewById(R.id.name);
            tv_price = (TextView) v.findViewById(R.id.price);
            cover = (SimpleDraweeView) v.findViewById(R.id.cover);
            bg = (LinearLayout) v.findViewById(R.id.dish_bg);
        }
    }
}
