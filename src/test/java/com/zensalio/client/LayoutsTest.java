/*
 * Inflates every layout file under src/main/res/layout inside a real AppCompat activity and
 * collects each failure with its whole cause chain, so one broken layout doesn't hide the rest.
 */
package com.zensalio.client;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflatesUnderTheAppTheme() throws Exception {
        // not in the manifest, so it takes the application's theme (AppCompat's onCreate checks it)
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        int n = 0;
        // The directory is read relative to the working directory, so the test must run from the
        // module folder; each file name maps to its R.layout field through the text before its
        // first dot.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.indexOf('.'));
            try {
                int id = R.layout.class.getField(name).getInt(null);
                XmlPullParser p = activity.getResources().getLayout(id);
                // Skips ahead to the root element to learn whether it is <merge>, because a merge
                // layout can only be inflated with attachToRoot true.
                while (p.next() != XmlPullParser.START_TAG) { }
                boolean merge = "merge".equals(p.getName());
                inflater.inflate(id, new FrameLayout(activity), merge);
                n++;
            } catch (Throwable t) {
                for (Throwable c = t; c != null; c = c.getCause()) name += "\n  " + c;
                failed.add(name);
            }
        }
        // n > 80 keeps a wrong directory or an empty list from passing; the message counts the
        // failures against all files tried.
        assertTrue(failed.size() + " of " + (n + failed.size()) + " failed: " + failed, failed.isEmpty() && n > 80);
    }
}
