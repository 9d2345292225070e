/*
 * Shows one order's progress: store and delivery markers on a map, the order's event flow in a
 * list, and an overtime countdown. On creation it starts two requests. The flow request also
 * supplies the courier's phone for the call button. The remaining-overtime request starts the
 * once-per-second clock in run. When the clock reaches zero, an overtime coupon is requested once;
 * a coupon passed in the intent counts as already handled.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.galdarel.zkyutils.util.ToastUtils;
import com.zensalio.client.R;
import com.zensalio.client.adapter.OrderProgressListAdapter;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Coupon;
import com.zensalio.client.http.entities.OrderRemainTime;
import com.zensalio.client.http.entities.getOrderFlowResponse;
import com.zensalio.client.http.interfaces.MyOrderService;
import com.zensalio.client.map.BaseOverlayManager;
import com.zensalio.client.widget.CouponTextView;
import com.zensalio.client.widget.OvertimeCountdownView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 订单进度：地图上的门店与收货地址、订单流、超时倒计时、超时补偿券和联系骑手。
 */
public class OrderProgressDetailActivity extends AnalyticsActivity implements View.OnClickListener, Runnable {
    /**
     * Created with the activity, so run is posted to the thread that built it, where the views
     * live.
     */
    private final Handler handler = new Handler();
    private MyOrderService orderService;
    /**
     * courierMobile stays null until the flow response arrives, and the call button is hidden
     * until then.
     */
    private String orderCode, courierMobile;
    /**
     * remainTime is in seconds and is lowered by one on each tick of run.
     */
    private int orderStatus, remainTime;
    /**
     * Ensures the coupon is handled at most once per activity, whether it came in the intent or
     * from the server.
     */
    private boolean couponShownOrAsked;
    private MapView mapView;
    private OvertimeCountdownView countdownView;
    private CouponTextView couponView;
    private TextView callView;
    private OrderProgressListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_progress);
        Intent intent = getIntent();
        orderCode = intent.getStringExtra("extra_order_code");
        // Checkout sends no status: its order has just been submitted (1).
        orderStatus = intent.getIntExtra("order_status", 1);
        ((TextView) findViewById(R.id.topBar_pageTitle)).setText("订单进度");
        findViewById(R.id.topBar_rightTitle).setVisibility(View.GONE);
        findViewById(R.id.topBar_back).setOnClickListener(this);
        callView = (TextView) findViewById(R.id.progress_call_courier);
        callView.setOnClickListener(this);
        couponView = (CouponTextView) findViewById(R.id.progress_overtime_coupon);
        countdownView = (OvertimeCountdownView) findViewById(R.id.progress_countdown);
        // Without the extra, the view keeps its current max.
        countdownView.setMax(intent.getIntExtra("overtime_max", countdownView.getMax()));
        adapter = new OrderProgressListAdapter(this);
        ((ListView) findViewById(R.id.progress_list)).setAdapter(adapter);

        final LatLng store = intent.getParcelableExtra("extra_store_address");
        final LatLng delivery = intent.getParcelableExtra("extra_delivery_address");
        mapView = (MapView) findViewById(R.id.progress_map);
        // Builds marker options only for the points that exist; with both missing, nothing is
        // drawn.
        BaseOverlayManager overlays = new BaseOverlayManager(mapView.getMap()) {
            @Override
            public List<OverlayOptions> createOverlayOptions() {
                List<OverlayOptions> options = new ArrayList<>();
                // Checkout has no delivery point for an order without an address.
                if (store != null) {
                    options.add(new MarkerOptions().position(store).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher)));
                }
                if (delivery != null) {
                    options.add(new MarkerOptions().position(delivery).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_current_location)));
                }
                return options;
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false means marker and line clicks are not consumed here.
                return false;
            }

            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }
        };
        // zoomToFitMarkers must follow drawOverlays so it fits the markers just added.
        overlays.drawOverlays();
        overlays.zoomToFitMarkers();

        // A compensation coupon already handed over by checkout is shown now, and showCoupon's
        // flag stops the request at zero time.
        if (intent.getBooleanExtra("is_get_overtime_compensate", false)) {
            showCoupon((Coupon) intent.getSerializableExtra("overtime_compensate"));
        }
        orderService = RetrofitUtils.getRetrofit().create(MyOrderService.class);
        String token = UserSession.getToken(this);
        orderService.getOrderFlow(token, orderCode).enqueue(new Callback<BaseResponse<getOrderFlowResponse>>() {
            @Override
            public void onResponse(Response<BaseResponse<getOrderFlowResponse>> response, Retrofit retrofit) {
                if (response.isSuccess() && response.body().isSuccess()) {
                    getOrderFlowResponse flow = response.body().getResponseParams();
                    // The server lists events oldest first; the newest goes on top, with the icon.
                    if (flow.flow != null) {
                        // Reverses the list in place before it goes to the adapter.
                        Collections.reverse(flow.flow);
                    }
                    adapter.setLastIconUrl(flow.icon);
                    adapter.setData(flow.flow);
                    courierMobile = flow.deliver_mobile;
                    // With no courier phone the call button stays hidden; with a blank name it
                    // shows the plain label.
                    if (ErrorMessages.isNotBlank(courierMobile)) {
                        callView.setText(ErrorMessages.isBlank(flow.deliver_name) ? "联系骑手" : "联系骑手：" + flow.deliver_name);
                        callView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), response.isSuccess() ? response.body().getError() : response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastUtils.showToast(getApplicationContext(), ErrorMessages.getErrorMessage(t));
            }
        });
        orderService.get_remain_overtime(token, orderCode).enqueue(new Callback<BaseResponse<OrderRemainTime>>() {
            @Override
            public void onResponse(Response<BaseResponse<OrderRemainTime>> response, Retrofit retrofit) {
                if (response.isSuccess() && response.body().isSuccess()) {
                    remainTime = response.body().getResponseParams().remain_time;
                    // Starts the clock; every later tick is posted by run itself.
                    run();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastUtils.showToast(getApplicationContext(), ErrorMessages.getErrorMessage(t));
            }
        });
    }

    /**
     * One tick of the overtime clock. The clock runs only while the order is not finished (status
     * below 4); at zero the overtime coupon is asked for once.
     */
    @Override
    public void run() {
        // The view shows the value before it is lowered. From 3 the clock shows 3, 2, 1 and 0 one
        // second apart, and the coupon is asked for on the tick that shows 0.
        countdownView.setRemain_time(remainTime);
        countdownView.invalidate();
        // A finished order still shows the fetched time once, but it neither ticks nor asks for a
        // coupon.
        if (orderStatus >= 4) {
            return;
        }
        if (remainTime > 0) {
            remainTime--;
            // Each tick schedules the next one a second later; onDestroy removes the pending one.
            handler.postDelayed(this, 1000);
        } else if (!couponShownOrAsked) {
            // Set before the request, so a later tick cannot send a second one, even if this
            // request fails.
            couponShownOrAsked = true;
            orderService.get_payment_for_overtime(UserSession.getToken(this), orderCode).enqueue(new Callback<BaseResponse<Coupon>>() {
                @Override
                public void onResponse(Response<BaseResponse<Coupon>> response, Retrofit retrofit) {
                    if (response.isSuccess() && response.body().isSuccess()) {
                        showCoupon(response.body().getResponseParams());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    ToastUtils.showToast(getApplicationContext(), ErrorMessages.getErrorMessage(t));
                }
            });
        }
    }

    private void showCoupon(Coupon coupon) {
        // The coupon is marked as handled even when it is null, so a null intent coupon also
        // prevents the server request.
        couponShownOrAsked = true;
        if (coupon != null) {
            couponView.setCoupon(coupon.from_desc, coupon.minus_amount, coupon.expire_amount, coupon.valid_until);
            couponView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topBar_back) {
            finish();
        } else {
            // Every view except back is the call button here, and it dials the number taken from
            // the flow response.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + courierMobile)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView needs the activity's resume, pause and destroy calls forwarded to it.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick first, so run does not touch the views after the activity is
        // gone.
        handler.removeCallbacks(this);
        mapView.onDestroy();
        super.onDestroy();
    }
}
