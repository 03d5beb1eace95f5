/*
 * Opens the system image picker from the given activity.
 */
package com.zalvazo.mall.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class PhotoUtils {

	/**
	 * 打开相册选择图片，结果以请求码0返回
	 */
	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// The picked image comes back as a Uri in the data of the result Intent.
		activity.startActivityForResult(intent, 0);
	}
}
