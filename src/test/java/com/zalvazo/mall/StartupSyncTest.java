package com.zalvazo.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.zalvazo.mall.service.BootSynRunnable;
import com.zalvazo.mall.service.UpdateService;
import com.zalvazo.mall.util.FileUtils;
import com.zalvazo.mall.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/** Job 4: the crash log upload and the start-up sync. */
public class StartupSyncTest extends ShopTestBase {

	@Test
	public void crashLogIsStoredThenUploadedAndWrittenToALogFile() throws Exception {
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		final String log = SharedPreferencesUtil.getString("CRASH_LOG_CONTENT", "");
		assertTrue(log.startsWith("java.lang.IllegalStateException: boom"));

		new BootSynRunnable().run();
		waitFor(() -> server.errorLogs.contains(log));
		File[] files = new File(FileUtils.getPath(FileUtils.FolderType.ERROR_LOG)).listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".log"));
		assertEquals(log, new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
		assertEquals("", SharedPreferencesUtil.getString("CRASH_LOG_CONTENT", null));
	}

	@Test
	public void resourceSyncStoresSplashAndWhitelistAndTheSplashImageIsDownloaded() throws Exception {
		Robolectric.buildService(UpdateService.class, new Intent().putExtra("checkversion", "1")).create().startCommand(0, 1);
		waitFor(() -> !"".equals(SharedPreferencesUtil.getString("WHITEURL_LIST_JSON", "")));
		assertEquals("[\"/goods/detail.htm\",\"/help/\"]", SharedPreferencesUtil.getString("WHITEURL_LIST_JSON", ""));
		assertEquals("3000", SharedPreferencesUtil.getString("RESOURCE_APP_SPLASH_TIME", ""));
		assertEquals("splash.png", JSON.parseObject(SharedPreferencesUtil.getString("RESOURCE_APP_SPLASH", "")).getString("image"));
		assertEquals("1", JSON.parseObject(SharedPreferencesUtil.getString("RESOURCE_APP_MAP", "")).getString("share"));

		new BootSynRunnable().run();
		File splash = new File(FileUtils.getPath(FileUtils.FolderType.DOWNLOAD), "splash.png");
		waitFor(() -> splash.length() == new File("stubs/server/files/splash.png").length());
	}
}
