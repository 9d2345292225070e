/*
 * Shows the given text as a short-duration toast.
 */
package com.galdarel.zkyutils.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
