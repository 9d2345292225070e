/*
 * Draws one step in an order's progress timeline: an icon, a label, a time, and connector lines
 * above and below. The list owner calls updateLine with the row's Position so the lines join
 * neighbouring rows. setModel fills the text, and setImageUrl sets the icon separately.
 */
package com.zensalio.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.adapter.base.BaseItemView;
import com.zensalio.client.model.OrderProgress;
import com.zensalio.client.common.ErrorMessages;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdarel.zkyutils.util.DateUtils;

public class OrderProgressItemView extends
        BaseItemView<OrderProgress> {

    public enum Position {
        TOP, MIDDLE, BOTTOM
    }

    public OrderProgressItemView(Context context)
    {
        this(context, null);
    }

    public OrderProgressItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context, R.layout.view_order_pregress_item, this);
        avatarView = (ImageView) findViewById(R.id.sdv_avatar);
        topLine = findViewById(R.id.view_top);
        bottomLine = findViewById(R.id.view_bottom);
        labelView = (TextView) findViewById(R.id.tv_label);
        timeView = (TextView) findViewById(R.id.tv_time);
    }

    private ImageView avatarView;

    private View topLine;

    private View bottomLine;

    private TextView   labelView;

    private TextView   timeView;

    /**
     * TOP hides the upper line and shows the lower one only when size is above 1, so a one-row
     * list has no lines. BOTTOM hides the lower line, and MIDDLE shows both.
     */
    public void updateLine(Position position, int size)
    {
        switch (position)
        {
            case TOP:
                topLine.setVisibility(View.INVISIBLE);
                bottomLine.setVisibility(size > 1 ? View.VISIBLE
                        : View.INVISIBLE);
                break;
            case BOTTOM:
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.INVISIBLE);
                break;
            case MIDDLE:
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                break;

        }
    }

    public void setImageUrl(String url)
    {
        // A blank URL falls back to the local success icon instead of loading an image.
        if (ErrorMessages.isBlank(url))
        {
            avatarView
                    .setImageResource(R.mipmap.ic_order_progress_success);
        } else
            ImageLoader.getInstance().displayImage(url, avatarView);

    }

    @Override
    public void setModel(OrderProgress model)
    {
        super.setModel(model);

        labelView.setText(model.getLabel());
        // The model time is in seconds. Multiplying by 1000L makes the product a long, so
        // 1500000000 seconds becomes 1500000000000 milliseconds without int overflow.
        timeView.setText(DateUtils.formatTimestamp(model.getTime() * 1000L));
    }
}
