/*
 * Receives a WeChat pay result: the response type and the error code as text.
 */
package com.zalvazo.mall.ui.base;

public interface IPayCallback {
	void result(int cmd, String code);
}
