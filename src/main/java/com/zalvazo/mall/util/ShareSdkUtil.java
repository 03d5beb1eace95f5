/*
 * Opens the ShareSDK one-key share panel with a title, text, link and image, and reports the
 * outcome to a page function passed in from JavaScript.
 */
package com.zalvazo.mall.util;

import android.content.Context;

import com.zalvazo.mall.ui.web.JsCallback;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 分享：结果以 1 成功、-1 失败、0 取消 交给页面回调
 */
public class ShareSdkUtil {

	public static void showShare(Context context, String title, String description, String url,
			String shareImg, final JsCallback callback) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setText(description);
		oks.setUrl(url);
		oks.setImageUrl(shareImg);
		// Each outcome goes through answer, which moves it to the main thread before the WebView
		// is touched.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				answer(callback, "1");
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				answer(callback, "-1");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				answer(callback, "0");
			}
		});
		oks.show(context);
	}

	/**
	 * Posting to the main thread is needed because JsCallback.apply calls WebView.loadUrl. A null
	 * callback is skipped, and a WebView that is already gone is only logged.
	 */
	private static void answer(final JsCallback callback, final String code) {
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					try {
						// For example, a completed share makes the page run its queued function
						// with "1".
						callback.apply(code);
					} catch (JsCallback.JsCallbackException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
