/*
 * Vertical tab item with a text title, an icon loaded from a URI string through Fresco's
 * SimpleDraweeView, and an indicator strip whose colour shows selection. The constructors chain to
 * the three-argument one, which inflates the layout into this view and caches the child views that
 * the setters use.
 */
package com.zensalio.client.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalio.client.R;

public class TabView extends LinearLayout {
    private TextView titleView;
    private SimpleDraweeView iconView;
    private View indicatorView;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_tab, this);
        titleView = (TextView) findViewById(R.id.tv_tab_text);
        iconView = (SimpleDraweeView) findViewById(R.id.tv_tab_icon);
        indicatorView = findViewById(R.id.tv_tab_blank);
    }

    public void setIcon(String image) {
        // A null or empty string leaves the current icon unchanged.
        if (!TextUtils.isEmpty(image)) {
            iconView.setImageURI(Uri.parse(image));
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Passing the state to super keeps the view's selected state in sync. The indicator
        // switches between the tab indicator colour and transparent.
        super.setSelected(selected);
        if (selected) {
            indicatorView.setBackgroundColor(getResources().getColor(R.color.tab_indicator_color));
        } else {
            indicatorView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
