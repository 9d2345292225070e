/*
 * Runs a feedback chat screen that sends text messages to a fixed helpdesk account through the
 * Easemob chat SDK and lists the conversation. onCreate binds the views, opens the conversation
 * with serviceId, and registers a receiver for the SDK's new-message broadcast; onDestroy
 * unregisters it. Sending adds the message to the conversation first, refreshes and scrolls the
 * list, clears the input, and only then hands the message to the SDK. The receiver writes into
 * adapter and messageList directly, so both must be set before it is registered.
 */
package com.zensalio.client.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zensalio.client.R;
import com.zensalio.client.base.AnalyticsActivity;

public class FeedbackActivity extends AnalyticsActivity implements View.OnClickListener {
    private TextView backButton;
    private TextView titleView;
    private TextView rightTitleView;

    private NewMessageBroadcastReceiver receiver;
    private EditText messageInput;
    private View sendButton;
    // 给谁发送消息
    private String serviceId = "helpdesk001";
    /**
     * Package-visible so NewMessageBroadcastReceiver can refresh it and scroll it to the newest
     * row.
     */
    ListView messageList;
    // 会话对象
    EMConversation conversation;
    /**
     * Shared with the receiver, which calls notifyDataSetChanged on it after each incoming
     * message.
     */
    MessageListAdapter adapter;

    private void hideKeyboard() {
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Blank or whitespace-only input returns at once, leaving the text in the box and sending
     * nothing; otherwise a single-chat text message addressed to serviceId is built.
     */
    private void sendMessage() {

        String content = messageInput.getText().toString();
        if(content.trim().isEmpty()){

            return;
        }
        // 获取conversation对象
        EMConversation conversation = EMChatManager.getInstance().getConversation(serviceId);
        // 创建一条文本消息
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // 设置消息是发往单聊的
        message.setChatType(EMMessage.ChatType.Chat);

        TextMessageBody txtBody = new TextMessageBody(content);
        // 设置消息body
        message.addBody(txtBody);

        // 设置要发给谁,用户username或者群聊groupid
        message.setReceipt(serviceId);
        // 把messgage加到conversation中
        conversation.addMessage(message);
        // 通知listview刷新
        adapter.notifyDataSetChanged();
        // Setting the adapter again and selecting getCount() - 1 scrolls to the newest row; with 5
        // rows, index 4 is selected.
        messageList.setAdapter(adapter);
        messageList.setSelection(messageList.getCount() - 1);


        // The box is cleared before the send result is known, so on failure the message stays in
        // the list but its text is gone from the input.
        messageInput.setText("");
        // 发送消息
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
                // The SDK callback may run off the UI thread, so the toast is posted through
                // runOnUiThread; onError does the same.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(FeedbackActivity.this, "发送成功!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FeedbackActivity.this, "error!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Send hides the keyboard before sending; back finishes the activity.
        switch (v.getId()) {
            case R.id.tv_send:
                hideKeyboard();
                sendMessage();
                break;
            case R.id.topBar_back:

                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        messageInput = (EditText)this.findViewById(R.id.edit_feedback);
        messageList = (ListView)this.findViewById(R.id.lv_feedback_list);
        sendButton =  this.findViewById(R.id.tv_send);

        sendButton.setOnClickListener(this);

// 标题
        backButton = (TextView) findViewById(R.id.topBar_back);
        titleView = (TextView) findViewById(R.id.topBar_pageTitle);
        rightTitleView = (TextView) findViewById(R.id.topBar_rightTitle);


        backButton.setOnClickListener(this);



        titleView.setText("意见反馈");

        conversation = EMChatManager.getInstance().getConversation(serviceId);

        adapter = new MessageListAdapter(this);


        messageList.setAdapter(adapter);



        // Priority 3 puts this receiver ahead of lower-priority ones; since it aborts the
        // broadcast, those never see the message while this screen is registered.
        receiver = new NewMessageBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(3);
        registerReceiver(receiver, intentFilter);
        // Called only after the receiver is registered, so the SDK is marked initialised once this
        // screen can take new messages.
        EMChat.getInstance().setAppInited();
    }


    @Override
    protected void onDestroy() {
        // 注销广播接收者

        unregisterReceiver(receiver);
        // Pairs with registerReceiver in onCreate; without it the receiver, which holds this
        // activity, would stay registered after the screen closes.
        super.onDestroy();
    }


}
