package com.zensalio.client.ui;

class SettingsActivity$4$1 implements Runnable {
    final SettingsActivity$4 owner;
    final String text;

    SettingsActivity$4$1(SettingsActivity$4 owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        // Runs through runOnUiThread, since the view may only be changed on the UI thread.
        owner.activity.cacheSizeView.setText(text);

    }
}
