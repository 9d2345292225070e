/*
 * Shows the about screen with the app version and three rows. The agreement row opens
 * AgreementActivity, the praise row starts a new instance of this activity, and the feedback row
 * leads into a chat session before FeedbackActivity opens. Feedback goes through loginChat when a
 * token is saved; otherwise registerAccount creates a chat account on a background thread and then
 * logs in. Registration errors reach the main thread through handler, which retries login for an
 * account that already exists. All three paths share the loggingIn flag, and each must clear it on
 * success or failure.
 */
package com.zensalio.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.common.UserSession;

public class AboutActivity extends AnalyticsActivity implements View.OnClickListener {
    private View topBarBack;
    private View agreementLine;
    private View feedbackLine;
    private View praiseLine;

    private TextView pageTitle;
    private TextView versionText;

    /**
     * Set on the first feedback tap and cleared by openFeedback or by any path that ends the
     * attempt with an error; while it is true, further feedback taps do nothing.
     */
    boolean loggingIn = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        topBarBack = findViewById(R.id.topBar_back);
        agreementLine = findViewById(R.id.agreement_line);
        feedbackLine = findViewById(R.id.feedback_line);
        praiseLine = findViewById(R.id.praise_line);

        topBarBack.setOnClickListener(this);
        agreementLine.setOnClickListener(this);
        feedbackLine.setOnClickListener(this);
        praiseLine.setOnClickListener(this);

        pageTitle = (TextView) findViewById(R.id.topBar_pageTitle);
        versionText = (TextView) findViewById(R.id.about_app_version);

        pageTitle.setText("关于云味坊");
        versionText.setText(UserSession.getVersionName(getApplicationContext()));
    }

    @Override
    public void onClick(View v) {
        // Stays null for the back and feedback rows, which handle themselves, so only the
        // agreement and praise rows reach the startActivity call below.
        Class cls = null;
        switch (v.getId()) {
            case R.id.topBar_back:
                finish();
                break;
            case R.id.agreement_line:
                cls = AgreementActivity.class;
                break;
            case R.id.feedback_line:
                if (!loggingIn) {
                    loggingIn = true;
                    // A saved token is taken to mean a chat account already exists, so
                    // registration is skipped and login is tried directly.
                    if (UserSession.getToken(getApplicationContext())!=null) {
                        loginChat();
                    } else {
                        registerAccount();
                    }
                }
                break;
            case R.id.praise_line:
                cls = AboutActivity.class;
                break;
        }

        if (cls != null) {
            Intent intent = new Intent(AboutActivity.this, cls);
            startActivity(intent);
        }
    }

    /**
     * Created on the main thread, so its toasts and its retry run there even though
     * registerAccount posts from a worker thread; msg.what carries the chat SDK's error code.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int errCode = msg.what;
            switch (errCode) {
                // server not reachable
                case -1001:
                    Toast.makeText(getApplicationContext(), "网络异常，请检查网络！",
                            Toast.LENGTH_SHORT).show();
                    break;
                // user already exists
                case -1015:
                    // The account is already on the chat server, so it is stored as registered and
                    // login is tried instead; registerAccount left loggingIn set for exactly this
                    // path.
                    UserSession.saveAccount(AboutActivity.this, UserSession.getMyInfo(getApplicationContext()).account);
                    loginChat();
                    break;
                // unauthorized
                case -1021:
                    Toast.makeText(getApplicationContext(), "注册失败，无权限！",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), "注册失败!", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };


    /**
     * Skips the network call when the chat SDK already reports a session; otherwise it logs in
     * with the profile account and opens feedback from the success callback.
     */
    final void loginChat() {
        if (EMChat.getInstance().isLoggedIn()) {
            openFeedback();
        } else {
            String username = UserSession.getMyInfo(getApplicationContext()).account;
            String password = username;
            EMChatManager.getInstance().login(username, password, new EMCallBack() {

                @Override
                public void onSuccess() {
                    openFeedback();
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, final String message) {
                    // Posting to the main thread lets the flag reset and the toast work on
                    // whichever thread the SDK calls back on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loggingIn = false;
                            Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Clearing the flag first means that returning to this screen allows another feedback tap;
     * conversations are loaded into the chat manager before FeedbackActivity starts.
     */
    final void openFeedback() {
        loggingIn = false;
        EMChatManager.getInstance().loadAllConversations();
        Intent intent = new Intent(AboutActivity.this, FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * Runs the blocking account creation on a new thread; on success the account is saved and
     * login follows on that same thread.
     */
    private void registerAccount() {
        final String username = UserSession.getMyInfo(getApplicationContext()).account;
        final String password = username;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 调用sdk注册方法
                    EMChatManager.getInstance().createAccountOnServer(username,
                            password);
                    //保存环信账号
                    UserSession.saveAccount(AboutActivity.this, username);
                    loginChat();
                } catch (final EaseMobException e) {
                    int errorCode = e.getErrorCode();
                    // For the existing-user code the handler goes on to log in, so loggingIn stays
                    // set until that login finishes; every other code ends the attempt here.
                    if (errorCode != -1015) {
                        loggingIn = false;
                    }
                    handler.sendEmptyMessage(errorCode);
                }
            }
        }).start();
    }
}
