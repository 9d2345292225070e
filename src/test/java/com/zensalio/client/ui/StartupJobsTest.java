/*
 * Covers the start-up and account-settings screens under Robolectric: the splash ad, the
 * after-login coupon step, the protocol and agreement pages, about and the feedback chat,
 * settings, the service-phone dialog and the WeChat refresh receiver. Before each test a
 * StubServer is started on Start.PORT, and push is switched on both before and after each test, so
 * a test that turns push off does not carry that into the next. Helpers supplies the app, shared
 * preferences, login and the queue of started activities read with next.
 */
package com.zensalio.client.ui;

import static com.zensalio.client.Helpers.app;
import static com.zensalio.client.Helpers.assertStarted;
import static com.zensalio.client.Helpers.login;
import static com.zensalio.client.Helpers.next;
import static com.zensalio.client.Helpers.prefs;
import static com.zensalio.client.Helpers.pushOn;
import static com.zensalio.client.Helpers.text;
import static com.zensalio.client.Helpers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;
import com.zensalio.client.Constants;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.Start;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.MyInfo;
import com.zensalio.client.http.entities.SplashScreenAdv;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.widget.SlipButton;

import org.junit.After;
import org.junit.Before;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** Splash ad, after-login coupon, agreement pages, about and feedback, settings, service call, AppRegister. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
    /**
     * The one account used by the tests that need a login.
     */
    static final String PHONE = "13900020001";

    @Before
    public void server() {
        StubServer.start(Start.PORT);
        pushOn();
    }

    @After
    public void restorePush() {
        pushOn();
    }

    /**
     * Builds an activity with no intent extras and runs it through setup.
     */
    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Prefers data passed to loadDataWithBaseURL over data passed to loadData, and returns null
     * when neither was called, so tests can compare pages whichever call the screen used.
     */
    static String loaded(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL() != null ? shadowOf(web).getLastLoadDataWithBaseURL().data
                : shadowOf(web).getLastLoadData() == null ? null : shadowOf(web).getLastLoadData().data;
    }

    @Test
    public void splashAdShowsForItsSecondsThenMainOrSkipsAtOnce() {
        // A two-second ad is saved before the screen opens; advShowing becomes false once the
        // cover is shown.
        SplashScreenAdv adv = new SplashScreenAdv();
        adv.seconds = 2;
        adv.cover = "http://localhost:" + Start.PORT + "/static/images/splash.png";
        UserSession.saveSplashScreenAdv(app(), adv);
        AdvActivity shown = open(AdvActivity.class);
        ImageView cover = (ImageView) shown.findViewById(R.id.img_cover);
        assertTrue(until(() -> !shown.advShowing));
        assertNotNull(cover.getDrawable());
        // MainActivity must not have started after 1800 ms but must have started once 2200 ms have
        // passed, which brackets the 2-second ad.
        Start.idle(1800);
        assertNull(next());
        Start.idle(400);
        assertStarted(MainActivity.class, next());

        // The skip view starts MainActivity at once.
        open(AdvActivity.class).findViewById(R.id.tv_skill).performClick();
        assertStarted(MainActivity.class, next());

        // With no saved ad, whose prefs key is the class name upper-cased, the screen finishes at
        // once and goes to MainActivity.
        prefs().remove(SplashScreenAdv.class.getName().toUpperCase());
        assertTrue(open(AdvActivity.class).isFinishing());
        assertStarted(MainActivity.class, next());
    }

    @Test
    public void afterLoginInfoIsSavedAndTheRegisterCouponRedeemed() throws Exception {
        // The account gets a paid VIP order and enabled is cleared first, so the test can see
        // LoginSuccessActivity set the flag again once it has saved the account's info.
        String token = login(PHONE);
        RetrofitUtils.getRetrofit().create(APIServices.class).request_buy_vipservice(token, 1, 2, false).execute();
        StubServer.markVipPaid(PHONE);
        MyApplication.getInstance().enabled = false;
        LoginSuccessActivity success = open(LoginSuccessActivity.class);
        assertTrue(until(() -> PHONE.equals(UserSession.getMyInfo(app()).account)));
        assertTrue(MyApplication.getInstance().enabled);

        EditText code = (EditText) success.findViewById(R.id.et_coupon_code);
        TextView error = (TextView) success.findViewById(R.id.tv_error);
        // WRONG shows the invalid message; editing the field hides the error again, and a blank
        // code brings no error back.
        code.setText("WRONG");
        success.findViewById(R.id.bt_complete).performClick();
        assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("优惠码无效", error.getText().toString());
        code.setText("  ");
        assertEquals(View.INVISIBLE, error.getVisibility());
        success.findViewById(R.id.bt_complete).performClick();
        Start.idle(500);
        assertEquals(View.INVISIBLE, error.getVisibility());

        // NEWUSER is redeemed: the coupon text shows 10 with a threshold of 30, and the code field
        // is removed.
        code.setText("NEWUSER");
        success.findViewById(R.id.bt_complete).performClick();
        TextView coupon = (TextView) success.findViewById(R.id.coupon_text);
        assertTrue(until(() -> coupon.getVisibility() == View.VISIBLE));
        assertTrue(coupon.getText().toString(), coupon.getText().toString().startsWith("新用户注册送您\n￥10\n满30元"));
        assertEquals(View.GONE, code.getVisibility());

        // Next step opens AdvActivity and finishes this screen.
        success.findViewById(R.id.bt_next_step).performClick();
        assertStarted(AdvActivity.class, next());
        assertTrue(success.isFinishing());
    }

    @Test
    public void protocolAndAgreementShowTheServersHtmlAndKeepIt() {
        // With no cached protocol the page downloads it, stores the html under Key_protocol and
        // shows exactly that; once a value is stored, a new ProtocolActivity shows the stored
        // text.
        prefs().remove("Key_protocol");
        open(LoginActivity.class).findViewById(R.id.tv_protocol).performClick();
        ProtocolActivity protocol = (ProtocolActivity) Start.start(next());
        assertTrue(until(() -> !prefs().getString("Key_protocol", "").isEmpty()));
        assertTrue(loaded(protocol.webView).contains("云味坊用户协议"));
        assertEquals(prefs().getString("Key_protocol", ""), loaded(protocol.webView));
        prefs().putString("Key_protocol", "<p>kept</p>");
        assertEquals("<p>kept</p>", loaded(open(ProtocolActivity.class).webView));

        // The agreement page works the same way but keeps its html in UserSession; an empty stored
        // value makes it download.
        UserSession.saveAgreementInfo(app(), "");
        open(AboutActivity.class).findViewById(R.id.agreement_line).performClick();
        AgreementActivity agreement = (AgreementActivity) Start.start(next());
        assertTrue(until(() -> loaded(agreement.agreementWebView) != null));
        assertTrue(loaded(agreement.agreementWebView).contains("云味坊用户协议"));
        assertEquals(loaded(agreement.agreementWebView), UserSession.getAgreementInfo(app()));
    }

    @Test
    public void aboutOpensTheFeedbackChatWhereMessagesAreListed() {
        // Only the account is cached, and the feedback row must log in to the chat service before
        // FeedbackActivity opens.
        MyInfo me = new MyInfo();
        me.account = PHONE;
        UserSession.saveMyInfo(app(), me);
        AboutActivity about = open(AboutActivity.class);
        assertEquals("1.0", text(about, R.id.about_app_version));
        about.findViewById(R.id.feedback_line).performClick();
        Start.idle(100);
        assertTrue(EMChat.getInstance().isLoggedIn());
        FeedbackActivity feedback = (FeedbackActivity) Start.start(next());

        ListView list = (ListView) feedback.findViewById(R.id.lv_feedback_list);
        EditText input = (EditText) feedback.findViewById(R.id.edit_feedback);
        int count = list.getAdapter().getCount();
        // A blank message adds no row; a real one adds exactly one row and clears the input.
        shadowOf(feedback).setCurrentFocus(input);
        input.setText("   ");
        feedback.findViewById(R.id.tv_send).performClick();
        assertEquals(count, list.getAdapter().getCount());
        input.setText("米饭有点硬");
        feedback.findViewById(R.id.tv_send).performClick();
        assertEquals(count + 1, list.getAdapter().getCount());
        assertEquals("", input.getText().toString());

        // The reply from helpdesk001 adds a second row at index count + 1, and that row's text is
        // the message body.
        EMChatManager.getInstance().receiveMessage(app(), "helpdesk001", "已反馈给门店");
        Start.idle(100);
        assertEquals(count + 2, list.getAdapter().getCount());
        Start.idle(100);
        View last = list.getAdapter().getView(count + 1, null, list);
        assertEquals("已反馈给门店", ((TextView) last).getText().toString());
    }

    @Test
    public void agreementPagesReportAFailedDownloadAndShowHtmlAsText() throws Exception {
        prefs().remove("Key_protocol");
        UserSession.saveAgreementInfo(app(), "");
        String domain = MyApplication.urlDomain;
        try {
            // Pointing urlDomain at a missing path and clearing the cached retrofit instance makes
            // the next client get error responses; both are restored in finally so later tests
            // reach the stub again.
            MyApplication.urlDomain = domain + "missing/";
            ReflectionHelpers.setStaticField(RetrofitUtils.class, "retrofit", null);
            open(ProtocolActivity.class);
            // A failed protocol download shows a toast and stores nothing, and the agreement
            // page's toast starts with Unexpected code.
            assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals("", prefs().getString("Key_protocol", ""));
            open(AgreementActivity.class);
            assertTrue(until(() -> ShadowToast.getTextOfLatestToast().startsWith("Unexpected code")));
        } finally {
            MyApplication.urlDomain = domain;
            ReflectionHelpers.setStaticField(RetrofitUtils.class, "retrofit", null);
        }

        // Stored html containing percent and hash signs must reach the WebView through
        // loadDataWithBaseURL, unchanged.
        String html = "<p>满意度100% #1</p>";
        UserSession.saveAgreementInfo(app(), html);
        WebView page = open(AgreementActivity.class).agreementWebView;
        assertNotNull(shadowOf(page).getLastLoadDataWithBaseURL());
        assertEquals(html, shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void feedbackReachesTheServiceAccountAndGroupMessagesStayInTheirGroup() {
        // Sending feedback toasts success; a message addressed to group g1 goes only into that
        // group's conversation and adds no row to the feedback list.
        FeedbackActivity feedback = open(FeedbackActivity.class);
        ListView list = (ListView) feedback.findViewById(R.id.lv_feedback_list);
        EditText input = (EditText) feedback.findViewById(R.id.edit_feedback);
        shadowOf(feedback).setCurrentFocus(input);
        input.setText("送餐很快");
        feedback.findViewById(R.id.tv_send).performClick();
        assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());

        int count = list.getAdapter().getCount();
        int inGroup = EMChatManager.getInstance().getConversation("g1").getAllMessages().size();
        EMChatManager.getInstance().receiveMessage(app(), "helpdesk001", "g1", "群里的消息");
        Start.idle(100);
        assertEquals(count, list.getAdapter().getCount());
        assertEquals(inGroup + 1, EMChatManager.getInstance().getConversation("g1").getAllMessages().size());
    }

    /**
     * Both events are at y=1 and the press is at x=1; on ends the gesture where it started, while
     * false ends it at the button's measured width.
     */
    static void slide(SlipButton button, boolean on) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, on ? 1 : button.getMeasuredWidth(), 1, 0));
    }

    @Test
    public void settingsSwitchesCacheAndLogout() throws Exception {
        login(PHONE);
        // Wi-Fi pictures start enabled, and a 2048-byte file in the cache directory makes the size
        // read in KB; clearing the cache deletes it and the size reads 0MB.
        UserSession.saveWifiPictureToggle(app(), true);
        try (FileOutputStream out = new FileOutputStream(new File(app().getCacheDir(), "cover.png"))) {
            out.write(new byte[2048]);
        }
        SettingsActivity settings = open(SettingsActivity.class);
        assertTrue(until(() -> settings.cacheSizeView.getText().toString().endsWith("KB")));
        settings.findViewById(R.id.layout_clear_cache).performClick();
        assertTrue(until(() -> settings.cacheSizeView.getText().toString().equals("0MB")));
        assertFalse(new File(app().getCacheDir(), "cover.png").exists());

        // The push switch is turned off and back on, and each state is checked both in UserSession
        // and through PushManager.sendPayload.
        slide((SlipButton) settings.findViewById(R.id.slip_btn_notice), false);
        assertFalse(UserSession.isPushNoticeEnabled(app()));
        assertFalse(PushManager.getInstance().sendPayload(app(), "{}".getBytes()));
        slide((SlipButton) settings.findViewById(R.id.slip_btn_notice), true);
        assertTrue(UserSession.isPushNoticeEnabled(app()));
        assertTrue(PushManager.getInstance().sendPayload(app(), "{}".getBytes()));
        // The same gesture used to turn push on flips the Wi-Fi setting from its enabled start to
        // disabled.
        slide((SlipButton) settings.findViewById(R.id.slip_btn_wifi), true);
        assertFalse(UserSession.isWifiPictureEnabled(app()));

        // A local receiver records the logout broadcast; logging out clears the login flag, stops
        // push, sends the broadcast, opens LoginActivity and finishes settings.
        final boolean[] loggedOut = {false};
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loggedOut[0] = true;
            }
        }, new IntentFilter("zensalio_logout"));
        settings.findViewById(R.id.tv_logout).performClick();
        Start.idle(100);
        assertFalse(prefs().getBoolean(Constants.KEY_LOGIN, true));
        assertFalse(PushManager.getInstance().sendPayload(app(), "{}".getBytes()));
        assertTrue(loggedOut[0]);
        assertStarted(LoginActivity.class, next());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void servicePhoneDialsOnOkAndClosesOnCancel() {
        // OK starts an ACTION_CALL intent with a tel: URI built from the extra and finishes the
        // dialog.
        Intent call = new Intent(app(), CallPhoneActivity.class).putExtra("service_phone", "400-800-1234");
        Activity dialog = Robolectric.buildActivity(CallPhoneActivity.class, call).setup().get();
        assertEquals("400-800-1234", text(dialog, R.id.tv_phone));
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
        assertTrue(dialog.isFinishing());

        // Cancel starts nothing and still finishes the dialog.
        dialog = Robolectric.buildActivity(CallPhoneActivity.class, call).setup().get();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertNull(next());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void appRegisterReceivesTheWeChatRefreshBroadcast() {
        // A receiver is registered for the WeChat refresh action; registeredAppId is cleared
        // first, so the assertion can only pass if that receiver registered the app id.
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        assertTrue(shadowOf(app()).hasReceiverForIntent(refresh));
        WXAPIFactory.registeredAppId = null;
        app().sendBroadcast(refresh);
        Start.idle(100);
        assertEquals("YOUR_WX_APP_ID", WXAPIFactory.registeredAppId);
    }
}
