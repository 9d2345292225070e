/*
 * Runs the app from SplashActivity and LoginActivity against StubServer, which @Before starts on
 * Start.PORT for each test, and checks where each start goes and what gets saved. KE_VERSION_CODE,
 * KEY_LOGIN and the saved ad are set in preferences first, since together they choose between
 * guide, ad and login. The SMS test reads the sent code and the bound push id from the server. The
 * coupon test swaps the static retrofit field for a client of a missing server.
 */
package com.zensalio.client.ui;

import static com.zensalio.client.Helpers.app;
import static com.zensalio.client.Helpers.assertStarted;
import static com.zensalio.client.Helpers.next;
import static com.zensalio.client.Helpers.nextStarted;
import static com.zensalio.client.Helpers.prefs;
import static com.zensalio.client.Helpers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarel.zkyutils.util.DensityUtils;
import com.igexin.sdk.PushManager;
import com.zensalio.client.Constants;
import com.zensalio.client.Helpers;
import com.zensalio.client.R;
import com.zensalio.client.Start;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.RetrofitUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The start and login: the splash screen's routing and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void server() {
        StubServer.start(Start.PORT);
    }

    @Test
    public void firstStartSavesTheAdShowsTheGuideAndRestsOnLogin() {
        // A stored version code of 0 makes this start the first; with the saved ad removed, a new
        // one is stored with 3 seconds.
        prefs().putInt("KE_VERSION_CODE", 0);
        prefs().remove("COM.ZENSALIO.CLIENT.HTTP.ENTITIES.SPLASHSCREENADV");
        Activity screen = Start.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(Start.describe(screen), screen instanceof GuideActivity);
        assertEquals(3, UserSession.getSplashScreenAdv(app()).seconds);
        assertTrue(NoticeManager.getInstance(app()).hasNotice(1));
        NoticeManager.getInstance(app()).removeNotice(1);

        ViewPager pager = (ViewPager) screen.findViewById(R.id.vPager);
        assertEquals(4, pager.getAdapter().getCount());
        // The first of the 4 guide pages takes no taps; only leaving the guide leads to login.
        assertFalse(pager.getChildAt(0).hasOnClickListeners());
        screen = Start.leaveGuide(screen);
        assertTrue(Start.describe(screen), screen instanceof LoginActivity);
        assertTrue(Start.describe(screen).contains(screen.getString(R.string.phone_number_hint)));
    }

    @Test
    public void laterStartsGoToTheAdWhenLoggedInElseToLogin() {
        // The current version code marks a later start; with KEY_LOGIN true the splash waits and
        // then opens the ad.
        prefs().putInt("KE_VERSION_CODE", DensityUtils.getVersionCode(app()));
        prefs().putBoolean(Constants.KEY_LOGIN, true);
        // reset clears the cached location, so the check below shows that this start located the
        // device.
        AddressManager.getInstance(app()).reset();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Start.idle(1500);
        // Nothing has started at 1500 ms; by 2100 ms the ad has, and the logged-out start uses the
        // same 2100 ms wait.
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
        // Seven digits are too few, so next step starts nothing.
        number.setText("1390001");
        login.findViewById(R.id.bt_next_step).performClick();
        assertNull(next());
        number.setText(phone);
        login.findViewById(R.id.bt_next_step).performClick();
        Intent intent = next();
        assertStarted(VerificationCodeActivity.class, intent);
        // A full number opens the code screen and finishes the login screen.
        assertTrue(login.isFinishing());

        Activity verify = Start.start(intent);
        assertTrue(until(() -> StubServer.lastSmsCode(phone) != null));
        String code = StubServer.lastSmsCode(phone);
        EditText input = (EditText) verify.findViewById(R.id.et_verification_code);
        TextView error = (TextView) verify.findViewById(R.id.tv_error);
        // The wrong code always differs from the real one: 111111 when the real one is 000000,
        // else 000000.
        input.setText(code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.bt_login).performClick();
        assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("验证码错误", error.getText().toString());
        assertNull(next());

        input.setText(code);
        verify.findViewById(R.id.bt_login).performClick();
        assertStarted(LoginSuccessActivity.class, nextStarted());
        // A good code stores a non-empty token, the login flag and the phone.
        assertFalse(UserSession.getToken(app()).isEmpty());
        assertTrue(prefs().getBoolean(Constants.KEY_LOGIN, false));
        assertEquals(phone, prefs().getString(Constants.KEY_MOBILE, null));
        String cid = PushManager.getInstance().getClientid(app());
        // The push client id reaches the server after login, so the test polls for it.
        assertTrue(until(() -> cid.equals(StubServer.boundCid(phone))));
    }

    @Test
    public void couponCodeAnsweredWithAnHttpErrorShowsTheError() throws Exception {
        Helpers.login("13900010020");
        // Requests now get an HTTP error; finally sets the field back to null whether or not the
        // assertions pass.
        ReflectionHelpers.setStaticField(RetrofitUtils.class, "retrofit", Helpers.missingServer());
        try {
            LoginSuccessActivity a = Robolectric.buildActivity(LoginSuccessActivity.class).setup().get();
            a.couponInput.setText("NEWUSER");
            a.completeButton.performClick();
            assertTrue(until(() -> a.errorView.getVisibility() == View.VISIBLE));
            // The error view shows the HTTP reason phrase.
            assertEquals("Not Found", a.errorView.getText().toString());
        } finally {
            ReflectionHelpers.setStaticField(RetrofitUtils.class, "retrofit", null);
        }
    }
}
