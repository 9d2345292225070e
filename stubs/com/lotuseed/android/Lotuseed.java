// Stand-in for the Lotuseed analytics SDK: logs the events.
package com.lotuseed.android;

import android.content.Context;
import android.util.Log;

public class Lotuseed {
    public static void init(Context context) {
        Log.d("Lotuseed", "init");
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void onResume(Context context) {
        Log.d("Lotuseed", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("Lotuseed", "pause " + context.getClass().getSimpleName());
    }

    public static void onPageViewBegin(String page) {
        Log.d("Lotuseed", "page begin " + page);
    }

    public static void onPageViewEnd(String page) {
        Log.d("Lotuseed", "page end " + page);
    }
}
