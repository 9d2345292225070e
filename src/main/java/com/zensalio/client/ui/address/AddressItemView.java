/*
 * Renders one Address as a list row: the owner type picks an icon and a label, and two string
 * templates format the address and the contact line. The base item view keeps the model, and this
 * subclass only fills its child views from it.
 */
package com.zensalio.client.ui.address;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.adapter.base.BaseItemView;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.model.OwnerType;
import com.galdarel.zkyutils.util.StringUtils;

public class AddressItemView extends BaseItemView<Address> {
    private ImageView typeIcon;
    private ImageView editIcon;
    private TextView addressText;
    private TextView typeText;
    private TextView nameAndPhoneText;

    public AddressItemView(Context context) {
        this(context, null);
    }

    public AddressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the row layout into this view itself, so the child lookups below must come
        // after it.
        inflate(context, R.layout.view_address_item, this);
        typeIcon = (ImageView) findViewById(R.id.iv_type);
        editIcon = (ImageView) findViewById(R.id.iv_edit);
        addressText = (TextView) findViewById(R.id.tv_address);
        typeText = (TextView) findViewById(R.id.tv_type);
        nameAndPhoneText = (TextView) findViewById(R.id.tv_name_and_phone);
    }

    @Override
    public void setModel(Address model) {
        super.setModel(model);
        // The raw owner flag is mapped to an OwnerType, whose icon and description are then
        // resolved through the view's context.
        OwnerType ownerType = OwnerType.getOwnerTypeByFlag(model.getOwner_type());
        typeIcon.setImageDrawable(ownerType.getIconDrawable(getContext()));
        typeText.setText(ownerType.getDescription(getContext()));
        addressText.setText(StringUtils.getString(getContext(), R.string.address_template, model.getBusiness(), model.getDetail()));
        nameAndPhoneText.setText(StringUtils.getString(getContext(), R.string.name_and_phone, model.getConsignee(), model.getMobile()));
    }
}
