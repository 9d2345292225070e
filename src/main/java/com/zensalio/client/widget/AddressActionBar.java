/*
 * Inflates a three-part action bar layout, sends clicks on its left icon, right icon and center
 * area to a single MenuClickListener, and shows an address line built from an Address. The
 * constructors chain down to the three-argument one, which inflates the layout and wires the click
 * handlers once. setMenuClick may be called at any time, because each click checks for a listener
 * when it happens.
 */
package com.zensalio.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.http.entities.Address;
import com.galdarel.zkyutils.util.StringUtils;

public class AddressActionBar extends RelativeLayout implements View.OnClickListener {
    private TextView addressText;
    private MenuClickListener menuListener;

    public AddressActionBar(Context context) {
        this(context, null);
    }

    public AddressActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_actionbar, this);
        addressText = (TextView) findViewById(R.id.tv_address);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setOnClickListener(this);
        findViewById(R.id.rl_center).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. While no listener is set, clicks are dropped
        // silently.
        switch (v.getId()) {
            case R.id.iv_left:
                if (menuListener != null)
                    menuListener.onLeftClick();
                break;
            case R.id.iv_right:
                if (menuListener != null)
                    menuListener.onRightClick();
                break;
            case R.id.rl_center:
                if (menuListener != null)
                    menuListener.onCenterClick();
                break;
        }
    }

    /**
     * Joins business and then detail with no separator, and skips any part that
     * StringUtils.hasText rejects. For example, business "Plaza" and detail "3F" show "Plaza3F". A
     * null address clears the text.
     */
    public void setDefaultAddress(Address address) {
        String defaultAddress = "";
        if (address != null) {
            if (StringUtils.hasText(address.getBusiness()))
                defaultAddress += address.getBusiness();
            if (StringUtils.hasText(address.getDetail()))
                defaultAddress += address.getDetail();
            addressText.setText(defaultAddress);
        } else {
            addressText.setText("");
        }
    }

    public void setMenuClick(MenuClickListener listener) {
        this.menuListener = listener;
    }
}
