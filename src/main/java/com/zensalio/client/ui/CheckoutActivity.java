/*
 * Runs a checkout screen for an Order2Submit passed in the launching Intent: it fills the summary
 * rows, fetches the delivery fee and the user's coupons over Retrofit, and keeps the order's total
 * in step with fee, coupon and membership. Dialog fragments report choices back through the public
 * setters and trigger submitOrder, showOrderCode and openOrderProgress. Once the server accepts an
 * order, the cart is cleared and the flow branches on pay method. Cash shows the success dialog at
 * once; Alipay runs on a worker thread and reports through a Handler into handleMessage; WeChat
 * Pay is read back from static fields of WXPayEntryActivity in onPostResume. The checkout button
 * stays disabled until a delivery-fee response with data has set the order's deliver id and rate.
 */
package com.zensalio.client.ui;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalio.client.Constants;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.BaseResponseList;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.AliPayResult;
import com.zensalio.client.http.entities.Coupon;
import com.zensalio.client.http.entities.DeliverObject;
import com.zensalio.client.http.entities.Order2Submit;
import com.zensalio.client.http.entities.OrderSubmitedResult;
import com.zensalio.client.http.entities.RequestBuyVIPService;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.http.interfaces.MyOrderService;
import com.zensalio.client.ui.menu.BaseDialogFragment;
import com.zensalio.client.ui.menu.CouponDialogFragment;
import com.zensalio.client.ui.menu.OrderSuccessDialogFragment;
import com.zensalio.client.ui.menu.InvoiceDialog;
import com.zensalio.client.ui.menu.PayDialogFragment;
import com.zensalio.client.ui.menu.ShareDialogFragment;
import com.zensalio.client.ui.menu.SubmitQueueDialogFragment;
import com.zensalio.client.ui.menu.TextEditDialogFragment;
import com.zensalio.client.ui.menu.VipBuyDialogFragment;
import com.zensalio.client.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galdarel.zkyutils.util.ToastUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements Handler.Callback to receive the Alipay result posted from the worker thread, and
 * OnClickListener for the buttons and item rows wired up in initViews.
 */
public class CheckoutActivity extends AnalyticsActivity implements Handler.Callback, View.OnClickListener {


    TextView invoiceTypeView, remarkView, foodPriceView;
    TextView privilegeView, couponView, deliverFeeView;
    TextView billSumView, billSumBottomView, deliverFeeAmountView;

    /**
     * Read from the Intent in onCreate and changed in place by the setters, the fee load and
     * refreshTotal; submitOrder sends its current state.
     */
    Order2Submit order;
    /**
     * Stays null until loadDeliverFee succeeds; the fee helpers treat null as no fee.
     */
    DeliverObject deliverObject;
    /**
     * Set only after create_order succeeds; the success dialog, order code and progress screen all
     * read from it.
     */
    OrderSubmitedResult submitResult;
    /**
     * Null until loadCoupons succeeds; onClick opens no coupon dialog while it is null or empty.
     */
    List<Coupon> coupons;
    /**
     * Created in payWithAlipay; onDestroy drops any message still queued on it.
     */
    Handler handler;
    /**
     * openOrderProgress does nothing while this is false.
     */
    public boolean orderSubmitted = false;
    String tag = getClass().getSimpleName();
    /**
     * Set when Alipay reports success while the screen is not resumed; read and cleared in
     * onPostResume.
     */
    boolean paySuccess = false;

