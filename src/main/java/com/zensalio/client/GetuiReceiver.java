/*
 * Receives push broadcasts from the Getui SDK and turns them into stored notices, system
 * notifications and local broadcasts. onReceive reads an "action" int from the extras: a byte
 * payload is decoded to text and dispatched by handleCmdMsg on its JSON "type", while a reported
 * client id is uploaded with the session token by bindCidtoUser. Order pushes trigger a second
 * request for order details, and OrderNoticeCallback then either stores a status notice or builds
 * a notification that opens the order progress screen. Every notification goes through showNotice,
 * which posts nothing when the user's push-notice setting is off, and each notice added to
 * NoticeManager here is followed by a "zensalio_new_notice" local broadcast.
 */
package com.zensalio.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.NoticeOfOrderStatus;
import com.zensalio.client.http.entities.NoticeOfProductPlus;
import com.zensalio.client.http.entities.OrderDetails;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.http.interfaces.MyOrderService;
import com.zensalio.client.ui.MainActivity;
import com.zensalio.client.ui.OrderProgressDetailActivity;
import com.zensalio.client.ui.SplashActivity;
import com.zensalio.client.Constants;
import com.zensalio.client.common.PreferenceUtils;
import com.zensalio.client.common.UserSession;
import com.galdarel.zkyutils.util.LogUtils;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The receiver keeps no fields; work outlives onReceive only through the enqueued Retrofit
 * callbacks, which carry the context and, for order pushes, this receiver instance.
 */
public class GetuiReceiver extends BroadcastReceiver {

