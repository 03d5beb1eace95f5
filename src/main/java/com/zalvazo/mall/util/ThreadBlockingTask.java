/*
 * Runs doInBackground on its own thread, then delivers onPostExecute on the thread that created
 * the task. Subclasses set msg and type to report the outcome. execute stores the params and posts
 * onPreExecute followed by start to that creating thread.
 */
package com.zalvazo.mall.util;

import android.os.Handler;

/**
 * 在后台线程执行、在创建时所在线程回调的异步任务
 */
public abstract class ThreadBlockingTask<Params, Progress, Result> extends Thread {

	public ThreadBlockingTask() {
		// Binds to the constructing thread's Looper, so the task must be created on a thread that
		// has one.
		handler = new Handler();
	}

	Handler handler = null;

	protected String		 msg;
	protected String		type;

	/**
	 * @return 错误消息
	 */
	public String getMsg() {
		return StringUtils.isNotBlank(msg) ? msg : "网络异常";
	}

	/**
	 * @return 是否调用成功
	 */
	public boolean isOk() {
		// Success only when a subclass has set type to exactly "1".
		return "1".equals(type);
	}

	/**
	 * 耗时任务
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * 异步任务之前
	 *
	 */
	protected void onPreExecute() {

	}
	Params[] params;
	public void run() {
		final Result result = doInBackground(params);
		handler.post(new Runnable() {
			@Override
			public void run() {
				onPostExecute(result);
			}
		});

	}

	/**
	 * 异步任务完成
	 *
	 * @param result
	 */
	protected void onPostExecute(Result result) {

	}

	/***
	 * 启动异步线程
	 *
	 * @param params
	 */
	public void execute(Params... params) {
		this.params = params;
		handler.post(new Runnable() {
			@Override
			public void run() {
				onPreExecute();
				// A Thread can start only once, so a second execute throws
				// IllegalThreadStateException on the handler's thread.
				start();
			}
		});
	}

}
