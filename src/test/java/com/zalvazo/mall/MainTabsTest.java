/*
 * Checks the main screen's four tabs. A click on a tab panel loads that tab's URL into the visible
 * WebView and marks only that tab active, by text color and selected icon. Header buttons run page
 * functions, new intents select a tab with a given url, and a page result reloads the shown tab.
 * The back key toasts once, then ends the app. The arrays are indexed by tab from 0, and
 * visibleWebView() finds the page of whichever tab container is shown.
 */
package com.zalvazo.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.ui.MainUI;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** Job 2: the main screen's tabs, their buttons and the back key. */
public class MainTabsTest extends ShopTestBase {
	/**
	 * The four arrays are parallel: index i holds tab i+1's panel, label, icon and selected icon
	 * drawable.
	 */
	static final int[] PANELS = {R.id.tab1_panel, R.id.tab2_panel, R.id.tab3_panel, R.id.tab4_panel};
	static final int[] TEXTS = {R.id.tab1_tv, R.id.tab2_tv, R.id.tab3_tv, R.id.tab4_tv};
	static final int[] IMGS = {R.id.tab1_img, R.id.tab2_img, R.id.tab3_img, R.id.tab4_img};
	static final int[] SEL = {R.drawable.icon_home_sel, R.drawable.icon_classify_sel, R.drawable.icon_shopcart_sel, R.drawable.icon_user_sel};

	/**
	 * Returns the ws_webview inside the first visible child of the tab content area, and fails if
	 * no child is visible.
	 */
	static WebView visibleWebView(MainUI main) {
		android.view.ViewGroup content = (android.view.ViewGroup) main.findViewById(R.id.fragment_content_main);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == android.view.View.VISIBLE) {
				return (WebView) content.getChildAt(i).findViewById(R.id.ws_webview);
			}
		}
		throw new AssertionError("no tab shown");
	}

	@Test
	public void tabsLoadTheirPagesAndMarkTheChosenOne() {
		MainUI main = start(MainUI.class, null);
		assertEquals(Net.getTab1Url(), lastUrl(visibleWebView(main)));
		String[] urls = {Net.getTab1Url(), Net.getTab2Url(), Net.getTab3Url(), Net.getTab4Url()};
		// The order 1, 2, 3, 0 visits every tab and ends on the first one, built at start.
		for (int tab : new int[] {1, 2, 3, 0}) {
			main.findViewById(PANELS[tab]).performClick();
			// The tab switch completes on the looper, so it is run before the url is read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(urls[tab], lastUrl(visibleWebView(main)));
			for (int i = 0; i < 4; i++) {
				int color = ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor();
				int res = shadowOf(((ImageView) main.findViewById(IMGS[i])).getDrawable()).getCreatedFromResId();
				// For each tab exactly one index shows the active color and selected icon; with
				// tab 2 chosen, index 2 matches and 0, 1 and 3 do not.
				assertEquals(i == tab, color == main.getResources().getColor(R.color.tab_menu_active));
				assertEquals(i == tab, res == SEL[i]);
			}
		}
	}

	@Test
	public void newIntentSelectsTabWithUrlAndHeaderButtonsCallThePage() {
		ActivityController<MainUI> controller = Robolectric.buildActivity(MainUI.class).setup();
		MainUI main = controller.get();
		main.findViewById(R.id.search_btn).performClick();
		assertEquals("javascript:search();", lastUrl(visibleWebView(main)));

		main.findViewById(R.id.tab3_panel).performClick();
		clickRight(main);
		assertEquals("javascript:rightBtnClick()", lastUrl(visibleWebView(main)));
		main.findViewById(R.id.tab4_panel).performClick();
		clickRight(main);
		assertEquals("javascript:setting()", lastUrl(visibleWebView(main)));

		// The index extra counts tabs from 1, unlike the arrays: index 2 goes with the tab-2 url
		// and index 3 with tab 3.
		controller.newIntent(new Intent(app, MainUI.class).putExtra("index", 2).putExtra("url", Net.getTab2Url() + "?cat=5"));
		assertEquals(Net.getTab2Url() + "?cat=5", lastUrl(visibleWebView(main)));
		controller.newIntent(new Intent(app, MainUI.class).putExtra("index", 3).putExtra("url", Net.getTab3Url() + "?id=7"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Net.getTab3Url() + "?id=7", lastUrl(visibleWebView(main)));
		assertEquals(main.getResources().getColor(R.color.tab_menu_active), ((TextView) main.findViewById(R.id.tab3_tv)).getCurrentTextColor());
	}

	@Test
	public void pageResultRefreshesTheShownTab() {
		MainUI main = start(MainUI.class, null);
		// Switching to tab 2 and back makes the first tab the shown one again.
		main.findViewById(R.id.tab2_panel).performClick();
		main.findViewById(R.id.tab1_panel).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The search click leaves a javascript: url as the last load, so the check below passes
		// only if the result reloads the tab url.
		main.findViewById(R.id.search_btn).performClick();
		Intent page = new Intent(app, com.zalvazo.mall.ui.ChildUI.class);
		main.startActivityForResult(page, 11);
		shadowOf(main).receiveResult(page, android.app.Activity.RESULT_OK, new Intent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Net.getTab1Url(), lastUrl(visibleWebView(main)));
	}

	static void clickRight(MainUI main) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((android.view.View) visibleWebView(main).getParent()).findViewById(R.id.right_tv).performClick();
	}

	@Test
	public void backOnceToastsTwiceEndsTheApp() {
		MainUI main = start(MainUI.class, null);
		// The first back press is consumed and only shows a toast.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次, 退出程序", ShadowToast.getTextOfLatestToast());
		// A security manager that turns System.exit into a SecurityException lets the test read
		// exit code 0 without the JVM ending; other permission checks pass, and the old manager is
		// restored in finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the app did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// As exit throws here, the screen must have been finished before the exit call.
		assertTrue(main.isFinishing());
	}
}
