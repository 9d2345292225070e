// Stand-in for an EaseMob chat 2.x message.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EMMessage {
    final String msgId = UUID.randomUUID().toString();
    final List<MessageBody> bodies = new ArrayList<>();
    ChatType chatType;
    String to;

    public enum Type {
        TXT
    }

    public enum ChatType {
        Chat, GroupChat
    }

    /**
     * The type is ignored, so the message records neither type nor direction, unlike the real
     * factory method.
     */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage();
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void addBody(MessageBody body) {
        bodies.add(body);
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public MessageBody getBody() {
        return bodies.isEmpty() ? null : bodies.get(0);
    }

    public String getTo() {
        return to;
    }
}
