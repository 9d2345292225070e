/*
 * Drives the app from its splash screen by idling Robolectric's main looper and launching whatever
 * activity the app last asked for; the other tests reuse its helpers. idle alternates short real
 * sleeps with simulated looper time, so answers arriving on network threads get posted and run.
 * follow keeps starting activities until 30 quiet rounds have passed, and describe walks the
 * visible view tree to collect its texts.
 */
package com.zensalio.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensalio.client.ui.GuideActivity;
import com.zensalio.client.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The start: Robolectric plays the Android host. It starts the server stand-in, launches
 * SplashActivity as the launcher would, starts each activity that the app starts in turn (paging
 * through the first-run guide as its user would) and prints the screen that it rests on.
 * Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * StubServer listens on this port; Helpers.login and withNoProductsPlus start it on the same
     * one.
     */
    public static final int PORT = 8765;

    @Test
    public void start() {
        StubServer.start(PORT);
        // setup() runs create, start, resume and makes the activity visible, as a launch would.
        Activity screen = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        if (screen instanceof GuideActivity) {
            screen = leaveGuide(screen);
        }
        System.out.println(describe(screen));
    }

    /** Pages the guide to its last page, taps it, and follows to where the app rests. */
    public static Activity leaveGuide(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
        // false turns off smooth scrolling, so the jump to the last page happens at once instead
        // of through an animation.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle(100);
        // Clicks every child page that has a listener, not only the current one, because ViewPager
        // keeps neighbouring pages as children too.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        return follow(guide);
    }

    /** Lets the main looper and the network run for about ms of app time. */
    public static void idle(long ms) {
        // Each round sleeps 10 ms of real time for network threads, then moves the looper clock on
        // by 100 ms; idle(100) is one round and idle(150) two, since t goes 0, 100, 200.
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it, and the idling goes on.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Starts each activity that the app starts, until it rests; returns the one on top. */
    public static Activity follow(Activity top) {
        // quiet goes back to 0 on each start, so the loop ends only after 30 rounds of 500 ms, 15
        // s of looper time, with no new activity.
        for (int quiet = 0; quiet < 30; quiet++) {
            idle(500);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The earlier activity is not finished or destroyed; it stays created under the
                // new one.
                top = start(next);
                quiet = 0;
            }
        }
        return top;
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // Passing the intent lets the new activity read its extras as if the system had
            // started it.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity's name and the texts it shows. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not visible is skipped with its whole subtree, so texts in its children
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; every other text goes on its own indented line, in depth-first
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
