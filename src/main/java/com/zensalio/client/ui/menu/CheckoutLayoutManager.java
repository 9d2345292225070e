package com.zensalio.client.ui.menu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.da;
import android.support.v7.widget.dg;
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
    public void a(da recycler, dg state, int widthSpec, int heightSpec) {
        super.a(recycler, state, widthSpec, heightSpec);

        if (state.e() == 0) return;

        // An empty cart gets a fixed height of 60dp, and the fragment is told the list is empty.
        if (fragment.adapter.getItemCount() == 0) {

            d(View.MeasureSpec.getSize(widthSpec)
                    , DensityUtils.dpToPx(fragment.getContext(), 60.0F));

            fragment.dismissWhenEmpty();

        } else {
            View v = recycler.c(0);

            if (v != null) {
                a(v, widthSpec, heightSpec);

                // The height is the first row's height times the row count, capped at 6. For
                // example, 8 rows of 50px give 300px. This assumes all rows are the same height.
                int totalItems = fragment.adapter.getItemCount() > 6 ? 6 : fragment.adapter.getItemCount();

                d(View.MeasureSpec.getSize(widthSpec)
                        , v.getMeasuredHeight() * totalItems);
            }
        }
    }
}
