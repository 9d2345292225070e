/*
 * Shows one brand's menu from a third-party store in a pull-to-zoom list, opened from a parent
 * page inside MainActivity. withBrand supplies the parent and brand; onActivityCreated then builds
 * an empty list with its adapter and loads menus for the current address, the nearest store and
 * the brand id. The callback sets the header cover image and replaces the list contents when the
 * server returns at least one menu. The close button and loadData both hand control back to the
 * parent fragment through MainActivity.showFragment.
 */
package com.zensalio.client.ui.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsFragment;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.http.entities.BrandRestaurant;
import com.zensalio.client.http.entities.BrandStoreMenu;
import com.zensalio.client.http.entities.StoreMenu;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.ui.MainActivity;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.widget.PullZoomListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdarel.zkyutils.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class BrandRestaurantFragment extends AnalyticsFragment implements View.OnClickListener {
    PullZoomListView listView;
    MenuListAdapter menuAdapter;
    BrandRestaurant brand;
    /**
     * Shared with menuAdapter, which is built over this list and receives it again through
     * setMenus, so clear and addAll must act on this same instance.
     */
    List<StoreMenu> menuList;
    /**
     * The page shown again on close; it is set only by withBrand, so an instance created without
     * that call holds null here.
     */
    Fragment parentFragment;
    String logTag = getClass().getSimpleName();

    public BrandRestaurantFragment() {
    }

    /**
     * Must be called before onActivityCreated, since loadMenus reads brand.brand_id. Returns this
     * for chaining after the constructor. A copy the system recreates has no brand and loads
     * nothing; it stays in MainActivity's hidden container until a new page replaces it.
     */
    public BrandRestaurantFragment withBrand(Fragment parent, BrandRestaurant brand) {
        this.parentFragment = parent;
        this.brand = brand;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_brandres, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);
        listView = (PullZoomListView) getView().findViewById(R.id.list_view);
        menuList = new ArrayList<>();
        menuAdapter = new MenuListAdapter(this, menuList);
        listView.setAdapter(menuAdapter);
        // An instance without a brand skips the request, and its list stays empty.
        if (brand != null) loadMenus();
    }

    private void loadMenus() {
        Address address = AddressManager.getInstance(getContext()).getCurrentAddress();
        // Without a current address there is nothing to request, so a snackbar is shown and no
        // call is made.
        if (address.isNull()) {
            MyApplication.getInstance().showSnackbar(getView(), "address can not be null!");
            return;
        }
        Retrofit retrofit = RetrofitUtils.getRetrofit();
        retrofit.create(APIServices.class).get_thirdparty_menus(address.getLongitude(), address.getLatitude(),
                MyApplication.getInstance().getNearestStoreId(), brand.brand_id).enqueue(new Callback<BaseResponse<BrandStoreMenu>>() {
            @Override
            public void onResponse(Response<BaseResponse<BrandStoreMenu>> response, Retrofit retrofit) {
                if (!response.isSuccess()) {
                    ToastUtils.showToast(getContext(), response.message());
                    return;
                }
                if (!response.body().isSuccess()) {
                    ToastUtils.showToast(getContext(), response.body().getError());
                    return;
                }
                // The cover image is loaded on every successful answer, even when the menu list
                // comes back empty.
                ImageLoader.getInstance().displayImage(response.body().getResponseParams().brand_cover, listView.getHeaderImageView());
                // An empty menus list leaves the entries already shown in place rather than
                // clearing them.
                if (response.body().getResponseParams().menus.size() > 0) {
                    menuList.clear();
                    menuList.addAll(response.body().getResponseParams().menus);
                    menuAdapter.setMenus(menuList);
                    menuAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(logTag, ErrorMessages.getErrorMessage(t));
                // getContext is checked because the fragment may already be detached when the
                // failure arrives.
                if (getContext() != null) ToastUtils.showToast(getContext(), ErrorMessages.getErrorMessage(t));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showFragment(parentFragment);
                }
                break;
        }
    }

    @Override
    public void loadData() {
        // loadData fetches nothing; like the close button it switches back to the parent page.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFragment(parentFragment);
        }
    }

    /**
     * Lets other code redraw counts after cart changes without fetching again; it does nothing
     * before onActivityCreated has built the adapter.
     */
    public void notifyMenusChanged() {
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }
}
