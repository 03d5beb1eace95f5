/*
 * Builds page addresses by adding fixed paths to the host string resource, keeps the list of pages
 * shown without a title, and decides which URLs open in place. getHost needs the application
 * instance, so none of these work before WsApplication.onCreate.
 */
package com.zalvazo.mall.net;

import com.alibaba.fastjson.JSONArray;
import com.zalvazo.mall.R;
import com.zalvazo.mall.WsApplication;
import com.zalvazo.mall.util.SharedPreferencesUtil;
import com.zalvazo.mall.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端地址
 */
public class Net {

	/**
	 * 不显示头部的页面
	 */
	public static List<String> noTitleList = new ArrayList<String>();
	static {
		noTitleList.add("account/login.htm");
	}

	public static String getHost() {
		return WsApplication.getInstance().getString(R.string.host);
	}

	public static String getLoginUrl() {
		return getHost() + "/account/login.htm";
	}

	public static String getTab1Url() {
		return getHost() + "/app/home.htm";
	}

	public static String getTab2Url() {
		return getHost() + "/app/classify.htm";
	}

	public static String getTab3Url() {
		return getHost() + "/cart/home.htm";
	}

	public static String getTab4Url() {
		return getHost() + "/user/myCenter.htm";
	}

	/**
	 * @return 白名单中的页面在当前页打开，不跳转
	 */
	public static boolean isNoJumpUrl(String url) {
		// The whitelist is a JSON array of strings saved under WHITEURL_LIST_JSON. A URL matches
		// when it contains any non-blank entry as a substring; for example the entry "cart/"
		// matches host + "/cart/home.htm". Malformed JSON is logged and treated as no match.
		String json = SharedPreferencesUtil.getString("WHITEURL_LIST_JSON", "");
		if (StringUtils.isNotBlank(json)) {
			try {
				for (String item : JSONArray.parseArray(json, String.class)) {
					if (StringUtils.isNotBlank(item) && url.contains(item)) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
