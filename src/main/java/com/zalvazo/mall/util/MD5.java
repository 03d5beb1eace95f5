/*
 * Hashes bytes with MD5 and returns the 32-character lower-case hex string.
 */
package com.zalvazo.mall.util;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * @return 十六进制的MD5摘要，出错时返回null
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 makes negative bytes print as two hex digits; for example
				// (byte)-1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
