/*
 * Shows the user's coupons in a bottom panel of a full-window activity and lets them redeem a new
 * code. onCreate sets the window size and animation, wires the two buttons, attaches the adapter
 * and starts two requests. The coupon list request fills the adapter and resizes the panel, and
 * the coupon-code request saves the user's code to the session. Tapping the new-code button opens
 * NewCipherActivity for result 1 and slides the panel out. onResume slides it back in through
 * pendingSlideIn, onActivityResult adds any returned coupon and resizes again, and closing by
 * button or back key finishes with a bottom push transition.
 */
package com.zensalio.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.adapter.CouponsListAdapter;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.BaseResponseList;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Coupon;
import com.zensalio.client.http.entities.CouponCode;
import com.zensalio.client.http.interfaces.APIServices;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class UserCouponsActivity extends Activity implements View.OnClickListener {

    private View cancelView;
    private ListView couponsListView;
    private TextView newCipherView;

    CouponsListAdapter couponsAdapter;
    RelativeLayout bottomLayout;

    /**
     * Set when the panel slides out for the redeem screen, so the next onResume slides it back in
     * exactly once.
     */
    private boolean pendingSlideIn = false;

    private void initViews() {
        cancelView = findViewById(R.id.tv_cancel);
        newCipherView = (TextView) findViewById(R.id.tv_new_cipher);
        couponsListView = (ListView) findViewById(R.id.lv_coupons);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);

        cancelView.setOnClickListener(this);
        newCipherView.setOnClickListener(this);
    }

    /**
     * Shows a snackbar only when the result carries a message extra.
     */
    private void showResultMessage(Intent data) {
        String msm = data.getStringExtra("result_msg");
        if (msm != null) {
            MyApplication.getInstance().showSnackbar(findViewById(R.id.view_bottom), msm);
        }
    }

    private void loadCoupons() {
        APIServices api = RetrofitUtils.getRetrofit().create(APIServices.class);
        api.requestUserCoupons(UserSession.getToken(getApplicationContext()))
                .enqueue(new Callback<BaseResponseList<Coupon>>() {
                    @Override
                    public void onResponse(Response<BaseResponseList<Coupon>> response, Retrofit retrofit) {
                        // A null or empty list leaves the adapter and panel size untouched; HTTP
                        // and API errors both show the same toast.
                        if (response.isSuccess() && response.body().isSuccess()) {
                            List<Coupon> coupons = response.body().getResponseParams();
                            if (coupons != null && coupons.size() > 0) {
                                couponsAdapter.update(coupons);
                                adjustListHeight(coupons.size());
                            }
                        } else {
                            showLoadFailure();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        showLoadFailure();
                    }
                });
        // Runs independently of the list request. The code is saved on any HTTP success without
        // checking the body's own success flag, and failures produce no message.
        api.requestMyCouponCode(UserSession.getToken(getApplicationContext()))
                .enqueue(new Callback<BaseResponse<CouponCode>>() {
                    @Override
                    public void onResponse(Response<BaseResponse<CouponCode>> response, Retrofit retrofit) {
                        if (response.isSuccess()) {
                            CouponCode couponCode = response.body().getResponseParams();
                            UserSession.saveCouponCode(UserCouponsActivity.this, couponCode);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }

    final void showLoadFailure() {
        Toast.makeText(this, "获取优惠券失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * The transition override follows finish so the exit uses the bottom push animations.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * On API 14 and above, the panel is moved down by its own height and animated back to 0 over
     * 300 ms. Older versions play a view animation and make the panel visible again, because
     * slideOutBottomBar sets it to GONE there.
     */
    private void slideInBottomBar() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewCompat.setTranslationY(bottomLayout, bottomLayout.getHeight());
            ViewCompat.animate(bottomLayout).translationY(0).setInterpolator(new FastOutSlowInInterpolator()).setDuration(300L).start();
        } else {
            Animation anim = AnimationUtils.loadAnimation(bottomLayout.getContext(), R.anim.design_snackbar_in);
            anim.setInterpolator(new FastOutSlowInInterpolator());
            anim.setDuration(300);
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.startAnimation(anim);
        }
    }

    /**
     * On newer APIs the panel is only translated off screen, while older APIs set it to GONE when
     * the animation ends.
     */
    private void slideOutBottomBar() {
        pendingSlideIn = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewCompat.animate(bottomLayout).translationY(bottomLayout.getHeight()).setInterpolator(new FastOutSlowInInterpolator()).setDuration(300L).start();
        } else {
            Animation anim = AnimationUtils.loadAnimation(bottomLayout.getContext(), R.anim.design_snackbar_out);
            anim.setInterpolator(new FastOutSlowInInterpolator());
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}

                public void onAnimationEnd(Animation animation) {
                    bottomLayout.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {}
            });
            bottomLayout.startAnimation(anim);
        }
    }

    /**
     * Needs at least one adapter item, because the first row's height is used for every row. The
     * budget is the visible frame height minus 80dp, and the panel adds 135dp (40+30+30+35) around
     * the list. At density 1 with 60px rows and an 800px frame (720px budget), 5 rows give a 300px
     * list in a 435px panel. 12 rows would need 855px, so the panel is capped at 720px and the
     * list at 585px.
     */
    public void adjustListHeight(int itemsCount) {
        View listItem = couponsAdapter.getView(0, null, couponsListView);
        // Passing 0 for both specs means UNSPECIFIED, so the row reports its natural height.
        listItem.measure(0, 0);
        int listItemHeight = listItem.getMeasuredHeight();

        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        int screenHeight = rect.height() - UserSession.dipToPx(getBaseContext(), 80.0F);

        int listViewOutSideHeight = UserSession.dipToPx(getBaseContext(), 40 + 30 + 30 + 35);
        int listViewHeight = listItemHeight * itemsCount;
        int parentHeight = listViewOutSideHeight + listViewHeight;

        // When the panel is capped, the list gets what is left of the cap and scrolls.
        ViewGroup.LayoutParams lp = couponsListView.getLayoutParams();
        lp.height = screenHeight > parentHeight ? listViewHeight : screenHeight - listViewOutSideHeight;
        couponsListView.setLayoutParams(lp);

        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        ViewGroup.LayoutParams prlp = parentLayout.getLayoutParams();
        prlp.height = screenHeight > parentHeight ? parentHeight : screenHeight;
        parentLayout.setLayoutParams(prlp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one onClick uses when opening NewCipherActivity.
        if (resultCode == RESULT_OK && requestCode == 1) {
            showResultMessage(data);

            Coupon coupon = (Coupon) data.getSerializableExtra("new_coupon");
            if (coupon != null) {
                couponsAdapter.add(coupon);
                // Resizes using the adapter's full count so the added row is included.
                adjustListHeight(couponsAdapter.getCount());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                this.closeActivity();
                break;
            case R.id.tv_new_cipher:
                Intent newCipherIntent = new Intent(this, NewCipherActivity.class);
                startActivityForResult(newCipherIntent, 1);
                slideOutBottomBar();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The style gives the whole activity window its enter and exit animations.
        window.setWindowAnimations(R.style.AnimationDialog);

        this.initViews();

        couponsAdapter = new CouponsListAdapter(getApplication());
        couponsListView.setAdapter(couponsAdapter);
        this.loadCoupons();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event closes with the custom transition; repeated events from a held
        // key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.closeActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingSlideIn){
            pendingSlideIn = false;
            slideInBottomBar();
        }
    }
}
