/*
 * Shows a bottom dialog of payment choices (cash, wxpay or alipay) and hands the chosen type to
 * the hosting activity. Each payment row sets payType and calls submitPayType. That method
 * forwards the type to CheckoutActivity.setPayMethod or to OrderDetailsActivity.selectPayType,
 * depending on the host, and then dismisses the dialog. The close button, like any unlisted id,
 * only dismisses. The cash row is hidden when the app reports being in its own area or when the
 * isCash argument is true.
 */
package com.zensalio.client.ui.menu;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.ui.CheckoutActivity;
import com.zensalio.client.ui.OrderDetailsActivity;
import com.zensalio.client.Constants;

public class PayDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Defaults to cash, and each payment row overwrites it before submitPayType reads it.
     */
    int payType = Constants.PAY_TYPE_CASH;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, reading the view already returned by onCreateView through
        // getView().
        getView().findViewById(R.id.item_cash).setOnClickListener(this);
        getView().findViewById(R.id.item_wxpay).setOnClickListener(this);
        getView().findViewById(R.id.item_alipay).setOnClickListener(this);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_cash:
                payType = Constants.PAY_TYPE_CASH;
                submitPayType();
                break;
            case R.id.item_wxpay:
                payType = Constants.PAY_TYPE_WXPAY;
                submitPayType();
                break;
            case R.id.item_alipay:
                payType = Constants.PAY_TYPE_ALIPAY;
                submitPayType();
                break;
            case R.id.btn_close:
            default:
                dismiss();
                break;
        }
    }

    private void submitPayType() {
        // Both checks run independently, so a host that is neither activity gets no callback but
        // the dialog still closes.
        if (getActivity() instanceof CheckoutActivity) {
            ((CheckoutActivity) getActivity()).setPayMethod(payType);
        }
        if (getActivity() instanceof OrderDetailsActivity) {
            ((OrderDetailsActivity) getActivity()).selectPayType(payType);
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去掉Dialog的标题，需要在setContentView()之前
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        // Setting windowAnimations on the dialog window's attributes makes it enter with the
        // AnimBottomIn style.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimBottomIn;
        View view = inflater.inflate(R.layout.view_order_payment, container, false);
        view.findViewById(R.id.item_cash).setVisibility(MyApplication.getInstance().isInOwnArea()?View.GONE:View.VISIBLE);
        // Requires an arguments bundle. isCash defaults to false when absent, and when true it
        // hides the cash row even if the area check showed it.
        if (getArguments().getBoolean("isCash",false)) {
            view.findViewById(R.id.item_cash).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sizing happens in onStart, once the dialog window exists, and stretches the window to
        // fill its parent in both directions.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
