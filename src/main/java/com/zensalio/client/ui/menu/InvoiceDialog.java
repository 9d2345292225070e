/*
 * Full-screen dialog where the user picks one of three invoice choices. Each choice button sets
 * invoiceType and redraws the check icons. Confirming either hands the choice straight to a
 * CheckoutActivity host or opens TextEditDialogFragment to collect text, and then this dialog
 * closes.
 */
package com.zensalio.client.ui.menu;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.zensalio.client.R;
import com.zensalio.client.ui.CheckoutActivity;

public class InvoiceDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Choice code: the company button sets 2, personal sets 1 and needless sets 0. As an int field
     * it starts at 0.
     */
    int invoiceType;

    public InvoiceDialog() {
    }

    private void setCheckIcon(int viewId, boolean isChecked) {
        final ImageView img = (ImageView) getView().findViewById(viewId);
        img.setImageResource(isChecked ? R.mipmap.icon_1 : R.mipmap.icon_2);
    }

    private void updateIcons() {
        // Exactly one icon is checked, the one matching invoiceType.
        setCheckIcon(R.id.company, invoiceType == 2);
        setCheckIcon(R.id.personal, invoiceType == 1);
        setCheckIcon(R.id.needless, invoiceType == 0);
    }

    private void confirmInvoice() {
        // Only choices 0 and 1 under a CheckoutActivity host are set directly, with null text.
        // Choice 2, or any choice under another host, goes to the text editor with txtType 1 and
        // the chosen type.
        if (invoiceType != 2 && getActivity() instanceof CheckoutActivity) {
            CheckoutActivity checkoutActivity = (CheckoutActivity) getActivity();
            checkoutActivity.setInvoice(invoiceType, null);
        } else {
            TextEditDialogFragment fragment = new TextEditDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("txtType", 1);
            bundle.putInt("invoiceType", invoiceType);
            fragment.setArguments(bundle);
            // Shown on the manager that holds this dialog rather than on its child manager, so it
            // is not tied to this dialog, which is dismissed right after confirm.
            fragment.show(getFragmentManager(), fragment.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);
        getView().findViewById(R.id.btn_ok).setOnClickListener(this);
        getView().findViewById(R.id.company).setOnClickListener(this);
        getView().findViewById(R.id.personal).setOnClickListener(this);
        getView().findViewById(R.id.needless).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_ok: {
                confirmInvoice();
                dismiss();
                break;
            }
            case R.id.company: {
                invoiceType = 2;
                updateIcons();
                break;
            }
            case R.id.personal: {
                invoiceType = 1;
                updateIcons();
                break;
            }
            case R.id.needless: {
                invoiceType = 0;
                updateIcons();
                break;
            }
            // Any other clicked view closes the dialog.
            default:
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        // The AnimBottomIn style is put on the window attributes here, before the dialog is shown,
        // so it applies when the window appears.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimBottomIn;
        return inflater.inflate(R.layout.view_order_ticket, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
