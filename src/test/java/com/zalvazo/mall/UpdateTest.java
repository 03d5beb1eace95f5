package com.zalvazo.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.zalvazo.mall.service.UpdateService;
import com.zalvazo.mall.service.Version;
import com.zalvazo.mall.ui.NewVersionUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the version check and the update screen. */
public class UpdateTest extends ShopTestBase {

	private NewVersionUI offered() throws Exception {
		Robolectric.buildService(UpdateService.class, new Intent().putExtra("checkversion", "1")).create().startCommand(0, 1);
		Intent intent = waitForStartedActivity();
		assertEquals(NewVersionUI.class.getName(), intent.getComponent().getClassName());
		return start(NewVersionUI.class, intent);
	}

	@Test
	public void higherServerVersionOpensUpdateScreenWhoseUpdateInstallsTheDownload() throws Exception {
		NewVersionUI screen = offered();
		assertEquals("版本号2.0", ((TextView) screen.findViewById(R.id.versionname_tv)).getText().toString());
		assertEquals("1. New home page\n2. Faster checkout", ((TextView) screen.findViewById(R.id.version_tv)).getText().toString());

		screen.findViewById(R.id.update_btn).performClick();
		Intent install = waitForStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("com.zalvazo.mall.fileProvider", install.getData().getAuthority());
		assertTrue(install.getData().getPath().endsWith("/download/mall-2.0.apk"));
		assertEquals("Placeholder package of the stand-in shop server: the version 2.0 download.\n",
				new String(java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void failedDownloadShowsFailureDialogAndCancelCloses() throws Exception {
		Version version = new Version();
		version.versionname = "9.9";
		version.downloadurl = "missing.apk";
		NewVersionUI screen = start(NewVersionUI.class, new Intent(app, NewVersionUI.class).putExtra("version", version));
		screen.findViewById(R.id.update_btn).performClick();
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> "下载失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(progress.isShowing());

		screen.findViewById(R.id.cancel_btn).performClick();
		assertTrue(screen.isFinishing());
	}
}
