/*
 * One category's page: it holds its StoreMenu list and turns it into StoreMenuRow rows for a
 * MenuAdapter in a RecyclerView. Menus can arrive before or after the view exists. setMenus stores
 * them and rebuilds the adapter data once the view is ready, and onActivityCreated builds rows
 * from whatever was stored.
 */
package com.zensalio.client.ui.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.adapter.MenuAdapter;
import com.zensalio.client.http.entities.StoreMenu;
import com.zensalio.client.http.entities.StoreMenuRow;

import java.util.ArrayList;
import java.util.List;

public class MenuListFragment extends Fragment {
    private RecyclerView recyclerView;
    private List<StoreMenu> menus;
    private MenuAdapter adapter;

    public MenuListFragment() {
    }

    /**
     * Cover types 1 and 2 each get their own row, inserted at the top, so they come first in
     * reverse order. Other menus fill rows two at a time. Example: a(0), L(1), b(0), c(0) gives
     * [L, (a,b), (c)]. A last odd menu gets a row with no sub-menu.
     */
    private List<StoreMenuRow> buildMenuItems() {
        List<StoreMenuRow> data = new ArrayList<>();
        if (menus == null || menus.isEmpty()) {
            return data;
        }
        StoreMenuRow pairRow = null;
        int i = 0;
        // i counts only paired menus, so large items in between do not break the pairing.
        for (StoreMenu menu : menus) {
            switch (menu.cover_type) {
                case 1:
                case 2: {
                    StoreMenuRow largeRow = new StoreMenuRow();
                    largeRow.setMenu(menu);
                    data.add(0, largeRow);
                    break;
                }
                default:
                    if (i % 2 == 0) {
                        pairRow = new StoreMenuRow();
                        pairRow.setMenu(menu);
                    } else {
                        pairRow.setSubMenu(menu);
                        data.add(pairRow);
                        pairRow = null;
                    }
                    i += 1;
                    break;
            }
        }
        if (i % 2 != 0) {
            data.add(pairRow);
        }
        return data;
    }

    public void notifyDataChanged() {
        // Requires onActivityCreated to have run, since the adapter is created there.
        adapter.notifyDataSetChanged();
    }

    public void setMenus(List<StoreMenu> menus) {
        this.menus = menus;
        // Before the view exists the list is only stored; onActivityCreated builds the rows from
        // it.
        if (recyclerView != null) {
            adapter.getDataSet().clear();
            adapter.getDataSet().addAll(buildMenuItems());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setHasFixedSize(true);
        adapter = new MenuAdapter(getActivity(), buildMenuItems());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView, since it is cast and returned as the whole
        // view.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.info_details_fragment, container, false);
        return recyclerView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // This hint can arrive before the view exists, so a null view is skipped. When the
            // page is visible and has no rows, a snackbar is shown.
            if (getView() != null && adapter.getItemCount() == 0) {
                MyApplication.getInstance().showSnackbar(getView().getRootView(), "当前地址未获取到美食");
            }
        }
    }
}
