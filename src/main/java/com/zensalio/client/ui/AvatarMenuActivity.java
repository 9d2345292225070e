/*
 * Lets the user pick an image through the system content picker, reads it fully into memory and
 * uploads it as a multipart request together with the session token. Picking sends request code 1.
 * onActivityResult accepts only that code with RESULT_OK and a data URI. A successful upload ends
 * the activity with RESULT_OK. Server or network errors show a toast and keep the screen open, so
 * the user can pick again.
 */
package com.zensalio.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.zensalio.client.R;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.UserSession;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.interfaces.APIServices;
import com.galdarel.zkyutils.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 修改头像：从相册选一张图片上传，成功后以 RESULT_OK 返回。
 */
public class AvatarMenuActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_menu);
        findViewById(R.id.tv_album).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_album:
                // Request code 1 must match the check in onActivityResult, or the picked image is
                // never uploaded.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a result without a URI does nothing, and the menu stays open.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    private void upload(Uri uri) {
        // Copies the stream in 8 KB chunks, so the whole image is held as one byte array before
        // the request is built.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            ToastUtils.showToast(this, "读取图片失败");
            return;
        }
        Map<String, RequestBody> params = new HashMap<>();
        params.put("token", RequestBody.create(MediaType.parse("text/plain"), UserSession.getToken(getApplicationContext())));
        // The key carries the file name into the part's Content-Disposition.
        params.put("avatar\"; filename=\"avatar.png", RequestBody.create(MediaType.parse("image/*"), out.toByteArray()));
        RetrofitUtils.getRetrofit().create(APIServices.class).updateAvatar(params)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                        // Success needs both an HTTP success and a success flag in the body;
                        // otherwise the toast shows the body's error or the HTTP message.
                        if (response.isSuccess() && response.body().isSuccess()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.showToast(getApplicationContext(), response.isSuccess() ? response.body().getError() : response.message());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Network failures are turned into a readable message through
                        // ErrorMessages.
                        ToastUtils.showToast(getApplicationContext(), ErrorMessages.getErrorMessage(t));
                    }
                });
    }
}
