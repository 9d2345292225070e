/*
 * Starts MainActivity for users placed at chosen points and checks what the home screen loads: the
 * area intro with its minimum and fee, the category menu, the cart counters, store, dish and area
 * rules, the brand hall and broadcasts. userAt saves addresses through AddressService and waits
 * until AddressManager holds them all. start fills a and controller, which tearDown finishes and
 * destroys. row and shows poll until pages or text appear, and select switches the address and
 * reloads by pausing and resuming.
 */
package com.zensalio.client.ui;

import static com.zensalio.client.Helpers.assertStarted;
import static com.zensalio.client.Helpers.login;
import static com.zensalio.client.Helpers.next;
import static com.zensalio.client.Helpers.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.igexin.sdk.PushManager;
import com.zensalio.client.Helpers;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.Start;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.adapter.MenuAdapter;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.NearestStore;
import com.zensalio.client.http.entities.Product;
import com.zensalio.client.http.entities.StoreMenu;
import com.zensalio.client.http.entities.StoreMenuRow;
import com.zensalio.client.http.interfaces.AddressService;
import com.zensalio.client.ui.address.AddressListActivity;
import com.zensalio.client.ui.menu.BeyondAreaFragment;
import com.zensalio.client.ui.menu.BrandRestaurantFragment;
import com.zensalio.client.ui.menu.BrandStadiumFragment;
import com.zensalio.client.ui.menu.LoadingFragment;
import com.zensalio.client.ui.menu.MenuFragment;
import com.zensalio.client.ui.menu.MenuListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The home screen's jobs, each from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * Each point is latitude then longitude; the tests find the area intro at OWN_AREA, a resting
     * store at STORE3 and no delivery at FAR.
     */
    static final double[] OWN_AREA = {39.9487, 116.3975}, STORE1 = {39.9042, 116.4074}, STORE3 = {39.9833, 116.316}, FAR = {40.5, 116.4};
    ActivityController<MainActivity> controller;
    MainActivity a;

    /** A logged-in user whose saved addresses (at these points, the first selected) AddressManager has loaded. */
    static void userAt(String phone, double[]... points) throws Exception {
        String token = login(phone);
        AddressService s = RetrofitUtils.getRetrofit().create(AddressService.class);
        // addAddress takes longitude before latitude, hence p[1], p[0]; the house number is the
        // latitude, e.g. 39.9487号, which the home screen later shows.
        for (double[] p : points) s.addAddress(token, 0, 1, "张三", phone, "街", "大厦", p[0] + "号", p[1], p[0]).execute();
        AddressManager am = AddressManager.getInstance(RuntimeEnvironment.getApplication());
        am.requestAddresses();
        // Waits for exactly as many addresses as points, so all are loaded before the first is
        // used as the selected one.
        until("addresses", () -> am.getAddresses().size() == points.length);
    }

    /**
     * The label names the wait that timed out.
     */
    static void until(String what, BooleanSupplier ok) {
        assertTrue(what, Helpers.until(ok));
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    @After
    public void tearDown() {
        // A test that never called start leaves a null, and there is nothing to tear down.
        if (a == null) return;
        // Screens that finished themselves, e.g. after logout, are only destroyed.
        if (!a.isFinishing()) a.finish();
        controller.pause().stop().destroy();
    }

    Fragment in(int container) {
        return a.getSupportFragmentManager().findFragmentById(container);
    }

    /** Waits for the category pages of the store's menu; returns the row at i of the category's list. */
    View row(int category, int i) {
        // fragments and each page's list fill only after the store menu loads and lays out, so
        // every step is checked before the next is read.
        until("menu rows", () -> a.fragments != null && a.fragments.get(category) != null && a.fragments.get(category).getView() != null
                && ((RecyclerView) a.fragments.get(category).getView()).getChildCount() > i);
        return ((RecyclerView) a.fragments.get(category).getView()).getChildAt(i);
    }

    void shows(String text) {
        until(text, () -> Start.describe(a).contains(text));
    }

    void drainStarted() {
        while (next() != null) ;
    }

    @Test
    public void homeInOwnAreaShowsMinimumAndFeeThenMenu() throws Exception {
        userAt("13900070101", OWN_AREA);
        start();
        // The wait needs btn_ok enabled, which happens once the minimum and fee have arrived.
        until("area intro", () -> in(R.id.menu_container) instanceof BeyondAreaFragment && a.findViewById(R.id.btn_ok).isEnabled());
        // The address line is the building plus the number userAt made from the latitude.
        assertEquals("大厦" + OWN_AREA[0] + "号", text(a, R.id.tv_address));
        assertEquals("60", text(a, R.id.starting_price));
        assertEquals("5", text(a, R.id.deliver_fee));
        a.findViewById(R.id.btn_ok).performClick();
        until("menu", () -> in(R.id.menu_container) instanceof MenuFragment);
    }

    /** The area intro left before the store's minimum and fee arrive: their answer finds no views and is dropped. */
    @Test
    public void areaIntroLeftBeforeItsPricesArrive() throws Exception {
        // Only a login and a nearest store with id 1 are set up; the intro asks for that store's
        // prices.
        login("13900070121");
        NearestStore store = new NearestStore();
        store.store_id = 1;
        MyApplication.getInstance().setNearestStore(store);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BeyondAreaFragment intro = new BeyondAreaFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, intro).commitNow();
        // The add and removal both commit at once, so the intro's request is still running when
        // its view is gone.
        host.getSupportFragmentManager().beginTransaction().remove(intro).commitNow();
        // Zero running calls means the answer came back and found no view to fill.
        until("answer", () -> RetrofitUtils.getRetrofit().client().getDispatcher().getRunningCallCount() == 0);
        Start.idle(200);
        assertNull(intro.getView());
    }

    @Test
    public void homeOfflineShowsRetryThatAsksAgain() throws Exception {
        userAt("13900070102", STORE1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the home screen reports it and stays on LoadingFragment; the
        // saved NetworkInfo is put back before retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        shows("请检查网络连接状态");
        assertTrue(in(R.id.menu_container) instanceof LoadingFragment);
        shadowOf(cm).setActiveNetworkInfo(online);
        a.findViewById(R.id.btn_refresh).performClick();
        until("menu after retry", () -> in(R.id.menu_container) instanceof MenuFragment);
    }

    @Test
    public void firstLocatedAddressLoadsTheStoreAndAddingAsksForAnAddress() throws Exception {
        // No address is saved, so the home screen shows the located address.
        login("13900070103");
        start();
        row(2, 0).findViewById(R.id.menu_add_button).performClick();
        shows(a.getString(R.string.address_list_isempty));
        AddressManager am = AddressManager.getInstance(a);
        assertEquals(am.getLastLocation().getAddrStr(), text(a, R.id.tv_address));
    }

    @Test
    public void topMenuAndActionBarNavigate() throws Exception {
        userAt("13900070104", STORE1);
        start();
        // row(1, 0) only waits for the menu; draining then lets each click below be checked on its
        // own.
        row(1, 0);
        drainStarted();
        ViewGroup top = (ViewGroup) a.findViewById(R.id.TopMenuView);
        top.getChildAt(0).performClick();
        assertStarted(SuperPrivilegeActivity.class, next());
        a.findViewById(R.id.iv_left).performClick();
        assertStarted(PersonFloatBoxActivity.class, next());
        a.findViewById(R.id.rl_center).performClick();
        assertStarted(AddressListActivity.class, next());
        a.findViewById(R.id.iv_right).performClick();
        assertStarted(ProductsPlusActivity.class, next());
        top.getChildAt(1).performClick();
        // The second top item opens no screen, only a message.
        shows("活动筹备中，要不来个正价先，其实也不贵");
        top.getChildAt(2).performClick();
        Start.idle(100);
        assertTrue(in(R.id.container) instanceof BrandStadiumFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.container).getVisibility());
    }

    @Test
    public void categoryMenuHasATabPerCategoryAndRowsByCoverType() throws Exception {
        userAt("13900070105", STORE1);
        start();
        // Page 1 row 0 has a large cover and no right half, page 1 row 1 has one dish and hides
        // its right half, and page 2 row 0 holds a pair.
        View big = row(1, 0), single = row(1, 1), pair = row(2, 0);
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("面食", text(tabs.getTabAt(1).getCustomView(), R.id.tv_tab_text));
        assertEquals("宫保鸡丁饭", text(big, R.id.menu_title));
        assertNull(big.findViewById(R.id.menu_right));
        assertEquals("红烧牛肉饭", text(single, R.id.menu_title));
        assertEquals(View.INVISIBLE, single.findViewById(R.id.menu_right).getVisibility());
        assertEquals("老北京炸酱面", text(pair, R.id.menu_title));
        assertEquals("兰州牛肉拉面", text(pair, R.id.menu_title1));
    }

    /** A large cover between the two dishes of a pair gets its row on top, and the pair stays whole. */
    @Test
    public void largeCoverBetweenAPairKeepsThePair() {
        List<StoreMenu> menus = new ArrayList<>();
        // Cover types 0, 1, 0 put the type-1 dish between the two others.
        for (int type : new int[]{0, 1, 0}) {
            StoreMenu m = new StoreMenu();
            m.cover_type = type;
            menus.add(m);
        }
        MenuListFragment page = new MenuListFragment();
        page.setMenus(menus);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        List<StoreMenuRow> rows = ((MenuAdapter) ((RecyclerView) page.getView()).getAdapter()).getDataSet();
        // Three dishes make two rows: the type-1 dish gets its own row first, and dishes 0 and 2
        // become menu and sub-menu of the second.
        assertEquals(2, rows.size());
        assertSame(menus.get(1), rows.get(0).getMenu());
        assertSame(menus.get(0), rows.get(1).getMenu());
        assertSame(menus.get(2), rows.get(1).getSubMenu());
    }

    @Test
    public void addAndRemoveDishesKeepCountsCartAndMinimum() throws Exception {
        userAt("13900070106", OWN_AREA);
        start();
        until("area intro", () -> a.findViewById(R.id.btn_ok) != null && a.findViewById(R.id.btn_ok).isEnabled());
        a.findViewById(R.id.btn_ok).performClick();
        View r = row(2, 0), cart = a.findViewById(R.id.shopping_cart);
        r.findViewById(R.id.menu_add_button).performClick();
        assertEquals("1", text(r, R.id.menu_count_view));
        assertEquals("1份", text(a, R.id.order_sum));
        assertEquals("￥18", text(a, R.id.price_sum));
        // The minimum is 60, so after one dish at 18 the hint asks for 60 − 18 = 42 more.
        assertEquals("还差￥42起送", text(a, R.id.hint));
        assertTrue(cart.isSelected());
        cart.performClick();
        Start.idle(200);
        // Below the minimum the cart opens no sheet.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("CheckoutDialogFragment"));
        // Five more taps would make 6; the limit holds the count at 5.
        for (int i = 0; i < 5; i++) r.findViewById(R.id.menu_add_button).performClick();
        shows("超过本次订单限购次数");
        assertEquals("5份", text(a, R.id.order_sum));
        r.findViewById(R.id.menu_min_button).performClick();
        assertEquals("4", text(r, R.id.menu_count_view));
        assertEquals("￥72", text(a, R.id.price_sum));
        // One off leaves 4 × 18 = 72, over the 60 minimum, so the hint hides and the cart sheet
        // opens.
        assertEquals(View.GONE, a.findViewById(R.id.hint).getVisibility());
        cart.performClick();
        Start.idle(200);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("CheckoutDialogFragment"));
    }

    @Test
    public void storeDishAndAreaRulesGiveTheirMessages() throws Exception {
        userAt("13900070107", STORE1, STORE3, FAR);
        start();
        row(2, 0);
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(2);
        row(3, 0).findViewById(R.id.menu_add_button).performClick();
        shows("菜品售罄！已被吃货抢光！");
        // Address 1 leads to store 3, which is resting; address 2 is one no store delivers to.
        select(1, 3);
        row(2, 0).findViewById(R.id.menu_add_button).performClick();
        shows("临时休息，下次再来过招");
        select(2, 3);
        row(2, 0).findViewById(R.id.menu_add_button).performClick();
        shows(a.getString(R.string.can_not_deliver));
    }

    /** Picks saved address i as the address list would, and comes back to the home screen. */
    void select(int i, int storeId) {
        AddressManager am = AddressManager.getInstance(a);
        am.setSelectedAddress(am.getAddresses().get(i));
        // Keeps the current list so the wait can see it replaced.
        Object old = a.fragments;
        // Pausing and resuming makes the home screen take up the selected address and load that
        // store's menu.
        controller.pause().resume();
        until("new store menu", () -> a.fragments != old && MyApplication.getInstance().getNearestStoreId() == storeId);
    }

    @Test
    public void dishDetailsOpenFromTheCoverAndAddAndRemove() throws Exception {
        userAt("13900070108", STORE1);
        start();
        // Tapping the cover image, not the add button, opens the details dialog.
        row(2, 0).findViewById(R.id.menu_image).performClick();
        FragmentManager fm = a.getSupportFragmentManager();
        until("details", () -> fm.findFragmentByTag("FoodDetailsDialogFragment") != null && fm.findFragmentByTag("FoodDetailsDialogFragment").getView() != null);
        View d = fm.findFragmentByTag("FoodDetailsDialogFragment").getView();
        d.findViewById(R.id.menu_add_button).performClick();
        assertEquals("1", text(d, R.id.menu_count_view));
        assertEquals("1份", text(d, R.id.order_sum));
        // Adding in the details updates both the dialog's counters and the home screen's cart.
        assertEquals("1份", text(a, R.id.order_sum));
        d.findViewById(R.id.menu_min_button).performClick();
        assertEquals("0", text(d, R.id.menu_count_view));
        assertEquals(0, MyApplication.getInstance().getTotalDealCount());
    }

    @Test
    public void comboDishTakesASideDishAndDrink() throws Exception {
        userAt("13900070109", STORE1);
        start();
        row(1, 0).findViewById(R.id.menu_add_button).performClick();
        FragmentManager fm = a.getSupportFragmentManager();
        until("side dishes", () -> fm.findFragmentByTag("SideDishesDialogFragment") != null && fm.findFragmentByTag("SideDishesDialogFragment").getView() != null
                && ((RecyclerView) fm.findFragmentByTag("SideDishesDialogFragment").getView().findViewById(R.id.rv_sidedisher)).getChildCount() > 1);
        View d = fm.findFragmentByTag("SideDishesDialogFragment").getView();
        ((RecyclerView) d.findViewById(R.id.rv_sidedisher)).getChildAt(1).findViewById(R.id.dish_bg).performClick();
        d.findViewById(R.id.menu_add_button).performClick();
        assertEquals("1", text(d, R.id.menu_count_view));
        assertEquals("[{\"menu_id\":101,\"amount\":1,\"side_dish\":202,\"drink\":301}]", MyApplication.getInstance().toJson());
        // The combo with this side dish and drink costs 25.
        assertEquals("￥25", text(a, R.id.price_sum));
    }

    @Test
    public void brandMenuFromTheHallAddsAndBackLeaves() throws Exception {
        userAt("13900070110", STORE1);
        start();
        row(1, 0);
        ((ViewGroup) a.findViewById(R.id.TopMenuView)).getChildAt(2).performClick();
        until("brands", () -> a.findViewById(R.id.recycler_view) != null && ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildCount() == 2);
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.recycler_view);
        assertEquals("川香阁", text(grid.getChildAt(0), R.id.brand_name));
        grid.getChildAt(0).performClick();
        until("brand menu", () -> in(R.id.container) instanceof BrandRestaurantFragment && in(R.id.container).getView().findViewById(R.id.menu_add_button) != null);
        View menu = in(R.id.container).getView();
        assertEquals("麻辣香锅", text(menu, R.id.menu_title));
        menu.findViewById(R.id.menu_add_button).performClick();
        assertEquals("1", text(menu, R.id.menu_count_view));
        assertEquals("￥38", text(a, R.id.price_sum));
        menu.findViewById(R.id.menu_min_button).performClick();
        assertEquals(0, MyApplication.getInstance().getTotalDealCount());
        // The first back returns from the brand menu to the hall; the second hides container and
        // shows the home screen again.
        a.onBackPressed();
        Start.idle(100);
        assertTrue(in(R.id.container) instanceof BrandStadiumFragment);
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.root_view).getVisibility());
    }

    /** The system recreates the home screen while a brand's menu shows: the brandless copy loads nothing, the home screen shows. */
    @Test
    public void brandMenuRecreatedBySystemLeavesTheHomeScreen() throws Exception {
        userAt("13900070122", STORE1);
        start();
        row(1, 0);
        ((ViewGroup) a.findViewById(R.id.TopMenuView)).getChildAt(2).performClick();
        until("brands", () -> a.findViewById(R.id.recycler_view) != null && ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildCount() == 2);
        ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        until("brand menu", () -> in(R.id.container) instanceof BrandRestaurantFragment);
        // recreate builds a new activity, so a is read from the controller again.
        controller.recreate();
        a = controller.get();
        Start.idle(500);
        // The fragment comes back in container, yet the home screen stays visible.
        assertTrue(in(R.id.container) instanceof BrandRestaurantFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.root_view).getVisibility());
    }

    @Test
    public void newNoticeAndLogoutBroadcastsReachTheHomeScreen() throws Exception {
        userAt("13900070111", STORE1);
        start();
        row(1, 0);
        for (int i = 1; i < 5; i++) NoticeManager.getInstance(a).removeNotice(i);
        // Clearing notices 1 to 4 and saving an empty Product keeps other screens from opening
        // first.
        UserSession.saveProduct(a, new Product());
        drainStarted();
        // A type-4 payload makes the home screen open ProductsPlusActivity; next() is polled
        // because the start comes later.
        assertTrue(PushManager.getInstance().sendPayload(a, "{\"type\":4}".getBytes()));
        until("products plus", () -> {
            Intent started = next();
            return started != null && ProductsPlusActivity.class.getName().equals(started.getComponent().getClassName());
        });
        // The zensalio_logout broadcast finishes the home screen.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("zensalio_logout"));
        Start.idle(100);
        assertTrue(a.isFinishing());
    }
}
