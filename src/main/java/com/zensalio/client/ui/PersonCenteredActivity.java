/*
 * Personal center screen. On creation it fills in the account, service phone and coupon code from
 * the locally stored user info, sets a click handler on each menu row, and registers for an
 * in-process logout broadcast that closes the screen. A click on a row does one of four things:
 * closes the screen, opens a share dialog for the coupon code, opens CallPhoneActivity with the
 * phone number currently shown, or starts one of three plain screens. Those three are chosen
 * inside onClick's switch and launched after it. The receiver field is shared by registration and
 * both unregistration paths, so it is registered in onCreate before either path can run.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.ui.menu.BaseDialogFragment;
import com.zensalio.client.http.entities.MyInfo;
import com.zensalio.client.receiver.LogoutBroadcastReceiver;
import com.zensalio.client.receiver.LogoutListener;
import com.zensalio.client.ui.address.AddressListActivity;
import com.zensalio.client.ui.menu.ShareDialogFragment;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.UserSession;

public class PersonCenteredActivity extends AnalyticsActivity implements View.OnClickListener {
    private TextView couponCodeText;
    private TextView accountText;
    private TextView servicePhoneText;
    private View inviteLine;
    private View addressLine;
    private View settingsLine;
    private View aboutLine;
    private View servicePhoneLayout;
    private TextView backButton;
    private TextView pageTitleText;
    /**
     * Kept so that finish() and onDestroy() unregister the same instance that onCreate registered.
     */
    private LogoutBroadcastReceiver logoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_centered);
        initViews();
        // The views must be bound first, because loadUserInfo writes straight into them.
        loadUserInfo();
        registerLogoutReceiver();
    }

    // Shows the dialog unless one with the same tag is already added.
    private void showDialog(BaseDialogFragment df) {
        // The dialog's simple class name is its tag. A second tap while a dialog of that class is
        // showing therefore does nothing instead of stacking a copy.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(df.getClass().getSimpleName());
        if (prev != null && prev.isAdded()) {
            return;
        }

        // Every dialog shown here gets the same fixed arguments: the int 3 and the float 30.0
        // under these two keys.
        Bundle args = new Bundle();
        args.putInt("bundle_key_blur_radius", 3);
        args.putFloat("bundle_key_down_scale_factor", 30.0F);
        df.setArguments(args);

        df.show(getSupportFragmentManager(), df.getClass().getSimpleName());
    }

    private void initViews() {
        accountText = (TextView) findViewById(R.id.tv_account);
        couponCodeText = (TextView) findViewById(R.id.tv_coupon_code);
        servicePhoneText = (TextView) findViewById(R.id.tv_service_phone);

        inviteLine = findViewById(R.id.invite_line);
        addressLine = findViewById(R.id.address_line);
        settingsLine = findViewById(R.id.settings_line);
        aboutLine = findViewById(R.id.about_line);
        servicePhoneLayout = findViewById(R.id.layout_service_phone);
        inviteLine.setOnClickListener(this);
        addressLine.setOnClickListener(this);
        settingsLine.setOnClickListener(this);
        aboutLine.setOnClickListener(this);
        servicePhoneLayout.setOnClickListener(this);

        backButton = (TextView) findViewById(R.id.topBar_back);
        pageTitleText = (TextView) findViewById(R.id.topBar_pageTitle);
        backButton.setOnClickListener(this);

        pageTitleText.setText("我的外卖");
    }

    private void loadUserInfo() {
        // Reads the stored user info on each call; no network request is made here.
        MyInfo info = UserSession.getMyInfo(getApplicationContext());
        accountText.setText(info.account);
        servicePhoneText.setText(info.service_phone);
        // A blank coupon code leaves the coupon view with whatever text the layout gives it.
        if (ErrorMessages.isNotBlank(info.coupon_code))
            couponCodeText.setText(info.coupon_code);
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this process. The receiver is
     * unregistered in finish(), or in onDestroy() when the system destroys the activity without it.
     */
    private void registerLogoutReceiver() {
        logoutReceiver = new LogoutBroadcastReceiver(new LogoutListener() {
            @Override
            public void onLogout() {
                finish();
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, logoutReceiver.getFilter());
    }

    private void shareCoupon() {
        // Reads the session again instead of using the text on screen, so the shared code is
        // whatever is stored at the moment of the tap. A blank code makes the tap do nothing.
        MyInfo myInfo = UserSession.getMyInfo(getApplicationContext());
        if (ErrorMessages.isNotBlank(myInfo.coupon_code)) {
            ShareDialogFragment df = new ShareDialogFragment();
            // The coupon code goes in as the dialog's order id.
            df.setOrderId(myInfo.coupon_code);
            df.setTitle(String.format(getString(R.string.share_title), myInfo.coupon_code));
            // The description format gets the app URL as its first argument and the code as its
            // second. The title format gets the code alone.
            df.setShareText(String.format(getString(R.string.share_description), getString(R.string.app_url), myInfo.coupon_code));
            showDialog(df);
        }
    }

    @Override
    public void finish() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the three plain navigation rows set cls. Back, invite and phone handle themselves
        // and leave it null, so nothing extra starts below the switch.
        Class<?> cls = null;
        switch (v.getId()) {
            case R.id.topBar_back:
                finish();
                break;
            case R.id.invite_line:
                shareCoupon();
                break;
            case R.id.address_line:
                cls = AddressListActivity.class;
                break;
            case R.id.settings_line:
                cls = SettingsActivity.class;
                break;
            case R.id.about_line:
                cls = AboutActivity.class;
                break;
            case R.id.layout_service_phone:
                Intent intent = new Intent(PersonCenteredActivity.this, CallPhoneActivity.class);
                // Passes the number exactly as displayed, which is the stored service phone that
                // loadUserInfo set.
                intent.putExtra("service_phone", servicePhoneText.getText().toString());
                startActivity(intent);
                break;
        }

        if (null != cls) {
            Intent intent = new Intent(PersonCenteredActivity.this, cls);
            startActivity(intent);
        }
    }
}
