/*
 * Waits half a second on a background thread. Then, on the main thread, it dismisses the given
 * ProgressDialog and returns it to its loading look of spinner plus "Loading ..." text. The raw
 * AsyncTask methods only cast their arguments and forward them to the typed helpers.
 */
package com.zensalio.client.widget;

import android.os.AsyncTask;
import android.os.SystemClock;

class DismissDelayTask extends AsyncTask {

    final ProgressDialog dialog;

    DismissDelayTask(ProgressDialog progressdialog) {
        dialog = progressdialog;
    }

    protected Long runDelay(String... params) {
        SystemClock.sleep(500L);
        return null;
    }

    protected void finishDelay(Long result) {
        super.onPostExecute(result);
        dialog.dismiss();
        dialog.showLoading();
    }

    protected Object doInBackground(Object params[]) {
        return runDelay((String[]) params);
    }

    protected void onPostExecute(Object result) {
        finishDelay((Long) result);
    }
}
