/*
 * Keeps the Toast made on the first call in a static field; later calls only change its text and
 * duration and call show again.
 */
package com.garlevel.jsdb.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * 只用一个 Toast 显示提示，新提示替换正在显示的提示而不排队
 */
public class MyToast {

	private static Toast toast;

	public static void showToast(Context context, int resId, int duration) {
		if (toast == null) {
			// The application context is used because the Toast outlives any single Activity in
			// the static field.
			toast = Toast.makeText(context.getApplicationContext(), resId, duration);
		} else {
			toast.setText(resId);
			toast.setDuration(duration);
		}
		toast.show();
	}
}
