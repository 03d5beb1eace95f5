/*
 * Maps each folder type to a path under the app's external files folder when storage is mounted,
 * or under the internal files folder otherwise, and creates folders on demand.
 */
package com.zalvazo.mall.util;

import android.os.Environment;

import com.zalvazo.mall.WsApplication;

import java.io.File;

public class FileUtils {

	public enum FolderType {
		DOWNLOAD, ERROR_LOG
	}

	/**
	 * @return 文件夹路径，以"/"结尾
	 */
	public static String getPath(FolderType type) {
		WsApplication app = WsApplication.getInstance();
		File root = isSdcardExist() ? app.getExternalFilesDir(null) : app.getFilesDir();
		// Any type other than DOWNLOAD maps to errorlog.
		String name = type == FolderType.DOWNLOAD ? "download" : "errorlog";
		// The trailing "/" lets callers append a file name directly, as HttpPostClient.download
		// does.
		return root.getAbsolutePath() + "/" + name + "/";
	}

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void createDirFile(String path) {
		File dir = new File(path);
		// mkdirs also creates any missing parent folders.
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
