/*
 * Logs in with a phone number from the intent and an SMS code. A code is requested as soon as the
 * screen opens. Each request disables the resend link behind a 60-second countdown. A successful
 * login stores the token, login flag and phone in preferences, binds the push client id to the
 * user and opens the success screen. Request errors appear in the error view.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.zensalio.client.Constants;
import com.zensalio.client.GetuiReceiver;
import com.zensalio.client.R;
import com.zensalio.client.base.NavigationActivity;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.PreferenceUtils;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.EmptyResponse;
import com.zensalio.client.http.entities.LoginResponse;
import com.zensalio.client.http.interfaces.LoginService;
import com.galdarel.zkyutils.util.StringUtils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 输入短信验证码登录
 */
public class VerificationCodeActivity extends NavigationActivity implements View.OnClickListener {

    private String phone;
    private EditText codeInput;
    private TextView errorView;
    private TextView resendView;
    /**
     * Runs 60 s with 1 s ticks. onTick shows whole seconds left, so 59400 ms reads as 59. Only
     * onFinish enables resending again.
     */
    private final CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            resendView.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }

        @Override
        public void onFinish() {
            resendView.setText("重新获取验证码");
            resendView.setEnabled(true);
        }
    };

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_verification_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle("输入验证码");
        phone = getIntent().getStringExtra("phone_number");
        ((TextView) findViewById(R.id.tv_phone)).setText("验证码已发送至" + phone);
        codeInput = (EditText) findViewById(R.id.et_verification_code);
        errorView = (TextView) findViewById(R.id.tv_error);
        resendView = (TextView) findViewById(R.id.tv_resend);
        resendView.setOnClickListener(this);
        findViewById(R.id.bt_login).setOnClickListener(this);
        // The first code is requested without a tap, right after the views are bound.
        requestCode();
    }

    private void requestCode() {
        // The link is disabled and the timer started before the request, so even a failed request
        // must wait out the countdown before a retry.
        resendView.setEnabled(false);
        timer.start();
        RetrofitUtils.getRetrofit().create(LoginService.class).getVerification(phone)
                .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onResponse(Response<BaseResponse<EmptyResponse>> response, Retrofit retrofit) {
                        // Only failures are reported; a code that was sent changes nothing on
                        // screen.
                        if (!response.isSuccess() || !response.body().isSuccess()) {
                            showError(response.isSuccess() ? response.body().getError() : response.message());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        showError(ErrorMessages.getErrorMessage(t));
                    }
                });
    }

    private void login(String code) {
        // Hides the last error while the login request runs.
        errorView.setVisibility(View.INVISIBLE);
        RetrofitUtils.getRetrofit().create(LoginService.class).login(phone, code)
                .enqueue(new Callback<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onResponse(Response<BaseResponse<LoginResponse>> response, Retrofit retrofit) {
                        if (response.isSuccess() && response.body().isSuccess()) {
                            PreferenceUtils prefs = PreferenceUtils.getInstance(getApplicationContext());
                            // The token is stored under "KEY_TOKEN" next to the login flag and the
                            // phone, all before the push binding and the next screen.
                            prefs.putString("KEY_TOKEN", response.body().getResponseParams().token);
                            prefs.putBoolean(Constants.KEY_LOGIN, true);
                            prefs.putString(Constants.KEY_MOBILE, phone);
                            // Binds this device's push client id to the user once the login data
                            // is saved.
                            GetuiReceiver.bindCidtoUser(getApplicationContext(),
                                    PushManager.getInstance().getClientid(getApplicationContext()));
                            startActivity(new Intent(getApplicationContext(), LoginSuccessActivity.class));
                            // finish removes this screen, so back does not return to code entry.
                            finish();
                        } else {
                            showError(response.isSuccess() ? response.body().getError() : response.message());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        showError(ErrorMessages.getErrorMessage(t));
                    }
                });
    }

    private void showError(String error) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(error);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                String code = codeInput.getEditableText().toString();
                // A blank code is ignored; any other code is trimmed before login.
                if (!StringUtils.isBlank(code)) {
                    login(code.trim());
                }
                break;
            case R.id.tv_resend:
                // Reached only once the timer has re-enabled the link, because a disabled view
                // ignores clicks.
                requestCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from writing to the resend view after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }
}
