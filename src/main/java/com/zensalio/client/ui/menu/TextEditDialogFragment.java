/*
 * Collects either invoice text or a remark in a full-screen bottom dialog, chosen by the txtType
 * argument, and on confirm passes the text to a hosting CheckoutActivity. EditLimitWatcher reads
 * inputField and hintView to cap input at 20 characters, so both are found before the watcher is
 * attached.
 */
package com.zensalio.client.ui.menu;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.common.KeyboardUtils;
import com.zensalio.client.ui.CheckoutActivity;

public class TextEditDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Shared with EditLimitWatcher, which rewrites its text and cursor.
     */
    EditText inputField;
    TextView hintView, titleView;

    int contentType = 1;  //发票信息：1，备注信息：2， 默认备注信息
    /**
     * Only read when contentType is 1.
     */
    int invoiceType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getView().findViewById(R.id.btn_close).setOnClickListener(this);
        getView().findViewById(R.id.btn_ok).setOnClickListener(this);
        inputField = (EditText) getView().findViewById(R.id.et_content);
        hintView = (TextView) getView().findViewById(R.id.tv_hint);
        titleView = (TextView) getView().findViewById(R.id.title);

        // Arguments must be set before showing; a missing txtType falls back to 2, the remark
        // mode, which replaces the field's initial 1.
        contentType = getArguments().getInt("txtType",2);

        if (contentType == 1) {
            titleView.setText("填写发票信息");
            // A missing invoiceType falls back to 1.
            invoiceType = getArguments().getInt("invoiceType", 1);
        } else {
            titleView.setText("添加备注信息");
        }

        inputField.addTextChangedListener(new EditLimitWatcher(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                // Focus is cleared and the keyboard hidden before dismissing, on both close and
                // confirm.
                inputField.clearFocus();
                KeyboardUtils.hideKeyboard(getContext(), inputField);
                dismiss();
                break;

            case R.id.btn_ok:
                inputField.clearFocus();
                KeyboardUtils.hideKeyboard(getContext(), inputField);

                // Outside CheckoutActivity the text is dropped and the dialog simply closes.
                if (getActivity() instanceof CheckoutActivity) {
                    if (contentType == 1)
                        ((CheckoutActivity) getActivity()).setInvoice(invoiceType, inputField.getText().toString());
                    else
                        ((CheckoutActivity) getActivity()).setRemark(inputField.getText().toString());
                }
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimBottomIn;
        return inflater.inflate(R.layout.view_edit, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

}
