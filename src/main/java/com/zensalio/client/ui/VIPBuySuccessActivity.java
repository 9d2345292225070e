/*
 * Confirmation screen shown after a VIP purchase. onCreate sets the public static buySuccessShown
 * flag, which SuperPrivilegeActivity reads and clears on resume to refresh its data. It then fills
 * the dates and day count from string extras and refetches the account info to store in the
 * session. The menu button returns to MainActivity unless the screen was opened from the order
 * page, then finishes.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zensalio.client.R;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.MyInfo;
import com.zensalio.client.http.interfaces.APIServices;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class VIPBuySuccessActivity extends AppCompatActivity {
    /**
     * Public and static so SuperPrivilegeActivity can see that a purchase was just confirmed; this
     * class only ever sets it to true.
     */
    public static boolean buySuccessShown = false;

    private void showBuyDetails() {
        TextView plan_start_date = ((TextView) findViewById(R.id.buy_plan_start_date));
        TextView plan_end_date = ((TextView) findViewById(R.id.buy_plan_end_date));
        TextView plan_desc = ((TextView) findViewById(R.id.buy_plan_desc));

        // All three extras are read as strings. total_days is concatenated into the description,
        // so a missing extra shows as "null" there.
        String startTime = getIntent().getStringExtra("start_date");
        String endTime = getIntent().getStringExtra("end_date");
        String totalDays = getIntent().getStringExtra("total_days");

        plan_start_date.setText(startTime);
        plan_end_date.setText(endTime);
        plan_desc.setText("量子折越 " + totalDays + "天");
    }

    private void loadMyInfo() {
        APIServices api = RetrofitUtils.getRetrofit().create(APIServices.class);
        api.getMyInfo(UserSession.getToken(VIPBuySuccessActivity.this)).enqueue(new Callback<BaseResponse<MyInfo>>() {
            @Override
            public void onResponse(Response<BaseResponse<MyInfo>> response, Retrofit retrofit) {
                if (response.isSuccess() && response.body().isSuccess()) {
                    MyInfo myInfo = response.body().getResponseParams();

                    // Stores the refreshed info in the session; on failure nothing is stored and
                    // the session keeps its previous info.
                    UserSession.saveMyInfo(getApplicationContext(), myInfo);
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
        setContentView(R.layout.activity_vip_buy_success);

        buySuccessShown = true;

        showBuyDetails();

        loadMyInfo();
    }

    public void toMenuOnClick(View view) {
        if (!getIntent().getBooleanExtra("fromOrderPage", false)) {
            Intent i = new Intent(VIPBuySuccessActivity.this, MainActivity.class);
            // CLEAR_TOP removes activities above an existing MainActivity in the task, so the user
            // lands back on it.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        finish();
    }
}
