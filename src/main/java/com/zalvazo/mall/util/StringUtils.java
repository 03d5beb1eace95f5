/*
 * Blank checks: null, empty and whitespace-only strings all count as blank.
 */
package com.zalvazo.mall.util;

public class StringUtils {

	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * @return 任一参数为空时返回true
	 */
	public static boolean hasBlank(String... strs) {
		// With no arguments the loop never runs and the method returns false.
		for (String str : strs) {
			if (!isNotBlank(str)) {
				return true;
			}
		}
		return false;
	}
}
