/*
 * Screen that shows the protocol text as HTML in a WebView. HTML stored under the preference key
 * Key_protocol is shown directly. When that value is blank, the protocol is downloaded, stored
 * under the same key and then shown, so later visits skip the network.
 */
package com.zensalio.client.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.zensalio.client.R;
import com.zensalio.client.base.NavigationActivity;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.interfaces.LoginService;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.PreferenceUtils;
import com.squareup.okhttp.ResponseBody;
import com.galdarel.zkyutils.util.ToastUtils;

import retrofit.Retrofit;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProtocolActivity extends NavigationActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle(getString(R.string.protocol));
        webView = (WebView) findViewById(R.id.web_view);
        // Sets the default encoding; the loads below also pass utf-8 explicitly.
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // Shows the cached protocol, otherwise downloads it.
        String content = PreferenceUtils.getInstance(getApplicationContext()).getString("Key_protocol", "");
        if (ErrorMessages.isNotBlank(content)) {
            // With a null base URL, relative links in the HTML have no page to resolve against.
            webView.loadDataWithBaseURL(null,
                    content,
                    "text/html", "utf-8", null);
        } else {
            downloadProtocol();
        }
    }

    private void downloadProtocol() {
        Retrofit retrofit = RetrofitUtils.getRetrofit();
        LoginService loginService = retrofit.create(LoginService.class);
        loginService.getProtocol()
                .flatMap(new Func1<ResponseBody, Observable<String>>() {
                    @Override
                    public Observable<String> call(ResponseBody responseBody) {
                        try {
                            // Reading the body can throw. The exception is turned into an error
                            // item, so it reaches the error action instead of escaping the
                            // operator.
                            return Observable.just(responseBody.string());
                        } catch (Exception e) {
                            return Observable.error(e);
                        }

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    public void saveAndShow(String result) {
                        PreferenceUtils pu = PreferenceUtils.getInstance(getApplicationContext());
                        // Stored before display, so the next visit reads it from preferences.
                        pu.putString("Key_protocol",
                                result);
                        webView.loadDataWithBaseURL(null,
                                result,
                                "text/html", "utf-8", null);
                    }

                    @Override
                    public void call(String s) {
                        saveAndShow(s);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        // Failures only show a toast. Nothing is stored, so the next visit tries
                        // the download again.
                        ToastUtils.showToast(getApplicationContext(), ErrorMessages.getErrorMessage(t));
                    }
                });
    }

    @Override
    public int getContentLayoutId() {
        // The layout holding web_view, which onCreate looks up after super.onCreate.
        return R.layout.activity_protocol;
    }
}
