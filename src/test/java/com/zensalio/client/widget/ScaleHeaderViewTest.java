/*
 * Drags on a ScaleHeaderView placed in a bare activity. The touches must reach the list while the
 * cover's height and the list's top margin follow the drag, scaled down and capped.
 */
package com.zensalio.client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zensalio.client.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScaleHeaderViewTest {
    static void touch(ScaleHeaderView view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void theListGetsTouchesAndTheCoverFollowsTheDragWithinItsRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScaleHeaderView view = new ScaleHeaderView(activity);
        activity.setContentView(view);
        // Lets layout run so the cover mask has a real height to start from.
        Start.idle(100);
        // The starting cover height and list top margin; every later value is measured from these.
        int height = view.coverMask.getHeight(), top = ((RelativeLayout.LayoutParams) view.recyclerView.getLayoutParams()).topMargin;
        final List<Integer> listGot = new ArrayList<>();
        // The listener returns false and consumes nothing, so it only records that the list
        // received the touch.
        view.recyclerView.setOnTouchListener((v, e) -> {
            listGot.add(e.getAction());
            return false;
        });

        // The drag starts 10 px below the cover's bottom, inside the list.
        touch(view, MotionEvent.ACTION_DOWN, height + 10);
        // Four moves add up to 200 px of drag, yet the cover grows by only 20. The list's top
        // margin moves by the same amount, so the two stay in step.
        for (int y = 50; y <= 200; y += 50) touch(view, MotionEvent.ACTION_MOVE, height + 10 + y);
        assertTrue(listGot.contains(MotionEvent.ACTION_DOWN));
        assertEquals(height + 20, view.coverMask.getLayoutParams().height);
        assertEquals(top + 20, ((RelativeLayout.LayoutParams) view.recyclerView.getLayoutParams()).topMargin);

        // A 2000 px drag stops at 100 px of growth, the upper end of the range.
        touch(view, MotionEvent.ACTION_MOVE, height + 10 + 2000);
        assertEquals(height + 100, view.coverMask.getLayoutParams().height);
        assertEquals(top + 100, ((RelativeLayout.LayoutParams) view.recyclerView.getLayoutParams()).topMargin);
    }
}
