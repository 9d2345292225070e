/*
 * Shows store menu rows, each holding a main StoreMenu and, for cover types 0 and 3, an optional
 * second one on the right. The main menu's cover_type is the view type and picks the layout.
 * Binding fills the image, title, price and count for each menu and wires add and reduce buttons.
 * These buttons change deal_num directly and report to MyApplication through addMenu and
 * removeMenu. For menus with gifts they hand off to notifySideDishesRequested or
 * notifyCheckoutRequested instead. The adapter keeps the caller's list itself, so getDataSet
 * returns that same list with the updated counts.
 */
package com.zensalio.client.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.http.entities.StoreMenu;
import com.zensalio.client.http.entities.StoreMenuRow;
import com.galdarel.zkyutils.util.DensityUtils;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {


    /**
     * The list passed to the constructor is stored as is, so the caller and this adapter share it.
     */
    List<StoreMenuRow> DataSet;
    Context mContext;

    public MenuAdapter(Context mContext, List<StoreMenuRow> dataset) {
        this.mContext = mContext;
        this.DataSet = dataset;
    }


    @Override
    public int getItemCount() {
        return DataSet.size();
    }


    public List<StoreMenuRow> getDataSet() {
        return DataSet;
    }

    @Override
    public int getItemViewType(int position) {
        // The main menu's cover_type decides which layout a row gets; holders are reused only
        // between rows of the same type.
        return DataSet.get(position).getMenu().cover_type;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        StoreMenu menu = DataSet.get(i).getMenu();
        // Setting null clears an image left over from a reused holder.
        if (!TextUtils.isEmpty(menu.cover))
            holder.menu_image.setImageURI(Uri.parse(menu.cover));
        else
            holder.menu_image.setImageURI(null);

        holder.menu_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the row up again at click time, using the position captured when the row
                // was bound.
                MyApplication.getInstance().notifyMenuDetailsRequested(DataSet.get(i).getMenu());
            }
        });
        holder.menu_title.setText(menu.name);
        holder.menu_price.setText("￥" + ErrorMessages.formatFloat(menu.price));

        // When getDealSum is 0, the reduce button and count are hidden and the bar has no
        // background; otherwise all three show, with the count text showing the same sum.
        holder.btn_reduce.setVisibility(menu.getDealSum() == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.num.setVisibility(menu.getDealSum() == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.menu_bar.setBackgroundResource(menu.getDealSum() == 0 ? 0 : R.drawable.menu_handler_bg);
        holder.num.setText(String.valueOf(menu.getDealSum()));
        holder.btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: empty address list, outside the delivery area, then
                // canBuyMenu; the first that fails shows its message and nothing is counted.
                if (AddressManager.getInstance(mContext).isAddressEmpty()) {
                    MyApplication.getInstance().showCartMessage(mContext.getString(R.string.address_list_isempty));
                } else if (!MyApplication.getInstance().isInArea()) {
                    MyApplication.getInstance().showCartMessage(mContext.getString(R.string.can_not_deliver));
                } else {
                    // Reads the menu at click time rather than using the one captured at bind.
                    StoreMenu menu = DataSet.get(i).getMenu();
                    if (!MyApplication.getInstance().canBuyMenu(menu))
                        MyApplication.getInstance().showCartMessage(MyApplication.getInstance().getMenuError(menu));
                    else {
                        // A menu with gifts is not counted here; it is passed to notifySideDishesRequested
                        // instead.
                        if (menu.hasGifts()) {
                            MyApplication.getInstance().notifySideDishesRequested(menu);
                        } else {
                            // Going up from zero shows the reduce button, count and bar
                            // background, matching what binding shows for a nonzero sum.
                            if (menu.deal_num == 0) {
                                holder.btn_reduce.setVisibility(View.VISIBLE);
                                holder.num.setVisibility(View.VISIBLE);
                                holder.menu_bar.setBackgroundResource(R.drawable.menu_handler_bg);
                            }
                            // The count is raised first and clamped afterwards. With limits 2 and
                            // deal_num 2, it becomes 3 and is then set back to 2. In that case
                            // notifyLimitReached runs instead of addMenu, and the count text is left
                            // as it was.
                            menu.deal_num++;
                            if (menu.deal_num > menu.limits) {
                                menu.deal_num = menu.limits;
                                MyApplication.getInstance().notifyLimitReached(menu);
                            } else {
                                holder.num.setText(menu.deal_num + "");
                                MyApplication.getInstance().addMenu(menu);
                            }
                        }
                    }
                }

            }
        });
        holder.btn_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A menu with gifts goes to notifyCheckoutRequested instead of being decremented.
                if (DataSet.get(i).getMenu().hasGifts()) {
                    MyApplication.getInstance().notifyCheckoutRequested();
                } else {
                    // Decrements, then clamps at 0; e.g. deal_num 1 becomes 0, hides the controls
                    // and shows 0. removeMenu is called for every click on a menu without gifts.
                    DataSet.get(i).getMenu().deal_num--;
                    if (DataSet.get(i).getMenu().deal_num <= 0) {
                        DataSet.get(i).getMenu().deal_num = 0;
                        holder.btn_reduce.setVisibility(View.INVISIBLE);
                        holder.num.setVisibility(View.INVISIBLE);
                        holder.menu_bar.setBackgroundResource(0);
                    }
                    holder.num.setText(DataSet.get(i).getMenu().deal_num + "");
                    MyApplication.getInstance().removeMenu(DataSet.get(i).getMenu());
                }

            }
        });

        // Only cover types 0 and 3 show a second menu item on the right.
        if (getItemViewType(i) == 0 || getItemViewType(i) == 3) {
            // subView is null when the inflated layout has no menu_right view, and then none of
            // the right-side fields are looked up.
            if (holder.subView != null) {
                StoreMenu menu1 = DataSet.get(i).getSubMenu();
                // A row without a sub menu hides the right half rather than leaving earlier
                // content visible.
                if (menu1 == null) {
                    holder.subView.setVisibility(View.INVISIBLE);
                } else {
                    holder.subView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(menu1.cover))
                        holder.menu_image1.setImageURI(Uri.parse(menu1.cover));
                    else
                        holder.menu_image1.setImageURI(null);
                    holder.menu_image1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyApplication.getInstance().notifyMenuDetailsRequested(DataSet.get(i).getSubMenu());
                        }
                    });
                    holder.menu_title1.setText(menu1.name);
                    holder.menu_price1.setText("￥" + ErrorMessages.formatFloat(menu1.price));
                    holder.btn_reduce1.setVisibility(menu1.getDealSum() == 0 ? View.INVISIBLE : View.VISIBLE);
                    holder.num1.setVisibility(menu1.getDealSum() == 0 ? View.INVISIBLE : View.VISIBLE);
                    holder.menu_bar1.setBackgroundResource(menu1.getDealSum() == 0 ? 0 : R.drawable.menu_handler_bg);
                    holder.num1.setText(String.valueOf(menu1.getDealSum()));
                    // Follows the same checks and counting as the left add button, applied to
                    // getSubMenu and the right-side views.
                    holder.btn_add1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AddressManager.getInstance(mContext).isAddressEmpty()) {
                                MyApplication.getInstance().showCartMessage(mContext.getString(R.string.address_list_isempty));
                            } else if (!MyApplication.getInstance().isInArea()) {
                                MyApplication.getInstance().showCartMessage(mContext.getString(R.string.can_not_deliver));
                            } else {
                                StoreMenu menu = DataSet.get(i).getSubMenu();
                                if (!MyApplication.getInstance().canBuyMenu(menu))
                                    MyApplication.getInstance().showCartMessage(MyApplication.getInstance().getMenuError(menu));
                                else {
                                    // A sub menu with gifts also goes to notifySideDishesRequested
                                    // without changing deal_num.
                                    if (menu.hasGifts()) {
                                        MyApplication.getInstance().notifySideDishesRequested(menu);
                                    } else {
                                        if (menu.deal_num == 0) {
                                            holder.btn_reduce1.setVisibility(View.VISIBLE);
                                            holder.num1.setVisibility(View.VISIBLE);
                                            holder.menu_bar1.setBackgroundResource(R.drawable.menu_handler_bg);
                                        }
                                        menu.deal_num++;
                                        if (menu.deal_num > menu.limits) {
                                            menu.deal_num = menu.limits;
                                            MyApplication.getInstance().notifyLimitReached(menu);
                                        } else {
                                            holder.num1.setText(menu.deal_num + "");
                                            MyApplication.getInstance().addMenu(menu);
                                        }
                                    }
                                }

                            }
                        }
                    });
                    // Mirrors the left reduce button for the sub menu, clamping deal_num at 0 and
                    // hiding the right-side controls when it gets there.
                    holder.btn_reduce1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (DataSet.get(i).getSubMenu().hasGifts()) {
                                MyApplication.getInstance().notifyCheckoutRequested();
                            } else {
                                DataSet.get(i).getSubMenu().deal_num--;
                                if (DataSet.get(i).getSubMenu().deal_num <= 0) {
                                    DataSet.get(i).getSubMenu().deal_num = 0;
                                    holder.btn_reduce1.setVisibility(View.INVISIBLE);
                                    holder.num1.setVisibility(View.INVISIBLE);
                                    holder.menu_bar1.setBackgroundResource(0);
                                }
                                holder.num1.setText(DataSet.get(i).getSubMenu().deal_num + "");
                                MyApplication.getInstance().removeMenu(DataSet.get(i).getSubMenu());
                            }

                        }
                    });
                }
            }
        } else {
            // Rows of other cover types hide any right-side view their layout contains.
            if (holder.subView != null)
                holder.subView.setVisibility(View.INVISIBLE);
        }
        // Extra bottom padding for the last item only.
        if (i == DataSet.size() - 1)
            holder.rootView.setPadding(holder.rootView.getPaddingLeft(), holder.rootView.getPaddingTop(), holder.rootView.getPaddingRight(), DensityUtils.dipToPx(mContext, 6.0F));
        else
            holder.rootView.setPadding(holder.rootView.getPaddingLeft(), holder.rootView.getPaddingTop(), holder.rootView.getPaddingRight(), 0);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        // Cover type 1 uses the covertype_0 layout, 2 uses covertype_1, and every other value,
        // including 0 and 3, uses covertype_3.
        switch (i) {
            case 1:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_list_item_covertype_0, viewGroup, false);
                break;
            case 2:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_list_item_covertype_1, viewGroup, false);
                break;
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_list_item_covertype_3, viewGroup, false);
        }
        return new ViewHolder(v);
    }

    /**
     * Holds the views of one row; the fields ending in 1 belong to the right-side menu.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        SimpleDraweeView menu_image;
        TextView menu_title;
        TextView menu_price;
        ImageView btn_reduce;
        ImageView btn_add;
        TextView num;
        LinearLayout menu_bar;

        /**
         * Stays null when the layout has no menu_right view, and so do all the right-side fields
         * below it.
         */
        View subView;
        SimpleDraweeView menu_image1;
        TextView menu_title1;
        TextView menu_price1;
        ImageView btn_reduce1;
        ImageView btn_add1;
        TextView num1;
        LinearLayout menu_bar1;

        public ViewHolder(View v) {
            super(v);
            rootView = v;
            menu_image = (SimpleDraweeView) v.findViewById(R.id.menu_image);
            menu_title = (TextView) v.findViewById(R.id.menu_title);
            menu_price = (TextView) v.findViewById(R.id.menu_price);
            btn_reduce = (ImageView) v.findViewById(R.id.menu_min_button);
            btn_add = (ImageView) v.findViewById(R.id.menu_add_button);
            num = (TextView) v.findViewById(R.id.menu_count_view);
            menu_bar = (LinearLayout) v.findViewById(R.id.menu_bar);

            subView = v.findViewById(R.id.menu_right);
            if (subView != null) {
                menu_image1 = (SimpleDraweeView) v.findViewById(R.id.menu_image1);
                menu_title1 = (TextView) v.findViewById(R.id.menu_title1);
                menu_price1 = (TextView) v.findViewById(R.id.menu_price1);
                btn_reduce1 = (ImageView) v.findViewById(R.id.menu_min_button1);
                btn_add1 = (ImageView) v.findViewById(R.id.menu_add_button1);
                num1 = (TextView) v.findViewById(R.id.menu_count_view1);
                menu_bar1 = (LinearLayout) v.findViewById(R.id.menu_bar1);
            }
        }
    }
}
