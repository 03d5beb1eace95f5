/*
 * Runs the app end to end under Robolectric against a local ShopServer on the port of
 * Net.getHost(), then reports the screens it reached and saves a picture of the main screen.
 * start() opens the launcher intent through open() and then loops. Each pass advances the main
 * looper, builds every activity the app asked for and builds and starts every requested service.
 * The loop ends when the newest screen is NewVersionUI or after 30 seconds. screens keeps each
 * built activity in launch order, so top() is the latest and the version check reads from it.
 */
package com.zalvazo.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.service.Version;
import com.zalvazo.mall.ui.MainUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shop.ShopServer;

/**
 * The start command (see README): starts the stand-in shop server and launches the app in
 * Robolectric, its host here, from its launcher activity as Android does, doing the host's part and
 * no more: it builds each activity and service that the app starts. It prints what happened and
 * writes target/main-screen.png. Not a test: `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * Every activity built by open(), oldest first; nothing is removed, so finished screens stay
	 * in the list and are reported as closed.
	 */
	final List<Activity> screens = new ArrayList<Activity>();

	@Test
	public void start() throws Exception {
		// The port is parsed from the app's own host URL, so the app's requests reach this server
		// unchanged.
		ShopServer server = new ShopServer(new URL(Net.getHost()).getPort());
		// External storage is reported as mounted before launch, so code that checks the storage
		// state sees it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// Starts from the package's launcher intent, as the system does when the app icon is
		// tapped.
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// A 30 000 ms wall-clock budget: if NewVersionUI never appears the loop still ends and the
		// report below runs.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && !(top() instanceof com.zalvazo.mall.ui.NewVersionUI)) {
			Thread.sleep(100);
			// Each pass sleeps 100 ms of real time so background threads can progress, then moves
			// the looper clock on by 500 ms so delayed messages fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Intent next;
			// Robolectric only records started activities; this drains the queue and builds each
			// one, and screens built here may queue more, which the same loop picks up.
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				open(next);
			}
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				// The component class is loaded by name and must be a Service, or asSubclass
				// throws ClassCastException.
				Class<? extends Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
				System.out.println("service started: " + cls.getSimpleName() + " " + next.getExtras());
				// create() then startCommand with flags 0 and start id 1; the built service is not
				// kept.
				Robolectric.buildService(cls, next).create().startCommand(0, 1);
			}
		}
		for (Activity screen : screens) {
			System.out.println("screen " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""));
			printUrls(screen.getWindow().getDecorView());
		}
		// Reads the version extra of the last screen; if the loop timed out, that is whatever
		// screen came last, and null prints the no-offer line.
		Version version = top() == null ? null : (Version) top().getIntent().getSerializableExtra("version");
		System.out.println(version == null ? "no new version offered"
				: "version offered: " + version.versionname + " (code " + version.versioncode + "): " + version.descript);
		View decor = MainUI.getInstance().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target folder must exist there.
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot of the main screen: target/main-screen.png");
		server.stop();
	}

	/**
	 * Latest opened activity, or null before the first open().
	 */
	Activity top() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1);
	}

	void open(Intent intent) throws Exception {
		// An intent with no component, such as an implicit system action, names no class to build,
		// so it is only printed.
		if (intent.getComponent() == null) {
			System.out.println("system request, not the app's: " + intent.getAction());
			return;
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("screen started: " + cls.getSimpleName());
		// setup() takes the activity through create, start, resume and visible, so it is laid out
		// as if shown.
		screens.add(Robolectric.buildActivity(cls, intent).setup().get());
	}

	/**
	 * Depth first over the view tree; a WebView's own children are not visited.
	 */
	void printUrls(View view) {
		if (view instanceof WebView) {
			System.out.println("  page loaded: " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printUrls(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
