/*
 * All keys live in one private preferences file. getString and putString use the application
 * instance, so they only work after WsApplication.onCreate.
 */
package com.zalvazo.mall.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvazo.mall.WsApplication;

/**
 * 本地键值存储
 */
public class SharedPreferencesUtil {
	private static final String NAME = "zalvazo_mall";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return getPreferences(WsApplication.getInstance()).getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously, so the value is stored before the method returns; this
		// matters to the crash handler, which saves its log just before the process dies.
		getPreferences(WsApplication.getInstance()).edit().putString(key, value).commit();
	}

	public static void clearSharedPreferences(Context context) {
		// Removes every key, including the saved crash log and the URL whitelist.
		getPreferences(context).edit().clear().commit();
	}
}
