// Stand-in for the Getui push client: a client id, the push switch and the service state; pushes
// reach the app's GetuiReceiver as the SDK's broadcasts (action 10002 client id, 10001 payload).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private String clientId;
    private boolean pushOn = true;
    private boolean serviceRunning;
    private int taskCount;

    public static PushManager getInstance() {
        return instance;
    }

    /** Starts the service; the client id, made once, is broadcast to the receiver. */
    public void initialize(Context context) {
        serviceRunning = true;
        // The id lasts only as long as this process, so every app start gets a new one; the real
        // client id persists across restarts.
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        context.sendBroadcast(toReceiver(context, 10002).putExtra("clientid", clientId));
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }

    public void stopService(Context context) {
        serviceRunning = false;
    }

    /** Test/start hook: a pushed message; delivered only while the service runs and push is on. */
    public boolean sendPayload(Context context, byte[] payload) {
        if (!serviceRunning || !pushOn) {
            return false;
        }
        taskCount++;
        context.sendBroadcast(toReceiver(context, 10001).putExtra("taskid", "task" + taskCount)
                .putExtra("messageid", clientId + "-" + taskCount).putExtra("payload", payload));
        return true;
    }

    private static Intent toReceiver(Context context, int action) {
        return new Intent().setClassName(context, context.getPackageName() + ".GetuiReceiver").putExtra("action", action);
    }
}
