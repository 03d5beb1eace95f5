/*
 * Shows short toasts with the application context, so they work without an activity.
 */
package com.zalvazo.mall.util;

import android.widget.Toast;

import com.zalvazo.mall.WsApplication;

public class ToastUtil {
	public static void show(String msg){
		Toast.makeText(WsApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void showMessage (String msg) {
		Toast.makeText(WsApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * This overload takes a string resource id rather than text.
	 */
	public static void showMessage (int msg) {
		Toast.makeText(WsApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}
}
