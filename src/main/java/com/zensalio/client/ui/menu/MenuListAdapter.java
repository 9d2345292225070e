/*
 * Turns a flat list of StoreMenu into list rows and binds each row's views and buttons. setMenus
 * runs groupMenus once, so every later lookup by position, from getView and from the click
 * listeners, goes through the grouped menus list. getView inflates by row type, caches a
 * MenuViewHolder in the view's tag and calls bindView, which attaches fresh listeners holding the
 * row position on every bind.
 */
package com.zensalio.client.ui.menu;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalio.client.R;
import com.zensalio.client.http.entities.StoreMenu;
import com.zensalio.client.http.entities.StoreMenuRow;
import com.galdarel.zkyutils.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the menu list. Each row is a StoreMenuRow holding one menu and, for paired rows, a second
 * menu shown in the right half. The fragment is kept so click listeners can reach its context.
 */
class MenuListAdapter extends BaseAdapter {
    /**
     * Kept for its context, which the add listeners use for the address check and message strings.
     */
    final BrandRestaurantFragment adapterFragment;

    public MenuListAdapter(BrandRestaurantFragment fragment, List<StoreMenu> menus) {
        adapterFragment = fragment;
        setMenus(menus);
    }
    /**
     * Grouped rows, replaced as a whole by setMenus and read by position from the click listeners
     * when they fire.
     */
    List<StoreMenuRow> menus;
    /**
     * Reads every value from the row at position, so a recycled holder is fully reset: cover,
     * text, counter visibility and listeners are all set on each call.
     */
    private void bindView(final MenuViewHolder holder, int position) {
        StoreMenuRow row = menus.get(position);
        final StoreMenu menu = row.getMenu();
        // An empty or null cover clears the image instead of leaving the previous row's picture on
        // a recycled view.
        if (!TextUtils.isEmpty(menu.cover)) {
            holder.coverImage.setImageURI(Uri.parse(menu.cover));
        } else {
            holder.coverImage.setImageURI(null);
        }
        holder.coverImage.setOnClickListener(new MenuItemClickListener(this, position));
        holder.title.setText(menu.name);
        holder.price.setText("￥" + menu.price);
        // With a zero sum the minus button and count are hidden but keep their space, and
        // background resource 0 removes the bar background.
        holder.minusButton.setVisibility(menu.getDealSum() == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.countView.setVisibility(menu.getDealSum() == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.bar.setBackgroundResource(menu.getDealSum() == 0 ? 0 : R.drawable.menu_handler_bg);
        holder.countView.setText(String.valueOf(menu.getDealSum()));
        holder.addButton.setOnClickListener(new MenuAddClickListener(this, position, holder));
        holder.minusButton.setOnClickListener(new MenuMinusClickListener(this, position, holder));
        // Only a main menu of cover type 0 or 3 gets the right half; subContainer is null when the
        // inflated layout has no menu_right view.
        if (menu.cover_type == 0 || menu.cover_type == 3) {
            if (holder.subContainer != null) {
                final StoreMenu subMenu = row.getSubMenu();
                // The last row of an odd number of paired menus has no sub menu, so its right half
                // is hidden.
                if (subMenu == null) {
                    holder.subContainer.setVisibility(View.INVISIBLE);
                } else {
                    holder.subContainer.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(subMenu.cover)) {
                        holder.subCoverImage.setImageURI(Uri.parse(subMenu.cover));
                    } else {
                        holder.subCoverImage.setImageURI(null);
                    }
                    holder.subCoverImage.setOnClickListener(new SubMenuItemClickListener(this, position));
                    holder.subTitle.setText(subMenu.name);
                    holder.subPrice.setText("￥" + subMenu.price);
                    holder.subMinusButton.setVisibility(subMenu.getDealSum() == 0 ? View.INVISIBLE : View.VISIBLE);
                    holder.subCountView.setVisibility(subMenu.getDealSum() == 0 ? View.INVISIBLE : View.VISIBLE);
                    holder.subBar.setBackgroundResource(subMenu.getDealSum() == 0 ? 0 : R.drawable.menu_handler_bg);
                    holder.subCountView.setText(String.valueOf(subMenu.getDealSum()));
                    holder.subAddButton.setOnClickListener(new SubMenuAddClickListener(this, position, holder));
                    holder.subMinusButton.setOnClickListener(new SubMenuMinusClickListener(this, position, holder));
                }
            }
        } else {
            if (holder.subContainer != null) {
                holder.subContainer.setVisibility(View.INVISIBLE);
            }
        }
    }
    /*
    * Cover types 1 and 2 get a row of their own at the top,
    * all other menus are paired two to a row.
    * */
    private List<StoreMenuRow> groupMenus(List<StoreMenu> storeMenus) {
        // Example: menus A(type 1), B(0), C(2), D(0), E(3) give rows C, A, [B, D], [E]. Each
        // single row is inserted at index 0, so later singles end up above earlier ones, while
        // paired menus keep their order.
        List<StoreMenuRow> rows = new ArrayList<>();
        if (storeMenus != null && !storeMenus.isEmpty()) {
            // Counts only paired menus. An even count means the next one starts a new row; an odd
            // count means it fills the pending row's right half.
            int pairedCount = 0;
            StoreMenuRow pairRow = null;
            for (int i = 0; i < storeMenus.size(); i++) {
                StoreMenu menu = storeMenus.get(i);
                switch (menu.cover_type) {
                    case 1:
                    case 2:
                        StoreMenuRow singleRow = new StoreMenuRow();
                        singleRow.setMenu(menu);
                        // continue moves to the next menu without touching pairedCount, so single
                        // rows never shift the pairing.
                        rows.add(0, singleRow);
                        continue;
                    default:
                        if (pairedCount % 2 == 0) {
                            pairRow = new StoreMenuRow();
                            pairRow.setMenu(menu);
                        } else {
                            pairRow.setSubMenu(menu);
                            rows.add(pairRow);
                            pairRow = null;
                        }
                        pairedCount++;
                        break;
                }
            }
            // An odd count leaves one started row unfinished, and it is appended with no sub menu.
            if (pairedCount % 2 != 0) {
                rows.add(pairRow);
            }
        }
        return rows;
    }
    /**
     * Picks one of three layouts by getItemViewType, so a convertView handed back by the list
     * matches the row's type.
     */
    public View inflateView(ViewGroup parent, int position) {
        View v;
        switch (getItemViewType(position)) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list_item_covertype_0, parent, false);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list_item_covertype_1, parent, false);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list_item_covertype_3, parent, false);
                break;
        }
        return v;
    }
    /**
     * Rebuilds the rows from the flat list; a null or empty list gives zero rows. It does not call
     * notifyDataSetChanged itself.
     */
    public void setMenus(List<StoreMenu> menus) {
        this.menus = groupMenus(menus);
    }
    @Override
    public int getCount() {
        return menus.size();
    }
    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * The type is the row's layout, picked by its main menu's cover type: 1, 2, or 0 for any other.
     */
    @Override
    public int getItemViewType(int position) {
        int coverType = menus.get(position).getMenu().cover_type;
        return coverType == 1 || coverType == 2 ? coverType : 0;
    }
    @Override
    public int getViewTypeCount() {
        // Must stay at 3 because getItemViewType returns 0, 1 or 2, and the list needs every type
        // below this count to recycle views by type.
        return 3;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MenuViewHolder holder;
        // A view is inflated only when none is recycled. Recycling stays within one type, so the
        // cached holder's fields fit the layout.
        if (convertView == null) {
            convertView = inflateView(parent, position);
            holder = new MenuViewHolder(this);
            holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.menu_image);
            holder.title = (TextView) convertView.findViewById(R.id.menu_title);
            holder.price = (TextView) convertView.findViewById(R.id.menu_price);
            holder.minusButton = (ImageView) convertView.findViewById(R.id.menu_min_button);
            holder.addButton = (ImageView) convertView.findViewById(R.id.menu_add_button);
            holder.countView = (TextView) convertView.findViewById(R.id.menu_count_view);
            holder.bar = (LinearLayout) convertView.findViewById(R.id.menu_bar);
            // Null for layouts without a right half. The sub fields are then left null, and
            // bindView checks subContainer before using them.
            holder.subContainer = convertView.findViewById(R.id.menu_right);

            if (holder.subContainer != null) {
                holder.subCoverImage = (SimpleDraweeView) convertView.findViewById(R.id.menu_image1);
                holder.subTitle = (TextView) convertView.findViewById(R.id.menu_title1);
                holder.subPrice = (TextView) convertView.findViewById(R.id.menu_price1);
                holder.subMinusButton = (ImageView) convertView.findViewById(R.id.menu_min_button1);
                holder.subAddButton = (ImageView) convertView.findViewById(R.id.menu_add_button1);
                holder.subCountView = (TextView) convertView.findViewById(R.id.menu_count_view1);
                holder.subBar = (LinearLayout) convertView.findViewById(R.id.menu_bar1);
            }
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }
        bindView(holder, position);

        if (position == this.menus.size() - 1) {
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), 50);
        } else {
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), 0);
        }

        // The last row ends with 6 dp of bottom padding, converted to pixels. Other rows get 0,
        // which also clears padding left over on a recycled view.
        if (position == this.menus.size() - 1) {
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
                    convertView.getPaddingRight(),
                    DensityUtils.dipToPx(convertView.getContext(), 6.0F));
        } else {
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
                    convertView.getPaddingRight(),
                    0);
        }
        return convertView;
    }
}
