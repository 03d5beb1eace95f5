/*
 * Reads all the content behind a Uri into memory with the shared stream reader, which also closes
 * the stream.
 */
package com.zalvazo.mall.util;

import android.content.ContentResolver;
import android.net.Uri;

import com.zalvazo.mall.net.HttpPostClient;

import java.io.IOException;

public class PickImgUtils {

	/**
	 * @return 图片的字节
	 */
	public static byte[] getURIBytes(ContentResolver resolver, Uri uri) throws IOException {
		return HttpPostClient.readAll(resolver.openInputStream(uri));
	}
}
