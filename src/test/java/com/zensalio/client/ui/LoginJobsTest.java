package com.zensalio.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarel.zkyutils.util.DensityUtils;
import com.igexin.sdk.PushManager;
import com.zensalio.client.Constants;
import com.zensalio.client.R;
import com.zensalio.client.Start;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.common.PreferenceUtils;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.http.entities.Order2Submit;
import com.zensalio.client.http.interfaces.AddressService;
import com.zensalio.client.http.interfaces.LoginService;
import com.zensalio.client.http.interfaces.MyOrderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Issue 5's start and login, jobs 1 and 2 of issue 6; shared helpers for the startup tests. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void server() {
        StubServer.start(Start.PORT);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static PreferenceUtils prefs() {
        return PreferenceUtils.getInstance(app());
    }

    public static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    public static void assertStarted(Class<?> type, Intent intent) {
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** Push as a fresh install has it (both switches outlive a test). */
    public static void pushOn() {
        UserSession.savePushNoticeToggle(app(), true);
        PushManager.getInstance().turnOnPush(app());
    }

    /** Idles until done holds (the network answers in real time), at most about 5 s of app time. */
    public static boolean until(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) Start.idle(100);
        return done.getAsBoolean();
    }

    public static Intent nextStarted() {
        Intent started = next();
        for (int i = 0; i < 50 && started == null; i++) {
            Start.idle(100);
            started = next();
        }
        return started;
    }

    /** Stores what login stores, with a token from the server (for tests whose job is not login). */
    public static String login(String phone) throws IOException {
        LoginService login = RetrofitUtils.getRetrofit().create(LoginService.class);
        login.getVerification(phone).execute();
        String token = login.login(phone, StubServer.lastSmsCode(phone)).execute().body().getResponseParams().token;
        prefs().putString("KEY_TOKEN", token);
        prefs().putBoolean(Constants.KEY_LOGIN, true);
        prefs().putString(Constants.KEY_MOBILE, phone);
        return token;
    }

    /** A cash order (paid at once) of one dish from store 1, to an address near it; returns its code. */
    public static String placeOrder(String phone, String token) throws IOException {
        Address address = RetrofitUtils.getRetrofit().create(AddressService.class).addAddress(token, 1, 1, "张先生", phone,
                "东长安街", "", "1号", 116.403963, 39.915119).execute().body().getResponseParams();
        String menus = "[{\"menu_id\":101,\"amount\":1}]";
        Order2Submit order = new Order2Submit(token, "1", menus, 22f, address);
        order.setActual_money(27f);
        long time = System.currentTimeMillis();
        RetrofitUtils.getRetrofit().create(MyOrderService.class).create_order(token, "1", address.getId(), "", 1, 1, 0, 0, "", "",
                0, 27f, menus, 0, "", "", order.getSignature(time), time).execute();
        return StubServer.orderCodes(phone).get(StubServer.orderCodes(phone).size() - 1);
    }

    @Test
    public void firstStartSavesTheAdShowsTheGuideAndRestsOnLogin() {
        prefs().putInt("KE_VERSION_CODE", 0);
        prefs().remove("COM.ZENSALIO.CLIENT.HTTP.ENTITIES.SPLASHSCREENADV");
        Activity screen = Start.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(Start.describe(screen), screen instanceof GuideActivity);
        assertEquals(3, UserSession.getSplashScreenAdv(app()).seconds);
        assertTrue(NoticeManager.getInstance(app()).hasNotice(1));
        NoticeManager.getInstance(app()).removeNotice(1);

        ViewPager pager = (ViewPager) screen.findViewById(R.id.vPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertFalse(pager.getChildAt(0).hasOnClickListeners());
        pager.setCurrentItem(3, false);
        Start.idle(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        screen = Start.follow(screen);
        assertTrue(Start.describe(screen), screen instanceof LoginActivity);
        assertTrue(Start.describe(screen).contains(screen.getString(R.string.phone_number_hint)));
    }

    @Test
    public void laterStartsGoToTheAdWhenLoggedInElseToLogin() {
        prefs().putInt("KE_VERSION_CODE", DensityUtils.getVersionCode(app()));
        prefs().putBoolean(Constants.KEY_LOGIN, true);
        AddressManager.getInstance(app()).reset();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Start.idle(1500);
        assertNull(next());
        Start.idle(600);
        assertStarted(AdvActivity.class, next());
        assertTrue(splash.isFinishing());
        assertNotNull(AddressManager.getInstance(app()).getLastLocation());

        prefs().putBoolean(Constants.KEY_LOGIN, false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Start.idle(2100);
        assertStarted(LoginActivity.class, next());
    }

    @Test
    public void loginBySmsCodeStoresTheSessionAndAWrongCodeStays() {
        String phone = "13900010001";
        prefs().putString("KEY_TOKEN", "");
        prefs().putBoolean(Constants.KEY_LOGIN, false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText number = (EditText) login.findViewById(R.id.et_phone_number);
        number.setText("1390001");
        login.findViewById(R.id.bt_next_step).performClick();
        assertNull(next());
        number.setText(phone);
        login.findViewById(R.id.bt_next_step).performClick();
        Intent intent = next();
        assertStarted(VerificationCodeActivity.class, intent);
        assertTrue(login.isFinishing());

        Activity verify = Start.start(intent);
        assertTrue(until(() -> StubServer.lastSmsCode(phone) != null));
        String code = StubServer.lastSmsCode(phone);
        EditText input = (EditText) verify.findViewById(R.id.et_verification_code);
        TextView error = (TextView) verify.findViewById(R.id.tv_error);
        input.setText(code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.bt_login).performClick();
        assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("验证码错误", error.getText().toString());
        assertNull(next());

        input.setText(code);
        verify.findViewById(R.id.bt_login).performClick();
        assertStarted(LoginSuccessActivity.class, nextStarted());
        assertFalse(UserSession.getToken(app()).isEmpty());
        assertTrue(prefs().getBoolean(Constants.KEY_LOGIN, false));
        assertEquals(phone, prefs().getString(Constants.KEY_MOBILE, null));
        String cid = PushManager.getInstance().getClientid(app());
        assertTrue(until(() -> cid.equals(StubServer.boundCid(phone))));
    }
}
