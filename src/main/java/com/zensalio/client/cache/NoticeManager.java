/*
 * Queues start-up notices in a SparseArray keyed by their priority and shows them one at a time
 * through MainActivity, lowest priority number first. showNextNotice acts only while enabled and
 * while no queued notice is flagged on display. A dispatched notice stays queued until
 * removeNotice or dismissDisplayedNotices drops it, after which showNextNotice must be called
 * again to move on. Before choosing, a pending undelivered-order check can turn saved preferences
 * into an order-status notice of type 4.
 */
package com.zensalio.client.cache;

import com.zensalio.client.ui.menu.BaseDialogFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zensalio.client.http.BaseNotice;
import com.zensalio.client.http.BaseResponseList;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.NoticeOfOrderStatus;
import com.zensalio.client.http.entities.NoticeOfProductPlus;
import com.zensalio.client.http.entities.Product;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.ui.MainActivity;
import com.zensalio.client.ui.ProductsPlusActivity;
import com.zensalio.client.ui.menu.OrderCommentDialogFragment;
import com.zensalio.client.ui.menu.OrderConfirmDialog;
import com.zensalio.client.common.PreferenceUtils;
import com.zensalio.client.common.UserSession;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 处理启动通知
 */

public class NoticeManager {
    /**
     * Starts as the application context and is replaced by a MainActivity whenever getInstance
     * receives one; dispatching and dialogs only work while it is a MainActivity.
     */
    Context context;
    private static NoticeManager instance;
    /**
     * The key is the notice's priority, so each type holds at most one notice and adding again
     * replaces it.
     */
    SparseArray<BaseNotice> notices = new SparseArray<BaseNotice>();
    /**
     * Until setEnabled(true) is called, showNextNotice does nothing.
     */
    private boolean enabled = false;
    /**
     * Used once: showNextNotice clears it after the check, whether or not an order was found.
     */
    private boolean undeliveredCheckPending = false;

    private NoticeManager(Context context) {
        this.context = context;
    }

    /**
     * Only types 1, 2 and 4 are handled; any other type is ignored and stays queued. Type 1 is not
     * flagged on display.
     */
    private void dispatchNotice(int type) {
        switch (type) {
            case 1:
                if (context instanceof MainActivity) {
                    ((MainActivity) context).onMenuFragmentReady();
                }
                break;
            case 2:
                // product plus notice
                NoticeOfProductPlus productPlus = (NoticeOfProductPlus) getNotice(2);
                productPlus.setOnDisplay(true);
                Product product = productPlus.getNewProduct();
                // A product already attached to the notice opens the screen at once; otherwise it
                // is fetched first.
                if (product != null) {
                    context.startActivity(new Intent(context, ProductsPlusActivity.class));
                } else {
                    requestProductsPlus();
                }
                break;
            case 4:
                // order status notice
                NoticeOfOrderStatus status = (NoticeOfOrderStatus) getNotice(4);
                status.setOnDisplay(true);

                BaseDialogFragment dialogFragment = null;
                // A finished order gets the comment dialog with its details, anything else the
                // confirm dialog. If the context is not a MainActivity nothing is shown, but the
                // notice stays flagged on display.
                if (status.isFinished()) {
                    dialogFragment = new OrderCommentDialogFragment()
                            .withOrderDetails(status.getOrderDetails());
                } else {
                    dialogFragment = new OrderConfirmDialog();
                }
                showDialog(dialogFragment);

                break;
        }
    }

