package com.zensalio.client.widget;

import android.os.AsyncTask;
import android.os.SystemClock;

/**
 * Waits 500 ms off the UI thread, then closes the dialog on the UI thread.
 */
class DismissDelayTask extends AsyncTask {

    final ProgressDialog dialog;

    DismissDelayTask(ProgressDialog progressdialog) {
        dialog = progressdialog;
    }

    protected Long runDelay(String... as) {
        SystemClock.sleep(500L);
        return null;
    }

    protected void finishDelay(Long long1) {
        super.onPostExecute(long1);
        // Dismiss comes first, and the reset to the loading state follows so the next show starts
        // clean.
        dialog.dismiss();
        dialog.showLoading();
    }

    protected Object doInBackground(Object aobj[]) {
        return runDelay((String[]) aobj);
    }

    protected void onPostExecute(Object obj) {
        finishDelay((Long) obj);
    }
}
