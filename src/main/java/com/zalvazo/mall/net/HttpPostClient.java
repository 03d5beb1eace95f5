/*
 * Wraps HttpURLConnection for three jobs: posting a URL-encoded form and parsing the reply as a
 * JSON object, reading a whole stream into bytes, and downloading a file on a new thread with
 * progress reports. The sendReqJson variant that takes key and value arrays builds a map and
 * defers to the map version. readAll is also reused by the upload and image-picking helpers.
 * Failures do not propagate: the form post returns null, and the download reports through
 * onDownloadFailed.
 */
package com.zalvazo.mall.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvazo.mall.util.FileUtils;
import com.zalvazo.mall.util.TLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 联网请求
 */
public class HttpPostClient {

	/**
	 * These methods are called on the download thread, not the main thread.
	 */
	public interface OnDownloadListener {
		void onDownloadSuccess(File file);

		void onDownloading(int progress);

		void onDownloadFailed(Exception e);
	}

	public static JSONObject sendReqJson(String url, String[] keys, String... values) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// keys and values are paired by index, so values needs at least as many entries as keys; a
		// repeated key keeps its last value.
		for (int i = 0; i < keys.length; i++) {
			params.put(keys[i], values[i]);
		}
		return sendReqJson(url, params);
	}

	/**
	 * 以表单提交参数，返回结果解析为JSON，出错时返回null
	 */
	public static JSONObject sendReqJson(String url, HashMap<String, Object> params) {
		try {
			StringBuilder form = new StringBuilder();
			// HashMap order means the fields go out in no fixed order, and a null value becomes an
			// empty field; for example {a=1, b=null} gives a=1 and b= joined by &, in either
			// order.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				Object value = entry.getValue();
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// Writing a body with doOutput set makes the request a POST.
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// A 4xx or 5xx status makes getInputStream throw, which lands in the catch and returns
			// null.
			String reply = new String(readAll(conn.getInputStream()), "UTF-8");
			TLog.i(url + " -> " + reply);
			return JSON.parseObject(reply);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads in 8 KB chunks until the end of the stream and then closes it, so callers must not use
	 * the stream afterwards.
	 */
	public static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		return bos.toByteArray();
	}

	/**
	 * 后台下载文件到下载目录，没有协议的地址从服务端取
	 */
	public static void download(final String url, final OnDownloadListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// An address without "://" is treated as a path on the server; for example
					// "apk/app.apk" becomes host + "/apk/app.apk".
					String fullUrl = url.contains("://") ? url : Net.getHost() + "/" + url;
					String dir = FileUtils.getPath(FileUtils.FolderType.DOWNLOAD);
					FileUtils.createDirFile(dir);
					// The file name is the text after the last '/', so a file already there under
					// the same name is overwritten.
					File file = new File(dir + fullUrl.substring(fullUrl.lastIndexOf('/') + 1));
					HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
					conn.setConnectTimeout(10000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new java.io.IOException("HTTP " + conn.getResponseCode());
					}
					// getContentLength returns -1 when the server sends no length; in that case no
					// progress is reported, only success.
					long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long done = 0;
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						done += len;
						if (total > 0) {
							// Gives the percent done; for example 4096 of 16384 bytes gives 25.
							// The value is computed in long so a large file does not overflow
							// before the division.
							listener.onDownloading((int) (done * 100 / total));
						}
					}
					out.close();
					in.close();
					listener.onDownloadSuccess(file);
				} catch (Exception e) {
					listener.onDownloadFailed(e);
				}
			}
		}).start();
	}
}
