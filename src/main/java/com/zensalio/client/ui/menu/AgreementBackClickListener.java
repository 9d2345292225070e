/*
 * Lets the back button on the agreement page close the agreement dialog of a VipBuyDialogFragment.
 */
package com.zensalio.client.ui.menu;

import android.view.View;

class AgreementBackClickListener implements View.OnClickListener {
    final VipBuyDialogFragment fragment;

    AgreementBackClickListener(VipBuyDialogFragment vipBuyDialogFragment) {
        fragment = vipBuyDialogFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.closeAgreement(v);
    }
}