    /**
     * Looks up the row container by id and then the title, content, logo and arrow inside it. It
     * returns the content view even when the row is hidden, so callers can keep it as a field and
     * update it later without a null check.
     */
    private TextView setupItemRow(int id, String title, String content,
                                  int contentColor, boolean hasArrow, boolean hasLogo) {
        TextView titleView = (TextView) findViewById(id).findViewById(R.id.item_title);
        TextView contentView = (TextView) findViewById(id).findViewById(R.id.item_content);
        ImageView contentLogo = (ImageView) findViewById(id).findViewById(R.id.item_content_logo);
        ImageView arrowView = (ImageView) findViewById(id).findViewById(R.id.item_arrow);
        // In this case the coupon row and its divider are hidden and get no text or click
        // listener. couponView still holds the hidden view, so later setText calls on it have no
        // visible effect.
        if (id == R.id.item7 && MyApplication.getInstance().isInOwnArea()) {
            findViewById(R.id.item7).setVisibility(View.GONE);
            findViewById(R.id.item7Below).setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            contentView.setText(content);
            contentView.setTextColor(contentColor);
            contentLogo.setVisibility(hasLogo ? View.VISIBLE : View.GONE);
            // INVISIBLE rather than GONE keeps the arrow's space in the row.
            arrowView.setVisibility(hasArrow ? View.VISIBLE : View.INVISIBLE);
            // Every visible row routes taps here, but onClick acts only on item2, item3, item6 and
            // item7.
            findViewById(id).setOnClickListener(this);
        }
        return contentView;
    }

