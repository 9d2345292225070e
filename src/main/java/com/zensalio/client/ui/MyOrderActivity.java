/*
 * Shows the signed-in user's orders in a list and lets any order be opened in OrderDetailsActivity
 * or placed again. onCreate starts loadOrders, which also creates the orderService that the
 * reorder chain reuses, then sets up the views, listeners and a local broadcast receiver.
 * Reordering runs fetchOrderDetails, then reorder, then hands an Order2Submit to CheckoutActivity.
 * A change broadcast only sets needsRefresh, and the actual reload waits for onResume, so the list
 * refreshes when the screen comes back into view.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensalio.client.R;
import com.zensalio.client.adapter.OrderListAdapter;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.BaseResponseList;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.http.entities.MyOrder;
import com.zensalio.client.http.entities.Order2Submit;
import com.zensalio.client.http.entities.OrderDetails;
import com.zensalio.client.http.interfaces.MyOrderService;
import com.zensalio.client.receiver.OrderListChangeBroadcastReceiver;
import com.zensalio.client.receiver.OrderListChangeListener;
import com.galdarel.zkyutils.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MyOrderActivity extends AnalyticsActivity implements OrderListAdapter.AdapterCallback {
    private ListView orderListView;
    private TextView backButton, titleView, rightTitleView;
    /**
     * After each successful load this is the same list object the adapter shows, and the click
     * handlers index it by list position, so its order must match the adapter's.
     */
    List<MyOrder> orders = new ArrayList<>();
    /**
     * Assigned only in loadOrders, while fetchOrderDetails and reorder use it without creating it,
     * so loadOrders has to have run first, as onCreate ensures.
     */
    private MyOrderService orderService;
    private OrderListChangeBroadcastReceiver changeReceiver;
    private List<MyOrder> cachedOrders = new ArrayList<>();
    OrderListAdapter adapter;

    /**
     * Set by the broadcast receiver and cleared in onResume, so several change broadcasts while
     * the screen is hidden cause one reload.
     */
    boolean needsRefresh = false;

    private void registerChangeReceiver() {
        changeReceiver = new OrderListChangeBroadcastReceiver(new OrderListChangeListener() {
            @Override
            public void onOrderListChanged() {
                needsRefresh = true;
            }
        });
        // Registered for the activity's whole life and paired with the unregister call in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(changeReceiver, changeReceiver.getFilter());

    }

    private void loadOrders() {
        orderService = RetrofitUtils.getRetrofit().create(MyOrderService.class);
        orderService.getMyOrderLists(UserSession.getToken(getApplicationContext())).enqueue(new Callback<BaseResponseList<MyOrder>>() {

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(MyOrderActivity.this, "订单加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Response<BaseResponseList<MyOrder>> response, Retrofit retrofit) {
                // Both the HTTP status and the success flag in the response body must pass; either
                // failure shows the same load-failed toast.
                if (response.isSuccess() && response.body().isSuccess()) {
                    orders = response.body().getResponseParams();
                    // Reverses the server list in place: a response of [A, B, C] is shown as [C,
                    // B, A], so list position 0 is C.
                    Collections.reverse(orders);
                    // Replaces the adapter's data with the new list, which depends on the enqueued
                    // callback arriving after initViews has built adapter.
                    adapter.setData(orders);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(MyOrderActivity.this, "订单加载失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void OnViewClick(View view, int position) {
        // Taps on the order-again view start the reorder chain, and a view with no id opens that
        // order's details.
        if (view.getId() == R.id.order_again) {
            fetchOrderDetails(orders.get(position).order_code);
        } else if (view.getId() == View.NO_ID) {
            Intent intent = new Intent(this, OrderDetailsActivity.class);
            intent.putExtra("order_code", orders.get(position).order_code);
            startActivity(intent);
        }
    }

    private void fetchOrderDetails(String order_code) {
        orderService.getOrderDetails(UserSession.getToken(getApplicationContext()), order_code).enqueue(new Callback<BaseResponse<OrderDetails>>() {
            @Override
            public void onFailure(Throwable t) {
                ToastUtils.showToast(getApplicationContext(), "网络请求操作失败");
            }

            @Override
            public void onResponse(Response<BaseResponse<OrderDetails>> response, Retrofit retrofit) {
                // The toast text is the body's error when HTTP succeeded, and the HTTP status
                // message otherwise.
                if (!response.isSuccess() || !response.body().isSuccess()) {
                    ToastUtils.showToast(getApplicationContext(), response.isSuccess() ? response.body().getError() : response.message());
                    return;
                }
                OrderDetails details = response.body().getResponseParams();
                reorder(details);
            }
        });
    }

    /**
     * Asks the server to place the same menus at the same store again, and on success rebuilds the
     * delivery address from details to open checkout.
     */
    private void reorder(final OrderDetails details) {
        String menus = details.getMenusString();
        orderService.again_order(UserSession.getToken(getApplicationContext()), details.store_id, menus).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                // Only an HTTP success whose body reports success goes to checkout; the rest of
                // the server's response to again_order is not read.
                if (response.isSuccess() && response.body().isSuccess()) {
                    Intent intent = new Intent(MyOrderActivity.this, CheckoutActivity.class);
                    Address address = new Address();
                    // Long.parseLong throws NumberFormatException if address_id is not a plain
                    // decimal number.
                    address.setId(Long.parseLong(details.address_id));
                    address.setConsignee(details.consignee);
                    address.setDetail(details.address);
                    address.setLatitude(details.address_lat.doubleValue());
                    address.setLongitude(details.address_lng.doubleValue());
                    address.setMobile(details.consignee_mobile);

                    // The submission carries the token, store, menu string and total taken from
                    // the old order's details, so checkout starts from that order's contents.
                    intent.putExtra("Order2Submit", new Order2Submit(UserSession.getToken(getApplicationContext()), details.store_id, details.getMenusString(), details.totalPrice(), address));
                    startActivity(intent);
                } else {
                    Toast.makeText(MyOrderActivity.this, response.isSuccess() ? response.body().getError() : response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(MyOrderActivity.this, "网络请求操作失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    void initViews() {

        orderListView = (ListView) findViewById(R.id.order_list);
        backButton = (TextView) findViewById(R.id.topBar_back);
        titleView = (TextView) findViewById(R.id.topBar_pageTitle);
        rightTitleView = (TextView) findViewById(R.id.topBar_rightTitle);

        // Clears the back button's text while keeping it as the tap target that finishes the
        // activity.
        backButton.setText("");
        titleView.setText("订单");
        rightTitleView.setVisibility(View.GONE);
        // Passing this as the AdapterCallback routes taps inside list rows to OnViewClick.
        adapter = new OrderListAdapter(this, orders, this);
        orderListView.setAdapter(adapter);
    }

    void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A tap on a whole row opens the same details screen as the no-id case in OnViewClick,
        // keyed by order_code.
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyOrderActivity.this, OrderDetailsActivity.class);
                intent.putExtra("order_code", orders.get(position).order_code);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        // The request starts before initViews, which works because its result arrives in a later
        // callback once adapter exists.
        loadOrders();

        initViews();
        bindListeners();
        registerChangeReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload when the order list changed while this screen was not shown
        if (needsRefresh) {
            // Cleared before reloading, so a change broadcast that arrives while the request is
            // running marks the list stale again.
            needsRefresh = false;
            loadOrders();
        }
    }
}
