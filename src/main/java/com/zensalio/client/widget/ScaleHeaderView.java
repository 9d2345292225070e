/*
 * A header whose cover area stretches as the user drags. Every touch passes through
 * dispatchTouchEvent, where a vertical move changes the cover mask height by a tenth of the finger
 * travel, clamped to 100 px either side of its laid-out height. The recycler view's top margin
 * shifts by the same step, so the list follows the cover. A global layout listener supplies the
 * starting height, the bounds and the margin, so a drag before the first layout works from zeros.
 * Each event is then passed to the children unchanged.
 */
package com.zensalio.client.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zensalio.client.R;

/**
 * 可以实现拉伸的Header
 */
public class ScaleHeaderView extends LinearLayout{
    /**
     * The finger's y position already turned into height; it moves only by the part of the drag
     * that changed the height.
     */
    private float lastTouchY = 0;
    int currentHeight = 0;
    int heightRange = 100;
    /**
     * The height changes by 0.1 px per px of drag, so covering the full 100 px on one side takes
     * 1000 px of finger travel.
     */
    private float scaleFactor = 0.1f;
    int maxHeight;
    int minHeight;
    FrameLayout coverMask;
    RecyclerView recyclerView;
    int topOffset = 0;

    public ScaleHeaderView(Context context) {
        this(context,null);
    }

    public ScaleHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_scale_header,this);
        coverMask = (FrameLayout)findViewById(R.id.brand_cover_mask);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        // The listener stays registered, so every layout pass, including those caused by the move
        // handler, re-reads the height and margin and re-centres minHeight and maxHeight on the
        // height at that moment.
        coverMask.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                currentHeight = coverMask.getHeight();
                maxHeight = currentHeight +heightRange;
                minHeight = currentHeight - heightRange;
                // The cast requires the recycler view's parent in the inflated layout to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)recyclerView.getLayoutParams();
                topOffset = lp.topMargin;
                Log.i("MotionEvent","INIT_HEIGHT ==="+currentHeight);
                Log.i("MotionEvent","MAX_HEIGHT ==="+ maxHeight);
                Log.i("MotionEvent","MIN_HEIGHT ==="+ minHeight);
                Log.i("MotionEvent","topMargin ==="+ topOffset);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private String actionToString(MotionEvent event) //用于获取动作的类型
    {
        String dumpStr = "ACTION_UNKNOWN";
        // Compares the unmasked action, so multi-touch events carrying pointer-index bits fall to
        // ACTION_UNKNOWN; the result is only logged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dumpStr = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                dumpStr = "ACTION_UP";
                break;
            case MotionEvent.ACTION_MOVE:
                dumpStr = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_CANCEL:
                dumpStr = "ACTION_CANCEL";
                break;
            default:
                break;
        }
        return dumpStr;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.i("MotionEvent","dispatchTouchEvent ==="+actionToString(ev));
        // Masking drops the pointer index, so a second finger's down or up reaches the default
        // branch and leaves lastTouchY unchanged.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                Log.i("MotionEvent","ACTION_DOWN"+ lastTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                ViewGroup.LayoutParams _params = coverMask.getLayoutParams();
                Log.i("MotionEvent","ACTION_MOVE 滑动前"+_params.height);
                // The drag is measured from the last position the height followed. Adding a float
                // to an int drops the fraction: a 9 px drag adds 0.9, which becomes 0, and stays
                // pending until the drag reaches a whole step.
                int lastHeight = currentHeight;
                // The cast truncates the sum, not the step: an upward drag of 35 px gives 200 -
                // 3.5 = 196.5, stored as 196, which is a step of -4.
                currentHeight += (ev.getY() - lastTouchY) * scaleFactor;
                if(currentHeight>maxHeight){
                    currentHeight = maxHeight;
                }
                // Height stays within [minHeight, maxHeight]; topMargin below moves by the same
                // clamped step.
                if(currentHeight<minHeight){
                    currentHeight = minHeight;
                }
                _params.height = currentHeight;
                Log.i("MotionEvent","ACTION_MOVE 滑动后"+_params.height);
                coverMask.setLayoutParams(_params);
                RelativeLayout.LayoutParams lp_rc = (RelativeLayout.LayoutParams)recyclerView.getLayoutParams();
                // The margin follows the clamped height change, so the list's top keeps the same
                // distance below the cover.
                topOffset += currentHeight - lastHeight;
                lp_rc.topMargin = topOffset;
                recyclerView.setLayoutParams(lp_rc);
                // Advances only by the drag that was used: the -4 step above moves it 40 px. At a
                // bound the step is 0, so a finger 50 px past maxHeight must come back 50 px
                // before the height shrinks.
                lastTouchY += (currentHeight - lastHeight) / scaleFactor;
                break;
            case MotionEvent.ACTION_UP:
                Log.i("MotionEvent","ACTION_UP");
                break;
            default:
                break;
        }
        // Children get every event through super; true keeps the whole gesture coming here.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.i("MotionEvent","onInterceptTouchEvent ==="+actionToString(ev));
        // Interception and touch handling are left to LinearLayout; these overrides only add
        // logging.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("MotionEvent","onTouchEvent ==="+actionToString(event));
        return super.onTouchEvent(event);
    }
}
