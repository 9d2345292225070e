/*
 * Dismiss listener that ProgressDialog.showSuccess installs, only when dismissCallback is
 * non-null, to forward the dismissal to that callback.
 */
package com.zensalio.client.widget;

import android.content.DialogInterface;

class SuccessDismissListener
        implements android.content.DialogInterface.OnDismissListener {

    final ProgressDialog dialog;

    SuccessDismissListener(ProgressDialog progressdialog) {
        dialog = progressdialog;
    }

    public void onDismiss(DialogInterface dialoginterface) {
        dialog.dismissCallback.onFinished();
    }
}
