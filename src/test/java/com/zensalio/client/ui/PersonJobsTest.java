/*
 * Drives the signed-in user's screens under Robolectric: the profile overlay and avatar upload,
 * the personal centre, the VIP offer and purchase, the checkout upsell, the coupon wallet, the
 * new-product notice and the privilege ring. Most tests first call login, which signs in through
 * Helpers and caches the account's info in UserSession, so screens built directly find that info
 * already there. Started screens are taken in order from the shadow application's queue with next
 * or started, and asynchronous work is awaited with until or Start.idle before asserting. Shared
 * static state such as PayTask.resultStatus and the NoticeManager singleton is set, cleared or
 * restored inside the test that uses it.
 */
package com.zensalio.client.ui;

import static com.zensalio.client.Helpers.assertStarted;
import static com.zensalio.client.Helpers.find;
import static com.zensalio.client.Helpers.next;
import static com.zensalio.client.Helpers.nextStarted;
import static com.zensalio.client.Helpers.text;
import static com.zensalio.client.Helpers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zensalio.client.Constants;
import com.zensalio.client.Helpers;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.Start;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Coupon;
import com.zensalio.client.http.entities.MyInfo;
import com.zensalio.client.http.entities.NoticeOfOrderStatus;
import com.zensalio.client.http.entities.NoticeOfProductPlus;
import com.zensalio.client.http.entities.Order2Submit;
import com.zensalio.client.http.entities.Product;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.ui.address.AddressListActivity;
import com.zensalio.client.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;

import stubserver.StubServer;

/** Profile, personal centre, VIP, coupon wallet and product plus. */
@RunWith(RobolectricTestRunner.class)
public class PersonJobsTest {
    /**
     * The current test's Robolectric application, used for UserSession storage, the content
     * resolver and local broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores what login stores, and the me_info the main screen caches at start. */
    private String login(String phone) throws Exception {
        // The info is fetched synchronously with execute and cached before returning, so any
        // screen built afterwards can read it; a failed call with no body would fail here, before
        // any screen step.
        String token = Helpers.login(phone);
        UserSession.saveMyInfo(app, RetrofitUtils.getRetrofit().create(APIServices.class).getMyInfo(token).execute().body().getResponseParams());
        return token;
    }

    /**
     * Each call consumes one queued intent, so the calls must follow the order in which screens
     * were started; the intent is returned so a test can read its extras or run it with
     * Start.start.
     */
    private Intent started(Class<?> screen) {
        Intent intent = next();
        assertStarted(screen, intent);
        return intent;
    }

