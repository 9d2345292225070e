/*
 * Drives the app's order screens under Robolectric against a stub server: the order list, the
 * details screen, reorder, paying, rating, the progress screen and WeChat sharing. Each test
 * starts from login(), which makes a new user with one address, then creates orders over the real
 * Retrofit services with order() and opens screens with details() or progress(). Assertions read
 * both what the screens show and what the server kept, fetched again through serverDetails(). Some
 * tests swap shared state (the Retrofit client's interceptors, the static retrofit field, an
 * activity's orderService, the stored token) and put it back before asserting further, so later
 * tests see the normal server.
 */
package com.zensalio.client.ui;

import static com.zensalio.client.Helpers.next;
import static com.zensalio.client.Helpers.nextStarted;
import static com.zensalio.client.Helpers.text;
import static com.zensalio.client.Helpers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zensalio.client.Helpers;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.Start;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.http.entities.Order2Submit;
import com.zensalio.client.http.entities.OrderDetails;
import com.zensalio.client.http.interfaces.AddressService;
import com.zensalio.client.http.interfaces.MyOrderService;
import com.zensalio.client.ui.menu.OrderCommentDialogFragment;
import com.zensalio.client.ui.menu.OrderDetailsFragment;
import com.zensalio.client.widget.HorizontalListView;
import com.zensalio.client.wxapi.WXEntryActivity;
import com.zensalio.client.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;

import stubserver.StubServer;

