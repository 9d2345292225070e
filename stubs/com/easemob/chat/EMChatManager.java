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

    /**
     * The password is never checked, no account from createAccountOnServer is needed, and
     * onSuccess runs at once on the calling thread; the real login verifies with the server and
     * answers later on another thread.
     */
    public void login(String user, String password, EMCallBack callback) {
        synchronized (this) {
            currentUser = user;
        }
        callback.onSuccess();
    }

    /**
     * Does nothing, since conversations live only in memory here; the real call loads them from
     * the local database.
     */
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

    /**
     * The callback runs at once on the calling thread, unlike the real send, which reports after
     * the server answers.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        if (message.chatType == EMMessage.ChatType.GroupChat) {
            // no groups are kept here, so a group message reaches no one
            callback.onError(-1, "group not found: " + message.to);
            return;
        }
        synchronized (this) {
            messages.put(message.msgId, message);
        }
        callback.onSuccess();
    }

    /** Test/start hook: a text message from `from` reaches this device: stored, then the SDK's ordered new-message broadcast. */
    public void receiveMessage(Context context, String from, String text) {
        receiveMessage(context, from, null, text);
    }

    /** The same for a message that `from` sent to the group `groupId` (null: to this device's user). */
    public void receiveMessage(Context context, String from, String groupId, String text) {
        EMMessage message = new EMMessage();
        message.addBody(new TextMessageBody(text));
        message.chatType = groupId == null ? EMMessage.ChatType.Chat : EMMessage.ChatType.GroupChat;
        synchronized (this) {
            message.to = groupId == null ? currentUser : groupId;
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
