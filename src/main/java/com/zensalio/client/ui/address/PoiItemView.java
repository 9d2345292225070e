/*
 * Shows a map point of interest as a list row with its name and address. It implements Checkable
 * so the list's checked row shows a selection icon, and the checked state lives only in that
 * icon's visibility.
 */
package com.zensalio.client.ui.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.zensalio.client.R;
import com.zensalio.client.adapter.base.BaseItemView;

public class PoiItemView extends BaseItemView<PoiInfo> implements Checkable {
    private TextView nameText;
    private TextView detailText;
    private View selectedIcon;

    public PoiItemView(Context context) {
        this(context, null);
    }

    public PoiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_poi_info_item, this);
        nameText = (TextView) findViewById(R.id.tv_name);
        detailText = (TextView) findViewById(R.id.tv_detail);
        selectedIcon = findViewById(R.id.iv_selected);
    }

    @Override
    public boolean isChecked() {
        // Visibility doubles as the checked flag, so anything else that changes the icon's
        // visibility also changes isChecked.
        return selectedIcon.getVisibility() == VISIBLE;
    }

    @Override
    public void setChecked(boolean checked) {
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift as
        // the check moves.
        selectedIcon.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    @Override
    public void toggle() {

    }

    @Override
    public void setModel(PoiInfo model) {
        super.setModel(model);
        detailText.setText(model.address);
        nameText.setText(model.name);
    }
}
