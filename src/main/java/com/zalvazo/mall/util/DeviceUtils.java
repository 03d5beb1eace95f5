/*
 * Reads the device's ANDROID_ID through the application instance, and the app's version code from
 * the package manager.
 */
package com.zalvazo.mall.util;

import android.content.Context;
import android.provider.Settings;

import com.zalvazo.mall.WsApplication;

public class DeviceUtils {

	public static String getDeviceId() {
		return Settings.Secure.getString(WsApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			// Any lookup failure gives 0 instead of an exception.
			return 0;
		}
	}
}
