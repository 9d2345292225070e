/*
 * Handles the 保留订单 (keep order) button of the cancel dialog; it only dismisses the dialog and
 * leaves the order unchanged.
 */
package com.zensalio.client.ui.menu;

import android.content.DialogInterface;

class CancelDialogPositiveListener implements DialogInterface.OnClickListener {
    final OrderDetailsFragment fragment;
    CancelDialogPositiveListener(OrderDetailsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
