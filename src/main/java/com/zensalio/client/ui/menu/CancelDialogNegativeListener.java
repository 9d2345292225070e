/*
 * Handles the 取消订单 (cancel order) button of the cancel dialog: it closes the dialog and shows a
 * snackbar telling the user to phone customer service instead.
 */
package com.zensalio.client.ui.menu;

import android.content.DialogInterface;

import com.zensalio.client.MyApplication;

class CancelDialogNegativeListener implements DialogInterface.OnClickListener {
    final OrderDetailsFragment fragment;
    CancelDialogNegativeListener(OrderDetailsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MyApplication.getInstance().showSnackbar(fragment.getView(),"请电话联系客服取消订单");
    }
}
