/*
 * Receives a WeChat login result: the response error code and the authorization code.
 */
package com.zalvazo.mall.ui.base;

public interface ILoginCallback {
	void result(int cmd, String code);
}
