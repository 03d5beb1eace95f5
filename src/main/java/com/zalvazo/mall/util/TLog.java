/*
 * Logs info messages under one fixed tag.
 */
package com.zalvazo.mall.util;

import android.util.Log;

public class TLog {
	private static final String TAG = "zalvazo";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
