/*
 * Exercises the page bridge of a page screen by running the page's script in Rhino. loadPage()
 * opens ChildUI on a shop page and builds a global scope whose window is itself. Its prompt()
 * passes the text to the view's chrome client onJsPrompt and returns the reply, as a WebView
 * would. Half progress is then signalled so the app loads its injection script as a javascript:
 * url, which runLoadedScript() evaluates. Tests call wsapp methods through js(); callbackGot()
 * covers answers that arrive later as another loaded url.
 */
package com.zalvazo.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.ui.ChildUI;
import com.zalvazo.mall.ui.web.WsWebView;
import com.zalvazo.mall.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Jobs 9 and 10: the page side runs in Rhino. It gets the script that the app injects while the page
 * loads, and its prompt() is answered by the app's chrome client, as a WebView does.
 */
public class BridgeTest extends ShopTestBase {
	ChildUI child;
	WsWebView view;
	Context cx;
	/**
	 * Global scope of the page, shared by every js() call in one test, so values like got persist
	 * between calls.
	 */
	Scriptable page;

	@Before
	public void loadPage() {
		child = start(ChildUI.class, new Intent(app, ChildUI.class).putExtra("url", Net.getHost() + "/goods/list.htm"));
		view = child.webView;
		cx = Context.enter();
		// Level -1 makes Rhino interpret scripts instead of compiling them to classes.
		cx.setOptimizationLevel(-1);
		page = cx.initStandardObjects();
		// Script that uses window.x then reaches the same globals as a bare x.
		ScriptableObject.putProperty(page, "window", page);
		ScriptableObject.putProperty(page, "prompt", new BaseFunction() {
			@Override
			public Object call(Context c, Scriptable scope, Scriptable thisObj, Object[] args) {
				// The receiver does nothing: the answer is read from the result's string right
				// after onJsPrompt returns, so prompt() only gets a value if the chrome client
				// confirms synchronously.
				JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
					public void onJsResultComplete(JsResult r) {
					}
				});
				// The prompt text is the JSON call request; the default value passed is empty.
				view.chromeClient.onJsPrompt(view, view.getUrl(), Context.toString(args[0]), "", result);
				return result.getStringResult();
			}
		});
		// Progress 50 makes the chrome client load the bridge script; every test relies on this to
		// define wsapp in the page.
		view.chromeClient.onProgressChanged(view, 50);
		runLoadedScript();
	}

	/** Runs the javascript: url last loaded into the WebView in the page. */
	private void runLoadedScript() {
		js(lastUrl(view).substring("javascript:".length()));
	}

	private Object js(String code) {
		return cx.evaluateString(page, code, "page", 1, null);
	}

	private Object callbackGot(String code, long millis) {
		// got is reset first so a value left from an earlier call cannot pass; the app answers by
		// loading a javascript: url, which is evaluated after the looper clock has moved on by
		// millis, e.g. 1000 for delayJsCallBack with delay 1.
		js("var got = null; " + code);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		runLoadedScript();
		return js("got");
	}

	@Test
	public void pageCallsJavaGetsResultsAndCallbacks() {
		// The overload is chosen by argument type: a string comes back as that string, a number as
		// that number.
		assertEquals("abc", js("wsapp.overloadMethod('abc')"));
		assertEquals(5, ((Number) js("wsapp.overloadMethod(5)")).intValue());
		assertEquals("mine str", js("wsapp.retJavaObject()[0].strField"));
		// setKeyValue answers 0 at once; the stored value comes back only through the callback of
		// getValueByKey.
		assertEquals(0, ((Number) js("wsapp.setKeyValue('k', 'v1')")).intValue());
		assertEquals("v1", callbackGot("wsapp.getValueByKey('k', function(v) { got = v; })", 0));
	}

	@Test
	public void callsMatchNameAndArgumentTypesAndErrorsComeBackToThePage() {
		// alert with a number and with a boolean both show the value as text in the latest dialog.
		js("wsapp.alert(7)");
		assertEquals("7", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		js("wsapp.alert(true)");
		assertEquals("true", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// 12345678901 is beyond int range, so it only comes back whole if it reaches a long
		// parameter.
		assertEquals(12345678901L, ((Number) js("wsapp.passLongType(12345678901)")).longValue());
		assertEquals("a: 1", js("wsapp.passJson2Java({a: 1})"));
		assertEquals(2, ((Number) js("wsapp.retBackPassJson({a: 2}).a")).intValue());

		// A raw prompt naming an unknown method gets JSON with code 500 rather than an exception;
		// the wsapp wrappers below instead throw with the message prefix checked.
		assertEquals(500, ((Number) js("JSON.parse(prompt(JSON.stringify({method: 'nope', types: [], args: []}))).code")).intValue());
		String wrongTypes = (String) js("try { wsapp.overloadMethod(true); '' } catch (e) { e.message }");
		assertTrue(wrongTypes, wrongTypes.startsWith("wsapp call error: not found method overloadMethod"));
		// null where a Java object is expected makes the Java method throw, and the exception
		// class reaches the page in the error message.
		String failed = (String) js("try { wsapp.passJson2Java(null); '' } catch (e) { e.message }");
		assertTrue(failed, failed.startsWith("wsapp call error: method failed: java.lang.NullPointerException"));
	}

	@Test
	public void bridgeActions() {
		js("wsapp.toast('hi')");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		js("wsapp.toast('long', 1)");
		assertEquals("long", ShadowToast.getTextOfLatestToast());
		assertEquals(35, ((Number) js("wsapp.getOsSdk()")).intValue());
		// The telephony shadow's subscriber id is set so getIMSI must return exactly this string.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		assertEquals("460001234567890", js("wsapp.getIMSI()"));
		assertEquals("com.zalvazo.mall.ui.ChildUI", callbackGot("wsapp.getCurUi(function(v) { got = v; })", 0));
		// getDevInfo calls back with two arguments; only the second is kept, after 10 ms of looper
		// time.
		assertEquals("2", callbackGot("wsapp.getDevInfo(function(id, os) { got = os; })", 10));
		assertEquals("later", callbackGot("wsapp.delayJsCallBack(1, 'later', function(v) { got = v; })", 1000));
		js("wsapp.testLossTime(new Date().getTime())");
		// The alert's text must parse as a long of at least 0, computed from the time the page
		// passed.
		assertTrue(Long.parseLong(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()) >= 0);

		// After setWhiteList, a host url under /help/ counts as a no-jump url.
		js("wsapp.setWhiteList('[\"/help/\"]')");
		assertTrue(Net.isNoJumpUrl(Net.getHost() + "/help/faq.htm"));
		js("wsapp.dialPhone('10086')");
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		js("wsapp.startNewPage('" + Net.getHost() + "/goods/detail.htm', 'id=1')");
		assertEquals(Net.getHost() + "/goods/detail.htm", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		js("wsapp.toMain()");
		assertEquals("com.zalvazo.mall.ui.MainUI", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Two history entries give the view a page to go back to, so back() can be counted in
		// goBack invocations.
		shadowOf(view).pushEntryToHistory(Net.getHost() + "/goods/list.htm");
		shadowOf(view).pushEntryToHistory(Net.getHost() + "/goods/detail.htm");
		js("wsapp.back()");
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		js("wsapp.closeAndRefresh()");
		// closeAndRefresh sets RESULT_OK with refresh 1 in the result intent and finishes the
		// screen.
		assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
		assertEquals(1, shadowOf(child).getResultIntent().getIntExtra("refresh", 0));
		assertTrue(child.isFinishing());

		js("wsapp.logout()");
		// logout clears the stored whitelist and starts the login screen.
		assertEquals("", SharedPreferencesUtil.getString("WHITEURL_LIST_JSON", ""));
		assertEquals("com.zalvazo.mall.ui.LoginUI", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closeAndGoBackEndThePageScreen() {
		js("wsapp.close()");
		assertTrue(child.isFinishing());
		// loadPage() builds a fresh ChildUI so goBack is checked on a screen that is not already
		// finishing.
		loadPage();
		js("wsapp.goBack()");
		assertTrue(child.isFinishing());
	}
}
