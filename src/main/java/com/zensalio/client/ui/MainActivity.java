/*
 * Runs the main ordering screen: it watches the current delivery address, asks the server for the
 * nearest store when that address's id changes, and puts a loading, menu or out-of-area fragment
 * into the menu container. A cart listener set on the application object sends cart changes back
 * here, where the bottom bar is redrawn and the menu lists are refreshed, and where the checkout,
 * side-dish and details dialogs are opened by tag. A second container covers the root view for
 * detail screens, and notices are turned off while it shows. NoticeManager is turned on in
 * onResume and off in onPause, and it is asked for its next notice when tabs are laid out, after
 * resume, when a tip is dismissed and when a notice is broadcast. Logout and new-notice local
 * broadcasts are received from onCreate until the activity finishes or is destroyed.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.zensalio.client.GetuiReceiver;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.base.AnalyticsFragment;
import com.zensalio.client.cache.AddressListener;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.BaseResponseList;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.http.entities.MyInfo;
import com.zensalio.client.http.entities.NearestStore;
import com.zensalio.client.http.entities.NoticeOfProductPlus;
import com.zensalio.client.http.entities.Product;
import com.zensalio.client.http.entities.StoreMenu;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.receiver.LogoutBroadcastReceiver;
import com.zensalio.client.receiver.LogoutListener;
import com.zensalio.client.receiver.NewNoticeBroadcastReceiver;
import com.zensalio.client.receiver.NewNoticeListener;
import com.zensalio.client.ui.address.AddressListActivity;
import com.zensalio.client.ui.menu.BeyondAreaFragment;
import com.zensalio.client.ui.menu.BrandRestaurantFragment;
import com.zensalio.client.ui.menu.BrandStadiumFragment;
import com.zensalio.client.ui.menu.CheckoutDialogFragment;
import com.zensalio.client.ui.menu.FoodDetailsDialog;
import com.zensalio.client.ui.menu.LoadingFragment;
import com.zensalio.client.ui.menu.MenuCallback;
import com.zensalio.client.ui.menu.MenuFragment;
import com.zensalio.client.ui.menu.MenuListFragment;
import com.zensalio.client.ui.menu.SideDishesDialogFragment;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.HighLightTipBuilder;
import com.zensalio.client.common.TipClickListener;
import com.zensalio.client.common.TipPosition;
import com.zensalio.client.common.TipPositioner;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.widget.AddressActionBar;
import com.zensalio.client.widget.MainActivityTopMenuView;
import com.zensalio.client.widget.MenuClickListener;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galdarel.zkyutils.util.DensityUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements AddressListener so AddressManager can call back on location and address-list changes
 * while the activity is resumed, and MenuCallback so menu fragments can hand over their page
 * fragments and report their layout.
 */
public class MainActivity extends AnalyticsActivity implements AddressListener, MenuCallback {

