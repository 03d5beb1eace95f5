/*
 * Drives page routing of the web view client and the page screen's header. Routing checks call
 * shouldOverrideUrlLoading directly and read what the app started. Shop pages open in ChildUI, the
 * login url opens LoginUI and tab root urls select a main screen tab. Whitelisted paths load in
 * place, and pages opened from a child page start for result. Other tests cover the token header,
 * title and progress handling, and header hiding on login pages.
 */
package com.zalvazo.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.ui.ChildUI;
import com.zalvazo.mall.ui.LoginUI;
import com.zalvazo.mall.ui.MainUI;
import com.zalvazo.mall.ui.web.MyWebviewClient;
import com.zalvazo.mall.ui.web.WsWebView;
import com.zalvazo.mall.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 (page routing), 6 (page screen) and 7 (login screen). */
public class PagesTest extends ShopTestBase {

	/**
	 * Builds a fully set-up ChildUI showing url.
	 */
	private ChildUI child(String url) {
		return start(ChildUI.class, new Intent(app, ChildUI.class).putExtra("url", url));
	}

	private String startedClass() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Consumes the next started intent, so each check sees only what the step before started;
		// null if nothing was started.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void mainScreenPagesOpenInChildLoginAndTabRootsAreRouted() {
		ActivityController<MainUI> controller = Robolectric.buildActivity(MainUI.class).setup();
		MainUI main = controller.get();
		WsWebView home = (WsWebView) MainTabsTest.visibleWebView(main);
		MyWebviewClient client = home.viewClient;

		// True means the client took over the load; the url goes to a new ChildUI as its url
		// extra.
		assertTrue(client.shouldOverrideUrlLoading(home, Net.getHost() + "/goods/list.htm"));
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(ChildUI.class.getName(), page.getComponent().getClassName());
		assertEquals(Net.getHost() + "/goods/list.htm", page.getStringExtra("url"));

