/*
 * Runs the screen shown after registration, which offers a coupon code field and preloads data.
 * onCreate binds the views, starts requests for the user's info and the splash ad, attaches a
 * keyboard-aware layout listener, and asks AddressManager to load addresses. Pressing complete
 * sends a non-blank code with the session token; the reply either replaces the entry controls with
 * a coupon card or shows an error that the next edit hides. The next-step button opens the
 * advertisement screen and closes this one.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.KeyboardUtils;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.GetCouponResponse;
import com.zensalio.client.http.entities.MyInfo;
import com.zensalio.client.http.entities.SplashScreenAdv;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.http.interfaces.LoginService;
import com.zensalio.client.widget.CouponTextView;
import com.zensalio.client.widget.DynamicImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdarel.zkyutils.util.StringUtils;
import com.galdarel.zkyutils.util.ToastUtils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 注册成功,进入广告页
 */
public class LoginSuccessActivity extends AnalyticsActivity implements TextWatcher, View.OnClickListener {

    private DynamicImageView imageView;
    CouponTextView couponView;
    EditText couponInput;
    Button completeButton;
    TextView errorView;
    private View rootView;
    /**
     * Runs on every layout pass. Keyboard height is estimated as root height minus the visible
     * frame bottom, and anything over 100 px counts as open. Example: root 1920 and visible bottom
     * 1100 give 820, so the button shows; with the anchor top at 1050 and height 120, the view
     * scrolls by 1170 - 1100 = 70 so the anchor's bottom meets the visible bottom.
     */
    private void adjustForKeyboard(final View scrollView, final View anchorView) {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                scrollView.getWindowVisibleDisplayFrame(r);

                int screenHeight = scrollView.getRootView().getHeight();
                int keyboardHeight= screenHeight - r.bottom;
                Log.i("tag", "最外层的高度" + scrollView.getRootView().getHeight());
                if (keyboardHeight > 100) {
                    //显示复杂控件
                    completeButton.setVisibility(View.VISIBLE);
                    int[] location = new int[2];
                    anchorView.getLocationInWindow(location);
                    int scrollHeight = (location[1] + anchorView.getHeight()) - r.bottom;
                    scrollView.scrollTo(0, scrollHeight);

                } else {
                    //隐藏复杂控件
                    completeButton.setVisibility(View.INVISIBLE);
                    // With the keyboard closed, the button is INVISIBLE, so it keeps its layout
                    // space, and the scroll goes back to the top.
                    scrollView.scrollTo(0, 0);

                }
            }
        });
    }

    /**
     * On success the coupon card replaces the input, the error and the button. On a server-side
     * refusal the server's error text is shown, and on an HTTP error status its message. On a
     * network failure a toast and a generic coupon error are both shown.
     */
    private void fetchCoupon(String code) {
        // 隐藏键盘
        KeyboardUtils.hideKeyboard(getApplicationContext(), couponInput);

        RetrofitUtils.getRetrofit().create(LoginService.class)
                .getCoupon(UserSession.getToken(getApplicationContext()), code)
                .enqueue(new Callback<BaseResponse<GetCouponResponse>>() {
                    @Override
                    public void onResponse(Response<BaseResponse<GetCouponResponse>> response, Retrofit retrofit) {
                        // body() is read only after the HTTP status succeeds; an app-level failure
                        // inside a successful reply shows the body's error text.
                        if (response.isSuccess() && response.body().isSuccess()) {
                            GetCouponResponse couponResponse = response.body().getResponseParams();
                            couponView.setVisibility(View.VISIBLE);

                            couponView.setCoupon(couponResponse.getFrom_desc(), couponResponse.getMinus_amount(), couponResponse.getExpire_amount(), couponResponse.getValid_until());
                            couponInput.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                            completeButton.setVisibility(View.GONE);


                        } else {
                            showError(response.isSuccess() ? response.body().getError() : response.message());

                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtils.showToast(getApplicationContext(), ErrorMessages.getErrorMessage(t));

                        showError(getString(R.string.coupon_code_error));
                    }
                });
    }

    /**
     * Used by both failure paths; afterTextChanged hides it again on the next edit.
     */
    private void showError(String error) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(error);
    }

    /**
     * Must run before adjustForKeyboard, which needs rootView and completeButton to be bound. It
     * also starts the user-info and splash-ad requests.
     */
    private void initViews() {
        imageView = (DynamicImageView) findViewById(R.id.dynamic_image_view);
        findViewById(R.id.bt_next_step).setOnClickListener(LoginSuccessActivity.this);
        couponView = (CouponTextView) findViewById(R.id.coupon_text);
        couponInput = (EditText) findViewById(R.id.et_coupon_code);
        completeButton = (Button) findViewById(R.id.bt_complete);
        errorView = (TextView) findViewById(R.id.tv_error);
        rootView =  findViewById(R.id.view_root);
        completeButton.setOnClickListener(this);
        couponInput.addTextChangedListener( this);
        loadUserInfo();
        loadSplashAdv();
    }

    /**
     * Failures are ignored. On success the ad is stored in the session, and its cover is requested
     * with no listener, so nothing is displayed here and the image is only fetched ahead of later
     * use.
     */
    private void loadSplashAdv() {
        RetrofitUtils.getRetrofit().create(APIServices.class)
                .requestSplashScreenAdv()
                .enqueue(new Callback<BaseResponse<SplashScreenAdv>>() {
                    @Override
                    public void onFailure(Throwable throwable) {
                    }

                    @Override
                    public void onResponse(Response<BaseResponse<SplashScreenAdv>> response, Retrofit retrofit) {
                        if (response.isSuccess() && response.body().isSuccess()) {
                            SplashScreenAdv splashScreenAdv = response.body().getResponseParams();
                            //保存数据到session
                            UserSession.saveSplashScreenAdv(LoginSuccessActivity.this, splashScreenAdv);
                            ImageLoader.getInstance().loadImage(splashScreenAdv.cover, null);
                        }
                    }
                });
    }

    private void loadUserInfo() {
        // EMPTY is stored before the request, so no earlier user's info stays in the session; if
        // the request fails, EMPTY remains.
        UserSession.saveMyInfo(LoginSuccessActivity.this, MyInfo.EMPTY);

        RetrofitUtils.getRetrofit().create(APIServices.class)
                .getMyInfo(UserSession.getToken(getApplicationContext()))
                .enqueue(new Callback<BaseResponse<MyInfo>>() {
                    @Override
                    public void onResponse(Response<BaseResponse<MyInfo>> response, Retrofit retrofit) {

                        if (response.isSuccess() && response.body().isSuccess()) {
                           MyInfo myInfo = response.body().getResponseParams();
                            UserSession.saveMyInfo(getApplicationContext(), myInfo);

                            // enabled is set only when vip_services has an entry under key "1"
                            // whose available is true. A map with only key "2", or key "1" with
                            // available false, leaves the flag as it was, because nothing here
                            // sets it to false.
                            if(myInfo.vip_services != null && myInfo.vip_services.size() > 0 && myInfo.vip_services.get("1") != null &&
                                    myInfo.vip_services.get("1").available){
                                MyApplication.getInstance().enabled = true;
                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_success);
        initViews();
        adjustForKeyboard(rootView, completeButton);
        // Address loading is started once per screen creation, with the application context.
        AddressManager.getInstance(getApplicationContext()).requestAddresses();
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The listener is removed and re-added around the change, so any edit to the code simply
        // hides the previous error.
        couponInput.removeTextChangedListener(this);
        errorView.setVisibility(View.INVISIBLE);
        couponInput.addTextChangedListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_next_step:
                // Next step goes to the advertisement screen and finishes this one, so back does
                // not return here.
                Intent intent = new Intent(getApplicationContext(), AdvActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.bt_complete:
                String code = couponInput.getEditableText().toString();
                // A blank code is ignored with no message shown.
                if(!StringUtils.isBlank(code)) {
                    // 获取优惠券信息
                    fetchCoupon(code);
                }
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        imageView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        imageView.stop();
    }
}