    /**
     * Does nothing without a session token, so a client id reported before login is not bound by
     * this call; otherwise the id is uploaded together with the token.
     */
    public static void bindCidtoUser(final Context context, String clientid) {
        if (!TextUtils.isEmpty(UserSession.getToken(context))) {
            Retrofit client = RetrofitUtils.getRetrofit();
            APIServices service = client.create(APIServices.class);

            Call<BaseResponse> call = service.upload_getui_cid(UserSession.getToken(context), clientid);
            // The result is handled asynchronously by BindCidCallback.
            call.enqueue(new BindCidCallback(context));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取intent包含的数据
        Bundle bundle = intent.getExtras();
        // getInt returns 0 when "action" is absent, which falls into the default branch and is
        // ignored.
        LogUtils.debug("GetuiReceiver", "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            // 获取个推透传数据
            case 10001:
                bundle.getString("taskid");
                bundle.getString("messageid");
                // The payload is turned into a String with the platform default charset and
                // handled only when the bytes are present.
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    String data = new String(payload);
                    LogUtils.debug("GetuiReceiver", "Got Payload:" + data);
                    handleCmdMsg(data, context);
                }
                break;
            // cid的value是当前客户端唯一标识符
            case 10002:
                String cid = bundle.getString("clientid");
                LogUtils.debug("GetuiReceiver", "Got CID:" + cid);
                // Binds whenever the id is non-empty; the push manager already reports this same id.
                if (!TextUtils.isEmpty(cid)) {
                    bindCidtoUser(context, cid);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches full order details with the current token and hands title, content and the notice
     * kind to the callback, since the notification can only be built from the server's order data.
     */
    private void getOrderDetails(final Context context, String order_code, final String title, final String content, final boolean isOrderStatus) {
        Retrofit client = RetrofitUtils.getRetrofit();
        MyOrderService service = client.create(MyOrderService.class);
        Call<BaseResponse<OrderDetails>> call = service.getOrderDetails(UserSession.getToken(context), order_code);
        // OrderNoticeCallback builds the notice once order details arrive. isOrderStatus picks a
        // stored status notice over a direct notification.
        call.enqueue(new OrderNoticeCallback(this, isOrderStatus, title, content, context));
    }

    /**
     * Types 2, 3 and 5 are only logged, 4 and 6 store a new product notice, 7 stores a status
     * notice parsed straight from "data", and 1 fetches order details first; any other type is
     * silently ignored.
     */
    private void handleCmdMsg(String data, Context context) {
        LogUtils.debug("GetuiReceiver", "handleCmdMsg jsonStr " + data);
        try {
            JSONObject json = new JSONObject(data);
            int type = json.getInt("type");
            switch (type) {
                case 2:
                    LogUtils.debug("GetuiReceiver", "GeTuiPushEnumBonus");
                    break;
                case 6: {
                    LogUtils.debug("GetuiReceiver", "GeTuiPushEnumMarketing");
                    // Title and content default to the empty string, but "data" itself must exist
                    // or getJSONObject throws into the catch below.
                    String title = json.getJSONObject("data").optString("title", "");
                    String content = json.getJSONObject("data").optString("content", "");
                    NoticeOfProductPlus noticeOfProductPlus = new NoticeOfProductPlus();
                    NoticeManager.getInstance(context).addNotice(noticeOfProductPlus);

                    // The notification id is the constant 6, so a newer push of this type replaces
                    // one still showing; iconId -1 selects the launcher icon.
                    showNotice(context, 6, title, content,
                            title, -1, getDefalutIntent(context, 0));
                    // The zensalio_new_notice action is sent only after the notice has been
                    // stored.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("zensalio_new_notice"));
                    break;
                }
                case 3:
                    LogUtils.debug("GetuiReceiver", "GeTuiPushEnumRiderLocation");
                    break;
                case 4:
                    LogUtils.debug("GetuiReceiver", "GeTuiPushEnumOrderPlus");
                    NoticeOfProductPlus baseNotice = new NoticeOfProductPlus();
                    NoticeManager.getInstance(context).addNotice(baseNotice);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("zensalio_new_notice"));
                    break;
                case 1:
                    LogUtils.debug("GetuiReceiver", "GeTuiPushEnumOrder");
                    String orderTitle = json.getJSONObject("data").optString("title", "");
                    String orderContent = json.getJSONObject("data").optString("content", "");
                    // Unlike title and content, order_code is read with getString, so a missing
                    // code throws and the whole push is dropped.
                    String order_code = json.getJSONObject("data").getString("order_code");
                    // event "5" marks an order status change
                    boolean isOrderStatus = "5".equals(json.getJSONObject("data").optString("event", ""));
                    getOrderDetails(context, order_code, orderTitle, orderContent, isOrderStatus);
                    break;
                case 7: {
                    // Gson fills NoticeOfOrderStatus from the "data" object's fields by name.
                    NoticeOfOrderStatus baseNotice2 = new Gson().fromJson(json.get("data").toString(), NoticeOfOrderStatus.class);
                    LogUtils.debug("GetuiReceiver", "GeTuiPushEnumOrderStatus data=" + json.get("data").toString());
                    NoticeManager.getInstance(context).addNotice(baseNotice2);

                    // The order code becomes the notification id: "1024" parses to 1024, so later
                    // pushes about the same order replace that order's notification.
                    Long id = Long.parseLong(baseNotice2.getOrder_code());
                    showNotice(context, id.intValue(), baseNotice2.getTitle(), baseNotice2.getContent(),
                            baseNotice2.getTitle(), -1, getDefalutIntent(context, 0));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("zensalio_new_notice"));
                    break;
                }
                case 5:
                    LogUtils.debug("GetuiReceiver", "GeTuiPushEnumAchievementProgress");
                    break;
            }

        } catch (Exception e) {
            // Any JSON or parse error raised while dispatching ends here, so the push is discarded
            // after the stack trace; errors from the enqueued request arrive later in its callback
            // instead.
            e.printStackTrace();
        }
    }

    /**
     * Opens MainActivity when the KEY_LOGIN preference is true, else SplashActivity;
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver context, not an
     * activity.
     */
    final PendingIntent getDefalutIntent(Context context, int flags) {
        Class cls = PreferenceUtils.getInstance(context).getBoolean(Constants.KEY_LOGIN, false) ?
                MainActivity.class : SplashActivity.class;
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is always 1, so callers asking for the same activity get matching
        // PendingIntents rather than one per notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, flags);
        return pendingIntent;
    }

    /**
     * Callers store the notice before calling, so with push notices disabled the notice is kept
     * while no notification appears.
     */
    public void showNotice(Context context, int id, String title, String content,
                           String ticker, int iconId, PendingIntent intent) {

        if (UserSession.isPushNoticeEnabled(context)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setNumber(1)
                    .setTicker(ticker)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(iconId == -1 ? R.mipmap.ic_launcher : iconId)
                    .setContentIntent(intent);
            // Posting with an id already in use replaces that notification instead of adding
            // another.
            manager.notify(id, builder.build());
        }
    }

    /**
     * Result handler for the client-id upload started by bindCidtoUser.
     */
    static final class BindCidCallback implements Callback<BaseResponse> {
        final Context context;

        BindCidCallback(Context context1) {
            context = context1;
        }

        @Override
        public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
            // Both the HTTP status and the server's own success flag must hold; only then is the
            // SDK push state matched to the user's push-notice preference.
            if (response.isSuccess() && response.body().isSuccess()) {
                LogUtils.debug("GetuiReceiver", "个推cid:" + PushManager.getInstance().getClientid(context) + "已绑定用户token:");
                if (UserSession.isPushNoticeEnabled(context))
                    PushManager.getInstance().turnOnPush(context);
                else
                    PushManager.getInstance().turnOffPush(context);
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            // A failed upload is only printed; nothing is retried here.
            throwable.printStackTrace();
        }
    }

    /**
     * Carries the push's title, content and notice kind from handleCmdMsg into the asynchronous
     * details response, plus the receiver whose showNotice and getDefalutIntent it reuses.
     */
    static class OrderNoticeCallback implements Callback<BaseResponse<OrderDetails>> {
        final GetuiReceiver receiver;
        final boolean isOrderStatus;
        final String title;
        final String content;
        final Context context;

        OrderNoticeCallback(GetuiReceiver receiver, boolean isOrderStatus, String title, String content, Context context) {
            this.receiver = receiver;
            this.isOrderStatus = isOrderStatus;
            this.title = title;
            this.content = content;
            this.context = context;
        }

        @Override
        public void onResponse(Response<BaseResponse<OrderDetails>> response, Retrofit retrofit) {
            // An HTTP error or a server-side failure produces no notice and no notification.
            if (response.isSuccess() && response.body().isSuccess()) {
                OrderDetails data = response.body().getResponseParams();
                // The status branch mirrors type 7 but builds its notice from the fetched details;
                // the other branch shows a notification without storing anything.
                if (isOrderStatus) {
                    NoticeOfOrderStatus baseNotice = new NoticeOfOrderStatus(data.order_code,title, content, data, 1);
                    NoticeManager.getInstance(context).addNotice(baseNotice);

                    Long id = Long.parseLong(baseNotice.getOrder_code());

                    receiver.showNotice(context, id.intValue(), baseNotice.getTitle(), baseNotice.getContent(), baseNotice.getTitle(), -1,
                            receiver.getDefalutIntent(context, 0));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("zensalio_new_notice"));

                } else {
                    // The progress screen receives the order code, store and delivery coordinates,
                    // overtime limit and status as extras.
                    Intent intent = new Intent(context, OrderProgressDetailActivity.class);
                    intent.putExtra("extra_order_code", data.order_code);
                    LatLng latLng = new LatLng(data.store_lat.doubleValue(), data.store_lng.doubleValue());
                    LatLng latLngDeliery = new LatLng(data.address_lat.doubleValue(), data.address_lng.doubleValue());
                    intent.putExtra("extra_store_address", latLng);
                    intent.putExtra("extra_delivery_address", latLngDeliery);
                    intent.putExtra("overtime_max", data.overtime);
                    intent.putExtra("order_status", data.status);

                    // The compensation extras are added only when a coupon was granted, so the
                    // progress screen finds them absent otherwise.
                    if (data.got_overtime_coupon) {
                        intent.putExtra("is_get_overtime_compensate", data.got_overtime_coupon);
                        intent.putExtra("overtime_compensate", data.overtime_coupon);
                    }
                    // getActivities starts MainActivity beneath the progress screen so Back
                    // returns to the main screen; using the order code as request code keeps each
                    // order's PendingIntent apart, and FLAG_ONE_SHOT lets it be sent only once.
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    Intent[] intents = new Intent[]{mainIntent, intent};
                    PendingIntent pendingIntent = PendingIntent.getActivities(
                            context, (int) Long.parseLong(data.order_code), intents, PendingIntent.FLAG_ONE_SHOT);
                    Long id = Long.parseLong(data.order_code);

                    // The push title serves as both content title and ticker text.
                    receiver.showNotice(context, id.intValue(), title, content, title, -1, pendingIntent);
                }
            }

        }

        @Override
        public void onFailure(Throwable e) {
            // A failed details request is only printed, so that push produces neither notice nor
            // notification.
            e.printStackTrace();
        }
    }
}
