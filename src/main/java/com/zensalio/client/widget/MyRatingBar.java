/*
 * Builds five star images in the constructor, tags each with its 1-based position, and sends their
 * clicks through onClick to setRating, which redraws the stars and can also call the
 * PositionListener. The first setRating(0, false) draws every star empty without notifying.
 */
package com.zensalio.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Five stars; a tap on star n sets the rating to n and reports it.
 */
public class MyRatingBar extends LinearLayout implements View.OnClickListener {
    private PositionListener listener;

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 1; i <= 5; i++) {
            ImageView star = new ImageView(context);
            // The tag is the rating that a tap on this star gives, stored boxed for onClick to
            // unbox.
            star.setTag(i);
            star.setOnClickListener(this);
            addView(star);
        }
        setRating(0, false);
    }

    public void setOnRatingChangeListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * With notify, the listener is told the new rating too.
     */
    public void setRating(int stars, boolean notify) {
        // Star i (0-based) is lit when i < stars, so 3 lights the first three; values under 0
        // light none, and values over 5 light all.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < stars
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
        // The listener gets the value as given, even when it equals the current rating or lies
        // outside 0..5.
        if (notify && listener != null) listener.onPositionChanged(stars);
    }

    @Override
    public void onClick(View v) {
        // The cast matches the Integer tag that the constructor sets on every star.
        setRating((Integer) v.getTag(), true);
    }
}
