/*
 * Drives a SlipButton with synthetic touches. The listener must hear only real changes, from a
 * completed or cancelled slide, and never from setChecked.
 */
package com.zensalio.client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlipButtonTest {
    /**
     * Returns whether the button handled the event. y stays at 1 because only x decides the slide.
     */
    static boolean touch(SlipButton b, int action, float x) {
        return b.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
    }

    static void slide(SlipButton b, float from, float to) {
        touch(b, MotionEvent.ACTION_DOWN, from);
        touch(b, MotionEvent.ACTION_MOVE, to);
        touch(b, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void slidingTogglesAndTellsTheListenerOfChangesOnly() {
        SlipButton b = new SlipButton(RuntimeEnvironment.getApplication());
        // An unspecified measure gives the button its own size, and w is the track width the
        // slides span.
        b.measure(0, 0);
        int w = b.getMeasuredWidth();
        final List<Boolean> told = new ArrayList<>();
        b.setOnChangedListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                told.add(isChecked);
            }
        });
        slide(b, 1, w - 1);      // starts checked: to the right is off
        slide(b, w - 1, w - 2);  // still off: no call
        slide(b, w - 1, 1);      // back on
        b.setChecked(false);     // set by code: no call
        touch(b, MotionEvent.ACTION_DOWN, w - 1);
        touch(b, MotionEvent.ACTION_MOVE, 2);
        touch(b, MotionEvent.ACTION_CANCEL, 0);  // a cancel goes by the last slide position
        // The last true is a real change, because the silent setChecked(false) came just before
        // the cancelled slide to the left.
        assertEquals(Arrays.asList(false, true, true), told);
        // A press starting beyond the width is not handled.
        assertFalse(touch(b, MotionEvent.ACTION_DOWN, w + 5));
    }
}
