/*
 * Routes every page navigation in the app's WebViews to the right screen and shows a local error
 * page when a load fails. shouldOverrideUrlLoading sorts each URL: a login URL sends the user to
 * the login flow, the four tab-root URLs switch the MainUI tab through selectItem, and other page
 * URLs open a ChildUI activity. Anything not handed off is loaded in the same view. The client
 * reaches the activities through static instances (MainUI.getInstance, ChildUI.getInstance,
 * MainUI.isFront) rather than holding references to them.
 */
package com.zalvazo.mall.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvazo.mall.WsApplication;
import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.ui.ChildUI;
import com.zalvazo.mall.ui.LoginUI;
import com.zalvazo.mall.ui.MainUI;
import com.zalvazo.mall.ui.base.BaseFragmentUI;
import com.zalvazo.mall.util.TLog;
import com.zalvazo.mall.util.TaskExecutor;

@SuppressLint("NewApi")
public class MyWebviewClient extends WebViewClient {
	Context		  context;
	BaseFragmentUI activity;

	/**
	 * activity stays null unless the context is a BaseFragmentUI, and onReceivedError then skips
	 * its toast.
	 */
	public MyWebviewClient (Context context) {
		this.context = context;
		if (context instanceof BaseFragmentUI) {
			activity = (BaseFragmentUI) context;

		}
	}

	@Override
	public void onPageFinished (WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted (WebView view, String url, Bitmap favicon) {
		if (activity != null) {

		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onLoadResource (WebView view, String url) {
		super.onLoadResource(view, url);
	}

	/**
	 * Always returns true, so the WebView never navigates on its own: each URL is either handed to
	 * another activity here or loaded explicitly with view.loadUrl at the end.
	 */
	@Override
	public boolean shouldOverrideUrlLoading (WebView view, String url) {
		TLog.i("shouldOverrideUrlLoading:" + "url:" + url);

		boolean isroot = false;
		if (url.contains("account/login.htm") || url.contains("/account/login.htm")) {

			// Inside LoginUI the login page is simply swallowed; elsewhere the login flow starts
			// and MainUI is reset to tab 1.
			if (!(view.getContext() instanceof LoginUI)) {
				WsApplication.getInstance().toLogin(false);
				MainUI.getInstance().setSelectItem(1, Net.getTab1Url());
			}
			return true;

		}
		// 首页
		else if (url.contains("/app/home.htm")) {
			selectItem(view, 1, url);
			// isroot keeps tab-root URLs out of the ChildUI branch below, so after the tab switch
			// they still reach view.loadUrl at the end.
			isroot = true;
		}
		// 分类
		else if (url.contains("/app/classify.htm")) {
			selectItem(view, 2, url);
			isroot = true;
		}
		// 购物车
		else if (url.contains("/cart/home.htm")) {
			selectItem(view, 3, url);
			isroot = true;
		}
		// 我的
		else if (url.contains("/user/myCenter.htm")) {
			selectItem(view, 4, url);
			isroot = true;
		}

		// For example, "…/goods/detail.htm" viewed from MainUI always opens a new ChildUI with the
		// URL in the "url" extra; the tabs themselves never navigate to sub-pages.
		if ((url.contains(".do") || url.contains(".jsp") || url.contains(".html") || url.contains(".htm")) && !isroot) {
			TLog.i("class_name:" + view.getContext().getClass());
			if (view.getContext() instanceof MainUI) {
				Intent intent = new Intent(view.getContext(), ChildUI.class);
				intent.putExtra("url", url);
				view.getContext().startActivity(intent);
				TLog.i("跳转 ChildUI");
				return true;
			}

			boolean isNoJumpUrl = Net.isNoJumpUrl(url);
			
			
			// Outside MainUI, a new ChildUI opens unless Net marks the URL as no-jump or the URL
			// matches the current ChildUI's URL; in either of those cases it loads in place below.
			if (! isNoJumpUrl && (null == ChildUI.getInstance() || !url.equals(ChildUI.getInstance().getUrl()))){
				TLog.i("跳转 ChildUI");
				Intent intent = new Intent(view.getContext(), ChildUI.class);
				intent.putExtra("url", url);
				
				// A ChildUI launches the next ChildUI for a result; any other context starts it
				// plainly.
				if (view.getContext() instanceof ChildUI) {
					ChildUI cu = (ChildUI) view.getContext();
					cu.startActivityForResult(intent, 11);
				}else{
					view.getContext().startActivity(intent);
				}
				
				return true;
			}
		}

		TLog.i("loadUrl:" + url);

		view.loadUrl(url);

		return true;

	}

	/**
	 * Runs on the UI thread. If MainUI is not in front, it is started with the tab index and URL
	 * as extras; otherwise the running MainUI switches tabs directly.
	 */
	public void selectItem (final WebView view, final int index, final String url) {
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			public void run () {
				if (!MainUI.isFront) {
					if (view.getContext() instanceof ChildUI) {

					}
					Intent intent = new Intent(view.getContext(), MainUI.class);
					intent.putExtra("url", url);
					intent.putExtra("index", index);
					view.getContext().startActivity(intent);
				} else {
					MainUI.getInstance().setSelectItem(index, url);
				}
			}
		});

	}

	// 页面加载错误回调
	@Override
	public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
		TLog.i("onReceivedError");
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (activity != null) {
			activity.showToastMsg("网络中断了！");
		}
		// Clearing the history means pressing back does not return to the failed page before the
		// bundled 404 asset loads.
		view.stopLoading();// 停止加载当前页面
		view.clearView();// 不显示当前页面
		view.clearHistory();// 清除网页访问历史
		view.loadUrl("file:///android_asset/404.html");
	}

	@Override
	public void doUpdateVisitedHistory (WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}

}