    /**
     * Reads the id the drawable was created from through the Robolectric shadow, which lets tests
     * tell icons apart without comparing pixels; the view must be an ImageView or the cast fails.
     */
    private static int res(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void profileOverlayShowsInfoAndUploadsAvatar() throws Exception {
        login("13900011001");
        PersonFloatBoxActivity box = Robolectric.buildActivity(PersonFloatBoxActivity.class).setup().get();
        // Before any upload the overlay shows the account number as the user id and the edit icon
        // on img_edit.
        assertEquals("13900011001", text(box, R.id.tv_user_id));
        assertEquals(R.mipmap.icon_xiugai, res(box.findViewById(R.id.img_edit)));

        // Tapping the avatar opens the menu with the current avatar URL, the default image for
        // this new account, and the overlay stays open so it can receive the menu's result.
        box.findViewById(R.id.img_touxiang).performClick();
        Intent menu = started(AvatarMenuActivity.class);
        assertTrue(menu.getStringExtra(Constants.KEY_AVATAR).endsWith("static/images/touxiang@3x.png"));
        assertFalse(box.isFinishing());

        // The album row sends a GET_CONTENT intent; the test answers it with a content URI backed
        // by a three-byte stream, and the menu finishes with RESULT_OK once it has handled the
        // picture.
        AvatarMenuActivity avatarMenu = (AvatarMenuActivity) Start.start(menu);
        avatarMenu.findViewById(R.id.tv_album).performClick();
        Intent pick = next();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/1");
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(avatarMenu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        until(avatarMenu::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(avatarMenu).getResultCode());

        // Handing the menu's result to the overlay starts the upload, which completes
        // asynchronously, so the test waits until the cached avatar URL lies under this account's
        // avatars path.
        shadowOf(box).receiveResult(menu, Activity.RESULT_OK, null);
        until(() -> UserSession.getMyInfo(app).avatar.contains("avatars"));
        assertTrue(UserSession.getMyInfo(app).avatar.contains("static/avatars/13900011001"));
        // After the refresh the same view holds ic_vip_no1 instead of the edit icon.
        assertEquals(R.mipmap.ic_vip_no1, res(box.findViewById(R.id.img_edit)));

        // The rows open their screens and close the overlay.
        int[] rows = {R.id.layout_wallet, R.id.layout_dingdan, R.id.layout_person, R.id.view_school};
        // Rows and screens are paired by index: each click must start exactly the matching screen,
        // and after the last click the overlay is finishing.
        Class<?>[] screens = {UserCouponsActivity.class, MyOrderActivity.class, PersonCenteredActivity.class, SuperPrivilegeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            box.findViewById(rows[i]).performClick();
            started(screens[i]);
        }
        assertTrue(box.isFinishing());
    }

    @Test
    public void personalCentreRowsAndLogout() throws Exception {
        login("13900011002");
        PersonCenteredActivity centre = Robolectric.buildActivity(PersonCenteredActivity.class).setup().get();
        MyInfo info = UserSession.getMyInfo(app);
        // The centre shows the account, the service phone and the coupon code from the cached
        // info.
        assertEquals("13900011002", text(centre, R.id.tv_account));
        assertEquals("400-800-1234", text(centre, R.id.tv_service_phone));
        assertEquals(info.coupon_code, text(centre, R.id.tv_coupon_code));

        int[] rows = {R.id.address_line, R.id.settings_line, R.id.about_line, R.id.layout_service_phone};
        Class<?>[] screens = {AddressListActivity.class, SettingsActivity.class, AboutActivity.class, CallPhoneActivity.class};
        // After the loop call holds the last started intent, the CallPhoneActivity one, because
        // the service phone row comes last; its extra must carry the number shown in the centre.
        Intent call = null;
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            call = started(screens[i]);
        }
        assertEquals("400-800-1234", call.getStringExtra("service_phone"));

        centre.findViewById(R.id.invite_line).performClick();
        // The share dialog is added as a tagged fragment; idling lets the fragment transaction run
        // before the lookup.
        Start.idle(200);
        assertNotNull(centre.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment"));

        // The centre finishes on the local zensalio_logout broadcast; LocalBroadcastManager
        // delivers on the main looper, hence the idle before the check.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("zensalio_logout"));
        Start.idle(100);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void vipOverviewShowsPlansInPopupAndNeedsAgreement() throws Exception {
        login("13900011003");
        SuperPrivilegeActivity vip = Robolectric.buildActivity(SuperPrivilegeActivity.class).setup().get();
        // vipServiceDetail is filled asynchronously after setup, so the texts are read only once
        // it is set; a new account shows a privilege count of 0.
        until(() -> vip.vipServiceDetail != null);
        assertEquals("13900011003", text(vip, R.id.user_account));
        assertEquals("已拥有超能力0个", text(vip, R.id.has_privileges_count));

        vip.findViewById(R.id.privilege1).performClick();
        // The privilege pop-up is a Dialog, and its decor view is searched by id and by visible
        // text.
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        showsPlansAndAgreement(popup);

        // With the agreement unticked, buying only shows the confirm-rules toast and starts
        // nothing, so next returns null.
        find(popup, "立即开通").performClick();
        assertEquals("请确认会员规则！", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // already_agree ticks the read_aggrement checkbox; buying then starts BuyPrivilegeActivity
        // with days 0 for this account and dismisses the pop-up.
        popup.findViewById(R.id.already_agree).performClick();
        assertTrue(((CheckBox) popup.findViewById(R.id.read_aggrement)).isChecked());
        find(popup, "立即开通").performClick();
        Intent buy = started(BuyPrivilegeActivity.class);
        assertEquals(0, buy.getIntExtra("days", -1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Services 2 and 3 are not on sale: their pop-up only closes.
        ((ViewGroup) vip.findViewById(R.id.privilege1).getParent().getParent()).getChildAt(1).performClick();
        // The second child of privilege1's grandparent is taken as service 2, so this step depends
        // on that layout nesting; its pop-up must be showing and must close on the got-it button.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Runs the controller through setup and waits for the plan details to load, because the tests
     * read the price texts only after vipServiceDetail is set.
     */
    private BuyPrivilegeActivity openPurchase(ActivityController<BuyPrivilegeActivity> c) {
        BuyPrivilegeActivity buy = c.setup().get();
        until(() -> buy.vipServiceDetail != null);
        return buy;
    }

    @Test
    public void vipPurchasePaidShowsNewTerm() throws Exception {
        login("13900011004");
        // An empty end_date and days 0 match what the VIP pop-up sent for a new account.
        ActivityController<BuyPrivilegeActivity> c = Robolectric.buildActivity(BuyPrivilegeActivity.class,
                new Intent(app, BuyPrivilegeActivity.class).putExtra("end_date", "").putExtra("days", 0));
        BuyPrivilegeActivity buy = openPurchase(c);
        // The first plan's total reads 15.0; choosing pay_days_3 selects the 180-day plan, whose
        // total reads 70.0.
        assertEquals("总计  ￥15.0", text(buy, R.id.total_1));
        buy.findViewById(R.id.pay_days_3).performClick();
        assertEquals("总计  ￥70.0", text(buy, R.id.total_2));
        assertEquals("量子折越 180天", text(buy, R.id.vip_will_info));

        // resultStatus is static and shared by every test, so it is set only for this purchase and
        // put back to "4000" in finally, which lets later tests see the failing status whatever
        // happens here.
        PayTask.resultStatus = "9000";
        try {
            buy.findViewById(R.id.payButton).performClick();
            // nextStarted waits for the success screen's intent; the test then marks this phone's
            // order as paid on the stub server and requires markVipPaid to return true.
            Intent success = nextStarted();
            assertTrue(StubServer.markVipPaid("13900011004"));
            assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
            // A paid purchase sets MyApplication's enabled flag.
            assertTrue(MyApplication.getInstance().enabled);
            VIPBuySuccessActivity done = (VIPBuySuccessActivity) Start.start(success);
            // The term is dated from today: the start reads today and the end reads today plus 180
            // days, both in ISO form.
            assertEquals(LocalDate.now().toString(), text(done, R.id.buy_plan_start_date));
            assertEquals(LocalDate.now().plusDays(180).toString(), text(done, R.id.buy_plan_end_date));
            assertEquals("量子折越 180天", text(done, R.id.buy_plan_desc));
            // Going to order returns to MainActivity, after which the cached info must show
            // service "1" as available with all 180 days remaining.
            find(done.getWindow().getDecorView(), "去点餐").performClick();
            started(MainActivity.class);
            until(() -> UserSession.getMyInfo(app).vip_services.get("1").available);
            assertEquals(180, UserSession.getMyInfo(app).vip_services.get("1").remaining_days);
            // A fresh overlay then shows icon_pai_able on img_pai.
            PersonFloatBoxActivity box = Robolectric.buildActivity(PersonFloatBoxActivity.class).setup().get();
            assertEquals(R.mipmap.icon_pai_able, res(box.findViewById(R.id.img_pai)));
        } finally {
            PayTask.resultStatus = "4000";
        }
    }

    @Test
    public void vipPurchaseUnpaidKeepsMembership() throws Exception {
        login("13900011005");
        ActivityController<BuyPrivilegeActivity> c = Robolectric.buildActivity(BuyPrivilegeActivity.class,
                new Intent(app, BuyPrivilegeActivity.class).putExtra("end_date", "").putExtra("days", 0));
        BuyPrivilegeActivity buy = openPurchase(c);
        // With resultStatus at its failing value, the first payment attempt only shows the failure
        // toast.
        buy.findViewById(R.id.payButton).performClick();
        until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // Tapping the parent of the payment-method label opens pay_method_choices; picking the
        // WeChat row changes the label, and paying then starts WXPayEntryActivity.
        View choices = buy.findViewById(R.id.pay_method_choices);
        ((View) buy.findViewById(R.id.pay_method_text).getParent()).performClick();
        find(choices, "微信支付").performClick();
        assertEquals("微信支付", text(buy, R.id.pay_method_text));
        buy.findViewById(R.id.payButton).performClick();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent wx = started(WXPayEntryActivity.class);
        // The buy screen is paused while the entry screen runs and finishes, then resumed; after
        // the resume the error toast is shown, nothing new is started and enabled stays false.
        c.pause();
        assertTrue(Start.start(wx).isFinishing());
        c.resume();
        assertEquals("支付错误", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        assertFalse(MyApplication.getInstance().enabled);
        // Asks the server directly rather than the cache, so the check does not depend on whether
        // the screen refreshed UserSession.
        MyInfo info = RetrofitUtils.getRetrofit().create(APIServices.class).getMyInfo(UserSession.getToken(app)).execute().body().getResponseParams();
        assertFalse(info.vip_services.get("1").available);
    }

    /** A VIP offer's plan texts, and its agreement page, which opens and closes. */
    static void showsPlansAndAgreement(View offer) {
        // Shared by the VIP pop-up and the checkout upsell fragment, so both must use these same
        // ids for the price, the discount and the agreement views.
        assertEquals("￥15.0", text(offer, R.id.plans1_price));
        assertEquals("连续开通180天，可优惠￥50.0", text(offer, R.id.plans3_discount));
        // The agreement opens as its own dialog that loads a bundled asset page; its back button
        // dismisses that dialog and returns to the offer it came from.
        offer.findViewById(R.id.view_agreement).performClick();
        View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("file:///android_asset/vip_aggrement.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.btn_back).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vipUpsellOnCheckoutLeadsToPurchase() throws Exception {
        String token = login("13900011006");
        // Checkout needs an Order2Submit extra, so one is built from the login token; item6 then
        // adds the VIP upsell as a tagged dialog fragment, found after idling.
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, new Intent(app, CheckoutActivity.class)
                .putExtra("Order2Submit", new Order2Submit(token, "1", "[]", 30f, null))).setup().get();
        checkout.findViewById(R.id.item6).performClick();
        Start.idle(1000);
        View v = checkout.getSupportFragmentManager().findFragmentByTag("VipBuyDialogFragment").getView();
        showsPlansAndAgreement(v);
        v.findViewById(R.id.btn_checkout).performClick();
        assertEquals("请确认会员规则！", ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.already_agree).performClick();
        v.findViewById(R.id.btn_checkout).performClick();
        Intent buy = started(BuyPrivilegeActivity.class);
        // The purchase screen is told through fromOrderPage that it was opened from checkout.
        assertTrue(buy.getBooleanExtra("fromOrderPage", false));
    }

    @Test
    public void couponWalletRedeemsCode() throws Exception {
        login("13900011007");
        UserCouponsActivity wallet = Robolectric.buildActivity(UserCouponsActivity.class).setup().get();
        Start.idle(500);
        ListView list = (ListView) wallet.findViewById(R.id.lv_coupons);
        // A new account has no coupons, so the list is empty once loading settles.
        assertEquals(0, list.getAdapter().getCount());

        // NewCipherActivity is started for a result; the test runs it from the queued intent and
        // later passes its result code and intent back to the wallet by hand.
        wallet.findViewById(R.id.tv_new_cipher).performClick();
        Intent open = next();
        NewCipherActivity cipher = (NewCipherActivity) Start.start(open);
        ((EditText) cipher.findViewById(R.id.et_coupon_code)).setText("NOPE");
        // An unknown code shows the invalid message and keeps the screen open.
        cipher.findViewById(R.id.bt_confirm).performClick();
        until(() -> !text(cipher, R.id.tv_error).isEmpty());
        assertEquals("优惠码无效", text(cipher, R.id.tv_error));
        ((EditText) cipher.findViewById(R.id.et_coupon_code)).setText(" YWF2016 ");
        // The code padded with spaces is accepted as the same code, which the later attempt proves
        // by being refused as already redeemed.
        cipher.findViewById(R.id.bt_confirm).performClick();
        until(cipher::isFinishing);
        shadowOf(wallet).receiveResult(open, shadowOf(cipher).getResultCode(), shadowOf(cipher).getResultIntent());
        // The redeemed coupon is added from the result intent as one row whose text starts with
        // the redemption source and an amount of 5.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().startsWith("优惠码兑换送您\n￥5"));

        // Starting again from the same intent with the bare code gets the already-redeemed error,
        // and the screen stays open.
        NewCipherActivity again = (NewCipherActivity) Start.start(open);
        ((EditText) again.findViewById(R.id.et_coupon_code)).setText("YWF2016");
        again.findViewById(R.id.bt_confirm).performClick();
        until(() -> !text(again, R.id.tv_error).isEmpty());
        assertEquals("该优惠码已兑换过", text(again, R.id.tv_error));
        assertFalse(again.isFinishing());
    }

    @Test
    public void productPlusShownAndClosingShowsNextNotice() throws Exception {
        login("13900011008");
        // NoticeManager is a singleton shared across tests, so it gets an activity context and
        // types 1 to 4 are cleared before an order-status notice and then a product-plus notice
        // are queued.
        UserSession.setProductPlusHasNew(app, false);
        NoticeManager notices = NoticeManager.getInstance(app);
        notices.setContext(Robolectric.buildActivity(Activity.class).get());
        for (int type = 1; type <= 4; type++) notices.removeNotice(type);
        NoticeOfOrderStatus order = new NoticeOfOrderStatus("X1", 1);
        notices.addNotice(order);
        notices.addNotice(new NoticeOfProductPlus(new Product()));
        notices.setEnabled(true);
        // showNextNotice opens ProductsPlusActivity, so the product-plus notice is shown before
        // the order notice even though it was added later.
        notices.showNextNotice();
        Intent open = started(ProductsPlusActivity.class);
        ActivityController<ProductsPlusActivity> c = Robolectric.buildActivity(ProductsPlusActivity.class, open).setup();
        ProductsPlusActivity plus = c.get();
        // The hint hides once the cover has loaded, and the loaded drawable must be a
        // BitmapDrawable.
        until(() -> plus.hintText.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, plus.hintText.getVisibility());
        assertTrue(plus.productImage.getDrawable() instanceof BitmapDrawable);

        // Finishing and destroying the product screen removes notice type 2 and puts the order
        // notice on display without starting another activity.
        plus.findViewById(R.id.btn_finish).performClick();
        assertTrue(plus.isFinishing());
        c.pause().stop().destroy();
        assertFalse(notices.hasNotice(2));
        assertTrue(order.isOnDisplay());
        assertNull(next());
    }

    @Test
    public void personalCentreDestroyedWithoutFinishNoLongerHearsLogout() {
        // Destroying the centre without finishing it must unregister its logout receiver, so the
        // later broadcast leaves the activity unfinished.
        ActivityController<PersonCenteredActivity> c = Robolectric.buildActivity(PersonCenteredActivity.class).setup();
        c.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("zensalio_logout"));
        Start.idle(100);
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void manyCouponsScrollInsideTheCappedPanel() throws Exception {
        login("13900011020");
        UserCouponsActivity wallet = Robolectric.buildActivity(UserCouponsActivity.class).setup().get();
        Start.idle(500);
        wallet.findViewById(R.id.tv_new_cipher).performClick();
        Intent open = next();
        Coupon coupon = new Coupon();
        coupon.from_desc = "优惠码兑换";
        coupon.valid_until = "2099-12-31";
        // Twenty copies of one coupon are fed straight in as wallet results, without running
        // NewCipherActivity.
        for (int i = 0; i < 20; i++) shadowOf(wallet).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("new_coupon", coupon));
        View list = wallet.findViewById(R.id.lv_coupons), panel = wallet.findViewById(R.id.layout_bottom);
        // With 20 rows the list's height must stay below the bottom panel's height, so the rows
        // scroll inside the panel instead of growing it.
        assertTrue(list.getLayoutParams().height < panel.getLayoutParams().height);
    }

    @Test
    public void noNewProductLeavesTheMainAndProductScreensStanding() throws Exception {
        login("13900011021");
        UserSession.setProductPlusHasNew(app, false);
        // With no new product flagged and Helpers.withNoProductsPlus in effect, neither
        // MainActivity nor a directly opened ProductsPlusActivity may add notice type 2 or close
        // the product screen; main is destroyed before the block ends.
        Helpers.withNoProductsPlus(() -> {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            ProductsPlusActivity product = Robolectric.buildActivity(ProductsPlusActivity.class).setup().get();
            Start.idle(1000);
            assertFalse(NoticeManager.getInstance(app).hasNotice(2));
            assertFalse(product.isFinishing());
            main.pause().stop().destroy();
        });
    }

    /** Real bitmaps, as on a device; a cover from the app's resources, so no server is asked. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void productCoverAlreadyInMemoryShowsOnReopen() {
        Product product = new Product();
        product.cover = "drawable://" + R.mipmap.icon_privilege_max11;
        UserSession.saveProduct(app, product);
        // The first pass loads the cover and the second finds it already in memory; both must hide
        // the hint and show a BitmapDrawable, and the has-new flag is set before each pass.
        for (int i = 0; i < 2; i++) {
            UserSession.setProductPlusHasNew(app, true);
            ProductsPlusActivity plus = Robolectric.buildActivity(ProductsPlusActivity.class).setup().get();
            assertTrue(until(() -> plus.hintText.getVisibility() != View.VISIBLE));
            assertTrue(plus.productImage.getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void privilegeRingDrawsWithoutImageOrText() {
        // One ring lacks an image and the other lacks text; laying each out at 120 by 120 and
        // drawing it onto a real bitmap canvas must not throw, which is the whole check.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RoundProgressBar noImage = new RoundProgressBar(a), noText = new RoundProgressBar(a);
        noImage.setTextDays("剩余3天");
        noText.setBackImgs(a.getResources().getDrawable(R.mipmap.icon_privilege_max11));
        for (RoundProgressBar ring : new RoundProgressBar[] {noImage, noText}) {
            ring.layout(0, 0, 120, 120);
            ring.draw(new Canvas(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
        }
    }
}
