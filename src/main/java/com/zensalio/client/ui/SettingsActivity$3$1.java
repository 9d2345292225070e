package com.zensalio.client.ui;

class SettingsActivity$3$1 implements Runnable {
    final SettingsActivity$3 owner;
    final String text;

    SettingsActivity$3$1(SettingsActivity$3 owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        // Runs through runOnUiThread, since the view may only be changed on the UI thread.
        owner.activity.cacheSizeView.setText(text);

    }
}