    /**
     * The screen opens only when the first product's cover differs from the cached one; that
     * product is then saved and flagged as updated. An unchanged cover or an empty list ends
     * notice 2; a failed request marks it not on display, to be tried again.
     */
    private void requestProductsPlus() {
        String session = UserSession.getToken(context);
        RetrofitUtils.getRetrofit().create(APIServices.class)
                .requestProductsPlus(session).enqueue(new Callback<BaseResponseList<Product>>() {
            @Override
            public void onResponse(Response<BaseResponseList<Product>> response, Retrofit retrofit) {
                if (response.isSuccess() && response.body().isSuccess()) {
                    Product product = response.body().getResponseParams().isEmpty() ? null : response.body().getResponseParams().get(0);
                    // 有新的推广内容
                    Product cached = UserSession.getProduct(context);
                    if (product != null && !product.cover.equals(cached.cover)) {
                        UserSession.saveProduct(context, product);
                        UserSession.setProductPlusHasNew(context, true);
                        context.startActivity(new Intent(context, ProductsPlusActivity.class));
                    } else {
                        // Dropping notice 2 and calling showNextNotice moves straight on to the
                        // next queued notice in the same response.
                        removeNotice(2);
                        showNextNotice();
                    }
                } else {
                    getNotice(2).setOnDisplay(false);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                getNotice(2).setOnDisplay(false);
                t.printStackTrace();
            }

        });
    }

    private boolean hasNoticeDisplayed() {
        // True as soon as any queued notice is flagged on display.
        boolean displayed = false;
        for (int i = 0; i < notices.size(); i++) {
            BaseNotice notice = notices.valueAt(i);
            if (notice.isOnDisplay()) {
                displayed = true;
                break;
            }
        }
        return displayed;
    }

    /**
     * Passes a blur radius of 3, a down-scale factor of 30 and a fromNoticeManager flag, and uses
     * the dialog's class name as the fragment tag. Without a MainActivity context nothing happens.
     */
    private void showDialog(BaseDialogFragment dialogFragment) {
        if (context instanceof MainActivity) {
            Bundle args = new Bundle();
            args.putInt("bundle_key_blur_radius", 3);
            args.putFloat("bundle_key_down_scale_factor", 30);
            args.putBoolean("fromNoticeManager", true);
            dialogFragment.setArguments(args);
            dialogFragment.show(((MainActivity) context).getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
        }
    }

    public static NoticeManager getInstance(Context context) {
        if (instance == null) {
            // Created once with the application context, so that context is used until a
            // MainActivity is supplied.
            instance = new NoticeManager(context.getApplicationContext());
        }

        if ((context instanceof MainActivity)) {
            instance.setContext(context);
        }

        return instance;
    }

    public void dismissDisplayedNotices() {
        // -100 means no displayed notice was found. SparseArray values come in ascending key
        // order, so each pass removes the displayed notice with the highest key; recursion ends
        // once none is displayed. For example, displayed notices 2 and 4 are removed as 4, then 2.
        int type = -100;
        for (int i = 0; i < notices.size(); i++) {
            BaseNotice notice = notices.valueAt(i);
            if (notice.isOnDisplay()) {
                type = notice.getPriority();
            }
        }

        if (type != -100) {
            removeNotice(type);
            dismissDisplayedNotices();
        }
    }

    public void removeNotice(int type) {
        // Because keys equal priorities, the scan in hasNotice and the key removal refer to the
        // same entry.
        if (hasNotice(type)) {
            notices.remove(type);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addNotice(BaseNotice notice) {
        // Replaces any notice that already has the same priority.
        notices.put(notice.getPriority(), notice);
    }

    public void setUndeliveredCheckPending(boolean pending) {
        undeliveredCheckPending = pending;
    }

    public void showNextNotice() {
        if (enabled && !hasNoticeDisplayed()) {
            // Skipped when an order-status notice is already queued. The saved order code and
            // count (default 1) become a new notice, and both preferences are then deleted so it
            // is added only once.
            if (undeliveredCheckPending && !hasNotice(4)) {
                PreferenceUtils preferenceUtils = PreferenceUtils.getInstance(context);
                String undeliveredOrderCode = preferenceUtils.getString("undelivered_order_code", null);
                int type = preferenceUtils.getInt("undelivered_order_num", 1);
                if (!TextUtils.isEmpty(undeliveredOrderCode)) {
                    NoticeOfOrderStatus status = new NoticeOfOrderStatus(undeliveredOrderCode,
                            type);
                    addNotice(status);
                    preferenceUtils.remove("undelivered_order_code");
                    preferenceUtils.remove("undelivered_order_num");
                }
                undeliveredCheckPending = false;
            }
            // show the notice with the lowest priority value
            int currentType = 5;
            for (int i = 0; i < notices.size(); i++) {
                BaseNotice notice = notices.valueAt(i);
                if (notice.getPriority() < currentType) {
                    currentType = notice.getPriority();
                }
            }

            if (currentType != 5) {
                dispatchNotice(currentType);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Linear scan by getPriority; since keys equal priorities, this gives the same answer as a key
     * lookup.
     */
    public boolean hasNotice(int type) {
        boolean containNotice = false;
        for (int i = 0; i < notices.size(); i++) {
            BaseNotice notice = notices.valueAt(i);
            if (notice.getPriority()
                    == type) {
                containNotice = true;
                break;
            }
        }
        return containNotice;
    }

    public BaseNotice getNotice(int type) {
        // Returns null when no notice of that type is queued; dispatchNotice and
        // requestProductsPlus use the result without checking.
        int newsIndex = -1;
        for (int i = 0; i < notices.size(); i++) {
            BaseNotice notice = notices.valueAt(i);
            if (notice.getPriority()
                    == type) {
                newsIndex = i;
            }
        }

        return newsIndex == -1 ? null : notices.valueAt(newsIndex);
    }
}
