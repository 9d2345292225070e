/*
 * Shows a full-window confirmation holding the service phone number from the "service_phone"
 * extra. OK places a call to that number and closes, while Cancel only closes; both text views
 * send their clicks to the shared onClick, which tells them apart by view id.
 */
package com.zensalio.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensalio.client.R;

/**
 * 呼叫电话的Dialog
 */
public class CallPhoneActivity extends Activity implements View.OnClickListener {
    private TextView phoneText;
    private TextView cancelText;
    private TextView okText;
    private String servicePhone;

    /**
     * 点击事件监听器
     *
     * @param v 触发点击事件的View对象
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_ok:
                // ACTION_CALL places the call directly instead of opening the dialer, and needs
                // the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + servicePhone));
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_phone);
        // Makes the window fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        servicePhone = getIntent().getStringExtra("service_phone");
        phoneText = (TextView) findViewById(R.id.tv_phone);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        okText = (TextView) findViewById(R.id.tv_ok);
        phoneText.setText(servicePhone);
        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);
    }
}
