/*
 * Lists the usable coupons in a full-screen bottom dialog and hands the chosen one back through
 * CouponItemClickHandler, which forwards it to a hosting CheckoutActivity and dismisses the
 * dialog. loadAvailableCoupons must run before onActivityCreated, because the adapter is built
 * there from the coupons list and the stored amount.
 */
package com.zensalio.client.ui.menu;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zensalio.client.R;
import com.zensalio.client.adapter.CouponListAdapter;
import com.zensalio.client.http.entities.Coupon;

import java.util.ArrayList;
import java.util.List;

public class CouponDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private CouponListAdapter adapter;

    /**
     * Filled by loadAvailableCoupons and passed to the adapter; CouponLayoutManager sizes the list
     * from the item count.
     */
    List<Coupon> coupons = new ArrayList<>();
    private float amount;

    OnCouponSelectedListener selectListener = new CouponItemClickHandler(this);

    /**
     * Keeps only coupons whose status is 1 and appends them, so calling it twice adds each match
     * twice; amount goes unchanged to the adapter.
     */
    public void loadAvailableCoupons(List<Coupon> allCoupons, float amount) {
        this.amount = amount;
        for (Coupon c : allCoupons) {
            if (c.status == 1) coupons.add(c);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getView().findViewById(R.id.btn_cancel).setOnClickListener(this);

        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new CouponLayoutManager(this, recyclerView.getContext()));
        recyclerView.setHasFixedSize(true);

        adapter = new CouponListAdapter(coupons, amount, selectListener);

        recyclerView.setAdapter(adapter);

    }

    /**
     * Only the cancel button is wired here; item taps go through selectListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimBottomIn;
        return inflater.inflate(R.layout.view_coupon_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