    private Toolbar toolbar;
    private TextView priceSumView;
    private TextView orderSumView;
    private TextView hintView;
    /**
     * Bottom cart bar; its selected state marks a total below the starting price, and its click
     * listener refuses checkout while it is selected.
     */
    View shoppingCartView;
    // 当前正在请求最近商家
    public boolean isRequestingStore = false;
    /**
     * Page fragments handed over by the menu through setFragments; refreshFragments casts every
     * value to MenuListFragment, so only that type may be stored here. It stays null until the
     * menu reports them, and onPostResume skips notices while it is null or empty.
     */
    SparseArray<Fragment> fragments;
    private AddressActionBar addressView;
    private MainActivityTopMenuView topMenuView;
    /**
     * Id of the address the last store request was sent for, starting at 0; updateDefaultAddress
     * compares the current address with it, so the cart is cleared and a store requested only when
     * the id changes. It is set when the request is sent, so a failed request is not repeated by a
     * resume alone.
     */
    private long addressId;
    /**
     * Shared image options: the same placeholder for loading, empty and failed images, memory and
     * disc caching, and RGB_565 decoding, which takes two bytes per pixel instead of four.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.float_box)
            .showImageForEmptyUri(R.drawable.float_box)
            .showImageOnFail(R.drawable.float_box)
            .cacheInMemory(true)
            .cacheOnDisc(true) // 文件
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    private LogoutBroadcastReceiver logoutReceiver;
    private NewNoticeBroadcastReceiver newNoticeReceiver;
    String logTag = "MainActivity";

    /**
     * Redraws the bottom bar from the item count and the total price. The price text shrinks from
     * 22sp to 18sp when the formatted price contains a decimal point, so text reading 12.5 gets
     * the smaller size and text reading 12 the larger. With a starting price of 20 and a total of
     * 12.5, the hint shows the 7.5 still missing and the bar is selected, which the click listener
     * set in initCartViews treats as not ready for checkout.
     */
    private void updateCartSummary(int count, float price) {
        if (count <= 0) { // 选取数量不够，隐藏购物车试图
            shoppingCartView.setVisibility(View.GONE);
        } else { // 选取了数量，显示购物车试图
            shoppingCartView.setVisibility(View.VISIBLE);
        }
        priceSumView.setText("￥" + ErrorMessages.formatFloat(price));
        priceSumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ErrorMessages.formatFloat(price).contains(".") ? 18f : 22f);
        orderSumView.setText(count + "份");
        // The starting-price hint is shown only when the application reports the address as in its
        // own area; otherwise the bar is never greyed.
        if (MyApplication.getInstance().isInOwnArea()) { // 提示起送价
            if (price >= MyApplication.getInstance().getStartingPrice().min_money) {
                hintView.setVisibility(View.GONE);
                shoppingCartView.setSelected(false);
            } else {
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(String.format("还差￥%s起送", ErrorMessages.formatFloat(MyApplication.getInstance().getStartingPrice().min_money - price)));
                shoppingCartView.setSelected(true); // 价格小于起送价是修正为灰色背景
            }
        } else {
            shoppingCartView.setSelected(false);
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a highlight tip over the given tab view; a click that dismisses it goes straight on to
     * the address tip, so the two tips appear one after the other.
     */
    private void showCartTip(View cartView) {
        new HighLightTipBuilder(MainActivity.this)
                .setShape(1)
                .setMaskColor(0xe5000000)
                .setClickListener(new TipClickListener() {
                    @Override
                    public void onClick() {
                        showAddressTip();
                    }
                })
                .addHighlight(cartView, R.layout.high_light_txt02, new TipPositioner() {
                    @Override
                    public void onPositioned(float centerX, float centerY, RectF rectF, TipPosition pos) {
                        // Places the tip 132dp left of the view's horizontal centre and 32dp below
                        // it. For a view spanning 100 to 200px at a density of 2, x is 150 - 264 =
                        // -114, which is not positive, so the tip starts at the view's left edge,
                        // 100.
                        float x = rectF.left + rectF.width() / 2 - DensityUtils.dipToPx(MainActivity.this, 132);
                        pos.left = x > 0 ? x : rectF.left;
                        pos.top = rectF.bottom + DensityUtils.dipToPx(MainActivity.this, 32);
                    }
                }).show();
    }

    /**
     * Loads the store for an address, but does nothing for a null or empty address or while a
     * request is pending. A loading fragment is added to the menu container first, and a
     * successful response replaces everything in that container with the result fragment. The
     * store is saved on the application object before isInOwnArea is read.
     */
    private void requestNearestStore(final Address address) {
        if (address == null || address.isNull()) return;
        if (isRequestingStore) return;
        // 显示加载视图
        getSupportFragmentManager().beginTransaction().add(R.id.menu_container, new LoadingFragment(), "LoadingsFragment").commit();
        // Without a network the loading fragment stays and only a snackbar appears;
        // isRequestingStore and addressId are left unchanged, so the next updateDefaultAddress or
        // retryNearestStore tries again.
        if (!DensityUtils.isNetworkAvailable(getApplicationContext())) {
            MyApplication.getInstance().showSnackbar(shoppingCartView, "请检查网络连接状态");
        } else {
            isRequestingStore = true;
            addressId = address.getId();
            APIServices api = RetrofitUtils.getRetrofit().create(APIServices.class);
            api.nearst_store(address.getLongitude(), address.getLatitude(), "", false).enqueue(new Callback<BaseResponse<NearestStore>>() {
                @Override
                public void onFailure(Throwable throwable) {
                    isRequestingStore = false;
                    Log.e(logTag, ErrorMessages.getErrorMessage(throwable));
                }

                @Override
                public void onResponse(Response<BaseResponse<NearestStore>> response, Retrofit retrofit) {
                    // Cleared on every response; an unsuccessful one leaves the loading fragment
                    // in place, and retryNearestStore can send the request again.
                    isRequestingStore = false;
                    if (response.isSuccess() && response.body().isSuccess()) {
                        NearestStore nearestStore = response.body().getResponseParams();
                        MyApplication.getInstance().setNearestStore(nearestStore);
                        if (MyApplication.getInstance().isInOwnArea()) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, new BeyondAreaFragment()).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, new MenuFragment().setStore(nearestStore)).commit();
                        }
                        System.gc();
                    }
                }
            });
        }
    }

    /**
     * Opens the details dialog unless one with the same tag is already added, so repeated taps
     * open at most one. The dialog gets a blur radius of 12 and a down-scale factor of 6; the
     * side-dish and checkout dialogs get 3 and 30.
     */
    private void showFoodDetailsDialog(StoreMenu storeMenu) {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("FoodDetailsDialogFragment");
        if (fragment == null || !fragment.isAdded()) {
            FoodDetailsDialog dialog = new FoodDetailsDialog();
            dialog.setStoreMenu(storeMenu);
            Bundle args = new Bundle();
            args.putInt("bundle_key_blur_radius", 12);
            args.putFloat("bundle_key_down_scale_factor", 6f);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "FoodDetailsDialogFragment");
        }
    }

    /**
     * Same single-instance check as the details dialog, under its own tag.
     */
    private void showSideDishesDialog(StoreMenu storeMenu) {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("SideDishesDialogFragment");
        if (fragment == null || !fragment.isAdded()) {
            SideDishesDialogFragment dialog = new SideDishesDialogFragment();
            dialog.setStoreMenu(storeMenu);
            Bundle args = new Bundle();
            args.putInt("bundle_key_blur_radius", 3);
            args.putFloat("bundle_key_down_scale_factor", 30f);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "SideDishesDialogFragment");
        }
    }

    /**
     * Both receivers are registered in onCreate and unregistered in finish(), or in onDestroy when
     * the system destroys the activity without it; a logout broadcast
     * finishes this activity.
     */
    private void registerReceivers() {
        // Calls finish(), which unregisters both receivers itself.
        logoutReceiver = new LogoutBroadcastReceiver(new LogoutListener() {
            @Override
            public void onLogout() {
                MainActivity.this.finish();
            }
        });
        // Each new-notice broadcast asks the shared NoticeManager for its next notice.
        newNoticeReceiver = new NewNoticeBroadcastReceiver(new NewNoticeListener() {
            @Override
            public void onNewNotice() {
                com.galdarel.zkyutils.util.LogUtils.debug("GetuiReceiver", "newNoticeBroadcastReceiver");
                NoticeManager.getInstance(MainActivity.this).showNextNotice();
            }
        });
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(
                logoutReceiver,
                logoutReceiver.getFilter()
        );
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(
                newNoticeReceiver,
                newNoticeReceiver.getFilter()
        );
    }

    /**
     * Refreshes the saved account and profile using the session token. The application's enabled
     * flag is true only when vip_services holds an entry under key "1" whose available field is
     * set; a missing map, an empty map or a missing entry all give false. A failure is only logged
     * and leaves the values saved earlier in place.
     */
    private void fetchMyInfo() {
        RetrofitUtils.getRetrofit().create(APIServices.class)
                .getMyInfo(UserSession.getToken(getApplicationContext()))
                .enqueue(new Callback<BaseResponse<MyInfo>>() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(logTag, ErrorMessages.getErrorMessage(throwable));
                    }

                    @Override
                    public void onResponse(Response<BaseResponse<MyInfo>> response, Retrofit retrofit) {
                        if (response.isSuccess() && response.body().isSuccess()) { // 更新用户信息
                            MyInfo myInfo = response.body().getResponseParams();
                            UserSession.saveAccount(getApplicationContext(), myInfo.account);
                            UserSession.saveMyInfo(getApplicationContext(), myInfo);
                            LogUtils.e("My Info:" + myInfo.account);
                            MyApplication.getInstance().enabled = myInfo.vip_services != null &&
                                    myInfo.vip_services.size() > 0 &&
                                    myInfo.vip_services.get("1") != null &&
                                    myInfo.vip_services.get("1").available;
                        }
                    }
                });
    }

    /**
     * Compares only the first product returned: when its cover differs from the saved product's
     * cover, the product is saved, marked as new, queued as a notice and shown at once. An empty
     * list, an unsuccessful response or a failure changes nothing.
     */
    private void fetchProductsPlus() {
        String token = UserSession.getToken(getApplicationContext());
        RetrofitUtils.getRetrofit()
                .create(APIServices.class)
                .requestProductsPlus(token)
                .enqueue(new Callback<BaseResponseList<Product>>() {

                    @Override
                    public void onFailure(Throwable throwable) {
                    }

                    @Override
                    public void onResponse(Response<BaseResponseList<Product>> response, Retrofit retrofit) {
                        if (response.isSuccess() && response.body().isSuccess() && !response.body().getResponseParams().isEmpty()) {
                            Product product = response.body().getResponseParams().get(0);
                            Product savedProduct = UserSession.getProduct(getApplicationContext());
                            if (!product.cover.equals(savedProduct.cover)) {
                                UserSession.saveProduct(MainActivity.this, product);
                                UserSession.setProductPlusHasNew(MainActivity.this, true);
                                NoticeManager.getInstance(MainActivity.this).addNotice(new NoticeOfProductPlus(product));
                                NoticeManager.getInstance(MainActivity.this).showNextNotice();
                            }
                        }
                    }
                });
    }

    /**
     * Binds the bottom bar, which stays hidden until a positive count is reported, and installs
     * the cart listener on the application object, through which menu fragments reach this
     * activity.
     */
    private void initCartViews() {
        // 初始化底部购物车
        shoppingCartView = findViewById(R.id.shopping_cart);
        shoppingCartView.setVisibility(View.GONE);
        priceSumView = (TextView) findViewById(R.id.price_sum);
        hintView = (TextView) findViewById(R.id.hint);
        hintView.setVisibility(View.GONE);
        orderSumView = (TextView) findViewById(R.id.order_sum);
        shoppingCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected bar means the total is below the starting price, so the click is
                // ignored; onCheckoutRequested opens the dialog without this check.
                if (!view.isSelected()) showCheckoutDialog();
            }
        });
        MyApplication.getInstance().setCartListener(new StoreMenuListener() {
            @Override
            public void onCheckoutRequested() {
                showCheckoutDialog();
            }

            @Override
            public void onLimitReached(StoreMenu storeMenu) {
                MyApplication.getInstance().showSnackbar(shoppingCartView, "超过本次订单限购次数");
            }

            @Override
            public void onMessage(String str) {
                MyApplication.getInstance().showSnackbar(shoppingCartView, str);
            }

            @Override
            public void onCartChanged(int cartSum, float cartPriceSum, boolean refreshMenus) {
                updateCartSummary(cartSum, cartPriceSum);
                // The menu lists are redrawn only when the caller asks for it; the bar is updated
                // every time.
                if (refreshMenus) {
                    refreshFragments();
                }
            }

            @Override
            public void onSideDishesRequested(StoreMenu storeMenu) {
                showSideDishesDialog(storeMenu);
            }

            @Override
            public void onMenuDetailsRequested(StoreMenu storeMenu) {
                showFoodDetailsDialog(storeMenu);
            }
        });
    }

    /**
     * Notifies each page fragment that is currently added and skips the others. When the overlay
     * container is visible and holds a BrandRestaurantFragment, that fragment is notified as well.
     */
    final void refreshFragments() {
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                MenuListFragment fragment = (MenuListFragment) fragments.valueAt(i);
                if (fragment.isAdded()) fragment.notifyDataChanged();
            }
        }
        if (findViewById(R.id.container).getVisibility() == View.VISIBLE) {
            AnalyticsFragment detailsFragment = (AnalyticsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            if (detailsFragment != null && detailsFragment instanceof BrandRestaurantFragment) {
                ((BrandRestaurantFragment) detailsFragment).notifyMenusChanged();
            }
        }
    }

    /**
     * The toolbar must be found before initToolbar runs, because that installs it as the action
     * bar. The right view opens the stadium fragment in the overlay container, and the middle view
     * only shows a snackbar.
     */
    private void initTopMenu() {
        topMenuView = (MainActivityTopMenuView) findViewById(R.id.TopMenuView);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        initToolbar();
        topMenuView.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new BrandStadiumFragment());
            }
        });
        topMenuView.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(view.getContext(), SuperPrivilegeActivity.class));
            }
        });
        topMenuView.setMiddleViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().showSnackbar(v.getRootView(), "活动筹备中，要不来个正价先，其实也不贵");
            }
        });
    }

    /**
     * Replaces the action bar title with the address view. Its centre click opens the address
     * list, and on return onResume reads the current address again.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        addressView = new AddressActionBar(getApplicationContext());
        actionBar.setCustomView(addressView);
        addressView.setMenuClick(new MenuClickListener() {
            @Override
            public void onLeftClick() {
                Intent intent = new Intent(MainActivity.this, PersonFloatBoxActivity.class);
                startActivity(intent);
            }

            @Override
            public void onRightClick() {
                openProductsPlus();
            }

            @Override
            public void onCenterClick() {
                startActivity(new Intent(getApplicationContext(), AddressListActivity.class));
            }
        });
    }

    final void openProductsPlus() {
        startActivity(new Intent(this, ProductsPlusActivity.class));
    }

    /**
     * Runs on resume and on AddressManager callbacks. The view shows the current address, but the
     * cart is cleared and a store requested only for a non-empty address whose id differs from
     * addressId: going from address 5 to 7 clears the cart and sends a request, while a repeat
     * callback for 7 does nothing.
     */
    private void updateDefaultAddress() {
        Address defaultAdd = AddressManager.getInstance(getApplicationContext()).getCurrentAddress();
        addressView.setDefaultAddress(defaultAdd); // 设置地址
        if (!defaultAdd.isNull()) { // 有默认地址
            if (defaultAdd.getId() != addressId) { // 地址有更新
                MyApplication.getInstance().clearCart(); // 清空购物车
                requestNearestStore(defaultAdd); // 请求最近点
            }
        }
    }

    /**
     * Second tip in the sequence that showCartTip starts. Dismissing it resets the menu's tab
     * selection, removes notice 1, which onMenuFragmentReady marked as on display, and asks for
     * the next notice.
     */
    final void showAddressTip() {
        new HighLightTipBuilder(this)
                .setMaskColor(0xe5000000)
                .setClickListener(new TipClickListener() {
                    @Override
                    public void onClick() {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_container);
                        if (fragment instanceof MenuFragment) {
                            ((MenuFragment) fragment).resetTabSelection();
                        }
                        NoticeManager.getInstance(MainActivity.this).removeNotice(1);
                        NoticeManager.getInstance(MainActivity.this).showNextNotice();
                    }
                })
                .addHighlight(addressView.findViewById(R.id.tv_address), R.layout.high_light_txt01,
                        new TipPositioner() {
                            @Override
                            public void onPositioned(float maskWidth, float maskHeight, RectF viewRect, TipPosition tipPosition) {
                                // The tip sits 55dp right of the address text's left edge and 30dp
                                // below its bottom.
                                tipPosition.left = viewRect.left + DensityUtils.dipToPx(MainActivity.this, 55);
                                tipPosition.top = viewRect.bottom + DensityUtils.dipToPx(MainActivity.this, 30);
                            }
                        }).show();
    }

    @Override
    public void setFragments(SparseArray<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public void onLocationChanged(LatLng location) {
        updateDefaultAddress();
    }

    @Override
    public void onAddressError(String error) {
        MyApplication.getInstance().showSnackbar(orderSumView, error);
    }

    @Override
    public void onAddressesLoaded(List<Address> addresses) {
        updateDefaultAddress();
    }

    /**
     * Shows a detail screen over the main view: the root view becomes invisible rather than gone,
     * the overlay container becomes visible, and notices stay off until showRootView turns them
     * back on.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
        findViewById(R.id.root_view).setVisibility(View.INVISIBLE);
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        NoticeManager.getInstance(this).setEnabled(false);
    }

    @Override
    public void onLocationError(String error) {
        MyApplication.getInstance().showSnackbar(orderSumView, error);
    }

    @Override
    public void finish() {
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(logoutReceiver);
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(newNoticeReceiver);
        super.finish();
    }

    @Override
    public void onTabsLaidOut() {
        NoticeManager.getInstance(this).showNextNotice();
    }

    /**
     * Reverses showFragment; notices are turned back on before the next one is requested.
     */
    public void showRootView() {
        findViewById(R.id.container).setVisibility(View.GONE);
        findViewById(R.id.root_view).setVisibility(View.VISIBLE);
        NoticeManager.getInstance(this).setEnabled(true);
        NoticeManager.getInstance(this).showNextNotice(); // 恢复自动显示
    }

    /**
     * Opens checkout only if no dialog with this tag is already added, as the other dialogs do.
     */
    public void showCheckoutDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("CheckoutDialogFragment");
        if (dialog == null || !dialog.isAdded()) {
            CheckoutDialogFragment checkoutDialogFragment = new CheckoutDialogFragment();
            Bundle args = new Bundle();
            args.putInt("bundle_key_blur_radius", 3);
            args.putFloat("bundle_key_down_scale_factor", 30f);
            checkoutDialogFragment.setArguments(args);
            checkoutDialogFragment.show(getSupportFragmentManager(), "CheckoutDialogFragment");
        }
    }

    /**
     * Retries with the current address; while a request is pending it only shows a busy snackbar
     * instead of sending another.
     */
    public void retryNearestStore() {
        if (isRequestingStore) {
            MyApplication.getInstance().showSnackbar(shoppingCartView, "拼命加载中...");
        } else {
            requestNearestStore(AddressManager.getInstance(getApplicationContext()).getCurrentAddress());
        }
    }

    /**
     * Starts the tip sequence only when the menu container holds a MenuFragment whose tab view
     * exists, and marks notice 1 as on display first; showAddressTip removes that notice when the
     * sequence ends.
     */
    public void onMenuFragmentReady() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_container);
        if (fragment instanceof MenuFragment) {
            if (((MenuFragment) fragment).getTabTextView() != null) {
                NoticeManager.getInstance(this).getNotice(1).setOnDisplay(true);
                showCartTip(((MenuFragment) fragment).getTabTextView());
            }
        }
    }

    /**
     * While the overlay container is visible, back does not leave the activity: it calls loadData
     * on the fragment in the container, or does nothing if there is none. Otherwise the default
     * back handling applies.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.container).getVisibility() == View.VISIBLE) {
            AnalyticsFragment detailsFragment = (AnalyticsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            if (detailsFragment != null) {
                detailsFragment.loadData();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Views and the cart listener are set up before the profile and product requests start, and
     * then the receivers are registered. No store is requested here, because the onResume that
     * follows calls updateDefaultAddress.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initTopMenu();
        initCartViews();
        fetchMyInfo();
        GetuiReceiver.bindCidtoUser(
                MainActivity.this,
                PushManager.getInstance().getClientid(getApplicationContext())
        );
        fetchProductsPlus();
        registerReceivers();
        NoticeManager.getInstance(MainActivity.this).setUndeliveredCheckPending(true);
    }

    /**
     * Any notice still on screen is dismissed so none outlives this activity. The receivers are
     * unregistered here too, for a destroy that finish() did not precede.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeManager.getInstance(getApplicationContext()).dismissDisplayedNotices();
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(logoutReceiver);
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(newNoticeReceiver);
    }

    /**
     * Stops address callbacks and notices while the activity is not in front; onResume restores
     * both.
     */
    @Override
    public void onPause() {
        super.onPause();
        AddressManager.getInstance(getApplicationContext()).remove(this);
        NoticeManager.getInstance(MainActivity.this).setEnabled(false);
    }

    @Override
    protected void onPostResume() {
        // Asks for the next notice only after the menu has handed over at least one page fragment.
        super.onPostResume();
        if (fragments != null && fragments.size() > 0) {
            NoticeManager.getInstance(MainActivity.this).showNextNotice();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NoticeManager.getInstance(MainActivity.this).setEnabled(true);
        AddressManager.getInstance(getApplicationContext()).add(this);
        updateDefaultAddress();
    }
}
