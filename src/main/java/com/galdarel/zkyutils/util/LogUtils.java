/*
 * Wraps android.util.Log with global switches, so verbose and debug messages reach the log only
 * while their public flag is true.
 */
package com.galdarel.zkyutils.util;

import android.os.Environment;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
    /**
     * Public and mutable; a change at runtime takes effect on the next verbose call.
     */
    public static boolean verboseEnabled = true;
    /**
     * Copied once at class initialization; later changes to verboseEnabled do not update it.
     */
    public static boolean debugEnabled = verboseEnabled;
    private static Date startDate = new Date();
    private static SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    private static String logDirectory = Environment.getExternalStorageDirectory() + "/examplecorp/person/log/";

    public static void verbose(String tag, String message) {
        // Output is dropped unless the flag is set.
        if (verboseEnabled) {
            Log.v(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        // Checks debugEnabled, which changes independently of verboseEnabled after class
        // initialization.
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

}
