/*
 * A full-screen dialog that slides in from the bottom and asks the user to confirm a checkout
 * order, showing a queue hint and an order count. It reads the pending order and delivery info
 * from its CheckoutActivity host and closes itself at once if there is no order. The submit label
 * depends on whether the pay method is cash. Confirming calls the host's submitOrder and then
 * closes the dialog.
 */
package com.zensalio.client.ui.menu;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.zensalio.client.Constants;
import com.zensalio.client.R;
import com.zensalio.client.http.entities.DeliverObject;
import com.zensalio.client.http.entities.Order2Submit;
import com.zensalio.client.ui.CheckoutActivity;

public class SubmitQueueDialogFragment extends BaseDialogFragment implements View.OnClickListener {


    TextView hintView, orderNumView;
    Order2Submit order2Submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature must be called before the dialog's content is set, which is why it
        // runs first in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Touching outside the dialog does not close it, so the user has to choose one of the
        // buttons.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimBottomIn;

        return inflater.inflate(R.layout.view_order_submit_queue, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.btn_cancel).setOnClickListener(this);
        getView().findViewById(R.id.btn_submit).setOnClickListener(this);

        hintView = (TextView) getView().findViewById(R.id.tv_hint);
        orderNumView = (TextView) getView().findViewById(R.id.tv_num);
        TextView btnSubmit = (TextView) getView().findViewById(R.id.btn_submit);
        // If the host is not a CheckoutActivity, nothing is filled and the dialog stays open
        // showing its layout defaults.
        if (getActivity() instanceof CheckoutActivity) {
            order2Submit = ((CheckoutActivity) getActivity()).getOrder();
            if (order2Submit == null) {
                dismiss();
            } else {
                // Cash orders are confirmed directly with 确认提交 (confirm submit), and other pay
                // methods are labelled 去付款 (go to pay).
                btnSubmit.setText(order2Submit.getPay_method() == Constants.PAY_TYPE_CASH ? "确认提交" : "去付款");
                DeliverObject deliverObject = ((CheckoutActivity) getActivity()).getDeliverObject();
                // Without delivery info, the hint and count keep the text from the layout.
                if (deliverObject != null) {
                    hintView.setText(deliverObject.order_tip);
                    orderNumView.setText(String.valueOf(deliverObject.order_number));
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            // The submit path asks the checkout host to place the order, then closes the dialog.
            case R.id.btn_submit:
                // submitOrder is called before dismiss(), and only when the host is CheckoutActivity;
                // dismiss() runs either way.
                if (getActivity() instanceof CheckoutActivity) {
                    ((CheckoutActivity) getActivity()).submitOrder();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // MATCH_PARENT in both directions makes the dialog fill the screen; this is set in
        // onStart, when the dialog's window is already available.
        getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }


}
