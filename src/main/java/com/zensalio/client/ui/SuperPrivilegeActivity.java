/*
 * Shows the signed-in user's VIP privileges and lets them open purchase dialogs for them. onCreate
 * reads the session token and calls loadMyInfo. On success, loadMyInfo fills the avatar, account
 * and privilege ring through updatePrivilegeViews, then chains loadVipServiceDetail to fill the
 * price and discount text for service "1". Three privilege dialogs and an agreement dialog are
 * each created on first tap and kept in fields for reuse, and cancelBuyOnClick closes whichever
 * privilege dialogs exist. A static flag set by VIPBuySuccessActivity makes onResume reload the
 * info once after a purchase, and paymentOnClick passes the end date and remaining days of service
 * "1" to BuyPrivilegeActivity.
 */
package com.zensalio.client.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalio.client.R;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.MyInfo;
import com.zensalio.client.http.entities.VipServiceDetail;
import com.zensalio.client.http.entities.VipServiceItem;
import com.zensalio.client.http.interfaces.APIServices;
import com.lidroid.xutils.util.LogUtils;
import com.galdarel.zkyutils.util.ToastUtils;

import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SuperPrivilegeActivity extends AppCompatActivity {
    /**
     * Latest account info from getMyInfo; it is null until the first successful response, and both
     * paymentOnClick and updatePrivilegeViews read it.
     */
    MyInfo myInfo;
    /**
     * Plan list for service "1", set by loadVipServiceDetail when its response succeeds.
     */
    VipServiceDetail vipServiceDetail;
    /**
     * Inflated once in onCreate, so its price and discount TextViews exist before the detail
     * request returns.
     */
    private View privilege1PopupView;
    private String token;
    CheckBox agreeCheckBox;

    private AlertDialog aggrementDialog;
    private AlertDialog privilege1Dialog;
    private AlertDialog privilege2Dialog;
    private AlertDialog privilege3Dialog;

    TextView plan1PriceText;
    TextView plan3DiscountText;

    /**
     * When true, the back key closes the privilege dialogs instead of leaving the activity;
     * cancelBuyOnClick resets it to false.
     */
    private boolean buying = false;

    /**
     * Sets the fixed page title, makes the back control finish the activity and hides the
     * right-hand title.
     */
    private void initTopBar() {
        ((TextView) findViewById(R.id.topBar_pageTitle)).setText("超能学院");
        ((TextView) findViewById(R.id.topBar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.topBar_rightTitle)).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_privilege);
        initTopBar();

        // Inflated with a null parent, so these views are not attached to the activity layout; the
        // fields below are the way this class reaches them.
        privilege1PopupView = getLayoutInflater().inflate(R.layout.popup_privilege1, null);
        plan1PriceText = (TextView) privilege1PopupView.findViewById(R.id.plans1_price);
        plan3DiscountText = (TextView) privilege1PopupView.findViewById(R.id.plans3_discount);

        // The token is read once here and reused by both requests, including the reloads triggered
        // from onResume.
        token = UserSession.getToken(getApplicationContext());
        if (token == null || TextUtils.isEmpty(token)) {
            token = "YOUR_FALLBACK_TOKEN";
        }

        loadMyInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static and is set in VIPBuySuccessActivity.onCreate; clearing it after the
        // reload means each purchase triggers at most one refresh here.
        if (VIPBuySuccessActivity.buySuccessShown) {
            loadMyInfo();
            VIPBuySuccessActivity.buySuccessShown = false;
        }
    }

    @Override
    public void onBackPressed() {
        if (buying)
            cancelBuyOnClick(null);
        else
            super.onBackPressed();
    }

    /**
     * Requires privilege1Dialog to have been created and myInfo to hold a service under key "1".
     * The agreement checkbox is looked up in that dialog's window on every tap.
     */
    public void paymentOnClick(View view) {
        if (((CheckBox) privilege1Dialog.getWindow().findViewById(R.id.read_aggrement)).isChecked()) {
            // The dialogs are closed before the purchase screen starts, so none is still open when
            // the user returns.
            cancelBuyOnClick(view);

            Intent intent = new Intent(SuperPrivilegeActivity.this, BuyPrivilegeActivity.class);
            intent.putExtra("end_date",myInfo.vip_services.get("1").end_date);
            intent.putExtra("days",myInfo.vip_services.get("1").remaining_days);
            startActivity(intent);
        } else {
            ToastUtils.showToast(this, "请确认会员规则！");
        }
    }

    /**
     * Each dialog is checked for null because it is created only on first tap; cancel leaves the
     * instance in its field for reuse.
     */
    public void cancelBuyOnClick(View view) {
        buying = false;

        if (privilege1Dialog != null)
            privilege1Dialog.cancel();
        if (privilege2Dialog != null)
            privilege2Dialog.cancel();
        if (privilege3Dialog != null)
            privilege3Dialog.cancel();

    }

    /**
     * Creates the dialog on first tap and shows the same instance afterwards; a touch outside it
     * cancels it.
     */
    public void privilege1OnClick(View view) {
        if (privilege1Dialog == null) {
            privilege1Dialog = new AgreementDialog(this, SuperPrivilegeActivity.this, R.style.dialog, R.layout.popup_privilege1);
            privilege1Dialog.setCanceledOnTouchOutside(true);
        }
        privilege1Dialog.show();
    }

    public void privilege2OnClick(View view) {
        if (privilege2Dialog == null) {
            privilege2Dialog = new AgreementDialog(this, SuperPrivilegeActivity.this, R.style.dialog, R.layout.popup_privilege2);
            privilege2Dialog.setCanceledOnTouchOutside(true);
        }
        privilege2Dialog.show();
    }

    public void privilege3OnClick(View view) {
        if (privilege3Dialog == null) {
            privilege3Dialog = new AgreementDialog(this, SuperPrivilegeActivity.this, R.style.dialog, R.layout.popup_privilege3);
            privilege3Dialog.setCanceledOnTouchOutside(true);
        }
        privilege3Dialog.show();
    }
    /**
     * Builds a full-screen dialog hosting a WebView that loads the bundled agreement page from
     * assets; it is built once and shown again on later taps.
     */
    public void aggrementOnClick(View view) {
        if (aggrementDialog == null) {

            View aggrementView = LayoutInflater.from(this).inflate(R.layout.webview, null, false);
            ((WebView) aggrementView.findViewById(R.id.webview)).loadUrl("file:///android_asset/vip_aggrement.html");

            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
            builder.setView(aggrementView);

            aggrementDialog = builder.create();
            // The layout is applied to the created dialog's window so that it fills both
            // dimensions.
            aggrementDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        aggrementDialog.show();
    }

    /**
     * Closes the agreement dialog only if it has been opened before.
     */
    public void aggrementBackOnClick(View view) {
        if (aggrementDialog != null)
            aggrementDialog.cancel();
    }

    public void alreadyAgreeOnClick(View view) {
        agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
    }

    /**
     * Fetches the account info asynchronously. On success the views are updated first, and only
     * then is the plan detail requested, so the detail load never starts before myInfo is set.
     * HTTP errors toast the response message, and API-level errors toast the body's error text.
     */
    private void loadMyInfo() {
        APIServices api = RetrofitUtils.getRetrofit().create(APIServices.class);
        api.getMyInfo(token).enqueue(new Callback<BaseResponse<MyInfo>>() {
            @Override
            public void onResponse(Response<BaseResponse<MyInfo>> response, Retrofit retrofit) {
                if (response.isSuccess() && response.body().isSuccess()) {
                    myInfo = response.body().getResponseParams();
                    LogUtils.e("My Info:" + myInfo.account);
                    updatePrivilegeViews();
                    loadVipServiceDetail();
                } else {
                    ToastUtils.showToast(getApplicationContext(), response.isSuccess() ? response.body().getError() : response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastUtils.showToast(getApplicationContext(), ErrorMessages.getErrorMessage(t));
            }
        });
    }

    /**
     * Does nothing until myInfo is set. Only the service under key "1" drives the ring view, so
     * the count shown is 0 or 1. For example, a service "1" with available true and remaining_days
     * 12 shows a bordered ring with the 12-day text and a count of 1, whatever other keys exist.
     */
    final void updatePrivilegeViews() {
        if (myInfo != null) {
            // The avatar is replaced only for a non-empty URL; otherwise the layout's own image
            // stays.
            if (myInfo.avatar != null && myInfo.avatar.length() > 0)
                ((SimpleDraweeView) findViewById(R.id.user_avatar)).setImageURI(Uri.parse(myInfo.avatar));
            ((TextView) findViewById(R.id.user_account)).setText(myInfo.account);

            int privilegeCount = 0;
            if (myInfo.vip_services != null && myInfo.vip_services.size() > 0) {
                Set<String> planIds = myInfo.vip_services.keySet();
                for (String pid : planIds) {
                    VipServiceItem service = myInfo.vip_services.get(pid);
                    if (pid.equals("1")) {
                        RoundProgressBar rpb1 = ((RoundProgressBar) findViewById(R.id.privilege1));
                        // Only an on-sale service gets a click listener that opens the first
                        // privilege dialog; otherwise the ring gets a different background and no
                        // listener here.
                        if (service.on_sale) {
                            rpb1.setBackImgs(getResources().getDrawable(R.mipmap.icon_privilege_max11));
                            rpb1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    privilege1OnClick(v);
                                }
                            });
                        } else
                            rpb1.setBackImgs(getResources().getDrawable(R.mipmap.icon_privilege_max13));

                        // Available services show their remaining percentage and days and add to
                        // the count; unavailable ones lose the ring border.
                        if (service.available) {
                            ((ImageView) findViewById(R.id.privilege_min_1)).setImageResource(R.mipmap.icon_privilege_min11);
                            rpb1.setShowBoder(true);
                            rpb1.setPercent(service.remaining_percent);
                            rpb1.setTextDays("剩余" + service.remaining_days + "天");
                            privilegeCount++;
                        } else {
                            ((ImageView) findViewById(R.id.privilege_min_1)).setImageResource(R.mipmap.icon_privilege_min1);
                            rpb1.setShowBoder(false);
                        }
                        // Requests a redraw so the new background, border and percent appear.
                        rpb1.postInvalidate();
                    }
                }
            }

            ((TextView) findViewById(R.id.has_privileges_count)).setText("已拥有超能力" + privilegeCount + "个");
        }
    }

    /**
     * Requests detail for service "1" and writes plan 1's price and plan 3's saving into the popup
     * views; other plan ids are skipped. The saving is original_price minus price, so an original
     * of 198 and a price of 168 display 30.
     */
    final void loadVipServiceDetail() {
        APIServices api = RetrofitUtils.getRetrofit().create(APIServices.class);
        api.vip_service_detail(token, "1").enqueue(new Callback<BaseResponse<VipServiceDetail>>() {
            @Override
            public void onResponse(Response<BaseResponse<VipServiceDetail>> response, Retrofit retrofit) {
                if (response.isSuccess() && response.body().isSuccess()) {
                    vipServiceDetail = response.body().getResponseParams();
                    List<VipServiceDetail.VipServicePlans> plans = vipServiceDetail.getPlans();
                    for (int i = 0; i < plans.size(); ++i) {
                        VipServiceDetail.VipServicePlans plan = plans.get(i);
                        int pid = plan.getPlan_id();
                        if (pid == 1) {
                            plan1PriceText.setText("￥" + plan.getPrice());
                        } else if (pid == 3) {
                            plan3DiscountText.setText("连续开通180天，可优惠￥" + (plan.getOriginal_price() - plan.getPrice()));
                        }
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), response.isSuccess() ? response.body().getError() : response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastUtils.showToast(getApplicationContext(), ErrorMessages.getErrorMessage(t));
            }
        });
    }

}
