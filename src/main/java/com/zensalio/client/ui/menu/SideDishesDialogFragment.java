/*
 * Dialog for one menu item with optional side dish and drink choices, where the user picks a
 * combination and changes its quantity in the cart. setStoreMenu must be called before the dialog
 * is created, because onActivityCreated reads storeMenu to build the two horizontal pickers and
 * fill the header. getSelectedWithGift turns the current picks into a StoreMenu.WithGift kept in
 * storeMenu.withGifts; the plus and minus buttons change its deal_num and the global cart in
 * MyApplication, and updateCartView redraws counts, total and the minimum-order hint. Inside
 * MainActivity, notices are paused while the dialog is open, and on dismiss the parent fragment
 * receives RESULT_OK.
 */
package com.zensalio.client.ui.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.adapter.GiftListAdapter;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.http.entities.StoreMenu;
import com.zensalio.client.ui.MainActivity;
import com.zensalio.client.common.ErrorMessages;

public class SideDishesDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private RecyclerView sideDishesList;
    private GiftListAdapter sideDishesAdapter;
    private RecyclerView drinksList;
    private GiftListAdapter drinksAdapter;
    private StoreMenu storeMenu;
    private TextView menuCountView;
    private TextView hintView;
    private View cartView;
    private TextView priceSumView;
    private TextView orderSumView;

    /**
     * Returns null when neither picker yields a selection, as for an item with no side dishes and
     * no drinks. Otherwise it builds a candidate and returns the entry in storeMenu.withGifts with
     * the same id, adding the candidate only when none matches. Repeated calls with the same picks
     * therefore return the same object, and its deal_num carries across calls.
     */
    private StoreMenu.WithGift getSelectedWithGift() {
        StoreMenu.SideDishes sideDishes = null;
        StoreMenu.Drinks drinks = null;
        // The adapters exist only when the matching option list is present, so these guards mirror
        // those in onActivityCreated.
        if (storeMenu.hasSideDishes()) {
            sideDishes = (StoreMenu.SideDishes) sideDishesAdapter.getSelectGift();
        }
        if (storeMenu.hasDrinks()) {
            drinks = (StoreMenu.Drinks) drinksAdapter.getSelectGift();
        }
        StoreMenu.WithGift withGift = null;
        if (!(sideDishes == null && drinks == null)) {
            withGift = new StoreMenu.WithGift(drinks, sideDishes, storeMenu);
            // Reuse an existing combination with the same id, otherwise register the new one
            for (StoreMenu.WithGift existingWithGift : storeMenu.withGifts) {
                if (existingWithGift.id.equals(withGift.id)) {
                    return existingWithGift;
                }
            }
            storeMenu.withGifts.add(withGift);
        }
        return withGift;
    }

    public void setStoreMenu(StoreMenu storeMenu) {
        this.storeMenu = storeMenu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.frag_sidedishes_dialog, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getParentFragment() != null) {
            // Signals the parent fragment through its onActivityResult with RESULT_OK, request
            // code 0 and no data; this dialog's own onActivityResult redraws the cart on the same
            // result code.
            getParentFragment().onActivityResult(0, Activity.RESULT_OK, null);
        }
        if (getActivity() instanceof MainActivity) {
            // Notices are disabled in onResume and turned back on here, so queued notices wait
            // until the dialog closes and then the next one is shown.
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

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);
        getView().findViewById(R.id.menu_min_button).setOnClickListener(this);
        getView().findViewById(R.id.menu_add_button).setOnClickListener(this);
        menuCountView = (TextView) getView().findViewById(R.id.menu_count_view);
        SimpleDraweeView imageView = (SimpleDraweeView) getView().findViewById(R.id.main_cover);
        TextView titleView = (TextView) getView().findViewById(R.id.main_title);
        TextView priceView = (TextView) getView().findViewById(R.id.main_price);
        // Each picker is made visible only when the menu has that kind of option; the side-dish
        // adapter also receives whether a side dish is required.
        if (storeMenu.hasSideDishes()) {
            sideDishesList = (RecyclerView) getView().findViewById(R.id.rv_sidedisher);
            sideDishesList.setVisibility(View.VISIBLE);
            sideDishesList.setLayoutManager(new LinearLayoutManager(sideDishesList.getContext(), LinearLayoutManager.HORIZONTAL, false));
            sideDishesList.setHasFixedSize(true);
            sideDishesAdapter = new GiftListAdapter(this, storeMenu.side_dishes, true, storeMenu.isSidedishesRequired());
            sideDishesList.setAdapter(sideDishesAdapter);
        }
        if (storeMenu.hasDrinks()) {
            drinksList = (RecyclerView) getView().findViewById(R.id.rv_drinks);
            drinksList.setVisibility(View.VISIBLE);
            drinksList.setLayoutManager(new LinearLayoutManager(drinksList.getContext(), LinearLayoutManager.HORIZONTAL, false));
            drinksList.setHasFixedSize(true);
            drinksAdapter = new GiftListAdapter(this, storeMenu.drinks);
            drinksList.setAdapter(drinksAdapter);
        }
        // Shows the count of the combination for the initial picks, or 0 when there is none.
        menuCountView.setText(getSelectedWithGift() == null ? "0" : String.valueOf(getSelectedWithGift().deal_num));
        if (!TextUtils.isEmpty(storeMenu.main_cover)) {
            imageView.setImageURI(Uri.parse(storeMenu.main_cover));
        }
        titleView.setText(storeMenu.name);
        // The price is formatted with formatFloat, as the cart total is, and prefixed with the
        // currency sign.
        priceView.setText("￥" + ErrorMessages.formatFloat(storeMenu.price));

        cartView = getView().findViewById(R.id.shopping_cart);
        priceSumView = (TextView) getView().findViewById(R.id.price_sum);
        orderSumView = (TextView) getView().findViewById(R.id.order_sum);
        hintView = (TextView) getView().findViewById(R.id.hint);
        hintView.setVisibility(View.GONE);
        updateCartView();
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected cart view means the minimum order is not yet met (see
                // updateCartView), so the tap opens nothing.
                if (!v.isSelected()) {
                    showCheckoutDialog();
                }
            }
        });
    }

    /**
     * Shown through getChildFragmentManager, so the checkout dialog is nested in this one; a blur
     * radius of 3 and a down-scale factor of 30 are passed as arguments.
     */
    final void showCheckoutDialog() {
        CheckoutDialogFragment checkoutDialog = new CheckoutDialogFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_key_blur_radius", 3);
        args.putFloat("bundle_key_down_scale_factor", 30f);
        checkoutDialog.setArguments(args);
        checkoutDialog.show(getChildFragmentManager(), "CheckoutDialogFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code matters here; requestCode and data are ignored.
        if (resultCode == Activity.RESULT_OK) {
            updateCartView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.menu_min_button:
                // Lowers the combination's count without going below 0, then removes one of this
                // item from the global cart and redraws.
                if (getSelectedWithGift() != null) {
                    getSelectedWithGift().deal_num--;
                    if (getSelectedWithGift().deal_num < 0) {
                        getSelectedWithGift().deal_num = 0;
                    }
                    MyApplication.getInstance().removeMenu(storeMenu, true);
                    updateCartView();
                }
                break;
            case R.id.menu_add_button:
                // Raises the count up to 100: a step from 100 to 101 is set back to 100 and only a
                // snackbar is shown, without touching the global cart; any other step adds one to
                // the cart and redraws.
                if (getSelectedWithGift() != null) {
                    getSelectedWithGift().deal_num++;
                    if (getSelectedWithGift().deal_num > 100) {
                        getSelectedWithGift().deal_num = 100;
                        MyApplication.getInstance().showSnackbar(v.getRootView(), "超过本次订单限购次数");
                    } else {
                        MyApplication.getInstance().addMenu(storeMenu, true);
                        updateCartView();
                    }
                }
                break;
            // Any other clicked id closes the dialog.
            default:
                dismiss();

        }
    }

    /**
     * Public hook for other code to redraw the cart after changes made elsewhere.
     */
    public void refresh() {
        updateCartView();
    }

    private void updateCartView() {
        menuCountView.setText(getSelectedWithGift() == null ? "0" : String.valueOf(getSelectedWithGift().deal_num));

        // Count and total cover MyApplication's whole cart, not only this item.
        int totalDealCount = MyApplication.getInstance().getTotalDealCount();
        float totalPrice = MyApplication.getInstance().getTotalPrice();

        // INVISIBLE rather than GONE keeps the cart's space in the layout when it is empty.
        cartView.setVisibility(totalDealCount > 0 ? View.VISIBLE : View.INVISIBLE);
        priceSumView.setText("￥" + ErrorMessages.formatFloat(totalPrice));
        // A formatted total containing a dot, such as "12.5", gets 18sp text; one without a dot
        // gets 22sp.
        priceSumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ErrorMessages.formatFloat(totalPrice).contains(".") ? 18 : 22);
        orderSumView.setText(totalDealCount + "份");

        // Only in the store's own area is the minimum order applied: with min_money 20 and a total
        // of 15, the hint shows the 5 still missing and the cart is selected, which blocks the
        // checkout tap; at 20 or more the hint hides. Outside that area the cart is never selected
        // here.
        if (MyApplication.getInstance().isInOwnArea()) {
            if (totalPrice >= MyApplication.getInstance().getStartingPrice().min_money) {
                hintView.setVisibility(View.GONE);
                cartView.setSelected(false);
            } else {
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(String.format("还差￥%s起送", ErrorMessages.formatFloat(MyApplication.getInstance().getStartingPrice().min_money - totalPrice)));
                cartView.setSelected(true);
            }
        } else {
            cartView.setSelected(false);
            hintView.setVisibility(View.GONE);
        }
    }
}
