// Stand-in for the Bonree APM agent: logs its start.
package com.bonree.agent.android;

import android.content.Context;
import android.util.Log;

public class Bonree {
    private final String token;
    private boolean location;

    private Bonree(String token) {
        this.token = token;
    }

    public static Bonree withApplicationToken(String token) {
        return new Bonree(token);
    }

    public Bonree withLocationServiceEnabled(boolean enabled) {
        location = enabled;
        return this;
    }

    public void start(Context context) {
        Log.d("Bonree", "start token=" + token + " location=" + location);
    }
}
