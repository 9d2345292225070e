/*
 * Shows a given layout at full width and takes over the activity's plan-price, plan-discount and
 * agree-box references. The activity's later updates and reads then reach the dialog's views. The
 * current texts are copied into the new views before each swap, so text shown earlier is kept.
 */
package com.zensalio.client.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zensalio.client.R;

/**
 * A privilege pop-up of SuperPrivilegeActivity. Its layout's buttons call the activity's onClick
 * handlers; the plan texts and the agree check box are handed to the activity.
 */
class AgreementDialog extends AlertDialog {
    private final SuperPrivilegeActivity activity;
    private final int layoutResId;

    AgreementDialog(SuperPrivilegeActivity activity, Context context, int theme, int layoutResId) {
        super(context, theme);
        this.activity = activity;
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        // Must follow setContentView; the width fills the screen and the height wraps the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The activity fills the plan texts when the service detail arrives; from now on it fills these.
        TextView price = (TextView) findViewById(R.id.plans1_price);
        // A layout without this id leaves the activity's own view and its text untouched, and the
        // same holds for the discount below.
        if (price != null) {
            price.setText(activity.plan1PriceText.getText());
            activity.plan1PriceText = price;
        }
        TextView discount = (TextView) findViewById(R.id.plans3_discount);
        if (discount != null) {
            discount.setText(activity.plan3DiscountText.getText());
            activity.plan3DiscountText = discount;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        CheckBox agree = (CheckBox) findViewById(R.id.read_aggrement);
        // The box is handed over again on every start; a layout without it leaves the activity's
        // earlier reference in place.
        if (agree != null) {
            activity.agreeCheckBox = agree;
        }
    }
}
