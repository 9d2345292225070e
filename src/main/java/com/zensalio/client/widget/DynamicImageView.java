/*
 * Holds the state of an image that pans inside its view. onSizeChanged scales the drawable to
 * cover the view, onDraw paints it at offsetX and offsetY, and updateCurrentDirect chooses the way
 * to move when an edge is reached. The offsets, sizes and direction are package fields, and start
 * hands this view to a new DynamicScrollThread.
 */
package com.zensalio.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws its image scaled to cover the view and pans it slowly back and forth along the longer
 * side (DynamicScrollThread moves the offsets).
 */
public class DynamicImageView extends ImageView {
    enum Direct {Left, Right, Up, Down}

    /**
     * Volatile, so a write made on one thread is seen by the others without locking; it starts as
     * true.
     */
    volatile boolean scrollStopped = true;
    Direct currentDirect = Direct.Left;
    /**
     * updateCurrentDirect turns at 0 and at viewWidth - imageWidth (or the height equivalents), so
     * panning keeps these offsets zero or below.
     */
    float offsetX, offsetY;
    int viewWidth, viewHeight, imageWidth, imageHeight;
    private DynamicScrollThread thread;

    public DynamicImageView(Context context) {
        super(context);
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        Drawable d = getDrawable();
        // Skipped when there is no drawable or it has no intrinsic size; imageWidth then keeps its
        // last value, 0 at first, which makes onDraw fall back to plain ImageView drawing.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // The larger ratio makes the image cover both sides: a 400x200 image in a 100x100 view
            // gets max(0.25, 0.5) = 0.5, so it becomes 200x100 and pans sideways.
            float scale = Math.max((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
            imageWidth = Math.round(d.getIntrinsicWidth() * scale);
            imageHeight = Math.round(d.getIntrinsicHeight() * scale);
        }
    }

    /**
     * Turns at the edges: horizontally when the image is wider than the view, else vertically.
     */
    void updateCurrentDirect() {
        if (imageWidth > viewWidth) {
            // At or past the left limit it turns Right, and at or past 0 it turns Left; in
            // between, Right is kept and any other direction becomes Left.
            if (offsetX <= viewWidth - imageWidth) currentDirect = Direct.Right;
            else if (offsetX >= 0 || currentDirect != Direct.Right) currentDirect = Direct.Left;
        } else if (imageHeight > viewHeight) {
            // The vertical case works the same way: Up at the lower limit, Down at or past 0, Up
            // kept in between.
            if (offsetY <= viewHeight - imageHeight) currentDirect = Direct.Up;
            else if (offsetY >= 0 || currentDirect != Direct.Up) currentDirect = Direct.Down;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d == null || imageWidth == 0) {
            super.onDraw(canvas);
            return;
        }
        canvas.save();
        canvas.translate(offsetX, offsetY);
        // The bounds are set on every draw to the scaled size, and the translate above places the
        // top-left corner at the current offset.
        d.setBounds(0, 0, imageWidth, imageHeight);
        d.draw(canvas);
        canvas.restore();
    }

    public void start() {
        // Each call creates and starts a new thread and replaces the reference that stop uses.
        thread = new DynamicScrollThread(this);
        thread.start();
    }

    public void stop() {
        // Does nothing if start was never called.
        if (thread != null) thread.stopScrolling();
    }
}
