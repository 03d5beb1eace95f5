/*
 * Tells whether external storage is mounted, and names a new photo file in the app's external
 * pictures folder.
 */
package com.zalvazo.mall.util;

import android.os.Environment;

import com.zalvazo.mall.WsApplication;

import java.io.File;

public class FileAccessor {

	public static boolean isExistExternalStore() {
		return FileUtils.isSdcardExist();
	}

	/**
	 * @return 拍照保存的文件
	 */
	public static File getTakePicFilePath() {
		File dir = WsApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir returns null when shared storage is not available, so callers must
		// handle a null result.
		if (dir == null) {
			return null;
		}
		dir.mkdirs();
		// Names differ per millisecond; only the folder is created here, not the file itself.
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}
}
