/*
 * Checks that a StarTagCommentFragment given an evaluation, but never attached, still loads the
 * delivery tag labels from the stub server.
 */
package com.zensalio.client.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zensalio.client.Helpers;
import com.zensalio.client.Start;
import com.zensalio.client.http.entities.Evaluation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StarTagCommentFragmentTest {
    /** The rating's first page is made as its dialog makes it, before it is attached, here on a fresh start. */
    @Test
    public void deliveryLabelsLoadBeforeThePageIsAttached() {
        // The labels come over the network, so the stub server must be listening on the app's port
        // first.
        StubServer.start(Start.PORT);
        Evaluation evaluation = new Evaluation("1", "", "", new ArrayList<>());
        new StarTagCommentFragment().withEvaluation(evaluation);
        // until reports whether its condition came true, and assertTrue turns a false into a
        // failure.
        assertTrue(Helpers.until(() -> evaluation.getTag(4) != null));
        assertEquals("送餐较快&态度友好&包装完好", evaluation.getTag(4).label);
    }
}
