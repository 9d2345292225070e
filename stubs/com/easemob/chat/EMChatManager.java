// Stand-in for the EaseMob chat 2.x sign-in and messaging service: accounts, conversations and messages in memory.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Set<String> accounts = new HashSet<>();
    private final Map<String, EMConversation> conversations = new HashMap<>();
    final Map<String, EMMessage> messages = new HashMap<>();
    String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    public synchronized void createAccountOnServer(String user, String password) throws EaseMobException {
        if (!accounts.add(user)) {
            throw new EaseMobException(-1015, "user already exists");
        }
    }

    public void login(String user, String password, EMCallBack callback) {
        synchronized (this) {
            currentUser = user;
        }
        callback.onSuccess();
    }

    public void loadAllConversations() {
    }

    public synchronized EMConversation getConversation(String username) {
        EMConversation c = conversations.get(username);
        if (c == null) {
            c = new EMConversation();
            conversations.put(username, c);
        }
        return c;
    }

    public void sendMessage(EMMessage message, EMCallBack callback) {
        synchronized (this) {
            messages.put(message.msgId, message);
        }
        callback.onSuccess();
    }

    /** Test/start hook: a text message from `from` reaches this device: stored, then the SDK's ordered new-message broadcast. */
    public void receiveMessage(Context context, String from, String text) {
        EMMessage message = new EMMessage();
        message.addBody(new TextMessageBody(text));
        synchronized (this) {
            message.to = currentUser;
            messages.put(message.msgId, message);
        }
        context.sendOrderedBroadcast(new Intent(getNewMessageBroadcastAction()).putExtra("msgid", message.msgId).putExtra("from", from), null);
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg";
    }

    public synchronized EMMessage getMessage(String msgId) {
        return messages.get(msgId);
    }
}