		// A tab root url is not opened as a page; it switches the main screen to tab 4 once the
		// looper runs.
		client.shouldOverrideUrlLoading(home, Net.getTab4Url());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getResources().getColor(R.color.tab_menu_active), ((TextView) main.findViewById(R.id.tab4_tv)).getCurrentTextColor());

		client.shouldOverrideUrlLoading(home, Net.getLoginUrl());
		assertEquals(LoginUI.class.getName(), startedClass());

		controller.pause();
		ChildUI child = child(Net.getHost() + "/goods/list.htm");
		// From a child page, with the main screen paused, a tab root url goes out as an intent to
		// MainUI carrying index 3.
		child.webView.viewClient.shouldOverrideUrlLoading(child.webView, Net.getTab3Url());
		shadowOf(Looper.getMainLooper()).idle();
		Intent tab = shadowOf(app).getNextStartedActivity();
		assertEquals(MainUI.class.getName(), tab.getComponent().getClassName());
		assertEquals(3, tab.getIntExtra("index", 0));
	}

	@Test
	public void childPagesOpenForResultWhitelistLoadsInPlaceAndErrorsShow404() {
		ChildUI child = child(Net.getHost() + "/goods/list.htm");
		MyWebviewClient client = child.webView.viewClient;
		// The whitelist is stored as a JSON array of paths; a url on that path loads in the same
		// view and starts nothing.
		SharedPreferencesUtil.putString("WHITEURL_LIST_JSON", "[\"/goods/detail.htm\"]");
		client.shouldOverrideUrlLoading(child.webView, Net.getHost() + "/goods/detail.htm?id=1");
		assertEquals(Net.getHost() + "/goods/detail.htm?id=1", lastUrl(child.webView));
		assertNull(startedClass());

		// A shop url off the whitelist from a child page starts another ChildUI for result with
		// request code 11.
		client.shouldOverrideUrlLoading(child.webView, Net.getHost() + "/order/list.do");
		ShadowActivity.IntentForResult forResult = shadowOf(child).getNextStartedActivityForResult();
		assertEquals(11, forResult.requestCode);
		assertEquals(Net.getHost() + "/order/list.do", forResult.intent.getStringExtra("url"));

		// A load error shows a toast and replaces the page with the bundled 404 asset.
		client.onReceivedError(child.webView, -2, "offline", Net.getHost() + "/order/list.do");
		assertEquals("网络中断了！", ShadowToast.getTextOfLatestToast());
		assertEquals("file:///android_asset/404.html", lastUrl(child.webView));
	}

	@Test
	public void theLoginTokenGoesOnlyToShopPagesWhileStoredAndMixedContentIsRefused() {
		// The stored token goes out as a token header only for the shop host, and once preferences
		// are cleared no header is sent even there.
		SharedPreferencesUtil.putString("USER_APP_TOKEN", "token-1001");
		WsWebView view = child(Net.getHost() + "/goods/list.htm").webView;
		assertEquals("token-1001", shadowOf(view).getLastAdditionalHttpHeaders().get("token"));
		view.loadUrl("http://other.example/page.htm");
		assertNull(shadowOf(view).getLastAdditionalHttpHeaders().get("token"));
		view.loadUrl(Net.getHost() + "/goods/list.htm");
		SharedPreferencesUtil.clearSharedPreferences(app);
		view.loadUrl(Net.getHost() + "/goods/list.htm");
		assertNull(shadowOf(view).getLastAdditionalHttpHeaders().get("token"));
		// Mixed content is never allowed, so an https page does not load http resources.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
	}

	@Test
	public void pageScreenFollowsTitleProgressAndButtons() {
		ActivityController<ChildUI> controller = Robolectric.buildActivity(ChildUI.class,
				new Intent(app, ChildUI.class).putExtra("url", Net.getHost() + "/goods/list.htm")).setup();
		ChildUI child = controller.get();
		assertEquals(Net.getHost() + "/goods/list.htm", lastUrl(child.webView));
		assertEquals(View.VISIBLE, child.topPanel.getVisibility());

		// The title splits at the underscore: the part before becomes the header title and the
		// part after a visible right text button.
		child.webView.chromeClient.onReceivedTitle(child.webView, "我的订单_编辑");
		assertEquals("我的订单", child.titleTv.getText().toString());
		assertEquals("编辑", child.rightTv.getText().toString());
		assertEquals(View.VISIBLE, child.rightTv.getVisibility());
		// The searchicon suffix shows the search icon instead, and clicking it calls
		// rightBtnClick() in the page.
		child.webView.chromeClient.onReceivedTitle(child.webView, "商品_searchicon");
		assertEquals(View.VISIBLE, child.rightImg.getVisibility());
		assertEquals(R.drawable.icon_header_search, shadowOf(child.rightImg.getDrawable()).getCreatedFromResId());
		child.rightImg.performClick();
		assertEquals("javascript:rightBtnClick()", lastUrl(child.webView));

		// The bar stays visible below 100 (50 and 95) and is hidden at 100.
		child.webView.chromeClient.onProgressChanged(child.webView, 50);
		assertEquals(View.VISIBLE, child.progressBar.getVisibility());
		assertEquals(50, child.progressBar.getProgress());
		child.webView.chromeClient.onProgressChanged(child.webView, 95);
		assertEquals(View.VISIBLE, child.progressBar.getVisibility());
		child.webView.chromeClient.onProgressChanged(child.webView, 100);
		assertEquals(View.GONE, child.progressBar.getVisibility());

		child.findViewById(R.id.return_btn).performClick();
		assertTrue(child.isFinishing());
		// Destroying the screen clears the static ChildUI instance.
		controller.destroy();
		assertNull(ChildUI.getInstance());
	}

	@Test
	public void loginPagesHideTheHeader() {
		// The login url with a query still hides the header.
		assertEquals(View.GONE, child(Net.getLoginUrl() + "?from=cart").topPanel.getVisibility());

		// LoginUI needs no url extra; it loads the login url itself.
		LoginUI login = start(LoginUI.class, new Intent(app, LoginUI.class));
		assertEquals(Net.getLoginUrl(), lastUrl(login.webView));
		assertEquals(View.GONE, login.topPanel.getVisibility());
	}
}
