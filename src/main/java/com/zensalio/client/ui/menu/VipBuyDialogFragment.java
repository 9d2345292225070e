/*
 * Offers the paid membership in a full-screen bottom dialog. It fetches plan prices through
 * VipDetailCallback and lets the user view the membership agreement from a bundled HTML page and
 * tick acceptance. Only with the box ticked does it open BuyPrivilegeActivity. The agreement
 * appears in a separate full-screen AlertDialog that is built on first use, kept in the dialog
 * field and reused; AgreementBackClickListener closes it through closeAgreement.
 */
package com.zensalio.client.ui.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.zensalio.client.R;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.ui.BuyPrivilegeActivity;
import com.galdarel.zkyutils.util.ToastUtils;

/**
 * 会员购买费的弹框
 */
public class VipBuyDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Null until the agreement is first opened; afterwards the same dialog is shown and cancelled
     * repeatedly.
     */
    AlertDialog dialog;

    private void loadVipServiceDetail() {
        APIServices services = RetrofitUtils.getRetrofit().create(APIServices.class);

        // Requests the details of service "1" with the session token; VipDetailCallback fills the
        // price views when the reply arrives.
        services.vip_service_detail(UserSession.getToken(getContext()), "1").enqueue(new VipDetailCallback(this));
    }

    public void closeAgreement(View view) {
        // Does nothing if the agreement was never opened.
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * 会员协议点击事件
     */
    public void aggrementOnClick(View view) {
        // The page and dialog are built only once, so later clicks show the same dialog again.
        if (dialog == null) {
            View agreement = LayoutInflater.from(getContext()).inflate(R.layout.webview, null, false);

            WebView webView = (WebView) agreement.findViewById(R.id.webview);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            // Loads the agreement from the app's assets folder as UTF-8 text.
            webView.loadUrl("file:///android_asset/vip_aggrement.html");

            agreement.findViewById(R.id.btn_back).setOnClickListener(new AgreementBackClickListener(this));

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
            builder.setView(agreement);
            dialog = builder.create();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.btn_checkout).setOnClickListener(this);
        getView().findViewById(R.id.btn_close).setOnClickListener(this);

        getView().findViewById(R.id.view_agreement).setOnClickListener(this);
        // The label next to the checkbox is wired too, so tapping it toggles the box.
        getView().findViewById(R.id.already_agree).setOnClickListener(this);

        loadVipServiceDetail();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.already_agree:
                // Flips the checkbox so the label works like the box itself.
                agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
                break;
            case R.id.view_agreement:
                aggrementOnClick(v);
                break;
            case R.id.btn_checkout:
                paymentOnClick(v);
                break;
            default:
                dismiss();
                break;
        }
    }

    /**
     * 复选协议是否同意
     */
    private CheckBox agreementCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimBottomIn;
        View v = inflater.inflate(R.layout.frag_buy_popup, container, false);

        // Found here so onClick can toggle it; onActivityCreated, which wires the label, runs
        // after this.
        agreementCheckBox = (CheckBox) v.findViewById(R.id.read_aggrement);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 点击购买事件
     */
    public void paymentOnClick(View view) {
        // Rereads the same checkbox from the view; without the tick, only a toast is shown.
        if (((CheckBox) getView().findViewById(R.id.read_aggrement)).isChecked()) {
            dismiss();
            // fromOrderPage is set to true, and the end date and remaining days of the user's
            // service "1" are taken from UserSession.getMyInfo.
            Intent intent = new Intent(getContext(), BuyPrivilegeActivity.class).putExtra("fromOrderPage", true);
            intent.putExtra("end_date", UserSession.getMyInfo(getContext()).vip_services.get("1").end_date);
            intent.putExtra("days", UserSession.getMyInfo(getContext()).vip_services.get("1").remaining_days);
            startActivity(intent);

        } else {
            ToastUtils.showToast(getContext(), "请确认会员规则！");
        }
    }

}
