/*
 * Full-screen floating panel showing the user's avatar, account and three VIP service icons,
 * filled in from locally stored user info when it is created. Tapping the avatar or the edit icon
 * opens AvatarMenuActivity for a result with request code 1 and shows a mask until this screen
 * resumes. On a RESULT_OK return, the stored info is bound again at once and a fresh copy is
 * requested from the server; that copy is saved to the session and bound when it arrives. The
 * other entries start their screen and then close the panel. The close button and the back key
 * finish with a fixed transition animation.
 */
package com.zensalio.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.MyInfo;
import com.zensalio.client.http.entities.VipServiceItem;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.Constants;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PersonFloatBoxActivity extends Activity implements View.OnClickListener {
    private CircleImageView avatarView;
    private TextView accountText;
    private ImageView paiIcon;
    private ImageView kanIcon;
    private ImageView lianIcon;
    private View finishButton;
    private View personLayout;
    private View walletLayout;
    private View orderLayout;
    private ImageView editAvatarIcon;
    private View schoolView;
    private View maskView;
    /**
     * Shows a loading drawable while fetching and the default avatar for an empty or failing URI.
     * Bitmaps are cached in memory and on disk, decoded as RGB_565 and subsampled by an integer
     * factor.
     */
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.loading_small)
            .showImageForEmptyUri(R.mipmap.user_touxiang)
            .showImageOnFail(R.mipmap.user_touxiang)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_float_box);
        // Makes the window fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(R.style.AnimationCenter);

        avatarView = (CircleImageView) findViewById(R.id.img_touxiang);
        editAvatarIcon = (ImageView) findViewById(R.id.img_edit);
        accountText = (TextView) findViewById(R.id.tv_user_id);
        paiIcon = (ImageView) findViewById(R.id.img_pai);
        kanIcon = (ImageView) findViewById(R.id.img_kan);
        lianIcon = (ImageView) findViewById(R.id.img_lian);
        finishButton = findViewById(R.id.btn_finish);
        personLayout = findViewById(R.id.layout_person);
        walletLayout = findViewById(R.id.layout_wallet);
        orderLayout = findViewById(R.id.layout_dingdan);
        schoolView = findViewById(R.id.view_school);
        maskView = findViewById(R.id.view_masking);

        avatarView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        editAvatarIcon.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        schoolView.setOnClickListener(this);

        loadLocalInfo();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; repeats from a held key fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            closeWithAnimation();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void closeWithAnimation() {
        finish();
        // Called right after finish(), so the same animation resource is used for both the
        // entering and the exiting window.
        overridePendingTransition(R.anim.anim_in_center, R.anim.anim_in_center);
    }

    /**
     * Called with the stored info on create and after an avatar change, and with server data from
     * fetchInfo. It only switches service icons to their available images and never back, so an
     * unavailable service keeps whatever image the view already shows.
     */
    final void bindInfo(MyInfo info) {
        accountText.setText(info.account);
        // The default avatar URL, built from the app's domain. Comparing against it tells a
        // default server avatar apart from the user's own.
        String photo = MyApplication.urlDomain + "static/images/touxiang@3x.png";
        // With no avatar at all, the bundled default picture and the edit icon are shown without
        // any network load.
        if (TextUtils.isEmpty(info.avatar)) {
            avatarView.setImageResource(R.mipmap.user_touxiang);
            editAvatarIcon.setImageResource(R.mipmap.icon_xiugai);
        } else {
            ImageLoader.getInstance().displayImage(info.avatar, avatarView, avatarOptions);
            // The default avatar still shows the edit icon instead of the VIP badge.
            if (photo.equals(info.avatar)) {
                editAvatarIcon.setImageResource(R.mipmap.icon_xiugai);
            } else {
                // The badge depends on an app-wide flag read at bind time, not on this user info.
                boolean enabled = MyApplication.getInstance().enabled;
                editAvatarIcon.setImageResource(enabled ? R.mipmap.ic_vip_yes1 : R.mipmap.ic_vip_no1);
            }
        }
        if (info.vip_services != null) {
            // Services are looked up by string key: "1" drives paiIcon, "2" kanIcon and "3"
            // lianIcon. For example, {"1": available, "3": unavailable} switches only paiIcon. A
            // missing key is skipped just like an unavailable one.
            VipServiceItem dang = info.vip_services.get("1");
            VipServiceItem hua = info.vip_services.get("2");
            VipServiceItem lian = info.vip_services.get("3");
            if (dang != null && dang.available) {
                paiIcon.setImageResource(R.mipmap.icon_pai_able);
            }
            if (hua != null && hua.available) {
                kanIcon.setImageResource(R.mipmap.icon_kan_able);
            }
            if (lian != null && lian.available) {
                lianIcon.setImageResource(R.mipmap.icon_lian_able);
            }
        }
    }

    private void loadLocalInfo() {
        MyInfo info = UserSession.getMyInfo(getApplicationContext());
        // An identity comparison with the EMPTY instance. When it matches, the views keep their
        // layout defaults until a later bind.
        if (info == MyInfo.EMPTY)
            return;

        bindInfo(info);
    }

    private void fetchInfo() {
        String token = UserSession.getToken(getApplicationContext());
        APIServices services = RetrofitUtils.getRetrofit().create(APIServices.class);
        Call<BaseResponse<MyInfo>> call = services.getMyInfo(token);
        call.enqueue(new Callback<BaseResponse<MyInfo>>() {

            @Override
            public void onResponse(Response<BaseResponse<MyInfo>> response, Retrofit retrofit) {
                // An HTTP error, or a body that reports failure, leaves both the views and the
                // stored info untouched; onFailure does nothing either.
                if (!response.isSuccess()) {
                    return;
                }
                BaseResponse<MyInfo> baseResponse = response.body();
                if (baseResponse.isSuccess()) {
                    MyInfo info = baseResponse.getResponseParams();
                    // Saved before binding, so later reads of the session, such as the avatar
                    // extra in onClick, see the new data.
                    UserSession.saveMyInfo(getApplicationContext(), info);
                    bindInfo(info);
                }

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the one used when onClick opens AvatarMenuActivity.
                case 1:
                    // The stored copy is bound immediately. The request is asynchronous, so its
                    // callback binds the server copy afterwards.
                    MyInfo info = UserSession.getMyInfo(this.getApplicationContext());
                    fetchInfo();
                    bindInfo(info);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                closeWithAnimation();
                // Returns so that the plain finish() at the end is skipped; closeWithAnimation has
                // already finished with its animation.
                return;
            case R.id.img_touxiang:
            case R.id.img_edit:
                Intent intent = new Intent(this, AvatarMenuActivity.class);
                MyInfo info = UserSession.getMyInfo(getApplicationContext());
                intent.putExtra(Constants.KEY_AVATAR, info.avatar);
                startActivityForResult(intent, 1);
                // The mask covers the panel while the menu is on top; onResume hides it again.
                maskView.setVisibility(View.VISIBLE);
                // Returning keeps the panel open so it can receive the result for request code 1.
                return;
            case R.id.view_school:
                startActivity(new Intent(v.getContext(), SuperPrivilegeActivity.class));
                break;
            case R.id.layout_person:
                startActivity(new Intent(PersonFloatBoxActivity.this, PersonCenteredActivity.class));
                break;
            case R.id.layout_dingdan:
                startActivity(new Intent(PersonFloatBoxActivity.this, MyOrderActivity.class));
                break;
            case R.id.layout_wallet:
                startActivity(new Intent(PersonFloatBoxActivity.this, UserCouponsActivity.class));
                break;
        }
        // Reached by the four navigation cases and by any unmatched id: the new screen starts and
        // the panel closes behind it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first display, so the mask starts hidden whatever the layout says.
        maskView.setVisibility(View.GONE);
    }
}
