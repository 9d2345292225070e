/*
 * Static helpers that the tests share for driving the app under Robolectric against StubServer.
 * login and placeOrder call the app's own Retrofit services to create state on the server, and
 * login also stores the session in preferences, so screens opened later see a logged-in user.
 * until and nextStarted poll by idling the main looper through Start.idle, because network answers
 * arrive on real threads. text and find read what views show. OFFLINE and missingServer make calls
 * fail, and withNoProductsPlus empties one server list for a while and restores it even if the job
 * throws.
 */
package com.zensalio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.igexin.sdk.PushManager;
import com.squareup.okhttp.Interceptor;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.common.PreferenceUtils;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.http.entities.Order2Submit;
import com.zensalio.client.http.interfaces.AddressService;
import com.zensalio.client.http.interfaces.LoginService;
import com.zensalio.client.http.interfaces.MyOrderService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import stubserver.StubServer;

/** What the tests share: login against the server stand-in, waiting, started screens, shown texts. */
public class Helpers {

    /** Sends each call to a closed port, as when the network is lost: added to RetrofitUtils.getRetrofit().client().interceptors(), removed after. */
    public static final Interceptor OFFLINE = chain -> chain.proceed(chain.request().newBuilder().url("http://localhost:1/").build());

    /** The server stand-in under a path it doesn't serve: every call answers HTTP 404. */
    public static Retrofit missingServer() {
        // Built separately, so the instance from RetrofitUtils keeps its own base URL; only code
        // handed this instance sees the failing answers.
        return new Retrofit.Builder().baseUrl(MyApplication.urlDomain + "missing/").addConverterFactory(GsonConverterFactory.create()).build();
    }

    /** Runs job while the server stand-in offers no products plus. */
    public static void withNoProductsPlus(Runnable job) {
        // Uses what StubServer.start returns and reaches its private shop and seed fields by
        // reflection, so renaming either field breaks this at run time, not at compile time.
        Object seed = ReflectionHelpers.getField(ReflectionHelpers.getField(StubServer.start(Start.PORT), "shop"), "seed");
        JsonArray offer = ReflectionHelpers.getField(seed, "products_plus");
        // The old array is kept in offer and put back in the finally, so later tests see the
        // products again even when job fails an assertion.
        ReflectionHelpers.setField(seed, "products_plus", new JsonArray());
        try {
            job.run();
        } finally {
            ReflectionHelpers.setField(seed, "products_plus", offer);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static PreferenceUtils prefs() {
        return PreferenceUtils.getInstance(app());
    }

    /**
     * Pops the next intent the app passed to startActivity, or returns null; each call consumes
     * one, so two calls check two different starts.
     */
    public static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Needs an explicit intent, because the check reads the class name from the intent's
     * component.
     */
    public static void assertStarted(Class<?> type, Intent intent) {
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** Push as a fresh install has it (both switches outlive a test). */
    public static void pushOn() {
        // Sets both the app's saved toggle and the push SDK's state, since a test that turned
        // either off would leave it off for the next test.
        UserSession.savePushNoticeToggle(app(), true);
        PushManager.getInstance().turnOnPush(app());
    }

    /** Idles until done holds (the network answers in real time), at most about 10 s of app time; says if it held. */
    public static boolean until(BooleanSupplier done) {
        // 100 rounds of Start.idle(100) give the roughly 10 s; done is checked before each idle,
        // so a condition that already holds returns without idling.
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) return true;
            Start.idle(100);
        }
        // One last check after the final idle, so a condition met during it still counts.
        return done.getAsBoolean();
    }

    /** The next activity started, waited for; null if none. */
    public static Intent nextStarted() {
        // A one-slot array lets the lambda keep the intent it popped; calling next() again
        // afterwards would pop a different intent or null.
        Intent[] started = new Intent[1];
        until(() -> (started[0] = next()) != null);
        return started[0];
    }

    /** Stores what login stores, for a fresh user of this phone, and forgets the cached addresses. */
    public static String login(String phone) throws IOException {
        // Makes sure StubServer listens on Start.PORT before the calls below.
        StubServer.start(Start.PORT);
        LoginService login = RetrofitUtils.getRetrofit().create(LoginService.class);
        // Asking for a code first makes StubServer record an SMS code for this phone, which
        // lastSmsCode then reads back for the login call.
        login.getVerification(phone).execute();
        String token = login.login(phone, StubServer.lastSmsCode(phone)).execute().body().getResponseParams().token;
        // The token goes in under the literal "KEY_TOKEN" while the other two keys come from
        // Constants, so a renamed token key has to be changed here as well.
        prefs().putString("KEY_TOKEN", token);
        prefs().putBoolean(Constants.KEY_LOGIN, true);
        prefs().putString(Constants.KEY_MOBILE, phone);
        // Resetting drops addresses cached for an earlier phone, so the next request loads this
        // user's list.
        AddressManager.getInstance(app()).reset();
        return token;
    }

    /** A cash order (paid at once) of one dish from store 1, to an address near it; returns its code. */
    public static String placeOrder(String phone, String token) throws IOException {
        Address address = RetrofitUtils.getRetrofit().create(AddressService.class).addAddress(token, 1, 1, "张先生", phone,
                "东长安街", "", "1号", 116.403963, 39.915119).execute().body().getResponseParams();
        // Order2Submit is built only to compute the signature; its menus and actual money are kept
        // equal to the values that create_order sends.
        String menus = "[{\"menu_id\":101,\"amount\":1}]";
        Order2Submit order = new Order2Submit(token, "1", menus, 22f, address);
        order.setActual_money(27f);
        // One timestamp feeds both getSignature and the last argument, so the signed time is the
        // time sent.
        long time = System.currentTimeMillis();
        RetrofitUtils.getRetrofit().create(MyOrderService.class).create_order(token, "1", address.getId(), "", 1, 1, 0, 0, "", "",
                0, 27f, menus, 0, "", "", order.getSignature(time), time).execute();
        // The code is not read from the response; the newest entry in StubServer's list for this
        // phone is taken, which assumes no other order for that phone was placed in between.
        return StubServer.orderCodes(phone).get(StubServer.orderCodes(phone).size() - 1);
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView, and
     * NullPointerException if root has no view with this id.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The view under root that shows exactly this text, or null. */
    public static View find(View root, String text) {
        // Searches depth-first, root before children, so the first match in layout order wins; the
        // match is exact, with no trimming or case folding.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
