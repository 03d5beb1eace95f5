package com.zalvazo.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvazo.mall.ui.ErrorUI;
import com.zalvazo.mall.ui.MainUI;
import com.zalvazo.mall.ui.WelcomeUI;
import com.zalvazo.mall.util.FileUtils;
import com.zalvazo.mall.util.SharedPreferencesUtil;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Jobs 1 (splash) and 8 (error screen). */
public class StartScreensTest extends ShopTestBase {

	private void storeSplash(long endtime) throws Exception {
		String dir = FileUtils.getPath(FileUtils.FolderType.DOWNLOAD);
		FileUtils.createDirFile(dir);
		Files.copy(new File("stubs/server/files/splash.png").toPath(), new File(dir, "splash.png").toPath());
		SharedPreferencesUtil.putString("RESOURCE_APP_SPLASH", "{\"image\":\"splash.png\",\"endtime\":" + endtime + "}");
	}

	@Test
	public void splashShowsCachedImageThenOpensMainAfterItsTime() throws Exception {
		storeSplash(System.currentTimeMillis() + 60000);
		SharedPreferencesUtil.putString("RESOURCE_APP_SPLASH_TIME", "2000");
		WelcomeUI welcome = start(WelcomeUI.class, null);
		assertNotNull(((ImageView) welcome.findViewById(R.id.welcome_img)).getDrawable());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(MainUI.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void expiredSplashShowsNoImageAndSkipOpensMainAtOnce() throws Exception {
		storeSplash(System.currentTimeMillis() - 1000);
		WelcomeUI welcome = start(WelcomeUI.class, null);
		assertNull(((ImageView) welcome.findViewById(R.id.welcome_img)).getDrawable());

		welcome.findViewById(R.id.skip_button).performClick();
		assertEquals(MainUI.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void errorScreenShowsItsMessageOrKeepsTheLayoutText() {
		ErrorUI error = start(ErrorUI.class, new Intent(app, ErrorUI.class).putExtra("errormsg", "订单不存在"));
		assertEquals("订单不存在", ((TextView) error.findViewById(R.id.error_tv)).getText().toString());

		ErrorUI plain = start(ErrorUI.class, new Intent(app, ErrorUI.class));
		assertEquals("出错了，请稍后再试", ((TextView) plain.findViewById(R.id.error_tv)).getText().toString());
	}
}
