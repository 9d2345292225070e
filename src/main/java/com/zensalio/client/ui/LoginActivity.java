/*
 * Shows the login entry screen, which asks for a phone number and lets the user open the protocol
 * screen. A valid number is passed to the verification code screen under the "phone_number" extra,
 * and this screen closes. The animated image runs only between onStart and onStop.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zensalio.client.R;
import com.zensalio.client.base.NavigationActivity;
import com.zensalio.client.widget.DynamicImageView;
import com.galdarel.zkyutils.util.StringUtils;

/**
 * Des: 登录页面
 */
public class LoginActivity extends NavigationActivity implements View.OnClickListener {

    private EditText phoneInput;
    private DynamicImageView imageView;

    @Override
    public int getContentLayoutId() {
        // onCreate never calls setContentView and looks up views right after super.onCreate, so
        // the base class applies this layout there.
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next_step:
                String phoneNumber = phoneInput.getEditableText().toString();
                // For an invalid number nothing is sent; the cursor moves to the end of the field
                // so the user can correct it.
                if (!StringUtils.isPhoneNumber(phoneNumber)) {
                    StringUtils.requestCursorAtEnd(phoneInput);

                } else {
                    Intent intent = new Intent(getApplicationContext(), VerificationCodeActivity.class);

                    intent.putExtra("phone_number", phoneNumber);

                    startActivity(intent);
                    // Finished so that back from the verification screen does not return here.
                    finish();
                }

                break;
            case R.id.tv_protocol:
                startActivity(new Intent(getApplication(), ProtocolActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = (DynamicImageView) findViewById(R.id.dynamic_image_view);
        showTitle(getString(R.string.phone_number_hint));
        setLeftButtonVisible(false);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        findViewById(R.id.bt_next_step).setOnClickListener(this);
        findViewById(R.id.tv_protocol).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation starts here and stops in onStop, so it runs only while the screen is
        // visible.
        imageView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        imageView.stop();
    }
}
