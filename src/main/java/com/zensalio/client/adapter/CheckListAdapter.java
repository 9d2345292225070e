/*
 * Shows the shopping cart as a checkout list whose rows change cart quantities in place.
 * initDatSet flattens the application's cartMenus into one list of plain menus and gift sets. Each
 * row's add and reduce buttons edit deal_num on those cart objects, then call addMenu or
 * removeMenu on the application and ask the optional CheckoutDialogFragment to refresh its total.
 * The rows point at the same objects held in cartMenus, so the counts change there too.
 */
package com.zensalio.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.http.entities.StoreMenu;
import com.zensalio.client.ui.menu.CheckoutDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ViewHolder> {
    /**
     * Mixed list of StoreMenu and StoreMenu.WithGift; the class of each element decides its view
     * type.
     */
    private List<Object> DataSet;
    private Context mContext;
    /**
     * Optional; when null the buttons still change the cart, but no total is refreshed.
     */
    CheckoutDialogFragment dialogFragment;

    public CheckListAdapter(Context context) {
        mContext = context;
        initDatSet();
    }

    /**
     * Rebuilt whenever a row's count reaches zero. A menu with gifts contributes only its gift
     * sets whose deal_num is above zero, never the menu itself. A menu without gifts is added
     * whatever its count. For example, a menu with gift sets at 2 and 0 yields one row, the set at
     * 2.
     */
    final void initDatSet() {
        DataSet = new ArrayList<>();
        for (StoreMenu menu : MyApplication.getInstance().cartMenus) {
            if (menu.hasGifts()) {
                for (StoreMenu.WithGift gift : menu.withGifts) {
                    if (gift.deal_num > 0) {
                        DataSet.add(gift);
                    }
                }
            } else {
                DataSet.add(menu);
            }
        }
    }

    public List<Object> getDataSet() {
        return DataSet;
    }

    @Override
    public int getItemCount() {
        return DataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a gift set row and 0 a plain menu row; onCreateViewHolder and onBindViewHolder
        // both branch on this value.
        if (DataSet.get(position) instanceof StoreMenu.WithGift)
            return 1;
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Gift rows use the layout with a side dish line, which is filled from the set's name.
        if (viewType == 1)
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_food_with_sidedish, parent, false));
        else return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_food, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            final StoreMenu.WithGift gift = (StoreMenu.WithGift) DataSet.get(position);
            holder.title.setText(gift.belongMenu.name);
            holder.num.setText(String.valueOf(gift.deal_num));
            // Price of the gift set at its current count, not of the parent menu.
            holder.price_sum.setText("￥" + ErrorMessages.formatFloat(gift.getTotalPriceOfSets()));
            holder.sub_title.setText(gift.getName());

            holder.btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //是否可以购买
                    if (!gift.belongMenu.canBuyNow()) {
                        MyApplication.getInstance().showSnackbar(v.getRootView(), gift.belongMenu.getError());
                        return;
                    }

                    // The count is raised before the limit check. With limits 3 and deal_num 3 it
                    // becomes 4, is set back to 3, a snackbar is shown and the method returns, so
                    // neither the row text nor the application cart changes.
                    gift.deal_num++;

                    //数量不能超过限购数量
                    if (gift.deal_num > gift.belongMenu.limits) {
                        gift.deal_num = gift.belongMenu.limits;
                        MyApplication.getInstance().showSnackbar(v.getRootView(), "超过本次订单限购次数");
                        return;
                    }

                    // Reached only after a successful increment: the row is updated directly
                    // without notifying the adapter, and the parent menu is passed to addMenu.
                    holder.num.setText(String.valueOf(gift.deal_num));
                    holder.price_sum.setText("￥" + ErrorMessages.formatFloat(gift.getTotalPriceOfSets()));
                    MyApplication.getInstance().addMenu(gift.belongMenu, true);
                    if (dialogFragment != null)
                        dialogFragment.refreshTotal();
                }
            });

            holder.btn_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    gift.deal_num--;

                    // Clamps the count at zero, so pressing reduce on an empty row leaves it at 0.
                    if (gift.deal_num <= 0)
                        gift.deal_num = 0;

                    holder.num.setText(String.valueOf(gift.deal_num));
                    holder.price_sum.setText("￥" + ErrorMessages.formatFloat(gift.getTotalPriceOfSets()));
                    MyApplication.getInstance().removeMenu(gift.belongMenu, true);

                    // A gift set at zero is dropped when the list is rebuilt, since initDatSet
                    // keeps only sets with deal_num above zero.
                    if (gift.deal_num == 0) {
                        initDatSet();
                    }

                    // Rebinds every row, which also picks up a list rebuilt after a count reached
                    // zero.
                    notifyDataSetChanged();
                    if (dialogFragment != null)
                        dialogFragment.refreshTotal();

                }
            });
        } else {
            // Plain menu rows follow the same steps, applying the buyability check and the limit
            // to the menu itself and pricing with getPriceSum.
            final StoreMenu menu = (StoreMenu) DataSet.get(position);

            holder.title.setText(menu.name);
            holder.num.setText(String.valueOf(menu.deal_num));
            holder.price_sum.setText("￥" + ErrorMessages.formatFloat(menu.getPriceSum()));

            holder.btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //是否可以购买
                    if (!menu.canBuyNow()) {
                        MyApplication.getInstance().showSnackbar(v.getRootView(), menu.getError());
                        return;
                    }

                    menu.deal_num++;

                    //数量不能超过限购数量
                    if (menu.deal_num > menu.limits) {
                        menu.deal_num = menu.limits;
                        MyApplication.getInstance().showSnackbar(v.getRootView(), "超过本次订单限购次数");
                        return;
                    }

                    holder.num.setText(String.valueOf(menu.deal_num));
                    holder.price_sum.setText("￥" + ErrorMessages.formatFloat(menu.getPriceSum()));
                    MyApplication.getInstance().addMenu(menu, true);
                    if (dialogFragment != null)
                        dialogFragment.refreshTotal();
                }
            });

            holder.btn_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.deal_num--;

                    if (menu.deal_num <= 0)
                        menu.deal_num = 0;


                    holder.num.setText(String.valueOf(menu.deal_num));
                    holder.price_sum.setText("￥" + ErrorMessages.formatFloat(menu.getPriceSum()));
                    MyApplication.getInstance().removeMenu(menu, true);

                    // Unlike a gift set, a menu without gifts is re-added by initDatSet at any
                    // count, so whether it leaves the list depends on what removeMenu does to
                    // cartMenus.
                    if (menu.deal_num == 0) {
                        initDatSet();
                    }

                    notifyDataSetChanged();
                    if (dialogFragment != null)
                        dialogFragment.refreshTotal();

                }
            });
        }
    }

    /**
     * Set by the checkout dialog so that row changes can update its total; it may be left unset.
     */
    public void setDialogFragment(CheckoutDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    /**
     * Both row layouts are looked up with the same ids; sub_title is only filled for gift rows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, sub_title, price_sum, num;

        ImageView btn_reduce, btn_add;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            sub_title = (TextView) itemView.findViewById(R.id.sub_title);
            price_sum = (TextView) itemView.findViewById(R.id.price_sum);
            num = (TextView) itemView.findViewById(R.id.menu_count_view);
            btn_reduce = (ImageView) itemView.findViewById(R.id.menu_min_button);
            btn_add = (ImageView) itemView.findViewById(R.id.menu_add_button);
        }
    }
}
