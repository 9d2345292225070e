/*
 * Shows one order's details. Once the activity exists it binds all views and then fetches the
 * order named by the order_code intent extra. OrderDetailsCallback stores the result in the
 * package-visible order field and calls refreshOrderDetails, which fills the text views, the menu
 * list and the action buttons, and inflates a comment section from a ViewStub when the order
 * enables one. The share, repeat, pay, comment and progress actions check that order is loaded and
 * do nothing until it is. Repeat ordering goes through againOrder and AgainOrderCallback to
 * CheckoutActivity. Dialogs are child fragments tagged by class name, so only one of each kind is
 * open at a time.
 */
package com.zensalio.client.ui.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalio.client.R;
import com.zensalio.client.adapter.OrderMenuListAdapter;
import com.zensalio.client.base.AnalyticsFragment;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Menus;
import com.zensalio.client.http.entities.OrderDetails;
import com.zensalio.client.http.interfaces.MyOrderService;
import com.zensalio.client.ui.OrderProgressDetailActivity;
import com.zensalio.client.common.OrderTextFormatter;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.widget.MyRatingBar;
import com.galdarel.zkyutils.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

/**
 * The fragment itself is the OnClickListener for every clickable view wired in initViews, and
 * onClick dispatches on the view id.
 */
public class OrderDetailsFragment extends AnalyticsFragment implements View.OnClickListener {

    /*views*/
    private TextView storeNameView, orderStatusView, submittedTimeView, deliverMethodView,
            addressView, createdTimeView, payMethodView, orderCodeView, createTimeView,
            amountTotalView, actualMoneyView, deliverMoneyView,couponMoneyView;
    private ListView menuListView;
    /**
     * Placeholder for the comment section; a ViewStub can be inflated only once, and
     * showCommentView chooses which of three layouts it becomes.
     */
    private ViewStub commentViewStub;

