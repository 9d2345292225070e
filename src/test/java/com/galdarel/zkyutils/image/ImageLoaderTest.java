/*
 * Checks that ImageLoader.loadRoundedImage gives the view's hierarchy equal corner radii and
 * starts exactly one pipeline request for the given address. Fresco is set up with a request
 * listener that records each request's source Uri, and a set-up activity hosts the view so it is
 * attached to a window, as a live view would be.
 */
package com.galdarel.zkyutils.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zensalio.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Test
    public void bindsARoundedRequestToTheView() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Uri> requested = new ArrayList<>();
        // The listener has to be registered here because request listeners are part of the
        // pipeline config given at initialisation.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setRequestListeners(Collections.<RequestListener>singleton(
                new BaseRequestListener() {
                    @Override
                    public void onRequestStart(ImageRequest request, Object callerContext, String id, boolean prefetch) {
                        requested.add(request.getSourceUri());
                    }
                })).build());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleDraweeView view = new SimpleDraweeView(activity);
        activity.setContentView(view);

        ImageLoader.loadRoundedImage(activity, view, "http://localhost:8765/img/avatar.png", R.drawable.float_box, 12f);

        // Eight values, an x and a y radius for each of the four corners, all 12, show that one
        // uniform radius was applied.
        assertArrayEquals(new float[]{12, 12, 12, 12, 12, 12, 12, 12}, view.getHierarchy().getRoundingParams().getCornersRadii(), 0f);
        // Exactly one request must have started, with the same Uri that was passed in.
        assertEquals(Collections.singletonList(Uri.parse("http://localhost:8765/img/avatar.png")), requested);
    }
}
