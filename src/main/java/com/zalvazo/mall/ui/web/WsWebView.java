/*
 * A WebView preconfigured for the mall pages, with JavaScript, DOM storage, caching and
 * geolocation enabled, and with InjectedChromeClient and MyWebviewClient installed. Every
 * constructor runs initViews, which calls initConfig; that sets the WebSettings and then creates
 * both clients. The one-argument loadUrl adds a "mobileclient" header to every request and a
 * "token" header only for URLs on the app host. The token header comes from a static map that all
 * instances share. callFunction runs page JavaScript through that same loadUrl.
 */
package com.zalvazo.mall.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.ui.base.BaseFragment;
import com.zalvazo.mall.util.SharedPreferencesUtil;
import com.zalvazo.mall.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class WsWebView extends WebView {
	
	public WsWebView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		
	}

	public WsWebView (Context context) {
		super(context);
		initViews(context);
	} 

	public WsWebView (Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);

	}
	/**
	 * Null during construction, so the chrome client starts with no fragment until setCurFragment
	 * is called.
	 */
	protected BaseFragment fragmentui;
	private void initViews(Context context){
		init();
    	initConfig();
	}
	
	public InjectedChromeClient chromeClient = null;
	public MyWebviewClient viewClient = null;
	/**
	 * Also forwards the fragment to the existing chrome client, which needs it after construction.
	 */
	public void setCurFragment (BaseFragment fragmentui){
		this.fragmentui = fragmentui;
		if (chromeClient != null)
		chromeClient.setFragmentUi(fragmentui);
	}
	
	
	/**
	 * Static, so every instance shares it, and each one-argument loadUrl overwrites or drops its
	 * token entry.
	 */
	static Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
	static {
		additionalHttpHeaders.put("mobileclient", "android");
	}
	@Override
    public void loadUrl(String url) {
		String token = SharedPreferencesUtil.getString("USER_APP_TOKEN", "");
		if (StringUtils.isNotBlank(token) && url.startsWith(Net.getHost() + "/")) {
			additionalHttpHeaders.put("token",token);
		} else {
			additionalHttpHeaders.remove("token");
		}
        loadUrl(url, additionalHttpHeaders);
    }
	
	
    @Override
    public void loadUrl(String url,
    		Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

	@SuppressLint("SetJavaScriptEnabled")
	private void init () {

	}


	/**
	 * Builds a JavaScript call by wrapping each parameter in single quotes and joining them with
	 * commas; ("f", "a", "b") gives "javascript:f('a','b')". An empty array or null gives
	 * "javascript:f()".
	 */
	public void callFunction (String function, String... params) {
		if (params != null) {
			String paramsCtx = "";
			for (int i = 0; i < params.length; i++) {
				paramsCtx += "'" + params[i] + "'" + ",";
			}
			if (params.length > 0) {
				// Strips the trailing comma; skipped for an empty array, whose paramsCtx is still
				// "".
				paramsCtx = paramsCtx.substring(0, paramsCtx.length() - 1);
			}
			// 调用js中的函数：
			this.loadUrl("javascript:" + function + "(" + paramsCtx + ")");
		} else {
			this.loadUrl("javascript:" + function + "()");
		}
	
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initConfig () {
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		// 8 MB application cache.
		getSettings().setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小，8M
		getSettings().setSupportZoom(false);// 缩放
		getSettings().setAllowFileAccess(true);// 设置可以访问文件
		this.setMapTrackballToArrowKeys(false);
		getSettings().setSupportMultipleWindows(true);

		getSettings().setDefaultTextEncodingName("UTF-8");
		getSettings().setAppCacheEnabled(true);
		getSettings().setDatabaseEnabled(true);
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);	
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
		// 设置定位的数据库路径
		String dir = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
		getSettings().setGeolocationEnabled(true);
		// Geolocation data goes under the app's private "database" directory.
		getSettings().setGeolocationDatabasePath(dir);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setLoadsImagesAutomatically(true);
		
		getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On API 21 and above, an HTTPS page may not load HTTP subresources.
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		
		// Must run after the settings above; it installs the clients that carry this view's
		// routing and JS bridge.
		initInjectedChromeClient();
	
		
	}

	private void initInjectedChromeClient () {
		chromeClient = new InjectedChromeClient("wsapp", JSBrideScope.class);
		chromeClient.setFragmentUi(fragmentui);
		setWebChromeClient(chromeClient);
		viewClient = new MyWebviewClient(getContext());
		setWebViewClient(viewClient);
	}

}
