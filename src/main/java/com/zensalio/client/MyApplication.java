/*
 * Process-wide singleton that starts the app's SDKs and keeps app-wide state for the ordering
 * screens. onCreate publishes the instance, reads manifest meta-data, then initializes the Baidu
 * map SDK, the chat SDK (main process only), the image loader and push. It also holds the nearest
 * store, the starting price and the shopping cart, a list of StoreMenu entries; every cart change
 * reports fresh totals to one StoreMenuListener. Store-dependent checks such as canBuyMenu,
 * getMenuError and isInArea treat a missing nearest store as unable to sell and out of area.
 */
package com.zensalio.client;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.EMChat;
import com.zensalio.client.http.entities.NearestStore;
import com.zensalio.client.http.entities.StartingPrice;
import com.zensalio.client.http.entities.StoreMenu;
import com.zensalio.client.ui.StoreMenuListener;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.galdarel.zkyutils.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyApplication extends BaseApplication {
    /**
     * Assigned at the start of onCreate, so getInstance returns null before the application has
     * been created.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Filled from the BONREE_APP_KEY manifest meta-data entry by loadMetaData; stays null if that
     * entry is absent or the lookup fails.
     */
    public String bonreeAppKey;

    /**
     * Null until setNearestStore is called; every accessor below checks for null before reading
     * it.
     */
    private NearestStore nearestStore;
    public StartingPrice startingPrice;
    /**
     * At most one listener at a time; setCartListener replaces it. Cart and notify methods skip
     * the callback while it is null, so changes made then are not reported.
     */
    StoreMenuListener cartListener;
    /**
     * addMenu keeps one entry per menu id by updating an existing entry instead of adding a second
     * one.
     */
    public List<StoreMenu> cartMenus = new ArrayList<>();
    public boolean enabled = false;

    /**
     * Walks the running processes and returns the name of the one with the given pid. The name is
     * also looked up as a package name; if that lookup throws, the exception is swallowed and the
     * match is skipped, so a process whose name is not an installed package name yields null.
     */
    private String getProcessName(int pid) {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (i.next());
            try {
                if (info.pid == pid) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    return info.processName;
                }
            } catch (Exception e) {
                // skip processes whose info cannot be read
            }
        }
        // Reached when no process matches the pid or when the matching process's lookup failed.
        return null;
    }

    private void initBaiduMap() {
        SDKInitializer.initialize(getApplicationContext());
    }

    /**
     * Copies the URL_DOMAIN and BONREE_APP_KEY meta-data values into the inherited urlDomain and
     * bonreeAppKey fields. If the package lookup fails, the stack trace is printed and both fields
     * keep their previous values.
     */
    private void loadMetaData() {
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            urlDomain = appInfo.metaData.getString("URL_DOMAIN");
            bonreeAppKey = appInfo.metaData.getString("BONREE_APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initChat() {
        // onCreate runs once in every process of the app, so the process name is used to tell the
        // main process apart.
        String processAppName = getProcessName(android.os.Process.myPid());
        // The match ignores case, and a null name counts as a non-main process.
        if (processAppName == null || !processAppName.equalsIgnoreCase("com.zensalio.client")) {
            // onCreate was called for a service process; chat is only initialized in the main process
            Log.e("MyApplication", "enter the service process!");
        } else {
            // The chat SDK is set up only in the main process and uses the inherited appContext.
            EMChat.getInstance().init(appContext);
            EMChat.getInstance().setDebugMode(false);
        }
    }

    /**
     * With no nearest store nothing can be bought, so canBuyMenu is false for every menu.
     */
    private boolean canBuyFromNearestStore() {
        if (nearestStore == null) return false;

        return nearestStore.canBuyNow();
    }

    private String getNearestStoreError() {
        // An empty message when no store is known; getMenuError passes it on unchanged.
        if (nearestStore == null) return "";

        return nearestStore.getError();
    }

    /**
     * Shows a short snackbar with white 15sp centred text on black. Horizontal padding is cleared,
     * and both top and bottom padding become the current top padding plus 10 px.
     */
    public void showSnackbar(View view, CharSequence message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(Color.BLACK);
        snackbar.getView().setPadding(0, snackbar.getView().getPaddingTop() + 10, 0, snackbar.getView().getPaddingTop() + 10);

        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);

        snackbar.show();
    }

    public void setNearestStore(NearestStore store) {
        this.nearestStore = store;
    }

    public void setStartingPrice(StartingPrice startingPrice) {
        this.startingPrice = startingPrice;
    }

    public StartingPrice getStartingPrice() {
        // Never returns null: when unset it returns a new default StartingPrice each time without
        // storing it, so changes made to that object are lost.
        return startingPrice == null ? new StartingPrice() : startingPrice;
    }

    /**
     * Matches entries by id. A matching entry keeps its object and only takes the new deal_num;
     * otherwise the passed object itself is stored. The loop does not break, so every entry with
     * that id is updated. The listener then receives the new count, the new price and autoRequest
     * false.
     */
    public void addMenu(StoreMenu menu) {
        boolean contained = false;
        for (StoreMenu m : cartMenus) {
            if (m.id == menu.id) {
                contained = true;
                m.deal_num = menu.deal_num;
            }
        }
        if (!contained) {
            cartMenus.add(menu);
        }

        if (cartListener != null) {
            cartListener.onCartChanged(getTotalDealCount(),
                    getTotalPrice(), false);
        }
    }

    /**
     * Same update as addMenu(menu), but the caller's autoRequest flag is passed on to the
     * listener.
     */
    public void addMenu(StoreMenu menu, boolean autoRequest) {
        boolean contained = false;
        for (StoreMenu m : cartMenus) {
            if (m.id == menu.id) {
                contained = true;
                m.deal_num = menu.deal_num;
            }
        }
        if (!contained) {
            cartMenus.add(menu);
        }

        if (cartListener != null) {
            cartListener.onCartChanged(getTotalDealCount(),
                    getTotalPrice(), autoRequest);
        }
    }

    public void setCartListener(StoreMenuListener cartListener) {
        this.cartListener = cartListener;
    }

    public void showCartMessage(String message) {
        if (cartListener != null) {
            cartListener.onMessage(message);
        }
    }

    /**
     * Copies deal_num into the matching entry and removes it only when the passed menu's
     * getDealSum() is 0. The test reads the argument, not the stored entry. For example, when the
     * caller lowers deal_num to 0, the entry is dropped and the listener sees totals without it.
     * If several entries share the id, only the last one is removed.
     */
    public void removeMenu(StoreMenu menu) {
        int index = -1;
        for (int i = 0; i < cartMenus.size(); i++) {
            StoreMenu m = cartMenus.get(i);
            if (m.id == menu.id) {
                m.deal_num = menu.deal_num;
                if (menu.getDealSum() == 0) {
                    index = i;
                }
            }
        }
        if (index != -1) {
            cartMenus.remove(index);
        }

        if (cartListener != null) {
            cartListener.onCartChanged(getTotalDealCount(),
                    getTotalPrice(), false);
        }
    }

    /**
     * Same removal rule as removeMenu(menu), but the caller's autoRequest flag is passed on to the
     * listener.
     */
    public void removeMenu(StoreMenu menu, boolean autoRequest) {
        int index = -1;
        for (int i = 0; i < cartMenus.size(); i++) {
            StoreMenu m = cartMenus.get(i);
            if (m.id == menu.id) {
                m.deal_num = menu.deal_num;
                if (menu.getDealSum() == 0) {
                    index = i;
                }
            }
        }
        if (index != -1) {
            cartMenus.remove(index);
        }

        if (cartListener != null) {
            cartListener.onCartChanged(getTotalDealCount(),
                    getTotalPrice(), autoRequest);
        }
    }

    /**
     * Each entry's clear() is called before the list is emptied, so StoreMenu objects still held
     * elsewhere are reset as well. The listener then gets count 0, price 0 and autoRequest true.
     */
    public void clearCart() {
        for (StoreMenu m : cartMenus) {
            m.clear();
        }
        cartMenus.clear();
        if (cartListener != null) {
            cartListener.onCartChanged(getTotalDealCount(),
                    getTotalPrice(), true);
        }
    }

    /**
     * This and the other notify methods only forward to the cart listener and do nothing while
     * none is set.
     */
    public void notifyLimitReached(StoreMenu menu) {
        if (cartListener != null) {
            cartListener.onLimitReached(menu);
        }
    }

    public void notifySideDishesRequested(StoreMenu menu) {
        if (cartListener != null) {
            cartListener.onSideDishesRequested(menu);
        }
    }

    /**
     * Sum of getDealSum() over all entries; 0 for an empty cart.
     */
    public int getTotalDealCount() {
        int count = 0;
        for (StoreMenu menu : cartMenus) {
            count += menu.getDealSum();
        }
        return count;
    }

    /**
     * Float sum of each entry's getPriceSum(); for example, entries of 12.5 and 3 give 15.5. An
     * empty cart gives 0.
     */
    public float getTotalPrice() {
        float price = 0;
        for (StoreMenu menu : cartMenus) {
            price += menu.getPriceSum();
        }
        return price;
    }

    public void notifyMenuDetailsRequested(StoreMenu menu) {
        if (cartListener != null) {
            cartListener.onMenuDetailsRequested(menu);
        }
    }

    public void notifyCheckoutRequested() {
        if (cartListener != null) {
            cartListener.onCheckoutRequested();
        }
    }

    public boolean canBuyMenu(StoreMenu menu) {
        // The store check comes first, so a missing or closed store blocks every menu whatever the
        // menu itself allows.
        return canBuyFromNearestStore() && menu.canBuyNow();
    }

    /**
     * Joins each entry's toJsonObject() inside brackets, assuming each one ends with one separator
     * character. For example, "{a}," and "{b}," become "[{a},{b}]". An empty cart gives "[]".
     */
    public String toJson() {
        StringBuilder json = new StringBuilder();
        json.append("[");
        for (StoreMenu menu : cartMenus) {
            json.append(menu.toJsonObject());
        }
        // drop the trailing separator of the last entry
        if (!cartMenus.isEmpty()) {
            json.deleteCharAt(json.length() - 1);
        }
        json.append("]");
        return json.toString();
    }

    public String getMenuError(StoreMenu menu) {
        // A store-level problem takes precedence over the menu's own error. When no store is
        // known, the result is "".
        return canBuyFromNearestStore() ? menu.getError() : getNearestStoreError();
    }

    /**
     * Configures the global ImageLoader, which must be initialized before it loads any image;
     * onCreate does this. Files are cached in the app's own cache directory. In memory, images are
     * limited to 480x800 and kept in a 2 MB LRU cache, loaded by three below-normal-priority
     * threads in FIFO order.
     */
    public void initImageLoader() {
        File cacheDir = StorageUtils.getIndividualCacheDirectory(this);

        ImageLoaderConfiguration imageLoaderConfiguration = new
                ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100)
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(imageLoaderConfiguration);
    }

    public NearestStore getNearestStore() {
        return nearestStore;
    }

    public int getNearestStoreId() {
        // -1 stands for "no store known".
        return nearestStore == null ? -1 : nearestStore.store_id;
    }

    public boolean isInArea() {
        // Only in_area == 1 counts as inside.
        return nearestStore != null && nearestStore.in_area == 1;
    }

    public boolean isInOwnArea() {
        // Requires both in_area == 1 and ascription == 1; with no store the result is false.
        return nearestStore != null && nearestStore.in_area == 1 && nearestStore.ascription == 1;
    }

    /**
     * Left empty; all start-up work is done in onCreate.
     */
    @Override
    protected void init() {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, so classes in secondary dex files can be loaded before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any SDK starts, so code run during initialization can already reach
        // getInstance.
        instance = this;
        loadMetaData();
        initBaiduMap();
        initChat();
        initImageLoader();

        // Unlike chat, push is initialized in every process that creates this application.
        PushManager.getInstance().initialize(this.getApplicationContext());
    }
}
