/*
 * Follows a page's pickPhoto call through the action sheet and the gallery result to the upload.
 * pickFromGallery() opens a page screen and calls pickPhoto with the upload url, form JSON and
 * callback name onUploaded. It taps the sheet's first option and checks that a pick intent with
 * request code 0 went out. Then it registers the given bytes under a content uri and returns that
 * uri as the result. The tests wait for the page callback or the server's toast.
 */
package com.zalvazo.mall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.ui.ChildUI;
import com.zalvazo.mall.ui.widget.ActionSheet;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** Job 11: a page's pickPhoto, through the sheet and the gallery, to the uploaded image's url in the page. */
public class PhotoUploadTest extends ShopTestBase {

	private ChildUI pickFromGallery(byte[] image) {
		ChildUI child = start(ChildUI.class, new Intent(app, ChildUI.class).putExtra("url", Net.getHost() + "/user/info.htm"));
		call(child.webView, "{method:'pickPhoto',types:['string','string','string'],args:['" + Net.getHost()
				+ "/common/uploadImg.do','{\"uid\":\"1001\"}','onUploaded']}");
		shadowOf(Looper.getMainLooper()).idle();
		ActionSheet sheet = (ActionSheet) child.getSupportFragmentManager().findFragmentByTag("actionSheet");
		// The sheet's first option has view id 0; it leads to the gallery pick checked below.
		sheet.getView().findViewById(0).performClick();

		ShadowActivity.IntentForResult pick = shadowOf(child).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(0, pick.requestCode);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The content resolver serves exactly these bytes for the uri, so the app uploads the
		// image given.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
		shadowOf(child).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		return child;
	}

	@Test
	public void pickedImageIsUploadedAndItsUrlGoesToThePage() throws Exception {
		byte[] image = Files.readAllBytes(new File("stubs/server/files/splash.png").toPath());
		ChildUI child = pickFromGallery(image);
		String prefix = "javascript:onUploaded('" + Net.getHost() + "/upload/";
		waitFor(() -> lastUrl(child.webView).startsWith(prefix));
		// The file name sits between the prefix and the two closing characters, so a url ending in
		// upload/a.png') gives a.png, whose bytes in the server's upload dir must equal the image.
		String name = lastUrl(child.webView).substring(prefix.length(), lastUrl(child.webView).length() - 2);
		assertArrayEquals(image, Files.readAllBytes(new File(server.uploadDir, name).toPath()));
	}

	@Test
	public void failedUploadToastsTheServerMessage() throws Exception {
		// Zero bytes make the upload fail, and the server's message is shown as a toast.
		pickFromGallery(new byte[0]);
		waitFor(() -> "没有上传图片".equals(ShadowToast.getTextOfLatestToast()));
	}
}
