// Stand-in for xUtils 2 LogUtils: logs to android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void e(String content) {
        // The tag is fixed here; the real LogUtils builds it from the calling class and method.
        Log.e("LogUtils", content);
    }
}
