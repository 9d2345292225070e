/*
 * Shows one order's details in a fragment and handles its buttons: phone calls, sharing, a cancel
 * prompt, reordering, rating, progress tracking and payment. Payment runs in two steps.
 * selectPayType stores the chosen method, then requestPaySign asks the server for a signed payload
 * and hands it to the Alipay or WeChat path. Alipay's result comes back from a worker thread as a
 * message to handleMessage. WeChat's result is read in onResume from static fields of
 * WXPayEntryActivity, which payByWechat resets before sending. Both success paths end in
 * showPaySuccess, which refreshes the fragment's buttons. orderDetails is public and not assigned
 * in this class, so it must be set before the handlers that read it run.
 */
package com.zensalio.client.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.model.LatLng;
import com.zensalio.client.MyApplication;
import com.zensalio.client.Constants;
import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.http.entities.AliPayResult;
import com.zensalio.client.http.entities.Menus;
import com.zensalio.client.http.entities.Order2Submit;
import com.zensalio.client.http.entities.OrderDetails;
import com.zensalio.client.http.entities.OrderSubmitedResult;
import com.zensalio.client.http.entities.RequestBuyVIPService;
import com.zensalio.client.http.interfaces.MyOrderService;
import com.zensalio.client.ui.menu.BaseDialogFragment;
import com.zensalio.client.ui.menu.OrderDetailsFragment;
import com.zensalio.client.ui.menu.PayDialogFragment;
import com.zensalio.client.ui.menu.ShareDialogFragment;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galdarel.zkyutils.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Serves as its own Handler.Callback, for Alipay results posted from a worker thread, and as the
 * View.OnClickListener for the details view's buttons, all dispatched by view id in onClick.
 */
