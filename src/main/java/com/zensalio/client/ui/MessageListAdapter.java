/*
 * Reads the activity's conversation on every call instead of keeping a copy, so the count and rows
 * follow new messages once notifyDataSetChanged is called. Each row uses the platform's one-line
 * text layout. Only text bodies show their message.
 */
package com.zensalio.client.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;

/**
 * Lists the messages of the activity's conversation, one text row each, read live on every call.
 */
public class MessageListAdapter extends BaseAdapter {
    private final FeedbackActivity activity;

    MessageListAdapter(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The message list is fetched anew on each call, so this count reflects the conversation
        // at the moment the list asks.
        return activity.conversation.getAllMessages().size();
    }

    @Override
    public EMMessage getItem(int position) {
        return activity.conversation.getAllMessages().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, which the cast below relies on;
            // recycled rows are reused unchanged.
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // Image, voice and other non-text bodies get an empty string, so a recycled row drops its
        // old text.
        MessageBody body = getItem(position).getBody();
        ((TextView) convertView).setText(body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : "");
        return convertView;
    }
}
