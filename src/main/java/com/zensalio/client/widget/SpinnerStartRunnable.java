/*
 * Starts the dialog's spinner animation when ProgressDialog posts it to the spinner view's queue.
 */
package com.zensalio.client.widget;

class SpinnerStartRunnable
        implements Runnable {

    final ProgressDialog dialog;

    SpinnerStartRunnable(ProgressDialog progressdialog) {
        dialog = progressdialog;
    }

    public void run() {
        dialog.spinnerAnimation.start();
    }
}
