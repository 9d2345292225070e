/*
 * Lets the user pick one of three VIP plans, choose a payment method and pay. onCreate fetches
 * plan details, showPlanPrices fills the price labels and selects the first plan, payOnClick asks
 * the server for an order, and startPay hands that order either to the Alipay SDK on a worker
 * thread or to the WeChat SDK. Alipay results return through the Handler as message 100 into
 * handleMessage, while WeChat results are read from static fields of WXPayEntryActivity in
 * onResume. Both success paths end in onPaySuccess, which extends the VIP end date and opens
 * VIPBuySuccessActivity. vipServiceDetail and buyVipService must be filled by their requests
 * before any code that reads them runs.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.AliPayResult;
import com.zensalio.client.http.entities.RequestBuyVIPService;
import com.zensalio.client.http.entities.VipServiceDetail;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galdarel.zkyutils.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class BuyPrivilegeActivity extends AppCompatActivity implements Handler.Callback {
    /**
     * Payment codes sent to request_buy_vipservice and tested by startPay; any value other than
     * payMethodAli takes the WeChat branch there.
     */
    private final int payMethodWx = 2;
    private final int payMethodAli = 3;
    /**
     * Created on the main thread with this activity as callback, so messages posted from the
     * Alipay thread are handled on the main thread by handleMessage.
     */
    Handler handler;
    /**
     * Null until requestVipDetail succeeds; showPlanPrices and payDaysSelectOnClick read it
     * without a null check, so they depend on that load.
     */
    VipServiceDetail vipServiceDetail;
    /**
     * Order data from the request_buy_vipservice response; startPay and onPaySuccess read it, so
     * both run only after payOnClick's success callback.
     */
    RequestBuyVIPService buyVipService;
    private RadioButton payDays1Radio;
    private RadioButton payDays2Radio;
    private RadioButton payDays3Radio;
    private TextView payMethodText;
    private LinearLayout pay2Layout;
    private TextView totalPriceTop;
    private TextView totalPriceBottom;
    private TextView vipWillInfoText;
    //支付方式　2微信支付　3支付宝
    private int payMethod = payMethodAli;
    Button payButton;
    /**
     * -1 means no plan chosen, and payOnClick refuses to continue; set from planIds when a plan
     * radio is clicked.
     */
    private int selectedPlanId = -1;
    /**
     * Days of VIP left before this purchase, from the "days" extra, 0 when absent; added to
     * buyDays for the total passed to the success page.
     */
    private int remainingDays;
    /**
     * Remembered so the next plan click can uncheck the previous radio before checking the new
     * one.
     */
    private RadioButton selectedPayDaysButton = null;
    /**
     * Plan ids in the order the server listed them; a radio position of 0, 1 or 2 indexes into
     * this list.
     */
    private java.util.List<Integer> planIds = new ArrayList<>(3);
    private String userToken;
    private int buyDays;//本次购买天数
    /**
     * Read from the "end_date" extra in yyyy-MM-dd form; onPaySuccess overwrites it with the
     * extended date.
     */
    private String endDate;//vip截止时间
    private IWXAPI wxApi;

    private void initBackButton() {
        TextView topBarBack = (TextView) findViewById(R.id.topBar_back);
        topBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Loads plan details asynchronously; on success stores them and renders prices, otherwise
     * toasts the server's error when HTTP succeeded or the HTTP status message when it did not.
     */
    private void requestVipDetail() {
        APIServices services = RetrofitUtils.getRetrofit()
                .create(APIServices.class);
        Call<BaseResponse<VipServiceDetail>> vipDetailCall = services.vip_service_detail(userToken, "1");
        vipDetailCall.enqueue(new Callback<BaseResponse<VipServiceDetail>>() {
            @Override
            public void onResponse(Response<BaseResponse<VipServiceDetail>> response, Retrofit retrofit) {
                if (response.isSuccess() && response.body().isSuccess()) {
                    vipServiceDetail = response.body().getResponseParams();
                    showPlanPrices();
                } else {
                    ToastUtils.showToast(getApplicationContext(), response.isSuccess() ? response.body().getError() : response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastUtils.showToast(getApplicationContext(), ErrorMessages.getErrorMessage(t));
            }
        });
    }

    /**
     * 显示各种套餐的价格
     */
    final void showPlanPrices() {
        // Every id is appended to planIds, but only ids 1 to 3 have labels to fill; any other id
        // is stored and shown nowhere.
        java.util.List<VipServiceDetail.VipServicePlans> plans = vipServiceDetail.getPlans();
        for (int i = 0; i < plans.size(); i++) {
            VipServiceDetail.VipServicePlans plan = plans.get(i);
            int planId = plan.getPlan_id();
            planIds.add(planId);
            switch (planId) {
                case 1:
                    ((TextView) findViewById(R.id.plans1_price)).setText("" + plan.getPrice());
                    // A zero or negative original price leaves that strikethrough label with its
                    // layout text.
                    if (plan.getOriginal_price() > 0) {
                        ((TextView) findViewById(R.id.pay_days_origin_price_1)).setText("原价：￥" + plan.getOriginal_price());
                    }
                    break;
                case 2:
                    ((TextView) findViewById(R.id.plans2_price)).setText("" + plan.getPrice());
                    if (plan.getOriginal_price() > 0) {
                        ((TextView) findViewById(R.id.pay_days_origin_price_2)).setText("原价：￥" + plan.getOriginal_price());
                    }
                    break;
                case 3:
                    ((TextView) findViewById(R.id.plans3_price)).setText("" + plan.getPrice());
                    if (plan.getOriginal_price() > 0) {
                        ((TextView) findViewById(R.id.pay_days_origin_price_3)).setText("原价：￥" + plan.getOriginal_price());
                    }
                    break;
            }
        }

        //模拟点击事件
        payDays1Radio.performClick();
    }

    /**
     * 根据支付方式调起支付宝或微信支付
     */
    final void startPay() {
        // Only payMethodAli selects Alipay; every other value falls to the WeChat branch.
        if (this.payMethod == payMethodAli) {
            //支付宝支付
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread
                    // and reports back through the handler instead of touching views.
                    Message message = new Message();

                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(BuyPrivilegeActivity.this);
                    String orderStr = buyVipService.getAlipay().getOrder_str();

                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(orderStr, true);

                    // 100 is the only code handleMessage acts on; the raw result string travels in
                    // obj for AliPayResult to parse.
                    message.what = 100;
                    message.obj = result;

                    handler.sendMessage(message);
                }
            };

            // 在新线程中执行支付
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            //微信
            RequestBuyVIPService.WXpayEntity wxpay = buyVipService.getWxpay();

            // Fills the WeChat request from the server's prepay fields; timeStamp is a string
            // field, so the numeric timestamp is converted.
            PayReq request = new PayReq();
            request.appId = "YOUR_WX_APP_ID";
            request.partnerId = "YOUR_WX_PARTNER_ID";
            request.prepayId = wxpay.getPrepay_id();
            request.packageValue = "Sign=WXPay";
            request.nonceStr = wxpay.getNoncestr();
            request.timeStamp = String.valueOf(wxpay.getTimestamp());
            request.sign = wxpay.getSign();
            request.extData = "vip";
            // onResume acts only when payType is 1 and errCode is no longer -100, so resetting
            // both here keeps a result left from an earlier payment from being reported for this
            // one.
            WXPayEntryActivity.payType = 1;
            WXPayEntryActivity.errCode = -100;
            wxApi.sendReq(request);
        }
        payButton.setEnabled(true);
    }

    /**
     * Extends endDate by buyDays: with no endDate today is the base, so a 30-day purchase ends 30
     * days from today; with remainingDays 5 and buyDays 90 the total_days extra is "95".
     */
    private void onPaySuccess() {
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        String startDate = dtFormat.format(c.getTime());
        // The start date shown on the success page comes from the server order; the local
        // startDate serves only as the fallback base for endDate.
        String startDate2 = buyVipService.getStart_date();
        if (this.endDate == null || this.endDate.length() == 0)
            this.endDate = startDate;
        try {
            Date d1 = dtFormat.parse(this.endDate);
            c.setTime(d1);
            c.add(Calendar.DAY_OF_YEAR, buyDays);
            this.endDate = dtFormat.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(BuyPrivilegeActivity.this, VIPBuySuccessActivity.class);
        intent.putExtra("start_date", startDate2);
        intent.putExtra("end_date", this.endDate);
        intent.putExtra("buy_days", String.valueOf(buyDays));
        intent.putExtra("remaining_days", String.valueOf(remainingDays));
        intent.putExtra("total_days", String.valueOf(remainingDays + buyDays));
        // Forwards the caller's fromOrderPage flag, false when the extra is absent.
        intent.putExtra("fromOrderPage", getIntent().getBooleanExtra("fromOrderPage", false));
        startActivity(intent);
        MyApplication.getInstance().enabled = true;
        finish();
    }

    private AlertDialog payMethodDialog;

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;

        switch (what) {
            case 100: {//支付宝支付结果
                AliPayResult aliPayResult = new AliPayResult((String) msg.obj);
                // 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                String resultInfo = aliPayResult.getResult();// 同步返回需要验证的信息
                String resultStatus = aliPayResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.showToast(BuyPrivilegeActivity.this, "支付成功！");
                    onPaySuccess();
                } else {
                    // “8000”代表支付结果还在等待确认，此时同样进入购买成功页面
                    if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtils.showToast(BuyPrivilegeActivity.this, "支付结果确认中");
                        onPaySuccess();
                    } else {
                        // 其他值就判断为支付失败
                        ToastUtils.showToast(BuyPrivilegeActivity.this, "支付失败");
                    }
                }
                // Re-enabled for every outcome, so a failed payment can be retried.
                payButton.setEnabled(true);
                break;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_privilege);

        payMethodText = (TextView) findViewById(R.id.pay_method_text);
        pay2Layout = (LinearLayout) findViewById(R.id.pay_2);
        payDays1Radio = (RadioButton) findViewById(R.id.pay_days_1);
        payDays2Radio = (RadioButton) findViewById(R.id.pay_days_2);
        payDays3Radio = (RadioButton) findViewById(R.id.pay_days_3);
        payButton = (Button) findViewById(R.id.payButton);
        vipWillInfoText = (TextView) findViewById(R.id.vip_will_info);
        totalPriceTop = (TextView) findViewById(R.id.total_1);
        totalPriceBottom = (TextView) findViewById(R.id.total_2);

        ((TextView) findViewById(R.id.pay_days_origin_price_3)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        ((TextView) findViewById(R.id.pay_days_origin_price_2)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        ((TextView) findViewById(R.id.pay_days_origin_price_1)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线

        // The payment choices stay hidden in the page until payMethodOnClick moves them into a
        // dialog.
        findViewById(R.id.pay_method_choices).setVisibility(View.GONE);
        userToken = UserSession.getToken(getApplicationContext());
        // An absent or empty session token is replaced by a fixed default token before any request
        // is made.
        if (userToken == null || TextUtils.isEmpty(userToken)) {
            userToken = "YOUR_DEFAULT_USER_TOKEN";
        }
        endDate = getIntent().getStringExtra("end_date");
        remainingDays = getIntent().getIntExtra("days", 0);
        // Created before any request or payment, so the Alipay thread always has a handler to post
        // to.
        handler = new Handler(this);
        wxApi = WXAPIFactory.createWXAPI(this, null);
        // Registration happens here, before startPay can call sendReq.
        wxApi.registerApp("YOUR_WX_APP_ID");
        initBackButton();
        requestVipDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending Alipay result messages so handleMessage does not run against a destroyed
        // activity.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a WeChat result recorded while this activity was in the background; each
        // handled code resets errCode to -100 so it is reported once, while unlisted codes stay
        // set and are checked again on the next resume.
        if (WXPayEntryActivity.payType == 1 && WXPayEntryActivity.errCode != -100) {
            switch (WXPayEntryActivity.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtils.showToast(this, "支付成功");
                    onPaySuccess();
                    WXPayEntryActivity.errCode = -100;
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    ToastUtils.showToast(this, "支付错误");
                    WXPayEntryActivity.errCode = -100;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showToast(this, "取消支付");
                    WXPayEntryActivity.errCode = -100;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps each radio to a fixed list index and day count, e.g. pay_days_2 reads plans.get(1) and
     * sets buyDays to 90, so the plan list must hold at least three entries in that order.
     */
    public void payDaysSelectOnClick(View view) {
        if (selectedPayDaysButton != null) {
            selectedPayDaysButton.setChecked(false);
        }
        selectedPayDaysButton = (RadioButton) view;
        selectedPayDaysButton.setChecked(true);
        java.util.List<VipServiceDetail.VipServicePlans> plans = vipServiceDetail.getPlans();
        int radioPosition = -1;
        VipServiceDetail.VipServicePlans selectedPlan;
        switch (selectedPayDaysButton.getId()) {
            case R.id.pay_days_1:
                selectedPlan = plans.get(0);
                radioPosition = 0;
                buyDays = 30;
                totalPriceTop.setText("总计  ￥" + selectedPlan.getPrice());
                totalPriceBottom.setText("总计  ￥" + selectedPlan.getPrice());
                vipWillInfoText.setText("量子折越 30天");
                break;
            case R.id.pay_days_2:
                selectedPlan = plans.get(1);
                radioPosition = 1;
                buyDays = 90;
                totalPriceTop.setText("总计  ￥" + selectedPlan.getPrice());
                totalPriceBottom.setText("总计  ￥" + selectedPlan.getPrice());
                vipWillInfoText.setText("量子折越 90天");
                break;
            case R.id.pay_days_3:
                selectedPlan = plans.get(2);
                radioPosition = 2;
                buyDays = 180;
                totalPriceTop.setText("总计  ￥" + selectedPlan.getPrice());
                totalPriceBottom.setText("总计  ￥" + selectedPlan.getPrice());
                vipWillInfoText.setText("量子折越 180天");
                break;
        }
        // Leaves selectedPlanId unchanged when ids are not loaded or the view matched none of the
        // three radios.
        if (planIds.size() > 0 && radioPosition != -1) {
            selectedPlanId = planIds.get(radioPosition);
        }
    }

    /**
     * Closes the dialog first; payMethodDialog exists only after payMethodOnClick has built it,
     * which is the only way these choices become visible.
     */
    public void payMethodAliOnClick(View view) {
        payMethodBackOnClick(view);
        payMethod = payMethodAli;
        payMethodText.setText("支付宝");
    }

    public void payMethodBackOnClick(View view) {
        payMethodDialog.cancel();
    }

    public void payMethodOnClick(View view) {

        // A view can have only one parent, so the choices view is detached once and reused as the
        // dialog content; later clicks just reshow the same dialog.
        if (payMethodDialog == null) {
            findViewById(R.id.pay_method_choices).setVisibility(View.VISIBLE);
            LinearLayout contentView = (LinearLayout) findViewById(R.id.pay_method_choices);
            LinearLayout parent = (LinearLayout) contentView.getParent();
            parent.removeView(contentView);
            contentView.setVisibility(View.VISIBLE);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(contentView);
            payMethodDialog = dialog.create();
            payMethodDialog.setCanceledOnTouchOutside(true);
            Window window = payMethodDialog.getWindow();
            // Bottom gravity, full width and a transparent background make the dialog show its
            // content as a sheet along the screen's bottom edge.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(R.color.transparent);
        }

        payMethodDialog.show();
    }

    public void payMethodWXOnClick(View view) {
        payMethodBackOnClick(view);
        payMethod = payMethodWx;
        payMethodText.setText("微信支付");
    }

    /**
     * Disables the button while the order request runs; every failure path re-enables it, and on
     * success startPay takes over.
     */
    public void payOnClick(View view) {
        if (selectedPlanId == -1) {
            ToastUtils.showToast(this, "请选择优惠计划！");
            return;
        }
        if (payMethod == -1) {
            ToastUtils.showToast(this, "请选择付款方式！");
            return;
        }
        payButton.setEnabled(false);
        APIServices services = RetrofitUtils.getRetrofit()
                .create(APIServices.class);
        Call<BaseResponse<RequestBuyVIPService>> buyVipCall = services.request_buy_vipservice(userToken, selectedPlanId, payMethod, false);
        buyVipCall.enqueue(new Callback<BaseResponse<RequestBuyVIPService>>() {
            @Override
            public void onFailure(Throwable t) {
                payButton.setEnabled(true);
                ToastUtils.showToast(getApplicationContext(), ErrorMessages.getErrorMessage(t));
            }

            @Override
            public void onResponse(Response<BaseResponse<RequestBuyVIPService>> response, Retrofit retrofit) {
                if (response.isSuccess() && response.body().isSuccess()) {
                    buyVipService = response.body().getResponseParams();
                    startPay();
                } else {
                    payButton.setEnabled(true);
                    ToastUtils.showToast(getApplicationContext(), response.isSuccess() ? response.body().getError() : response.message());
                }
            }
        });
    }
}
