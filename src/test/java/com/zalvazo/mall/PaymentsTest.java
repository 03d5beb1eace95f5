/*
 * Runs the bridge's payment, login, share and app-registration calls against the local shop
 * server. openPage() starts the main screen, then a page screen on the pay page. Each test sends a
 * call as the JSON a page passes to prompt(). It then waits for the activity the app starts and
 * builds it, or runs the looper and reads the javascript: url the answer was loaded as. Background
 * tasks are awaited with join() and waitFor(), which advances the main looper while they work.
 */
package com.zalvazo.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvazo.mall.net.MyAsyncTask;
import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.req.LoginCookieSynTask;
import com.zalvazo.mall.req.SendWxPayTask;
import com.zalvazo.mall.ui.ChildUI;
import com.zalvazo.mall.ui.MainUI;
import com.zalvazo.mall.wxapi.WXEntryActivity;
import com.zalvazo.mall.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

/** Jobs 12-17: WeChat pay and login, Alipay, share, auto login and WeChat registration. */
public class PaymentsTest extends ShopTestBase {
	ChildUI child;

	@Before
	public void openPage() {
		start(MainUI.class, null);
		child = start(ChildUI.class, new Intent(app, ChildUI.class).putExtra("url", Net.getHost() + "/order/pay.htm"));
	}

	@Test
	public void wxpayOrdersFromServerPaysInWeChatAndAnswersThePage() throws Exception {
		// The last argument 0 is the page's callback id; answers come back as wsapp.callback with
		// that id.
		call(child.webView, "{method:'wxpay',types:['object','function'],args:[{orderNo:'A1001',fee:'9.90'},0]}");
		// The order request goes to the server on another thread, so the started activity is
		// polled for.
		Intent answer = waitForStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Building the pay result activity passes its result to the page through callback 0.
		start(WXPayEntryActivity.class, answer);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:wsapp.callback(0,5,\"-2\")", lastUrl(child.webView));
	}

	@Test
	public void failedWxpayOrderToastsAndNeverReachesWeChat() throws Exception {
		// With no orderNo the order fails: a toast shows and no activity is started.
		call(child.webView, "{method:'wxpay',types:['object','function'],args:[{fee:'9.90'},0]}");
		waitFor(() -> "订单号为空".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void alipayAnswersItsStatusOrBlankArguments() throws Exception {
		// An empty fee among the five strings is refused at once with a blank-arguments answer to
		// callback 0, with no waiting.
		call(child.webView, "{method:'alipay',types:['string','string','string','string','string','function'],"
				+ "args:['A1001','','title','desc','http://notify',0]}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:wsapp.callback(0,\"-1\",\"参数为空\")", lastUrl(child.webView));

		call(child.webView, "{method:'alipay',types:['string','string','string','string','string','function'],"
				+ "args:['A1001','9.90','title','desc','http://notify',1]}");
		// With every argument set, callback 1 gets its status later, so the url is polled.
		waitFor(() -> "javascript:wsapp.callback(1,\"6001\")".equals(lastUrl(child.webView)));
	}

	@Test
	public void wxloginAsksWeChatAndCallsThePageFunction() throws Exception {
		call(child.webView, "{method:'wxlogin',types:['string'],args:['onLogin']}");
		Intent answer = waitForStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		start(WXEntryActivity.class, answer);
		shadowOf(Looper.getMainLooper()).idle();
		// The answer calls the page function named in args, onLogin; only the start of the url is
		// checked.
		assertTrue(lastUrl(child.webView), lastUrl(child.webView).startsWith("javascript:onLogin('-4','null','"));
	}

	@Test
	public void shareHandsTheOutcomeToTheCallback() {
		call(child.webView, "{method:'shareSdk',types:['string','string','string','string','function'],"
				+ "args:['title','text','http://share','http://img.png',0]}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:wsapp.callback(0,\"0\")", lastUrl(child.webView));
	}

	@Test
	public void autoLoginToastsOnlyWhenTheServerRefuses() throws Exception {
		// A uuid the server knows syncs without any toast; each task is executed, the looper run,
		// the worker joined and the looper run again so its main-thread follow-up runs.
		LoginCookieSynTask known = new LoginCookieSynTask("uuid-1001");
		known.execute();
		shadowOf(Looper.getMainLooper()).idle();
		known.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		LoginCookieSynTask unknown = new LoginCookieSynTask("uuid-none");
		unknown.execute();
		shadowOf(Looper.getMainLooper()).idle();
		unknown.join();
		shadowOf(Looper.getMainLooper()).idle();
		// An unknown uuid is refused by the server and the task shows this toast.
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTaskPreparesBeforeItsBackgroundWork() throws Exception {
		// StringBuffer is synchronized, so appends from the main and worker threads are both
		// recorded; the result requires preparation before the work.
		final StringBuffer steps = new StringBuffer();
		MyAsyncTask<Void, Void, Void> task = new MyAsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				steps.append("prepare ");
			}

			@Override
			protected Void doInBackground(Void... params) {
				steps.append("work");
				return null;
			}
		};
		task.execute();
		task.join();
		shadowOf(Looper.getMainLooper()).idle();
		task.join();
		assertEquals("prepare work", steps.toString());
	}

	@Test
	public void wxpaySuccessReplyWithoutOrderShowsItsMessage() throws Exception {
		// A one-off server on a free port (0) answers every path with a type 1 reply that carries
		// no order, and its msg must appear as a toast.
		HttpServer noOrder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		noOrder.createContext("/", exchange -> {
			byte[] body = "{\"type\":\"1\",\"msg\":\"订单已支付\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		noOrder.start();
		try {
			new SendWxPayTask("http://127.0.0.1:" + noOrder.getAddress().getPort() + "/pay/wxpay.do", "{}").execute();
			waitFor(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			noOrder.stop(0);
		}
	}

	@Test
	public void weChatRefreshBroadcastRegistersTheApp() {
		// The registered id list is static and may already hold entries, so the broadcast must add
		// exactly one, the configured id, after the current size.
		int before = WXAPIFactory.registeredAppIds.size();
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, WXAPIFactory.registeredAppIds.size());
		assertEquals("YOUR_WX_APP_ID", WXAPIFactory.registeredAppIds.get(before));
	}
}
