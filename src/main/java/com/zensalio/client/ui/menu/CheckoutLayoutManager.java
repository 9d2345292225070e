package com.zensalio.client.ui.menu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galdarel.zkyutils.util.DensityUtils;

/**
 * This sizes the cart list to its content, at most six rows tall.
 */
class CheckoutLayoutManager extends LinearLayoutManager {
    final CheckoutDialogFragment fragment;

    public CheckoutLayoutManager(CheckoutDialogFragment checkoutDialogFragment, Context context) {
        super(context);
        this.fragment = checkoutDialogFragment;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);

        // The state's count lags the adapter's until the list is laid out: rows not counted yet
        // are measured on a later pass, while an empty cart always goes on to the branch below.
        if (state.getItemCount() == 0 && fragment.adapter.getItemCount() != 0) return;

        // An empty cart gets a fixed height of 60dp, and the fragment is told the list is empty.
        if (fragment.adapter.getItemCount() == 0) {

            setMeasuredDimension(View.MeasureSpec.getSize(widthSpec)
                    , DensityUtils.dipToPx(fragment.getContext(), 60.0F));

            fragment.dismissWhenEmpty();

        } else {
            View v = recycler.getViewForPosition(0);

            if (v != null) {
                measureChild(v, widthSpec, heightSpec);

                // The height is the first row's height times the row count, capped at 6. For
                // example, 8 rows of 50px give 300px. This assumes all rows are the same height.
                int totalItems = fragment.adapter.getItemCount() > 6 ? 6 : fragment.adapter.getItemCount();

                setMeasuredDimension(View.MeasureSpec.getSize(widthSpec)
                        , v.getMeasuredHeight() * totalItems);
            }
        }
    }
}
