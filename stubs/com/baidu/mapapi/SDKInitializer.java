// Stand-in for the Baidu map SDK's initializer: the map stand-in needs no native engine.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
    public static void initialize(Context context) {
        Log.i("SDKInitializer", "map stand-in ready");
    }
}
