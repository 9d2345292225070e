/*
 * Limits the text edit dialog's input to 20 characters and shows how many remain.
 */
package com.zensalio.client.ui.menu;

import android.text.Editable;
import android.text.TextWatcher;

class EditLimitWatcher implements TextWatcher {
    final TextEditDialogFragment fragment;

    EditLimitWatcher(TextEditDialogFragment textEditDialogFragment) {
        this.fragment = textEditDialogFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Above 20, the last character is cut, and setText fires this watcher again; a paste that
        // reaches 23 is trimmed one character per call down to 20.
        if (s.length() <= 20)
            fragment.hintView.setText(String.format("还能输入%s个字", 20 - s.length()));
        else
            fragment.inputField.setText(s.toString().substring(0, s.toString().length() - 1));

        // Keeps the cursor at the end after the text is replaced.
        fragment.inputField.setSelection(fragment.inputField.getText().toString().length());
    }
}
