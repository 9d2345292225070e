/*
 * Builds a horizontal bar of three equally wide, centred text items in a fixed order, and exposes
 * one setter per item so the activity can attach its own click handler. The items are created in
 * the only constructor, the two-argument one, so the setters work as soon as the view exists.
 */
package com.zensalio.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.common.UserSession;

/**
 * The main screen's three-part top menu. What each part opens is set by the activity.
 */
public class MainActivityTopMenuView extends LinearLayout {
    private final TextView leftView;
    private final TextView middleView;
    private final TextView rightView;

    public MainActivityTopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Left, middle and right follow the order of the addItem calls, because each call appends
        // to the row.
        leftView = addItem(context, "超能学院");
        middleView = addItem(context, "优惠活动");
        rightView = addItem(context, "品牌馆");
    }

    private TextView addItem(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextAppearance(context, R.style.Black_h2);
        // The value UserSession.dipToPx returns for 10 is used as both top and bottom padding,
        // with none at the sides.
        int padding = UserSession.dipToPx(context, 10);
        view.setPadding(0, padding, 0, padding);
        // A zero width with weight 1 splits the row equally among the three items, whatever the
        // length of their text.
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    public void setLeftViewOnClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setMiddleViewOnClickListener(View.OnClickListener listener) {
        middleView.setOnClickListener(listener);
    }

    public void setRightViewOnClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }
}