public class OrderDetailsActivity extends AnalyticsActivity implements
        Handler.Callback, View.OnClickListener
{
    /**
     * Read once from the launching intent's "order_code" extra. Only requestPaySign uses it; the
     * other handlers take the code from orderDetails.
     */
    private String orderCode;

    /**
     * Source of the store id, menus, address, coordinates, status and order code for most click
     * handlers. A null value makes those handlers throw, except sharing, which checks for null
     * first.
     */
    public OrderDetails      orderDetails;

    android.support.v7.app.AlertDialog commentDialog;

    private OrderDetailsFragment   contentFragment;

    /**
     * The last pay-sign result from the server. It carries both a wxpay and an alipay entity, and
     * only the one matching payType is passed on.
     */
    OrderSubmitedResult submitResult;

    /**
     * Set by selectPayType and read again when the pay-sign response arrives. A second selection
     * before that response changes which branch the earlier response takes.
     */
    int                payType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        orderCode = getIntent().getStringExtra("order_code");

        // The fragment fills the whole content area. Later snackbars are anchored to its view, and
        // showPaySuccess drives its buttons.
        contentFragment = new OrderDetailsFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, contentFragment)
                .commit();
    }

    /**
     * Tags each dialog with its simple class name and shows it only if no dialog of that class is
     * already added, so a quick double tap does not stack two copies. Every dialog shown this way
     * gets the same arguments: blur radius 3, down-scale factor 30 and isCash true.
     */
    private void showDialogFragment(BaseDialogFragment f)
    {
        Fragment prev = getSupportFragmentManager().findFragmentByTag(
                f.getClass().getSimpleName());
        if (prev == null || !prev.isAdded())
        {
            Bundle bundle = new Bundle();
            bundle.putInt(
                    "bundle_key_blur_radius",
                    3);
            bundle.putFloat(
                    "bundle_key_down_scale_factor",
                    30);
            bundle.putBoolean(
                    "isCash",
                    true);
            f.setArguments(bundle);
            f.show(getSupportFragmentManager(), f.getClass()
                    .getSimpleName());
        }
    }

    private List<Menus> menuList = new ArrayList<Menus>();

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The raw result
     * string is then posted back through a Handler bound to the calling thread, which must have a
     * Looper.
     */
    private void payByAlipay(
            final RequestBuyVIPService.AlipayEntity alipay)
    {
        // Creates a new Handler on each payment attempt, replacing the earlier one. onDestroy
        // clears pending messages only from the current one.
        handler = new Handler(this);
        new Thread(new Runnable() {

            @Override
            public void run()
            {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(OrderDetailsActivity.this);
                // 调用支付接口，获取支付结果
                String result = payTask.pay(
                        alipay.getOrder_str(),
                        true);

                // The raw Alipay result string travels as msg.obj, and handleMessage parses it
                // with AliPayResult.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Builds a WeChat PayReq from the server's prepay id, nonce, timestamp and sign, plus fixed
     * app and partner ids. sendReq does not return the outcome here; it comes back through
     * WXPayEntryActivity and is picked up in onResume.
     */
    private void payByWechat(RequestBuyVIPService.WXpayEntity wxpay)
    {
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");

        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";
        request.prepayId = wxpay.getPrepay_id();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wxpay.getNoncestr();
        // PayReq keeps the timestamp as a string, so the numeric server value is converted.
        request.timeStamp = String.valueOf(wxpay.getTimestamp());
        request.sign = wxpay.getSign();
        request.extData = "order";

        // Both fields are set before sendReq. payType 2 marks this screen as the origin, and -100
        // means no result yet, so a code left over from an earlier payment is not taken as this
        // one's result.
        WXPayEntryActivity.payType = 2;
        WXPayEntryActivity.errCode = -100;
        api.sendReq(request);
    }

    /**
     * Shared success step for both payment routes. It passes 1 to the fragment's updateButtons.
     */
    private void showPaySuccess()
    {
        contentFragment.updateButtons(1);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.store_tel:
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + "000-0000-0000"));
            startActivity(intent);
            break;
        case R.id.order_phone:
            Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + "000-0000-0000"));
            startActivity(phoneIntent);
            break;
        case R.id.order_share:
            // Sharing needs loaded details with a non-empty order code; otherwise the tap is
            // ignored.
            if (orderDetails != null && !TextUtils.isEmpty(this.orderDetails.order_code))
            {
                ShareDialogFragment shareDialog = new ShareDialogFragment();
                shareDialog.setOrderId(orderDetails.order_code);
                showDialogFragment(shareDialog);
            }
            break;
        // The confirmation never sends a cancel request. Confirming shows a centred toast and a
        // snackbar telling the user to phone customer service. The other button only dismisses the
        // dialog and keeps the order.
        case R.id.order_cancel_order:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确认要取消订单吗？");
            builder.setTitle("提示");
            builder.setPositiveButton("保留订单",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which)
                        {
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton("取消订单",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which)
                        {
                            dialog.dismiss();
                            Toast toast = Toast.makeText(
                                    OrderDetailsActivity.this,
                                    "取消订单中...",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            MyApplication.getInstance().showSnackbar(
                                    contentFragment.getView(), "请电话联系客服取消订单");
                        }
                    });

            builder.create().show();
            break;
        case R.id.order_again_order:
            // Computed here for the request. The success callback calls getMenusString again when
            // it builds the Order2Submit.
            String menusSummary = this.orderDetails
                    .getMenusString();

            // The server is asked first. Only an accepted answer opens checkout, with an
            // Order2Submit rebuilt from this order's store, menus, total and address.
            RetrofitUtils
                    .getRetrofit()
                    .create(MyOrderService.class)
                    .again_order(
                            UserSession.getToken(getApplicationContext()),
                            this.orderDetails.store_id,
                            menusSummary)
                    .enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(
                                Response<BaseResponse> response,
                                Retrofit retrofit)
                        {
                            if (response.isSuccess() && response.body().isSuccess())
                            {
                                Intent intent = new Intent(
                                        OrderDetailsActivity.this,
                                        CheckoutActivity.class);

                                Address address = new Address();
                                // address_id is held as a string and must parse as a long;
                                // otherwise parseLong throws inside this callback.
                                address.setId(Long.parseLong(orderDetails.address_id));
                                address.setConsignee(orderDetails.consignee);
                                address.setDetail(orderDetails.address);
                                // The coordinates are boxed numbers, and doubleValue unboxes them,
                                // so a null coordinate throws here.
                                address.setLatitude(orderDetails.address_lat.doubleValue());
                                address.setLongitude(orderDetails.address_lng.doubleValue());
                                address.setMobile(orderDetails.consignee_mobile);

                                intent.putExtra(
                                        "Order2Submit",
                                        new Order2Submit(UserSession
                                                .getToken(OrderDetailsActivity.this
                                                        .getApplicationContext()),
                                                orderDetails.store_id,
                                                orderDetails.getMenusString(),
                                                orderDetails.totalPrice(),
                                                address));
                                startActivity(intent);
                            } else
                            {
                                // The same error choice is used by every callback in this class.
                                // If HTTP succeeded but the server refused, the body's error text
                                // is shown; otherwise the HTTP status message is shown.
                                Toast.makeText(
                                        OrderDetailsActivity.this,
                                        response.isSuccess() ? response.body().getError() : response.message(),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(Throwable t)
                        {
                            Toast.makeText(
                                    OrderDetailsActivity.this, "网络请求操作失败",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

            break;
        // A positive rating. Once the server accepts it the rating buttons are hidden so the
        // order cannot be rated again from this screen.
        case R.id.negative_button_up:
            RetrofitUtils
                    .getRetrofit()
                    .create(MyOrderService.class)
                    .favour_order(
                            UserSession.getToken(this.getApplicationContext()),
                            this.orderDetails.order_code)
                    .enqueue(new Callback<BaseResponse>()
                    {

                        @Override
                        public void onResponse(
                                Response<BaseResponse> response,
                                Retrofit retrofit)
                        {
                            // Success requires both an HTTP success and a successful body. A
                            // refusal leaves the rating buttons visible, so the user can try
                            // again.
                            if (response.isSuccess() && response.body().isSuccess())
                            {
                                ToastUtils.showToast(
                                        OrderDetailsActivity.this,
                                        "感谢您的评价！");
                                findViewById(
                                        R.id.comments_button)
                                        .setVisibility(View.GONE);
                            } else
                            {
                                Toast.makeText(
                                        OrderDetailsActivity.this,
                                        response.isSuccess() ? response.body()
                                                .getError() : response.message(),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }

                        @Override
                        public void onFailure(Throwable t)
                        {
                            Toast.makeText(
                                    OrderDetailsActivity.this,
                                    "网络请求操作失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
            break;
        case R.id.negative_button_down:
            // The negative rating is finished by the submit_negative_comment case, whose success
            // cancels this same dialog.
            this.commentDialog.show();
            break;
        // Same prompt and same outcome as order_cancel_order: confirming only points the user to
        // customer service.
        case R.id.order_cancel_order_short:
            AlertDialog.Builder shortBuilder = new AlertDialog.Builder(
                    this);
            shortBuilder.setMessage("确认要取消订单吗？");
            shortBuilder.setTitle("提示");
            shortBuilder.setPositiveButton("保留订单",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which)
                        {
                            dialog.dismiss();
                        }
                    });
            shortBuilder.setNegativeButton("取消订单",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which)
                        {
                            dialog.dismiss();
                            Toast toast = Toast.makeText(
                                    OrderDetailsActivity.this,
                                    "取消订单中...",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            MyApplication.getInstance().showSnackbar(
                                    contentFragment.getView(), "请电话联系客服取消订单");
                        }
                    });
            shortBuilder.create().show();
            break;
        case R.id.order_goto_progress:
            Intent progressIntent = new Intent(this,
                    OrderProgressDetailActivity.class);
            progressIntent.putExtra("extra_order_code",
                    orderDetails.order_code);
            // Both points are passed as Baidu LatLng extras, with the store first and the delivery
            // address second, under separate keys.
            LatLng sotreLocation = new LatLng(
                    orderDetails.store_lat.doubleValue(), orderDetails.store_lng.doubleValue());
            LatLng deliveryLocation = new LatLng(
                    orderDetails.address_lat.doubleValue(), orderDetails.address_lng.doubleValue());
            progressIntent.putExtra("extra_store_address", sotreLocation);
            progressIntent.putExtra("extra_delivery_address",
                    deliveryLocation);
            progressIntent.putExtra("overtime_max", orderDetails.overtime);
            progressIntent.putExtra("order_status", orderDetails.status);
            // The compensation extras are added only when a coupon was granted, so the receiver
            // sees them missing rather than false in the other case.
            if (orderDetails.got_overtime_coupon)
            {
                progressIntent.putExtra("is_get_overtime_compensate",
                        orderDetails.got_overtime_coupon);
                progressIntent.putExtra("overtime_compensate",
                        orderDetails.overtime_coupon);
            }
            startActivity(progressIntent);
            break;
        case R.id.order_go_pay:
            // Payment continues only when selectPayType is called with the chosen method.
            showDialogFragment(new PayDialogFragment());

            break;
        case R.id.submit_negative_comment:
            // At least one reason must be selected before anything is sent.
            if (selectedComments.size() == 0)
            {
                ToastUtils.showToast(this, "请选择至少一个评价！");
            } else
            {
                // Joins the reasons into a bracketed, comma-separated list without quotes. For
                // example, the set {slow, cold} becomes "[slow,cold]" or "[cold,slow]", because
                // HashSet iteration order is not fixed.
                String[] reasons = new String[selectedComments
                        .size()];
                selectedComments.toArray(reasons);
                String reasonList = "";
                for (int i = 0; i < reasons.length; i++)
                {
                    if (i > 0)
                        reasonList += ",";
                    reasonList += reasons[i];
                }
                reasonList = "[" + reasonList + "]";

                RetrofitUtils.getRetrofit()
                        .create(MyOrderService.class)
                        .negative_order(
                                UserSession
                                        .getToken(this.getApplicationContext()),
                                this.orderDetails.order_code, reasonList)
                        .enqueue(new Callback<BaseResponse>()
                        {

                            @Override
                            public void onResponse(
                                    Response<BaseResponse> response,
                                    Retrofit retrofit)
                            {
                                if (response.isSuccess() && response.body().isSuccess())
                                {
                                    ToastUtils.showToast(
                                            OrderDetailsActivity.this,
                                            "感谢您的评价！");
                                    // Closes the reason dialog before the rating buttons are
                                    // hidden, so neither rating can be submitted again from this
                                    // screen.
                                    commentDialog.cancel();
                                    findViewById(
                                            R.id.comments_button)
                                            .setVisibility(
                                                    View.GONE);
                                } else
                                {
                                    Toast.makeText(
                                            OrderDetailsActivity.this,
                                            response.isSuccess() ? response.body()
                                                    .getError() : response.message(),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }

                            }

                            @Override
                            public void onFailure(Throwable t)
                            {
                                Toast.makeText(
                                        OrderDetailsActivity.this,
                                        "网络请求操作失败",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
            }

            break;

        default:
            break;
        }
    }

    /**
     * Message code that marks Alipay results in handleMessage; no other code is handled there.
     */
    private static final int SDK_PAY_FLAG = 0x8888;

    private Handler handler;

    /**
     * Parses the Alipay result string and branches on resultStatus: 9000 reports success and
     * refreshes the buttons, 8000 reports that confirmation is pending, and any other status
     * reports failure. Returning false lets Handler.handleMessage run as well.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case SDK_PAY_FLAG:
            AliPayResult payResult = new AliPayResult(
                    (String) msg.obj);
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();

            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000"))
            {
                ToastUtils.showToast(
                        OrderDetailsActivity.this, "支付成功！");
                showPaySuccess();
            } else
            {
                // 判断resultStatus 为非“9000”则代表可能支付失败
                // “8000”代表支付结果还在等待确认
                if (TextUtils.equals(resultStatus, "8000"))
                {
                    ToastUtils.showToast(
                            OrderDetailsActivity.this,
                            "支付结果确认中");

                } else
                {
                    // 其他值判断为支付失败
                    ToastUtils.showToast(
                            OrderDetailsActivity.this, "支付失败");

                }
            }
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The handler is created only on an Alipay attempt, so it can still be null here. Clearing
        // its queue keeps a late payment result from reaching a destroyed activity.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reasons chosen for a negative rating. A set, so a reason added twice is sent once. An empty
     * set blocks submission.
     */
    private Set<String>      selectedComments = new HashSet<String>();

    TextView                 cancelTipView;

    /**
     * Log tag used by the pay-sign callbacks.
     */
    String                   tag = getClass()
                                         .getSimpleName();



    /**
     * Storing the type must come before requestPaySign, because the response reads payType to pick
     * the payment route.
     */
    public void selectPayType(int payType)
    {
        this.payType = payType;

        requestPaySign();
    }

    /**
     * Asks the server for a pay sign for orderCode with the current payType. A network failure is
     * only logged, so the user sees no message on that path.
     */
    public void requestPaySign()
    {
        MyOrderService orderService = RetrofitUtils.getRetrofit()
                .create(MyOrderService.class);

        orderService.get_pay_sign(
                UserSession.getToken(getApplicationContext()),
                this.orderCode, this.payType)
                .enqueue(
                        new Callback<BaseResponse<OrderSubmitedResult>>()
                        {

                            @SuppressWarnings("deprecation")
                            @Override
                            public void onFailure(Throwable t)
                            {
                                Log.e(tag, ErrorMessages
                                        .getErrorMessage(t));
                            }

                            @SuppressWarnings("deprecation")
                            @Override
                            public void onResponse(
                                    Response<BaseResponse<OrderSubmitedResult>> response,
                                    Retrofit retrofit)
                            {
                                // A failed HTTP response is only logged. A server-side failure
                                // inside an HTTP success is shown as a snackbar on the details.
                                if (response.isSuccess())
                                {
                                    if (response.body()
                                            .isSuccess())
                                    {
                                        submitResult = response.body()
                                                .getResponseParams();

                                        // Any payType other than the WeChat and Alipay constants
                                        // does nothing further.
                                        switch (payType)
                                        {
                                        case Constants.PAY_TYPE_WXPAY:
                                            payByWechat(
                                                    submitResult.wxpay);
                                            break;
                                        case Constants.PAY_TYPE_ALIPAY:
                                            payByAlipay(
                                                    submitResult.alipay);
                                        default:
                                            break;
                                        }

                                    } else
                                    {
                                        MyApplication.getInstance()
                                                .showSnackbar(
                                                        contentFragment.getView(),
                                                        response.body()
                                                                .getError());
                                    }
                                } else
                                {
                                    Log.e(tag, response.message());
                                }

                            }
                        });

    }

    /**
     * A pending WeChat result exists only when payType is 2 and errCode is no longer -100. Success
     * refreshes the buttons. An error or a user cancel closes the screen. Other codes are ignored.
     * errCode is then reset to -100, so a later resume does not handle the same result twice.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (WXPayEntryActivity.payType == 2 && WXPayEntryActivity.errCode != -100)
        {
            switch (WXPayEntryActivity.errCode)
            {
            case BaseResp.ErrCode.ERR_OK:
                ToastUtils.showToast(this, "支付成功");
                showPaySuccess();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                ToastUtils.showToast(this, "支付错误");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtils.showToast(this, "取消支付");
                finish();
                break;
            default:
                break;
            }
            WXPayEntryActivity.errCode = -100;
        }

    }
}
