/*
 * Shows the cart list as a full-screen bottom dialog with a running total. On checkout it either
 * starts CheckoutActivity with an order built from MyApplication's data and the current address,
 * or reports how much is still needed to reach the minimum order. CheckoutLayoutManager sizes the
 * list from the adapter field and calls dismissWhenEmpty when the adapter has no items. While
 * hosted by MainActivity, NoticeManager is switched off in onResume, then switched back on with
 * its next notice shown in onDismiss.
 */
package com.zensalio.client.ui.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.adapter.CheckListAdapter;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.http.entities.Order2Submit;
import com.zensalio.client.ui.CheckoutActivity;
import com.zensalio.client.ui.MainActivity;

public class CheckoutDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Read by CheckoutLayoutManager while measuring, so it must be set before the list is first
     * laid out.
     */
    CheckListAdapter adapter;

    private RecyclerView recyclerView;

    TextView priceSumView;

    /**
     * Formats MyApplication's total with ErrorMessages.formatFloat; priceSumView is only assigned
     * in onActivityCreated, so that must have run first.
     */
    public void refreshTotal() {
        priceSumView.setText("总计 ￥" + ErrorMessages.formatFloat(MyApplication.getInstance().getTotalPrice()));
    }

    /**
     * True outside the own area, or when the total is at least min_money; with min_money 20, a
     * total of 20 passes and 15.5 fails, since only a strictly smaller total blocks.
     */
    private boolean canCheckout() {
        return !MyApplication.getInstance().isInOwnArea()
                || !(MyApplication.getInstance().getTotalPrice() < MyApplication.getInstance().getStartingPrice().min_money);
    }

    /**
     * Bundles the session token, the nearest store id as text, MyApplication's JSON, the total and
     * the current address into the extra passed to CheckoutActivity.
     */
    private Order2Submit buildOrderToSubmit() {
        Address address = AddressManager.getInstance(getContext()).getCurrentAddress();

        return new Order2Submit(
                UserSession.getToken(getContext())
                , String.valueOf(MyApplication.getInstance().getNearestStoreId())
                , MyApplication.getInstance().toJson()
                , MyApplication.getInstance().getTotalPrice()
                , address);
    }

    /**
     * Looks up three tags in the activity's support fragment manager and dismisses only those
     * fragments that are present, so none stays open when CheckoutActivity starts.
     */
    private void dismissOtherDialogs() {
        SideDishesDialogFragment sideDishesDialogFragment = (SideDishesDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SideDishesDialogFragment");
        if (sideDishesDialogFragment != null)
            sideDishesDialogFragment.dismiss();

        FoodDetailsDialog foodDetailsDialog = (FoodDetailsDialog) getActivity().getSupportFragmentManager().findFragmentByTag("FoodDetailsDialogFragment");
        if (foodDetailsDialog != null)
            foodDetailsDialog.dismiss();

        CheckoutDialogFragment checkoutDialogFragment = (CheckoutDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CheckoutDialogFragment");
        if (checkoutDialogFragment != null)
            checkoutDialogFragment.dismiss();
    }

    /**
     * Called by CheckoutLayoutManager when it measures an adapter with no items.
     */
    public void dismissWhenEmpty() {
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        priceSumView = (TextView) getView().findViewById(R.id.tv_price_sum);

        getView().findViewById(R.id.btn_cancel).setOnClickListener(this);
        getView().findViewById(R.id.btn_checkout).setOnClickListener(this);


        refreshTotal();


        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        recyclerView.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(getContext())
                .color(0xFFCACACA)
                .sizeResId(R.dimen.line)
                .marginResId(R.dimen.fab_margin, R.dimen.fab_margin).build());

        // The layout manager caps the list height at six rows of the first row's height.
        recyclerView.setLayoutManager(new CheckoutLayoutManager(this, recyclerView.getContext()));
        recyclerView.setHasFixedSize(true);

        adapter = new CheckListAdapter(getActivity());
        adapter.setDialogFragment(this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_checkout:
                if (canCheckout()) {

                    // The cart and the related menu dialogs are closed before CheckoutActivity
                    // starts with the built order.
                    dismiss();

                    dismissOtherDialogs();

                    Intent i = new Intent(getActivity(), CheckoutActivity.class);
                    i.putExtra("Order2Submit", buildOrderToSubmit());
                    startActivity(i);

                } else {
                    // This shows the shortfall. For example, min_money 20 and a total of 15.5 pass
                    // 4.5 to formatFloat.
                    MyApplication.getInstance().showSnackbar(v, String.format("还差￥%s起送", ErrorMessages.formatFloat(MyApplication.getInstance().getStartingPrice().min_money - MyApplication.getInstance().getTotalPrice())));
                }
                break;
            default:
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content, which is why the
        // title is removed here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimBottomIn;
        return inflater.inflate(R.layout.view_shop, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Tells a parent fragment, if any, that the cart closed, using request code 0 and
        // RESULT_OK with no data.
        if (getParentFragment() != null)
            getParentFragment().onActivityResult(0, Activity.RESULT_OK, null);

        // Undoes onResume: when hosted by MainActivity, notices are enabled again and the next one
        // is shown.
        if (getActivity() instanceof MainActivity) {
            NoticeManager.getInstance(getContext()).setEnabled(true);
            NoticeManager.getInstance(getContext()).showNextNotice();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps NoticeManager from showing notices while the cart is visible over MainActivity.
        if (getActivity() instanceof MainActivity)
            NoticeManager.getInstance(getContext()).setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stretches the dialog window to fill the screen in both directions.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
