// Stand-in for the EaseMob chat 2.x entry point.
package com.easemob.chat;

import android.content.Context;
import android.util.Log;

public class EMChat {
    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        Log.i("EMChat", "chat stand-in ready");
    }

    /**
     * Ignores the flag here; EaseMob turns on SDK debug logging.
     */
    public void setDebugMode(boolean debug) {
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().currentUser != null;
    }

    public void setAppInited() {
    }
}
