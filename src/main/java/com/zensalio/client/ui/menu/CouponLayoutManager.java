/*
 * Sizes the coupon list to the first row's height times at most five rows, plus 20dp.
 */
package com.zensalio.client.ui.menu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galdarel.zkyutils.util.DensityUtils;

class CouponLayoutManager extends LinearLayoutManager {
    final CouponDialogFragment fragment;

    public CouponLayoutManager(CouponDialogFragment couponDialogFragment, Context context) {
        super(context);
        this.fragment = couponDialogFragment;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);

        // With no items, the size from the base measure is kept.
        if (state.getItemCount() == 0) return;

        View v = recycler.getViewForPosition(0);

        if (v != null) {
            measureChild(v, widthSpec, heightSpec);

            // For example, 8 coupons with 100px rows give 5 × 100px plus 20dp converted to pixels.
            int totalItems = state.getItemCount() > 5 ? 5 : state.getItemCount();

            setMeasuredDimension(View.MeasureSpec.getSize(widthSpec)
                    , v.getMeasuredHeight() * totalItems + DensityUtils.dipToPx(fragment.getContext(), 20.0F));
        }
    }
}
