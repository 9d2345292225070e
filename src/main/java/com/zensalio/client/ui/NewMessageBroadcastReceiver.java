/*
 * Receives the chat SDK's new-message broadcast on behalf of FeedbackActivity and stops it from
 * travelling further. It looks the message up by the "msgid" extra, adds it to the conversation of
 * its sender (or of its group, for group chats), refreshes the activity's list and scrolls to the
 * last row.
 */
package com.zensalio.client.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

class NewMessageBroadcastReceiver extends BroadcastReceiver {
    final FeedbackActivity activity;

    NewMessageBroadcastReceiver(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Aborting keeps lower-priority receivers of this ordered broadcast from handling the same
        // message.
        abortBroadcast();

        // 消息id
        String msgId = intent.getStringExtra("msgid");

        String from = intent.getStringExtra("from");
        EMMessage message = EMChatManager.getInstance().getMessage(msgId);

        // 如果是群聊消息，获取到group id
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            // Group messages are filed under the group id returned by getTo, not under the sending
            // member.
            from = message.getTo();
        }
        EMConversation conversation = EMChatManager.getInstance().getConversation(from);

        if (from.equals(from)) {

            conversation.addMessage(message);

            activity.adapter.notifyDataSetChanged();
            activity.messageList.setAdapter(activity.adapter);
            activity.messageList.setSelection(activity.messageList.getCount() -1);


        }


    }
}
