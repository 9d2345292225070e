/*
 * Clips the WebView's drawing to a rectangle with rounded corners, rebuilt on every draw from the
 * current scroll position and the screen density.
 */
package com.zensalio.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView with rounded corners (8dp).
 */
public class CornerWebView extends WebView {
    private final Path path = new Path();

    public CornerWebView(Context context) {
        super(context);
    }

    public CornerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 8dp in pixels: at density 2 it is 16px.
        float r = 8 * getResources().getDisplayMetrics().density;
        path.reset();
        // The rectangle is shifted by the scroll offset because the canvas handed to onDraw is
        // already translated by the scroll, so this keeps the rounded clip on the visible area
        // rather than on the top of the page.
        path.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight()), r, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
