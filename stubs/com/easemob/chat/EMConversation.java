// Stand-in for an EaseMob chat 2.x conversation.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    final List<EMMessage> messageList = new ArrayList<>();

    EMConversation() {
    }

    public List<EMMessage> getAllMessages() {
        return messageList;
    }

    public void addMessage(EMMessage message) {
        messageList.add(message);
        EMChatManager m = EMChatManager.getInstance();
        synchronized (m) {
            m.messages.put(message.msgId, message);
        }
    }
}
