/*
 * Hosts the two-page order rating dialog: a star and delivery-tag page, then a menu and free-text
 * page, both built around one Evaluation made from the order. withOrderDetails must run before the
 * view is created; with no order, the dialog closes itself in onActivityCreated. The pages reach
 * back through getParentFragment to change page and to call onEvaluationSubmitted, which makes an
 * OrderDetailsFragment parent reload and broadcasts an order list change. While it is shown inside
 * MainActivity, NoticeManager is disabled, and on dismissal it is enabled again.
 */
package com.zensalio.client.ui.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zensalio.client.R;
import com.zensalio.client.adapter.FragmentAdapter;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.http.entities.Evaluation;
import com.zensalio.client.http.entities.Menus;
import com.zensalio.client.http.entities.OrderDetails;
import com.zensalio.client.ui.MainActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论弹框
 * 两个页面—评星，总评
 */
public class OrderCommentDialogFragment extends BaseDialogFragment {

    ViewPager pager;
    FragmentAdapter pagerAdapter;
    View bottomBlock;
    /**
     * Largest Y of bottomBlock that IndicatorLayoutListener has recorded; it stays 0 until the
     * first measured layout.
     */
    float lastBottomY = 0;

    private Evaluation evaluation;

    public OrderCommentDialogFragment() {

    }

    public OrderCommentDialogFragment withOrderDetails(OrderDetails order) {
        // A null order leaves evaluation null, and onActivityCreated then dismisses the dialog.
        if (order != null) {
            evaluation = new Evaluation(order.order_code, order.deliver_photo, order.deliver_name, order.menus);
        }
        return this;
    }

    public void goToNextPage() {
        if (pager != null) {
            // Wraps around: with two pages, page 1 goes back to page 0, since (1 + 1) % 2 = 0.
            int nextPage = (pager.getCurrentItem() + 1) % pager.getAdapter().getCount();
            pager.setCurrentItem(nextPage, true);
        }
    }

    public void onEvaluationSubmitted() {
        // Only an OrderDetailsFragment parent reloads and triggers the broadcast; under any other
        // parent, a submitted rating does nothing here.
        if (getParentFragment() != null && getParentFragment() instanceof OrderDetailsFragment) {
            ((OrderDetailsFragment) getParentFragment()).loadOrderDetails();
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent().setAction("zensalio_OrderListChange"));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (evaluation == null) {
            dismiss();
        } else {
            bottomBlock = getView().findViewById(R.id.bottomBlock);
            getView().findViewById(R.id.btn_close).setOnClickListener(new CloseClickListener(this));
            CirclePageIndicator indicator = (CirclePageIndicator) getView().findViewById(R.id.indicator);
            pager = (ViewPager) getView().findViewById(R.id.vPager);

            List<Fragment> list = new ArrayList<>();
            // Both pages get the same Evaluation object, so the stars and tags chosen on the first
            // page reach the second page's submit.
            list.add(new StarTagCommentFragment().withEvaluation(evaluation));
            list.add(new MenuCommentFragment().withEvaluation(evaluation));
            pagerAdapter = new FragmentAdapter(getChildFragmentManager(), list);
            pager.setAdapter(pagerAdapter);
            indicator.setViewPager(pager);
            // The listener goes on the indicator rather than the pager, because setViewPager makes
            // the indicator listen to the pager, and it passes page events on.
            indicator.setOnPageChangeListener(new PageChangeListener(this));
            bottomBlock.getViewTreeObserver().addOnGlobalLayoutListener(new IndicatorLayoutListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window setup happens before inflation, because requestWindowFeature must run before the
        // dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimBottomIn;
        return inflater.inflate(R.layout.frag_order_comment, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resets ratings on the Menus objects taken from the order, so a reopened dialog starts
        // from zero. A dialog closed for want of an order has none.
        if (evaluation != null) for (Menus menu : evaluation.menus) {
            menu.evaluate = 0;
        }
        // Requires arguments to have been set on this fragment before it is shown.
        if (getArguments().getBoolean("fromNoticeManager", false)) {
            NoticeManager.getInstance(getContext()).removeNotice(4);
        }
        // Pairs with onResume: notices are held back while the dialog is visible in MainActivity,
        // and when it closes they are released and the next one is shown.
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
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