    /**
     * Uses the fragment's class name as its tag, so a second tap while the same kind of dialog is
     * already added shows nothing new. Each dialog gets a blur radius of 3 and a down-scale factor
     * of 30 through its arguments.
     */
    private void showDialog(BaseDialogFragment dialogFragment) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(dialogFragment.getClass().getSimpleName());
        if (f == null || !f.isAdded()) {
            Bundle args = new Bundle();
            args.putInt("bundle_key_blur_radius", 3);
            args.putFloat("bundle_key_down_scale_factor", 30);
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
        }
    }

    /**
     * PayTask.pay blocks until the Alipay flow finishes, so it runs on a new thread. The result
     * string is posted to a Handler created on the calling thread, where handleMessage reads it.
     */
    private void payWithAlipay(final RequestBuyVIPService.AlipayEntity entity) {
        // A new Handler replaces any earlier one on each call.
        handler = new Handler(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                PayTask alipay = new PayTask(CheckoutActivity.this);
                String result = alipay.pay(entity.getOrder_str(), true);
                // This what value must match the case in handleMessage, or the result is silently
                // ignored.
                message.what = 34952;
                message.obj = result;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Builds a PayReq from the prepay id, nonce, timestamp and signature returned with the
     * submitted order. The app gets no callback here: the outcome lands in WXPayEntryActivity and
     * is picked up in onPostResume.
     */
    private void payWithWechat(RequestBuyVIPService.WXpayEntity entity) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";
        request.prepayId = entity.getPrepay_id();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = entity.getNoncestr();
        // PayReq takes the timestamp as a string, so the numeric value from the server is
        // converted.
        request.timeStamp = String.valueOf(entity.getTimestamp());
        request.sign = entity.getSign();
        request.extData = "order";
        // -100 marks that no WeChat payment result has arrived yet
        WXPayEntryActivity.payType = 2;
        WXPayEntryActivity.errCode = -100;
        msgApi.sendReq(request);
    }

    /**
     * Requires order to be non-null, which onCreate guarantees before calling this. Rows start
     * with placeholder text that the fee and coupon loads overwrite.
     */
    private void initViews() {
        setupItemRow(R.id.item1, "付款方式", "提交订单后选择", 0xFFA3A3A3, false, false);
        invoiceTypeView = setupItemRow(R.id.item2, "发票", order.getInvoideTypeName(), 0xFF000000, true, false);
        remarkView = setupItemRow(R.id.item3, "备注", "无备注信息", 0xFF000000, true, false);
        foodPriceView = setupItemRow(R.id.item4, "总餐费", "￥" + ErrorMessages.formatFloat(order.getPriceOfFood()), 0xFFA3A3A3, false, false);
        deliverFeeView = setupItemRow(R.id.item5, "配送费", "￥0", 0xFFA3A3A3, false, false);
        privilegeView = setupItemRow(R.id.item6, "配送费优惠", "开通会员可免费配送 开通", 0xFFFF6000, true, true);
        couponView = setupItemRow(R.id.item7, "优惠券", "不使用优惠券", 0xFFFF6000, true, false);
        billSumView = (TextView) findViewById(R.id.bill_sum);
        billSumBottomView = (TextView) findViewById(R.id.bill_sum1);
        deliverFeeAmountView = (TextView) findViewById(R.id.deliver_feeA);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_checkout).setOnClickListener(this);
        // Enabled again only in loadDeliverFee once fee data arrives, because create_order needs
        // the deliver id and rate set there.
        findViewById(R.id.btn_checkout).setEnabled(false);

        TextView addrView = (TextView) findViewById(R.id.customer_address);
        TextView infoView = (TextView) findViewById(R.id.customer_info);
        addrView.setText("配送地址：" + order.getCustomerAddress());
        infoView.setText(order.getCustomerInfo());
        foodPriceView.setText("￥" + ErrorMessages.formatFloat(order.getPriceOfFood()));
        SimpleDraweeView gifView = (SimpleDraweeView) findViewById(R.id.order_gif);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse("res://" + this.getPackageName() + "/2130903209"))
                .setAutoPlayAnimations(true)
                .build();
        gifView.setController(controller);
    }

    /**
     * Fetches the user's coupons with the order's token. A non-empty list leaves the row's default
     * text until the user picks one. A network failure is only logged, so the user sees no
     * message.
     */
    private void loadCoupons() {
        RetrofitUtils.getRetrofit().create(APIServices.class)
                .get_user_coupons(order.getToken())
                .enqueue(new Callback<BaseResponseList<Coupon>>() {
                    @Override
                    public void onResponse(Response<BaseResponseList<Coupon>> response, Retrofit retrofit) {
                        if (response.isSuccess() && response.body().isSuccess()) {
                            coupons = response.body().getResponseParams();
                            // Null and empty are handled alike: the row turns grey with a
                            // no-coupons text, and onClick will not open the picker.
                            if (coupons == null || coupons.isEmpty()) {
                                couponView.setText("无可用优惠券");
                                couponView.setTextColor(0xFFA3A3A3);
                            }
                        } else
                            ToastUtils.showToast(getApplicationContext(), response.isSuccess() ? response.body().getError() : response.message());
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e(tag, ErrorMessages.getErrorMessage(t));
                    }
                });
    }

    /**
     * Asks the server for delivery fee data for this store and menu list. Only the first entry of
     * deliver_fee_info is used, both here and in the fee helpers.
     */
    private void loadDeliverFee() {
        RetrofitUtils.getRetrofit().create(MyOrderService.class)
                .deliver_fee(order.getToken(), order.getStore_id(), order.getMenus())
                .enqueue(new Callback<BaseResponse<DeliverObject>>() {
                    @Override
                    public void onResponse(Response<BaseResponse<DeliverObject>> response, Retrofit retrofit) {
                        if (response.isSuccess() && response.body().isSuccess()) {
                            deliverObject = response.body().getResponseParams();
                            if (deliverObject != null) {
                                // The same base fee is shown either way; this flag only adds a
                                // prefix and switches the text to orange.
                                if (MyApplication.getInstance().isInOwnArea()) {
                                    deliverFeeView.setText("超区 ￥" + ErrorMessages.formatFloat(getBaseDeliverFee()));
                                    deliverFeeView.setTextColor(0xFFFF6000);
                                } else {
                                    deliverFeeView.setText("￥" + ErrorMessages.formatFloat(getBaseDeliverFee()));
                                    deliverFeeView.setTextColor(0xFFA3A3A3);
                                }
                                // Shows the undiscounted base fee. The total uses calcDeliverFee,
                                // which can be zero.
                                deliverFeeAmountView.setText("￥" + ErrorMessages.formatFloat(getBaseDeliverFee()));
                                privilegeView.setText(getPrivilegeText());
                                // deliver_id and rate are sent with create_order, so they must be
                                // set before checkout is enabled.
                                order.setDeliver_id(deliverObject.deliver_fee_info.get(0).deliver_id);
                                order.setRate(deliverObject.deliver_fee_info.get(0).rate);
                                // Runs after deliverObject is assigned so calcDeliverFee sees the
                                // new data.
                                refreshTotal();
                                findViewById(R.id.btn_checkout).setEnabled(true);
                            }
                        } else
                            ToastUtils.showToast(getApplicationContext(), response.isSuccess() ? response.body().getError() : response.message());
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        t.printStackTrace();
                        ToastUtils.showToast(getApplicationContext(), ErrorMessages.getErrorMessage(t));
                    }
                });
    }

    /**
     * Total is food price plus charged delivery fee minus coupon discount. Example: food 30, base
     * fee 5, free-delivery threshold 40, no membership, coupon 3 gives 30 + 5 − 3 = 32. With food
     * 45 the fee drops to 0, giving 42. The stored actual_money is what submitOrder sends.
     */
    final void refreshTotal() {
        order.setActual_money((float) (order.getPriceOfFood() + calcDeliverFee() - order.getCoupon_discout()));
        billSumView.setText("总计 ￥" + ErrorMessages.formatFloat(order.getActual_money()));
        billSumBottomView.setText("总计 ￥" + ErrorMessages.formatFloat(order.getActual_money()));
    }

    /**
     * Charges base_fee only when the food price is below actual_product_money; at or above that
     * threshold the fee is 0. Membership (enabled) makes it 0 regardless. With no fee data loaded
     * yet it returns 0.
     */
    private int calcDeliverFee() {
        int fast_deliver_fee = 0;
        if (deliverObject != null) {
            DeliverObject.Deliver deliver = deliverObject.deliver_fee_info.get(0);
            fast_deliver_fee = (order.getPriceOfFood() >= deliver.actual_product_money ? 0 : deliver.base_fee);
        }
        return MyApplication.getInstance().enabled ? 0 : fast_deliver_fee;
    }

    /**
     * The undiscounted fee used for display; 0 before fee data loads.
     */
    final int getBaseDeliverFee() {
        return deliverObject != null ? deliverObject.deliver_fee_info.get(0).base_fee : 0;
    }

    /**
     * Also sets the row colour as a side effect: orange by default, grey when the threshold is
     * met. Membership is checked first, so a member sees the saving text even when the food price
     * already clears the threshold.
     */
    final String getPrivilegeText() {
        privilegeView.setTextColor(0xFFFF6000);
        if (MyApplication.getInstance().enabled) {
            return String.format("会员已优惠  减￥%s", ErrorMessages.formatFloat(getBaseDeliverFee()));
        } else if (deliverObject != null) {
            DeliverObject.Deliver deliver = deliverObject.deliver_fee_info.get(0);
            if (order.getPriceOfFood() >= deliver.actual_product_money) {
                privilegeView.setTextColor(0xFFA3A3A3);
                return String.format("满%s免配送费", ErrorMessages.formatFloat(deliver.actual_product_money));
            } else
                return "开通会员可免配送费  开通";
        } else
            return "开通会员可免配送费  开通";
    }

    /**
     * An empty title is stored as an empty header, and the row falls back to the invoice type's
     * name.
     */
    public void setInvoice(int type, String titles) {
        order.setInvoice_type(type);
        order.setInvoice_header(TextUtils.isEmpty(titles) ? "" : titles);
        invoiceTypeView.setText(TextUtils.isEmpty(titles) ? order.getInvoideTypeName() : titles);
    }

    /**
     * A null coupon is ignored, so any earlier selection and its discount stay in place.
     * Integer.parseInt throws if the coupon id is not a decimal integer.
     */
    public void onCouponSelected(Coupon coupon) {
        if (coupon != null) {
            couponView.setText("减 ￥" + ErrorMessages.formatFloat((float) coupon.minus_amount));
            order.setCoupon_id(Integer.parseInt(coupon.id));
            order.setCoupon_discout(coupon.minus_amount);
            refreshTotal();
        }
    }

    /**
     * The remark is stored as given, even when empty; only the row text falls back to the
     * placeholder.
     */
    public void setRemark(String remarks) {
        order.setRemark(remarks);
        remarkView.setText(TextUtils.isEmpty(remarks) ? "无备注信息" : remarks);
    }

    /**
     * The pay method must be set before submitOrder, whose success branch switches on it to pick
     * the cash, WeChat or Alipay path.
     */
    public void setPayMethod(int methodOrdinal) {
        order.setPay_method(methodOrdinal);
        BaseDialogFragment dialog = new SubmitQueueDialogFragment();
        showDialog(dialog);
    }

    /**
     * Status 9000 counts as paid. Status 8000 only shows a pending message and keeps the screen
     * open. Any other status shows a failure message and closes the screen. Returning false lets
     * the Handler's own handleMessage also run, which does nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Alipay result posted by payWithAlipay
            case 34952: {
                AliPayResult payResult = new AliPayResult((String) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.showToast(this, "支付成功！");
                    // Shown now when the screen is already back in front; otherwise on the next
                    // onPostResume.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        OrderSuccessDialogFragment dialog = new OrderSuccessDialogFragment();
                        dialog.setCoupon(submitResult.coupon);
                        showDialog(dialog);
                    } else
                        paySuccess = true;
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtils.showToast(this, "支付结果确认中");
                    } else {
                        ToastUtils.showToast(this, "支付失败");
                        finish();
                    }
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Returns the live field, not a copy; callers that change the order change what submitOrder
     * sends.
     */
    public DeliverObject getDeliverObject() {
        return deliverObject;
    }

    public Order2Submit getOrder() {
        return order;
    }

    /**
     * Does nothing before an order has been submitted or when the server returned no order code.
     */
    public void showOrderCode() {
        if (submitResult != null && !TextUtils.isEmpty(submitResult.order_code)) {
            ShareDialogFragment dialog = new ShareDialogFragment();
            dialog.setOrderId(submitResult.order_code);
            showDialog(dialog);
        }
    }

    /**
     * Hands the submitted order's code, addresses and overtime limit to the progress screen. It
     * then sets RESULT_OK and closes checkout, so the launching screen can tell an order went
     * through.
     */
    public void openOrderProgress() {
        if (orderSubmitted) {
            Intent progressIntent = new Intent(this, OrderProgressDetailActivity.class);
            progressIntent.putExtra("extra_store_address", submitResult.getStoreAddress());
            progressIntent.putExtra("extra_order_code", submitResult.order_code);
            progressIntent.putExtra("extra_delivery_address", order.getDeliverAddress());
            progressIntent.putExtra("overtime_max", submitResult.overtime);
            startActivity(progressIntent);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Sends every order field in one call. The same timestamp value is passed to getSignature and
     * sent as its own parameter, so the two match. The spinner shown here is hidden in both
     * callbacks.
     */
    public void submitOrder() {
        findViewById(R.id.order_submitting).setVisibility(View.VISIBLE);
        Long timeStamp = System.currentTimeMillis();
        RetrofitUtils.getRetrofit().create(MyOrderService.class).create_order(
                order.getToken(), order.getStore_id(), order.getAddress_id(), order.getRemark(),
                order.getPay_method(), order.getDeliver_method(), order.getDeliver_id(),
                order.getRate(), order.getDeliver_time(), order.getTake_time(),
                order.getCoupon_id(), order.getActual_money(), order.getMenus(),
                order.getInvoice_type(), order.getInvoice_header(), order.getCheck_area(),
                order.getSignature(timeStamp), timeStamp).enqueue(new Callback<BaseResponse<OrderSubmitedResult>>() {
            @Override
            public void onResponse(Response<BaseResponse<OrderSubmitedResult>> response, Retrofit retrofit) {
                findViewById(R.id.order_submitting).setVisibility(View.GONE);
                // On either kind of failure the order and screen stay as they were, so the user
                // can try again.
                if (!response.isSuccess()) {
                    MyApplication.getInstance().showSnackbar(billSumView, response.message());
                } else if (!response.body().isSuccess()) {
                    MyApplication.getInstance().showSnackbar(billSumView, response.body().getError());
                } else {
                    // The cart is cleared as soon as the server accepts the order, before any
                    // payment runs, so it stays empty even if payment later fails or is cancelled.
                    MyApplication.getInstance().clearCart();
                    submitResult = response.body().getResponseParams();
                    // A pay method other than these three constants leaves the order created with
                    // no dialog or payment step.
                    switch (order.getPay_method()) {
                        case Constants.PAY_TYPE_CASH: {
                            OrderSuccessDialogFragment dialog = new OrderSuccessDialogFragment();
                            dialog.setCoupon(submitResult.coupon);
                            showDialog(dialog);
                            break;
                        }
                        case Constants.PAY_TYPE_WXPAY:
                            payWithWechat(submitResult.wxpay);
                            break;
                        case Constants.PAY_TYPE_ALIPAY:
                            payWithAlipay(submitResult.alipay);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                findViewById(R.id.order_submitting).setVisibility(View.GONE);
                Log.e(tag, ErrorMessages.getErrorMessage(t));
            }
        });
    }


    /**
     * Each row and button opens its own dialog through showDialog, so repeated taps on the same
     * row do not stack copies.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_checkout:
                BaseDialogFragment payDialog = new PayDialogFragment();
                showDialog(payDialog);
                break;
            case R.id.item2: {
                BaseDialogFragment dialog = new InvoiceDialog();
                showDialog(dialog);
            }
            break;
            case R.id.item3: {
                TextEditDialogFragment dialog = new TextEditDialogFragment();
                showDialog(dialog);
            }
            break;
            case R.id.item6: {
                VipBuyDialogFragment dialog = new VipBuyDialogFragment();
                showDialog(dialog);
            }
            break;
            case R.id.item7: {
                // Also covers coupons still loading, since the list stays null until loadCoupons
                // succeeds.
                if (coupons == null || coupons.isEmpty())
                    return;
                CouponDialogFragment dialog = new CouponDialogFragment();
                dialog.loadAvailableCoupons(coupons, order.getPriceOfFood());
                showDialog(dialog);
            }
            break;
        }
    }

    /**
     * Without an order extra the screen closes before any layout is set. Otherwise the fee and
     * coupon requests start together and may complete in either order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (Order2Submit) getIntent().getSerializableExtra("Order2Submit");
        if (order != null) {
            setContentView(R.layout.view_order);
            initViews();
            loadDeliverFee();
            loadCoupons();
        } else
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued Alipay result so handleMessage does not run after the screen is gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on every resume. The WeChat branch acts only when payType marks this order and errCode
     * has moved off the -100 marker. errCode is reset after any code, including ones with no case,
     * so one result is handled once. Success shows the coupon dialog, while an error or cancel
     * closes the screen.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        if (WXPayEntryActivity.payType == 2 && WXPayEntryActivity.errCode != -100) {
            switch (WXPayEntryActivity.errCode) {
                case BaseResp.ErrCode.ERR_OK: {
                    ToastUtils.showToast(this, "支付成功");
                    OrderSuccessDialogFragment dialog = new OrderSuccessDialogFragment();
                    dialog.setCoupon(submitResult.coupon);
                    showDialog(dialog);
                    break;
                }
                case BaseResp.ErrCode.ERR_COMM:
                    ToastUtils.showToast(this, "支付错误");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showToast(this, "取消支付");
                    finish();
                    break;
            }
            WXPayEntryActivity.errCode = -100;
        }
        // handleMessage sets this flag on an Alipay success that arrives while the screen is not
        // in front; the coupon dialog is shown here on the next resume instead. The flag is
        // cleared first so the dialog appears once.
        if (paySuccess) {
            paySuccess = false;
            OrderSuccessDialogFragment dialog = new OrderSuccessDialogFragment();
            dialog.setCoupon(submitResult.coupon);
            showDialog(dialog);
        }
        // Refreshes the privilege row, its icon and the total on each resume while membership is
        // active. The delivery fee then drops to 0, because calcDeliverFee checks the same flag.
        if (MyApplication.getInstance().enabled) {
            privilegeView.setText(getPrivilegeText());
            ImageView imageView = (ImageView) findViewById(R.id.item6).findViewById(R.id.item_content_logo);
            imageView.setImageResource(R.mipmap.icon_privilege_min11);
            refreshTotal();
        }
    }
}
