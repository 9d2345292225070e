/*
 * Groups unrelated static helpers: converting dip to pixels, reading the app's version code and
 * checking for a connected network.
 */
package com.galdarel.zkyutils.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DensityUtils {
	public static int dipToPx(Context context, float dipValue) {
		// Adding 0.5 before truncation rounds positive values to the nearest pixel: 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 0 when the package info cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network yields null, which counts as unavailable.
		return info != null && info.isConnected();
	}
}
