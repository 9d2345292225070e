/*
 * Drives the cart sheet, the checkout screen and the food-arrived dialog with real clicks against
 * StubServer, then reads back what the server stored. Each test calls login first, which makes a
 * new phone number, logs it in and gives it one selected address, so orders and coupons never
 * carry over between tests. The helpers work in a chain: checkout builds the screen from an
 * Order2Submit and waits for prices and coupons, pay walks 结算, the pay choice and the submit
 * queue, and lastOrder fetches the newest order's JSON. PayTask.resultStatus and interceptors
 * added to the Retrofit client are put back in finally blocks.
 */
package com.zensalio.client.ui;

import static com.zensalio.client.Helpers.assertStarted;
import static com.zensalio.client.Helpers.find;
import static com.zensalio.client.Helpers.text;
import static com.zensalio.client.Helpers.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.model.LatLng;
import com.zensalio.client.Helpers;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.Start;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.common.PreferenceUtils;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Order2Submit;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.http.interfaces.AddressService;
import com.zensalio.client.http.interfaces.LoginService;
import com.zensalio.client.ui.menu.CheckoutDialogFragment;
import com.zensalio.client.ui.menu.OrderCommentDialogFragment;
import com.zensalio.client.widget.ProgressDialog;
import com.zensalio.client.wxapi.WXPayEntryActivity;
import com.squareup.okhttp.Interceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.locks.LockSupport;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {
    /**
     * Counts logins across the class's tests, and its value becomes the last four digits of the
     * phone, so the first login gets 0001 and no two tests share a user.
     */
    static int users;
    final Application app = RuntimeEnvironment.getApplication();
    String token, phone;
    /**
     * Holds the checkout screen built last by checkout(Intent), so a test can pause and resume it,
     * or reach it after pay.
     */
    ActivityController<CheckoutActivity> controller;

    /** A fresh user, logged in as the app's login stores it, with one address (selected) at the default location beside store 1. */
    void login() throws Exception {
        // %04d pads the counter, e.g. 7 becomes 0007, so the number always has eleven digits.
        phone = "1390008" + String.format("%04d", ++users);
        token = Helpers.login(phone);
        // The address goes in through the API first, and AddressManager only sees it after
        // requestAddresses.
        RetrofitUtils.getRetrofit().create(AddressService.class)
                .addAddress(token, 0, 1, "张三", phone, "东长安街", "王府井", "1号", 116.403963, 39.915119).execute();
        AddressManager am = AddressManager.getInstance(app);
        am.requestAddresses();
        // requestAddresses answers later, so this polls until the list fills; checkout reads the
        // current address from it.
        until(() -> !am.getAddresses().isEmpty());
        // Sets errCode to the value the WeChat test expects to find again once a pay result has
        // been handled.
        WXPayEntryActivity.errCode = -100;
    }

    /** Clicks the view with this id in the row that shows text. */
    static void click(View root, String text, int id, int times) {
        // Climbs from the text's parent to the nearest ancestor that holds a view with this id, so
        // the button tapped is the one closest to the text.
        View row = (View) find(root, text).getParent();
        while (row.findViewById(id) == null) row = (View) row.getParent();
        // All taps happen before the single idle, so one call can push a count past a limit.
        for (int i = 0; i < times; i++) row.findViewById(id).performClick();
        Start.idle(100);
    }

    /** The window of the dialog fragment shown under tag, or null. */
    static View dialog(FragmentActivity a, String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null both when no fragment has the tag and when its dialog is not made yet, so
        // callers can poll it inside until.
        return f == null || f.getDialog() == null ? null : f.getDialog().getWindow().getDecorView();
    }

    /** The checkout screen for this order of store 1, as the cart sheet starts it. */
    CheckoutActivity checkout(String menus, float food) {
        // The current address is read here, so login must have loaded it first; menus is the
        // cart's JSON and food the price of the food without the fee.
        Order2Submit o = new Order2Submit(token, "1", menus, food, AddressManager.getInstance(app).getCurrentAddress());
        return checkout(new Intent(app, CheckoutActivity.class).putExtra("Order2Submit", o));
    }

    CheckoutActivity checkout(Intent intent) {
        controller = Robolectric.buildActivity(CheckoutActivity.class, intent).setup();
        CheckoutActivity a = controller.get();
        // Returns once 结算 is enabled and coupons is non-null; the result of until is not checked,
        // so a screen that never gets ready fails in the caller's own assertions.
        until(() -> a.findViewById(R.id.btn_checkout).isEnabled() && a.coupons != null);
        return a;
    }

    /** Taps 结算, the pay item and the submit button. */
    static void pay(CheckoutActivity a, int item, String button) {
        a.findViewById(R.id.btn_checkout).performClick();
        Start.idle(100);
        // item picks the pay method, e.g. item_cash or item_wxpay; the pay dialog then opens the
        // submit queue dialog.
        dialog(a, "PayDialogFragment").findViewById(item).performClick();
        Start.idle(100);
        View queue = dialog(a, "SubmitQueueDialogFragment");
        // The submit button reads 确认提交 for cash and 去付款 for online methods, as the callers pass
        // it.
        assertEquals(button, text(queue, R.id.btn_submit));
        // The queue hint must hold two numbers, orders ahead and minutes to delivery, in this
        // fixed wording.
        assertTrue(text(queue, R.id.tv_hint).matches("前面还有\\d+单，预计\\d+分钟送达"));
        queue.findViewById(R.id.btn_submit).performClick();
        // Submitting has finished once order_submitting is no longer visible; after that the order
        // can be read from the server.
        until(() -> a.findViewById(R.id.order_submitting).getVisibility() != View.VISIBLE);
    }

    /** The server's JSON of this user's newest order. */
    String lastOrder() throws Exception {
        // Takes the last code as the newest, so the user must have placed at least one order.
        List<String> codes = StubServer.orderCodes(phone);
        try (InputStream in = new URL("http://localhost:" + Start.PORT + "/api/order/get_order_detail/?token=" + token
                + "&order_code=" + codes.get(codes.size() - 1)).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Text of one row of the checkout list, e.g. item5 for the fee or item7 for the coupon.
     */
    static String row(Activity a, int item) {
        return text(a.findViewById(item), R.id.item_content);
    }

    @Test
    public void cartSheet() throws Exception {
        login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        View root = a.getWindow().getDecorView();
        until(() -> find(root, "兰州牛肉拉面") != null);
        // Two noodles, one 兰州牛肉拉面 from the right half of its row (menu_add_button1), and one
        // combo, which opens the side-dish dialog.
        click(root, "老北京炸酱面", R.id.menu_add_button, 2);
        click(root, "兰州牛肉拉面", R.id.menu_add_button1, 1);
        click(root, "宫保鸡丁饭", R.id.menu_add_button, 1);
        View side = dialog(a, "SideDishesDialogFragment");
        // Adding in the side-dish dialog puts the combo in the cart, and closing the dialog
        // returns to the menu.
        side.findViewById(R.id.menu_add_button).performClick();
        side.findViewById(R.id.btn_close).performClick();
        Start.idle(200);
        a.findViewById(R.id.shopping_cart).performClick();
        Start.idle(200);
        View v = dialog(a, "CheckoutDialogFragment");
        // Fractional totals carry a trailing space in this text; whole ones such as ￥112 do not.
        assertEquals("总计 ￥78.5 ", text(v, R.id.tv_price_sum));
        assertNotNull(find(v, "酸梅汤"));
        // Four more taps would make six noodles, one over the limit, so the warning shows and the
        // count stays at 5.
        click(v, "老北京炸酱面", R.id.menu_add_button, 4);
        assertNotNull(find(v.getRootView(), "超过本次订单限购次数"));
        assertEquals("5", text((View) find(v, "老北京炸酱面").getParent(), R.id.menu_count_view));
        click(v, "兰州牛肉拉面", R.id.menu_min_button, 1);
        // One minus from a count of 1 removes the row from the sheet.
        assertNull(find(v, "兰州牛肉拉面"));
        // Menu 103 costs 18 (36 for two in the checkout tests), so 5 × 18 = 90 leaves 22 for the
        // combo, and 78.5 − 36 − 22 gave 20.5 for the removed dish.
        assertEquals("总计 ￥112", text(v, R.id.tv_price_sum));
        v.findViewById(R.id.btn_checkout).performClick();
        Start.idle(200);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertStarted(CheckoutActivity.class, i);
        Order2Submit o = (Order2Submit) i.getSerializableExtra("Order2Submit");
        // No side dish was picked, so side_dish is empty next to drink 301, and the removed dish
        // is absent.
        assertEquals("[{\"menu_id\":103,\"amount\":5},{\"menu_id\":101,\"amount\":1,\"side_dish\":\"\",\"drink\":301}]", o.getMenus());
        assertEquals(112f, o.getPriceOfFood(), 0.001);
        // taking every row to 0 empties the cart and closes the sheet
        a.findViewById(R.id.shopping_cart).performClick();
        Start.idle(200);
        click(dialog(a, "CheckoutDialogFragment"), "老北京炸酱面", R.id.menu_min_button, 5);
        click(dialog(a, "CheckoutDialogFragment"), "宫保鸡丁饭", R.id.menu_min_button, 1);
        Start.idle(200);
        // With every count at zero the cart JSON is an empty array, the sheet has removed itself
        // and the cart button is hidden.
        assertEquals("[]", MyApplication.getInstance().toJson());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("CheckoutDialogFragment"));
        assertEquals(View.GONE, a.findViewById(R.id.shopping_cart).getVisibility());
        main.pause().stop().destroy();
    }

    /** The cart sheet measured over an empty cart closes itself, whatever count the list last laid out. */
    @Test
    public void cartSheetOverAnEmptyCartClosesItself() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new CheckoutDialogFragment().show(host.getSupportFragmentManager(), "CheckoutDialogFragment");
        // 300 ms lets the sheet lay out with no rows and remove itself before the tag is checked.
        Start.idle(300);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("CheckoutDialogFragment"));
    }

    @Test
    public void checkoutScreenShowsAddressFeeAndTotal() throws Exception {
        login();
        // Two of menu 103 for 36; with the 5 delivery fee the total is 41.
        CheckoutActivity a = checkout("[{\"menu_id\":103,\"amount\":2}]", 36f);
        assertEquals("配送地址：王府井 1号", text(a, R.id.customer_address));
        assertEquals("张三," + phone, text(a, R.id.customer_info));
        assertEquals("￥5", row(a, R.id.item5));
        assertEquals("无可用优惠券", row(a, R.id.item7));
        assertEquals("总计 ￥41", text(a, R.id.bill_sum));
        assertTrue(a.findViewById(R.id.btn_checkout).isEnabled());
        // a VIP pays no delivery fee
        MyApplication.getInstance().enabled = true;
        // enabled marks the user as VIP; pause and resume make the screen read it again, so the
        // fee row becomes a 5 discount and the total drops to 36.
        controller.pause().resume();
        assertEquals("会员已优惠  减￥5", row(a, R.id.item6));
        assertEquals("总计 ￥36", text(a, R.id.bill_sum));
        // from 40 of food delivery is free
        MyApplication.getInstance().enabled = false;
        // enabled is put back first so the VIP rule does not decide the fee; 41 of food is at
        // least 40, so delivery is free and the total is 41.
        a = checkout("[{\"menu_id\":104,\"amount\":2}]", 41f);
        assertEquals("满40免配送费", row(a, R.id.item6));
        assertEquals("总计 ￥41", text(a, R.id.bill_sum));
    }

    @Test
    public void chosenCouponLowersTotal() throws Exception {
        login();
        // Two coupons for this user, one from the redeem code and one from NEWUSER; only the first
        // is usable on this order.
        RetrofitUtils.getRetrofit().create(APIServices.class).requestCouponByCode(token, "YWF2016").execute();
        RetrofitUtils.getRetrofit().create(LoginService.class).getCoupon(token, "NEWUSER").execute();
        CheckoutActivity a = checkout("[{\"menu_id\":104,\"amount\":1}]", 20.5f);
        // 20.5 of food plus the 5 fee gives 25.5 before any coupon.
        assertEquals("总计 ￥25.5 ", text(a, R.id.bill_sum));
        a.findViewById(R.id.item7).performClick();
        Start.idle(200);
        View list = dialog(a, "CouponDialogFragment");
        // Two getParent steps lift the title text to its list row, where the unusable tag is.
        assertEquals(View.VISIBLE, ((View) find(list, "新用户注册送您").getParent().getParent()).findViewById(R.id.tag_unable_to_use).getVisibility());
        ((View) find(list, "新用户注册送您").getParent().getParent()).performClick();
        // Tapping an unusable coupon leaves the list open.
        assertNotNull(dialog(a, "CouponDialogFragment"));
        ((View) find(list, "优惠码兑换送您").getParent().getParent()).performClick();
        Start.idle(200);
        // Picking a usable coupon closes the list and takes 5 off: 25.5 − 5 = 20.5.
        assertNull(dialog(a, "CouponDialogFragment"));
        assertEquals("减 ￥5", row(a, R.id.item7));
        assertEquals("总计 ￥20.5 ", text(a, R.id.bill_sum));
        pay(a, R.id.item_cash, "确认提交");
        String order = lastOrder();
        // The server must store the same discount and paid amount the screen showed, with two
        // decimals.
        assertTrue(order, order.contains("\"coupon_money\":\"5.00\"") && order.contains("\"actual_money\":\"20.50\""));
    }

    @Test
    public void invoiceAndRemarkGoWithTheOrder() throws Exception {
        login();
        CheckoutActivity a = checkout("[{\"menu_id\":103,\"amount\":1}]", 18f);
        // Choosing company in the invoice dialog leads to a text dialog for the invoice header.
        a.findViewById(R.id.item2).performClick();
        Start.idle(100);
        View invoice = dialog(a, "InvoiceDialog");
        invoice.findViewById(R.id.company).performClick();
        invoice.findViewById(R.id.btn_ok).performClick();
        Start.idle(200);
        View edit = dialog(a, "TextEditDialogFragment");
        assertEquals("填写发票信息", text(edit, R.id.title));
        ((EditText) edit.findViewById(R.id.et_content)).setText("云味科技有限公司");
        edit.findViewById(R.id.btn_ok).performClick();
        Start.idle(200);
        assertEquals("云味科技有限公司", row(a, R.id.item2));
        a.findViewById(R.id.item3).performClick();
        Start.idle(200);
        edit = dialog(a, "TextEditDialogFragment");
        assertEquals("添加备注信息", text(edit, R.id.title));
        EditText et = (EditText) edit.findViewById(R.id.et_content);
        et.setText("不要香菜");
        // The remark allows 20 characters, so 4 typed leave 16.
        assertEquals("还能输入16个字", text(edit, R.id.tv_hint));
        et.append("多放辣椒，谢谢师傅，送到楼下请打电话给我");
        // The long append stops at 20, so the expected remark is read back from the field, not
        // rebuilt.
        assertEquals(20, et.length());
        edit.findViewById(R.id.btn_ok).performClick();
        Start.idle(200);
        String remark = et.getText().toString();
        assertEquals(remark, row(a, R.id.item3));
        pay(a, R.id.item_cash, "确认提交");
        String order = lastOrder();
        // The company choice reaches the server as invoice_type 2, along with the header and the
        // cut remark.
        assertTrue(order, order.contains("\"remark\":\"" + remark + "\"") && order.contains("\"invoice_header\":\"云味科技有限公司\"")
                && order.contains("\"invoice_type\":2"));
    }

    @Test
    public void cashOrderIsAcceptedAndOpensProgress() throws Exception {
        login();
        // Uses the real menu and cart sheet so the Intent the sheet starts, not one built here,
        // feeds checkout.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View root = main.get().getWindow().getDecorView();
        until(() -> find(root, "老北京炸酱面") != null);
        click(root, "老北京炸酱面", R.id.menu_add_button, 2);
        main.get().findViewById(R.id.shopping_cart).performClick();
        Start.idle(200);
        dialog(main.get(), "CheckoutDialogFragment").findViewById(R.id.btn_checkout).performClick();
        Start.idle(200);
        CheckoutActivity a = checkout(shadowOf(main.get()).getNextStartedActivity());
        pay(a, R.id.item_cash, "确认提交");
        String order = lastOrder();
        // A cash order is stored with status 1 and 41 paid: 2 × 18 plus the 5 fee.
        assertTrue(order, order.contains("\"status\":1,") && order.contains("\"actual_money\":\"41.00\""));
        // Placing the order empties the app's cart.
        assertEquals("[]", MyApplication.getInstance().toJson());
        View done = dialog(a, "OrderSuccessDialogFragment");
        // The success dialog shows the coupon this order earned, worth 5.
        assertEquals("下单送您", text(done, R.id.from));
        assertEquals("5", text(done, R.id.value));
        done.findViewById(R.id.btn_close).performClick();
        Start.idle(200);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertStarted(OrderProgressDetailActivity.class, i);
        // The user has only this order, so the first code is the one passed on.
        assertEquals(StubServer.orderCodes(phone).get(0), i.getStringExtra("extra_order_code"));
        LatLng store = i.getParcelableExtra("extra_store_address"), home = i.getParcelableExtra("extra_delivery_address");
        // The delivery latitude must be the one login saved the address with.
        assertEquals(39.9087, store.latitude, 1e-6);
        assertEquals(39.915119, home.latitude, 1e-6);
        // The checkout screen finishes once the progress screen starts.
        assertTrue(a.isFinishing());
        main.pause().stop().destroy();
    }

    @Test
    public void onlinePaymentsStayUnpaid() throws Exception {
        login();
        CheckoutActivity a = checkout("[{\"menu_id\":103,\"amount\":2}]", 36f);
        pay(a, R.id.item_wxpay, "去付款");
        // WeChat pay starts another activity; running it with Start.start leaves errCode at -1.
        Start.start(shadowOf(a).getNextStartedActivity());
        assertEquals(-1, WXPayEntryActivity.errCode);
        // Resuming the checkout screen turns the -1 into the 支付错误 toast, puts errCode back to -100
        // and finishes, while the order stays at status -1.
        controller.pause().resume();
        assertEquals("支付错误", ShadowToast.getTextOfLatestToast());
        assertEquals(-100, WXPayEntryActivity.errCode);
        assertTrue(a.isFinishing());
        assertTrue(lastOrder().contains("\"status\":-1,"));
        a = checkout("[{\"menu_id\":103,\"amount\":2}]", 36f);
        pay(a, R.id.item_alipay, "去付款");
        // PayTask.resultStatus is not set here, so the Alipay result fails with 支付失败 and the
        // screen finishes.
        until(a::isFinishing);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(lastOrder().contains("\"status\":-1,"));
        // Each failed attempt still made an order, two in all.
        assertEquals(2, StubServer.orderCodes(phone).size());
    }

    @Test
    public void alipayPaidWhileOnScreenShowsTheOrdersCouponAtOnce() throws Exception {
        login();
        CheckoutActivity a = checkout("[{\"menu_id\":103,\"amount\":2}]", 36f);
        // With 9000 the Alipay result succeeds; finally restores 4000, the failing value the other
        // Alipay test relies on, even if the wait fails.
        PayTask.resultStatus = "9000";
        try {
            pay(a, R.id.item_alipay, "去付款");
            // The success dialog opens while the checkout screen is still showing, with no pause
            // and resume.
            assertTrue(until(() -> dialog(a, "OrderSuccessDialogFragment") != null));
        } finally {
            PayTask.resultStatus = "4000";
        }
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("下单送您", text(dialog(a, "OrderSuccessDialogFragment"), R.id.from));
    }

    @Test
    public void deliveryFeeLostToTheNetworkIsReported() throws Exception {
        login();
        Order2Submit o = new Order2Submit(token, "1", "[{\"menu_id\":103,\"amount\":1}]", 18f, AddressManager.getInstance(app).getCurrentAddress());
        // OFFLINE is added before the screen starts, so its requests fail from the first one;
        // finally removes it again.
        RetrofitUtils.getRetrofit().client().interceptors().add(Helpers.OFFLINE);
        try {
            CheckoutActivity a = Robolectric.buildActivity(CheckoutActivity.class, new Intent(app, CheckoutActivity.class).putExtra("Order2Submit", o)).setup().get();
            // The failure shows as a toast, and 结算 stays disabled.
            assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null));
            assertFalse(a.findViewById(R.id.btn_checkout).isEnabled());
        } finally {
            RetrofitUtils.getRetrofit().client().interceptors().remove(Helpers.OFFLINE);
        }
    }

    /** The food-arrived dialog on a, once its order details are in. */
    static View confirmDialog(MainActivity a) {
        // The dialog can show before its order details load; the confirm button has a listener
        // only once they have, so the wait checks both.
        until(() -> dialog(a, "OrderConfirmDialog") != null && dialog(a, "OrderConfirmDialog").findViewById(R.id.btn_confirm).hasOnClickListeners());
        return dialog(a, "OrderConfirmDialog");
    }

    @Test
    public void foodArrivedConfirmLeadsToRating() throws Exception {
        login();
        checkout("[{\"menu_id\":103,\"amount\":2}]", 36f);
        pay(controller.get(), R.id.item_cash, "确认提交");
        String code = StubServer.orderCodes(phone).get(0);
        // the new-product notice was seen already, the food-arrived question is asked again on start
        UserSession.saveProduct(app, RetrofitUtils.getRetrofit().create(APIServices.class).requestProductsPlus(token).execute().body().getResponseParams().get(0));
        // Clearing notices 1 to 4 keeps other start-up dialogs from coming first.
        for (int t = 1; t <= 4; t++) NoticeManager.getInstance(app).removeNotice(t);
        PreferenceUtils.getInstance(app).putString("undelivered_order_code", code);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View v = confirmDialog(main.get());
        assertEquals("1", text(v, R.id.tv_num));
        // Answering no keeps the stored code, opens the order's progress and leaves its status at
        // 1, so the question comes back on the next start.
        v.findViewById(R.id.btn_unconfirm).performClick();
        until(() -> dialog(main.get(), "OrderConfirmDialog") == null);
        assertEquals(code, PreferenceUtils.getInstance(app).getString("undelivered_order_code", null));
        Intent i = shadowOf(main.get()).getNextStartedActivity();
        assertStarted(OrderProgressDetailActivity.class, i);
        assertTrue(lastOrder().contains("\"status\":1,"));
        main.pause().stop().destroy();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = again.get();
        // Confirming sets the order to status 4 and opens the comment dialog, looked up by its
        // class's simple name.
        confirmDialog(m).findViewById(R.id.btn_confirm).performClick();
        until(() -> dialog(m, "OrderConfirmDialog") == null);
        assertTrue(lastOrder().contains("\"status\":4,"));
        assertNotNull(m.getSupportFragmentManager().findFragmentByTag(OrderCommentDialogFragment.class.getSimpleName()));
        again.pause().stop().destroy();
    }

    /** The food-arrived answer: a lost connection is told and the dialog stays to send it again; closed before the reply, it leaves quietly. */
    @Test
    public void foodArrivedAnswerSurvivesAFailureAndAnEarlyClose() throws Exception {
        login();
        // placeOrder makes the order through Helpers, skipping the checkout screen.
        String code = Helpers.placeOrder(phone, token);
        UserSession.saveProduct(app, RetrofitUtils.getRetrofit().create(APIServices.class).requestProductsPlus(token).execute().body().getResponseParams().get(0));
        for (int t = 1; t <= 4; t++) NoticeManager.getInstance(app).removeNotice(t);
        PreferenceUtils.getInstance(app).putString("undelivered_order_code", code);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View v = confirmDialog(main.get());
        // The count before the click lets the wait tell the failure toast from older ones.
        int toasts = ShadowToast.shownToastCount();
        RetrofitUtils.getRetrofit().client().interceptors().add(Helpers.OFFLINE);
        try {
            v.findViewById(R.id.btn_confirm).performClick();
            until(() -> ShadowToast.shownToastCount() > toasts);
        } finally {
            RetrofitUtils.getRetrofit().client().interceptors().remove(Helpers.OFFLINE);
        }
        Start.idle(200);
        // After the failure the dialog stays open for a second try.
        assertNotNull(dialog(main.get(), "OrderConfirmDialog"));
        Interceptor slow = chain -> {
            // Each request waits 300 ms before going out, long enough to close the dialog before
            // the answer arrives.
            LockSupport.parkNanos(300_000_000L);
            return chain.proceed(chain.request());
        };
        RetrofitUtils.getRetrofit().client().interceptors().add(slow);
        v.findViewById(R.id.btn_confirm).performClick();
        RetrofitUtils.getRetrofit().client().interceptors().remove(slow);
        v.findViewById(R.id.btn_close).performClick();
        // With the dialog closed there is no view to watch, so the wait is on the dispatcher's
        // running calls reaching zero.
        until(() -> RetrofitUtils.getRetrofit().client().getDispatcher().getRunningCallCount() == 0);
        Start.idle(200);
        // The server still records the confirmation as status 4, but with the dialog gone no
        // comment dialog opens.
        assertTrue(lastOrder().contains("\"status\":4,"));
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag(OrderCommentDialogFragment.class.getSimpleName()));
        main.pause().stop().destroy();
    }

    @Test
    public void progressHudShowsMessageAndDismissesItself() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog hud = new ProgressDialog(a);
        hud.show();
        // showFailure replaces the message and shows the failure icon.
        hud.showFailure("网络错误");
        assertEquals("网络错误", text(hud.getWindow().getDecorView(), R.id.textview_message));
        assertEquals(View.VISIBLE, hud.findViewById(R.id.imageview_failure).getVisibility());
        // Within a second of idle the HUD hides itself and restores its Loading ... message for
        // the next show.
        Start.idle(1000);
        assertFalse(hud.isShowing());
        assertEquals("Loading ...", text(hud.getWindow().getDecorView(), R.id.textview_message));
        // Once its activity is finishing, show() no longer puts the HUD on screen.
        a.finish();
        hud.show();
        assertFalse(hud.isShowing());
    }
}
