/*
 * A handle to one function the page passed in. apply runs that function in the WebView by its
 * queue index, and the weak reference lets the WebView be collected while the callback is still
 * held.
 */
package com.zalvazo.mall.ui.web;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;

/**
 * 页面传来的js函数，apply时在页面中执行
 */
public class JsCallback {
	private final WeakReference<WebView> webViewRef;
	private final String injectedName;
	private final int index;

	public JsCallback(WebView view, String injectedName, int index) {
		this.webViewRef = new WeakReference<WebView>(view);
		this.injectedName = injectedName;
		this.index = index;
	}

	public void apply(Object... args) throws JsCallbackException {
		WebView view = webViewRef.get();
		if (view == null) {
			throw new JsCallbackException("the WebView of this callback is gone");
		}
		// Builds javascript:<name>.callback(<index>,<args as JSON>); for example index 2 with
		// argument "1" gives callback(2,"1"). Callers run this on the main thread, because loadUrl
		// is a WebView call.
		StringBuilder script = new StringBuilder("javascript:").append(injectedName)
				.append(".callback(").append(index);
		for (Object arg : args) {
			script.append(',').append(JSON.toJSONString(arg));
		}
		view.loadUrl(script.append(')').toString());
	}

	public static class JsCallbackException extends Exception {
		public JsCallbackException(String msg) {
			super(msg);
		}
	}
}
