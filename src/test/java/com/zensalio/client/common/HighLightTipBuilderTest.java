/*
 * Builds a highlight guide over two laid-out views and checks which tips become views in the
 * GuideOverlay, and where they sit. A tip given -1 and a null callback adds nothing, so three
 * addHighlight calls must leave two children. A callback's change to pos must reach the child's
 * FrameLayout left margin.
 */
package com.zensalio.client.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighLightTipBuilderTest {
    @Test
    public void everyTipWithALayoutShowsWhereItsOwnCallbackPutsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout row = new LinearLayout(activity);
        View first = new View(activity), second = new View(activity);
        row.addView(first, 100, 100);
        row.addView(second, 100, 100);
        activity.setContentView(row);
        // Idles so the row is laid out before the builder reads where its views are.
        Start.idle(100);
        new HighLightTipBuilder(activity)
                .addHighlight(first, -1, null)
                .addHighlight(first, R.layout.high_light_txt01, (right, bottom, rect, pos) -> { })
                .addHighlight(second, R.layout.high_light_txt02, (right, bottom, rect, pos) -> pos.left = 30)
                .show();
        Start.idle(100);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // show() puts the overlay into the content frame, so the test takes it as the frame's last
        // child.
        GuideOverlay overlay = (GuideOverlay) content.getChildAt(content.getChildCount() - 1);
        assertEquals(2, overlay.getChildCount());
        assertEquals("点这里修改收货地址", ((TextView) overlay.getChildAt(0)).getText().toString());
        assertEquals(30, ((FrameLayout.LayoutParams) overlay.getChildAt(1).getLayoutParams()).leftMargin);
    }
}