    /*data*/
    OrderDetails order;
    /**
     * Backing list handed to the adapter when it is created; refreshOrderDetails later passes
     * order.menus through menuAdapter.setData rather than filling this list.
     */
    private List<Menus> menus = new ArrayList<>();//for menu list view
    private OrderMenuListAdapter menuAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_order_details2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before the load starts, because the reply's callback writes into
        // them through refreshOrderDetails.
        initViews();
        loadOrderDetails();
    }

    /**
     * Shows a dialog fragment in the child fragment manager, tagged with its class's simple name.
     * If a fragment with that tag is already added, the new instance is never shown, so a double
     * tap opens one dialog. Every dialog kind receives the same arguments: blur radius 3,
     * down-scale factor 30 and isCash true.
     */
    private void showDialog(BaseDialogFragment fragment) {
        Fragment prevFragment = getChildFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
        if (prevFragment == null || !prevFragment.isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putInt("bundle_key_blur_radius", 3);
            bundle.putFloat("bundle_key_down_scale_factor", 30);
            bundle.putBoolean("isCash", true);
            fragment.setArguments(bundle);
            fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
        }
    }


    /**
     * Needs getView(), so it runs from onActivityCreated after onCreateView. The bottom bar is
     * hidden here and stays hidden until updateButtons shows it once an order has loaded.
     */
    private void initViews() {
        getView().findViewById(R.id.bottomBar).setVisibility(View.GONE);
        getView().findViewById(R.id.topBar_rightTitle).setVisibility(View.GONE);
        TextView titleView = (TextView) getView().findViewById(R.id.topBar_pageTitle);
        titleView.setText("订单详情");


        commentViewStub = (ViewStub) getView().findViewById(R.id.order_comment_view);
        orderStatusView = (TextView) getView().findViewById(R.id.order_status);
        submittedTimeView = (TextView) getView().findViewById(R.id.order_submitted_time);
        deliverMethodView = (TextView) getView().findViewById(R.id.deliver_method);
        storeNameView = (TextView) getView().findViewById(R.id.store_name);
        addressView = (TextView) getView().findViewById(R.id.customer_address);
        createdTimeView = (TextView) getView().findViewById(R.id.order_created_time);

        // The delivery-fee and coupon rows reuse one item layout, so each row's title and content
        // views are looked up inside that row's own container, and the title text is set here.
        TextView tvDeliver = (TextView) getView().findViewById(R.id.itemDeliver).findViewById(R.id.item_title);
        tvDeliver.setText("配送费");
        deliverMoneyView = (TextView) getView().findViewById(R.id.itemDeliver).findViewById(R.id.item_content);

        TextView tvCoupon = (TextView) getView().findViewById(R.id.itemCoupon).findViewById(R.id.item_title);
        tvCoupon.setText("优惠券");
        couponMoneyView = (TextView) getView().findViewById(R.id.itemCoupon).findViewById(R.id.item_content);

        payMethodView = (TextView) getView().findViewById(R.id.pay_method);
        orderCodeView = (TextView) getView().findViewById(R.id.order_code);
        createTimeView = (TextView) getView().findViewById(R.id.create_time_1);
        amountTotalView = (TextView) getView().findViewById(R.id.amount_total);
        actualMoneyView = (TextView) getView().findViewById(R.id.actual_money);
        menuListView = (ListView) getView().findViewById(R.id.order_list_menu);
        menuAdapter = new OrderMenuListAdapter(getContext(), menus);
        menuListView.setAdapter(menuAdapter);

        getView().findViewById(R.id.topBar_back).setOnClickListener(this);
        getView().findViewById(R.id.order_phone).setOnClickListener(this);
        getView().findViewById(R.id.store_tel).setOnClickListener(this);

        getView().findViewById(R.id.order_share).setOnClickListener(this);
        getView().findViewById(R.id.view_order_status).setOnClickListener(this);
        getView().findViewById(R.id.order_cancel_order).setOnClickListener(this);
        getView().findViewById(R.id.order_again_order).setOnClickListener(this);
        getView().findViewById(R.id.order_comment_order).setOnClickListener(this);
        getView().findViewById(R.id.order_topay).setOnClickListener(this);
    }

    /**
     * Used for the layout that shows both the courier rating and the customer's written comment.
     */
    private void bindEvaluationViews(View view) {
        bindCourierView(view);
        bindCommentView(view);
    }

    /**
     * Fills the customer's written evaluation and its formatted time into an inflated comment
     * layout.
     */
    private void bindCommentView(View view) {
        TextView createdTimeView = (TextView) view.findViewById(R.id.comment_created_time);
        TextView contentView = (TextView) view.findViewById(R.id.comment_content);

        createdTimeView.setText(OrderTextFormatter.formatTime(order.evaluate_time));
        contentView.setText(order.custom_evaluate);
    }

    /**
     * Shows the courier's photo, name and star rating, then turns delivery_evaluate into labels,
     * using the tag TextViews already present in comment_tag_view as fixed slots.
     */
    private void bindCourierView(View view) {
        SimpleDraweeView avatarView = (SimpleDraweeView) view.findViewById(R.id.courier_avatar);
        TextView nameView = (TextView) view.findViewById(R.id.courier_name);
        MyRatingBar ratingBar = (MyRatingBar) view.findViewById(R.id.ratingBar);
        LinearLayout commentView = (LinearLayout) view.findViewById(R.id.comment_tag_view);
        avatarView.setImageURI(Uri.parse(order.deliver_photo));
        nameView.setText("骑手：" + order.deliver_name);
        ratingBar.setRating(order.stars, false);
        // Every slot is hidden first, so only the slots that receive text below become visible.
        for (int i = 0; i < commentView.getChildCount(); i++) {
            TextView textView = (TextView) commentView.getChildAt(i);
            textView.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(order.delivery_evaluate)) {
            // A value with no & is a single tag and goes into the first slot; a value like
            // "fast&polite" splits into two tags that fill the first two slots.
            if (!order.delivery_evaluate.contains("&")) {
                TextView textView = (TextView) commentView.getChildAt(0);
                textView.setText(order.delivery_evaluate);
                textView.setVisibility(View.VISIBLE);
            } else {
                String[] tags = order.delivery_evaluate.split("&");
                int length = tags.length;
                // Tags beyond the number of slots are dropped: five tags with three slots show
                // only the first three.
                if (tags.length > commentView.getChildCount()) {
                    length = commentView.getChildCount();
                }
                for (int i = 0; i < length; i++) {
                    TextView textView = (TextView) commentView.getChildAt(i);
                    textView.setText(tags[i]);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Called by OrderDetailsCallback once order is set, and does nothing while order is null. It
     * is package-visible and final so the callback in this package can reach it. The buttons are
     * set first, then the texts, the address background, the menu list, share visibility and the
     * comment section.
     */
    final void refreshOrderDetails() {
        if (order != null) {
            updateButtons(order.status);
            orderStatusView.setText(OrderTextFormatter.getOrderStatusText(order.status));
            submittedTimeView.setText(OrderTextFormatter.formatTime(order.operation_time));
            deliverMethodView.setText(OrderTextFormatter.getDeliveryTypeText(order.deliver_method));
            storeNameView.setText(order.store_name);
            createdTimeView.setText(OrderTextFormatter.formatTime(order.create_time));

            addressView.setText(order.address);
            // Amounts are shown with a yen sign and with trailing zeros trimmed; the coupon row
            // adds 减 (minus) so that it reads as a deduction.
            deliverMoneyView.setText("\u00A5" + OrderTextFormatter.trimTrailingZeros(order.deliver_money));
            couponMoneyView.setText("减    \u00A5" + OrderTextFormatter.trimTrailingZeros(order.coupon_money));

            payMethodView.setText(OrderTextFormatter.getPayTypeText(order.pay_method));
            orderCodeView.setText(order.order_code);
            createTimeView.setText(OrderTextFormatter.formatTime(order.create_time));
            // amount_total is shown as a count with the 份 (portions) unit, not as a price.
            amountTotalView.setText(order.amount_total + "份");
            actualMoneyView.setText("\u00A5" + OrderTextFormatter.trimTrailingZeros(order.actual_money));
            // The address background is sized to the address bar's current height plus 5dp; if the
            // bar has not been laid out yet, getHeight() returns 0 and the background ends up only
            // 5dp tall.
            ViewGroup.LayoutParams params = getView().findViewById(R.id.addr_bar_bg).getLayoutParams();
            params.height = getView().findViewById(R.id.addr_bar).getHeight() + DensityUtils.dipToPx(getContext(), 5.0F);
            getView().findViewById(R.id.addr_bar_bg).setLayoutParams(params);
            menuAdapter.setData(order.menus);
            menuAdapter.notifyDataSetChanged();
            // This runs after the adapter has been updated, so the list's height is computed from
            // the new rows.
            OrderTextFormatter.setListViewHeight(menuListView);
            // Share is hidden when there is no order code, which matches the guard in onClick.
            getView().findViewById(R.id.order_share).setVisibility(TextUtils.isEmpty(order.order_code)?View.GONE:View.VISIBLE);
            showCommentView();
        }
    }

    // Picks the comment layout by whether the order has a text evaluation and a star rating
    private void showCommentView() {
        // display must equal 1 for any comment section to appear. With no text and stars above 0,
        // layout b shows the courier only. With text and stars equal to 0, layout a shows the
        // comment only. With text and any other stars value, layout c shows both. With no text and
        // no stars, nothing is inflated.
        if (order == null || order.display != 1) {
            return;
        }
        if (TextUtils.isEmpty(order.custom_evaluate)) {
            if (order.stars > 0) {
                commentViewStub.setLayoutResource(R.layout.order_details_mode_comment_b);
                bindCourierView(commentViewStub.inflate());
            }
        } else {
            if (order.stars == 0) {
                commentViewStub.setLayoutResource(R.layout.order_details_mode_comment_a);
                bindCommentView(commentViewStub.inflate());
            } else {
                commentViewStub.setLayoutResource(R.layout.order_details_mode_comment_c);
                bindEvaluationViews(commentViewStub.inflate());
            }
        }

    }

    /**
     * Sends the order's store and menu string as a repeat-order request with the session token.
     * The reply is handled by AgainOrderCallback, which opens checkout on success. It is only
     * called from onClick after order has been checked for null.
     */
    private void againOrder() {
        String menus = order.getMenusString();
        MyOrderService orderService = RetrofitUtils.getRetrofit().create(MyOrderService.class);
        Call<BaseResponse> callAgain = orderService.again_order(
                UserSession.getToken(getContext()),
                order.store_id,
                menus);
        callAgain.enqueue(new AgainOrderCallback(this));
    }

    /**
     * 根据订单状态，确定显示隐藏哪些按钮，以及按钮的样式
     */
    public void updateButtons(int status) {
        // Cases: -1 hides cancel, comment and repeat; 4 hides cancel and pay and styles repeat by
        // whether the order was evaluated; 2 and 3 hide comment and pay; any other status hides
        // cancel, comment and pay and shows repeat. A button that a case does not touch keeps its
        // current visibility.
        TextView btnCancel = (TextView) getView().findViewById(R.id.order_cancel_order);
        TextView btnAgain = (TextView) getView().findViewById(R.id.order_again_order);
        TextView btnComment = (TextView) getView().findViewById(R.id.order_comment_order);
        TextView btnToPay = (TextView) getView().findViewById(R.id.order_topay);
        switch (status) {
            case -1:
                btnCancel.setVisibility(View.GONE);
                btnComment.setVisibility(View.GONE);
                btnAgain.setVisibility(View.GONE);
                break;
            case 4:
                // If the order is not yet evaluated, comment is shown and repeat gets black_deep
                // text on white. Once the order is evaluated, comment is hidden and repeat gets
                // white text on the ff6000 colour.
                if (order.order_evaluated == 0) {
                    btnComment.setVisibility(View.VISIBLE);
                    btnAgain.setTextColor(getResources().getColor(R.color.black_deep));
                    btnAgain.setBackgroundColor(getResources().getColor(R.color.white));
                    // The pop_comment_dialog intent extra opens the comment dialog automatically;
                    // showDialog skips it if one is already added.
                    if (getActivity().getIntent().getBooleanExtra("pop_comment_dialog",false)){
                        showDialog(new OrderCommentDialogFragment().withOrderDetails(order));
                    }
                } else {
                    btnComment.setVisibility(View.GONE);
                    btnAgain.setTextColor(getResources().getColor(R.color.white));
                    btnAgain.setBackgroundColor(getResources().getColor(R.color.ff6000));
                }
                btnCancel.setVisibility(View.GONE);
                btnToPay.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
                btnComment.setVisibility(View.GONE);
                btnToPay.setVisibility(View.GONE);
                break;
            default:
                btnCancel.setVisibility(View.GONE);
                btnComment.setVisibility(View.GONE);
                btnToPay.setVisibility(View.GONE);
                btnAgain.setVisibility(View.VISIBLE);

                break;
        }
        // The bottom bar that initViews hid becomes visible only here, after a status is known.
        getView().findViewById(R.id.bottomBar).setVisibility(View.VISIBLE);
    }

    /**
     * Reads the order_code extra from the host activity's intent and requests the details with the
     * session token; the result arrives asynchronously in OrderDetailsCallback.
     */
    public void loadOrderDetails() {
        String orderId = getActivity().getIntent().getStringExtra("order_code");
        MyOrderService orderService = RetrofitUtils.getRetrofit().create(MyOrderService.class);
        Call<BaseResponse<OrderDetails>> call = orderService.getOrderDetails(
                UserSession.getToken(getContext())
                , orderId);
        call.enqueue(new OrderDetailsCallback(this));
    }

    @Override
    public void onClick(View v) {
        // Switching on R.id values works only where resource ids are compile-time constants, as
        // they are in an application module.
        switch (v.getId()) {
            case R.id.topBar_back:
                getActivity().finish();
                break;
            case R.id.store_tel:
            case R.id.order_phone:
                // ACTION_CALL dials right away and needs the CALL_PHONE permission; both phone
                // views call the same fixed number.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000-000-000"));
                startActivity(intent);
                break;
            case R.id.order_share:
                if (order == null || TextUtils.isEmpty(order.order_code)) {
                    return;
                }
                // The order code is set before the dialog is shown, so the share dialog knows
                // which order to share.
                ShareDialogFragment shareFragment = new ShareDialogFragment();
                shareFragment.setOrderId(order.order_code);
                showDialog(shareFragment);
                break;
            case R.id.order_cancel_order:
                // The positive button keeps the order and the negative button is labelled cancel.
                // Neither listener cancels anything: the cancel choice only tells the user to
                // phone support.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("确认要取消订单吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("保留订单", new CancelDialogPositiveListener(this));
                builder.setNegativeButton("取消订单", new CancelDialogNegativeListener(this));
                builder.create().show();
                break;
            case R.id.order_again_order:
                if (order != null) {
                    againOrder();
                }
                break;
            case R.id.order_topay:
                if (order != null) {
                    // The pay dialog is created without order data; it receives only the shared
                    // arguments set in showDialog.
                    showDialog(new PayDialogFragment());
                }
                break;
            case R.id.order_comment_order:
                if (order != null) {
                    showDialog(new OrderCommentDialogFragment().withOrderDetails(order));
                }
                break;
            case R.id.view_order_status:
                if (order != null) {
                    // Passes the store and delivery coordinates as LatLng extras, plus the
                    // overtime limit and the status. The two compensation extras are added only
                    // when an overtime coupon was granted, so otherwise they are absent from the
                    // intent.
                    Intent intentProgress = new Intent(getActivity(), OrderProgressDetailActivity.class);
                    intentProgress.putExtra("extra_order_code", order.order_code);
                    LatLng latLngStore = new LatLng(order.store_lat.doubleValue(), order.store_lng.doubleValue());
                    LatLng latLngAddress = new LatLng(order.address_lat.doubleValue(), order.address_lng.doubleValue());
                    intentProgress.putExtra("extra_store_address", latLngStore);
                    intentProgress.putExtra("extra_delivery_address", latLngAddress);

                    intentProgress.putExtra("overtime_max", order.overtime);
                    intentProgress.putExtra("order_status", order.status);
                    if (order.got_overtime_coupon) {
                        intentProgress.putExtra("is_get_overtime_compensate", order.got_overtime_coupon);
                        intentProgress.putExtra("overtime_compensate", order.overtime_coupon);
                    }
                    startActivity(intentProgress);
                }


                break;
        }
    }

}
