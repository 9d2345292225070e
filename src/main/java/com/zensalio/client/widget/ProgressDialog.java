/*
 * Modal, untitled dialog with a transparent background that shows a spinning loading animation and
 * can switch to a success or failure icon with a message. showSuccess and showFailure hide the
 * spinner and install a listener that forwards the dismissal to dismissCallback, if one is set.
 * They then start a DismissDelayTask, which closes the dialog after 500 ms and restores the
 * loading look. The spinner animation is started from a runnable posted whenever window focus
 * changes.
 */
package com.zensalio.client.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalio.client.R;

public class ProgressDialog extends Dialog {

    /**
     * Set to null by show() when the hosting activity is finishing; nothing else here assigns it.
     */
    static ProgressDialog activeDialog;
    AnimationDrawable spinnerAnimation;
    DialogCallback dismissCallback;
    Context context;
    View contentView;
    TextView messageText;
    ImageView successIcon;
    ImageView failureIcon;
    ImageView progressSpinner;

    public ProgressDialog(Context context) {
        super(context, R.style.DialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        this.context = context;
        // The inflated view becomes the whole dialog content through setContentView below, so it
        // has no parent to inflate against.
        contentView = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        messageText = (TextView) contentView.findViewById(R.id.textview_message);
        successIcon = (ImageView) contentView.findViewById(R.id.imageview_success);
        failureIcon = (ImageView) contentView.findViewById(R.id.imageview_failure);
        progressSpinner = (ImageView) contentView.findViewById(R.id.imageview_progress_spinner);
        initSpinner();
        setContentView(contentView);
    }

    public void initSpinner() {
        // The AnimationDrawable can only be read back after the resource is set. It is started
        // later by SpinnerStartRunnable, not here.
        progressSpinner.setImageResource(R.anim.round_spinner);
        spinnerAnimation = (AnimationDrawable) progressSpinner.getDrawable();
    }

    public void showFailure(String message) {
        showFailureIcon();
        // A null message blanks the text instead of keeping the previous message.
        if (message != null) {
            messageText.setText(message);
        } else {
            messageText.setText("");
        }
        if (dismissCallback != null) {
            setOnDismissListener(new MessageDismissListener(this));
        }
        startDismissTimer();
    }

    public void showSuccess() {
        messageText.setText("Success");
        showSuccessIcon();
        if (dismissCallback != null) {
            setOnDismissListener(new SuccessDismissListener(this));
        }
        startDismissTimer();
    }

    protected void showSuccessIcon() {
        progressSpinner.setVisibility(View.GONE);
        successIcon.setVisibility(View.VISIBLE);
    }

    protected void showFailureIcon() {
        progressSpinner.setVisibility(View.GONE);
        failureIcon.setVisibility(View.VISIBLE);
    }

    protected void showLoading() {
        progressSpinner.setVisibility(View.VISIBLE);
        failureIcon.setVisibility(View.GONE);
        successIcon.setVisibility(View.GONE);
        messageText.setText("Loading ...");
    }

    protected void startDismissTimer() {
        (new DismissDelayTask(this)).execute(new String[0]);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Posting defers start() to the spinner view's message queue on the UI thread. This
        // happens on every focus change, whether gained or lost.
        progressSpinner.post(new SpinnerStartRunnable(this));
    }

    public void show() {
        // The context must be an Activity, or this cast throws ClassCastException. When that
        // activity is finishing, the dialog is not shown, because showing a dialog on a finishing
        // activity can fail with a window token error.
        if (!((Activity) context).isFinishing()) {
            super.show();
            return;
        } else {
            activeDialog = null;
            return;
        }
    }
}
