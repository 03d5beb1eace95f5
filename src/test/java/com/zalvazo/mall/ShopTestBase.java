/*
 * Shared setup for the Robolectric tests. Each test gets the application, a running ShopServer on
 * the port of the app's host url, mounted external storage and granted storage, camera and
 * phone-state permissions. The server is static: the first test of a class creates it and it is
 * stopped after the class, so tests in one class share its state. Helpers build set-up activities,
 * send bridge calls, read a WebView's last url and poll while advancing the main looper.
 */
package com.zalvazo.mall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.ui.web.WsWebView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import shop.ShopServer;

/** Starts the stand-in shop server at the app's host, and runs the app's looper for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	protected static ShopServer server;
	protected Application app;

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Created once per class; stopServer() resets it to null so the next class starts a new
		// one.
		if (server == null) {
			server = new ShopServer(new URL(Net.getHost()).getPort());
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.READ_PHONE_STATE);
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper and its clock, while background threads work, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds of wall clock; fail() throws, which ends the loop.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Each round moves the looper clock on 50 ms, running results posted by background
			// threads, and sleeps 20 ms of real time so those threads can work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	protected Intent waitForStartedActivity() throws Exception {
		// getNextStartedActivity removes the intent from the queue, so the lambda stores it in
		// this one-element array to return it.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** What the bridge answers to a page's prompt() text. */
	protected static String call(WsWebView view, String json) {
		// The JSON goes straight to the chrome client's bridge handler, bypassing prompt().
		return view.chromeClient.getJsCallBack().call(view, json);
	}

	protected static String lastUrl(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}
}
