/*
 * Sends one image, taken from a byte array or a file, together with optional JSON params, as a
 * multipart POST on the background thread of MyAsyncTask. The reply is parsed as JSON and passed
 * to setResult; when that accepts it, the data field becomes the image address. onPostExecute then
 * calls the subclass's callback on success, or shows the stored message otherwise.
 */
package com.zalvazo.mall.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvazo.mall.net.HttpPostClient;
import com.zalvazo.mall.net.MyAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 上传图片：以multipart表单提交图片和参数（JSON对象），成功后把图片地址交给callback
 */
public abstract class ImgUploadTask extends MyAsyncTask<Void, Void, String> {
	String url;
	byte[] bytes;
	File file;
	/**
	 * Text of a JSON object; each top-level entry becomes one form field.
	 */
	String params;

	/**
	 * Each constructor sets only one of bytes or file; when both are set, the file wins at write
	 * time.
	 */
	public ImgUploadTask(String url, byte[] bytes, String params) {
		this.url = url;
		this.bytes = bytes;
		this.params = params;
	}

	public ImgUploadTask(String url, File file, String params) {
		this.url = url;
		this.file = file;
		this.params = params;
	}

	public abstract void callback(String imgUrl);

	@Override
	protected String doInBackground(Void... voids) {
		try {
			// The boundary includes the current time and must not appear anywhere in the body.
			String boundary = "----zalvazo" + System.currentTimeMillis();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (StringUtils.isNotBlank(params)) {
				for (Map.Entry<String, Object> entry : JSON.parseObject(params).entrySet()) {
					// Values are written through string concatenation, so a nested object goes out
					// as its JSON text.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			// The file part always comes after the fields, with the name "file" and the type
			// image/jpeg; raw bytes are sent under the file name image.jpg.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ (file != null ? file.getName() : "image.jpg")
					+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			out.write(file != null ? HttpPostClient.readAll(new FileInputStream(file)) : bytes);
			// The closing boundary ends with "--" to mark the end of the multipart body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			JSONObject reply = JSON.parseObject(new String(HttpPostClient.readAll(conn.getInputStream()), "UTF-8"));
			// If setResult does not accept the reply, the method falls through and returns null.
			if (setResult(reply)) {
				return reply.getString("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String imgUrl) {
		super.onPostExecute(imgUrl);
		// Success and failure are told apart by isOk, not by whether the address is null.
		if (isOk()) {
			callback(imgUrl);
		} else {
			ToastUtil.show(getMsg());
		}
	}
}
