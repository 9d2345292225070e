/*
 * Redeems a typed coupon code. The confirm button sends the trimmed code with the session token.
 * On success the caller gets RESULT_OK with a message and the new coupon. Any failure shows its
 * text in the error view below the input.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.base.NavigationActivity;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Coupon;
import com.zensalio.client.http.interfaces.APIServices;
import com.galdarel.zkyutils.util.StringUtils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 输入优惠码兑换优惠券。成功时以 RESULT_OK 返回 "result_msg" 和新券 "new_coupon"。
 */
public class NewCipherActivity extends NavigationActivity implements View.OnClickListener {

    private EditText codeInput;
    private TextView errorView;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_new_cipher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle("输入优惠码");
        codeInput = (EditText) findViewById(R.id.et_coupon_code);
        errorView = (TextView) findViewById(R.id.tv_error);
        findViewById(R.id.bt_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A blank or whitespace-only code sends nothing; other codes are trimmed first, so " abc "
        // is sent as "abc".
        String code = codeInput.getEditableText().toString();
        if (StringUtils.isBlank(code)) {
            return;
        }
        // Hides the previous error while the new request runs; INVISIBLE keeps the view's space,
        // so the layout does not shift.
        errorView.setVisibility(View.INVISIBLE);
        RetrofitUtils.getRetrofit().create(APIServices.class)
                .requestCouponByCode(UserSession.getToken(getApplicationContext()), code.trim())
                .enqueue(new Callback<BaseResponse<Coupon>>() {
                    @Override
                    public void onResponse(Response<BaseResponse<Coupon>> response, Retrofit retrofit) {
                        // Success needs an HTTP success and a success flag in the body; otherwise
                        // the body's error or the HTTP message is shown.
                        if (response.isSuccess() && response.body().isSuccess()) {
                            Intent data = new Intent();
                            data.putExtra("result_msg", "兑换成功");
                            // The coupon can be put as an extra because Coupon is Serializable.
                            data.putExtra("new_coupon", response.body().getResponseParams());
                            setResult(RESULT_OK, data);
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

    /**
     * The error stays visible until the next confirm hides it.
     */
    private void showError(String error) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(error);
    }
}
