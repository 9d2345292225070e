/*
 * A small layout that shows one address line, which the map screen renders into a bitmap for a map
 * info window.
 */
package com.zensalio.client.ui.address;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensalio.client.R;

public class MapInfoWindow extends LinearLayout {
    private TextView addressText;


    public MapInfoWindow(Context context) {
        this(context, null);
    }

    public MapInfoWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapInfoWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each constructor chains down to this one, so the layout is inflated exactly once
        // whichever is used.
        inflate(getContext(), R.layout.view_map_info_window, this);
        addressText = (TextView) findViewById(R.id.tv_address);
    }

    public void setAddress(String address) {
        addressText.setText(address);
    }
}
