/*
 * Shows the user agreement as HTML in a WebView. It uses the copy cached in UserSession when that
 * is non-empty and otherwise fetches the page with OkHttp. A successful fetch is cached for later
 * visits and handed to handler, which loads it on the main thread because OkHttp calls back on its
 * own thread. Failures become toasts, posted to the main thread the same way.
 */
package com.zensalio.client.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.UserSession;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.galdarel.zkyutils.util.ToastUtils;

import java.io.IOException;

public class AgreementActivity extends AnalyticsActivity {
    private TextView pageTitle;
    private TextView rightTitle;

    WebView agreementWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        View backView = findViewById(R.id.topBar_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pageTitle = (TextView) findViewById(R.id.topBar_pageTitle);
        rightTitle = (TextView) findViewById(R.id.topBar_rightTitle);
        pageTitle.setText("用户协议");
        rightTitle.setVisibility(View.GONE);

        agreementWebView = (WebView) findViewById(R.id.agreement_info_TextView);
        // Only a fallback for content that declares no charset; both load calls below also pass
        // UTF-8 explicitly.
        agreementWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        String html = UserSession.getAgreementInfo(getApplicationContext());
        // An empty cache means no earlier fetch succeeded, so only then is the network used; a
        // cached copy is never refreshed here.
        if (!html.isEmpty()) {
            agreementWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else {
            loadAgreementFromServer();
        }
    }

    public void loadAgreementFromServer() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(MyApplication.urlDomain + "api/base/user_agreement_html/")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showError(ErrorMessages.getErrorMessage(e));
            }

            // OkHttp calls back on its own thread, and a toast needs the main thread.
            private void showError(final String text) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getApplicationContext(), text);
                    }
                });
            }

            private void sendHtmlMessage(String html) {
                Bundle messageBundle = new Bundle();
                // The key must match the one handleMessage reads, or the WebView would receive
                // null.
                messageBundle.putString("msg", html);
                Message m = new Message();
                m.setData(messageBundle);
                handler.sendMessage(m);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The toast text includes the response's own description, such as its status
                    // code.
                    showError("Unexpected code " + response);
                } else {
                    // Reads the whole body into memory and caches it before display, so the next
                    // visit skips the request even if this activity is already gone.
                    String result = response.body().string();
                    UserSession.saveAgreementInfo(getApplicationContext(), result);
                    sendHtmlMessage(result);
                }
            }
        });
    }

    /**
     * Created with the activity on the main thread, so handleMessage may touch the WebView.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String rspMsg = msg.getData().getString("msg");
            agreementWebView.loadDataWithBaseURL(null, rspMsg, "text/html", "UTF-8", null);
        }
    };
}