/** The order list, details, reorder, paying, rating, progress and sharing, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * Static so the count keeps rising across tests in one run, giving every test its own phone
     * number and so its own user and orders.
     */
    static int users;
    /**
     * Both are set by login() before each test; token is what every direct service call in this
     * class sends.
     */
    String token, phone;
    /**
     * Id of the address created in login(); orders use it, and reorder assertions compare the
     * checkout's address against it.
     */
    long addressId;

    /** A fresh user, logged in as the app's login stores it, with one address beside store 1; no WeChat result pending. */
    @Before
    public void login() throws Exception {
        // The two result codes are static and outlive a test, so both are reset before each one to
        // keep a pay or share result from an earlier test from being read.
        WXPayEntryActivity.errCode = WXEntryActivity.errCode = -100;
        // The counter is zero-padded to two digits, so the third login appends "03"; past 99 the
        // suffix grows to three digits and the phone gets longer.
        phone = "139000900" + String.format("%02d", ++users);
        token = Helpers.login(phone);
        // The address is stored through the app's own AddressService with this user's token, and
        // only its id is kept.
        addressId = RetrofitUtils.getRetrofit().create(AddressService.class).addAddress(token, 1, 1, "张三", phone,
                "王府井大街", "王府井", "88号", 116.3975, 39.9087).execute().body().getResponseParams().getId();
    }

    /** An order at store 1 through the app's create_order; pay 1 is cash (paid at once), 2 WeChat (unpaid). */
    String order(String menus, float money, int pay) throws Exception {
        // Only the id is set, since the address goes into the order by id.
        Address a = new Address();
        a.setId(addressId);
        // The Order2Submit is built only to compute the request signature below; it is never sent
        // itself.
        Order2Submit o = new Order2Submit(token, "1", menus, money, a);
        o.setPay_method(pay);
        o.setActual_money(money);
        // One timestamp feeds both the signature and the request, so the signed time and the sent
        // time are the same value.
        long ts = System.currentTimeMillis();
        MyOrderService s = RetrofitUtils.getRetrofit().create(MyOrderService.class);
        // Returns the server's order_code, which the tests use to open screens and to query or
        // change the order on the server.
        return s.create_order(token, "1", addressId, "", pay, 1, 1, 0, "", "", 0, money, menus, 0, "", "",
                o.getSignature(ts), ts).execute().body().getResponseParams().order_code;
    }

    /** The app's details screen for this order, loaded. */
    ActivityController<OrderDetailsActivity> details(String code) {
        // setup() runs the activity through create, start and resume with the order code in the
        // intent, as the app opens it.
        ActivityController<OrderDetailsActivity> c = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("order_code", code)).setup();
        // The bottom bar turning visible is taken as the sign that the order has loaded; the test
        // is not handed the controller before then.
        until(() -> fragment(c).getView().findViewById(R.id.bottomBar).getVisibility() == View.VISIBLE);
        return c;
    }

    /**
     * Waits for any toast and returns the latest; tests that expect a second toast call
     * ShadowToast.reset() first, or the earlier toast would end the wait at once.
     */
    static String toast() {
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads the order back from the server, independent of any screen, to check what the server
     * actually kept.
     */
    OrderDetails serverDetails(String code) throws Exception {
        return RetrofitUtils.getRetrofit().create(MyOrderService.class).getOrderDetails(token, code).execute().body().getResponseParams();
    }

    /**
     * Confirms receipt as the customer, which tests do before reordering or rating.
     */
    void confirmReceived(String code) throws Exception {
        RetrofitUtils.getRetrofit().create(MyOrderService.class).consumer_confirm_order(token, code, 1).execute();
    }

    @Test
    public void orderListShowsNewestFirstReloadsOnBroadcastAndOpensDetails() throws Exception {
        // Kept so the click on the second row can be checked against it: the list is newest first,
        // so the first order sits at position 1.
        String first = order("[{\"menu_id\":101,\"amount\":2}]", 44f, 1);
        order("[{\"menu_id\":103,\"amount\":1},{\"menu_id\":104,\"amount\":1}]", 43.5f, 1);
        ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class).setup();
        ListView list = (ListView) c.get().findViewById(R.id.order_list);
        until(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the newest order, the 43.5 one with two dishes, hence two pictures in its
        // horizontal strip.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("¥43.5", text(row, R.id.order_price));
        assertEquals("提交成功", text(row, R.id.order_status));
        assertEquals(2, ((HorizontalListView) row.findViewById(R.id.order_pic_h)).getChildCount());
        shadowOf(list).performItemClick(1);
        assertEquals(first, next().getStringExtra("order_code"));

        order("[{\"menu_id\":103,\"amount\":1}]", 23f, 1);
        // The third order is only picked up after this broadcast; the pause and resume then let
        // the list reload before the count reaches 3.
        LocalBroadcastManager.getInstance(c.get()).sendBroadcast(new Intent("zensalio_OrderListChange"));
        Start.idle(100);
        c.pause().resume();
        until(() -> list.getAdapter().getCount() > 2);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void orderDetailsShowsOrderCallsServiceAndCancelAsksToCall() throws Exception {
        String code = order("[{\"menu_id\":103,\"amount\":1}]", 23f, 1);
        OrderDetailsActivity activity = details(code).get();
        View root = activity.findViewById(android.R.id.content);
        assertEquals("提交成功", text(root, R.id.order_status));
        // The delivery fee row is read from inside its own item view, since item_content is a
        // shared id.
        assertEquals("¥5", text(root.findViewById(R.id.itemDeliver), R.id.item_content));
        assertEquals("¥23", text(root, R.id.actual_money));
        assertEquals("云味坊王府井店", text(root, R.id.store_name));
        assertEquals(1, ((ListView) root.findViewById(R.id.order_list_menu)).getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.order_again_order).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.order_topay).getVisibility());

        // The service phone button must start a direct call intent to the service number.
        root.findViewById(R.id.order_phone).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000-000-000", call.getDataString());

        root.findViewById(R.id.order_cancel_order).performClick();
        // Pressing the negative button in the cancel dialog must not cancel: the screen asks the
        // user to phone service, and the server still reports status 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.idle(200);
        assertTrue(Start.describe(activity).contains("请电话联系客服取消订单"));
        assertEquals(1, serverDetails(code).status);
    }

    @Test
    public void reorderOpensCheckoutWithTheOrdersDishesAndAddress() throws Exception {
        // The first dish carries a side dish and a drink so the test can see those extras survive
        // into the checkout's menus string.
        String code = order("[{\"menu_id\":101,\"amount\":1,\"side_dish\":202,\"drink\":302},{\"menu_id\":103,\"amount\":2}]", 63f, 1);
        confirmReceived(code);
        fragment(details(code)).getView().findViewById(R.id.order_again_order).performClick();
        Intent checkout = nextStarted();
        Order2Submit o = (Order2Submit) checkout.getSerializableExtra("Order2Submit");
        assertEquals(addressId, o.getAddress_id());
        assertEquals(63f, o.getPriceOfFood(), 0.001);
        assertTrue(o.getMenus().contains("\"side_dish\":202"));
        // Starting the checkout intent and reading its text checks that the order's address line
        // is shown there, not just carried in the extra.
        assertTrue(Start.describe(Start.start(checkout)).contains("王府井 88号"));

        ListView list = (ListView) Robolectric.buildActivity(MyOrderActivity.class).setup().get().findViewById(R.id.order_list);
        until(() -> list.getAdapter().getCount() > 0);
        // The list row's own reorder button must reach the same checkout, with the same address.
        list.getAdapter().getView(0, null, list).findViewById(R.id.order_again).performClick();
        assertEquals(addressId, ((Order2Submit) nextStarted().getSerializableExtra("Order2Submit")).getAddress_id());
    }

    @Test
    public void payingAnUnpaidOrderShowsTheBillingAnswerInDetails() throws Exception {
        // Pay method 2 leaves the order unpaid, so details show the pay button and hide reorder.
        String code = order("[{\"menu_id\":103,\"amount\":1}]", 23f, 2);
        ActivityController<OrderDetailsActivity> c = details(code);
        OrderDetailsFragment f = fragment(c);
        assertEquals("等待支付", text(f.getView(), R.id.order_status));
        assertEquals(View.GONE, f.getView().findViewById(R.id.order_again_order).getVisibility());
        f.getView().findViewById(R.id.order_topay).performClick();
        Start.idle(200);
        // The first attempt through the alipay item must report failure and leave the server
        // status at -1.
        dialog(f, "PayDialogFragment").findViewById(R.id.item_alipay).performClick();
        assertEquals("支付失败", toast());
        assertEquals(-1, serverDetails(code).status);

        // Once the stub server marks the order paid, a second attempt, this time through the
        // WeChat item, must get the server's answer that no payment is needed.
        StubServer.markOrderPaid(code);
        f.getView().findViewById(R.id.order_topay).performClick();
        Start.idle(200);
        dialog(f, "PayDialogFragment").findViewById(R.id.item_wxpay).performClick();
        until(() -> Start.describe(c.get()).contains("订单无需支付"));
        assertTrue(Start.describe(c.get()).contains("订单无需支付"));
    }

    @Test
    public void ratingSubmitsStarsTagsAndDishRatingsThatTheServerKeeps() throws Exception {
        String code = order("[{\"menu_id\":101,\"amount\":1},{\"menu_id\":103,\"amount\":1}]", 40f, 1);
        confirmReceived(code);
        OrderDetailsFragment f = fragment(details(code));
        Fragment comment = openRating(f);
        // Child fragment 0 of the rating dialog is the stars page and child 1 the dishes page;
        // both are looked up by position.
        View stars = comment.getChildFragmentManager().getFragments().get(0).getView();
        // The click is repeated inside the wait until the tag panel appears; the fourth star is
        // index 3, which is why 4 stars are expected on the server.
        until(() -> {
            ((ViewGroup) stars.findViewById(R.id.ratingBar)).getChildAt(3).performClick();
            return stars.findViewById(R.id.tags_view).getVisibility() == View.VISIBLE;
        });
        // The first two tags are chosen; the server keeps them joined with "&" in the order they
        // were clicked.
        ViewGroup tags = (ViewGroup) ((ViewGroup) stars.findViewById(R.id.tags_view)).getChildAt(0);
        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        stars.findViewById(R.id.btn_next).performClick();
        View dishes = comment.getChildFragmentManager().getFragments().get(1).getView();
        ListView list = (ListView) dishes.findViewById(R.id.list);
        // A thumb on the first dish and an unthumb on the second are kept as evaluate 1 and 2
        // respectively.
        list.getAdapter().getView(0, null, list).findViewById(R.id.thumb).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.unthumb).performClick();
        ((TextView) dishes.findViewById(R.id.editText)).setText("很好吃");
        dishes.findViewById(R.id.btn_submit).performClick();
        assertEquals("提交成功", toast());
        OrderDetails kept = serverDetails(code);
        assertEquals(4, kept.stars);
        assertEquals("送餐较快&态度友好", kept.delivery_evaluate);
        assertEquals("很好吃", kept.custom_evaluate);
        assertEquals(1, kept.menus.get(0).evaluate);
        assertEquals(2, kept.menus.get(1).evaluate);
        // After a successful rating the details reload to show the comment and hide the rate
        // button.
        until(() -> f.getView().findViewById(R.id.comment_content) != null);
        assertEquals("很好吃", text(f.getView(), R.id.comment_content));
        assertEquals(View.GONE, f.getView().findViewById(R.id.order_comment_order).getVisibility());
    }

    @Test
    public void ratingTheServerRefusesIsReportedAsFailed() throws Exception {
        String code = order("[{\"menu_id\":103,\"amount\":1}]", 23f, 1);
        confirmReceived(code);
        OrderDetailsFragment f = fragment(details(code));
        Fragment comment = openRating(f);
        // Rating the order directly through the service first makes the dialog's own submit a
        // second rating, which the server refuses.
        RetrofitUtils.getRetrofit().create(MyOrderService.class).consumer_evaluation(token, code, 5, "", "", "").execute();
        comment.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.btn_submit).performClick();
        assertEquals("提交失败", toast());
    }

    /** A rating that can't be sent keeps the dialog and what was entered, so a second submit sends it. */
    @Test
    public void ratingThatFailsStaysOpenToSendAgain() throws Exception {
        String code = order("[{\"menu_id\":103,\"amount\":1}]", 23f, 1);
        confirmReceived(code);
        OrderDetailsFragment f = fragment(details(code));
        Fragment comment = openRating(f);
        View dishes = comment.getChildFragmentManager().getFragments().get(1).getView();
        ((TextView) dishes.findViewById(R.id.editText)).setText("很好吃");
        // OFFLINE is added to the Retrofit client's interceptors and removed in finally, so a
        // failing assertion cannot leave later tests offline.
        RetrofitUtils.getRetrofit().client().interceptors().add(Helpers.OFFLINE);
        try {
            dishes.findViewById(R.id.btn_submit).performClick();
            assertEquals("提交失败", toast());
        } finally {
            RetrofitUtils.getRetrofit().client().interceptors().remove(Helpers.OFFLINE);
        }
        Start.idle(200);
        // The dialog must still be open after the failure, keeping the entered text for the retry
        // below.
        assertTrue(comment.isAdded());
        dishes.findViewById(R.id.btn_submit).performClick();
        until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("很好吃", serverDetails(code).custom_evaluate);
    }

    /** Opens the rating dialog from the order's details. */
    static Fragment openRating(OrderDetailsFragment f) {
        // The half-second idle lets the dialog be shown; the lookup returns null if it was not,
        // and callers then fail on their first use of it.
        f.getView().findViewById(R.id.order_comment_order).performClick();
        Start.idle(500);
        return f.getChildFragmentManager().findFragmentByTag("OrderCommentDialogFragment");
    }

    /** The system recreates the screen under an open rating dialog: the dialog, with no order then, closes quietly. */
    @Test
    public void ratingDialogRecreatedBySystemClosesQuietly() throws Exception {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The dialog gets its order only through withOrderDetails, which a system recreation does
        // not repeat.
        OrderCommentDialogFragment rating = new OrderCommentDialogFragment().withOrderDetails(serverDetails(order("[{\"menu_id\":103,\"amount\":1}]", 23f, 1)));
        // An empty arguments Bundle is set, so the recreated instance has arguments but no order.
        rating.setArguments(new Bundle());
        rating.show(c.get().getSupportFragmentManager(), "OrderCommentDialogFragment");
        Start.idle(300);
        c.recreate();
        Start.idle(300);
        // After recreation the dialog must have closed itself rather than stay open without an
        // order.
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("OrderCommentDialogFragment"));
    }

    @Test
    public void progressShowsFlowCountdownMapAndTheOvertimeCoupon() throws Exception {
        String code = order("[{\"menu_id\":103,\"amount\":1}]", 23f, 1);
        Activity p = progress(code);
        ListView list = (ListView) p.findViewById(R.id.progress_list);
        View clock = p.findViewById(R.id.progress_countdown);
        // Waits for both the flow list and the countdown to be filled, the countdown leaving its
        // initial "00:00".
        until(() -> list.getAdapter().getCount() > 0 && !"00:00".equals(ReflectionHelpers.getField(clock, "text")));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("门店已收到订单", text(list.getAdapter().getView(0, null, list), R.id.tv_label));
        assertEquals("联系骑手：王师傅", text(p, R.id.progress_call_courier));
        String before = ReflectionHelpers.getField(clock, "text");
        // The countdown starts in the 44 or 45 minute range; the string itself is passed as the
        // message so a failure shows it.
        assertTrue(before, before.matches("4[45]:\\d\\d"));
        Start.idle(2000);
        // Two seconds of idling must change the countdown, proving it ticks.
        assertTrue(!before.equals(ReflectionHelpers.getField(clock, "text")));
        // The map's overlays are read by reflection; two markers are expected on the map.
        List<?> marks = ReflectionHelpers.getField(((MapView) p.findViewById(R.id.progress_map)).getMap(), "overlays");
        assertEquals(2, marks.size());
        assertEquals(View.GONE, p.findViewById(R.id.progress_overtime_coupon).getVisibility());

        String late = order("[{\"menu_id\":103,\"amount\":1}]", 23f, 1);
        // A second order is aged on the stub server so that its progress screen shows the overtime
        // coupon, which the first order does not.
        StubServer.ageOrder(late, 2700);
        TextView coupon = (TextView) progress(late).findViewById(R.id.progress_overtime_coupon);
        until(() -> coupon.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, coupon.getVisibility());
        assertTrue(coupon.getText().toString().startsWith("超时补偿送您"));
    }

    @Test
    public void shareSendsTheCouponPageToWeChatAndShowsItsAnswer() throws Exception {
        String code = order("[{\"menu_id\":103,\"amount\":1}]", 23f, 1);
        ActivityController<OrderDetailsActivity> c = details(code);
        OrderDetailsFragment f = fragment(c);
        f.getView().findViewById(R.id.order_share).performClick();
        Start.idle(200);
        dialog(f, "ShareDialogFragment").findViewById(R.id.share_to_wxfriend).performClick();
        // The shared page must be the coupon page on the app's domain, keyed by this order's code,
        // sent to a chat session.
        assertEquals(MyApplication.urlDomain + "api/base/share_wechat_coupon_html/?order_id=" + code,
                ((WXWebpageObject) WXAPIFactory.lastShare.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastShare.scene);
        // Starting the WeChat entry activity and resuming details makes the screen read the result
        // code that login() reset, so the share is reported as failed and the share dialog closes.
        Start.start(next());
        c.pause().resume();
        assertEquals("分享失败", toast());
        Start.idle(100);
        assertNull(f.getChildFragmentManager().findFragmentByTag("ShareDialogFragment"));
    }

    @Test
    public void reorderFromTheListGoesNoFurtherWhenTheServerRefuses() throws Exception {
        confirmReceived(order("[{\"menu_id\":103,\"amount\":1}]", 23f, 1));
        MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.order_list);
        until(() -> list.getAdapter().getCount() > 0);
        View again = list.getAdapter().getView(0, null, list).findViewById(R.id.order_again);
        // An invalid stored token makes the row's reorder button show the session-expired toast;
        // the real token is put back straight after.
        Helpers.prefs().putString("KEY_TOKEN", "expired");
        again.performClick();
        assertEquals("登录已失效，请重新登录", toast());
        Helpers.prefs().putString("KEY_TOKEN", token);
        for (boolean httpError : new boolean[] {true, false}) {
            ShadowToast.reset();
            // The activity's orderService is replaced so again_order fails in two ways: an HTTP
            // 404, then a refusal for an expired token.
            ReflectionHelpers.setField(a, "orderService", againOrderAnswered(httpError));
            again.performClick();
            assertEquals(httpError ? "Not Found" : "登录已失效，请重新登录", toast());
        }
        // No screen was started by any of the refused reorders.
        assertNull(next());
    }

    @Test
    public void detailsScreensOwnButtonsUseTheLoadedOrder() throws Exception {
        String code = order("[{\"menu_id\":103,\"amount\":1}]", 23f, 1);
        OrderDetailsActivity a = details(code).get();
        // onClick is called directly with a bare view carrying the button id, so each of the
        // screen's own click cases is reached without the layout.
        a.onClick(view(a, R.id.order_goto_progress));
        assertEquals(code, next().getStringExtra("extra_order_code"));
        a.onClick(view(a, R.id.submit_negative_comment));
        assertEquals("请选择至少一个评价！", ShadowToast.getTextOfLatestToast());
        a.onClick(view(a, R.id.order_again_order));
        assertEquals(addressId, ((Order2Submit) nextStarted().getSerializableExtra("Order2Submit")).getAddress_id());

        // Points the static retrofit at a server that answers 404 to everything; the field is
        // cleared in finally so a failing assertion cannot leave it set.
        ReflectionHelpers.setStaticField(RetrofitUtils.class, "retrofit", Helpers.missingServer());
        try {
            for (int button : new int[] {R.id.order_again_order, R.id.negative_button_up}) {
                ShadowToast.reset();
                a.onClick(view(a, button));
                assertEquals("Not Found", toast());
            }
        } finally {
            ReflectionHelpers.setStaticField(RetrofitUtils.class, "retrofit", null);
        }
        assertNull(next());
    }

    /**
     * A detached view whose only purpose is to carry an id into onClick.
     */
    static View view(Activity a, int id) {
        View v = new View(a);
        v.setId(id);
        return v;
    }

    /** The server under a path it does not serve: every call answers HTTP 404. */
    /** The app's order service, but again_order answers an HTTP error, or else a refusal (the session expired). */
    static MyOrderService againOrderAnswered(boolean httpError) {
        // Two services: real talks to the stub server, missing answers 404 to every call.
        MyOrderService real = RetrofitUtils.getRetrofit().create(MyOrderService.class), missing = Helpers.missingServer().create(MyOrderService.class);
        // Every method of the returned service is forwarded; only again_order is changed.
        return (MyOrderService) Proxy.newProxyInstance(MyOrderService.class.getClassLoader(), new Class<?>[] {MyOrderService.class}, (p, m, args) -> {
            // For a refusal the token argument is replaced before forwarding, so the real server
            // answers that the session expired.
            if (m.getName().equals("again_order") && !httpError) args[0] = "expired";
            // again_order goes to the missing server when an HTTP error is wanted; all other calls
            // go to the real one.
            return m.invoke(m.getName().equals("again_order") && httpError ? missing : real, args);
        });
    }

    static OrderDetailsFragment fragment(ActivityController<OrderDetailsActivity> c) {
        // The details fragment is hosted in the activity's content container, so it is found by
        // that container's id.
        return (OrderDetailsFragment) c.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static View dialog(Fragment host, String tag) {
        // Dialogs are child fragments of the details fragment, found by tag; if the dialog is not
        // shown this fails with a null pointer.
        return host.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The progress screen as the details screen's status row opens it. */
    Activity progress(String code) {
        // Opens details first, then clicks the status row and starts the intent it produced.
        fragment(details(code)).getView().findViewById(R.id.view_order_status).performClick();
        return Start.start(next());
    }
}
