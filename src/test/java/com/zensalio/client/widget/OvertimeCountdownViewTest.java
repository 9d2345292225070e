/*
 * Draws an OvertimeCountdownView on a bitmap canvas and checks where its ring lands.
 */
package com.zensalio.client.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OvertimeCountdownViewTest {
    @Test
    public void theRingCentresOnTheViewInATallView() {
        OvertimeCountdownView view = new OvertimeCountdownView(RuntimeEnvironment.getApplication());
        view.setMax(60);
        // A 200 by 400 view is taller than wide, so the ring must still be centred vertically, at
        // (100, 200), and not held to the top.
        view.layout(0, 0, 200, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Robolectric's shadow canvas records each drawn arc, and the first one is the ring's
        // oval.
        RectF ring = shadowOf(canvas).getDrawnArc(0).oval;
        assertEquals(100, ring.centerX(), 0.5);
        assertEquals(200, ring.centerY(), 0.5);
    }
}
