/*
 * Configures a SimpleDraweeView in one call. It builds a hierarchy with rounded corners and an
 * optional placeholder, builds a controller for the given URI and installs both on the view.
 */
package com.galdarel.zkyutils.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Static helpers that bind a rounded-corner hierarchy and an image request to a SimpleDraweeView.
 */
public class ImageLoader {
	public static void loadRoundedImage(Context ctx,
			SimpleDraweeView draweeView, String uri, int placeHolderRes,
			float cornerRadius) {
		// The radius is in pixels and is applied to all four corners.
		RoundingParams roundingParams = RoundingParams.fromCornersRadius(cornerRadius);
		GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(ctx.getResources());
		// A resource id of 0 or below means no placeholder.
		if (placeHolderRes > 0) {
			builder.setPlaceholderImage(ctx.getResources().getDrawable(placeHolderRes));
		}
		GenericDraweeHierarchy roundedHierarchy = builder.setRoundingParams(
				roundingParams).build();

		// The request carries only the source URI, with no resize or other options.
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).build();
		// Passing the old controller lets the pipeline reuse it instead of building one from
		// scratch.
		AbstractDraweeController draweeController = Fresco
				.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(draweeView.getController()).build();
		// A new hierarchy is built and set on every call, replacing whatever the view had before.
		draweeView.setHierarchy(roundedHierarchy);
		draweeView.setController(draweeController);
	}

}
