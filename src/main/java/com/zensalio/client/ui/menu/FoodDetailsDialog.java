/*
 * Full-screen dialog that shows one StoreMenu's detail page in a web view, with quantity buttons
 * and a cart summary bar. Add and subtract clicks change the item's deal_num and the cart held by
 * MyApplication. updateCart then redraws the item count, the total price and the minimum-order
 * hint from those shared totals. Items with gifts go through SideDishesDialogFragment or the
 * checkout dialog instead of having their count changed here. setStoreMenu must be called before
 * the view is created, since onActivityCreated reads storeMenu at once. While the dialog is shown
 * over MainActivity, NoticeManager notices are held back.
 */
package com.zensalio.client.ui.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.http.entities.StoreMenu;
import com.zensalio.client.ui.MainActivity;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.widget.CornerWebView;

public class FoodDetailsDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Item whose details and count this dialog shows. It is set only through setStoreMenu, and the
     * add and subtract buttons change it in place.
     */
    StoreMenu storeMenu;
    private TextView menuCountView;
    private View shoppingCartView;
    private TextView priceSumView;
    private TextView orderSumView;
    private TextView hintView;

    public FoodDetailsDialog() {
    }

    public void setStoreMenu(StoreMenu menu) {
        this.storeMenu = menu;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);
        getView().findViewById(R.id.menu_min_button).setOnClickListener(this);
        getView().findViewById(R.id.menu_add_button).setOnClickListener(this);
        CornerWebView webView = (CornerWebView) getView().findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Every link loads inside this same web view and the method returns true, so navigation
        // from the detail page stays in the dialog.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(storeMenu.detail_url);
        menuCountView = (TextView) getView().findViewById(R.id.menu_count_view);
        shoppingCartView = getView().findViewById(R.id.shopping_cart);
        priceSumView = (TextView) getView().findViewById(R.id.price_sum);
        orderSumView = (TextView) getView().findViewById(R.id.order_sum);
        hintView = (TextView) getView().findViewById(R.id.hint);
        // The hint starts hidden. updateCart below shows it only when the cart is under the
        // minimum order.
        hintView.setVisibility(View.GONE);
        // Runs after all the cart views are looked up, since updateCart writes to each of them.
        updateCart();
        shoppingCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateCart marks the cart selected when the total is below the minimum order in
                // the store's own area. A selected cart ignores the tap, so no checkout opens.
                if (v.isSelected()) {
                    return;
                }
                showCheckoutDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result refreshes the cart; other results leave the shown totals as
        // they were.
        if (resultCode == getActivity().RESULT_OK) {
            updateCart();
        }
    }

    /**
     * 显示结算面板
     */
    final void showCheckoutDialog() {
        CheckoutDialogFragment dialogFragment = new CheckoutDialogFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_key_blur_radius", 3);
        args.putFloat("bundle_key_down_scale_factor", 30);
        dialogFragment.setArguments(args);
        dialogFragment.show(getChildFragmentManager(), "CheckoutDialogFragment");
    }

    private void showSideDishesDialog() {
        SideDishesDialogFragment sideDishesDialogFragment = new SideDishesDialogFragment();
        // The side-dish dialog gets the same item so its choices apply to it. Like the checkout
        // dialog, it is shown in this dialog's child fragment manager.
        sideDishesDialogFragment.setStoreMenu(storeMenu);
        Bundle args = new Bundle();
        args.putInt("bundle_key_blur_radius", 3);
        args.putFloat("bundle_key_down_scale_factor", 30);
        sideDishesDialogFragment.setArguments(args);
        sideDishesDialogFragment.show(getChildFragmentManager(), "SideDishesDialogFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.menu_add_button: {
                // Three checks run in order, and the first one that fails shows its message and
                // stops. An address must exist, it must be in a delivery area, and MyApplication
                // must allow buying this item.
                if (AddressManager.getInstance(getContext()).isAddressEmpty()) {
                    MyApplication.getInstance().showSnackbar(v.getRootView(), getContext().getString(R.string.address_list_isempty2));
                    return;
                }

                if (!MyApplication.getInstance().isInArea()) {
                    MyApplication.getInstance().showSnackbar(v.getRootView(), getContext().getString(R.string.can_not_deliver));
                    return;
                }


                if (!MyApplication.getInstance().canBuyMenu(storeMenu)) {
                    MyApplication.getInstance().showSnackbar(v.getRootView(), MyApplication.getInstance().getMenuError(storeMenu));
                    return;
                }

                // Items with gifts are not counted here; the side-dish dialog handles adding them.
                if (storeMenu.hasGifts()) {
                    showSideDishesDialog();
                } else {
                    storeMenu.deal_num += 1;
                    // The count is raised first and rolled back if it passes the limit. With
                    // limits 3 and deal_num 3, it becomes 4, is reset to 3, and the message shows
                    // without touching the cart.
                    if (storeMenu.deal_num > storeMenu.limits) {
                        storeMenu.deal_num = storeMenu.limits;
                        MyApplication.getInstance().showSnackbar(v.getRootView(), "超过本次订单限购次数");
                    } else {
                        MyApplication.getInstance().addMenu(storeMenu, true);
                        updateCart();
                    }
                }
                break;
            }
            case R.id.menu_min_button: {
                // Items with gifts are handled through the checkout dialog rather than by count
                // here.
                if (storeMenu.hasGifts()) {
                    showCheckoutDialog();
                } else {
                    storeMenu.deal_num -= 1;
                    // The count is clamped at zero, so repeated taps never make it negative.
                    // removeMenu and the cart refresh still run on every tap.
                    if (storeMenu.deal_num <= 0) {
                        storeMenu.deal_num = 0;
                    }
                    MyApplication.getInstance().removeMenu(storeMenu, true);
                    updateCart();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before content is set, so it happens here before the
        // layout is inflated. Touches outside the dialog do not close it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.frag_fooddetails_dialog, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Pairs with onResume. Notices paused while this dialog shows over MainActivity are
        // enabled again, and the next one is shown.
        if (getActivity() instanceof MainActivity) {
            NoticeManager.getInstance(getContext()).setEnabled(true);
            NoticeManager.getInstance(getContext()).showNextNotice();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            NoticeManager.getInstance(getContext()).setEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window size is set in onStart, once the dialog window is ready, so the dialog fills
        // the whole screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void updateCart() {
        // The item count comes from this menu, while the totals below come from MyApplication's
        // whole cart.
        menuCountView.setText(String.valueOf(storeMenu.getDealSum()));
        int totalDealCount = MyApplication.getInstance().getTotalDealCount();
        float totalPrice = MyApplication.getInstance().getTotalPrice();
        // INVISIBLE rather than GONE, so the cart bar keeps its space when it is empty.
        shoppingCartView.setVisibility(totalDealCount > 0 ? View.VISIBLE : View.INVISIBLE);
        priceSumView.setText("￥" + ErrorMessages.formatFloat(totalPrice));
        // A total with a decimal part gets a smaller font: a formatted price containing "." uses
        // 18sp, and a whole number uses 22sp.
        priceSumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ErrorMessages.formatFloat(totalPrice).contains(".") ? 18 : 22);
        orderSumView.setText(totalDealCount + "份");
        if (MyApplication.getInstance().isInOwnArea()) {
            // Example: with min_money 20 and a total of 12.5, the hint shows the 7.5 gap formatted
            // by formatFloat, and the cart is selected, which blocks checkout. At 20 or more the
            // hint hides.
            if (totalPrice >= MyApplication.getInstance().getStartingPrice().min_money) {
                hintView.setVisibility(View.GONE);
                shoppingCartView.setSelected(false);
            } else {
                hintView.setVisibility(View.VISIBLE);
                float diff = MyApplication.getInstance().getStartingPrice().min_money - totalPrice;
                hintView.setText(String.format("还差￥%s起送", ErrorMessages.formatFloat(diff)));
                shoppingCartView.setSelected(true);
            }
        } else {
            //非自配送区域，可以购物
            shoppingCartView.setSelected(false);
            hintView.setVisibility(View.GONE);
        }
    }
}
