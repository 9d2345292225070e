/*
 * Builds every adapter view at once in setAdapter, then sizes each one in onMeasure to the row's
 * inner height and either its own fixed width or a square, and places them edge to edge in
 * onLayout. Scrolling moves the view's own scrollX through a GestureDetector that onTouchEvent
 * feeds, and a tap adds scrollX back to find the child under the finger. No views are recycled,
 * and selection is not supported.
 */
package com.zensalio.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays out every item of its adapter in one row (items as wide as they ask, else square) and
 * scrolls the row sideways. A tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final GestureDetector detector;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so this view keeps
                // receiving the rest of the gesture and the detector can report scrolls and taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The furthest scroll puts the last child's right edge at the view's right edge:
                // five 100px children in a 300px view give a max of 200; it is 0 when everything
                // fits or there are no children.
                int max = getChildCount() == 0 ? 0 : Math.max(0, getChildAt(getChildCount() - 1).getRight() - getWidth());
                // dx is the distance since the last event and is positive when the finger drags
                // left, so adding it scrolls forward; the result is clamped to 0..max.
                scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) dx)), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adding scrollX turns the touch point into the children's coordinates, because
                // children keep their laid-out positions while the view scrolls.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index doubles as the adapter position because setAdapter adds
                        // exactly one child per item, in order.
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Old children are dropped and the row returns to its start before the new views are
        // built.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Every item gets a new view with no convertView, and all of them are kept as
                // children.
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                // Without layout params an item gets WRAP_CONTENT width, which is negative and so
                // becomes a square in onMeasure.
                addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        // addViewInLayout does not request a layout by itself, so this call is what gets the new
        // children measured and placed.
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children take the inner height: a 120px view with 10px top and bottom padding gives 100.
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getLayoutParams().width;
            // A width of 0 or more from the params is used as it is; MATCH_PARENT and WRAP_CONTENT
            // are negative, so those items become h x h squares.
            child.measure(MeasureSpec.makeMeasureSpec(w >= 0 ? w : h, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit edge to edge from the left padding with no gaps, and right padding is
            // not added.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is returned, and onDown makes it true at the start of every
        // gesture.
        return detector.onTouchEvent(event);
    }
}
