/*
 * Callback that ProgressDialog's dismiss listeners run when the dialog is dismissed.
 */
package com.zensalio.client.widget;

public interface DialogCallback {
    void onFinished();
}
