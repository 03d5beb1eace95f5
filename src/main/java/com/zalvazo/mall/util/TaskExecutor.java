/*
 * Posts tasks to the main looper from any thread, either at once or after a delay.
 */
package com.zalvazo.mall.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行任务
 */
public class TaskExecutor {

	private static Handler uiHandler() {
		// A new Handler is made for each call, but all of them share the main looper, so tasks
		// still run in the order they were posted.
		return new Handler(Looper.getMainLooper());
	}

	public static void runTaskOnUiThread(Runnable task) {
		uiHandler().post(task);
	}

	public static void scheduleTaskOnUiThread(long delayMillis, Runnable task) {
		uiHandler().postDelayed(task, delayMillis);
	}
}
